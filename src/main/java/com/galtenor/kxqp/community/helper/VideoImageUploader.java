/*
 * Uploads local videos, video covers, images and app screenshots to a storage service, replacing
 * local paths with remote URLs. Each public upload reads the user id from PrefsHelper and fetches
 * a token that carries the upload path, domain and token string. Images, screenshots and covers
 * then go through uploadFile and a hand-built multipart POST in postMultipart. Videos may first be
 * transcoded by prepareVideo and compressVideo, then go through the Qiniu SDK. Paths that
 * needsUpload rejects (empty, or already carrying the CDN prefix) are treated as already uploaded.
 */
package com.galtenor.kxqp.community.helper;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.MediaMetadataRetriever;
import android.os.SystemClock;
import android.text.TextUtils;
import android.util.Log;

import androidx.annotation.Nullable;

import com.android.app.util.log.AppLogger;
import com.galtenor.kxqp.community.listerner.ItemActionListener;
import com.galtenor.kxqp.community.model.entity.AppScreenshot;
import com.galtenor.kxqp.community.model.entity.VideoInfo;
import com.galtenor.kxqp.gs.discover.model.CDNData;
import com.galtenor.kxqp.gs.qiniu.QiniuResponse;
import com.galtenor.kxqp.gs.qiniu.QiniuToken;
import com.galtenor.kxqp.gs.util.ContentTransformer;
import com.galtenor.kxqp.gs.util.NetUtils;
import com.galtenor.kxqp.gs.util.NumberUtil;
import com.galtenor.kxqp.util.GsonHolder;
import com.galtenor.kxqp.util.PrefsHelper;
import com.google.gson.reflect.TypeToken;

import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import org.json.JSONObject;

public class VideoImageUploader {
    /**
     * Generated once when the class loads and shared by buildFormFields and postMultipart, so the
     * same value appears in the Content-Type header and in every part delimiter of a request.
     */
    private static final String BOUNDARY = UUID.randomUUID().toString();
    /**
     * Callers treat a result of 0 as having no usable user and abort the upload.
     */
    private static int getCurrentUserId(Context context){
        String userId = PrefsHelper.getInstance().getUserId(context);
        return NumberUtil.parseInt(userId);
    }
    /**
     * 上传视频
     *
     * @param context 上下文
     * @param videoInfo  视频本地路径
     */
    public static boolean uploadVideo(Context context, VideoInfo videoInfo,ItemActionListener listener) {
        final String videoPath = videoInfo.path;
        QiniuToken token = null;
        int userId = 0;
        boolean needCover = false;
        // When there is no cover, a representative frame is grabbed and written to a file.
        // needCover marks that file as temporary, so it can be deleted after the upload.
        if (TextUtils.isEmpty(videoInfo.coverPath)) {
            Bitmap bitmap = extractVideoFrame(videoPath);
            if (bitmap != null) {
                needCover = true;
                Log.e("QiNiuUploadHelper", "uploadVideo: " + bitmap.getWidth() + "-" + bitmap.getHeight());
                videoInfo.coverPath = GalleryImageSaver.compressBitmapToFile(context, bitmap, String.valueOf(System.currentTimeMillis()));
                // The bitmap is recycled once it has been written, since only the file path is
                // kept.
                bitmap.recycle();
            }
        }

        // The cover goes under the community folder. On success, coverPath becomes the token's
        // domain plus the returned key.
        if (needsUpload(videoInfo.coverPath)) {
            userId = getCurrentUserId(context);
            if (userId == 0) return false;
            token = fetchUploadToken(userId);
            if (token == null) return false;
            //上传封面
            CDNData cover = uploadFile(token, videoInfo.coverPath,
                    "community", userId);
            if (cover == null) return false;
            String localCoverPath = videoInfo.coverPath;
            videoInfo.coverPath = token.uploadDomain + cover.key;

            // Only a cover generated above is deleted; a cover file the user supplied is left in
            // place.
            if (needCover) {
                File file = new File(localCoverPath);
                if (file.exists()) {
                    boolean delete = file.delete();
                    if (!delete) {
                        AppLogger.d("Delete default video cover failure.");
                    }
                }
            }
        }

        // A video that is already remote ends the call successfully, even when a cover was just
        // uploaded.
        if (!needsUpload(videoPath)) {
            return true;
        }
        // userId and token are fetched lazily because the cover branch may have been skipped; when
        // that branch did run, its values are reused.
        if(userId == 0){
            userId = getCurrentUserId(context);
            if (userId == 0) return false;
        }
        if(token == null){
            token = fetchUploadToken(userId);
            if (token == null) return false;
        }

        final boolean compressed;
        final String path;
        // A null or empty result means no transcoded file exists (none was needed, or it failed),
        // so the original file is sent. Otherwise videoInfo.path is pointed at the transcoded
        // copy.
        String zipPath = prepareVideo(context, videoInfo,listener);
        if (TextUtils.isEmpty(zipPath)) {
            path = videoPath;
            compressed = false;
        } else {
            videoInfo.path =  zipPath;
            path = zipPath;
            compressed = true;
        }
        QiniuToken finalToken = token;
        com.qiniu.android.d.c config = new com.qiniu.android.d.c.a()
                .a(8000)
                .b(true)
                .a(true)
                .b(com.qiniu.android.d.c.b)
                .c(5).a();
        com.qiniu.android.d.z options = new com.qiniu.android.d.z(null, null, false, new com.qiniu.android.d.r() {
            @Override
            public void a(String key, double percent) {
                // Transcoding already reported 0–60, so after compression the upload fills 60–100;
                // otherwise it fills 0–100. For example, percent 0.5 gives 0.5 * 40 + 60 = 80 when
                // compressed and 50 when not. Values outside 0..1 are ignored.
                if (listener != null && percent >= 0 && percent <= 1) {
                    int p;
                    if (compressed) {
                        p = (int) (percent * (100 - 60)) + 60;
                    } else {
                        p = (int) (percent * 100);
                    }
                    listener.onAction("", p);
                }
            }
        }, null);

        com.qiniu.android.d.y uploadManager = new com.qiniu.android.d.y(config);
        // The remote name is userId, an underscore, the current milliseconds, and the extension of
        // the file actually sent.
        com.qiniu.android.c.d resp = uploadManager.a(path, createFileName(path, userId), finalToken.token, options);
        Log.e("QiNiuUploadHelper", "uploadVideo: path:" + path + ", response:" + resp);
        // Success needs resp.e() to be true, resp.l to be non-null, and a non-empty key inside
        // resp.l. Anything else returns false and leaves videoInfo.path at the local or transcoded
        // path.
        if (resp != null && resp.e() && resp.l != null) {
            String key = resp.l.optString("key");
            if (!TextUtils.isEmpty(key)) {
                videoInfo.path = finalToken.uploadDomain + key;
                // Only the transcoded cache file is removed after a successful upload; the
                // original video file is not touched.
                if (compressed) {
                    File file = new File(path);
                    if (file.exists()) {
                        boolean delete = file.delete();
                        if (!delete) {
                            AppLogger.d("Delete cache video failure.");
                        }
                    }
                }
                if (listener != null) {
                    // Reports 100 once the remote key has been stored.
                    listener.onAction("", 100);
                }
                return true;
            }
        }
        return false;
    }
    /**
     * 上传图片
     */
    public static boolean uploadImages(Context context, HashMap<String, String> resMap, String path) {
        // Keys are local file paths, and values are thumbnails or remote URLs. A null or empty map
        // has nothing to upload and counts as success.
        if (resMap == null || resMap.isEmpty()) {
            return true;
        }
        Set<Map.Entry<String, String>> entrySet = resMap.entrySet();
        boolean needUpload = false;
        // This first pass only decides whether any entry needs uploading, so no token is fetched
        // when none does. Remote keys are mapped to themselves, and an entry whose value is
        // already remote is skipped. Replacing the value of an existing key does not change the
        // map's structure, so the iteration continues safely.
        for (Map.Entry<String, String> entry : entrySet) {
            String file = entry.getKey();
            String thumb = entry.getValue();
            if (!needsUpload(file)) {
                resMap.put(file, file);
                continue;
            }
            if (!TextUtils.isEmpty(thumb) && !needsUpload(thumb)) {
                continue;
            }
            needUpload = true;
            break;
        }
        if (!needUpload) {
            return true;
        }
        PrefsHelper prefsHelper = PrefsHelper.getInstance();
        String userId = prefsHelper.getUserId(context);
        int id = NumberUtil.parseInt(userId);
        if (id == 0) {
            return false;
        }
        QiniuToken token = fetchUploadToken(id);
        if (token == null) return false;


        Set<Map.Entry<String, String>> entrySet1 = resMap.entrySet();
        // The second pass repeats the same skips, uploads each remaining local file under the
        // folder given by path, and stores the remote URL as that entry's value. The first failure
        // returns false, and entries already processed keep their new URLs.
        for (Map.Entry<String, String> entry : entrySet1) {
            String file = entry.getKey();
            String thumb = entry.getValue();
            if (!needsUpload(file)) {
                resMap.put(file, file);
                continue;
            }
            if (!TextUtils.isEmpty(thumb) && !needsUpload(thumb)) {
                continue;
            }
            CDNData cdnData = uploadFile(token, file, path, id);
            if (cdnData == null) {
                return false;
            }
            resMap.put(file, token.uploadDomain + cdnData.key);
        }

        return true;
    }

    /**
     * 上传软件截图
     */
    public static AppScreenshot uploadScreenshot(Context context, String path,
                                                 String pathFile) {
        // Returns null when no file is given, no user id is stored, no token is obtained, or the
        // upload fails.
        if (TextUtils.isEmpty(pathFile)) return null;

        PrefsHelper prefsHelper = PrefsHelper.getInstance();
        int id = NumberUtil.parseInt(prefsHelper.getUserId(context));
        if (id == 0) return null;

        QiniuToken token = fetchUploadToken(id);
        if (token == null) return null;

        CDNData cdnData = uploadFile(token, pathFile, path, id);
        if (cdnData == null) return null;

        AppScreenshot screenshot = new AppScreenshot();
        screenshot.url = token.uploadDomain + cdnData.key;

        // 解析截图宽高
        try {
            BitmapFactory.Options options = new BitmapFactory.Options();
            // With inJustDecodeBounds set, only the image header is read, so the size is known
            // without allocating pixels. If decoding fails, outWidth and outHeight are -1.
            options.inJustDecodeBounds = true;

            BitmapFactory.decodeFile(pathFile, options);
            screenshot.width = options.outWidth;
            screenshot.height = options.outHeight;
        } catch (Exception e) {
            e.printStackTrace();
        }

        return screenshot;
    }

    /**
     * 获取七牛篮子地址
     *
     * @param userId 用户id
     * @return QiniuToken
     */
    private static QiniuToken fetchUploadToken(int userId) {
        try {
            JSONObject requestObject = new JSONObject();
            // The request body is the JSON {"userid": id}. The response passes through
            // ContentTransformer with utf-8, then is parsed as a QiniuResponse wrapping a
            // QiniuToken. Any exception, or a null at any step, returns null.
            requestObject.put("userid", userId);
            // 返回到的token信息
            String postResult = NetUtils.postData("https://api.uploadservice.example/user/getuploadtoken",
                    requestObject.toString());
            // 解析token信息
            String tokenResultJson = postResult == null ? null : ContentTransformer.transform(postResult, "utf-8");
            if (tokenResultJson != null) {
                QiniuResponse tokenResult = GsonHolder.getGson().fromJson(tokenResultJson,
                        new TypeToken<QiniuResponse<QiniuToken>>() {
                        }.getType());
                if (tokenResult != null) {
                    AppLogger.i("QiNiuUploadHelper", "token is " + tokenResult);
                    // The raw QiniuResponse type drops the generic parameter, which is why data
                    // needs the cast.
                    return (QiniuToken) tokenResult.data;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    @Nullable
    private static CDNData uploadFile(QiniuToken finalToken, String pathFile, String path, int userId) {
        // The object key is xspace/, the path, a slash, then the generated name; for example, path
        // images for user 42 gives xspace/images/42_<millis>.jpg.
        String fileName = createFileName(pathFile, userId);

        File file = new File(pathFile);
        // An empty or missing file is only logged; the upload still goes ahead.
        if (file.length() <= 0) {
            Log.e("QiNiuUploadHelper", "uploadImage: file length is " + file.length() + "." + file.getAbsolutePath() + "-" + pathFile);
        }
        AppLogger.d("QiNiuUploadHelper", "cache file: " + file.getAbsolutePath() + "-" + pathFile);
        HashMap<String, String> formdata = new HashMap<>();
        formdata.put("key", "xspace/" + path + "/" + fileName);
        formdata.put("token", finalToken.token);
        HashMap<String, File> cache = new HashMap<>();
        // The map key becomes the filename in the file part's header.
        cache.put(fileName, file);
        String result = postMultipart(finalToken.uploadPath, formdata, cache);

        // A null response or an unparseable body yields null, which every caller here treats as a
        // failure.
        if (result != null) {
            try {
                CDNData uploadResult = GsonHolder.getGson().fromJson(result,
                        new TypeToken<CDNData>() {
                        }.getType());
                if (uploadResult != null) {
                    AppLogger.i("QiNiuUploadHelper", "" + uploadResult.key + " and " + uploadResult.hash);
                    return uploadResult;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return null;
    }

    private static String createFileName(String pathFile, int userId) {
        String date = String.valueOf(System.currentTimeMillis());
        String name = new File(pathFile).getName();
        // For example, /sdcard/Movies/clip.mp4 for user 42 at time 123 yields 42_123.mp4, and a
        // name without a dot gets no extension. Only the last path segment is searched, so dots in
        // directory names are ignored.
        String suffix = name.lastIndexOf(".") < 0 ? "" : name.substring(name.lastIndexOf("."));
        Log.e("QiNiuUploadHelper", "createFileName: " + suffix);
        return userId + "_" + date + suffix;
    }

    /**
     * 把数据使用post提交
     *
     * @param url
     *            提交地址
     * @param params
     *            提交参数
     * @param files
     *            提交文件, map:filename, file
     * @return
     */
    private static String postMultipart(String url, Map<String, String> params, Map<String, File> files) {
        // 链接
        HttpURLConnection conn = null;
        // The body is written in order: all text fields from buildFormFields, then one part per
        // file with its bytes streamed in 1 KB chunks, then the closing boundary. Connect and read
        // timeouts are 8 seconds each.
        try {
            URL realUrl = new URL(url);
            conn = (HttpURLConnection) realUrl.openConnection();
            conn.setRequestMethod("POST");
            conn.setReadTimeout(8000);
            conn.setConnectTimeout(8000);
            conn.setDoOutput(true);
            conn.setDoInput(true);
            conn.setUseCaches(false);
            // 设置请求投保
            conn.setRequestProperty("Connection", "Keep-Alive");
            conn.setRequestProperty("Charset", "UTF-8");
            // The boundary declared here must match the delimiters written into the body.
            conn.setRequestProperty("Content-Type", "multipart/form-data;boundary=" + BOUNDARY);
            // 发送
            DataOutputStream outputSteam = new DataOutputStream(conn.getOutputStream());
            outputSteam.writeBytes(buildFormFields(params).toString());
            outputSteam.flush();


            StringBuilder sf = new StringBuilder();
            // 发送文件数据
            for (Map.Entry<String, File> file : files.entrySet()) {
                sf.append("--");
                sf.append(BOUNDARY);
                sf.append("\r\n");
                sf.append("Content-Disposition: form-data; name=\"file\"; filename=\"");
                sf.append(file.getKey());
                sf.append("\"");
                sf.append("\r\n");
                sf.append("Content-Type: application/octet-stream\r\n");
                sf.append("Content-Transfer-Encoding: binary\r\n");
                sf.append("\r\n");
                outputSteam.writeBytes(sf.toString());
                outputSteam.flush();
                InputStream is = new FileInputStream(file.getValue());
                byte[] buffer = new byte[1024];
                int len;
                while ((len = is.read(buffer)) != -1) {
                    outputSteam.write(buffer, 0, len);
                }
                is.close();
                // A CRLF ends the file bytes before the next delimiter or the closing boundary.
                outputSteam.writeBytes("\r\n");
            }

            // 发送结束标志
            outputSteam.writeBytes("--" + BOUNDARY + "--\r\n");
            outputSteam.flush();
            outputSteam.close();
            // 响应获取

            InputStream is = conn.getInputStream();
            BufferedReader br = new BufferedReader(new InputStreamReader(is));
            String line;
            sf = new StringBuilder();
            // Response lines are concatenated without line breaks.
            while ((line = br.readLine()) != null) {
                sf.append(line);
            }
            return sf.toString();

        } catch (Exception e) {
            // Any connection, I/O or HTTP error returns null. The finally block disconnects
            // whenever a connection was opened.
            e.printStackTrace();
        } finally {
            // 断开连接
            if (conn != null)
                conn.disconnect();
        }
        return null;
    }

    /**
     * 构建表单属性
     *
     * @param params
     *            key-value数据
     * @return 构建的参数
     */
    private static StringBuilder buildFormFields(Map<String, String> params) {
        // Each field becomes --BOUNDARY, a Content-Disposition header carrying its name,
        // text/plain and 8bit headers, a blank line, then the value and a CRLF. No closing
        // boundary is written here, because postMultipart appends the file parts after these
        // fields.
        StringBuilder sb = new StringBuilder();
        for (Map.Entry<String, String> entry : params.entrySet()) {

            sb.append("--");

            sb.append(BOUNDARY);
            sb.append("\r\n");
            sb.append("Content-Disposition: form-data; name=\"");

            sb.append(entry.getKey());

            sb.append("\"");
            sb.append("\r\n");

            sb.append("Content-Type: text/plain; charset=utf-8\r\n");
            sb.append("Content-Transfer-Encoding: 8bit\r\n");
            sb.append("\r\n");
            sb.append(entry.getValue());

            sb.append("\r\n");

        }

        return sb;
    }

    private static boolean needsUpload(String path) {
        // For example, a local path such as /sdcard/a.png needs uploading, while a null or empty
        // path, or one starting with the CDN prefix, does not.
        return !TextUtils.isEmpty(path) && !path.startsWith("https://cdn");
    }

    public static Bitmap extractVideoFrame(String videoPath) {
        if (TextUtils.isEmpty(videoPath)) return null;
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        Bitmap frameAtTime = null;
        try {
            // Network sources use the setDataSource overload that takes headers, here with an
            // empty map. getFrameAtTime() with no argument returns a representative frame.
            if (videoPath.startsWith("http://") || videoPath.startsWith("https://")) {
                retriever.setDataSource(videoPath, new HashMap());
                frameAtTime = retriever.getFrameAtTime();
            } else {
                retriever.setDataSource(videoPath);
                frameAtTime = retriever.getFrameAtTime();
            }
        } catch (Exception e) {
            // Any failure is logged and yields null, so uploadVideo then generates no cover.
            Log.e("QiNiuUploadHelper", "fetchVideoFrame: " + e.getMessage());
        } finally {
            //注意这个retriever调用release（）方法。
            try {
                // release() is declared to throw IOException, so it is wrapped in a catch.
                retriever.release();
            } catch (java.io.IOException ignored) {
            }
        }
        return frameAtTime;
    }


    public static String prepareVideo(Context context, VideoInfo videoInfo, ItemActionListener listener) {
        String videoPath = videoInfo.path;
        if (TextUtils.isEmpty(videoPath)) return null;
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try {
            if (videoPath.startsWith("http://") || videoPath.startsWith("https://")) {
                retriever.setDataSource(videoPath, new HashMap());
            } else {
                retriever.setDataSource(videoPath);
            }
            String width = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH);
            String height = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT);
            String rotationStr = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_ROTATION);
            String bitrate = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_BITRATE);

            int originWidth = NumberUtil.parseInt(width);
            int originHeight = NumberUtil.parseInt(height);
            int degrees = NumberUtil.parseInt(rotationStr);
            // When the rotation is 90 or 270, width and height are swapped for display; for
            // example, a 1920x1080 stream rotated 90 is stored as 1080 wide and 1920 high.
            videoInfo.width = degrees % 180 == 0 ? originWidth : originHeight;
            videoInfo.height = degrees % 180 == 0 ? originHeight : originWidth;
            // compressVideo receives the unrotated stream dimensions, and returns either the
            // transcoded file path or null.
            return compressVideo(context, videoPath, originWidth, originHeight, NumberUtil.parseInt(bitrate),listener);
        } catch (Exception e) {
            // Any metadata or transcoding error returns null, so the caller uploads the original
            // file.
            Log.e("QiNiuUploadHelper", "setupVideoSize: " + e.getMessage());
        } finally {
            //注意这个retriever调用release（）方法。
            try {
                retriever.release();
            } catch (java.io.IOException ignored) {
            }
        }
        return null;
    }

    private static String compressVideo(Context context, String videoPath, int originWidth, int originHeight, int bitrate, ItemActionListener listener) {
        Log.e("QiNiuUploadHelper", "zipVideo original: " + originWidth + "-" + originHeight + " - " + bitrate);
        // A size or bitrate of zero or less turns compression off.
        if (originWidth <= 0 || originHeight <= 0 || bitrate <= 0) return null;

        //将视频宽高转换到限制最大宽高900 / 1400以内。
        float ratio = Math.min(900f / (float) Math.min(originWidth, originHeight),
                1400f / (float) Math.max(originWidth, originHeight));
        // The ratio fits the short side within 900 and the long side within 1400. For 1920x1080,
        // min(900/1080, 1400/1920) = min(0.833, 0.729) = 0.729, giving a 1400x787 target.
        int targetWidth = ratio >= 1 ? originWidth : (int) (originWidth * ratio);
        int targetHeight = ratio >= 1 ? originHeight : (int) (originHeight * ratio);
        // The bitrate scales with area, hence ratio squared, then is capped at 1,900,000. At
        // 10,000,000 source bitrate, 0.729² gives about 5,317,000, which the cap cuts to
        // 1,900,000.
        int targetBitrate = ratio >= 1 ? bitrate : (int) (ratio * ratio * bitrate);
        targetBitrate = Math.min(1_900_000, targetBitrate);

        Log.e("QiNiuUploadHelper", "zipVideo target: " + targetWidth + "-" + targetHeight + ":" + ratio + " - " + targetBitrate);
        // Transcoding is skipped only when no downscale is needed and the bitrate saving is under
        // 800,000. For example, 720x1280 at 2,000,000 gives ratio 1.09, and 1,900,000 + 800,000 ≥
        // 2,000,000, so null is returned; at 3,000,000 the video is transcoded at the same size to
        // 1,900,000.
        if (ratio >= 1 && targetBitrate + 800_000 >= bitrate) {
            //无须压缩。
            return null;
        }
        String name = new File(videoPath).getName();
        // The output goes to the app's videos directory as cache_<millis> plus the source
        // extension. uploadVideo deletes this file after a successful upload.
        String savePath = GalleryImageSaver.getVideosDir(context) + "cache_" + System.currentTimeMillis() + (name.lastIndexOf(".") < 0 ? "" : name.substring(name.lastIndexOf(".")));
        Log.e("QiNiuUploadHelper", "zipVideo cache url: " + savePath);
        try {
            long start = SystemClock.uptimeMillis();
            com.hw.videoprocessor.e.a(context)
                    .a(videoPath)                //输入视频文件path
                    .b(savePath)            //输出视频文件path
                    .a(targetWidth)
                    .b(targetHeight)    //设置宽高
                    .c(targetBitrate).a(new com.hw.videoprocessor.a.i() {//设置输出视频码率
                @Override
                public void a(float progress) {
                    if (listener != null && progress >= 0 && progress <= 1) {
                        // Transcoding progress fills 0–60 of the listener's scale; for example,
                        // 0.5 reports 30.
                        listener.onAction("", (int) (progress * 60));
                    }
                    //这里是转码进度回调，0-1之间
                }
            }).a(); //开始执行转码
            long end = SystemClock.uptimeMillis();
            Log.e("QiNiuUploadHelper", "zipVideo cost time: " + (end - start) / 1000);
            // savePath is returned once the chained call completes without throwing.
            return savePath;
        } catch (Exception e) {
            // On failure null is returned, so the caller falls back to the original video.
            e.printStackTrace();
            Log.e("QiNiuUploadHelper", "zipVideo error: " + e);
        }
        return null;
    }
}
