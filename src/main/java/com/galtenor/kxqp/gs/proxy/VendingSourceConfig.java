/*
 * Writes the entries of one JSON array into vending.acl as a "[proxy_all]" header followed by a
 * single "[bypass_list]" section, and keeps a copy of the last list written. refreshList does
 * nothing when the array is null or holds no non-empty entries, so in those cases the old file and
 * the old in-memory list stay as they were. The in-memory list is changed only inside the
 * synchronized refreshList.
 */
package com.galtenor.kxqp.gs.proxy;

import android.content.Context;
import android.text.TextUtils;

import com.galtenor.kxqp.util.LogUtil;
import com.galtenor.kxqp.gs.util.PathUtil;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;

public class VendingSourceConfig {

    private static String TAG = "VendingSourceConfig";

    /**
     * Replaced in full after each refresh that has at least one non-empty entry, and kept
     * otherwise.
     */
    private List<String> vendingSourceIpList = new ArrayList<>();

    private VendingSourceConfig() {
    }

    public static VendingSourceConfig get() {
        return VendingSourceConfig.InstanceHolder.instance;
    }

    static class InstanceHolder {
        private static VendingSourceConfig instance = new VendingSourceConfig();
    }

    /**
     * 获取配置文件路径
     *
     * @return 配置文件路径
     */
    public String getVendingSourceConfigFilePath(Context context) {
        // An empty string, not null, means the file has not been written.
        File file = new File(PathUtil.getDataPkgPath(context), "vending.acl");
        if (file.exists()) {
            return file.getAbsolutePath();
        }
        return "";
    }

    /**
     * 添加、刷新下拉服务器文件
     */
    public synchronized void refreshList(JSONArray vendingArray, Context context){
        // This check is needed because getListFromJSONArray below does not accept null.
        if (vendingArray == null){
            return;
        }
        List<String> vending_list = getListFromJSONArray(vendingArray);
        if (vending_list.size() > 0){
            try {
                File file = new File(PathUtil.getDataPkgPath(context), "vending.acl");
                if (file.exists()) {
                    file.delete();
                }
                if (!file.getParentFile().exists()) {
                    file.getParentFile().mkdirs();
                }
                if (!file.exists()) {
                    file.createNewFile();
                }
                // The finally block closes the BufferedWriter, which flushes it and closes the
                // stream below it, even if a write throws.
                OutputStreamWriter os = new OutputStreamWriter(new FileOutputStream(file),"UTF-8");
                BufferedWriter bw = new BufferedWriter(os);
                try {
                    bw.write("[proxy_all]");
                    bw.newLine();
                    bw.newLine();
                    bw.write("[bypass_list]");
                    int count = vending_list.size();
                    bw.newLine();
                    for (int i = 0; i < count; i++) {
                        bw.write(vending_list.get(i));
                        if (i != count - 1) {
                            bw.newLine();
                        }
                    }
                } finally {
                    bw.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
            // These lines run after the catch, so the in-memory list is updated even when writing
            // the file failed.
            vendingSourceIpList.clear();
            vendingSourceIpList.addAll(vending_list);
            LogUtil.d("VENDINGSOURCECONFIG", vendingSourceIpList.toString());
        }
    }

    /**
     * 获取下拉代理ip列表
     */
    public List<String> getListFromJSONArray(JSONArray dlArray){
        List<String> ipList = new ArrayList<>();
        // Unlike the GameSourceConfig version, this has no null check, so callers must pass a
        // non-null array.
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
