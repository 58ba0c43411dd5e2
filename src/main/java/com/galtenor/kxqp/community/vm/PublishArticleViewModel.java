/*
 * Backs a screen for writing a new community article or editing an existing one. It keeps the
 * chosen community, classify and plate lists, topics, screenshots, video and an anonymous flag in
 * LiveData for the UI to observe, and loads article detail, recommended topics, classifies and
 * plates on the IO thread pool. Publishing runs on a background thread in a fixed order: create
 * any missing topics, upload screenshots and swap their URLs into the HTML, upload the video, then
 * call the create or edit endpoint, reporting through sendResult and sendContentResult. It also
 * keeps one local draft record, serialising the video and topics to JSON with Gson and comparing
 * them with the stored draft to decide whether to save or delete it. Fields such as articleId,
 * selectedClassifyId, draft and screenshotUrls are shared between main-thread setters and these
 * background tasks.
 */
package com.galtenor.kxqp.community.vm;

import android.app.Application;
import android.os.Build;
import android.text.TextUtils;
import android.util.Log;

import androidx.lifecycle.AndroidViewModel;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;

import com.galtenor.kxqp.community.helper.InvitationReplyArticleHelper;
import com.galtenor.kxqp.community.helper.ZmLiveData;
import com.galtenor.kxqp.community.helper.PlanetSignInHelper2;
import com.galtenor.kxqp.community.helper.VideoImageUploader;
import com.galtenor.kxqp.community.helper.CommunityStatusHub;
import com.galtenor.kxqp.community.listerner.ItemActionListener;
import com.galtenor.kxqp.community.model.api.CommunitySource;
import com.galtenor.kxqp.community.model.entity.AppScreenshot;
import com.galtenor.kxqp.community.model.entity.Article;
import com.galtenor.kxqp.community.model.entity.ArticleDraft;
import com.galtenor.kxqp.community.model.entity.Community;
import com.galtenor.kxqp.community.model.entity.ListResult;
import com.galtenor.kxqp.community.model.entity.PlanetClassify;
import com.galtenor.kxqp.community.model.entity.Plate;
import com.galtenor.kxqp.community.model.entity.PublishVideoTip;
import com.galtenor.kxqp.community.model.entity.SendContentResult;
import com.galtenor.kxqp.community.model.entity.Topic;
import com.galtenor.kxqp.community.model.entity.VideoInfo;
import com.galtenor.kxqp.community.repository.ArticleDraftRepository;
import com.galtenor.kxqp.community.repository.CommunityListFetcher;
import com.galtenor.kxqp.gs.appstore.model.ResponseData;
import com.galtenor.kxqp.gs.thpool.ThreadPool;
import com.galtenor.kxqp.util.ToastUtil;
import com.galtenor.kxqp.util.GsonHolder;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

public class PublishArticleViewModel extends AndroidViewModel implements ItemActionListener {
    /**
     * Set by loadArticle: null means the load failed, while an empty Article stands for a 404 or a
     * response without data.
     */
    private final MutableLiveData<Article> articleResult = new MutableLiveData<>();
    /**
     * Set to true by requireCommunityId each time a community is needed and none with a positive
     * id is selected.
     */
    private final ZmLiveData<Boolean> communityMissing = new ZmLiveData<>();
    private final ZmLiveData<Article> sendResult = new ZmLiveData<>();
    private final MutableLiveData<Community> community = new MutableLiveData<>();
    private final MutableLiveData<Integer> classifyIndex = new MutableLiveData<>();
    private final MutableLiveData<List<PlanetClassify>> classifyList = new MutableLiveData<>();
    private final MutableLiveData<List<Plate>> plateList = new MutableLiveData<>();
    private final MutableLiveData<List<Topic>> topicList = new MutableLiveData<>();
    private final MutableLiveData<List<AppScreenshot>> screenshotList = new MutableLiveData<>();
    private final MutableLiveData<VideoInfo> videoInfo = new MutableLiveData<>();
    private final ZmLiveData<SendContentResult> sendContentResult = new ZmLiveData<>();
    private final MutableLiveData<List<Topic>> recommendedTopics = new MutableLiveData<>();
    private final MutableLiveData<Boolean> anonymous = new MutableLiveData<>();
    private final MutableLiveData<Boolean> emptyState = new MutableLiveData<>();
    private final ZmLiveData<PublishVideoTip> videoTip = new ZmLiveData<>();
    /**
     * Created on the first getDraftCount call and reused afterwards.
     */
    private LiveData<Integer> draftCountLiveData;
    /**
     * Id of the classify whose plates are being fetched, or -1 when none is pending; volatile
     * because selectClassify writes it on the caller's thread and its background task reads and
     * resets it.
     */
    private volatile int selectedClassifyId = -1;
    /**
     * Taken from bindArticle; a value above zero makes publishArticle call the edit endpoint
     * instead of create.
     */
    private int articleId;
    /**
     * Draft record currently being edited; null until a draft is loaded or saved, and reset to
     * null when all content is cleared.
     */
    private ArticleDraft draft;
    /**
     * Maps each screenshot's local url to the value filled in by the image upload; built on the
     * first publish and rebuilt on later attempts, so entries carry over for screenshots that are
     * still present.
     */
    private HashMap<String, String> screenshotUrls;

    public PublishArticleViewModel(Application application) {
        super(application);
    }

    public LiveData<Article> getArticleResult() {
        return articleResult;
    }

    public LiveData<Boolean> getCommunityMissing() {
        return communityMissing;
    }

    public LiveData<Article> getSendResult() {
        return sendResult;
    }

    public LiveData<Community> getCommunity() {
        return community;
    }

    public LiveData<Integer> getClassifyIndex() {
        return classifyIndex;
    }

    public LiveData<List<PlanetClassify>> getClassifyList() {
        return classifyList;
    }

    public LiveData<List<Plate>> getPlateList() {
        return plateList;
    }

    public LiveData<List<Topic>> getTopicList() {
        return topicList;
    }

    public LiveData<List<AppScreenshot>> getScreenshotList() {
        return screenshotList;
    }

    public LiveData<VideoInfo> getVideoInfo() {
        return videoInfo;
    }

    public LiveData<SendContentResult> getSendContentResult() {
        return sendContentResult;
    }

    public LiveData<List<Topic>> getRecommendedTopics() {
        return recommendedTopics;
    }

    public LiveData<Boolean> getEmptyState() {
        return emptyState;
    }

    public ZmLiveData<PublishVideoTip> getVideoTip() {
        return videoTip;
    }

    /**
     * Fetches the count LiveData only once, so every observer shares the same instance.
     */
    public LiveData<Integer> getDraftCount() {
        if (draftCountLiveData == null) {
            draftCountLiveData = ArticleDraftRepository.getDraftCount();
        }
        return draftCountLiveData;
    }

    /**
     * Fetches the article on the IO pool and posts the result. Codes 1 and 404 both count as a
     * finished load; any other code, a null response or an exception posts null.
     */
    public void loadArticle(final int articleId) {
        ThreadPool.io(new Runnable() {
            @Override
            public void run() {
                try {
                    ResponseData<? extends Article> response = CommunitySource.fetchArticleDetail(getApplication(), articleId);
                    if (response != null && (response.code == 1
                            || response.code == 404)) {
                        // A missing body, as in a 404, becomes a blank Article, so observers can
                        // tell it apart from the null that marks a failed request.
                        articleResult.postValue(response.data == null ? new Article() : response.data);
                        return;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // Reached only when the success branch above did not return.
                articleResult.postValue(null);
            }
        });
    }

    /**
     * Copies an existing article into the editable state. It uses setValue, so it must be called
     * on the main thread.
     */
    public void bindArticle(Article article) {
        if (article == null) {
            return;
        }
        articleId = article.id;
        // Without a positive community id the community is cleared and no classifies are loaded.
        if (article.communityId <= 0) {
            community.setValue(null);
        } else {
            community.setValue(new Community(article.communityId, article.communityName));
            // The article's plate id and name are passed as the classify to preselect once the
            // list arrives.
            loadClassifies(article.communityId, article.plateId, article.plateName);
        }

        VideoInfo videoInfo = null;
        if (!TextUtils.isEmpty(article.video)) {
            videoInfo = new VideoInfo();
            videoInfo.path = article.video;
            videoInfo.coverPath = article.cover;
            videoInfo.width = article.getVideoWidth();
            // A negative stored height is clamped to 0, so a value of -1 is sent as 0.
            videoInfo.height = Math.max(article.videoHeight, 0);
        }
        this.videoInfo.setValue(videoInfo);

        topicList.setValue(article.topics);
        updateEmptyState();
    }

    /**
     * Posts the list only when the code is 1 and data is present; any failure leaves the previous
     * value untouched.
     */
    public void loadRecommendTopics() {
        ThreadPool.io(new Runnable() {
            @Override
            public void run() {
                ResponseData<ListResult<Topic>> response = CommunitySource.fetchRecommendTopics(getApplication());
                if (response != null
                        && response.code == 1 && response.data != null) {
                    recommendedTopics.postValue(response.data.list);
                }
            }
        });
    }

    public void setScreenshots(List<AppScreenshot> screenshots) {
        screenshotList.setValue(screenshots);
    }

    /**
     * Besides answering, this raises communityMissing when nothing is selected, because
     * requireCommunityId has that side effect.
     */
    public boolean hasSelectedCommunity() {
        return requireCommunityId() > 0;
    }

    /**
     * Returns the selected community id, or 0 after flagging communityMissing when there is no
     * community or its id is not positive.
     */
    private int requireCommunityId() {
        Community currentCommunity = community.getValue();
        if (currentCommunity != null && currentCommunity.id > 0) {
            return currentCommunity.id;
        }
        communityMissing.setValue(true);
        return 0;
    }

    /**
     * Must start on the main thread because requireCommunityId calls setValue. Whether this is an
     * edit is read before the background task starts, so the choice is fixed for this run.
     */
    public void publishArticle(final int classifyId, final int plateId, final String title,
                               final String html, final String intro, final String remark) {
        final int communityId = requireCommunityId();
        if (communityId == 0) {
            return;
        }
        final boolean isEdit = articleId > 0;
        ThreadPool.io(new Runnable() {
            @Override
            public void run() {
                // Holds the message the finally block reports. Every early return keeps whatever
                // message was set last, and only the success path clears it.
                String errorMsg = "发布帖子失败";
                try {
                    // Topics are synced first, so that joinTopicIds below sends server ids instead
                    // of 0 for newly named topics.
                    if (!syncTopics()) {
                        errorMsg = "创建话题失败";
                        return;
                    }
                    String newHtml = html;
                    if (!TextUtils.isEmpty(newHtml)) {
                        // Screenshots are only synced when there is HTML to put their URLs into.
                        List<AppScreenshot> value = screenshotList.getValue();
                        if (!syncScreenshots(value)) {
                            errorMsg = "图片上传失败";
                            return;
                        }
                        // Each local url key is replaced at every place it occurs in the HTML by
                        // the value the upload stored for it.
                        if (screenshotUrls != null && !screenshotUrls.isEmpty() && value != null && !value.isEmpty()) {
                            for (Map.Entry<String, String> entry : screenshotUrls.entrySet()) {
                                newHtml = newHtml.replace(entry.getKey(), entry.getValue());
                            }
                        }
                    }
                    // The video is uploaded after the images; uploadVideo reports its progress
                    // through onAction.
                    if (!uploadVideo()) {
                        errorMsg = "视频上传失败";
                        return;
                    }

                    VideoInfo videoInfo = PublishArticleViewModel.this.videoInfo.getValue();
                    // With no video, empty strings and zero sizes are sent, so the create and edit
                    // calls always get every argument.
                    String video = videoInfo == null ? "" : videoInfo.path;
                    String cover = videoInfo == null ? "" : videoInfo.coverPath;
                    int videoWidth = videoInfo == null ? 0 : videoInfo.width;
                    int videoHeight = videoInfo == null ? 0 : videoInfo.height;
                    ResponseData<Article> response;
                    if (isEdit) {
                        response = CommunitySource.editArticle(getApplication(), articleId, title,
                                newHtml, Build.BRAND, communityId, classifyId, plateId, "",
                                video, cover, joinTopicIds(), videoWidth, videoHeight, intro, remark);
                    } else {
                        response = CommunitySource.createArticle(getApplication(), title,
                                newHtml, Build.BRAND, communityId, classifyId, plateId, "",
                                video, cover, joinTopicIds(), videoWidth, videoHeight, intro, remark);
                    }
                    // Success needs both code 1 and a non-null body; any other response falls
                    // through to error reporting.
                    if (response != null && response.code == 1
                            && response.data != null) {
                        // The width and height that were sent are written onto the returned
                        // article before it is posted to observers.
                        response.data.setVideoWidth(videoWidth);
                        response.data.setVideoHeight(videoHeight);
                        sendResult.postValue(response.data);
                        PlanetSignInHelper2.showExpToast(response.data.toast);
                        InvitationReplyArticleHelper.markReplied();
                        // An edit is reported as a change to an existing article, and a new post
                        // as the current article.
                        if (isEdit) {
                            CommunityStatusHub.getInstance().setArticleChanged(response.data);
                        } else {
                            CommunityStatusHub.getInstance().setCurrentArticle(response.data);
                        }
                        // Clearing the message keeps the finally block from reporting a failure
                        // after a successful publish.
                        errorMsg = null;
                        return;
                    }
                    // A server message takes priority; with none, an edit uses its own failure
                    // text and a new post keeps the default.
                    if (response != null && !TextUtils.isEmpty(response.msg)) {
                        errorMsg = response.msg;
                    } else if (isEdit) {
                        errorMsg = "修改帖子失败";
                    }
                } catch (Exception e) {
                    Log.e("PublishArticle", "run: " + e.getMessage());
                    e.printStackTrace();
                    if (isEdit) {
                        errorMsg = "修改帖子失败";
                    }
                } catch (Error error) {
                    errorMsg = null;
                    throw error;
                } finally {
                    // Runs on every exit, including the early returns from the sync steps, so each
                    // failure shows one toast and posts both a null sendResult and a FAILURE
                    // result carrying the reason.
                    if (!TextUtils.isEmpty(errorMsg)) {
                        ToastUtil.showToast(getApplication(), errorMsg + "~");
                        sendResult.postValue(null);
                        sendContentResult.postValue(SendContentResult.FAILURE
                                .setReason(errorMsg));
                    }
                }
            }

            // Returns true right away when there are no screenshots. The first call maps each url
            // to an empty string. Later calls build a new map holding only the current
            // screenshots, each with its previous value, so removed screenshots drop out. Null
            // entries are skipped, and repeated urls collapse into one key.
            private boolean syncScreenshots(List<AppScreenshot> screenshots) {
                if (screenshots == null || screenshots.isEmpty()) {
                    return true;
                }
                if (screenshotUrls == null) {
                    screenshotUrls = new HashMap<>();
                    for (AppScreenshot screenshot : screenshots) {
                        if (screenshot == null) {
                            continue;
                        }
                        screenshotUrls.put(screenshot.url, "");
                    }
                } else {
                    HashMap<String, String> urls = new HashMap<>();
                    for (AppScreenshot screenshot : screenshots) {
                        if (screenshot == null) {
                            continue;
                        }
                        urls.put(screenshot.url, screenshotUrls.get(screenshot.url));
                    }
                    screenshotUrls = urls;
                }
                return VideoImageUploader.uploadImages(getApplication(), screenshotUrls, "community");
            }

            // Creates a server topic for each topic whose id is 0 or less and writes the returned
            // id into that Topic object, which is still held by topicList. It stops at the first
            // failure; topics created before that keep their ids, so a retry skips them.
            private boolean syncTopics() {
                List<Topic> topics = topicList.getValue();
                if (topics == null || topics.isEmpty()) {
                    return true;
                }
                for (Topic topic : topics) {
                    if (topic.id > 0) {
                        continue;
                    }
                    ResponseData<Topic> responseTopic = CommunitySource.createTopic(getApplication(), topic.name);
                    if (responseTopic != null && responseTopic.code == 1) {
                        topic.id = responseTopic.data.id;
                    } else {
                        return false;
                    }
                }
                return true;
            }

            // Returns true when there is no video or its path is empty; otherwise the view model
            // itself is passed as the listener, so upload progress reaches onAction.
            private boolean uploadVideo() {
                VideoInfo videoInfo = PublishArticleViewModel.this.videoInfo.getValue();
                if (videoInfo == null || TextUtils.isEmpty(videoInfo.path)) {
                    return true;
                }
                return VideoImageUploader.uploadVideo(getApplication(), videoInfo, PublishArticleViewModel.this);
            }
        });
    }

    /**
     * Reuses the current tip object when there is one and updates it with the new text and
     * progress. postValue lets this be called from the upload thread.
     */
    @Override
    public void onAction(String action, int progress) {
        PublishVideoTip videoTip = this.videoTip.getValue();
        if (videoTip == null) {
            videoTip = new PublishVideoTip();
        }
        videoTip.tip = action;
        videoTip.progress = progress;
        this.videoTip.postValue(videoTip);
    }

    /**
     * Joins topic ids with commas and no trailing separator, so ids 3, 7 and 12 give "3,7,12"; no
     * topics give an empty string.
     */
    private String joinTopicIds() {
        List<Topic> topicList = this.topicList.getValue();
        if (topicList == null || topicList.isEmpty()) {
            return "";
        }
        StringBuilder joiner = new StringBuilder();
        int len = topicList.size();
        for (int i = 0; i < len; i++) {
            joiner.append(topicList.get(i).id);
            if (i == len - 1) {
                break;
            }
            joiner.append(",");
        }
        return joiner.toString();
    }

    /**
     * Only the first path is used. An existing VideoInfo keeps its cover and sizes and only gets a
     * new path.
     */
    public void setVideoPath(List<String> paths) {
        if (paths == null || paths.isEmpty()) {
            return;
        }
        VideoInfo videoInfo = this.videoInfo.getValue();
        if (videoInfo == null) {
            videoInfo = new VideoInfo();
        }
        videoInfo.path = paths.get(0);
        this.videoInfo.setValue(videoInfo);
    }

    /**
     * Does nothing when no video is set, so observers are not notified for nothing.
     */
    public void clearVideo() {
        VideoInfo videoInfo = this.videoInfo.getValue();
        if (videoInfo == null) {
            return;
        }
        this.videoInfo.setValue(null);
    }

    /**
     * A cover can only be set on an existing video; otherwise the call is ignored.
     */
    public void setVideoCover(String cover) {
        VideoInfo videoInfo = this.videoInfo.getValue();
        if (videoInfo == null) {
            return;
        }
        videoInfo.coverPath = cover;
        this.videoInfo.setValue(videoInfo);
    }

    /**
     * Topics are treated as duplicates when their names match, even if their ids differ; a
     * duplicate shows a toast and is not added. The current list is changed in place and then set
     * again so observers are notified.
     */
    public void addTopic(Topic topic) {
        if (topic == null) {
            return;
        }
        List<Topic> topicList = this.topicList.getValue();
        if (topicList != null && !topicList.isEmpty()) {
            String name = topic.name;
            for (Topic tmp : topicList) {
                if (Objects.equals(tmp.name, name)) {
                    ToastUtil.showToast(getApplication(), "此话题已添加~");
                    return;
                }
            }
        }
        if (topicList == null) {
            topicList = new ArrayList<>();
        }
        topicList.add(topic);
        this.topicList.setValue(topicList);
        updateEmptyState();
    }

    /**
     * Removal relies on the list's remove method, that is on Topic's equals, and the list is set
     * again so observers are notified.
     */
    public void removeTopic(Topic topic) {
        if (topic == null) {
            return;
        }
        List<Topic> topicList = this.topicList.getValue();
        if (topicList == null || topicList.isEmpty()) {
            return;
        }
        topicList.remove(topic);
        this.topicList.setValue(topicList);
        updateEmptyState();
    }

    /**
     * Setting the same value again does nothing; an unset flag counts as different, so the first
     * call always stores a value and updates emptyState.
     */
    public void setAnonymous(boolean anonymous) {
        Boolean current = this.anonymous.getValue();
        if (current != null && current == anonymous) {
            return;
        }
        this.anonymous.setValue(anonymous);
        updateEmptyState();
    }

    /**
     * Empty means not anonymous and no topics: not anonymous with zero topics gives true, while
     * anonymous or at least one topic gives false.
     */
    private void updateEmptyState() {
        boolean isAnonymous = anonymous.getValue() != null && anonymous.getValue();
        List<Topic> topicList = this.topicList.getValue();
        boolean hasTopic = topicList != null && !topicList.isEmpty();
        emptyState.setValue(!isAnonymous && !hasTopic);
    }

    /**
     * Unlike selectCommunity, this always stores the community and reloads its classifies, even
     * when the same community is already selected, and preselects the given classify if one is
     * passed.
     */
    public void selectCommunityClassify(Community community, PlanetClassify classify) {
        if (community == null) {
            return;
        }
        this.community.setValue(community);
        loadClassifies(community.id, classify == null ? 0 : classify.getId(),
                classify == null ? "" : classify.getName());
    }

    /**
     * A null selection clears the community and both lists. Picking the community already selected
     * is ignored, so its lists are not reloaded.
     */
    public void selectCommunity(Community selectedCommunity) {
        if (selectedCommunity == null) {
            community.setValue(null);
            classifyList.setValue(null);
            plateList.setValue(null);
            return;
        }
        Community current = community.getValue();
        if (current != null && current.id == selectedCommunity.id) {
            return;
        }
        community.setValue(selectedCommunity);
        loadClassifies(selectedCommunity.id, 0, "");
    }

    /**
     * Builds the list on the IO pool and posts it with the index of the classify to preselect, or
     * -1 when there is none or it is not found.
     */
    private void loadClassifies(final int communityId, final int classifyId, final String classifyName) {
        ThreadPool.io(new Runnable() {
            @Override
            public void run() {
                List<PlanetClassify> result = new ArrayList<>();
                List<PlanetClassify> classifies = CommunityListFetcher.loadPlanetClassifies(getApplication(),
                        communityId, "update");
                boolean bindClassify = classifyId > 0;
                // If the fetch returns null, only the classify to preselect is kept, so it can
                // still be shown; without one, just the recommend entry remains.
                if (classifies == null) {
                    if (bindClassify) {
                        result.add(new PlanetClassify(classifyId, classifyName));
                    }
                } else {
                    result.addAll(classifies);
                }
                // The recommend entry is always added last, so the list is never empty.
                result.add(PlanetClassify.newRecommendForEdit());
                int position = -1;
                if (bindClassify) {
                    int len = result.size();
                    for (int i = 0; i < len; i++) {
                        if (classifyId == result.get(i).getId()) {
                            position = i;
                            break;
                        }
                    }
                }
                // If the selection moved to another community while this ran, the results are
                // dropped so they cannot overwrite the newer community's lists.
                Community selectedCommunity = community.getValue();
                if (selectedCommunity == null || selectedCommunity.id != communityId) {
                    return;
                }
                classifyIndex.postValue(position);
                classifyList.postValue(result);
            }
        });
    }

    /**
     * Choosing the classify whose plates are still loading is ignored. Plates already cached on
     * the classify are shown at once; otherwise they are fetched on the IO pool and cached on the
     * classify.
     */
    public void selectClassify(final PlanetClassify classify) {
        if (classify.getId() == selectedClassifyId) {
            return;
        }
        selectedClassifyId = classify.getId();
        List<Plate> children = classify.getChildren();
        if (children != null) {
            plateList.setValue(children);
            return;
        }
        Community selected = community.getValue();
        final int captureCommunityId = selected == null ? 0 : selected.id;
        final int captureId = classify.getId();
        ThreadPool.io(new Runnable() {
            @Override
            public void run() {
                List<Plate> plates = CommunityListFetcher.loadPlates(getApplication(),
                        captureCommunityId, captureId);
                // Another request may have filled the children while this fetch ran; those are
                // posted instead.
                if (classify.getChildren() != null) {
                    plateList.postValue(classify.getChildren());
                    return;
                }
                // The fetched plates are cached even when this result is no longer wanted, so a
                // later selection of this classify is served without another fetch.
                if (plates != null) {
                    classify.setChildren(plates);
                }
                // A newer selection made meanwhile means this result is stale and is not posted.
                if (captureId != selectedClassifyId) {
                    return;
                }
                // Resetting to -1 lets the same classify be chosen again and then be served from
                // its cached children.
                selectedClassifyId = -1;
                Community currentCommunity = community.getValue();
                if (currentCommunity == null || currentCommunity.id != captureCommunityId) {
                    return;
                }
                plateList.postValue(plates);
            }
        });

    }

    /**
     * Restores video and topics from the draft's JSON; a value that fails to parse becomes null,
     * so that part simply looks empty.
     */
    public void loadDraft(ArticleDraft articleDraft) {
        if (articleDraft == null) {
            return;
        }
        this.draft = articleDraft;
        String videoJson = articleDraft.getVideo();
        VideoInfo videoInfo = null;
        if (!TextUtils.isEmpty(videoJson)) {
            try {
                videoInfo = GsonHolder.getGson().fromJson(videoJson, VideoInfo.class);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        this.videoInfo.setValue(videoInfo);
        List<Topic> topics = null;
        String topicsJson = articleDraft.getTopics();
        if (!TextUtils.isEmpty(topicsJson)) {
            try {
                Type type = new TypeToken<List<Topic>>() {
                }.getType();
                topics = GsonHolder.getGson().fromJson(topicsJson, type);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        this.topicList.setValue(topics);
        updateEmptyState();
    }

    /**
     * Deletes the stored draft, if any, and keeps the given content as the current draft.
     */
    public void replaceDraft(String title, String html) {
        if (draft != null) {
            ArticleDraftRepository.delete(draft);
        }
        updateDraft(title, html);
    }

    /**
     * Writes only when some content is present and it differs from the stored draft; when every
     * part is empty the stored draft is deleted instead. The id returned by insert is kept on the
     * draft.
     */
    public void saveDraft(String title, String html, String intro) {
        String videoJson = videoJson();
        String topicsJson = topicsJson();
        if (discardIfEmpty(title, html, videoJson, topicsJson)) {
            if (draft == null) {
                draft = new ArticleDraft();
            }
            draft.setTitle(title);
            draft.setHtml(html);
            draft.setIntro(intro);
            draft.setVideo(videoJson);
            draft.setTopics(topicsJson);
            draft.setDatetime(System.currentTimeMillis());
            draft.setId(ArticleDraftRepository.insert(draft));
        }
    }

    /**
     * Changes only the in-memory draft and does not touch the repository or the intro.
     */
    public void updateDraft(String title, String html) {
        if (draft == null) {
            draft = new ArticleDraft();
        }
        draft.setTitle(title);
        draft.setHtml(html);
        draft.setVideo(videoJson());
        draft.setTopics(topicsJson());
        draft.setDatetime(System.currentTimeMillis());
    }

    /**
     * Besides answering, this deletes the stored draft when title, HTML, video and topics are all
     * empty.
     */
    public boolean hasDraftChanges(String title, String html) {
        return discardIfEmpty(title, html, videoJson(), topicsJson());
    }

    /**
     * Returns false and deletes any stored draft when all four values are empty; otherwise it
     * returns whether the content differs from the draft.
     */
    private boolean discardIfEmpty(String title, String html, String videoJson, String topicsJson) {
        if (TextUtils.isEmpty(title)
                && TextUtils.isEmpty(html)
                && TextUtils.isEmpty(videoJson)
                && TextUtils.isEmpty(topicsJson)) {
            if (draft != null) {
                ArticleDraftRepository.delete(draft);
                draft = null;
            }
            return false;
        }
        return differsFromDraft(title, html, videoJson, topicsJson);
    }

    /**
     * With no draft, any non-empty value counts as a change. Otherwise each value is compared with
     * the stored one, so a title of "a" against a stored "b" counts as changed.
     */
    private boolean differsFromDraft(String title, String html, String videoJson, String topicsJson) {
        if (draft == null) {
            return !TextUtils.isEmpty(title)
                    || !TextUtils.isEmpty(html)
                    || !TextUtils.isEmpty(videoJson)
                    || !TextUtils.isEmpty(topicsJson);
        }
        return !TextUtils.equals(title, draft.getTitle())
                || !TextUtils.equals(html, draft.getHtml())
                || !TextUtils.equals(videoJson, draft.getVideo())
                || !TextUtils.equals(topicsJson, draft.getTopics());
    }

    /**
     * Null when there is no video, which matches the empty checks in the draft comparisons.
     */
    private String videoJson() {
        VideoInfo videoInfo = this.videoInfo.getValue();
        return videoInfo == null ? null : GsonHolder.getGson().toJson(videoInfo);
    }

    /**
     * An empty list gives null, not "[]", so clearing all topics counts as empty content.
     */
    private String topicsJson() {
        List<Topic> topicList = this.topicList.getValue();
        return topicList == null || topicList.isEmpty() ? null : GsonHolder.getGson().toJson(topicList);
    }
}
