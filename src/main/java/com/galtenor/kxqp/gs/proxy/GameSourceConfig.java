/*
 * Writes three string lists taken from JSON arrays into one sectioned text file, dl.acl, in the
 * directory given by PathUtil.getDataPkgPath, and reports that file's path. refreshList turns each
 * array into a list through getListFromJSONArray and rewrites the file from scratch. The file gets
 * a "[proxy_all]" header, then a "[bypass_list]", "[dl_list]" and "[si_list]" section for each
 * list that is not empty. The instance returned by get() keeps no fields of its own; the file on
 * disk is the only state its methods share.
 */
package com.galtenor.kxqp.gs.proxy;

import android.content.Context;
import android.text.TextUtils;

import com.galtenor.kxqp.gs.util.PathUtil;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;

public class GameSourceConfig {

    private static String TAG = "GameSourceConfig";

    private GameSourceConfig() {
    }

    /**
     * The holder class is only loaded on the first call, so the instance is created then, and JVM
     * class initialisation makes sure it is created once even across threads.
     */
    public static GameSourceConfig get() {
        return InstanceHolder.instance;
    }

    static class InstanceHolder {
        private static GameSourceConfig instance = new GameSourceConfig();
    }

    /**
     * 获取配置文件路径
     *
     * @return 配置文件路径
     */
    public String getGAmeSourceConfigFilePath(Context context) {
        // Returns an empty string rather than null when the file has not been written yet, so
        // callers must test for emptiness.
        File file = new File(PathUtil.getDataPkgPath(context), "dl.acl");
        if (file.exists()) {
            return file.getAbsolutePath();
        }
        return "";
    }

    /**
     * 添加、刷新下拉服务器文件
     */
    public synchronized void refreshList(JSONArray bypassArray, JSONArray downloadArray, JSONArray proxyArray,
                                         Context contex){
        // A null array gives an empty list, so a null argument simply leaves its section out of
        // the file.
        List<String> bypass_list = getListFromJSONArray(bypassArray);
        List<String> dl_list = getListFromJSONArray(downloadArray);
        List<String> si_list = getListFromJSONArray(proxyArray);

        try {
            File file = new File(PathUtil.getDataPkgPath(contex), "dl.acl");
            // The file is rebuilt on every call, so a section left empty in this call does not
            // survive from an earlier one.
            if (file.exists()) {
                file.delete();
            }
            // Without this, the FileOutputStream below would fail on the first run when the data
            // directory does not exist yet.
            if (!file.getParentFile().exists()) {
                file.getParentFile().mkdirs();
            }
            if (!file.exists()) {
                file.createNewFile();
            }
            // try-with-resources closes the BufferedWriter and then the stream, which flushes the
            // buffered text into the file.
            try (OutputStreamWriter os = new OutputStreamWriter(new FileOutputStream(file),"UTF-8");
                 BufferedWriter bw = new BufferedWriter(os)) {
            bw.write("[proxy_all]");
            bw.newLine();
            // Each section begins with newLine, and its entries are joined with no newline after
            // the last one. For bypass ["a","b"] and dl ["c"] the file reads
            // "[proxy_all]\n\n[bypass_list]\na\nb\n[dl_list]\nc".
            if (bypass_list.size() > 0){
                bw.newLine();
                bw.write("[bypass_list]");
                int count = bypass_list.size();
                bw.newLine();
                for (int i = 0; i < count; i++) {
                    bw.write(bypass_list.get(i));
                    if (i != count - 1) {
                        bw.newLine();
                    }
                }
            }
            if (dl_list.size() > 0){
                bw.newLine();
                bw.write("[dl_list]");
                int count = dl_list.size();
                bw.newLine();
                for (int i = 0; i < count; i++) {
                    bw.write(dl_list.get(i));
                    if (i != count - 1) {
                        bw.newLine();
                    }
                }
            }
            if (si_list.size() > 0){
                bw.newLine();
                bw.write("[si_list]");
                int count = si_list.size();
                bw.newLine();
                for (int i = 0; i < count; i++) {
                    bw.write(si_list.get(i));
                    if (i != count - 1) {
                        bw.newLine();
                    }
                }
            }
            }
        } catch (IOException e) {
            // An IO error is only printed, so the caller gets no signal and the file may be absent
            // or only partly written.
            e.printStackTrace();
        }
    }

    /**
     * 获取ip列表
     */
    public List<String> getListFromJSONArray(JSONArray dlArray){
        // Entries for which optString gives an empty string are skipped, and other values become
        // their string form, so ["a","",5] gives ["a","5"].
        List<String> ipList = new ArrayList<>();
        if (dlArray == null){
            return ipList;
        }
        int jsonArrayCount = dlArray.length();
        if (jsonArrayCount > 0){
            for (int i = 0; i < jsonArrayCount; i++) {
                String ipStr = dlArray.optString(i);
                if (!TextUtils.isEmpty(ipStr)){
                    ipList.add(ipStr);
                }
            }
        }
        return ipList;
    }
}
