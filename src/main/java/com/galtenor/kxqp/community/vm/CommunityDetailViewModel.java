/*
 * Backs a community detail screen: the base LoadStateViewModel drives requestData to fetch the
 * community detail, loadPlates builds the list of plates on a private background thread, and
 * loadJoinResult joins the community on the shared IO pool. The moderator flag is the state shared
 * between them. requestData sets it once, when the detail marks the user as moderator, and emits a
 * moderator plate; loadPlates reads it to splice that plate into its list. setCommunityId must be
 * called before requestData runs, because the fetch reads that field and it starts at 0.
 */
package com.galtenor.kxqp.community.vm;

import android.app.Application;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Process;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;

import com.galtenor.kxqp.community.helper.CommunityHelper;
import com.galtenor.kxqp.community.helper.ZmLiveData;
import com.galtenor.kxqp.community.model.api.CommunitySource;
import com.galtenor.kxqp.community.model.entity.CommunityDetail;
import com.galtenor.kxqp.community.model.entity.JoinCommunityResult;
import com.galtenor.kxqp.community.model.entity.Plate;
import com.galtenor.kxqp.community.repository.PlateListRepository;
import com.galtenor.kxqp.community.vm.base.LoadStateViewModel;
import com.galtenor.kxqp.gs.appstore.model.ResponseData;
import com.galtenor.kxqp.gs.thpool.ThreadPool;
import com.galtenor.kxqp.gs.util.ResourceUtil2;
import com.galtenor.kxqp.util.ToastUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

public class CommunityDetailViewModel extends LoadStateViewModel<CommunityDetail> {
    private final MutableLiveData<List<Plate>> plates;
    /**
     * Set at most once, by showModeratorPlate, and read by every later loadPlates task so that the
     * moderator plate appears in the list as well.
     */
    private final AtomicBoolean moderatorShown;
    private final ZmLiveData<Plate> moderatorPlate;
    private final ZmLiveData<JoinCommunityResult> joinResult;


    /**
     * Read only by requestData; loadPlates and loadJoinResult take their own id argument instead.
     */
    private int communityId;
    private Handler workHandler;

    public CommunityDetailViewModel(Application application) {
        super(application);
        plates = new MutableLiveData<>();
        moderatorShown = new AtomicBoolean(false);
        moderatorPlate = new ZmLiveData<>();
        joinResult = new ZmLiveData<>();
    }

    public void setCommunityId(int communityId) {
        this.communityId = communityId;
    }

    /**
     * Creates the background HandlerThread on first use and reuses it afterwards, so every
     * loadPlates task runs one after another on the same thread and posts its list in the order
     * requested.
     */
    private Handler getWorkHandler() {
        if (workHandler == null) {
            HandlerThread handlerThread = new HandlerThread("CommunityDetail",
                    Process.THREAD_PRIORITY_BACKGROUND);
            handlerThread.start();
            workHandler = new Handler(handlerThread.getLooper());
        }
        return workHandler;
    }

    @Override
    protected void onCleared() {
        super.onCleared();
        if (workHandler != null) {
            // Quitting the looper ends the thread and drops tasks still queued; clearing the field
            // means a later getWorkHandler call would start a fresh thread.
            workHandler.getLooper().quit();
            workHandler = null;
        }
    }

    /**
     * 请求社区信息 针对管理员显示针对性的版面
     */
    @Override
    protected ResponseData<CommunityDetail> requestData() {
        ResponseData<CommunityDetail> result = CommunitySource.fetchCommunityDetail(getApplication(), communityId);
        // Only code 1 counts as success here; a null or failed result is returned unchanged for
        // the base class to handle.
        if (result != null && result.code == 1) {
            if (result.data != null && result.data.isModerator) {
                showModeratorPlate();
            }
        }
        return result;
    }

    /**
     * 获取社区中的版面列表
     */
    public LiveData<List<Plate>> getPlates() {
        return plates;
    }

    /**
     * 获取管理员版面
     */
    public LiveData<Plate> getModeratorPlate() {
        return moderatorPlate;
    }

    /**
     * 获取加入社区的结果
     */
    public LiveData<JoinCommunityResult> getJoinResult() {
        return joinResult;
    }


    private void showModeratorPlate() {
        // compareAndSet lets only the first caller post, so repeated detail loads emit the
        // moderator plate once; postValue works from any thread.
        if (moderatorShown.compareAndSet(false, true)) {
            moderatorPlate.postValue(Plate.newModerator());
        }
    }


    /**
     * 加载版面列表
     *
     * @param communityId 社区ID
     */
    public void loadPlates(final int communityId) {
        getWorkHandler()
                .post(new Runnable() {
                    @Override
                    public void run() {
                        // Builds the list in a fixed order: recommend, digest, the optional
                        // moderator plate, the loaded plates, then newest. With the moderator flag
                        // set and three loaded plates the result is [recommend, digest, moderator,
                        // p1, p2, p3, newest]; with neither it is [recommend, digest, newest].
                        List<Plate> plateList = new ArrayList<>();
                        //添加推荐版面
                        plateList.add(Plate.newRecommend());
                        //添加精华版面
                        plateList.add(Plate.newDigest());
                        //添加通用版面
                        List<Plate> responsePlates = PlateListRepository.loadPlates(getApplication(), communityId);
                        //管理员版面(加在此处)
                        if (moderatorShown.get()) {
                            // Index 2 is right after digest. The flag is read after the plate load
                            // returns, so a detail response that set it during that load is still
                            // picked up.
                            plateList.add(2, Plate.newModerator());
                        }
                        if (responsePlates != null && !responsePlates.isEmpty()) {
                            plateList.addAll(responsePlates);
                        }
                        //添加最新版面
                        plateList.add(Plate.newNewest());
                        // postValue hands the list to observers on the main thread, since this
                        // code runs on the work thread.
                        plates.postValue(plateList);
                    }
                });
    }

    /***
     * 加入社区结果
     * @param communityId 社区ID
     */
    public void loadJoinResult(final int communityId) {
        ThreadPool.io(new Runnable() {
            @Override
            public void run() {
                ResponseData<JoinCommunityResult> result =
                        CommunitySource.joinCommunity(getApplication(), communityId);
                // A join counts as done only with code 1 and non-null data; any other outcome,
                // including a null response, shows the server_busy toast and leaves joinResult
                // unchanged.
                if (result != null && result.code == 1 && result.data != null) {
                    joinResult.postValue(result.data);
                } else {
                    ToastUtil.showToast(getApplication(),
                            ResourceUtil2.getString(getApplication(), "server_busy"));
                }
            }
        });
    }

    /**
     * 外部手动更新整个页面的版面列表
     */
    public void publishPlates(List<Plate> refreshed) {
        // Goes straight to CommunityHelper on the caller's thread rather than through the work
        // handler used by loadPlates.
        CommunityHelper.updatePlates(refreshed, plates);
    }
}
