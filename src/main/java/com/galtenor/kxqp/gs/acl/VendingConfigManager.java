/*
 * Keeps two plain-text rule files in the app's data package directory, one for ordinary users and
 * one for VIP users, each starting with a [proxy_all] header followed by up to four named sections
 * of entries. A refresh call compares four incoming JSON arrays with an in-memory copy of the last
 * set written; when that copy is missing it is first rebuilt by parsing the file, and when all
 * four arrays match, the file is left alone. Otherwise the file is deleted, rewritten from the
 * arrays and made world-readable, and only then does the copy take the new arrays. getConfigPath
 * picks which of the two files a caller should read, based on the user's VIP status.
 */
package com.galtenor.kxqp.gs.acl;

import android.content.Context;
import android.text.TextUtils;

import com.galtenor.kxqp.gs.util.JsonUtil;
import com.galtenor.kxqp.gs.util.LogUtil2;
import com.galtenor.kxqp.gs.util.PathUtil;
import com.galtenor.kxqp.gs.util.UserInfoHelper;
import com.galtenor.kxqp.gs.vip.StreamCopier;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;

/**
 * The constructor is private and the holder builds one instance, yet the caches are static; the
 * synchronized methods lock that single instance, which keeps refreshes and reloads from
 * interleaving.
 */
public class VendingConfigManager {
    private static String TAG = "VendingSourceConfig";
    private List<String> entries = new ArrayList<String>();
    /**
     * Cached arrays last written to or parsed from vending.acl. A null bypassList is the signal to
     * reload all four from disk, and a reload replaces all four together.
     */
    private static JSONArray bypassList, siList, dlList, sniList;
    /**
     * Same cache for vending_vip.acl, kept separate so each file is compared only against its own
     * last contents.
     */
    private static JSONArray bypassVipList, siVipList, dlVipList, sniVipList;

    private VendingConfigManager() {
    }

    /**
     * Holder idiom: the instance is created the first time SingletonHolder is touched, and JVM
     * class initialisation makes that creation thread-safe without explicit locking.
     */
    public static VendingConfigManager getInstance() {
        return SingletonHolder.instance;
    }

    private static class SingletonHolder {
        private static VendingConfigManager instance = new VendingConfigManager();
    }

    /**
     * Returns the absolute path of the VIP or ordinary file, chosen by the current user's status,
     * or an empty string rather than null when that file does not exist yet, for example before
     * any refresh has written it.
     */
    public String getConfigPath(Context context) {
        String pkgPath = PathUtil.getDataPkgPath(context);
        String file = UserInfoHelper.getInstance().isVip(context) ? pkgPath + "vending_vip.acl" : pkgPath + "vending.acl";
        File aclFile = new File(file);
        if (aclFile.exists()) {
            return aclFile.getAbsolutePath();
        }
        return "";
    }

    /**
     * Rewrites vending.acl when any of the four arrays differs from the cache. Every argument must
     * be non-null, because parseList calls length() on each.
     */
    public synchronized void refreshList(JSONArray jsonBypassList, JSONArray jsonDlList, JSONArray jsonSiList, JSONArray jsonSniList, Context context) {
        // First call after start-up, or after a failed write: load the cache from the file so a
        // config already on disk that matches is not rewritten.
        if (bypassList == null) {
            initConfig(context);
        }
        // All four must match to skip the write; a single differing array rewrites the whole file,
        // because every section lives in that one file.
        if (JsonUtil.isSameJsonArray(jsonBypassList, bypassList)
                && JsonUtil.isSameJsonArray(jsonDlList, dlList)
                && JsonUtil.isSameJsonArray(jsonSiList, siList)
                && JsonUtil.isSameJsonArray(jsonSniList, sniList)) {
            LogUtil2.d(TAG, "refreshList ignore the same config");
            return;
        }

        // Empty strings are dropped here, so an array holding only empty strings produces no
        // section header at all.
        List<String> _bypassList = parseList(jsonBypassList);
        List<String> _dlList = parseList(jsonDlList);
        List<String> _siList = parseList(jsonSiList);
        List<String> _sniList = parseList(jsonSniList);

        BufferedWriter bufw = null;
        try {
            File aclFile = new File(PathUtil.getDataPkgPath(context), "vending.acl");
            if (aclFile.exists()) {
                aclFile.delete();
            }
            // mkdirs covers a first run where the data directory is absent; its result is not
            // checked, so a failure surfaces as an IOException from createNewFile or the stream
            // below.
            if (!aclFile.getParentFile().exists()) {
                aclFile.getParentFile().mkdirs();
            }
            if (!aclFile.exists()) {
                aclFile.createNewFile();
            }
            // Written explicitly as UTF-8; initConfig reads with FileReader, which uses the
            // platform default charset, UTF-8 on Android.
            OutputStreamWriter writer = new OutputStreamWriter(new FileOutputStream(aclFile), "UTF-8");
            bufw = new BufferedWriter(writer);
            String part = "[proxy_all]";
            bufw.write(part);
            bufw.newLine();

            // Layout traced for bypass [a, b] and dl [c]: "[proxy_all]", blank line,
            // "[bypass_list]", "a", "b", "[dl_list]", "c". The newLine before each header ends the
            // previous entry line, so only the first non-empty section gets a blank line before
            // it.
            if (_bypassList.size() > 0) {
                bufw.newLine();
                part = "[bypass_list]";
                bufw.write(part);
                //write stream
                final int sz = _bypassList.size();
                bufw.newLine();
                // Newlines go only between entries, so the last entry is followed directly by the
                // next header's newline or by end of file.
                for (int i = 0; i < sz; i++) {
                    bufw.write(_bypassList.get(i));
                    if (i != sz - 1) {
                        bufw.newLine();
                    }
                }
            }

            if (_dlList.size() > 0) {
                bufw.newLine();
                part = "[dl_list]";
                bufw.write(part);
                //write stream
                final int sz = _dlList.size();
                bufw.newLine();
                for (int i = 0; i < sz; i++) {
                    bufw.write(_dlList.get(i));
                    if (i != sz - 1) {
                        bufw.newLine();
                    }
                }
            }

            if (_siList.size() > 0) {
                bufw.newLine();
                part = "[si_list]";
                bufw.write(part);
                //write stream
                final int sz = _siList.size();
                bufw.newLine();
                for (int i = 0; i < sz; i++) {
                    bufw.write(_siList.get(i));
                    if (i != sz - 1) {
                        bufw.newLine();
                    }
                }
            }

            if (_sniList.size() > 0) {
                bufw.newLine();
                part = "[sni_list]";
                bufw.write(part);
                //write stream
                final int sz = _sniList.size();
                bufw.newLine();
                for (int i = 0; i < sz; i++) {
                    bufw.write(_sniList.get(i));
                    if (i != sz - 1) {
                        bufw.newLine();
                    }
                }
            }

            // Closing here flushes the buffer inside the try, so a failed write raises IOException
            // before the cache is touched.
            bufw.close();
            // ownerOnly=false makes the file readable by every uid on the device, not only this
            // app's.
            aclFile.setReadable(true, false);

            // The cache is updated only after a complete write. After an IOException the cache is
            // cleared, so the next call reloads it from the file before comparing.
            bypassList = jsonBypassList;
            dlList = jsonDlList;
            siList = jsonSiList;
            sniList = jsonSniList;
        } catch (IOException e) {
            e.printStackTrace();
            bypassList = null;
        } finally {
            // Releases the writer when an exception skipped the explicit close above; after a
            // normal close, closing a BufferedWriter again has no effect.
            StreamCopier.closeQuietly(bufw);
        }
    }

    /**
     * VIP counterpart of refreshList, with the same compare, write and cache steps against
     * vending_vip.acl and the VIP cache.
     */
    public synchronized void refreshVipList(JSONArray jsonBypassVipList, JSONArray jsonDlVipList, JSONArray jsonSiVipList, JSONArray jsonSniVipList, Context context) {
        if (bypassVipList == null) {
            initConfigVip(context);
        }
        if (JsonUtil.isSameJsonArray(jsonBypassVipList, bypassVipList)
                && JsonUtil.isSameJsonArray(jsonDlVipList, dlVipList)
                && JsonUtil.isSameJsonArray(jsonSiVipList, siVipList)
                && JsonUtil.isSameJsonArray(jsonSniVipList, sniVipList)) {
            LogUtil2.d(TAG, "refreshVipList ignore the same config");
            return;
        }

        // The old arrays are non-null at this point because initConfigVip assigns all four
        // whenever bypassVipList was null.
        LogUtil2.d(TAG, "refreshVipList new diff =" + jsonBypassVipList + ", dl=" + jsonDlVipList + ", si=" + jsonSiVipList);
        LogUtil2.d(TAG, "refreshVipList old diff =" + bypassVipList + ", dl=" + dlVipList + ", si=" + siVipList);
        LogUtil2.d(TAG, "refreshVipList old diff length =" + bypassVipList.length() + ", dl=" + dlVipList.length() + ", si=" + siVipList.length());
        List<String> _bypassList = parseList(jsonBypassVipList);
        List<String> _dlList = parseList(jsonDlVipList);
        List<String> _siList = parseList(jsonSiVipList);
        List<String> _sniList = parseList(jsonSniVipList);
        BufferedWriter bufw = null;
        try {
            File aclFile = new File(PathUtil.getDataPkgPath(context), "vending_vip.acl");
            if (aclFile.exists()) {
                aclFile.delete();
            }
            if (!aclFile.getParentFile().exists()) {
                aclFile.getParentFile().mkdirs();
            }
            if (!aclFile.exists()) {
                aclFile.createNewFile();
            }
            OutputStreamWriter writer = new OutputStreamWriter(new FileOutputStream(aclFile), "UTF-8");
            bufw = new BufferedWriter(writer);
            String part = "[proxy_all]";
            bufw.write(part);
            bufw.newLine();

            if (_bypassList.size() > 0) {
                bufw.newLine();
                part = "[bypass_list]";
                bufw.write(part);
                //write stream
                final int sz = _bypassList.size();
                bufw.newLine();
                for (int i = 0; i < sz; i++) {
                    bufw.write(_bypassList.get(i));
                    if (i != sz - 1) {
                        bufw.newLine();
                    }
                }
            }

            if (_dlList.size() > 0) {
                bufw.newLine();
                part = "[dl_list]";
                bufw.write(part);
                //write stream
                final int sz = _dlList.size();
                bufw.newLine();
                for (int i = 0; i < sz; i++) {
                    bufw.write(_dlList.get(i));
                    if (i != sz - 1) {
                        bufw.newLine();
                    }
                }
            }

            if (_siList.size() > 0) {
                bufw.newLine();
                part = "[si_list]";
                bufw.write(part);
                //write stream
                final int sz = _siList.size();
                bufw.newLine();
                for (int i = 0; i < sz; i++) {
                    bufw.write(_siList.get(i));
                    if (i != sz - 1) {
                        bufw.newLine();
                    }
                }
            }

            if (_sniList.size() > 0) {
                bufw.newLine();
                part = "[sni_list]";
                bufw.write(part);
                //write stream
                final int sz = _sniList.size();
                bufw.newLine();
                for (int i = 0; i < sz; i++) {
                    bufw.write(_sniList.get(i));
                    if (i != sz - 1) {
                        bufw.newLine();
                    }
                }
            }

            bufw.close();
            aclFile.setReadable(true, false);

            bypassVipList = jsonBypassVipList;
            dlVipList = jsonDlVipList;
            siVipList = jsonSiVipList;
            sniVipList = jsonSniVipList;
        } catch (IOException e) {
            e.printStackTrace();
            bypassVipList = null;
        } finally {
            StreamCopier.closeQuietly(bufw);
        }
    }

    /**
     * Collects the array's non-empty string values in order, e.g. ["a", "", "b"] gives [a, b].
     * optString returns non-string elements in string form instead of throwing.
     */
    public List<String> parseList(JSONArray array) {
        List<String> list = new ArrayList<>();
        int size = array.length();
        if (size > 0) {
            for (int i = 0; i < size; i++) {
                String value = array.optString(i);
                if (!TextUtils.isEmpty(value)) {
                    list.add(value);
                }
            }
        }
        return list;
    }

    /**
     * Rebuilds the ordinary cache from vending.acl; a missing file yields four empty arrays. Lines
     * before the first section header, such as [proxy_all] and the blank line after it, stay in
     * section 0 and are skipped, so a written file reads back into the same sections.
     */
    private synchronized void initConfig(Context context) {
        String pkgPath = PathUtil.getDataPkgPath(context);
        String file = pkgPath + "vending.acl";
        File aclFile = new File(file);
        if (!aclFile.exists() || !aclFile.isFile()) {
            bypassList = new JSONArray();
            siList = new JSONArray();
            dlList = new JSONArray();
            sniList = new JSONArray();
            return;
        }

        BufferedReader reader = null;
        try {
            // Arrays are reset before reading so no entries survive from an earlier cache; if
            // reading fails partway, whatever was parsed up to then stays as the cache.
            bypassList = new JSONArray();
            siList = new JSONArray();
            dlList = new JSONArray();
            sniList = new JSONArray();
            String line = null;
            // current section: 1 bypass, 2 dl, 3 si, 4 sni, 0 none yet
            int type = 0;
            reader = new BufferedReader(new FileReader(aclFile));
            while ((line = reader.readLine()) != null) {
                LogUtil2.d(TAG, "initConfig type=" + type + ", line=" + line + ";");
                // Headers are matched with contains, so any line holding a header token switches
                // section even with other text around it, and header lines themselves are never
                // stored.
                if (line.contains("[bypass_list]")) {
                    type = 1;
                } else if (line.contains("[dl_list]")) {
                    type = 2;
                } else if (line.contains("[si_list]")) {
                    type = 3;
                } else if (line.contains("[sni_list]")) {
                    type = 4;
                } else {
                    // Spaces are removed, so an entry written with spaces is read back without
                    // them and the reloaded cache differs from the array it was written from.
                    line = line.replaceAll("\r\n", "").replaceAll("\n", "").replaceAll("\r", "").replaceAll(" ", "");
                    if (type == 1) {
                        bypassList.put(line);
                    } else if (type == 2) {
                        dlList.put(line);
                    } else if (type == 3) {
                        siList.put(line);
                    } else if (type == 4) {
                        sniList.put(line);
                    } else {
                        LogUtil2.d(TAG, "initConfig skip, line=" + line + ";");
                    }
                }
            }
        } catch (Exception e) {
            // Read errors are only logged; the caller goes on to compare against the partly filled
            // arrays.
            e.printStackTrace();
        } finally {
            try {
                if (reader != null) {
                    reader.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * VIP counterpart of initConfig, reading vending_vip.acl into the VIP cache with the same
     * section and skipping rules.
     */
    private synchronized void initConfigVip(Context context) {
        String pkgPath = PathUtil.getDataPkgPath(context);
        String file = pkgPath + "vending_vip.acl";
        File aclFile = new File(file);
        if (!aclFile.exists() || !aclFile.isFile()) {
            bypassVipList = new JSONArray();
            siVipList = new JSONArray();
            dlVipList = new JSONArray();
            sniVipList = new JSONArray();
            return;
        }

        BufferedReader reader = null;
        try {
            bypassVipList = new JSONArray();
            siVipList = new JSONArray();
            dlVipList = new JSONArray();
            sniVipList = new JSONArray();
            String line = null;
            // current section: 1 bypass, 2 dl, 3 si, 4 sni, 0 none yet
            int type = 0;
            reader = new BufferedReader(new FileReader(aclFile));
            while ((line = reader.readLine()) != null) {
                LogUtil2.d(TAG, "initConfigVip type=" + type + ", line=" + line + ";");
                if (line.contains("[bypass_list]")) {
                    type = 1;
                } else if (line.contains("[dl_list]")) {
                    type = 2;
                } else if (line.contains("[si_list]")) {
                    type = 3;
                } else if (line.contains("[sni_list]")) {
                    type = 4;
                } else {
                    // Same stripping as the ordinary reload: entries containing spaces come back
                    // changed, so the reloaded VIP cache can differ from the arrays last written.
                    line = line.replaceAll("\r\n", "").replaceAll("\n", "").replaceAll("\r", "").replaceAll(" ", "");

                    if (type == 1) {
                        bypassVipList.put(line);
                    } else if (type == 2) {
                        dlVipList.put(line);
                    } else if (type == 3) {
                        siVipList.put(line);
                    } else if (type == 4) {
                        sniVipList.put(line);
                    } else {
                        LogUtil2.d(TAG, "initConfigVip skip, line=" + line + ";");
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            try {
                if (reader != null) {
                    reader.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }
}
