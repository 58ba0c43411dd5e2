/*
 * Binds a list of questions to a RecyclerView and appends one footer row that holds a feedback
 * button. The footer uses view type -99, and onCreateViewHolder, onBindViewHolder and bindItem
 * each test for that type. When the user is in any of three A/B groups, question rows are also
 * registered with ViewTrackerUtil for exposure reporting. That registration uses the disposable,
 * exposure flag and rx bus that the owning fragment passes in through the setters. Footer clicks
 * are forwarded to the OnFeedbackClickListener.
 */
package com.galtenor.kxqp.gs.ui.feedback.questions;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.bytedance.applog.tracker.Tracker;
import com.mibelor.ab_builder.config.AbTestConfig;
import com.mibelor.bytedancebi.bean.BiEventContent;
import com.mibelor.bytedancebi.viewtracker.ViewTrackerRxBus;
import com.mibelor.bytedancebi.viewtracker.ViewTrackerUtil;
import com.mibelor.ggspace.main.R;
import com.galtenor.kxqp.gs.appstore.common.ViewHolder;
import com.galtenor.kxqp.gs.base.BaseRecyclerAdapter;
import com.galtenor.kxqp.gs.ui.feedback.questions.data.QuestionCategoryBean;

import io.reactivex.disposables.CompositeDisposable;

import java.util.ArrayList;
import java.util.List;

public class AdapterQuestions extends BaseRecyclerAdapter<QuestionCategoryBean.QuestionBean> {

    /**
     * These tracking fields are set by the owning fragment. Each question row in a tracked A/B
     * group passes them to ViewTrackerUtil.bindData when it is bound.
     */
    protected CompositeDisposable disposable;
    /**
     * This flag is read at bind time, so a change affects only the rows bound after it.
     */
    protected boolean exposeEnabled;
    protected OnFeedbackClickListener feedbackListener;
    private ViewTrackerRxBus trackerRxBus;

    public AdapterQuestions(Context context, List<QuestionCategoryBean.QuestionBean> data) {
        // A null list is replaced with a fresh mutable ArrayList, because replaceQuestions later
        // clears and refills getData().
        super(context, data == null ? new ArrayList<QuestionCategoryBean.QuestionBean>() : data);
        setLoadMoreEnabled(false);
    }

    public void setDisposable(CompositeDisposable disposable) {
        this.disposable = disposable;
    }

    public void setExposeEnabled(boolean exposeEnabled) {
        this.exposeEnabled = exposeEnabled;
    }

    public void setTrackerRxBus(ViewTrackerRxBus trackerRxBus) {
        this.trackerRxBus = trackerRxBus;
    }

    // One extra item for the footer
    @Override
    public int getItemCount() {
        // An empty list still yields 1, so the footer alone is shown. For example, 5 questions
        // give 6 items, with the footer at position 5.
        return getData() == null ? 0 : getData().size() + 1;
    }

    @Override
    public int getItemViewType(int position) {
        // The last position is always the footer. With 3 questions the count is 4, so position 3
        // returns -99.
        if (position == getItemCount() - 1) {
            return -99;
        }
        return super.getItemViewType(position);
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (viewType == -99) {
            return ViewHolder.create(context, parent, R.layout.item_feedback_questions_footer);
        }
        return ViewHolder.create(context, parent, R.layout.item_feedback_question);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        // The footer position has no data item behind it, because getData() only covers positions
        // 0 to size-1. It is therefore bound here directly instead of going through
        // super.onBindViewHolder.
        if (getItemViewType(position) == -99) {
            bindItem(holder, position);
        } else {
            super.onBindViewHolder(holder, position);
        }
    }

    @Override
    protected void bindItem(final ViewHolder holder, final int position) {
        if (getItemViewType(position) == -99) {
            holder.findView(R.id.btn_feedback).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Tracker.onClick(v);
                    if (feedbackListener != null) {
                        // The position reported here is the footer's, which equals the number of
                        // questions.
                        feedbackListener.onFeedbackClick(position, holder.findView(R.id.btn_feedback));
                    }
                }
            });
        } else {
            // Exposure data is attached only in these three groups. categoryTitle is filled in by
            // QuestionCategoryBean.setUpCategoryTitle, which FragmentFeedbackQuestions calls only
            // for the same groups.
            if (AbTestConfig.isQuestionsExposureGroup() || AbTestConfig.isQuestionsTabGroup() || AbTestConfig.isQuestionsTabExtendedGroup()) {
                BiEventContent biEventContent = new BiEventContent();
                biEventContent.current_page = "常见问题页";
                biEventContent.content_type = "常见问题";
                biEventContent.expose_banner_area = getItem(position).categoryTitle;
                // The reported order is 1-based, so the row at position 0 is reported as "1".
                biEventContent.expose_banner_order = position + 1 + "";
                biEventContent.link_address = getItem(position).url;
                biEventContent.link_mapping_name = getItem(position).title;
                ViewTrackerUtil.getInstance().bindData(holder.itemView, biEventContent, true, exposeEnabled, trackerRxBus, disposable, 0, true,0);
            }
            ((TextView) holder.findView(R.id.tv_question)).setText(getData().get(position).title);
            // The new badge shows only when isNew is exactly 1; any other value hides it.
            holder.findView(R.id.iv_new).setVisibility(getData().get(position).isNew == 1 ? View.VISIBLE : View.GONE);
        }
    }

    /**
     * Clearing first means the list is replaced rather than appended to. A null argument leaves
     * only the footer.
     */
    public void replaceQuestions(List<QuestionCategoryBean.QuestionBean> questions) {
        getData().clear();
        if (questions != null) {
            getData().addAll(questions);
        }
        notifyDataSetChanged();
    }

    public interface OnFeedbackClickListener {
        void onFeedbackClick(int position, View feedbackView);
    }

    public void setFeedbackListener(OnFeedbackClickListener feedbackListener) {
        this.feedbackListener = feedbackListener;
    }
}
