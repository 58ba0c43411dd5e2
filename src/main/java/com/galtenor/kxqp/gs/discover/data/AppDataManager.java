package com.galtenor.kxqp.gs.discover.data;

import android.content.Context;
import android.graphics.Bitmap;

import com.galtenor.kxqp.gs.appstore.model.ResponseData;
import com.galtenor.kxqp.gs.discover.model.CDNData;
import com.galtenor.kxqp.gs.discover.model.ResourceType;
import com.galtenor.kxqp.gs.discover.model.UploadWrap;
import com.galtenor.kxqp.gs.discover.repository.CdnUploader;
import com.galtenor.kxqp.gs.util.ContentTransformer;
import com.galtenor.kxqp.gs.util.NetUtils;
import com.galtenor.kxqp.gs.util.NumberUtil;
import com.galtenor.kxqp.util.GsonHolder;
import com.galtenor.kxqp.util.PrefsHelper;
import com.google.gson.JsonObject;

import org.json.JSONObject;

import java.io.File;
import java.io.FileOutputStream;

/**
 * Upload data of the discover pages: the CDN upload token of the signed-in user, and bitmaps sent
 * to the CDN with it. Both answer code 0 on success, the code CdnUploader uses.
 */
public class AppDataManager {

    private static final String TOKEN_URL = "https://api.service.example/user/getuploadtoken";

    private static volatile AppDataManager instance;

    private final Context appContext;

    public static AppDataManager getInstance(Context context) {
        if (instance == null) {
            synchronized (AppDataManager.class) {
                if (instance == null) {
                    instance = new AppDataManager(context.getApplicationContext());
                }
            }
        }
        return instance;
    }

    private AppDataManager(Context context) {
        this.appContext = context;
    }

    /**
     * Asks the server for a token for the current user. The reply's data holds token, uploadPath
     * and uploadDomain, which become token, upload and domain. Any failure gives code -1.
     */
    public ResponseData<UploadWrap> getUploadToken() {
        ResponseData<UploadWrap> response = new ResponseData<>();
        response.code = -1;
        response.msg = "get upload token failed";
        int userId = NumberUtil.parseInt(PrefsHelper.getInstance().getUserId(appContext));
        try {
            JSONObject request = new JSONObject();
            request.put("userid", userId);
            String result = NetUtils.postData(TOKEN_URL, request.toString());
            String json = result == null ? null : ContentTransformer.transform(result, "utf-8");
            JsonObject reply = json == null ? null : GsonHolder.getGson().fromJson(json, JsonObject.class);
            if (reply != null && reply.has("data") && reply.get("data").isJsonObject()) {
                JsonObject data = reply.getAsJsonObject("data");
                UploadWrap wrap = new UploadWrap();
                wrap.token = data.has("token") ? data.get("token").getAsString() : null;
                wrap.upload = data.has("uploadPath") ? data.get("uploadPath").getAsString() : null;
                wrap.domain = data.has("uploadDomain") ? data.get("uploadDomain").getAsString() : null;
                response.code = 0;
                response.msg = null;
                response.data = wrap;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return response;
    }

    /**
     * Writes the bitmap as a JPEG to the cache folder dir under fileName, then uploads that file.
     */
    public ResponseData<CDNData> uploadBitmap(String token, String upload, Bitmap bitmap, String dir, String fileName) {
        File cacheRoot = appContext.getExternalCacheDir() != null ? appContext.getExternalCacheDir() : appContext.getCacheDir();
        File folder = new File(cacheRoot, dir);
        File file = new File(folder, fileName);
        try {
            if (!folder.exists()) {
                folder.mkdirs();
            }
            FileOutputStream out = new FileOutputStream(file);
            try {
                bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
                out.flush();
            } finally {
                out.close();
            }
        } catch (Exception e) {
            e.printStackTrace();
            ResponseData<CDNData> failure = new ResponseData<>();
            failure.code = -1;
            failure.msg = "save image failed";
            return failure;
        }
        return CdnUploader.getInstance(appContext).uploadFile(ResourceType.PIC_JPG, token, upload, file.getAbsolutePath());
    }

    /** Uploads the bitmap as a JPEG named after the current time, as uploadBitmap does under "upload". */
    public ResponseData<CDNData> uploadImage(String token, String upload, Bitmap bitmap) {
        return uploadBitmap(token, upload, bitmap, "upload", System.currentTimeMillis() + ".jpg");
    }

    /**
     * Saves the user's profile fields through the community API (CommunitySource.updateUserInfo, which hands its
     * arguments on as header, nickname, signature, background); null fields are left as they are. Code 1 means saved.
     */
    public ResponseData<Object> modifyUserInfo(String image, String name, String introduction, String banner,
                                               int gender, String label) {
        return com.galtenor.kxqp.community.model.api.CommunitySource.updateUserInfo(appContext, image, name,
                introduction, banner, gender, label);
    }
}
