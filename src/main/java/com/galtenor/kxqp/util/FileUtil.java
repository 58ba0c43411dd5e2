package com.galtenor.kxqp.util;

import java.io.ObjectInputStream;
import java.util.HashMap;
import java.util.List;
import java.util.ArrayList;
import java.io.InputStreamReader;
import java.io.BufferedReader;
import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

public class FileUtil {

    private static final String TAG = "FileUtil";

    /**
     * Copies the stream to dist, creating missing parent directories, and closes the stream once
     * copying finishes. A null stream or empty path returns false without touching the file
     * system.
     */
    public static boolean copyFile(InputStream in, String dist) {
        Log.d(TAG, "copyFile: " + in + ", " + dist);
        if (in == null || TextUtils.isEmpty(dist)) {
            return false;
        }

        try {
            File file = new File(dist);
            File parentFile = file.getParentFile();
            if (!parentFile.exists()) {
                parentFile.mkdirs();
            }

            try (InputStream input = in; FileOutputStream fos = new FileOutputStream(dist)) {
                byte[] bt = new byte[1024];
                int c;
                // Copies in 1024-byte chunks and stops at the first read that returns 0 or -1.
                while ((c = input.read(bt)) > 0) {
                    fos.write(bt, 0, c); //将内容写到新文件当中
                }
            }

            return true;
        } catch (Exception e) {
            Log.d(TAG, "copyFile: " + e.getMessage());
            e.printStackTrace();
            return false;
        }
    }
    /**
     * A file is copied directly. For a directory, each child is copied into dist/childName, but
     * the call still returns false because fis stays null.
     */
    public static boolean copyFile(String src, String dist) {
        Log.d(TAG, "copyFile: = " + src + ", " + dist);
        try {
            File fsrc = new File(src);
            File fdist = new File(dist);
            FileInputStream fis = null;
            if (fsrc.isFile()) { //只是文件，不是目录
                fis = new FileInputStream(new File(src));
            } else if (fsrc.isDirectory()) { //是目录
                // If listFiles returns null, the loop throws, the outer catch handles it, and the
                // result is false.
                File[] files = fsrc.listFiles();
                for (File file : files) {
                    copyFile(file.getAbsolutePath(), fdist.getAbsolutePath() + File.separator + file.getName());
                }
            }

            if (fis == null) {
                return false;
            }
            Log.d(TAG, "copyFile: inputStream = " + fis + ", " + dist);
            return copyFile(fis, dist);
        } catch (Exception e) {
            e.printStackTrace();
            Log.d(TAG, "copyFile: exception = " + e.getMessage());
            return false;
        }
    }

    /**
     * 删除所有文件
     * */
    public static void deleteAll(File file) {
        Log.d(TAG, "deleteAll: " + file);
        if(file.isFile()) {
            file.delete();
            return;
        }

        File[] files = file.listFiles();

        if(files != null){
            for(File f : files){
                deleteAll(f);
            }
        }

        file.delete();
    }

    /**
     * 检测apk是否完整，无法打开则删除
     * */
    public static void checkApkFileStatus(File file) {
        if (file.isDirectory()) {//如果是目录，无需检测
            return;
        }

        ZipFile apkZip = null;
        try {
            apkZip = new ZipFile(file.getAbsolutePath());
            ZipEntry entry = apkZip.getEntry("classes.dex");

            if (entry != null) {//存在classes.dex文件
                return;
            }

            LogUtil.d(TAG, "no classes.dex continue apk = " + file.getAbsolutePath());
        } catch (IOException e) {
            e.printStackTrace();
            Log.e(TAG, "checkApkComplete: has exception = " + e.getMessage() + ", " + file.getAbsolutePath());
            //删除文件
            file.delete();
        } catch (Exception e) {
            e.printStackTrace();
            Log.e(TAG, "checkApkComplete: has exception = " + e.getMessage() + ", " + file.getAbsolutePath());
            //删除文件
            file.delete();
        } finally {
            // Runs on every path, including the early return when classes.dex is found.
            if (apkZip != null) {
                try {
                    apkZip.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    // ---- deleting ----

    /**
     * Deletes a file, or a folder with everything in it. False when nothing is there or something
     * stays.
     */
    public static boolean deleteFile(File file) {
        if (file == null || !file.exists()) {
            return false;
        }
        deleteAll(file);
        return !file.exists();
    }

    public static boolean deleteFile(String path) {
        return !TextUtils.isEmpty(path) && deleteFile(new File(path));
    }

    public static boolean delete(String path) {
        return deleteFile(path);
    }

    public static boolean deleteDir(String path) {
        return deleteFile(path);
    }

    public static boolean deleteDir(File dir) {
        return deleteDirectory(dir);
    }

    public static boolean deleteDirectory(File dir) {
        return deleteFile(dir);
    }

    public static boolean deleteDirectory(String path) {
        return deleteFile(path);
    }

    public static boolean deleteRecursively(File file) {
        return deleteFile(file);
    }

    public static boolean deleteRecursively(String path) {
        return deleteFile(path);
    }

    public static boolean deleteRecursive(String path) {
        return deleteFile(path);
    }

    public static boolean deletePath(String path) {
        return deleteFile(path);
    }

    public static boolean deleteFiles(String path) {
        return deleteFile(path);
    }

    public static boolean deleteFileDir(File dir) {
        return deleteFile(dir);
    }

    public static boolean deleteFileDir(String path) {
        return deleteFile(path);
    }

    /**
     * Like deleteFile, but never throws.
     */
    public static void deleteQuietly(String path) {
        try {
            deleteFile(path);
        } catch (Exception ignored) {
        }
    }

    /**
     * Deletes what the folder holds and keeps the folder.
     */
    public static void clearDirectory(String path) {
        if (TextUtils.isEmpty(path)) {
            return;
        }
        File[] files = new File(path).listFiles();
        if (files != null) {
            for (File f : files) {
                deleteAll(f);
            }
        }
    }

    // ---- digests ----

    /**
     * Lower-case hex MD5 of the stream, which is closed; null on a read error.
     */
    public static String computeMd5FromSteam(InputStream in) {
        if (in == null) {
            return null;
        }
        try {
            java.security.MessageDigest digest = java.security.MessageDigest.getInstance("MD5");
            byte[] buffer = new byte[8192];
            int len;
            while ((len = in.read(buffer)) != -1) {
                digest.update(buffer, 0, len);
            }
            StringBuilder sb = new StringBuilder();
            for (byte b : digest.digest()) {
                sb.append(String.format("%02x", b & 0xff));
            }
            return sb.toString();
        } catch (Exception e) {
            Log.e(TAG, "computeMd5FromSteam: " + e);
            return null;
        } finally {
            try {
                in.close();
            } catch (IOException ignored) {
            }
        }
    }

    /**
     * Lower-case hex MD5 of the file; null when it is missing or unreadable.
     */
    public static String getFileMd5(String path) {
        if (TextUtils.isEmpty(path) || !new File(path).isFile()) {
            return null;
        }
        try {
            return computeMd5FromSteam(new FileInputStream(path));
        } catch (IOException e) {
            return null;
        }
    }

    public static String getMd5(String path) {
        return getFileMd5(path);
    }

    public static String computeFileMd5(String path) {
        return getFileMd5(path);
    }

    public static String computeMd5(String path) {
        return getFileMd5(path);
    }

    // ---- writing and copying ----

    /**
     * Writes the text (UTF-8) over the file, creating its folder.
     */
    public static boolean writeString(File file, String text) {
        if (file == null || text == null) {
            return false;
        }
        File parent = file.getParentFile();
        if (parent != null && !parent.exists()) {
            parent.mkdirs();
        }
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(text.getBytes("UTF-8"));
            return true;
        } catch (IOException e) {
            Log.e(TAG, "writeString: " + e);
            return false;
        }
    }

    public static boolean writeToFile(File file, String text) {
        return writeString(file, text);
    }

    public static boolean writeStreamToFile(InputStream in, String path) {
        return copyFile(in, path);
    }

    public static boolean copyToFile(InputStream in, String path) {
        return copyFile(in, path);
    }

    /**
     * Makes the folders above the path.
     */
    public static boolean ensureDirectory(String path) {
        if (TextUtils.isEmpty(path)) {
            return false;
        }
        File parent = new File(path).getParentFile();
        return parent != null && (parent.exists() || parent.mkdirs());
    }

    public static boolean renameFile(String from, String to) {
        if (TextUtils.isEmpty(from) || TextUtils.isEmpty(to)) {
            return false;
        }
        File dest = new File(to);
        if (dest.exists()) {
            dest.delete();
        }
        return new File(from).renameTo(dest);
    }

    // ---- listing ----

    public static boolean isFileExists(String dir, String name) {
        return !TextUtils.isEmpty(dir) && name != null && new File(dir, name).exists();
    }

    /**
     * The names of the files in the folder; empty when it has none.
     */
    public static java.util.List<String> listFiles(String dir) {
        java.util.List<String> names = new java.util.ArrayList<>();
        String[] list = TextUtils.isEmpty(dir) ? null : new File(dir).list();
        if (list != null) {
            java.util.Collections.addAll(names, list);
        }
        return names;
    }

    /**
     * The names in the folder that end with the suffix.
     */
    public static java.util.List<String> listFileNames(String dir, String suffix) {
        java.util.List<String> names = new java.util.ArrayList<>();
        for (String name : listFiles(dir)) {
            if (suffix == null || name.endsWith(suffix)) {
                names.add(name);
            }
        }
        return names;
    }

    /**
     * The full paths of the files in the folder.
     */
    public static java.util.List<String> getFileList(String dir) {
        java.util.List<String> paths = new java.util.ArrayList<>();
        for (String name : listFiles(dir)) {
            paths.add(new File(dir, name).getAbsolutePath());
        }
        return paths;
    }

    /**
     * The first file in the folder whose name matches, or null.
     */
    public static File findFileByPattern(File dir, java.util.regex.Pattern pattern) {
        File[] files = dir == null ? null : dir.listFiles();
        if (files != null) {
            for (File f : files) {
                if (pattern.matcher(f.getName()).matches()) {
                    return f;
                }
            }
        }
        return null;
    }

    /**
     * The packages listed one per line in the "&lt;packageName&gt;_top_list" file of the app's files
     * folder; empty when the file is missing or unreadable.
     */
    public static List<String> readTopList(Context context, String packageName) {
        List<String> list = new ArrayList<>();
        File file = new File(context.getFilesDir(), packageName + "_top_list");
        if (!file.isFile()) {
            return list;
        }
        try (BufferedReader reader = new BufferedReader(new InputStreamReader(new FileInputStream(file), "UTF-8"))) {
            String line;
            while ((line = reader.readLine()) != null) {
                line = line.trim();
                if (!line.isEmpty()) {
                    list.add(line);
                }
            }
        } catch (IOException e) {
            Log.e("FileUtil", "readTopList: " + e);
        }
        return list;
    }

    /**
     * Makes the package's folder under the apk folder (where getTempApkPath puts its copies), so
     * the update downloads that follow have a place.
     */
    public static boolean prepareForPackage(Context context, String packageName) {
        File dir = new File(com.galtenor.kxqp.gs.util.PathUtil.getApkDirPath(context) + packageName);
        return dir.isDirectory() || dir.mkdirs();
    }

    /**
     * Whether the file opens as a zip archive (a copied jar or apk is whole).
     */
    public static boolean isZipFile(Context context, String path) {
        if (TextUtils.isEmpty(path) || !new File(path).isFile()) {
            return false;
        }
        try (ZipFile zipFile = new ZipFile(path)) {
            return zipFile.size() >= 0;
        } catch (IOException e) {
            Log.e("FileUtil", "isZipFile: " + e);
            return false;
        }
    }

    /**
     * The HashMap serialized in the file (the old game-type files); empty when the file is missing
     * or holds something else.
     */
    @SuppressWarnings("unchecked")
    public static <V> HashMap<String, V> readMap(String path, Context context) {
        File file = new File(path);
        if (file.isFile()) {
            try (ObjectInputStream in = new ObjectInputStream(new FileInputStream(file))) {
                Object value = in.readObject();
                if (value instanceof HashMap) {
                    return (HashMap<String, V>) value;
                }
            } catch (Exception e) {
                Log.e("FileUtil", "readMap: " + e);
            }
        }
        return new HashMap<>();
    }

    /**
     * Copies the native library libName (every library when empty) of the device's first ABI
     * from this app's apk into destDir. Returns false when nothing was copied.
     */
    public static boolean copyLibrary(String libName, Context context, String destDir) {
        String abi = android.os.Build.SUPPORTED_ABIS.length > 0 ? android.os.Build.SUPPORTED_ABIS[0] : "";
        String prefix = "lib/" + abi + "/";
        boolean copied = false;
        try (ZipFile apk = new ZipFile(context.getApplicationInfo().sourceDir)) {
            java.util.Enumeration<? extends ZipEntry> entries = apk.entries();
            while (entries.hasMoreElements()) {
                ZipEntry entry = entries.nextElement();
                String name = entry.getName();
                if (entry.isDirectory() || !name.startsWith(prefix)) {
                    continue;
                }
                String fileName = name.substring(prefix.length());
                if (!TextUtils.isEmpty(libName) && !TextUtils.equals(fileName, libName)) {
                    continue;
                }
                copied |= copyFile(apk.getInputStream(entry), new File(destDir, fileName).getAbsolutePath());
            }
        } catch (IOException e) {
            Log.e(TAG, "copyLibrary: " + e);
        }
        return copied;
    }

    /**
     * Writes the proxy config fileName into the app's data folder: the local proxy port the
     * package's traffic goes to, and whether the game is accelerated. An empty name writes
     * nothing.
     */
    public static boolean prepareProxyConfig(Context context, String fileName, String localPort, String pkgName, boolean accelerate) {
        if (TextUtils.isEmpty(fileName)) {
            return false;
        }
        String text = "proxy=socks5://127.0.0.1:" + localPort + "\n"
                + "package=" + pkgName + "\n"
                + "accelerate=" + accelerate + "\n";
        return writeString(new File(com.galtenor.kxqp.gs.util.PathUtil.getDataPkgPath(context), fileName), text);
    }

    /**
     * Copies each source file into destDir under its own name and adds the path of every copy
     * that succeeded to result.
     */
    public static void copyFiles(List<String> sources, List<String> result, String destDir) {
        for (String source : sources) {
            String dest = new File(destDir, new File(source).getName()).getAbsolutePath();
            try {
                if (copyFile(new FileInputStream(source), dest)) {
                    result.add(dest);
                }
            } catch (IOException e) {
                Log.e(TAG, "copyFiles: " + source + ", " + e);
            }
        }
    }

    /**
     * True when every source has a copy of the same length; a copy that differs is deleted.
     */
    public static boolean checkCopiedFiles(List<String> sources, List<String> copies) {
        boolean allCopied = sources.size() == copies.size();
        for (String copy : copies) {
            File copyFile = new File(copy);
            boolean same = false;
            for (String source : sources) {
                File sourceFile = new File(source);
                if (sourceFile.getName().equals(copyFile.getName())) {
                    same = sourceFile.length() == copyFile.length();
                    break;
                }
            }
            if (!same) {
                copyFile.delete();
                allCopied = false;
            }
        }
        return allCopied;
    }

    /**
     * Looks for the listed entries in the apk. [0]: fewer than num of them are in it; [1]: the
     * apk file exists.
     */
    public static boolean[] matchFiles(List<String> entryNames, String apkPath, int num) {
        boolean[] result = new boolean[2];
        File apk = new File(apkPath);
        result[1] = apk.isFile();
        int found = 0;
        if (result[1]) {
            try (ZipFile zip = new ZipFile(apk)) {
                for (String name : entryNames) {
                    if (zip.getEntry(name) != null) {
                        found++;
                    }
                }
            } catch (IOException e) {
                Log.e(TAG, "matchFiles: " + apkPath + ", " + e);
            }
        }
        result[0] = found < num;
        return result;
    }

    /** Makes the file readable by all, so an installer of another process can open the copy. */
    public static boolean setPermissions(String path) {
        if (TextUtils.isEmpty(path)) {
            return false;
        }
        return new File(path).setReadable(true, false);
    }

    /**
     * Unpacks a download that arrived gzip-compressed (it starts with the gzip magic 1f 8b) in
     * place. Returns false when the file is no gzip file or can't be unpacked; it is then left as
     * it was.
     */
    public static boolean decodeFile(String path) {
        File file = new File(path);
        try (InputStream head = new FileInputStream(file)) {
            if (head.read() != 0x1f || head.read() != 0x8b) {
                return false;
            }
        } catch (IOException e) {
            return false;
        }
        File unpacked = new File(path + ".unpack");
        try (InputStream in = new java.util.zip.GZIPInputStream(new FileInputStream(file));
             FileOutputStream out = new FileOutputStream(unpacked)) {
            byte[] buffer = new byte[64 * 1024];
            int n;
            while ((n = in.read(buffer)) > 0) {
                out.write(buffer, 0, n);
            }
        } catch (IOException e) {
            Log.e(TAG, "decodeFile: " + path + ", " + e);
            unpacked.delete();
            return false;
        }
        return file.delete() && unpacked.renameTo(file);
    }

    /**
     * The md5 of the obb file; when it equals the expected one it is stored for the package, so
     * later checks need not hash the file again.
     */
    public static String computeObbMd5(Context context, String path, String packageName, String expectedMd5) {
        String md5 = getFileMd5(path);
        if (!TextUtils.isEmpty(md5) && TextUtils.equals(md5, expectedMd5)) {
            com.galtenor.kxqp.util.master.GamePluginUtils.saveObbInfo(context, new File(path), packageName, 0, md5, null);
        }
        return md5;
    }

    /**
     * The file hash in the form the store's obb hash is compared in (Arrays.toString of the
     * digest); stored for the package when it equals the expected one. Null when unreadable.
     */
    public static String computeObbSha(Context context, String path, String packageName, String expectedSha) {
        byte[] hash = com.galtenor.kxqp.gs.download.hash.FileHashUtil.calculateHash(new File(path));
        if (hash == null) {
            return null;
        }
        String sha = java.util.Arrays.toString(hash);
        if (TextUtils.equals(sha, expectedSha)) {
            com.galtenor.kxqp.util.master.GamePluginUtils.saveObbInfo(context, new File(path), packageName, 0, null, sha);
        }
        return sha;
    }

    /**
     * providers.jar is installed by another process (the downloads provider), so its copy is made
     * readable by all.
     */
    public static boolean processProvidersJar(String path) {
        return setPermissions(path);
    }

    /**
     * Zips every file under srcDir (sub-directories kept as paths) into destDir/name.zip. The zip
     * itself is skipped when it lies inside srcDir. Returns false when nothing could be written.
     */
    public static boolean zipFolder(String srcDir, String destDir, String name) {
        File src = new File(srcDir);
        if (!src.isDirectory()) {
            return false;
        }
        ensureDirectory(new File(destDir, name + ".zip").getAbsolutePath());
        File zip = new File(destDir, name + ".zip");
        zip.delete();
        try (java.util.zip.ZipOutputStream out = new java.util.zip.ZipOutputStream(new FileOutputStream(zip))) {
            zipInto(out, src, "", zip);
            return true;
        } catch (IOException e) {
            Log.e(TAG, "zipFolder: " + srcDir + ", " + e);
            zip.delete();
            return false;
        }
    }

    private static void zipInto(java.util.zip.ZipOutputStream out, File dir, String prefix, File skip) throws IOException {
        File[] files = dir.listFiles();
        if (files == null) {
            return;
        }
        byte[] buffer = new byte[16 * 1024];
        for (File f : files) {
            if (f.equals(skip)) {
                continue;
            }
            if (f.isDirectory()) {
                zipInto(out, f, prefix + f.getName() + "/", skip);
                continue;
            }
            out.putNextEntry(new ZipEntry(prefix + f.getName()));
            try (InputStream in = new FileInputStream(f)) {
                int n;
                while ((n = in.read(buffer)) > 0) {
                    out.write(buffer, 0, n);
                }
            }
            out.closeEntry();
        }
    }

    /** A new, empty jpeg file for the camera to write into, in the app's picture cache. */
    public static File createCameraFile(Context context) {
        File dir = context.getExternalCacheDir() != null ? context.getExternalCacheDir() : context.getCacheDir();
        File pictures = new File(dir, "camera");
        pictures.mkdirs();
        return new File(pictures, "IMG_" + System.currentTimeMillis() + ".jpg");
    }

    /** The content uri other apps may write to, through the app's file provider. */
    public static android.net.Uri getUriForFile(Context context, File file) {
        return androidx.core.content.FileProvider.getUriForFile(context, context.getPackageName() + ".fileProvider", file);
    }

    /**
     * The read/write/execute bits of every file under dir, as [{"path": relative path, "r", "w",
     * "x"}], so restorePermissions can give them back after the data went through a zip.
     */
    public static org.json.JSONArray buildPermissionJson(File dir) {
        org.json.JSONArray array = new org.json.JSONArray();
        collectPermissions(array, dir, "");
        return array;
    }

    private static void collectPermissions(org.json.JSONArray array, File dir, String prefix) {
        File[] files = dir.listFiles();
        if (files == null) {
            return;
        }
        for (File f : files) {
            String path = prefix + f.getName();
            try {
                array.put(new org.json.JSONObject().put("path", path)
                        .put("r", f.canRead()).put("w", f.canWrite()).put("x", f.canExecute()));
            } catch (org.json.JSONException ignored) {
            }
            if (f.isDirectory()) {
                collectPermissions(array, f, path + "/");
            }
        }
    }

    /** Gives the files under dir the bits recorded by buildPermissionJson. */
    public static void restorePermissions(File dir, org.json.JSONArray permissions) {
        for (int i = 0; i < permissions.length(); i++) {
            org.json.JSONObject item = permissions.optJSONObject(i);
            if (item == null) {
                continue;
            }
            File f = new File(dir, item.optString("path"));
            if (!f.exists()) {
                continue;
            }
            f.setReadable(item.optBoolean("r", true));
            f.setWritable(item.optBoolean("w", true));
            f.setExecutable(item.optBoolean("x", false));
        }
    }

    /** Records the game waiting to be migrated in, with its cpu (0: 32-bit, 1: 64-bit). */
    public static void recordMigrate(String pkg, int cpu) {
        try {
            writeString(new File(com.galtenor.kxqp.gs.util.PathUtil.getMigrateTempDataPath()),
                    new org.json.JSONObject().put("pkg", pkg).put("cpu", cpu).toString());
        } catch (org.json.JSONException e) {
            Log.e(TAG, "recordMigrate: " + e);
        }
    }

    /** The record of recordMigrate as a Bundle ("pkg", "cpu"), or null when there is none. */
    public static android.os.Bundle getMigrateInfo() {
        File file = new File(com.galtenor.kxqp.gs.util.PathUtil.getMigrateTempDataPath());
        if (!file.exists()) {
            return null;
        }
        try (BufferedReader reader = new BufferedReader(new InputStreamReader(new FileInputStream(file)))) {
            StringBuilder text = new StringBuilder();
            String line;
            while ((line = reader.readLine()) != null) {
                text.append(line);
            }
            org.json.JSONObject json = new org.json.JSONObject(text.toString());
            android.os.Bundle bundle = new android.os.Bundle();
            bundle.putString("pkg", json.optString("pkg"));
            bundle.putInt("cpu", json.optInt("cpu"));
            return bundle;
        } catch (IOException | org.json.JSONException e) {
            return null;
        }
    }

    public static void collectFiles(List<String> sources, List<String> result, String destDir) {
        copyFiles(sources, result, destDir);
    }

    public static boolean filterFiles(List<String> sources, List<String> copies) {
        return checkCopiedFiles(sources, copies);
    }

    public static boolean verifyFiles(List<String> sources, List<String> copies) {
        return checkCopiedFiles(sources, copies);
    }

    /**
     * The main types of the packages as the legacy "game" type file holds them; a package the file
     * does not name gets defaultType.
     */
    public static java.util.Map<String, Integer> getPkgTypeMap(Context context, List<String> pkgs, int defaultType) {
        HashMap<String, Integer> stored = readMap(com.galtenor.kxqp.gs.util.PathUtil.getGameResTypePath(context, "game"), context);
        java.util.Map<String, Integer> result = new HashMap<>();
        for (String pkg : pkgs) {
            Integer type = stored.get(pkg);
            result.put(pkg, type != null ? type : defaultType);
        }
        return result;
    }
}
