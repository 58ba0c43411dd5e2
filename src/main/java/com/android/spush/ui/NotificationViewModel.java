package com.android.spush.ui;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Process;
import android.text.TextUtils;

import androidx.lifecycle.AndroidViewModel;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.Observer;

import com.android.spush.AppLifecycleOwner;
import com.android.spush.MessagesHelper;
import com.android.spush.PushItem;
import com.android.spush.SPushDBHelper;
import com.android.spush.ui.secondary.MessagesActivity;
import com.mibelor.ggspace.main.R;
import com.galtenor.kxqp.SmtServService;
import com.galtenor.kxqp.community.track.TrackReporter;
import com.galtenor.kxqp.community.helper.CommunityHelper2;
import com.galtenor.kxqp.community.model.entity.CommunityUnreadInfo;
import com.galtenor.kxqp.gs.thpool.ThreadPool;
import com.galtenor.kxqp.gs.ui.medal.helper.ActivityUtils;
import com.galtenor.kxqp.gs.util.LogUtil2;
import com.galtenor.kxqp.gs.util.UserInfoHelper;
import com.galtenor.kxqp.ui.InformationCenterActivity;
import com.galtenor.kxqp.gs.util.NumberUtil;
import com.galtenor.kxqp.util.CommonUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class NotificationViewModel extends AndroidViewModel {
    private static final String TAG = "NotificationViewModel";
    /**
     * 系统通知
     */
    private static final int TYPE_SYSTEM = 0;
    /**
     * 游戏动态
     */
    private static final int TYPE_GAME_DYNAMIC = 1;
    /**
     * 回复我的
     */
    private static final int TYPE_REPLY = 2;
    /**
     * 点赞/关注
     */
    private static final int TYPE_LIKE_FOLLOW = 3;
    /**
     * @我的
     */
    private static final int TYPE_AT = 4;
    private final MutableLiveData<String> loadingLiveData = new MutableLiveData<>();
    private final MutableLiveData<List<NotificationData>> notificationsLiveData = new MutableLiveData<>();
    private final Handler mWorkHandler;
    private volatile Observer<CommunityUnreadInfo> observerUnreadReply;
    private volatile Observer<CommunityUnreadInfo> observerUnreadLike;
    private volatile Observer<CommunityUnreadInfo> observerUnreadAt;

    public NotificationViewModel(Application application) {
        super(application);
        HandlerThread workThread = new HandlerThread("NotificationViewModel", Process.THREAD_PRIORITY_BACKGROUND);
        workThread.start();
        mWorkHandler = new Handler(workThread.getLooper());
    }

    public LiveData<String> getLoadingLiveData() {
        return loadingLiveData;
    }

    public LiveData<List<NotificationData>> getNotificationsLiveData() {
        return notificationsLiveData;
    }

    public void markRead(final NotificationData notification) {
        if (notification == null || notification.unreadCount == 0) {
            return;
        }
        mWorkHandler.post(new Runnable() {
            @Override
            public void run() {
                try {
                    if (notification.data != null && !notification.data.isEmpty()) {
                        Object o = notification.data.get(0);
                        if (o instanceof PushItem) { //设置推送为已读
                            markReadPush((List<PushItem>) notification.data);
                        } else if (o instanceof CommunityUnreadInfo) {
                            //社区消息无需处理
                        }
                    }
                    notification.unreadCount = 0;
                    //在子线程里刷新UI
                    notificationsLiveData.postValue(notificationsLiveData.getValue());
                    //检测是否所有数据都已读
                    checkAllRead();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    private void markReadPush(List<PushItem> notification) {
        SPushDBHelper mDBHelper = SPushDBHelper.getInstance(getApplication());
        for (PushItem pushItem : notification) {
            if (pushItem.read == 1) {
                continue;
            }
            mDBHelper.setItemShown(pushItem.category, pushItem.id);
            mDBHelper.setItemRead(pushItem.category, pushItem.id);
            pushItem.read = 1;
        }
    }

    /**
     * 检测是否还有未读
     */
    private void checkAllRead() {
        List<NotificationData> notifications = notificationsLiveData.getValue();
        if (notifications != null && !notifications.isEmpty()) {
            for (NotificationData notification : notifications) {
                if (notification == null || notification.data == null || notification.data.isEmpty()) {
                    continue;
                }
                Object o = notification.data.get(0);
                if (o instanceof PushItem) {
                    //检测推送是否有未读数据
                    if (checkHasUnread((List<PushItem>) notification.data)) {
                        return;
                    }
                } else if (o instanceof CommunityUnreadInfo) {
                    //社区消息无需处理
                }
            }
        }
        Application application = getApplication();
        if (checkHasUnread(SPushDBHelper.getInstance(application).queryNotDeletedItems())) {
            return;
        }
        application.sendBroadcast(new Intent(application.getPackageName() + ".allDataRead"));
    }

    private boolean checkHasUnread(List<PushItem> notifications) {
        if (notifications == null || notifications.isEmpty()) {
            return false;
        }
        int rid = fetchRid();
        for (PushItem notification : notifications) {
            if (notification.read == 0) {
                if (checkRid(notification.targetUser, rid)) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * 获取通知
     */
    public void fetchNotification() {
        mWorkHandler.post(new Runnable() {
            @Override
            public void run() {
                loadingLiveData.postValue(getString(R.string.loading3));
                try {
                    //获取入口列表
                    List<NotificationData> notifications = fetchNotificationEntrances();
                    //在子线程里刷新UI
                    notificationsLiveData.postValue(notifications);
                    //获取每个入口的消息列表
                    for (NotificationData notification : notifications) {
                        setupData(notification);
                    }
                    //最后在子线程里刷新UI
                    notificationsLiveData.postValue(notifications);
                } finally {
                    //停止loading
                    loadingLiveData.postValue(null);
                    //数据获取完毕，设置数据监听
                    ThreadPool.mainThread(new Runnable() {
                        @Override
                        public void run() {
                            registerObserverForUnreadMsg();
                        }
                    });
                }
            }
        });
    }

    /**
     * 注册观察者，获取社区消息变化
     */
    private void registerObserverForUnreadMsg() {
        MessagesHelper messagesHelper = MessagesHelper.getInstance(getApplication());
        if (observerUnreadReply == null) {
            observerUnreadReply = new Observer<CommunityUnreadInfo>() {
                @Override
                public void onChanged(CommunityUnreadInfo communityUnreadInfo) {
                    NotificationData notificationData = fetchNotificationByType(TYPE_REPLY);
                    if (notificationData != null) {
                        List<CommunityUnreadInfo> list = new ArrayList<>();
                        list.add(communityUnreadInfo);
                        setupDataForCommunity(notificationData, list);
                    }
                }
            };
            messagesHelper.getCommunityUnreadReplyLiveData().observe(AppLifecycleOwner.get(), observerUnreadReply);
        }
        if (observerUnreadLike == null) {
            observerUnreadLike = new Observer<CommunityUnreadInfo>() {
                @Override
                public void onChanged(CommunityUnreadInfo communityUnreadInfo) {
                    NotificationData notificationData = fetchNotificationByType(TYPE_LIKE_FOLLOW);
                    if (notificationData != null) {
                        List<CommunityUnreadInfo> list = new ArrayList<>();
                        list.add(communityUnreadInfo);
                        setupDataForCommunity(notificationData, list);
                    }
                }
            };
            messagesHelper.getCommunityUnreadLikeLiveData().observe(AppLifecycleOwner.get(), observerUnreadLike);
        }
        if (observerUnreadAt == null) {
            observerUnreadAt = new Observer<CommunityUnreadInfo>() {
                @Override
                public void onChanged(CommunityUnreadInfo communityUnreadInfo) {
                    NotificationData notificationData = fetchNotificationByType(TYPE_AT);
                    if (notificationData != null) {
                        List<CommunityUnreadInfo> list = new ArrayList<>();
                        list.add(communityUnreadInfo);
                        setupDataForCommunity(notificationData, list);
                    }
                }
            };
            messagesHelper.getCommunityUnreadAtLiveData().observe(AppLifecycleOwner.get(), observerUnreadAt);
        }
    }

    /**
     * 创建入口列表
     */
    private List<NotificationData> fetchNotificationEntrances() {
        List<NotificationData> notifications = new ArrayList<>();
        notifications.add(fetchNotification(TYPE_SYSTEM));
        notifications.add(fetchNotification(TYPE_GAME_DYNAMIC));

        if (UserInfoHelper.getInstance().isRealNameVerified(getApplication())) {
            notifications.add(fetchNotification(TYPE_REPLY));
            notifications.add(fetchNotification(TYPE_LIKE_FOLLOW));
            //@我的入口
            if (CommunityHelper2.isCommunityEnabled()) {
                notifications.add(fetchNotification(TYPE_AT));
            }
        }
        //按类型排序
        Collections.sort(notifications, new Comparator<NotificationData>() {
            @Override
            public int compare(NotificationData o1, NotificationData o2) {
                return o1.type - o2.type;
            }
        });
        return notifications;
    }

    /**
     * 根据type设置不同的属性
     */
    private NotificationData fetchNotification(int type) {
        NotificationData notification = new NotificationData();
        notification.type = type;
        setupAttrs(notification);
        return notification;
    }

    private void setupAttrs(NotificationData notification) {
        switch (notification.type) {
            case TYPE_SYSTEM:
                notification.category = "notify";
                notification.name = getString(R.string.notification_system);
                notification.icon = R.drawable.ic_notification_system;
                break;
            case TYPE_GAME_DYNAMIC:
                notification.category = "page_dynamic";
                notification.name = getString(R.string.game_dynamic);
                notification.icon = R.drawable.ic_notification_game_dynamics;
                break;
            case TYPE_REPLY:
                notification.name = getString(R.string.reply_me);
                notification.icon = R.drawable.ic_notification_reply;
                break;
            case TYPE_LIKE_FOLLOW:
                notification.name = getString(R.string.like_and_follow);
                notification.icon = R.drawable.ic_notification_like_follow;
                break;
            case TYPE_AT:
                notification.name = getString(R.string.at_me);
                notification.icon = R.drawable.ic_notification_at;
                break;
        }
    }

    private String getString(int stringId) {
        return getApplication().getString(stringId);
    }

    private int fetchRid() {
        Application application = getApplication();
        int rid = 0;
        if (UserInfoHelper.getInstance().isRealNameVerified(application)) {
            String userId = UserInfoHelper.getInstance().getUserId(application);
            rid = NumberUtil.parseInt(userId);
        }
        return rid;
    }

    /**
     * 校验是否为给的账号推送的消息
     */
    private boolean checkRid(PushItem.TargetUser targetUser, int rid) {
        if (targetUser == null) { //没有targetUser则为全体推送
            return true;
        }
        if (targetUser.rid == 0 || targetUser.rid == rid) {
            return true;
        }
        return false;
    }

    /**
     * 根据type，获取消息数据，填充到入口数据
     */
    private void setupData(NotificationData notification) {
        try {
            notification.data = fetchDataByType(notification.type);
            if (notification.data == null || notification.data.isEmpty()) {
                notification.unreadCount = 0;
                notification.desc = "";
                notification.time = "";
            } else {
                Object o = notification.data.get(0);
                if (o instanceof PushItem) {
                    setupDataForPush(notification, (List<PushItem>) notification.data);
                } else if (o instanceof CommunityUnreadInfo) {
                    setupDataForCommunity(notification, (List<CommunityUnreadInfo>) notification.data);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 填充推送入口数据
     *
     * @param notification 入口数据
     * @param notifications 所有推送数据
     */
    private void setupDataForPush(NotificationData notification, List<PushItem> notifications) {
        List<PushItem> newNotifications = new ArrayList<>();
        for (PushItem notify : notifications) {
            if (notify.read == 0) {
                newNotifications.add(notify);
            }
        }
        notification.data = newNotifications;
        notification.unreadCount = newNotifications.size();
        //最新一条消息
        PushItem item = notifications.get(0);
        if (item == null) {
            notification.desc = "";
            notification.time = "";
        } else {
            notification.desc = item.title;
            notification.time = CommonUtil.formatTime(item.createTime * 1000L);
        }
        //在子线程里刷新视图
        notificationsLiveData.postValue(notificationsLiveData.getValue());
    }

    /**
     * 填充社区消息入口数据
     *
     * @param notification 入口数据
     * @param notifications 所有社区消息
     */
    private void setupDataForCommunity(NotificationData notification, List<CommunityUnreadInfo> notifications) {
        notification.data = notifications;
        notification.unreadCount = MessagesHelper.calculateUnreadCount(notifications.get(0));
        //最新消息
        CommunityUnreadInfo item = notifications.get(0);
        if (item == null || item.msg == null) {
            notification.desc = "";
            notification.time = "";
        } else {
            notification.desc = item.msg.nickname + item.msg.title;
            notification.time = item.msg.createdTime;
        }
        //在子线程里刷新视图
        notificationsLiveData.postValue(notificationsLiveData.getValue());
    }

    /**
     * 获取消息列表
     * @param type 消息类型
     */
    private List<?> fetchDataByType(int type) {
        switch (type) {
            case TYPE_SYSTEM:
                return fetchPushDataBySubType(SPushDBHelper.getInstance(getApplication()).queryNotDeletedItems(),
                        1, 2, 6);
            case TYPE_GAME_DYNAMIC:
                return fetchPushDataBySubType(SPushDBHelper.getInstance(getApplication()).queryNotDeletedItems(),
                        5);
            case TYPE_REPLY:
                CommunityUnreadInfo unreadInfo = MessagesHelper.getInstance(getApplication())
                        .getCommunityUnreadReplyLiveData().getValue();
                if (unreadInfo != null) {
                    List<CommunityUnreadInfo> result = new ArrayList<>();
                    result.add(unreadInfo);
                    return result;
                }
                return null;
            case TYPE_LIKE_FOLLOW:
                unreadInfo = MessagesHelper.getInstance(getApplication())
                        .getCommunityUnreadLikeLiveData().getValue();
                if (unreadInfo != null) {
                    List<CommunityUnreadInfo> result = new ArrayList<>();
                    result.add(unreadInfo);
                    return result;
                }
                return null;
            case TYPE_AT:
                unreadInfo = MessagesHelper.getInstance(getApplication())
                        .getCommunityUnreadAtLiveData().getValue();
                if (unreadInfo != null) {
                    List<CommunityUnreadInfo> result = new ArrayList<>();
                    result.add(unreadInfo);
                    return result;
                }
                return null;
            default:
                return null;
        }
    }

    /**
     * 根据消息子类型，过滤消息结果
     * @param notifications 所有推送数据
     * @param subType 要过滤的消息子类型，可传入多个
     */
    private List<PushItem> fetchPushDataBySubType(List<PushItem> notifications, int... subType) {
        int rid = fetchRid();
        List<PushItem> targets = new ArrayList<>();
        for (PushItem notify : notifications) {
            for (int st : subType) {
                if (notify.subType == st) {
                    if (checkRid(notify.targetUser, rid)) {
                        targets.add(notify);
                        break;
                    }
                }
            }
        }
        return targets;
    }

    /**
     * 从服务端同步推送消息
     */
    public void syncFromRemote() {
        mWorkHandler.post(new Runnable() {
            @Override
            public void run() {
                try {
                    startPushInfoForce(getApplication());
                    if (UserInfoHelper.getInstance().isRealNameVerified(getApplication())) {
                        MessagesHelper.getInstance(getApplication()).checkHasUnreadForNotificationCenter();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    private static void startPushInfoForce(Context context) {
        Intent intent = new Intent(context.getPackageName() + ".action.PULL_INFO_FORCE");
        intent.setClassName(context, SmtServService.class.getName());
        try {
            context.startService(intent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 根据消息类型获取消息入口数据
     * @param type 消息类型
     */
    private NotificationData fetchNotificationByType(int type) {
        List<NotificationData> notifications = notificationsLiveData.getValue();
        if (notifications == null || notifications.isEmpty()) {
            return null;
        }
        for (NotificationData notification : notifications) {
            if (notification.type == type) {
                return notification;
            }
        }
        return null;
    }

    /**
     * 跳转到对应的消息中心各个分类界面
     * @param context 上下文
     * @param notification 消息入口数据
     */
    public void invokeJump(Context context, NotificationData notification) {
        if (context == null || notification == null) {
            return;
        }
        int uReplyMeAll = 0;
        int uPushAll = 0;
        switch (notification.type) {
            case TYPE_SYSTEM:
                ArrayList<String> types = new ArrayList<>();
                types.add("page_activity");
                types.add("notify");
                InformationCenterActivity.startWithCategories(context, types);
                uPushAll = notification.unreadCount;
                break;
            case TYPE_GAME_DYNAMIC:
                InformationCenterActivity.startWithCategory(context, notification.category);
                uPushAll = notification.unreadCount;
                break;
            case TYPE_REPLY:
                MessagesActivity.start(context, 0);
                uReplyMeAll = notification.unreadCount;
                break;
            case TYPE_LIKE_FOLLOW:
                MessagesActivity.start(context, 1);
                uReplyMeAll = notification.unreadCount;
                break;
            case TYPE_AT:
                MessagesActivity.start(context, 2);
                uReplyMeAll = notification.unreadCount;
                break;
        }

        //发送消息通知导致红点变化
        MessagesHelper.getInstance(context).notifyUnRead(uPushAll, uReplyMeAll, 0);
        LogUtil2.d(TAG, "redPoint  invokeJump:   type  " + notification.type  + "  unReadCount    " + notification.unreadCount);

        markRead(notification);
        //BI埋点
        biButtonClick(context, notification.type);
    }

    private void biButtonClick(Context context, int type) {
        Activity act = ActivityUtils.toActivity(context);
        String buttonName = "";
        String pageName = "";
        switch (type) {
            case TYPE_SYSTEM:
                pageName = "";
                break;
            case TYPE_GAME_DYNAMIC:
                pageName = "";
                break;
            case TYPE_REPLY:
                pageName = "";
                break;
            case TYPE_LIKE_FOLLOW:
                pageName = "";
                break;
            case TYPE_AT:
                pageName = "";
                break;
        }

        if (!TextUtils.isEmpty(pageName)) {
            TrackReporter.trackButtonClick(act, pageName, buttonName);
        }
    }

    @Override
    protected void onCleared() {
        super.onCleared();
        mWorkHandler.getLooper().quit();

        MessagesHelper messagesHelper = MessagesHelper.getInstance(getApplication());
        if (observerUnreadReply != null) {
            messagesHelper.getCommunityUnreadReplyLiveData().removeObserver(observerUnreadReply);
            observerUnreadReply = null;
        }
        if (observerUnreadLike != null) {
            messagesHelper.getCommunityUnreadLikeLiveData().removeObserver(observerUnreadLike);
            observerUnreadLike = null;
        }
        if (observerUnreadAt != null) {
            messagesHelper.getCommunityUnreadAtLiveData().removeObserver(observerUnreadAt);
            observerUnreadAt = null;
        }
    }
}
