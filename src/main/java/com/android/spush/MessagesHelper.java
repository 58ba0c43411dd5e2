package com.android.spush;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;

import com.galtenor.kxqp.community.model.entity.CommunityUnreadInfo;
import com.galtenor.kxqp.community.model.entity.CommunityUnreadResult;
import com.galtenor.kxqp.community.repository.CommunityMessageRepository;

import java.util.List;
import java.util.concurrent.Executors;
import java.util.concurrent.ExecutorService;

/**
 * Unread counts of the message center: unread push items from the local store plus the unread
 * community replies, likes and mentions from the server. Badges observe the total.
 */
public class MessagesHelper {

    /**
     * The unread total, split into push items and community messages.
     */
    public static class UnReadCount {
        public final int pushCount;
        public final int communityCount;

        public UnReadCount(int pushCount, int communityCount) {
            this.pushCount = pushCount;
            this.communityCount = communityCount;
        }

        public int getCount() {
            return pushCount + communityCount;
        }

        /**
         * "" for none, "99+" above 99, else the number.
         */
        public String getCountStr() {
            int count = getCount();
            if (count <= 0) {
                return "";
            }
            return count > 99 ? "99+" : String.valueOf(count);
        }
    }

    private static volatile MessagesHelper instance;

    private final Context context;
    private final ExecutorService executor = Executors.newSingleThreadExecutor();
    private final MutableLiveData<UnReadCount> allUnReadCount = new MutableLiveData<>();
    private final MutableLiveData<Boolean> hasUnreadMessage = new MutableLiveData<>();
    private final MutableLiveData<CommunityUnreadInfo> communityUnreadReply = new MutableLiveData<>();
    private final MutableLiveData<CommunityUnreadInfo> communityUnreadLike = new MutableLiveData<>();
    private final MutableLiveData<CommunityUnreadInfo> communityUnreadAt = new MutableLiveData<>();
    private int pushCount;
    private int communityCount;

    private MessagesHelper(Context context) {
        this.context = context.getApplicationContext();
    }

    public static MessagesHelper getInstance(Context context) {
        if (instance == null) {
            synchronized (MessagesHelper.class) {
                if (instance == null) {
                    instance = new MessagesHelper(context);
                }
            }
        }
        return instance;
    }

    public LiveData<UnReadCount> getAllUnReadCountLiveData() {
        return allUnReadCount;
    }

    public LiveData<Boolean> getHasUnreadMessageLiveData() {
        return hasUnreadMessage;
    }

    public LiveData<CommunityUnreadInfo> getCommunityUnreadReplyLiveData() {
        return communityUnreadReply;
    }

    public LiveData<CommunityUnreadInfo> getCommunityUnreadLikeLiveData() {
        return communityUnreadLike;
    }

    public LiveData<CommunityUnreadInfo> getCommunityUnreadAtLiveData() {
        return communityUnreadAt;
    }

    /**
     * Counts the unread push items in the local store and publishes the total.
     */
    public void checkHasUnreadForNotificationCenter() {
        executor.execute(() -> {
            List<PushItem> items = SPushDBHelper.getInstance(context).queryNotDeletedItems();
            int unread = 0;
            for (PushItem item : items) {
                if (item.read == 0) {
                    unread++;
                }
            }
            synchronized (this) {
                pushCount = unread;
            }
            publish();
        });
    }

    /**
     * Fetches the unread community replies, likes and mentions and publishes them and the total.
     */
    public void triggerCommunityUnreadCheck() {
        executor.execute(() -> {
            CommunityUnreadResult result = CommunityMessageRepository.loadUnreadCount(context);
            if (result == null) {
                return;
            }
            communityUnreadReply.postValue(result.reply);
            communityUnreadLike.postValue(result.like);
            communityUnreadAt.postValue(result.at);
            synchronized (this) {
                communityCount = calculateUnreadCount(result.reply) + calculateUnreadCount(result.like)
                        + calculateUnreadCount(result.at);
            }
            publish();
        });
    }

    /**
     * Messages were read: the counts drop by the given push and community numbers.
     */
    public void notifyUnRead(int pushRead, int communityRead, int otherRead) {
        synchronized (this) {
            pushCount = Math.max(0, pushCount - pushRead);
            communityCount = Math.max(0, communityCount - communityRead - otherRead);
        }
        publish();
    }

    private void publish() {
        UnReadCount count;
        synchronized (this) {
            count = new UnReadCount(pushCount, communityCount);
        }
        allUnReadCount.postValue(count);
        hasUnreadMessage.postValue(count.getCount() > 0);
    }

    public static int calculateUnreadCount(CommunityUnreadInfo info) {
        return info == null ? 0 : Math.max(0, info.count);
    }

    public static void updateCountTextView(TextView textView, UnReadCount count) {
        updateCountTextView(textView, count == null ? "" : count.getCountStr());
    }

    /**
     * Shows the count on the badge, or hides the badge when there is none.
     */
    public static void updateCountTextView(View view, String countStr) {
        if (view == null) {
            return;
        }
        if (TextUtils.isEmpty(countStr)) {
            view.setVisibility(View.GONE);
            return;
        }
        view.setVisibility(View.VISIBLE);
        if (view instanceof TextView) {
            ((TextView) view).setText(countStr);
        }
    }
}
