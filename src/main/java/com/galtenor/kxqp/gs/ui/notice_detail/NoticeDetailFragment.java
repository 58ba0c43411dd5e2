/*
 * Shows the details of one broadcast notice passed in through the fragment arguments and lets the
 * user subscribe to it or unsubscribe from it through a NoticeDetailViewModel shared across the
 * activity. createView finds the views, fills them from the arguments and then registers two
 * observers on the ViewModel; onDestroyView removes them again. The broadcast observer refreshes
 * the button and republishes the item on RxBus. The config observer may open a confirm dialog that
 * jumps to WeChat; it sets needRefresh so that onResume refetches the notice three seconds after
 * the user comes back.
 */
package com.galtenor.kxqp.gs.ui.notice_detail;

import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProviders;

import com.bytedance.applog.tracker.Tracker;
import com.mibelor.bytedancebi.bean.BiEventClick;
import com.mibelor.bytedancebi.bean.BiEventPageOpen;
import com.mibelor.ggspace.main.R;
import com.mibelor.view.dialog.ContainerDialog;
import com.galtenor.kxqp.bean.WXconfig;
import com.galtenor.kxqp.bitmap.ui.RxBus;
import com.galtenor.kxqp.publicnumber.WeixinJumper;
import com.galtenor.kxqp.gs.bean.ServerBroadcastInfo;
import com.galtenor.kxqp.gs.helper.BiUploadHelper;
import com.galtenor.kxqp.gs.thpool.ThreadPool;
import com.galtenor.kxqp.gs.ui.question.CommonWebViewActivity;
import com.galtenor.kxqp.gs.ui.tencentpage.CommonFragmentActivity;
import com.galtenor.kxqp.gs.util.DialogUtil;
import com.galtenor.kxqp.gs.util.StringUtils;
import com.galtenor.kxqp.gs.util.TimeUtil;
import com.galtenor.kxqp.gs.view.SubscribeButton;
import com.galtenor.kxqp.platforms.GaltenorAppInfo;
import com.galtenor.kxqp.repository.AppRepository;
import com.galtenor.kxqp.task.store.common.LazyLoadFragment;
import com.galtenor.kxqp.ui.util.TextViewUtils;
import com.galtenor.kxqp.util.PopupHelper;

public class NoticeDetailFragment extends LazyLoadFragment implements View.OnClickListener {

    public static String TAG = "NoticeDetailFragment";
    public static boolean sLoaded;
    View rootView;
    private ImageView backView;
    private SubscribeButton subscribeButton;
    private int sourcePosition = 0;
    private TextView detailTitleView, timeView, titleView, contentView;
    ServerBroadcastInfo.BroadcastItem broadcastItem;
    private NoticeDetailViewModel viewModel;
    boolean needRefresh = false;
    /**
     * Runs when the ViewModel posts an item whose msgId matches this notice. Only isSubscribe is
     * copied into the item read from the arguments, so later reportClick calls see the new state
     * while the other fields stay as they were loaded. Posting a BroadcastHolder lets other RxBus
     * subscribers pick up the changed item.
     */
    Observer<ServerBroadcastInfo.BroadcastItem> broadcastObserver = new Observer<ServerBroadcastInfo.BroadcastItem>() {
        @Override
        public void onChanged(ServerBroadcastInfo.BroadcastItem broadcastItem) {
            if (broadcastItem.hadSubscribed()) {
                subscribeButton.setSubscribed();
            } else {
                subscribeButton.setUnsubscribed();
            }
            NoticeDetailFragment.this.broadcastItem.isSubscribe = broadcastItem.isSubscribe;
            RxBus.getInstance().post(new BroadcastHolder(broadcastItem));
        }
    };
    /**
     * needRefresh is cleared first, so a dialog that is cancelled leaves no refresh pending. With
     * no config, or a config without an appid, the notice is refetched at once instead of showing
     * the dialog.
     */
    Observer<WXconfig> wxConfigObserver = new Observer<WXconfig>() {
        @Override
        public void onChanged(WXconfig config) {
            needRefresh = false;
            if (config != null && !StringUtils.isEmpty(config.appid)) {
                DialogUtil.showConfirmDialog(getActivity(), config.getPopContent(), config.getPopTitle(), config.getPopCancelText(), config.getPopConfirmText(), new ContainerDialog.OnButtonClickListener() {
                    @Override
                    public void onClick(DialogFragment dialogFragment) {
                        dialogFragment.dismiss();
                        PopupHelper.PopupInfo popupInfo = new PopupHelper.PopupInfo();
                        popupInfo.buttonName = "订阅按钮";
                        popupInfo.buttonFunction = "立即订阅";
                        popupInfo.dialogName = "订阅修复未安装微信";
                        Log.d(TAG, "  broadcast_wx  game getSubscribeUrl: onChanged: " + config.toString());
                        // Set before the jump so that the next onResume, when the user returns,
                        // schedules a refetch.
                        needRefresh = true;
                        WeixinJumper.jumpWithConfig(getActivity(),
                                config.appid, PopupHelper.appendCommonParams(getActivity(), config.deeplink), config, popupInfo);
                    }
                });
            } else {
                viewModel.fetchBroadcast(getContext(), broadcastItem);
            }
        }
    };

    /**
     * initView must run before setData2, because setData2 writes into the views it finds.
     */
    @Override
    public View createView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Log.d(TAG, "createView....");
        rootView = inflater.inflate(R.layout.fragment_notice_detail, container, false);
        initView();
        setData2();
        return rootView;
    }

    private void initView() {
        Log.d(TAG, "initView....");
        titleView = rootView.findViewById(R.id.title);
        backView = rootView.findViewById(R.id.back);
        subscribeButton = rootView.findViewById(R.id.subscribe_btn);
        detailTitleView = rootView.findViewById(R.id.tv_title);
        timeView = rootView.findViewById(R.id.tv_time);
        contentView = rootView.findViewById(R.id.tv_content);
        backView.setOnClickListener(this);
    }

    /**
     * The flag is cleared as soon as the delayed task is queued, so further resumes do not queue
     * more refetches. The task reads viewModel and broadcastItem when it runs, three seconds
     * later.
     */
    @Override
    public void onResume() {
        super.onResume();
        if (needRefresh) {
            ThreadPool.mainThreadDelayed(new Runnable() {
                @Override
                public void run() {
                    viewModel.fetchBroadcast(getContext(), broadcastItem);
                }
            }, 3000);
            needRefresh = false;
        }
    }

    @Override
    public void onVisible() {
        super.onVisible();
    }

    /**
     * With no arguments the views keep their layout defaults and broadcastItem stays null, but the
     * ViewModel observers are still registered.
     */
    private void setData2() {
        Log.d(TAG, "setData()....");
        Bundle bundle = getArguments();
        if (bundle != null) {
            String title = bundle.getString(CommonFragmentActivity.EXTRA_TITLE);
            if (!StringUtils.isEmpty(title)) {
                titleView.setText(title);
            }
            broadcastItem = bundle.getParcelable(CommonFragmentActivity.EXTRA_DATA);
            sourcePosition = bundle.getInt(CommonFragmentActivity.EXTRA_POSITION);
            // Only subscribe-type notices get a listener on the subscribe button.
            if (broadcastItem.isSubscribeMsg()) {
                if (broadcastItem.hadSubscribed()) {
                    subscribeButton.setSubscribed();
                } else {
                    subscribeButton.setUnsubscribed();
                }
                subscribeButton.setSubscribeClick(new SubscribeButton.OnSubscribeClickListener() {
                    @Override
                    public void onStateClick(SubscribeButton.SubscribeState state) {
                        // The click is reported before the request is sent, so the event labels
                        // describe the state before the toggle.
                        reportClick(broadcastItem, sourcePosition, false);
                        if (state == SubscribeButton.SubscribeState.UNSUBSCRIBE) {
                            viewModel.subscribe(getContext(), broadcastItem);
                        } else {
                            viewModel.unsubscribe(getContext(), broadcastItem);
                        }
                    }
                });
            }
            String detailTitle = broadcastItem.detailTitle;
            detailTitleView.setText(detailTitle);
            String detailContent = broadcastItem.detailContent;
            TextViewUtils.setTextWithLinks(contentView, detailContent, getContext(), null, true);
            // ctime is in seconds and is scaled to milliseconds; the long literal keeps the
            // product in long arithmetic, e.g. 1700000000 becomes 1700000000000. A zero ctime
            // hides the time row.
            if (broadcastItem.ctime != 0) {
                String timeText = TimeUtil.formatTime(1000L * broadcastItem.ctime)
                        + "以前";
                timeView.setText(timeText);
                timeView.setVisibility(View.VISIBLE);
            } else {
                timeView.setVisibility(View.GONE);
            }

        }

        // The ViewModel is scoped to the activity, so any other fragment in the same activity
        // shares it, while both observers follow this fragment's lifecycle.
        viewModel = ViewModelProviders.of(getActivity()).get(NoticeDetailViewModel.class);
        viewModel.getBroadcastLiveData().observe(this, broadcastObserver);
        viewModel.getWxConfigLiveData().observe(this, wxConfigObserver);
    }

    @Override
    public void onClick(View v) {
        // Passes the click to the applog tracker before any branch runs.
        Tracker.onClick(v);
        int id = v.getId();
        if (id == R.id.back) {
            // The close event is reported before the activity finishes.
            reportClick(broadcastItem, sourcePosition, true);
            getActivity().finish();
        } else if (id == R.id.tv_content) {
            BiEventPageOpen biEventPageOpen = new BiEventPageOpen();
            biEventPageOpen.current_page = "公告通知页";
            if (broadcastItem != null) {
                biEventPageOpen.notice_title = broadcastItem.subscribeTitle;
                if (broadcastItem.isSubscribeMsg()) {
                    biEventPageOpen.notice_type = "订阅通知";
                } else {
                    biEventPageOpen.notice_type = "普通通知";
                }
                biEventPageOpen.set__items("game", broadcastItem.matchPkgs);
                biEventPageOpen.game_packagename = broadcastItem.matchPkgs;
            }
            CommonWebViewActivity.startActivity(getContext(), broadcastItem.link);
        }
    }

    /**
     * The button labels come from the item's current subscription state, and a close event then
     * overwrites both. game_packagename keeps the full matchPkgs string, while the "game" item
     * takes only its first entry, e.g. "a.b,c.d" gives "a.b".
     */
    public void reportClick(ServerBroadcastInfo.BroadcastItem broadcastItem, int sourcePosition, boolean isClose) {
        BiEventClick biEventClick = new BiEventClick();
        biEventClick.current_page = "公告通知页";
        if (broadcastItem.hadSubscribed()) {
            biEventClick.button_name = "公告通知页公告通知区域取消订阅按钮";
            biEventClick.button_function = "取消订阅通知";
        } else {
            biEventClick.button_name = "公告通知页公告通知区域订阅按钮";
            biEventClick.button_function = "订阅通知";
        }

        if (isClose) {
            biEventClick.button_name = "公告通知页公告通知区域关闭按钮";
            biEventClick.button_function = "关闭弹窗";
        }

        biEventClick.game_packagename = broadcastItem.matchPkgs;
        if (!StringUtils.isEmpty(broadcastItem.matchPkgs)) {
            String pkg = broadcastItem.matchPkgs;
            if (broadcastItem.matchPkgs.contains(",")) {
                pkg = broadcastItem.matchPkgs.split(",")[0];
            }
            GaltenorAppInfo info = AppRepository.getInstance(getContext()).getAppByPackage(pkg);
            if (info != null) {
                String datafinder_game_id = info.datafinder_game_id;
            }
            biEventClick.set__items("game",
                    pkg);
        }
        Log.d(TAG, "broadcast_wx getSubscribeUrl " + "onClick: " + broadcastItem.toString());
        BiUploadHelper.getInstance().reportClick(biEventClick);
    }

    /**
     * The observers are removed and needRefresh is cleared together, so a view that is rebuilt
     * starts with no pending refresh.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        needRefresh = false;
        viewModel.getBroadcastLiveData().removeObserver(broadcastObserver);
        viewModel.getWxConfigLiveData().removeObserver(wxConfigObserver);
    }

    /**
     * Returns false and loads nothing here; all data comes from the arguments in createView.
     */
    @Override
    protected boolean loadData() {
        return false;
    }

    /**
     * A wrapper type for the updated item, so that RxBus receivers can tell this event apart by
     * its class.
     */
    public static class BroadcastHolder {
        public ServerBroadcastInfo.BroadcastItem broadcastItem;

        public BroadcastHolder(ServerBroadcastInfo.BroadcastItem item) {
            broadcastItem = item;
        }
    }
}
