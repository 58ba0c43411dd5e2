/*
 * Builds the feedback panel inside FeedbackAndHelpActivity. onCreateView creates one grid cell and
 * one FeedbackSubFragment per feedback type from the activity's static list, and adds the first
 * sub-fragment to the child container. Tapping a cell swaps which sub-fragment is shown and moves
 * the highlight; currentIndex tracks the visible one, and the submit button calls submitFeedback
 * on it. Other buttons open contact, common-question and tutorial screens, and the help panes are
 * hidden when the activity's source is 1. The lifecycle overrides forward to Tracker before
 * calling super.
 */
package com.galtenor.kxqp.gs.ui.feedback;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.bytedance.applog.tracker.Tracker;
import com.galtenor.kxqp.gs.newappstore.theme.ThemeColors;
import com.galtenor.kxqp.gs.ui.CommonActivity;
import com.galtenor.kxqp.gs.ui.question.CommonWebViewActivity;
import com.galtenor.kxqp.gs.util.ResourceUtil2;
import com.galtenor.kxqp.util.ToastUtil;
import com.galtenor.kxqp.gs.util.ViewFinder;
import com.galtenor.kxqp.gs.view.other.FullGridView;
import com.galtenor.kxqp.model.FeedbackTypes;
import com.galtenor.kxqp.swipe.resource.SwipeResourceUtil;

import java.util.ArrayList;
import java.util.List;

public class FeedbackAndHelpFragment extends Fragment {

    private TextView contactUsView;
    private TextView commonProblemsView;
    private TextView noviceTutorialView;
    private TextView submitDataView;


    private FullGridView typeGrid;
    private ViewFinder viewFinder;
    private View rootView;
    private FragmentManager childFragmentManager;
    /**
     * Kept in step with the grid: index i here belongs to adapter position i, because both are
     * filled in the same loop.
     */
    private List<FeedbackSubFragment> subFragments;
    private RelativeLayout helpTitleLayout;
    private RelativeLayout helpContentLayout;
    private FeedbackTypeAdapter typeAdapter;
    /**
     * Set in onAttach; used by the click listeners and the theme code.
     */
    public Context context;

    /**
     * Position of the sub-fragment now shown; reset to 0 in onCreateView and moved only by
     * typeClickListener.
     */
    private int currentIndex;

    /**
     * Dispatches on the tag attached in onCreateView: 1 contact us, 2 submit, 3 common questions
     * (web page src 3), 4 novice tutorial (web page src 5).
     */
    private View.OnClickListener menuClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            Tracker.onClick(view);
            Integer actionType = Integer.valueOf(view.getTag().toString());
            if (actionType == 1) {
                Intent intent = new Intent();
                // CommonActivity is opened on page 4, with the contact title.
                intent.putExtra("page", 4);
                intent.putExtra("title", SwipeResourceUtil.getString(context, "contact_us"));
                intent.setComponent(new ComponentName(context, CommonActivity.class));
                context.startActivity(intent);
            } else if (actionType == 2) {
                try {
                    // The current sub-fragment's submit may throw InterruptedException, which is
                    // reported to the user as a connection error toast.
                    submitCurrentFeedback();
                } catch (InterruptedException e) {
                    e.printStackTrace();
                    ToastUtil.showToast(getActivity(), ResourceUtil2.getString(context, "connect_error"));
                }
            } else if (actionType == 3) {
                Intent intent = new Intent(getActivity(), CommonWebViewActivity.class);
                intent.putExtra("title", ResourceUtil2.getString(getActivity(), "common_question"));
                intent.putExtra("src", 3);
                startActivity(intent);
            } else if (actionType == 4) {
                Intent intent = new Intent(getActivity(), CommonWebViewActivity.class);
                intent.putExtra("title", ResourceUtil2.getString(getActivity(), "newbie_function_area"));
                intent.putExtra("src", 5);
                startActivity(intent);
            }
        }
    };

    private AdapterView.OnItemClickListener typeClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> adapterView, View view, int position, long l) {
            Tracker.onItemClick(adapterView, view, position, l);
            // Tapping the already selected cell does nothing, so a sub-fragment is never replaced
            // by itself.
            if (position == currentIndex) {
                return;
            }
            FragmentTransaction fragmentTransaction = childFragmentManager.beginTransaction();
            fragmentTransaction.replace(ResourceUtil2.getId(getActivity(), "feedback_switch"), subFragments.get(position)).commit();
            // The new and previous cell views are looked up so the adapter can restyle both.
            // currentIndex still holds the old position here and is advanced only afterwards.
            View selectView = typeGrid.getChildAt(position);
            View lastView = typeGrid.getChildAt(currentIndex);
            typeAdapter.updateSelection(position, selectView, lastView);
            currentIndex = position;
        }
    };


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.i("FeedbackAndHelpFragment", "onCreate");
        // The child manager is taken here, before onCreateView needs it for the first transaction.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            childFragmentManager = getChildFragmentManager();
        }
        subFragments = new ArrayList<>();
    }

    private int getLayoutId() {
        return ResourceUtil2.getLayoutId(getActivity(), "fragment_operational_feedback");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Log.i("FeedbackAndHelpFragment", "onCreateView");
        viewFinder = ViewFinder.getInstance(getActivity());
        rootView = inflater.inflate(getLayoutId(), container, false);
        typeGrid = (FullGridView) viewFinder.findViewByName("feedback_types", rootView);
        typeGrid.initGridView(getActivity());
        typeGrid.setOnItemClickListener(typeClickListener);
        typeAdapter = new FeedbackTypeAdapter(getActivity());

        // The types are read from the activity's static list, which the activity fills before
        // creating this fragment. An empty list gives an empty grid and no child fragment.
        for (int i = 0; i < FeedbackAndHelpActivity.getFeedbackTypes().size(); i++) {
            //生成类型列表
            FeedbackTypes type = FeedbackAndHelpActivity.getFeedbackTypes().get(i);
            typeAdapter.addType(type.type_name);
            FeedbackSubFragment fragment = new FeedbackSubFragment();
            fragment.setFeedbackTypes(FeedbackAndHelpActivity.getFeedbackTypes().get(i));
            subFragments.add(fragment);
        }
        typeGrid.setAdapter(typeAdapter);
        // Each button gets the tag that menuClickListener dispatches on.
        commonProblemsView = (TextView) viewFinder.findViewByNameAndSetTag(rootView, "feedback_common_problems", 3);
        commonProblemsView.setOnClickListener(menuClickListener);
        noviceTutorialView = (TextView) viewFinder.findViewByNameAndSetTag(rootView, "feedback_novice_tutorial", 4);
        noviceTutorialView.setOnClickListener(menuClickListener);
        contactUsView = (TextView) viewFinder.findViewByNameAndSetTag(rootView, "feedback_concat_us", 1);
        contactUsView.setOnClickListener(menuClickListener);
        submitDataView = (TextView) viewFinder.findViewByNameAndSetTag(rootView, "feedback_submit_data", 2);
        submitDataView.setOnClickListener(menuClickListener);

        helpTitleLayout = (RelativeLayout) viewFinder.findViewByName("feedback_help_title", rootView);
        helpContentLayout = (RelativeLayout) viewFinder.findViewByName("feedback_help_content", rootView);

        // Only the first type's sub-fragment is added at start; later switches use replace in
        // typeClickListener.
        if (subFragments != null && subFragments.size() > 0) {
            FragmentTransaction fragmentTransaction = childFragmentManager.beginTransaction();
            fragmentTransaction.add(ResourceUtil2.getId(getActivity(), "feedback_switch"), subFragments.get(0)).commit();
        }
        currentIndex = 0;

        View statusView = viewFinder.findViewByName("feedback_help_title_tutorial_flag", rootView);
        View toolbarFlag = viewFinder.findViewByName("feedback_question_help_title_tutorial_flag",
                rootView);
        // With the new store theme the buttons get themed borders and text colour, and the title
        // flags take the theme colour.
        if(ThemeColors.isNewStoreTheme(context)){
            if(statusView != null){
                statusView.setBackgroundColor(ThemeColors.themeColor);
            }
            if(noviceTutorialView != null){
                ThemeColors.setThemeBackground(noviceTutorialView, ResourceUtil2.getDrawable(context,"new_store_bg_text_border_green"));
            }
            noviceTutorialView.setTextColor(ThemeColors.themeColor);
            if(commonProblemsView != null){
                ThemeColors.setThemeBackground(commonProblemsView, ResourceUtil2.getDrawable(context,"new_store_bg_text_border_green"));
            }
            commonProblemsView.setTextColor(ThemeColors.themeColor);
            if(contactUsView != null){
                ThemeColors.setThemeBackground(contactUsView, ResourceUtil2.getDrawable(context,"new_store_bg_text_border_green"));
            }
            contactUsView.setTextColor(ThemeColors.themeColor);
            if(toolbarFlag != null){
                toolbarFlag.setBackgroundColor(ThemeColors.themeColor);
            }
            if(submitDataView != null){
                ThemeColors.setThemeBackground(submitDataView, ResourceUtil2.getDrawable(context,"new_store_bg_post_apply_accelerate"));
            }
        }
        return rootView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // This runs after onCreateView, so the help layouts are already found. Source 1 hides both
        // help panes, leaving only the feedback part.
        if (FeedbackAndHelpActivity.getFromSource() == 1) {
            helpTitleLayout.setVisibility(View.GONE);
            helpContentLayout.setVisibility(View.GONE);
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        this.context = context;
    }

    private void submitCurrentFeedback() throws InterruptedException {
        // The bounds check means nothing is submitted when there are no types.
        if (subFragments != null && currentIndex < subFragments.size()) {
            subFragments.get(currentIndex).submitFeedback();
        }
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        // Each lifecycle hook reports to Tracker first and then lets the framework proceed as
        // usual.
        Tracker.onHiddenChanged(this, hidden);
        super.onHiddenChanged(hidden);
    }

    @Override
    public void onPause() {
        Tracker.onPause(this);
        super.onPause();
    }

    @Override
    public void onResume() {
        Tracker.onResume(this);
        super.onResume();
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        Tracker.setUserVisibleHint(this, isVisibleToUser);
        super.setUserVisibleHint(isVisibleToUser);
    }

}
