package com.galtenor.kxqp.gs.util;

import org.json.JSONObject;

import java.io.File;
import java.util.Map;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

/**
 * Posts files (and form fields) as multipart/form-data and reads the server's {code, msg}.
 */
public class FileUploader {

    public static class UploadResult {
        /** 1 on success, the server's code otherwise, -1 when the request failed. */
        public int code;
        public String msg;

        UploadResult(int code, String msg) {
            this.code = code;
            this.msg = msg;
        }
    }

    private static final OkHttpClient CLIENT = new OkHttpClient();

    public static UploadResult upload(String url, Map<String, String> params, Map<String, File> files) {
        MultipartBody.Builder body = new MultipartBody.Builder().setType(MultipartBody.FORM);
        if (params != null) {
            for (Map.Entry<String, String> entry : params.entrySet()) {
                body.addFormDataPart(entry.getKey(), entry.getValue());
            }
        }
        if (files != null) {
            for (Map.Entry<String, File> entry : files.entrySet()) {
                body.addFormDataPart(entry.getKey(), entry.getValue().getName(),
                        RequestBody.create(MediaType.parse("application/octet-stream"), entry.getValue()));
            }
        }
        Request request = new Request.Builder().url(url).post(body.build()).build();
        try (Response response = CLIENT.newCall(request).execute()) {
            String text = response.body() != null ? response.body().string() : "";
            if (!response.isSuccessful()) {
                return new UploadResult(-1, "http " + response.code());
            }
            JSONObject json = new JSONObject(text);
            return new UploadResult(json.optInt("code", -1), json.optString("msg"));
        } catch (Exception e) {
            return new UploadResult(-1, String.valueOf(e.getMessage()));
        }
    }
}
