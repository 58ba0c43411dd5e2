/*
 * Shows the frequent-questions page. createPresenter starts loading both the question categories
 * and the QQ groups and shows a loading dialog. showCategories builds one FragmentSubQuestions for
 * the category with a fixed title and shows it in a ViewPager tied to ZmTabLayout; on failure it
 * shows an empty layout whose text retries the load. showQqGroup keeps the key of the group with a
 * fixed name, and the customer-service tap uses that key to launch QQ. singleClick routes taps to
 * the contact page, the QQ launch, the retry and the feedback screen, and reports most of them as
 * click events.
 */
package com.galtenor.kxqp.gs.ui.feedback.questions;

import android.content.ComponentName;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.mibelor.ab_builder.config.AbTestConfig;
import com.mibelor.bytedancebi.bean.BiEventClick;
import com.mibelor.ggspace.main.R;
import com.galtenor.kxqp.publicnumber.QqPublicNumber;
import com.galtenor.kxqp.gs.base.BaseLazyFragment;
import com.galtenor.kxqp.gs.dialog.LoadingDialog;
import com.galtenor.kxqp.gs.helper.BiUploadHelper;
import com.galtenor.kxqp.gs.helper.PackageChecker;
import com.galtenor.kxqp.gs.ui.CommonActivity;
import com.galtenor.kxqp.gs.ui.feedback.questions.data.QQGroupBean;
import com.galtenor.kxqp.gs.ui.feedback.questions.data.QuestionCategoryBean;
import com.galtenor.kxqp.gs.ui.question.CommonWebViewActivity;
import com.galtenor.kxqp.gs.view.tablayout.ZmTabLayout;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class FragmentFeedbackQuestions extends BaseLazyFragment implements FeedbackQuestionsContract.QuestionsView{

    private TextView tvNovice;
    private TextView tvContact;
    private TextView tvCustom;
    private ViewPager viewPager;
    private ViewGroup layoutEmpty;
    private TextView tvEmpty;
    private Button btnFeedback;
    private ZmTabLayout tabLayout;

    /**
     * This list is only ever appended to. Each successful showCategories call that finds the
     * category adds one fragment, and nothing here clears it.
     */
    private List<Fragment> fragments = new ArrayList<>();

    /**
     * This stays null until showQqGroup finds the matching group. Until then, a tap on tv_custom
     * shows a toast instead of launching QQ.
     */
    private String qqGroupKey;
    private LoadingDialog loadingDialog;

    // 用于记录打开的tab索引
    private int tabIndex = 0;

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_feedback_frequent_questions;
    }

    @Override
    public FeedbackQuestionsContract.QuestionsPresenter createPresenter() {
        // This uses loadingDialog, which setupView creates, so setupView must have run before the
        // presenter is created.
        FeedbackQuestionsContract.QuestionsPresenter presenter = new QuestionsPresenterImpl(context, this);
        // Both loads run off the main thread and report back on it. Only showCategories dismisses
        // the dialog; showQqGroup does not.
        presenter.loadQuestions();
        presenter.loadQqGroup();
        loadingDialog.showWithMessage("加载中...");
        return presenter;
    }

    @Override
    protected void setupView() {
        tvNovice = (TextView) rootView.findViewById(R.id.tv_novice);
        tvContact = (TextView) rootView.findViewById(R.id.tv_contact);
        tvCustom = (TextView) rootView.findViewById(R.id.tv_custom);
        viewPager = (ViewPager) rootView.findViewById(R.id.vp_questions);
        layoutEmpty = (ViewGroup) rootView.findViewById(R.id.layout_empty);
        tvEmpty = (TextView) rootView.findViewById(R.id.tv_empty);
        btnFeedback = (Button) rootView.findViewById(R.id.btn_feedback);
        tabLayout=(ZmTabLayout) rootView.findViewById(R.id.tabs);

        tvNovice.setOnClickListener(this);
        tvContact.setOnClickListener(this);
        tvCustom.setOnClickListener(this);
        tvEmpty.setOnClickListener(this);
        btnFeedback.setOnClickListener(this);
        viewPager.setOffscreenPageLimit(2);

        // The dialog is created here and is used by createPresenter and by the retry tap.
        loadingDialog = new LoadingDialog(context);

        mPageDes.firstPage = "常见问题页";
        if (AbTestConfig.isQuestionsTabGroup() || AbTestConfig.isQuestionsTabExtendedGroup()) {
            if (getArguments() != null) {
                //获得当前显示的Tab索引
                tabIndex = getArguments().getInt("TAB_INDEX", 0);
            }
        }
        // The novice entry is hidden here, so its branch in singleClick runs only if the view is
        // shown again.
        tvNovice.setVisibility(View.GONE);

        // In this runtime the whole tab row, which holds the entry texts, is hidden.
        if(PackageChecker.Companion.getInstance().isFunPlayRuntime()){
            rootView.findViewById(R.id.ll_tab).setVisibility(View.GONE);
        }

    }

    @Override
    public void singleClick(View v) {
        if (v.getId() == R.id.tv_novice) {
            Intent intent = new Intent(getActivity(), CommonWebViewActivity.class);
            intent.putExtra("title", context.getString(R.string.newbie_function_area));
            intent.putExtra("src", 5);
            startActivity(intent);
            BiEventClick biEventClick = new BiEventClick();
            biEventClick.button_name = "新手教程";
            biEventClick.current_page = mPageDes.firstPage;
            BiUploadHelper.getInstance().reportClick(biEventClick);
        } else if (v.getId() == R.id.tv_contact) {
            Intent intent = new Intent();
            intent.putExtra("page", 4);
            intent.putExtra("title", context.getString(R.string.contact_us));
            intent.setComponent(new ComponentName(context, CommonActivity.class));
            context.startActivity(intent);

            BiEventClick biEventClick = new BiEventClick();
            biEventClick.button_name = "联系我们";
            biEventClick.current_page = mPageDes.firstPage;
            BiUploadHelper.getInstance().reportClick(biEventClick);
        } else if (v.getId() == R.id.tv_custom) {
            // The key is empty if the QQ group load has not returned yet, failed, or found no
            // matching name. The click is reported in either case.
            if (!TextUtils.isEmpty(qqGroupKey)) {
                QqPublicNumber qqPublicNumber = new QqPublicNumber();
                qqPublicNumber.launchQq(context, qqGroupKey);
            } else {
                Toast.makeText(context, "未能查询到相关信息，请稍后重试", Toast.LENGTH_SHORT).show();
            }

            BiEventClick biEventClick = new BiEventClick();
            biEventClick.button_name = "人工客服";
            biEventClick.current_page = mPageDes.firstPage;
            BiUploadHelper.getInstance().reportClick(biEventClick);
        } else if (v.getId() == R.id.tv_empty) {
            // A retry reloads only the questions, not the QQ group, and shows the loading dialog
            // again.
            FeedbackQuestionsContract.QuestionsPresenter presenter = (FeedbackQuestionsContract.QuestionsPresenter) this.presenter;
            presenter.loadQuestions();
            loadingDialog.showWithMessage("加载中...");
        }else if(v.getId() == R.id.btn_feedback){
            ((ActivityFeedbackQuestions)activity).openFeedbackAndHelp();
        }
    }

    @Override
    public void showCategories(boolean data, List<QuestionCategoryBean> questionCategoryBeans) {
        // Any exception from dismiss is swallowed so the result handling below still runs.
        try{
            loadingDialog.dismiss();
        }catch (Exception e){

        }
        // If the fragment is no longer attached to an activity, the result is dropped without
        // touching any views.
        if(getActivity()==null){
            return ;
        }
        if (data && questionCategoryBeans != null) {
            // Exactly one title slot exists, and the loop stops at the first category with the
            // fixed title. If no category matches, titles holds a single null and fragments is
            // left unchanged.
            String[] titles = new String[1];
            for (QuestionCategoryBean bean : questionCategoryBeans) {
                if(TextUtils.equals(bean.categoryTitle,"游戏运行问题")){
                    titles[0] = bean.categoryTitle;
                    if (AbTestConfig.isQuestionsExposureGroup() || AbTestConfig.isQuestionsTabGroup() || AbTestConfig.isQuestionsTabExtendedGroup()) {
                        // Each question gets its category title copied in, which AdapterQuestions
                        // reports as expose_banner_area.
                        QuestionCategoryBean.setUpCategoryTitle(bean.questionList, bean.categoryTitle);
                    }
                    FragmentSubQuestions questionsFragment = new FragmentSubQuestions();
                    // The fragment is not attached yet, so setQuestions only stores the list.
                    // setupView later hands that list to the adapter.
                    questionsFragment.setQuestions(bean.questionList);
                    fragments.add(questionsFragment);
                    break;
                }

            }
            // The adapter pairs fragments.get(i) with titles.get(i). The page count follows
            // fragments.
            QuestionsPagerAdapter adapter = new QuestionsPagerAdapter(getChildFragmentManager(), fragments, Arrays.asList(titles), context);
            viewPager.setAdapter(adapter);
            tabLayout.setViewPager(viewPager);
            tabLayout.setVisibility(View.VISIBLE);
            viewPager.setVisibility(View.VISIBLE);
            layoutEmpty.setVisibility(View.GONE);
            if (AbTestConfig.isQuestionsTabGroup()||AbTestConfig.isQuestionsTabExtendedGroup()) {
                // An index of 0 is the default first tab, so the initial position is set only for
                // other values.
                if (tabIndex != 0) {
                    tabLayout.setInitialPosition(tabIndex);
                }
            }
        } else {
            // This branch covers both a failed load and a successful response with a null list.
            // The retry text in layoutEmpty is then visible.
            tabLayout.setVisibility(View.GONE);
            viewPager.setVisibility(View.GONE);
            layoutEmpty.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void showQqGroup(boolean data, List<QQGroupBean> qqGroupBeans) {
        // The first group whose name matches supplies the key. If none matches, or the load
        // failed, qqGroupKey keeps its previous value.
        if (data && qqGroupBeans != null) {
            for (QQGroupBean qqGroupBean : qqGroupBeans) {
                if (TextUtils.equals(qqGroupBean.name, "Bug反馈专属群")) {
                    qqGroupKey = qqGroupBean.key;
                    break;
                }
            }
        }

    }
}
