/*
 * Uploads an in-memory bitmap to a storage service and returns a public link to it, or null if any
 * step fails. A Builder collects the user id, bitmap, cache directory name and bucket name, and
 * fills in "qiniuimage" when the directory or bucket is empty. upload runs two steps in order.
 * First, requestToken posts the user id and the optional params map as JSON to a fixed endpoint
 * and parses the decoded reply into a token. Then uploadFile writes the bitmap as a JPEG into the
 * external cache and sends it with that token in a hand-built multipart/form-data POST. The link
 * is the token's upload domain joined to the key from the storage reply.
 */
package com.galtenor.kxqp.gs.qiniu;

import android.content.Context;
import android.graphics.Bitmap;
import android.text.TextUtils;

import com.android.app.util.log.AppLogger;
import com.galtenor.kxqp.gs.discover.model.CDNData;
import com.galtenor.kxqp.gs.util.ContentTransformer;
import com.galtenor.kxqp.gs.util.HttpUtil;
import com.galtenor.kxqp.gs.util.IoUtil;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The multipart boundary is a random UUID chosen once when the class loads and shared by every
 * instance, so all uploads in one process use the same delimiter.
 */
public class QiniuUploadTask {

    /**
     * 分隔符
     */
    private static final String boundary = UUID.randomUUID().toString();
    //用户id
    private int userId;
    //上传的bitmap
    private Bitmap bitmap;
    //缓存目录, 应跟上传的模块相关, 容易区分
    private String cacheDir;
    //上传的bucket, 应跟上传的模块相关, 容易区分
    private String bucket;
    //上传token需要的额外参数
    private Map<String, Object> params;

    /**
     * The constructor is private, so instances come only from Builder.build, which has already
     * filled in the default cacheDir and bucket.
     */
    private QiniuUploadTask(Builder builder) {
        this.userId = builder.userId;
        this.params = builder.params;
        this.bitmap = builder.bitmap;
        this.cacheDir = builder.cacheDir;
        this.bucket = builder.bucket;
    }

    /**
     * 上传bitmap 图片并返回外链
     *
     * @param context context
     * @return 图片外链, 失败返回null
     */
    public String upload(Context context) {
        // A missing bitmap or a failed token request ends the upload before any file is written.
        QiniuToken token = requestToken();
        if (token == null) {
            return null;
        }
        CDNData cdnData = uploadFile(context, token);
        if (cdnData != null) {
            // The key is appended with no separator added, so uploadDomain has to supply any
            // trailing slash.
            return token.uploadDomain + cdnData.key;
        }
        return null;
    }

    /**
     * step 1 请求上传token
     */
    private QiniuToken requestToken() {
        // The bitmap is checked here, so a null bitmap also skips the network call for the token.
        if (bitmap == null) {
            return null;
        }
        JSONObject json = new JSONObject();
        try {
            json.put("userid", userId);
            if (params != null) {
                for (Map.Entry<String, Object> entry : params.entrySet()) {
                    // Extra params are written after userid, so an entry whose key is "userid"
                    // replaces the user id in the request.
                    json.put(entry.getKey(), entry.getValue());
                }
            }
        } catch (JSONException e) {
            // A JSON error is only logged, and the request still goes out with whatever fields
            // were added before it.
            e.printStackTrace();
        }
        String response = HttpUtil.postData("https://api.service.example/user/getuploadtoken", json.toString());
        if (response == null) {
            return null;
        }
        // The raw reply passes through ContentTransformer with UTF-8 before parsing; a null result
        // counts as a failed request.
        String tranform = ContentTransformer.transform(response, "utf-8");
        if (tranform == null) {
            return null;
        }
        try {
            Gson gson = new Gson();
            // The reply is parsed as a wrapper whose data field holds the token, and any parse
            // exception yields null.
            QiniuResponse<QiniuToken> qiniuResponse = gson.fromJson(tranform,
                    new TypeToken<QiniuResponse<QiniuToken>>() {
                    }.getType());
            if (qiniuResponse != null) {
                AppLogger.i("QiniuUploadTask", "token is " + qiniuResponse.toString());
                // data can itself be null if the reply lacks it, and upload treats that as no
                // token.
                return qiniuResponse.data;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;

    }

    /**
     * step 2 将请求到的token上传数据
     */
    private CDNData uploadFile(Context context, QiniuToken token) {
        // The same generated name is used for the local cache file and inside the remote key, so
        // the two can be matched.
        String fileName = generateFileName();
        File cacheFile = saveToCache(context, bitmap, cacheDir, fileName);
        if (cacheFile == null) {
            return null;
        }
        AppLogger.d("QiniuUploadTask", "cache file: " + cacheFile.getAbsolutePath());
        Map map = new HashMap();
        //设置上传的域, 方便区分文件
        map.put("key", "xspace/" + bucket + "/" + fileName);
        //设置上传的token
        map.put("token", token.token);
        // Only one file is sent. Its map key becomes the multipart filename, while postMultipart
        // always names the form field "file".
        Map file = new HashMap<>();
        file.put(cacheFile.getName(), cacheFile);
        //开始上传, 返回数据
        String response = postMultipart(token.uploadPath, map, file);
        if (response == null) {
            return null;
        }
        try {
            Gson gson = new Gson();
            // The upload reply is parsed directly as CDNData, and its key is what upload appends
            // to the domain.
            CDNData cdnData = gson.fromJson(response, new TypeToken<CDNData>() {
            }.getType());
            if (cdnData != null) {
                AppLogger.i("QiniuUploadTask", "cdnData is " + cdnData.key + " and " + cdnData.hash);
                return cdnData;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * 生成上传文件名
     */
    private String generateFileName() {
        String time = String.valueOf(System.currentTimeMillis());
        // Millisecond time keeps names apart for one user and directory. Two uploads in the same
        // millisecond share a name, and the second overwrites the first file. Example: cacheDir
        // "qiniuimage", user 42 and time 1234 give "qiniuimage_42_1234.jpg".
        return cacheDir + "_" + userId + "_" + time + ".jpg";
    }

    /**
     * 将bitmap转换为文件, 缓存到{@link Context#getExternalCacheDir()}/{@param cacheDir}中
     *
     * @param context  context
     * @param bitmap   bitmap
     * @param cacheDir 缓存目录
     * @param fileName 缓存文件名
     * @return 缓存文件
     */
    private File saveToCache(Context context, Bitmap bitmap, String cacheDir, String fileName) {
        //查看用以缓存文件的外置文件是否存在
        File qiniuImageDir = new File(context.getExternalCacheDir() + "/" + cacheDir);
        // If the directory cannot be created, createNewFile below throws and the method returns
        // null.
        if (!qiniuImageDir.exists()) {
            qiniuImageDir.mkdirs();
        }
        //查看外置文件下的图片文件是否存在
        File imageFile = new File(context.getExternalCacheDir() + "/" + cacheDir + "/" + fileName);
        // A file that already has this name is reused and truncated by the stream below.
        if (!imageFile.exists()) {
            try {
                imageFile.createNewFile();
            } catch (IOException e) {
                e.printStackTrace();
                return null;
            }
        }
        //将bitmap输出到外置图片缓存文件中
        FileOutputStream out = null;
        try {
            out = new FileOutputStream(imageFile);
            // Quality 100 is the highest JPEG quality setting.
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
            out.flush();
            out.close();
            return imageFile;
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // The close in finally covers the exception path; on success the stream was already
            // closed above.
            IoUtil.close(out);
        }
        return null;

    }

    /**
     * 上传文件
     *
     * @param actionUrl  接口地址
     * @param params     请求参数
     * @param fileFormKV 文件键值对
     * @return 上传请求返回值
     */
    private String postMultipart(String actionUrl, Map<String, String> params, Map<String, File> fileFormKV) {
        // Builds the request body by hand: text fields first, then each file part, then the
        // closing delimiter, all separated by the class-wide boundary. Returns the reply body, or
        // null on any exception, including an error status (4xx/5xx) that makes getInputStream
        // throw.
        HttpURLConnection connection = null;
        DataOutputStream outputStream = null;
        try {
            URL url = new URL(actionUrl);
            connection = (HttpURLConnection) url.openConnection();
            String response;
            connection.setRequestMethod("POST");
            // Both timeouts are 8 seconds, given in milliseconds.
            connection.setReadTimeout(8000);
            connection.setConnectTimeout(8000);
            connection.setDoOutput(true);
            connection.setDoInput(true);
            connection.setUseCaches(false);
            connection.setRequestProperty("Connection", "Keep-Alive");
            connection.setRequestProperty("Charset", "UTF-8");
            // The boundary in this header must match the delimiter written in the body, which is
            // why both use the static boundary.
            connection.setRequestProperty("Content-Type", "multipart/form-data;" + "boundary=" + boundary);
            outputStream = new DataOutputStream(connection.getOutputStream());
            //写入请求的字符数据
            StringBuilder linesb = buildFormFields(params);
            // Text fields are written before any file part.
            outputStream.writeBytes(linesb.toString());
            outputStream.flush();
            //写入上传文件的请求参数
            StringBuilder fileSplit = new StringBuilder();
            Iterator iter = fileFormKV.entrySet().iterator();
            // Each entry becomes one part: headers, a blank line, the raw file bytes, then CRLF.
            while (iter.hasNext()) {
                Map.Entry<String, File> item = (Map.Entry<String, File>) iter.next();
                fileSplit.append("--").append(boundary).append("\r\n");
                fileSplit.append("Content-Disposition: form-data; name=\"file\"; filename=\"" + item.getKey() + "\"\r\n");
                fileSplit.append("Content-Type: application/octet-stream\r\n");
                fileSplit.append("Content-Transfer-Encoding: binary\r\n");
                fileSplit.append("\r\n");
                outputStream.writeBytes(fileSplit.toString());
                outputStream.flush();
                //写文件文件二进制数据
                InputStream is = new FileInputStream(item.getValue());
                try {
                    byte[] buffer = new byte[1024];
                    int len;
                    // Copies in 1 KB chunks straight into the request stream, so the whole file is
                    // never held in memory.
                    while ((len = is.read(buffer)) != -1) {
                        outputStream.write(buffer, 0, len);
                    }
                } finally {
                    // The file is closed even if the copy throws; the exception still reaches the
                    // outer catch, and the method returns null.
                    is.close();
                }
                outputStream.writeBytes("\r\n");
            }
            // The "--" after the boundary marks the end of the multipart body.
            outputStream.writeBytes("--" + boundary + "--" + "\r\n");
            outputStream.flush();
            // The body must be finished before getInputStream, which sends it and waits for the
            // reply.
            outputStream.close();
            //读取返回数据
            InputStream is = connection.getInputStream();
            BufferedReader br = new BufferedReader(new InputStreamReader(is));
            StringBuilder responseBuilder = new StringBuilder();
            String line;
            while ((line = br.readLine()) != null) {
                // readLine drops line terminators, so a multi-line reply is joined into one line;
                // JSON parsing is not affected.
                responseBuilder.append(line);
            }
            response = responseBuilder.toString();
            return response;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        } finally {
            // Runs on every path, so the stream is closed and the connection released even after a
            // failure.
            IoUtil.close(outputStream);
            if (connection != null) {
                connection.disconnect();
            }
        }
    }

    /**
     * 拼接表单字段
     *
     * @param params 字段
     */
    private StringBuilder buildFormFields(Map<String, String> params) {
        // Each field becomes one part: a boundary line, Content-Disposition with the field name,
        // text headers, a blank line, the value and CRLF. An empty map gives an empty builder, so
        // the body starts directly with the file parts.
        StringBuilder formSplit = new StringBuilder();
        for (Map.Entry<String, String> entry : params.entrySet()) {
            formSplit.append("--").append(boundary).append("\r\n");
            formSplit.append("Content-Disposition: form-data; name=\"" + entry.getKey() + "\"\r\n");
            formSplit.append("Content-Type: text/plain; charset=utf-8\r\n");
            formSplit.append("Content-Transfer-Encoding: 8bit\r\n");
            formSplit.append("\r\n");
            // A null value is appended as the text "null".
            formSplit.append(entry.getValue());
            formSplit.append("\r\n");
        }
        return formSplit;
    }

    /**
     * 构造上传任务的构造器
     */
    public static class Builder {
        /**
         * These fields are package-private so the task's constructor can read them directly.
         */
        int userId;
        Bitmap bitmap;
        String cacheDir;
        String bucket;
        Map<String, Object> params;

        public Builder setUserId(int userId) {
            this.userId = userId;
            return this;
        }

        public Builder setBitmap(Bitmap bitmap) {
            this.bitmap = bitmap;
            return this;
        }

        public Builder setCacheDir(String cacheDir) {
            this.cacheDir = cacheDir;
            return this;
        }

        public Builder setBucket(String bucket) {
            this.bucket = bucket;
            return this;
        }

        /**
         * Null or empty cacheDir and bucket both fall back to "qiniuimage". The bitmap is not
         * checked here, so a missing bitmap shows up only when upload returns null.
         */
        public QiniuUploadTask build() {
            if (TextUtils.isEmpty(cacheDir)) {
                cacheDir = "qiniuimage";
            }
            if (TextUtils.isEmpty(bucket)) {
                bucket = "qiniuimage";
            }
            return new QiniuUploadTask(this);
        }
    }
}
