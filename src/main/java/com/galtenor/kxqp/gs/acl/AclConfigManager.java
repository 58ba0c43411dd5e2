/*
 * Keeps proxy rule files in a plain text format, where each bracketed section header is followed
 * by one entry per line, and tells callers which file to use. writeGlobalAcl writes the shared
 * dl.acl. refreshList and refreshVipList write per-package files under the acl directory, with a
 * separate file for VIP users, and skip the write when the new arrays match the cached ones. That
 * cache lives in static maps keyed by package name; loadConfig or loadVipConfig fill it from disk
 * on first use, and each successful write overwrites it. getConfigFilePath picks a file by VIP
 * status, and getLocalDownAclPath builds a rewritten copy of that file beside it.
 */
package com.galtenor.kxqp.gs.acl;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Log;

import com.galtenor.kxqp.gs.util.JsonUtil;
import com.galtenor.kxqp.gs.util.LogUtil2;
import com.galtenor.kxqp.gs.util.PathUtil;
import com.galtenor.kxqp.gs.util.UserInfoHelper;
import com.galtenor.kxqp.gs.vip.StreamCopier;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;

public class AclConfigManager {
    private static String TAG = "GameSourceConfig";

    /**
     * bypass_list entries per package from the non-VIP files. The field stays null until the first
     * loadConfig, which creates it together with siMap, dlMap and sniMap, so the four are either
     * all null or all set.
     */
    private static HashMap<String, JSONArray> bypassMap = null;
    private static HashMap<String, JSONArray> siMap = null;
    private static HashMap<String, JSONArray> dlMap = null;
    private static HashMap<String, JSONArray> sniMap = null;
    /**
     * Same per-package cache as the four maps above, but for the dl_vip_ files. loadVipConfig
     * creates all four VIP maps together.
     */
    private static HashMap<String, JSONArray> bypassVipMap = null;
    private static HashMap<String, JSONArray> siVipMap = null;
    private static HashMap<String, JSONArray> dlVipMap = null;
    private static HashMap<String, JSONArray> sniVipMap = null;

    /**
     * Private, so the only instance is the one the holder creates.
     */
    private AclConfigManager() {
    }

    /**
     * The holder class is initialized on the first getInstance call, and JVM class initialization
     * guarantees the instance is built once even when threads race.
     */
    static class InstanceHolder {
        private static com.galtenor.kxqp.gs.acl.AclConfigManager INSTANCE = new com.galtenor.kxqp.gs.acl.AclConfigManager();
    }

    public static com.galtenor.kxqp.gs.acl.AclConfigManager getInstance() {
        return com.galtenor.kxqp.gs.acl.AclConfigManager.InstanceHolder.INSTANCE;
    }

    /**
     * Returns the absolute path of an existing rule file, or "" when none exists. With an empty
     * pkg it looks only at the global dl.acl. Otherwise it looks at acl/dl_vip_<pkg>.acl or
     * acl/dl_<pkg>.acl, depending on VIP status. For example, a non-VIP user with pkg "com.a" gets
     * <aclDir>dl_com.a.acl if that file exists.
     */
    public String getConfigFilePath(Context context, String pkg) {
        String path = PathUtil.getDataPkgPath(context) + "dl.acl";
        if (!TextUtils.isEmpty(pkg)) {
            // Once pkg is set, the global file is never used as a fallback: a VIP user whose
            // dl_vip_ file is missing gets "" even if the non-VIP file exists. getAclDir also
            // creates the acl directory as a side effect.
            if (UserInfoHelper.getInstance().isVip(context)) {
                path = getAclDir(context) + "dl_vip_" + pkg + ".acl";
            } else {
                path = getAclDir(context) + "dl_" + pkg + ".acl";
            }
            LogUtil2.d(TAG, "getGameSourceConfigFilePath pkg " + pkg + ",path2 = " + path + ", exists = " + new File(path).exists());
        }
        LogUtil2.d(TAG, "getGameSourceConfigFilePath pkg " + pkg + ",path = " + path + ", exists = " + new File(path).exists());
        File file = new File(path);
        if (file.exists()) {
            return file.getAbsolutePath();
        }
        return "";
    }

    // Copies the config to "local_down_<name>", moving all dl_list and bypass_list entries
    // into a single trailing [bypass_list] section.
    public String getLocalDownAclPath(Context context, String pkg) {
        // getConfigFilePath returns "" when no file exists, and new File("") has an empty path, so
        // this early return covers the missing-config case.
        File original = new File(getConfigFilePath(context, pkg));
        if (TextUtils.isEmpty(original.getPath())) {
            return "";
        }
        // The copy sits in the same directory as the source, with "local_down_" prefixed to its
        // name.
        File file = new File(original.getParent(), "local_down_" + original.getName());
        // Deleting first means a failed or skipped rewrite cannot leave an old copy behind, so the
        // existence check at the end returns "" instead of a stale path.
        if (file.exists()) {
            file.delete();
        }
        FileInputStream fis = null;
        InputStreamReader isr = null;
        BufferedReader br = null;
        FileOutputStream fos = null;
        OutputStreamWriter osw = null;
        BufferedWriter bw = null;
        try {
            file.getParentFile().mkdirs();
            if (original.exists()) {
                fis = new FileInputStream(original);
                isr = new InputStreamReader(fis);
                br = new BufferedReader(isr);
                fos = new FileOutputStream(file);
                osw = new OutputStreamWriter(fos);
                bw = new BufferedWriter(osw);

                // Worked example: the input lines "[proxy_all]", "", "[bypass_list]", "a",
                // "[dl_list]", "h", "[si_list]", "c" become "[proxy_all]", "", "[si_list]", "c",
                // "[bypass_list]", "a", "h". Entries keep the order in which they were read.
                String line = "";
                String currentTag = "";
                ArrayList<String> dlList = new ArrayList<>();
                while ((line = br.readLine()) != null) {
                    // A header updates currentTag even when it is dropped from the output, so the
                    // lines after a dl_list or bypass_list header are still collected.
                    if (line.startsWith("[")) {
                        currentTag = line;
                        if (!(line.contains("[dl_list]") || line.contains("[bypass_list]"))) {
                            bw.write(line);
                            bw.newLine();
                        }
                        continue;
                    }
                    // Before any header, currentTag is "", so lines at the top of the file are
                    // copied through unchanged.
                    if (currentTag.contains("[dl_list]") || currentTag.contains("[bypass_list]")) {
                        dlList.add(line);
                    } else {
                        bw.write(line);
                        bw.newLine();
                    }
                }
                // The header is written even when no entries were collected. Each entry is
                // preceded by a newline, so the file ends without a trailing newline.
                bw.write("[bypass_list]");
                if (!dlList.isEmpty()) {
                    for (String str : dlList) {
                        bw.newLine();
                        bw.write(str);
                    }
                }
                // The second argument false grants read permission to all users, not only the
                // owner.
                file.setReadable(true, false);
            }
        } catch (Exception e) {
            Log.e(TAG, "getLocalDownAclPath: ex=" + e);
            e.printStackTrace();
        } finally {
            // Every stream is closed here whether the copy succeeded or threw; the exception is
            // logged and not rethrown.
            StreamCopier.closeQuietly(br);
            StreamCopier.closeQuietly(isr);
            StreamCopier.closeQuietly(fis);
            StreamCopier.closeQuietly(bw);
            StreamCopier.closeQuietly(osw);
            StreamCopier.closeQuietly(fos);
        }
        if (!file.exists()) {
            return "";
        }
        return file.getAbsolutePath();
    }

    /**
     * Rewrites the global dl.acl from scratch. Empty arrays produce no section at all, unlike the
     * per-package writers. Example: bypass ["a","b"], an empty dl and si ["c"] give "[proxy_all]",
     * "", "[bypass_list]", "a", "b", "[si_list]", <host>, "c".
     */
    public synchronized void writeGlobalAcl(JSONArray bypass, JSONArray dl, JSONArray si, Context context) {
        // Null arrays become empty lists, and blank entries are dropped before any output is
        // written.
        List<String> bypassList = toStringList(bypass);
        List<String> dlList = toStringList(dl);
        List<String> siList = toStringList(si);
        OutputStreamWriter osw = null;
        try {
            File file = new File(PathUtil.getDataPkgPath(context), "dl.acl");
            // Deleting and then creating the file makes the later FileOutputStream start from an
            // empty file.
            if (file.exists()) {
                file.delete();
            }
            if (!file.getParentFile().exists()) {
                file.getParentFile().mkdirs();
            }
            if (!file.exists()) {
                file.createNewFile();
            }
            osw = new OutputStreamWriter(new FileOutputStream(file), "UTF-8");
            //获取缓冲输出流
            BufferedWriter bufferedWriter = new BufferedWriter(osw);

            int size;

            bufferedWriter.write("[proxy_all]");
            bufferedWriter.newLine();

            // Each section starts with a newline, and entries are joined without a newline after
            // the last one, so the next section's leading newline ends the previous entry's line.
            if (bypassList.size() > 0) {
                bufferedWriter.newLine();
                bufferedWriter.write("[bypass_list]");
                size = bypassList.size();
                bufferedWriter.newLine();
                for (int i = 0; i < size; i++) {
                    bufferedWriter.write(bypassList.get(i));
                    if (i != size - 1) bufferedWriter.newLine();
                }
            }

            if (dlList.size() > 0) {
                bufferedWriter.newLine();
                bufferedWriter.write("[dl_list]");
                try {
                    // The host of a fixed URI is inserted as the first dl_list entry, and only
                    // when dl has entries. A parse or write failure here is logged and the
                    // remaining entries are still written.
                    Uri uri = Uri.parse("https://probd.proxy-service.example/do_not_delete/noc.gif");
                    bufferedWriter.newLine();
                    bufferedWriter.write(uri.getHost());
                } catch (Exception e) {
                    e.printStackTrace();
                }
                size = dlList.size();
                bufferedWriter.newLine();
                for (int i = 0; i < size; i++) {
                    bufferedWriter.write(dlList.get(i));
                    if (i != size - 1) bufferedWriter.newLine();
                }
            }

            if (siList.size() > 0) {
                bufferedWriter.newLine();
                bufferedWriter.write("[si_list]");
                try {
                    // In the same way, the host of a second fixed URI becomes the first si_list
                    // entry whenever si is non-empty.
                    Uri uri = Uri.parse("https://probs.proxy-service.example/do_not_delete/noc.gif");
                    bufferedWriter.newLine();
                    bufferedWriter.write(uri.getHost());
                } catch (Exception e) {
                    e.printStackTrace();
                }
                size = siList.size();
                bufferedWriter.newLine();
                for (int i = 0; i < size; i++) {
                    bufferedWriter.write(siList.get(i));
                    if (i != size - 1) bufferedWriter.newLine();
                }
            }

            // Closing the buffered writer flushes it and closes the underlying streams, so the
            // file permission is set only after the content is on disk.
            bufferedWriter.close();
            file.setReadable(true, false);
        } catch (IOException e) {
            StreamCopier.closeQuietly(osw);
            e.printStackTrace();
        }
    }

    /**
     * Copies the array's entries in order, skipping any for which optString gives an empty string.
     * A null or empty array yields an empty list, and ["a","","b"] yields ["a","b"].
     */
    public List<String> toStringList(JSONArray jsonArray) {
        List<String> list = new ArrayList<>();
        if (null != jsonArray) {
            int size = jsonArray.length();
            if (size > 0) {
                String str;
                for (int i = 0; i < size; i++) {
                    str = jsonArray.optString(i);
                    if (!TextUtils.isEmpty(str)) {
                        list.add(str);
                    }
                }
            }
        }
        return list;
    }

    /**
     * Returns the acl directory path with a trailing separator and creates the directory if it is
     * missing. Every per-package path is built by appending a file name to it.
     */
    private String getAclDir(Context context) {
        String dir = PathUtil.getDataPkgPath(context) + "acl" + File.separator;
        if (!new File(dir).exists()) {
            new File(dir).mkdirs();
        }
        return dir;
    }

    /**
     * Fills the four non-VIP maps for pkg from acl/dl_<pkg>.acl unless bypassMap already holds a
     * non-null entry for pkg. This method always reads the non-VIP file.
     */
    private synchronized void loadConfig(Context context, String pkg) {
        if (bypassMap != null) {
            JSONArray bypassPkg = bypassMap.get(pkg);
            if (bypassPkg != null) {
                LogUtil2.d(TAG, "initConfig found " + pkg + ",config = " + bypassPkg);
                return;
            }
        }
        String path = getAclDir(context) + "dl_" + pkg + ".acl";
        File file = new File(path);

        // Callers read the maps right after this call, so they must exist even when the file is
        // missing.
        if (bypassMap == null) {
            bypassMap = new HashMap<>();
            siMap = new HashMap<>();
            dlMap = new HashMap<>();
            sniMap = new HashMap<>();
        }
        JSONArray bypassList = new JSONArray();
        JSONArray siList = new JSONArray();
        JSONArray dlList = new JSONArray();
        JSONArray sniList = new JSONArray();

        // When the file is missing or is a directory, empty arrays are cached, so later calls for
        // the same pkg skip the disk until a write replaces them.
        if (file.exists() && file.isFile()) {
            BufferedReader bufferedReader = null;
            try {
                bufferedReader = new BufferedReader(new FileReader(file));
                String line;

                // type records the current section: 0 means before any known header, and 1 to 4
                // stand for bypass, dl, si and sni in that order. A header is matched with
                // contains, so it is recognized anywhere in the line.
                int type = 0;
                while ((line = bufferedReader.readLine()) != null) {
                    LogUtil2.d(TAG, "initConfig type=" + type + ", line=" + line + ";");
                    if (line.contains("[bypass_list]")) {
                        type = 1;
                        continue;
                    } else if (line.contains("[dl_list]")) {
                        type = 2;
                        continue;
                    } else if (line.contains("[si_list]")) {
                        type = 3;
                        continue;
                    } else if (line.contains("[sni_list]")) {
                        type = 4;
                        continue;
                    }
                    // Removes every space, and any CR or LF left in the line, before storing it,
                    // so an entry "a b" is cached as "ab".
                    line = line.replaceAll("\r\n", "").replaceAll("\n", "").replaceAll("\r", "").replaceAll(" ", "");
                    // A blank line inside a section is stored as an empty string. Lines read while
                    // type is 0, such as "[proxy_all]" and the blank line after it, fall through
                    // to the skip log and are not stored.
                    if (type == 1) {
                        bypassList.put(line);
                        continue;
                    } else if (type == 2) {
                        dlList.put(line);
                        continue;
                    } else if (type == 3) {
                        siList.put(line);
                        continue;
                    } else if (type == 4) {
                        sniList.put(line);
                        continue;
                    }
                    LogUtil2.d(TAG, "initConfig skip, line=" + line + ";");
                }
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                if (bufferedReader != null) {
                    try {
                        bufferedReader.close();
                    } catch (IOException e1) {
                        e1.printStackTrace();
                    }
                }
            }
        }
        // This also locks on the map object itself, in addition to the instance monitor that the
        // synchronized method already holds.
        synchronized (bypassMap) {
            bypassMap.put(pkg, bypassList);
            siMap.put(pkg, siList);
            dlMap.put(pkg, dlList);
            sniMap.put(pkg, sniList);
        }
    }

    /**
     * Same parse and cache logic as loadConfig, but for acl/dl_vip_<pkg>.acl and the four VIP
     * maps.
     */
    private synchronized void loadVipConfig(Context context, String pkg) {
        if (bypassVipMap != null) {
            JSONArray bypassPkg = bypassVipMap.get(pkg);
            if (bypassPkg != null) {
                LogUtil2.d(TAG, "initConfigVip found " + pkg + ",config = " + bypassPkg);
                return;
            }
        }
        String path = getAclDir(context) + "dl_vip_" + pkg + ".acl";
        File file = new File(path);

        if (bypassVipMap == null) {
            bypassVipMap = new HashMap<>();
            siVipMap = new HashMap<>();
            dlVipMap = new HashMap<>();
            sniVipMap = new HashMap<>();
        }
        JSONArray bypassList = new JSONArray();
        JSONArray siList = new JSONArray();
        JSONArray dlList = new JSONArray();
        JSONArray sniList = new JSONArray();

        if (file.exists() && file.isFile()) {
            BufferedReader bufferedReader = null;
            try {
                bufferedReader = new BufferedReader(new FileReader(file));
                String line;

                int type = 0;
                while ((line = bufferedReader.readLine()) != null) {
                    LogUtil2.d(TAG, "initConfigVip type=" + type + ", line=" + line + ";");
                    if (line.contains("[bypass_list]")) {
                        type = 1;
                        continue;
                    } else if (line.contains("[dl_list]")) {
                        type = 2;
                        continue;
                    } else if (line.contains("[si_list]")) {
                        type = 3;
                        continue;
                    } else if (line.contains("[sni_list]")) {
                        type = 4;
                        continue;
                    }
                    line = line.replaceAll("\r\n", "").replaceAll("\n", "").replaceAll("\r", "").replaceAll(" ", "");
                    if (type == 1) {
                        bypassList.put(line);
                        continue;
                    } else if (type == 2) {
                        dlList.put(line);
                        continue;
                    } else if (type == 3) {
                        siList.put(line);
                        continue;
                    } else if (type == 4) {
                        sniList.put(line);
                        continue;
                    }
                    LogUtil2.d(TAG, "initConfigVip skip, line=" + line + ";");
                }
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                if (bufferedReader != null) {
                    try {
                        bufferedReader.close();
                    } catch (IOException e1) {
                        e1.printStackTrace();
                    }
                }
            }
        }
        synchronized (bypassVipMap) {
            bypassVipMap.put(pkg, bypassList);
            siVipMap.put(pkg, siList);
            dlVipMap.put(pkg, dlList);
            sniVipMap.put(pkg, sniList);
        }
    }

    /**
     * Writes acl/dl_<pkgName>.acl and updates the non-VIP cache. An empty package name does
     * nothing. Unlike writeGlobalAcl, every section header is written even when its list is empty.
     */
    public synchronized void refreshList(Context context, String pkgName,
                                         JSONArray bypass, JSONArray dl, JSONArray si, JSONArray sni) {
        if (TextUtils.isEmpty(pkgName)) {
            return;
        }

        // Loads the cache first, so the maps are non-null and hold this package's last known
        // arrays for the comparison below.
        loadConfig(context, pkgName);

        JSONArray bypassAlias = bypassMap.get(pkgName);
        JSONArray dlAlias = dlMap.get(pkgName);
        JSONArray siAlias = siMap.get(pkgName);
        JSONArray sniAlias = sniMap.get(pkgName);

        // The file is rewritten only when JsonUtil.isSameJsonArray reports a difference in at
        // least one of the four arrays.
        if (JsonUtil.isSameJsonArray(bypass, bypassAlias)
                && JsonUtil.isSameJsonArray(dl, dlAlias)
                && JsonUtil.isSameJsonArray(si, siAlias)
                && JsonUtil.isSameJsonArray(sni, sniAlias)) {
            LogUtil2.d(TAG, "refreshList ignore the same config for " + pkgName);
            return;
        }

        List<String> bypassList = toStringList(bypass);
        List<String> dlList = toStringList(dl);
        List<String> siList = toStringList(si);
        List<String> sniList = toStringList(sni);

        OutputStreamWriter osw = null;
        try {
            String path = getAclDir(context) + "dl_" + pkgName + ".acl";
            File file = new File(path);
            if (file.exists()) {
                file.delete();
            }
            if (!file.getParentFile().exists()) {
                file.getParentFile().mkdirs();
            }
            if (!file.exists()) {
                file.createNewFile();
            }

            osw = new OutputStreamWriter(new FileOutputStream(file), "UTF-8");
            BufferedWriter bufferedWriter = new BufferedWriter(osw);
            int size;

            bufferedWriter.write("[proxy_all]");
            bufferedWriter.newLine();

            if (bypassList.size() > 0) {
                bufferedWriter.newLine();
                bufferedWriter.write("[bypass_list]");
                size = bypassList.size();
                bufferedWriter.newLine();
                for (int i = 0; i < size; i++) {
                    bufferedWriter.write(bypassList.get(i));
                    if (i != size - 1) bufferedWriter.newLine();
                }
            } else {
                bufferedWriter.newLine();
                bufferedWriter.write("[bypass_list]");
                bufferedWriter.newLine();
            }

            if (dlList.size() > 0) {
                bufferedWriter.newLine();
                bufferedWriter.write("[dl_list]");
                size = dlList.size();
                bufferedWriter.newLine();
                for (int i = 0; i < size; i++) {
                    bufferedWriter.write(dlList.get(i));
                    if (i != size - 1) bufferedWriter.newLine();
                }
            } else {
                bufferedWriter.newLine();
                bufferedWriter.write("[dl_list]");
                bufferedWriter.newLine();
            }

            // The fixed host is always written after the dl entries, even when dl is empty, so on
            // reload it is the last dl_list entry.
            try {
                Uri uri = Uri.parse("https://probd.proxy-service.example/do_not_delete/noc.gif");
                bufferedWriter.newLine();
                bufferedWriter.write(uri.getHost());
            } catch (Exception e) {
                e.printStackTrace();
            }

            if (siList.size() > 0) {
                bufferedWriter.newLine();
                bufferedWriter.write("[si_list]");
                size = siList.size();
                bufferedWriter.newLine();
                for (int i = 0; i < size; i++) {
                    bufferedWriter.write(siList.get(i));
                    if (i != size - 1) bufferedWriter.newLine();
                }
            } else {
                bufferedWriter.newLine();
                bufferedWriter.write("[si_list]");
                bufferedWriter.newLine();
            }

            // This second host falls under the si_list header just written, so on reload it is the
            // last si_list entry.
            try {
                Uri uri = Uri.parse("https://probs.proxy-service.example/do_not_delete/noc.gif");
                bufferedWriter.newLine();
                bufferedWriter.write(uri.getHost());
            } catch (Exception e) {
                e.printStackTrace();
            }

            //添加sni分流

            if (sniList.size() > 0) {
                // The sni section follows the same layout and is always the last section in the
                // file.
                bufferedWriter.newLine();
                bufferedWriter.write("[sni_list]");
                size = sniList.size();
                bufferedWriter.newLine();
                for (int i = 0; i < size; i++) {
                    bufferedWriter.write(sniList.get(i));
                    if (i != size - 1) bufferedWriter.newLine();
                }
            } else {
                bufferedWriter.newLine();
                bufferedWriter.write("[sni_list]");
                bufferedWriter.newLine();
            }

            bufferedWriter.close();
            file.setReadable(true, false);
            // After a successful write the cache holds the caller's arrays, not the filtered
            // lists. A null argument is stored as null, so the next loadConfig for this package
            // reads the file again.
            synchronized (bypassMap) {
                bypassMap.put(pkgName, bypass);
                siMap.put(pkgName, si);
                dlMap.put(pkgName, dl);
                sniMap.put(pkgName, sni);
            }
        } catch (IOException e) {
            StreamCopier.closeQuietly(osw);
            e.printStackTrace();
        }
    }

    /**
     * Same flow as refreshList, using acl/dl_vip_<pkgName>.acl and the VIP maps. This method has
     * no empty-name check before loading and writing.
     */
    public synchronized void refreshVipList(Context context, String pkgName,
                                            JSONArray bypass, JSONArray dl, JSONArray si, JSONArray sni) {
        loadVipConfig(context, pkgName);

        JSONArray bypassAlias = bypassVipMap.get(pkgName);
        JSONArray dlAlias = dlVipMap.get(pkgName);
        JSONArray siAlias = siVipMap.get(pkgName);
        JSONArray sniAlias = sniVipMap.get(pkgName);

        if (JsonUtil.isSameJsonArray(bypass, bypassAlias)
                && JsonUtil.isSameJsonArray(dl, dlAlias)
                && JsonUtil.isSameJsonArray(si, siAlias)
                && JsonUtil.isSameJsonArray(sni, sniAlias)) {
            LogUtil2.d(TAG, "refreshVipList ignore the same config for " + pkgName);
            return;
        }

        List<String> bypassList = toStringList(bypass);
        List<String> dlList = toStringList(dl);
        List<String> siList = toStringList(si);
        List<String> sniList = toStringList(sni);

        OutputStreamWriter osw = null;
        try {
            String path = getAclDir(context) + "dl_vip_" + pkgName + ".acl";
            File file = new File(path);
            if (file.exists()) {
                file.delete();
            }
            if (!file.getParentFile().exists()) {
                file.getParentFile().mkdirs();
            }
            if (!file.exists()) {
                file.createNewFile();
            }

            osw = new OutputStreamWriter(new FileOutputStream(file), "UTF-8");
            BufferedWriter bufferedWriter = new BufferedWriter(osw);
            int size;

            bufferedWriter.write("[proxy_all]");
            bufferedWriter.newLine();

            if (bypassList.size() > 0) {
                bufferedWriter.newLine();
                bufferedWriter.write("[bypass_list]");
                size = bypassList.size();
                bufferedWriter.newLine();
                for (int i = 0; i < size; i++) {
                    bufferedWriter.write(bypassList.get(i));
                    if (i != size - 1) bufferedWriter.newLine();
                }
            } else {
                bufferedWriter.newLine();
                bufferedWriter.write("[bypass_list]");
                bufferedWriter.newLine();
            }

            if (dlList.size() > 0) {
                bufferedWriter.newLine();
                bufferedWriter.write("[dl_list]");
                size = dlList.size();
                bufferedWriter.newLine();
                for (int i = 0; i < size; i++) {
                    bufferedWriter.write(dlList.get(i));
                    if (i != size - 1) bufferedWriter.newLine();
                }
            } else {
                bufferedWriter.newLine();
                bufferedWriter.write("[dl_list]");
            }

            try {
                Uri uri = Uri.parse("https://probd.proxy-service.example/do_not_delete/noc.gif");
                bufferedWriter.newLine();
                bufferedWriter.write(uri.getHost());
            } catch (Exception e) {
                e.printStackTrace();
            }

            if (siList.size() > 0) {
                bufferedWriter.newLine();
                bufferedWriter.write("[si_list]");
                size = siList.size();
                bufferedWriter.newLine();
                for (int i = 0; i < size; i++) {
                    bufferedWriter.write(siList.get(i));
                    if (i != size - 1) bufferedWriter.newLine();
                }
            } else {
                bufferedWriter.newLine();
                bufferedWriter.write("[si_list]");
            }


            try {
                Uri uri = Uri.parse("https://probs.proxy-service.example/do_not_delete/noc.gif");
                bufferedWriter.newLine();
                bufferedWriter.write(uri.getHost());
            } catch (Exception e) {
                e.printStackTrace();
            }

            //添加sni分流

            if (sniList.size() > 0) {
                bufferedWriter.newLine();
                bufferedWriter.write("[sni_list]");
                size = sniList.size();
                bufferedWriter.newLine();
                for (int i = 0; i < size; i++) {
                    bufferedWriter.write(sniList.get(i));
                    if (i != size - 1) bufferedWriter.newLine();
                }
            } else {
                bufferedWriter.newLine();
                bufferedWriter.write("[sni_list]");
                bufferedWriter.newLine();
            }

            bufferedWriter.close();
            file.setReadable(true, false);
            // The VIP cache takes the caller's arrays only after the file is closed and made
            // readable; if an IOException occurs earlier, the cache is left unchanged.
            synchronized (bypassVipMap) {
                bypassVipMap.put(pkgName, bypass);
                siVipMap.put(pkgName, si);
                dlVipMap.put(pkgName, dl);
                sniVipMap.put(pkgName, sni);
            }
        } catch (IOException e) {
            StreamCopier.closeQuietly(osw);
            e.printStackTrace();
        }
    }
}
