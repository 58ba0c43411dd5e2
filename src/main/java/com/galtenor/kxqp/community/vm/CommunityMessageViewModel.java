package com.galtenor.kxqp.community.vm;

import android.app.Application;
import android.util.Log;

import androidx.lifecycle.AndroidViewModel;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;

import com.galtenor.kxqp.community.model.entity.CommunityMsgInfo;
import com.galtenor.kxqp.community.repository.CommunityMessageRepository;
import com.galtenor.kxqp.gs.thpool.ThreadPool;

import java.util.List;

/**
 * 社区消息列表的ViewModel
 */
public class CommunityMessageViewModel extends AndroidViewModel {

    CommunityMessageRepository messageRepository;
    private final MutableLiveData<Integer> unreadCountLiveData = new MutableLiveData<>();
    private final MutableLiveData<List<CommunityMsgInfo>> messagesLiveData = new MutableLiveData<>();

    public CommunityMessageViewModel(Application application) {
        super(application);
        createRepository();
    }

    /**
     * Makes the repository the list loads from; the like and reply lists fix its message type.
     */
    void createRepository() {
        messageRepository = new CommunityMessageRepository(getApplication());
    }

    /**
     * Only stores the type in the repository. No request is made here.
     */
    public void markRead(int type) {
        messageRepository.setMessageType(type);
    }

    public LiveData<Integer> getUnreadCount() {
        return unreadCountLiveData;
    }

    public LiveData<List<CommunityMsgInfo>> getMessages() {
        return messagesLiveData;
    }

    /**
     * 加载消息列表
     *
     * @param refresh true表示刷新 false表示加载更多
     */
    public void loadMessages(boolean refresh) {
        ThreadPool.io(new Runnable() {
            @Override
            public void run() {
                try {
                    List<CommunityMsgInfo> data = messageRepository.loadMessages(refresh);
                    // A null page posts a null list. The load state is built with the flag
                    // false and -1 as the count.
                    if (data == null) {
                        messagesLiveData.postValue(null);
                        unreadCountLiveData.postValue(messageRepository.buildLoadState(refresh, false, -1));
                        return;
                    }

                    List<CommunityMsgInfo> messages = messagesLiveData.getValue();
                    // Load-more appends to the current list instance and posts it again. Refresh,
                    // or an empty state, replaces the list with the new page.
                    if (!refresh && messages != null) {
                        messages.addAll(data);
                        messagesLiveData.postValue(messages);
                    } else {
                        messagesLiveData.postValue(data);
                    }

                    unreadCountLiveData.postValue(messageRepository.buildLoadState(
                            refresh, true, data.size()));
                } catch (Exception e) {
                    // Failures report the unread count the same way as a null page, but leave the
                    // message list untouched.
                    unreadCountLiveData.postValue(messageRepository.buildLoadState(refresh, false, -1));
                    Log.e("CommunityMsgViewModel", "queryMessage: " + e.getMessage());
                }
            }
        });
    }
}
