package com.galtenor.kxqp.gs.discover.circle.list;

import android.app.Application;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.lifecycle.AndroidViewModel;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;

import com.galtenor.kxqp.bean.CircleMsgBean;
import com.galtenor.kxqp.gs.content.CircleMsgRepository;
import com.galtenor.kxqp.gs.thpool.ThreadPool;
import com.galtenor.kxqp.gs.util.NumberUtil;
import com.galtenor.kxqp.gs.util.UserInfoHelper;

import java.util.ArrayList;
import java.util.List;

/**
 * The game circle's message centre: the user's messages, newest first, ten a page. A refresh first
 * fetches the messages that came since the newest one stored; the pages are read from the store.
 * The load states are the ones LoadingStateHelper shows (1 content, 2 refresh error, 3 page loaded,
 * 4 page error, 5 no more, 6 empty, 7 a first page that is the last).
 */
public class GameForumMessagesViewModel extends AndroidViewModel {
    /** The store hands out ten messages a page. */
    private static final int PAGE_SIZE = 10;

    private final MutableLiveData<List<CircleMsgBean>> messages = new MutableLiveData<>();
    private final MutableLiveData<Integer> loadState = new MutableLiveData<>();

    public GameForumMessagesViewModel(@NonNull Application application) {
        super(application);
    }

    public LiveData<List<CircleMsgBean>> getMessages() {
        return messages;
    }

    public LiveData<Integer> getLoadState() {
        return loadState;
    }

    /**
     * @param refresh true: the first page (after asking the server for new messages); false: the
     *                page after the last message shown
     */
    public void loadMessages(final boolean refresh) {
        final List<CircleMsgBean> shown = messages.getValue();
        ThreadPool.io(new Runnable() {
            @Override
            public void run() {
                Application app = getApplication();
                CircleMsgRepository repository = CircleMsgRepository.getInstance(app);
                int rid = NumberUtil.parseInt(UserInfoHelper.getInstance().getUserId(app));
                try {
                    if (refresh) {
                        boolean synced = repository.syncMessages(app, rid);
                        List<CircleMsgBean> page = repository.getNewestMessages(rid);
                        // The stored messages are shown even when the server can't be reached.
                        if (!synced && page.isEmpty()) {
                            loadState.postValue(2);
                            return;
                        }
                        messages.postValue(page);
                        loadState.postValue(page.isEmpty() ? 6 : page.size() < PAGE_SIZE ? 7 : 1);
                    } else {
                        if (shown == null || shown.isEmpty()) {
                            loadState.postValue(5);
                            return;
                        }
                        List<CircleMsgBean> page = repository.getMessagesBefore(shown.get(shown.size() - 1).id, rid);
                        List<CircleMsgBean> all = new ArrayList<>(shown);
                        all.addAll(page);
                        messages.postValue(all);
                        loadState.postValue(page.size() < PAGE_SIZE ? 5 : 3);
                    }
                } catch (Exception e) {
                    Log.e("GameForumMessagesVM", "loadMessages: " + e.getMessage());
                    loadState.postValue(refresh ? 2 : 4);
                }
            }
        });
    }
}
