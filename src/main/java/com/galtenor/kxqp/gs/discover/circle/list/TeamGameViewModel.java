package com.galtenor.kxqp.gs.discover.circle.list;

import android.content.Context;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Process;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

import com.galtenor.kxqp.bean.TeamUserListInfoBean;
import com.galtenor.kxqp.gs.repository.TeamAppConfigRepository;

import java.util.ArrayList;
import java.util.List;

/**
 * The circle's team-up list: the players of one game who filled in their game info, page by page
 * from the team server (com/teamusers), on its own background thread. The first page comes through
 * getUsers, each further page, with the pages before it, through getMoreUsers; a page shorter than
 * the page size ends the list (getLoadState false). A failed first page hands on an empty list, a
 * failed later page the list as it was.
 */
public class TeamGameViewModel extends ViewModel {

    private static final int PAGE_SIZE = 10;

    private final Handler handler;
    private final HandlerThread handlerThread;
    private TeamAppConfigRepository repository;
    private int currentPage = 1;
    private List<TeamUserListInfoBean> users = new ArrayList<>();
    private final MutableLiveData<List<TeamUserListInfoBean>> firstUsers = new MutableLiveData<>();
    private final MutableLiveData<List<TeamUserListInfoBean>> moreUsers = new MutableLiveData<>();
    private final MutableLiveData<Boolean> loadState = new MutableLiveData<>();

    public TeamGameViewModel() {
        handlerThread = new HandlerThread("TeamGameViewModel", Process.THREAD_PRIORITY_BACKGROUND);
        handlerThread.start();
        handler = new Handler(handlerThread.getLooper());
    }

    /**
     * Must be called before the users are loaded.
     */
    public void init(TeamAppConfigRepository repository, Context context) {
        this.repository = repository != null ? repository : TeamAppConfigRepository.getInstance(context);
    }

    /** The next load asks for the first page again. */
    public void resetPage() {
        handler.post(new Runnable() {
            @Override
            public void run() {
                currentPage = 1;
            }
        });
    }

    /**
     * One page of the game's players, filtered by the level and position keys the page sends.
     */
    public void loadUsers(final int appId, final String levelKey, final String positionKey) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                onPage(repository.getTeamUserList(currentPage, PAGE_SIZE, appId, levelKey, positionKey));
            }
        });
    }

    private void onPage(List<TeamUserListInfoBean> page) {
        boolean first = currentPage == 1;
        if (page == null) {
            if (first) {
                users = new ArrayList<>();
                firstUsers.postValue(users);
            } else {
                moreUsers.postValue(new ArrayList<>(users));
            }
            return;
        }
        if (page.size() < PAGE_SIZE) {
            loadState.postValue(false);
        }
        List<TeamUserListInfoBean> list = first ? new ArrayList<TeamUserListInfoBean>() : new ArrayList<>(users);
        list.addAll(page);
        users = list;
        currentPage++;
        // Each delivery is a copy: the page's adapter appends its footer placeholder to the list it gets.
        if (first) {
            firstUsers.postValue(new ArrayList<>(users));
        } else {
            moreUsers.postValue(new ArrayList<>(users));
        }
    }

    public LiveData<List<TeamUserListInfoBean>> getUsers() {
        return firstUsers;
    }

    public LiveData<List<TeamUserListInfoBean>> getMoreUsers() {
        return moreUsers;
    }

    public LiveData<Boolean> getLoadState() {
        return loadState;
    }

    @Override
    protected void onCleared() {
        super.onCleared();
        handlerThread.quitSafely();
    }
}
