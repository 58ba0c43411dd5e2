/*
 * Runs profile image and post uploads on ThreadPool.io and reports each outcome to a single
 * ActionCallback.StatusListener through runnables handed to ThreadPool.mainThread. Both bitmap
 * entry points share one path: uploadBitmap fetches an upload token, pushes the image and builds a
 * CDN path, then modifyUserInfo records that path in an argument slot that depends on the caller.
 * Every callback re-reads the listener field when it runs, so after clearListener any result still
 * in flight is dropped instead of delivered.
 */
package com.galtenor.kxqp.gs.data;

import android.content.Context;
import android.graphics.Bitmap;
import android.text.TextUtils;

import com.galtenor.kxqp.gs.appstore.model.ResponseData;
import com.galtenor.kxqp.gs.callback.ActionCallback;
import com.galtenor.kxqp.gs.callback.AppListView;
import com.galtenor.kxqp.gs.discover.data.AppDataManager;
import com.galtenor.kxqp.gs.discover.model.CDNData;
import com.galtenor.kxqp.gs.discover.model.UploadWrap;
import com.galtenor.kxqp.gs.thpool.ThreadPool;
import com.galtenor.kxqp.gs.util.CustomImageUtil;
import com.galtenor.kxqp.gs.util.NetworkStateUtils;

public class BackgroundUploadPresenter implements AppListView {
    /**
     * Held strongly until clearListener sets it to null; each notify runnable checks it at
     * delivery time, not when the work was started.
     */
    private ActionCallback.StatusListener listener;

    public BackgroundUploadPresenter(ActionCallback.StatusListener listener) {
        this.listener = listener;
    }

    @Override
    public void initData() {
    }

    /**
     * Call when the listener's owner goes away; work already handed to ThreadPool.io keeps
     * running, and only its result callbacks are skipped.
     */
    public void clearListener() {
        listener = null;
    }

    /**
     * Sends bg, content, album and title through modifyUserInfo off the calling thread; response
     * code 1 maps to onInfoSaved, anything else to onStartWith with the server message, or an
     * empty string when no response object came back.
     */
    public void submitPost(Context context, String bg, int album, String title, String content) {
        ThreadPool.io(new Runnable() {
            @Override
            public void run() {
                AppDataManager appDataManager = AppDataManager.getInstance(context);
                ResponseData data = appDataManager.modifyUserInfo(null, bg, content, null, album, title);
                ThreadPool.mainThread(new Runnable() {
                    @Override
                    public void run() {
                        if (listener != null) {
                            if (data != null && data.code == 1) {
                                listener.onInfoSaved();
                            } else {
                                listener.onStartWith(data == null ? "" : data.msg);
                            }
                        }
                    }
                });
            }
        });
    }

    /**
     * Offline it reports onUploadNoNetwork at once and starts no work. Otherwise an empty CDN path
     * or a response code other than 1 both end in onRetry, and only code 1 reaches onStopWith with
     * the path, which is sent as modifyUserInfo's first argument.
     */
    public void uploadBackgroundBitmap(Context context, Bitmap bitmap) {
        if (!NetworkStateUtils.isNetworkConnected(context)) {
            notifySuccess();
            return;
        }

        ThreadPool.io(new Runnable() {
            @Override
            public void run() {
                String cdnPath = uploadBitmap(context, bitmap);
                if (TextUtils.isEmpty(cdnPath)) {
                    notifyFailure();
                } else {
                    ResponseData data = AppDataManager.getInstance(context).modifyUserInfo(cdnPath, null, null, null, 0, null);
                    if (data != null && data.code == 1) {
                        notifyUploaded(cdnPath);
                    } else {
                        notifyFailure();
                    }
                }
            }
        });
    }

    /**
     * Decodes a Base64 image bounded to 720 by 720, uploads it and stores the CDN path as
     * modifyUserInfo's fourth argument. Offline it reports onRetryWith with a no-network message;
     * any failure, including an exception thrown while decoding or uploading, reports onRetryWith
     * with the save-failed message, and code 1 reaches onError with the path.
     */
    public void saveBackgroundImage(Context context, String base64Str) {
        if (!NetworkStateUtils.isNetworkConnected(context)) {
            notifyError("没有网络连接，上传背景图失败~");
            return;
        }
        ThreadPool.io(new Runnable() {
            @Override
            public void run() {
                try {
                    Bitmap bitmap = CustomImageUtil.decodeBitmap(base64Str, 720, 720);
                    String cdnPath = uploadBitmap(context, bitmap);
                    if (TextUtils.isEmpty(cdnPath)) {
                        notifyError("保存背景图失败~");
                    } else {
                        ResponseData data = AppDataManager.getInstance(context).modifyUserInfo(null, null, null, cdnPath, 0, null);
                        if (data != null && data.code == 1) {
                            notifySaved(cdnPath);
                        } else {
                            notifyError("保存背景图失败~");
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    notifyError("保存背景图失败~");
                }

            }
        });
    }

    /**
     * Returns null for a null bitmap or when either request does not return code 0, the success
     * value for these two calls, whereas the callers treat code 1 from modifyUserInfo as success.
     * Example: domain "D/" and key "k1" give "D/k1", joined with no separator added.
     */
    private String uploadBitmap(Context context, Bitmap bitmap) {
        String cdnPath = null;
        if (bitmap == null) {
            return cdnPath;
        }

        AppDataManager appDataManager = AppDataManager.getInstance(context);
        com.galtenor.kxqp.gs.appstore.model.ResponseData<UploadWrap> data = appDataManager.getUploadToken();
        // The token response supplies the token, the upload target and the domain prefix that
        // begins the final path.
        if (data.code == 0) {
            UploadWrap uploadWrap = data.data;
            com.galtenor.kxqp.gs.appstore.model.ResponseData<CDNData> responseData = appDataManager.uploadImage(uploadWrap.token, uploadWrap.upload, bitmap);
            if (responseData.code == 0) {
                CDNData cdn = responseData.data;
                cdnPath = uploadWrap.domain + cdn.key;
            }
        }
        return cdnPath;
    }

    /**
     * Delivers onUploadNoNetwork; reached only from uploadBackgroundBitmap's offline branch.
     */
    private void notifySuccess() {
        ThreadPool.mainThread(new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    listener.onUploadNoNetwork();
                }
            }
        });
    }

    /**
     * Delivers the new CDN path through onStopWith after uploadBackgroundBitmap gets code 1.
     */
    private void notifyUploaded(String cdnPath) {
        ThreadPool.mainThread(new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    listener.onStopWith(cdnPath);
                }
            }
        });
    }

    /**
     * Delivers onRetry with no detail; used for both upload and profile-update failures in
     * uploadBackgroundBitmap.
     */
    private void notifyFailure() {
        ThreadPool.mainThread(new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    listener.onRetry();
                }
            }
        });
    }

    /**
     * Delivers onRetryWith with a user-facing message, used by every failure branch of
     * saveBackgroundImage.
     */
    private void notifyError(String message) {
        ThreadPool.mainThread(new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    listener.onRetryWith(message);
                }
            }
        });
    }

    /**
     * Delivers the stored path through onError; reached only after saveBackgroundImage gets code
     * 1.
     */
    private void notifySaved(String path) {
        ThreadPool.mainThread(new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    listener.onError(path);
                }
            }
        });
    }
}
