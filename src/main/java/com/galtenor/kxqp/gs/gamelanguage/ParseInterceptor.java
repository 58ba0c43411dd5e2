/*
 * First link of the language change chain. It sets the package's record to status 5, unzips the
 * downloaded file into an unzip directory beside it, reads and parses manifest.json with Gson, and
 * passes a new request carrying the parsed info and unzip path to the next interceptor. Each
 * failure ends the chain with its own code: -3 package missing, -2 unzip error, -4 no manifest, -7
 * read error, -5 parse error, -6 empty parse result.
 */
package com.galtenor.kxqp.gs.gamelanguage;

import com.mibelor.util.ZipUtils;
import com.galtenor.kxqp.gs.util.LogUtil2;
import com.google.gson.Gson;

import java.io.File;
import java.io.IOException;

/**
 * 解析拦截器
 */
public class ParseInterceptor implements Interceptor2 {

    @Override
    public GameLanguageChangeResponse intercept(Chain chain) {
        GameLanguageChangeRequest gameLanguageChangeRequest = chain.getRequest();
        String path = gameLanguageChangeRequest.getPath();
        LanguageExchangeManager.getInstance(gameLanguageChangeRequest.getContext()).updateDownloadStatus(gameLanguageChangeRequest.getPackageName(), 5);
        File file = new File(path);
        if (file.exists()) {
            // E.g. .../pkg/120/v3.language unzips into .../pkg/120/unzip/; the trailing separator
            // lets manifest.json be appended directly.
            String destFilePath = file.getParent() + File.separator + "unzip" + File.separator;
            LogUtil2.e("ParseInterceptor", "accept/unzip 1  filePath:" + path + " destFilePath:" + destFilePath);
            try {
                File destFile = new File(destFilePath);
                if (destFile.exists()) {
                    destFile.delete();
                }
                ZipUtils.unzip(file.getAbsolutePath(), destFilePath);
            } catch (IOException e) {
                e.printStackTrace();
                LogUtil2.e("ParseInterceptor", "accept/unzip e:" + e.getMessage() + " filePath:" + path);
                // Failure responses carry the received request, so unzipDirPath is unset and the
                // result handler deletes only the package file.
                return new GameLanguageChangeResponse(-2, chain.getRequest());
            }
            String manifestFilePath = destFilePath + "manifest.json";
            LogUtil2.e("ParseInterceptor", "accept/unzip   filePath:" + path + " destFilePath:" + destFilePath + " manifestFilePath:" + manifestFilePath);
            File manifestFile = new File(manifestFilePath);
            if (manifestFile.exists()) {
                String manifestString;
                try {
                    manifestString = org.apache.commons.io.FileUtils.readFileToString(manifestFile, java.nio.charset.StandardCharsets.UTF_8);
                } catch (IOException e) {
                    e.printStackTrace();
                    LogUtil2.e("ParseInterceptor", "read json e:" + e.toString());
                    return new GameLanguageChangeResponse(-7, chain.getRequest());
                }
                LogUtil2.e("ParseInterceptor", "accept/unzip   filePath:" + path + " destFilePath:" + destFilePath + " manifestFilePath:" + manifestFilePath + " manifestString:" + manifestString);
                LanguageParseInfo languageParseInfo;
                try {
                    // Any exception from Gson becomes -5; empty input makes Gson return null,
                    // which falls through to -6.
                    languageParseInfo = new Gson().fromJson(manifestString, LanguageParseInfo.class);
                    LogUtil2.e("ParseInterceptor", "accept/unzip   filePath:" + path + " destFilePath:" + destFilePath + " manifestFilePath:" + manifestFilePath + " languageParseInfo:" + languageParseInfo);
                } catch (Exception e) {
                    e.printStackTrace();
                    LogUtil2.e("ParseInterceptor", "parse json e:" + e.toString());
                    return new GameLanguageChangeResponse(-5, chain.getRequest());
                }
                if (languageParseInfo != null) {
                    // The next interceptor gets a new request from toBuilder with manifest and
                    // unzip path, and its response is returned unchanged.
                    return chain.proceed(gameLanguageChangeRequest.toBuilder().setLanguageParseInfo(languageParseInfo).setUnzipDirPath(destFilePath).build());
                }
                LogUtil2.e("ParseInterceptor", "parson json object = null:");
                return new GameLanguageChangeResponse(-6, chain.getRequest());

            } else {
                LogUtil2.e("ParseInterceptor", "parson manifestFile  no exit :");
                return new GameLanguageChangeResponse(-4, chain.getRequest());
            }
        } else {
            LogUtil2.e("ParseInterceptor", "accept/unzip  filePath:" + path + " no exist!");
            return new GameLanguageChangeResponse(-3, chain.getRequest());
        }
    }
}
