/*
 * Keeps a list of game videos for a screen, loads batches of them on one background worker thread
 * and publishes them, merged with the installed apps' state, through LiveData. The load methods
 * and clearVideos all post tasks to the same worker, so videoList, loadedCount, lastAppCount and
 * downloadInfoMap change in posting order on that one thread. Each load attaches app info through
 * the video repository and appends to videoList. It then hands the copyParcelables result and the
 * current app list to publishVideos, which resets and re-merges download state before posting.
 * bindRepository must run before any load or app-list merge, since it sets the repositories and
 * context those tasks use.
 */
package com.galtenor.kxqp.bitmap.ui.imp;

import android.content.Context;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Process;
import android.text.TextUtils;
import android.util.Log;

import androidx.arch.core.util.Function;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.Transformations;
import androidx.lifecycle.ViewModel;

import com.galtenor.kxqp.api.ApiManager;
import com.galtenor.kxqp.api.CallExecutor;
import com.galtenor.kxqp.bean.GamerVideoBean;
import com.galtenor.kxqp.gs.appstore.model.ResponseData;
import com.galtenor.kxqp.gs.ui.scroll_video_play.ListVideo;
import com.galtenor.kxqp.gs.ui.scroll_video_play.ScrollVideoViewModel;
import com.galtenor.kxqp.gs.ui.scroll_video_play.VideoBean;
import com.galtenor.kxqp.platforms.GaltenorAppInfo;
import com.galtenor.kxqp.repository.AppRepository;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class GamerVideoListViewModel extends ViewModel {

    private GamerVideoRepository processor;
    private RankingRepository loader;
    private AppRepository appRepository;
    /**
     * Null until bindRepository runs; it always switches to liveVideoList, so its observers get
     * the same values as liveVideoList's.
     */
    private LiveData videoListLiveData;
    /**
     * Count of matched videos appended since the last clear; zero, with an empty videoList, lets
     * an empty result publish null.
     */
    private int loadedCount = 0;
    private Context context;
    private Handler workerHandler;
    /**
     * Download speed tracker per package name, kept across merges so the last position and time
     * survive resets of the app info objects.
     */
    private Map<String, GaltenorAppInfo.DownloadInfo> downloadInfoMap = new HashMap<>();
    /**
     * App count seen at the last merge; a different size alone counts as a change worth posting.
     */
    private int lastAppCount = 0;
    /**
     * Only ever posted false here, once a batch matches fewer than 10 videos.
     */
    private MutableLiveData<Boolean> hasMore = new MutableLiveData<>();
    /**
     * Target of every publish; the worker thread uses postValue because it is not the main thread.
     */
    private VideoLiveData liveVideoList = new VideoLiveData();

    /**
     * Only adds a thread log on activation; otherwise it acts as a plain MutableLiveData.
     */
    class VideoLiveData extends MutableLiveData<List<GamerVideoBean>> {

        @Override
        protected void onActive() {
            super.onActive();
            Log.d("RankingViewModel", String.format("GamerVideoApp/onActive:thread(%s)", Thread.currentThread().getName()));
        }

        @Override
        protected void onInactive() {
            super.onInactive();
        }
    }

    private List<GamerVideoBean> videoList = new ArrayList<>();

    public GamerVideoListViewModel() {
        Log.d("RankingViewModel", String.format("RankingViewModel/RankingViewModel:thread(%s)", Thread.currentThread().getName()));
        // A background-priority looper thread runs every list task one at a time; onCleared quits
        // it.
        HandlerThread thread = new HandlerThread("GamerVideoListViewModel", Process.THREAD_PRIORITY_BACKGROUND);
        thread.start();
        workerHandler = new Handler(thread.getLooper());
    }

    @Override
    protected void onCleared() {
        super.onCleared();
        // Quitting drops tasks still queued, so loads posted after this never run.
        workerHandler.getLooper().quit();
    }
    
    public void bindRepository(GamerVideoRepository manager, RankingRepository loader, AppRepository appRepository, Context context) {
        this.context = context;
        this.processor = manager;
        this.loader = loader;
        this.appRepository = appRepository;
        // Each app-list emission queues a re-merge of the current videos on the worker and returns
        // the same liveVideoList, so the switchMap keeps a single source.
        videoListLiveData = Transformations.switchMap(appRepository.observeApps(),
                new Function<List<GaltenorAppInfo>, LiveData<List<GamerVideoBean>>>() {
                    @Override
                    public LiveData<List<GamerVideoBean>> apply(List<GaltenorAppInfo> input) {
                        final List<GaltenorAppInfo> appList = input;
                        workerHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                List<GamerVideoBean> appCopyList = null;
                                try {
                                    // If copyParcelables throws, appCopyList stays null and
                                    // publishVideos posts nothing.
                                    appCopyList = AppRepository.copyParcelables(videoList);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                    Log.e("RankingViewModel", "RankingViewModel/setRepository apply:" + e.toString());
                                }
                                // force is false here, so an app-list emission posts only if the
                                // app count changed or some video matched an app.
                                publishVideos(appList, appCopyList, false);
                            }
                        });
                        return liveVideoList;
                    }
                });
    }


    public void appendVideos(final List<GamerVideoBean> videos) {
        // clearVideos queues its reset on the worker before this task is queued. The new
        // videos therefore replace the list rather than extend it.
        clearVideos();
        workerHandler.post(new Runnable() {
            @Override
            public void run() {
                // An empty batch posts null only when nothing is loaded: videoList is null, or it
                // is empty and loadedCount is zero, because && binds tighter than ||.
                if (videos == null || videos.size() == 0) {
                    if (videoList == null || videoList.size() == 0 && loadedCount == 0) {
                        videoList = new ArrayList<>();
                        liveVideoList.postValue(null);
                    }

                } else {
                    // attachAppInfo gives the videos to keep; the 10 threshold and loadedCount
                    // both use this matched count, not the raw batch size.
                    List<GamerVideoBean> matchGbaiList = processor.attachAppInfo(context, videos);
                    if (matchGbaiList.size() < 10) {
                        hasMore.postValue(false);
                    }
                    loadedCount += matchGbaiList.size();
                    if (videoList == null) {
                        videoList = new ArrayList<>();
                    }
                    videoList.addAll(matchGbaiList);
                    List<GamerVideoBean> appCopyList = null;
                    try {
                        appCopyList = appRepository.copyParcelables(videoList);
                    } catch (Exception e) {
                        e.printStackTrace();
                        Log.e("RankingViewModel", "RankingViewModel/getAppList run:" + e.toString());
                    }
                    // Uses the repository's current app list instead of waiting for an observeApps
                    // emission; force true posts even when nothing changed.
                    List<GaltenorAppInfo> appInfoList = appRepository.getAllApps();
                    publishVideos(appInfoList, appCopyList, true);
                }
            }
        });
    }

    public LiveData<Boolean> getHasMore() {
        return hasMore;
    }

    public void loadVideosByKey(final String key) {
        Log.d("RankingViewModel", String.format("GamerVideoListViewModel/getVideoList:thread(%s)", Thread.currentThread().getName()));
        workerHandler.post(new Runnable() {
            @Override
            public void run() {
                // The response data is cast unchecked to a video list; empty or missing data
                // follows the same null-publish rule as appendVideos.
                List<GamerVideoBean> result = (List<GamerVideoBean>) processor.fetchVideosForPackage(key).data;
                if (result == null || result.size() == 0) {
                    if (videoList == null || videoList.size() == 0 && loadedCount == 0) {
                        videoList = new ArrayList<>();
                        liveVideoList.postValue(null);
                    }
                } else {
                    List<GamerVideoBean> matchGbaiList = processor.attachAppInfo(context, result);
                    if (matchGbaiList.size() < 10) {
                        hasMore.postValue(false);
                    }
                    int nextCount = loadedCount;
                    loadedCount = loadedCount + matchGbaiList.size();
                    if (videoList == null) {
                        videoList = new ArrayList<>();
                    }
                    videoList.addAll(matchGbaiList);
                    List<GamerVideoBean> appCopyList = null;
                    try {
                        appCopyList = appRepository.copyParcelables(videoList);
                    } catch (Exception e) {
                        e.printStackTrace();
                        Log.e("RankingViewModel", "RankingViewModel/getAppList run:" + e.toString());
                    }
                    List<GaltenorAppInfo> appInfoList = appRepository.getAllApps();
                    publishVideos(appInfoList, appCopyList, true);
                }
            }
        });
    }

    public void loadVideosByPage(final int page) {
        Log.d("RankingViewModel", String.format("GamerVideoListViewModel/getVideoList:thread(%s)", Thread.currentThread().getName()));
        workerHandler.post(new Runnable() {
            @Override
            public void run() {
                // Same flow as loadVideosByKey, but the batch comes from the given page number.
                List<GamerVideoBean> result = (List<GamerVideoBean>) processor.fetchVideoPage(page).data;
                if (result == null || result.size() == 0) {
                    if (videoList == null || videoList.size() == 0 && loadedCount == 0) {
                        videoList = new ArrayList<>();
                        liveVideoList.postValue(null);
                    }
                } else {
                    List<GamerVideoBean> matchGbaiList = processor.attachAppInfo(context, result);
                    if (matchGbaiList.size() < 10) {
                        hasMore.postValue(false);
                    }
                    int nextCount = loadedCount;
                    loadedCount = loadedCount + matchGbaiList.size();
                    if (videoList == null) {
                        videoList = new ArrayList<>();
                    }
                    videoList.addAll(matchGbaiList);
                    List<GamerVideoBean> appCopyList = null;
                    try {
                        appCopyList = appRepository.copyParcelables(videoList);
                    } catch (Exception e) {
                        e.printStackTrace();
                        Log.e("RankingViewModel", "RankingViewModel/getAppList run:" + e.toString());
                    }
                    List<GaltenorAppInfo> appInfoList = appRepository.getAllApps();
                    publishVideos(appInfoList, appCopyList, true);
                }
            }
        });
    }

    public void loadDiscoverVideos(final int startId) {
        Log.d("RankingViewModel", String.format("GamerVideoListViewModel/getVideoListInDiscoverPage:thread(%s)", Thread.currentThread().getName()));
        workerHandler.post(new Runnable() {
            @Override
            public void run() {
                // Runs the request synchronously on the worker, asking for 10 videos from startId
                // with two 15000 ms limits against a fixed base URL.
                final CallExecutor<ListVideo> req = new CallExecutor<>(context);
                Log.d("RankingViewModel", "run: startId:" + startId);
                req.setCall(ApiManager.getInstance().createService(context, 15000L, 15000L, "https://api.service.example/").getVideoList(startId, 10));
                ResponseData<ListVideo> responseData = req.execute();
                Log.d("RankingViewModel", "run: responseData:" + responseData);
                final ListVideo listVideo = responseData.data;
                // A response with no videos leaves videoList, hasMore and the published value as
                // they are, unlike the other loaders, which may post null.
                if (listVideo == null || listVideo.list == null || listVideo.list.size() <= 0) {

                } else {
                    List<VideoBean> videoBeanList = listVideo.list;
                    // This local list shadows the field, so the field is reached through
                    // GamerVideoListViewModel.this below.
                    List<GamerVideoBean> videoList = new ArrayList<>();
                    for (VideoBean videoBean : videoBeanList) {
                        Log.d("RankingViewModel", "run: videoBean::" + videoBean);
                        videoList.add(ScrollVideoViewModel.convertToGamerVideoBean(videoBean));
                    }
                    if (videoList.size() == 0) {
                        if (GamerVideoListViewModel.this.videoList == null || GamerVideoListViewModel.this.videoList.size() == 0 && loadedCount == 0) {
                            GamerVideoListViewModel.this.videoList = new ArrayList<>();
                            liveVideoList.postValue(null);
                        }
                    } else {
                        List<GamerVideoBean> matchGbaiList = processor.attachAppInfo(context, videoList);
                        if (matchGbaiList.size() < 10) {
                            hasMore.postValue(false);
                        }
                        int nextCount = loadedCount;
                        loadedCount = loadedCount + matchGbaiList.size();
                        if (GamerVideoListViewModel.this.videoList == null) {
                            GamerVideoListViewModel.this.videoList = new ArrayList<>();
                        }
                        GamerVideoListViewModel.this.videoList.addAll(matchGbaiList);
                        List<GamerVideoBean> appCopyList = null;
                        try {
                            appCopyList = appRepository.copyParcelables(GamerVideoListViewModel.this.videoList);
                        } catch (Exception e) {
                            e.printStackTrace();
                            Log.e("RankingViewModel", "RankingViewModel/getAppList run:" + e.toString());
                        }
                        List<GaltenorAppInfo> appInfoList = appRepository.getAllApps();
                        publishVideos(appInfoList, appCopyList, true);
                    }
                }
            }
        });
    }

    // Merges the installed apps' state into the videos and posts them when forced or when anything changed.
    private List<GamerVideoBean> publishVideos(List<GaltenorAppInfo> appInfoList, List<GamerVideoBean> videos, boolean force) {
        // Null or empty videos post nothing and return null; appInfoList must not be null, since
        // its size is read next.
        if (videos == null || videos.size() == 0) {
            return null;
        }
        boolean hasDataChange = false;
        if (lastAppCount != appInfoList.size()) {
            lastAppCount = appInfoList.size();
            hasDataChange = true;
        }
        // Maps each package name to the indexes of the videos showing it, using the attached app's
        // package or else apkPkg; a video with no package is never merged. Example: packages A, B,
        // A give A→[0, 2] and B→[1].
        Map<String, List<Integer>> videosMap = new HashMap<>();
        for (int i = 0; i < videos.size(); i++) {
            String appPkj = "";
            if (videos.get(i).galtenorAppInfo != null) {
                appPkj = videos.get(i).galtenorAppInfo.getAppPackageName();
            } else {
                appPkj = videos.get(i).apkPkg;
            }
            if (!TextUtils.isEmpty(appPkj)) {
                List<Integer> index = videosMap.get(appPkj);
                if (index == null) {
                    index = new ArrayList<>();
                    videosMap.put(appPkj, index);
                }
                index.add(i);
            }
        }
        // Reset the state of every attached app before merging again
        for (GamerVideoBean videoBean : videos) {
            if (videoBean.galtenorAppInfo != null) {
                // Only download and obb fields are cleared; size and path keep their old values
                // until a matching app copies over them.
                resetAppInfo(videoBean.galtenorAppInfo);
            }
        }
        // Only apps whose getTogp() is 0 are merged. A video with no attached app gets the app
        // object itself, shared with appInfoList, while one with an attached app gets its fields
        // copied. With A→[0, 2], a matching A updates videos 0 and 2 and marks a change.
        for (GaltenorAppInfo appInfo : appInfoList) {
            List<Integer> index = videosMap.get(appInfo.getAppPackageName());
            if (index != null && index.size() > 0) {
                if (appInfo.getTogp() == 0) {
                    for (Integer i : index) {
                        if (videos.get(i).galtenorAppInfo == null) {
                            videos.get(i).galtenorAppInfo = appInfo;
                        } else {
                            copyAppInfo(videos.get(i).galtenorAppInfo, appInfo);
                        }
                    }
                    hasDataChange = true;
                }
            }
        }
        // force is true for loads and false for app-list emissions.
        if (force || hasDataChange) {
            liveVideoList.postValue(videos);
        }
        return videos;
    }

    /**
     * Leaves a video whose app no longer matches with zero progress and status, because only
     * matched apps get state copied back.
     */
    private void resetAppInfo(GaltenorAppInfo appInfo) {
        appInfo.gameType = "";
        appInfo.downloadProress = 0;
        appInfo.downloadStatus = 0;
        appInfo.currnetPos = 0;
        appInfo.mainObb = "";
        appInfo.mainObbVer = 0;
        appInfo.patchObb = "";
        appInfo.patchObbVer = 0;
    }

    /**
     * Copies the target app's state into the video's own app object; when the target's
     * downloadStatus is 2, it also attaches the package's shared DownloadInfo from
     * downloadInfoMap, creating it on first use, and updates its speed.
     */
    private void copyAppInfo(GaltenorAppInfo output, GaltenorAppInfo target) {
        output.gameType = target.gameType;
        output.downloadProress = target.downloadProress;
        output.downloadStatus = target.downloadStatus;
        output.currnetPos = target.currnetPos;
        output.size = target.size;
        output.mainObb = target.mainObb;
        output.mainObbVer = target.mainObbVer;
        output.patchObb = target.patchObb;
        output.patchObbVer = target.patchObbVer;
        output.path = target.path;
        if (target.downloadStatus == 2) {
            GaltenorAppInfo.DownloadInfo downloadInfo = downloadInfoMap.get(target.getAppPackageName());
            if (downloadInfo == null) {
                downloadInfo = new GaltenorAppInfo.DownloadInfo();
                output.downLoadInfo = downloadInfo;
                downloadInfoMap.put(target.getAppPackageName(), output.downLoadInfo);
            } else {
                output.downLoadInfo = downloadInfo;
            }
            updateDownloadSpeed(output.currnetPos, output.downLoadInfo);
        }
    }

    /**
     * Recomputes speed at most once per second as (pos − lastPosition) × 1000 / elapsed ms.
     * Example: lastPosition 2,000,000, pos 5,000,000 and 1500 ms give 3,000,000 × 1000 / 1500 =
     * 2,000,000 per second; within a second nothing changes.
     */
    private void updateDownloadSpeed(long pos, GaltenorAppInfo.DownloadInfo downloadInfo) {
        long newMillis = System.currentTimeMillis();
        long calTime = newMillis - downloadInfo.lastTimeMillis;
        if (calTime >= 1000) {
            // A position lower than the last restarts measuring; lastPosition 0 means no baseline,
            // so that sample only records position and time.
            if (downloadInfo.lastPosition > pos) {
                downloadInfo.lastPosition = 0;
            }
            if (downloadInfo.lastPosition != 0) {
                long speed = (pos - downloadInfo.lastPosition) * 1000 / calTime;
                downloadInfo.speed = speed;
                Log.d("RankingViewModel", String.format("RankingViewModel/calculateDownloadSpeed:thread(%s) speed(%s)",
                        Thread.currentThread().getName(), downloadInfo.speed));
            }
            downloadInfo.lastTimeMillis = newMillis;
            downloadInfo.lastPosition = pos;
        }
    }

    /**
     * Runs as a task on the worker, after tasks already posted. Resetting the count lets the next
     * empty result publish null.
     */
    public void clearVideos() {
        workerHandler.post(new Runnable() {
            @Override
            public void run() {
                if (videoList != null) {
                    // The list is emptied in place, so a list object handed out earlier by
                    // getVideoList is emptied too.
                    videoList.clear();
                }
                loadedCount = 0;
            }
        });
    }

    /**
     * Null until bindRepository runs.
     */
    public LiveData getVideoListLiveData() {
        return videoListLiveData;
    }

    /**
     * Returns the same list object the worker fills, not a copy.
     */
    public List<GamerVideoBean> getVideoList() {
        return videoList;
    }
}
