/*
 * Drives the full report form. It loads reasons for the configured complaint type through the
 * LoadStateViewModel base, keeps the list of picked images, and submits the report with the
 * uploaded image URLs. The image list is seeded with a trailing placeholder entry "addImg";
 * addImages inserts before it and submission leaves it out. submitComplain takes a snapshot of the
 * list on the calling thread and uploads the real images through uploadImages. It then joins the
 * returned URLs with commas and sends them along with the reason, content, contact and device
 * text. Outcomes go to sendResult, and loadingMessage is non-null while the work runs.
 */
package com.galtenor.kxqp.community.vm;

import android.app.Application;
import android.text.TextUtils;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;

import com.galtenor.kxqp.community.track.BiComplain;
import com.galtenor.kxqp.community.helper.VideoImageUploader;
import com.galtenor.kxqp.community.helper.ZmLiveData;
import com.galtenor.kxqp.community.model.api.CommunitySource;
import com.galtenor.kxqp.community.model.entity.GameInfo;
import com.galtenor.kxqp.community.model.entity.ListResult;
import com.galtenor.kxqp.community.model.entity.SendContentResult;
import com.galtenor.kxqp.community.vm.base.LoadStateViewModel;
import com.galtenor.kxqp.gs.appstore.model.ResponseData;
import com.galtenor.kxqp.gs.thpool.ThreadPool;
import com.galtenor.kxqp.gs.util.ResourceUtil2;
import com.galtenor.kxqp.util.ToastUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * <p> 弹框中的举报</p>
 */
public class ComplainsViewModel extends LoadStateViewModel<List<String>> {

    private final MutableLiveData<String> loadingMessage = new MutableLiveData<>();

    /**
     * Starts as a single placeholder entry, and real images are inserted in front of it.
     */
    private final MutableLiveData<List<String>> images;

    private final ZmLiveData<SendContentResult> sendResult = new ZmLiveData<>();

    private final MutableLiveData<GameInfo> gameInfo = new MutableLiveData<>();

    /**
     * Maps each local image to its uploaded URL, with an empty string before the first upload. It
     * is kept between submissions, so a retry keeps any URLs already recorded for images still in
     * the list.
     */
    private HashMap<String, String> uploadedImages;

    /**
     * Passed as the reason category to fetchComplainReasons, and stays 0 until setComplainType is
     * called.
     */
    private int complainType;

    public LiveData<String> getLoadingMessage() {
        return loadingMessage;
    }

    /**
     * Returns the mutable holder itself, so callers can write to it directly.
     */
    public MutableLiveData<List<String>> getImages() {
        return images;
    }

    public LiveData<SendContentResult> getSendResult() {
        return sendResult;
    }

    public LiveData<GameInfo> getGameInfo() {
        return gameInfo;
    }

    public void setComplainType(int type) {
        complainType = type;
    }

    public ComplainsViewModel(Application application) {
        super(application);
        images = new MutableLiveData<>();
        // postValue delivers the placeholder later on the main thread, so getValue can still
        // return null right after construction. addImages and removeImage treat a null value as a
        // no-op.
        images.postValue(new ArrayList<String>() {{
            add("addImg");
        }});
    }

    /**
     * Converts the ListResult response into the plain list the base class expects, copying code
     * and message; a null response is passed on as null.
     */
    @Override
    protected ResponseData<List<String>> requestData() {
        ResponseData<ListResult<String>> data = CommunitySource.fetchComplainReasons(getApplication(), complainType);
        if (data != null) {
            ResponseData<List<String>> complainReasons = new ResponseData<>();
            complainReasons.code = data.code;
            complainReasons.data = data.data != null ? data.data.list : null;
            complainReasons.msg = data.msg;
            return complainReasons;
        }
        return null;
    }

    public void addImages(List<String> images) {
        if (images == null || images.isEmpty()) {
            return;
        }
        List<String> imageAdded = this.images.getValue();
        if (imageAdded != null) {
            // Inserts before the last element so the placeholder stays at the end; for example,
            // [addImg] plus [a, b] becomes [a, b, addImg]. The same list instance is changed and
            // then set again so observers are notified.
            imageAdded.addAll(imageAdded.size() - 1, images);
            this.images.setValue(imageAdded);
        }
    }

    public void removeImage(int index, String url) {
        if (index < 0 || TextUtils.isEmpty(url)) {
            return;
        }
        List<String> imageAdded = this.images.getValue();
        if (imageAdded == null) {
            return;
        }
        // The index must still point at the same url, which guards against a stale position from
        // the view after the list has changed.
        if (index >= imageAdded.size() || !TextUtils.equals(url, imageAdded.get(index))) {
            return;
        }
        imageAdded.remove(index);
        this.images.setValue(imageAdded);
    }

    public void submitComplain(BiComplain biComplain, String reason, String content, String contact, String device) {
        List<String> current = images.getValue();
        // Copied on the calling thread so later edits by addImages or removeImage do not affect
        // this submission.
        final List<String> imagesSnapshot = current != null ? new ArrayList<>(current) : null;
        ThreadPool.io(new Runnable() {
            @Override
            public void run() {
                // complainFail starts as the generic failure text and is cleared only when the
                // server returns code 1. Any exception, early return or null response therefore
                // ends in the failure report in finally.
                String postFail = "提交失败~";
                String complainFail = postFail;
                loadingMessage.postValue(ResourceUtil2.getString(getApplication(), "comment_submitting"));
                try {
                    StringBuilder builder = new StringBuilder();
                    List<String> value = imagesSnapshot;
                    // More than one entry means there is at least one real image besides the
                    // trailing placeholder, which subList leaves out.
                    if (value != null && value.size() > 1) {
                        boolean success = uploadImages(value.subList(0, value.size() - 1));
                        if (success) {
                            if (uploadedImages != null && !uploadedImages.isEmpty()) {
                                // Iterates the map, so URL order follows HashMap ordering rather
                                // than the order the images were picked, and empty URLs are
                                // skipped. Two uploaded URLs u1 and u2 give a string such as
                                // "u1,u2" once the trailing comma is removed.
                                for (Map.Entry<String, String> entry : uploadedImages.entrySet()) {
                                    String url = entry.getValue();
                                    if (!TextUtils.isEmpty(url)) {
                                        builder.append(url).append(",");
                                    }
                                }
                                if (!TextUtils.isEmpty(builder)) {
                                    builder.deleteCharAt(builder.length() - 1);
                                }
                            }
                        } else {
                            complainFail = "图片上传失败";
                            // Returning inside try still runs finally, which reports this upload
                            // failure message.
                            return;
                        }
                    }
                    ResponseData<?> data = CommunitySource.sendComplainReason(getApplication(),
                            biComplain.getComplainId(), biComplain.getComplainType(),
                            reason, content, builder.toString(), contact, device);
                    // With a null response success stays false and complainFail keeps the generic
                    // text.
                    boolean success = false;
                    if (data != null) {
                        success = data.code == 1;
                        if (!success) {
                            // A failing code uses the server message when there is one, and
                            // otherwise the generic text.
                            complainFail = TextUtils.isEmpty(data.msg) ? postFail : data.msg;
                        } else {
                            complainFail = null;
                        }
                    }
                    if (success) {
                        sendResult.postValue(SendContentResult.SUCCESS);
                        ToastUtil.show(getApplication(),
                                ResourceUtil2.getString(getApplication(), "comment_complaint_success"));
                    }
                } catch (Exception e) {
                    // the failure reason is reported in finally
                } finally {
                    loadingMessage.postValue(null);
                    // Failure is reported here once for every path that did not succeed, while
                    // success is posted inside try.
                    if (!TextUtils.isEmpty(complainFail)) {
                        ToastUtil.show(getApplication(),
                                ResourceUtil2.getString(getApplication(), "comment_complaint_failed"));
                        sendResult.postValue(SendContentResult.FAILURE.setReason(complainFail));
                    }
                }
            }
        });
    }

    /**
     * Rebuilds the map so that it holds exactly the images being submitted. It carries over any
     * URL already recorded for an image and drops images no longer in the list; in that branch a
     * newly added image maps to null instead of an empty string. An empty list counts as success
     * without calling the uploader.
     */
    private boolean uploadImages(List<String> images) {
        if (images == null || images.isEmpty()) {
            return true;
        }
        if (uploadedImages == null) {
            uploadedImages = new HashMap<>();
            for (String image : images) {
                uploadedImages.put(image, "");
            }
        } else {
            HashMap<String, String> tempImages = new HashMap<>();
            for (String image : images) {
                tempImages.put(image, uploadedImages.get(image));
            }
            uploadedImages = tempImages;
        }
        // submitComplain reads the URLs back from this same map after the call, and the uploader's
        // boolean is returned as the upload outcome.
        return VideoImageUploader.uploadImages(getApplication(), uploadedImages, "complain");
    }

    /**
     * Uses postValue, so it can be called from any thread.
     */
    public void setGameInfo(GameInfo gameInfo) {
        this.gameInfo.postValue(gameInfo);
    }
}
