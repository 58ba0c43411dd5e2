/*
 * Hosts one of three fragment pages in a single activity, picked by an integer type in the
 * launching intent. The static starters build that intent. When initId runs, it reads the type,
 * title and two page descriptions into fields, then createFragment turns the type into a fragment,
 * which is added to fl_content. An unknown or missing type leaves the container empty.
 */
package com.galtenor.kxqp.gs.ui.tencentpage;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;

import androidx.fragment.app.Fragment;

import com.mibelor.ggspace.main.R;
import com.galtenor.kxqp.gs.base.GSBaseActivity;
import com.galtenor.kxqp.gs.base.BasePresenter;
import com.galtenor.kxqp.gs.bean.ServerBroadcastInfo;
import com.galtenor.kxqp.gs.ui.notice_detail.NoticeDetailFragment;
import com.galtenor.kxqp.gs.ui.pay.FriendsPayFragment;
import com.galtenor.kxqp.gs.util.StringUtils;
import com.galtenor.kxqp.gs.util.ResourceUtil2;

public class CommonFragmentActivity extends GSBaseActivity<BasePresenter> {

    public static String TAG = "CommonFragmentActivity";
    /**
     * These are the values of EXTRA_FRAGMENT_TYPE; createFragment compares currentType against
     * each, so a new page needs a constant here and a branch there.
     */
    public static int TYPE_GAME_LIST = 1;
    public static int TYPE_NOTICE_DETAIL = 2;
    public static int TYPE_FRIENDS_PAY = 3;
    public static String EXTRA_FRAGMENT_TYPE = "KEY_FRAGMENT_TYPE";
    public static String EXTRA_FRAGMENT_TITLE = "KEY_FRAGMENT_TITLE";
    //序号
    public static String EXTRA_FRAGMENT_ORDER = "KEY_FRAGMENT_ORDER";
    public static String EXTRA_BROADCAST_ITEM = "BUNDLE_KEY_FRAGMENT_TITLE";
    public static String EXTRA_DATA = "BUNDLE_KEY_DATA";
    // The names NoticeDetailFragment reads the title and the order under.
    public static String EXTRA_TITLE = EXTRA_FRAGMENT_TITLE;
    public static String EXTRA_POSITION = EXTRA_FRAGMENT_ORDER;
    /**
     * These keys reach FriendsPayFragment because that branch passes every intent extra on as its
     * arguments.
     */
    public static String EXTRA_FRIENDS_PAY_COUPON_ID = "FRIENDS_PAY_COUP_ID";
    public static String EXTRA_FRIENDS_PAY_ACTION = "FRIENDS_PAY_ACT";

    /**
     * Stays -1, the same default used when reading the intent, so a missing type matches no TYPE_
     * constant.
     */
    public int currentType = -1;
    public String title;
    public String pageFirstDes;
    public String pageSecondDes;

    private View layoutView;
    protected Fragment currentFragment;

    @Override
    public boolean deepStatus() {
        return true;
    }

    @Override
    protected void initId() {
        Log.d(TAG, "getLayout");
        // These reads must come before createFragment, whose game-list branch copies the title and
        // both descriptions from these fields.
        currentType = getIntent().getIntExtra(EXTRA_FRAGMENT_TYPE, -1);
        title = getIntent().getStringExtra(EXTRA_FRAGMENT_TITLE);
        pageFirstDes = getIntent().getStringExtra("key_current_page_first_des");
        pageSecondDes = getIntent().getStringExtra("key_current_page_second_des");
        Log.i(TAG, "initId: currentType  " + currentType + "  value_title   " + title);
        currentFragment = createFragment();
        if (currentFragment != null) {
            // commitAllowingStateLoss does not throw if the activity state was already saved,
            // though the fragment may then be lost on restore.
            getSupportFragmentManager().beginTransaction().add(R.id.fl_content, currentFragment).commitAllowingStateLoss();
        } else {
            // Reached for -1 or any type without a branch; the layout still shows, with nothing in
            // fl_content.
            Log.d(TAG, "getFragment fail");
        }
    }

    @Override
    protected View getLayout() {
        Log.d(TAG, "getLayout");
        layoutView = ResourceUtil2.inflateLayout(mContext, "tencent_app_list_activity");
        return layoutView;
    }

    @Override
    public BasePresenter initPresenter() {
        return null;
    }

    @Override
    public void singleClick(View v) {

    }

    /**
     * Returns null when no branch matches. Only the game-list page gets a fresh bundle; the other
     * two get all intent extras, including type and title.
     */
    public Fragment createFragment() {
        if (currentType == TYPE_GAME_LIST) {
            Fragment fragment;
            Bundle arguments = new Bundle();
            // When the title is empty, the key is left out so the fragment sees no title; the
            // descriptions are stored even when null.
            if (!StringUtils.isEmpty(title)) {
                arguments.putString(EXTRA_FRAGMENT_TITLE, title);
            }
            arguments.putString("key_current_page_first_des", pageFirstDes);
            arguments.putString("key_current_page_second_des", pageSecondDes);
            fragment = new TencentAppListFragment();
            fragment.setArguments(arguments);
            return fragment;
        } else if (currentType == TYPE_NOTICE_DETAIL) {
            Fragment fragment = new NoticeDetailFragment();
            fragment.setArguments(getIntent().getExtras());
            return fragment;
        } else if (currentType == TYPE_FRIENDS_PAY) {
            Fragment fragment = new FriendsPayFragment();
            fragment.setArguments(getIntent().getExtras());
            return fragment;
        }
        return null;
    }

    @Override
    public boolean customAnimation() {
        return false;
    }

    /**
     * 跳转到游戏列表页面
     *
     * @param context
     */
    public static void startGameList(Context context, String firstDes, String secondDes) {
        Intent intent = new Intent(context, CommonFragmentActivity.class);
        intent.putExtra(EXTRA_FRAGMENT_TYPE, TYPE_GAME_LIST);
        String title = context.getString(R.string.tencent_game_select);
        intent.putExtra(EXTRA_FRAGMENT_TITLE, title);
        intent.putExtra("key_current_page_first_des", firstDes);
        intent.putExtra("key_current_page_second_des", secondDes);
        context.startActivity(intent);
    }


    /**
     * 跳转到公告详情
     *
     * @param context
     * @param broadcastItem
     * @param position
     */
    public static void startNoticeDetail(Context context, ServerBroadcastInfo.BroadcastItem broadcastItem, int position) {
        String title = context.getResources().getString(R.string.information_detail);


        Intent intent = new Intent(context, CommonFragmentActivity.class);
        intent.putExtra(EXTRA_FRAGMENT_TYPE, TYPE_NOTICE_DETAIL);
        intent.putExtra(EXTRA_FRAGMENT_TITLE, title);
        Bundle bundle = new Bundle();
        // putExtras merges this bundle into the intent next to type and title, so position 3, for
        // example, arrives in NoticeDetailFragment as the int under EXTRA_FRAGMENT_ORDER.
        bundle.putParcelable(EXTRA_DATA, broadcastItem);
        bundle.putInt(CommonFragmentActivity.EXTRA_FRAGMENT_ORDER, position);
        intent.putExtras(bundle);

        context.startActivity(intent);
    }

}
