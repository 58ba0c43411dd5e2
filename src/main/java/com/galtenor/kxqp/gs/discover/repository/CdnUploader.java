/*
 * Uploads a local file to a CDN endpoint under a generated key and reports the outcome as a
 * ResponseData: code 0 with the parsed CDN answer on success, code 1 otherwise. One shared
 * instance holds the application context.
 */
package com.galtenor.kxqp.gs.discover.repository;

import android.content.Context;
import android.text.TextUtils;

import com.galtenor.kxqp.gs.util.NetUtils;
import com.galtenor.kxqp.gs.discover.model.CDNData;
import com.galtenor.kxqp.gs.discover.model.ResourceType;
import com.galtenor.kxqp.gs.appstore.model.ResponseData;
import com.galtenor.kxqp.gs.util.UserInfoHelper;
import com.galtenor.kxqp.swipe.resource.SwipeResourceUtil;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

/**
 * this is a repository for uploading file to cdn relative task
 */
public class CdnUploader {

    private Context appContext;

    /**
     * volatile lets the double-checked lock in getInstance publish a fully built instance.
     */
    private static volatile CdnUploader instance;

    public static CdnUploader getInstance(Context context) {
        if (instance == null) {
            synchronized (CdnUploader.class) {
                if (instance == null) {
                    instance = new CdnUploader(context.getApplicationContext());
                }
            }
        }
        return instance;
    }

    private CdnUploader(Context context) {
        this.appContext = context;
    }

    /**
     * uploads the file at filePath to cdnUpUrl with the given token.
     *
     * @param resourceType
     * @param cdnUpUrl
     * @param filePath
     */

    public ResponseData<CDNData> uploadFile(ResourceType resourceType, String token, String cdnUpUrl, String filePath) {

        // Starts as a failure with a generic message; only a parsed answer turns it into a
        // success.
        ResponseData<CDNData> responseData = new ResponseData<>();
        responseData.code = 1;
        responseData.msg = SwipeResourceUtil.getString(appContext, "server_wrong");

        if (TextUtils.isEmpty(filePath)) {
            responseData.msg = "无效的文件路径~";
            return responseData;
        }
        String response = null;
        String userId = UserInfoHelper.getInstance().getUserId(appContext);
        String currentTime = String.valueOf(System.currentTimeMillis());
        StringBuilder builder = new StringBuilder();
        // The key name joins the type name, user id, current millis and suffix with no separator;
        // for example, name img, user 42, time 1000 and suffix .jpg give img421000.jpg, which is
        // uploaded as xspace/img421000.jpg.
        builder.append(resourceType.getName())
                .append(userId)
                .append(currentTime)
                .append(resourceType.getSuffix());
        String fileName = builder.toString();

        File file = new File(filePath);
        Map<String, String> formData = new HashMap<>();
        formData.put("key", "xspace/" + fileName);
        formData.put("token", token);
        Map<String, File> files = new HashMap<>();
        // The file part is keyed by the local file's own name.
        files.put(file.getName(), file);
        response = NetUtils.uploadFiles(cdnUpUrl, formData, files);

        if (response != null) {

            CDNData result = null;
            try {
                Gson gson = new Gson();
                // Any parse error is printed and leaves result null, so the code stays 1.
                result = gson.fromJson(response, new TypeToken<CDNData>() {
                }.getType());
            } catch (Exception e) {
                e.printStackTrace();
            }

            if (result != null) {
                responseData.code = 0;
                responseData.data = result;
                // On success, msg carries the local file path, not a server message.
                responseData.msg = filePath;
            }
        }
        return responseData;
    }
}
