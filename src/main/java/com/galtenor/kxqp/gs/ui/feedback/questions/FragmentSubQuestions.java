/*
 * Lists the questions of one category in a RecyclerView driven by AdapterQuestions. The parent
 * passes questions through setQuestions, possibly before setupView creates the adapter; in that
 * case the list is kept and handed to the adapter constructor. Tapping a row opens its URL in
 * WebNoVideoActivity and reports a content event with the time since the last exposure began.
 * Tapping the footer calls openFeedbackAndHelp on the host activity. onExposure and onExposureEnd
 * keep the adapter's exposure flag in step with the fragment's.
 */
package com.galtenor.kxqp.gs.ui.feedback.questions;

import android.graphics.Color;
import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.mibelor.bytedancebi.bean.BiEventClick;
import com.mibelor.bytedancebi.bean.BiEventContent;
import com.mibelor.bytedancebi.util.DurationUtil;
import com.mibelor.ggspace.main.R;
import com.galtenor.kxqp.gs.base.BaseLazyFragment;
import com.galtenor.kxqp.gs.base.BasePresenter;
import com.galtenor.kxqp.ui.base.adapter.ItemClickListener;
import com.galtenor.kxqp.gs.helper.BiUploadHelper;
import com.galtenor.kxqp.gs.ui.feedback.questions.data.QuestionCategoryBean;
import com.galtenor.kxqp.gs.ui.question.WebNoVideoActivity;
import com.galtenor.kxqp.gs.util.DensityUtil;
import com.galtenor.kxqp.ui.base.adapter.MessageItemDecoration;

import java.util.List;

public class FragmentSubQuestions extends BaseLazyFragment {

    private RecyclerView recyclerView;

    private AdapterQuestions adapter;

    /**
     * This holds the list passed in before setupView, so the adapter can be built with it.
     */
    private List<QuestionCategoryBean.QuestionBean> questions;

    /**
     * This is set at each onExposure. It stays 0 until the first one, in which case the reported
     * duration spans the whole current epoch time.
     */
    private long enterTime;

    private final ItemClickListener<QuestionCategoryBean.QuestionBean> itemClickListener = new ItemClickListener<QuestionCategoryBean.QuestionBean>() {
        @Override
        public void onItemClick(View itemView, QuestionCategoryBean.QuestionBean item, int position) {
            // 跳转到详情页面
            if(item!=null){
                WebNoVideoActivity.startActivity(context, item.url);
                BiEventContent biEventContent=new BiEventContent();
                biEventContent.current_page="常见问题页";
                biEventContent.link_address=item.url;
                biEventContent.content_effective_exposure="有效";
                // Despite the name, this value is in milliseconds, the difference of two
                // currentTimeMillis readings, and it is passed to DurationUtil.formatDuration as
                // is.
                long staySeconds=System.currentTimeMillis()-enterTime;
                biEventContent.pageview_duration=DurationUtil.formatDuration(staySeconds)+"";
                biEventContent.link_mapping_name=item.title;
                biEventContent.expose_banner_area=item.categoryTitle;
                // The order is 1-based, matching the expose_banner_order the adapter reports for
                // the same row.
                biEventContent.expose_banner_order=String.valueOf(position+1);
                biEventContent.content_type="常见问题";
                BiUploadHelper.getInstance().reportContent(biEventContent);
            }
        }
    };

    private final AdapterQuestions.OnFeedbackClickListener feedbackListener = new AdapterQuestions.OnFeedbackClickListener() {
        @Override
        public void onFeedbackClick(int position, View feedbackView) {
                // Only the feedback button's id triggers the jump and the click report.
                if(feedbackView.getId()== R.id.btn_feedback){
                    // This cast requires the host to be ActivityFeedbackQuestions.
                    ActivityFeedbackQuestions activity = (ActivityFeedbackQuestions) FragmentSubQuestions.this.activity;
                    activity.openFeedbackAndHelp();

                    BiEventClick biEventClick = new BiEventClick();
                    biEventClick.button_name = "问题未解决？立即上报";
                    biEventClick.current_page= "常见问题页";
                    BiUploadHelper.getInstance().reportClick(biEventClick);
                }

        }

    };

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_feedback_sub_questions;
    }

    @Override
    protected void setupView() {

        recyclerView = (RecyclerView) rootView.findViewById(R.id.rv_questions);
        // questions may still be null here; the adapter then starts with an empty list and shows
        // only the footer.
        adapter = new AdapterQuestions(context, questions);
        recyclerView.setLayoutManager(new LinearLayoutManager(context));
        MessageItemDecoration itemDecoration = new MessageItemDecoration(
                DensityUtil.dip2px(context, 1), Color.parseColor("#F5F5F5"));
        recyclerView.addItemDecoration(itemDecoration);
        recyclerView.setAdapter(adapter);
        adapter.setOnItemClickListener(itemClickListener);
        adapter.setFeedbackListener(feedbackListener);
        // These calls supply the disposable and rx bus that question rows pass to exposure
        // tracking when they bind.
        adapter.setDisposable(getCompositeDisposable());
        adapter.setTrackerRxBus(getTrackRxBus());
    }

    @Override
    public void onExposure() {
        super.onExposure();
        // Each exposure restarts the stay timer that the row-click report measures from.
        enterTime=System.currentTimeMillis();
        if(adapter!=null){
            // The adapter reads this flag only when rows bind, so rows that are already bound keep
            // the value they had.
            adapter.setExposeEnabled(exposed);
        }
    }

    @Override
    public void onExposureEnd() {
        super.onExposureEnd();
        if(adapter!=null){
            adapter.setExposeEnabled(exposed);
        }
    }

    public void setQuestions(List<QuestionCategoryBean.QuestionBean> questions) {
        this.questions = questions;
        if (adapter != null) {
            // Once the adapter exists, new questions replace the old ones and refresh the list
            // immediately.
            adapter.replaceQuestions(questions);
        }
    }

    @Override
    public BasePresenter createPresenter() {
        return null;
    }
}
