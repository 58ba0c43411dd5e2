package com.android.app.network.multi.down.check;

import android.text.TextUtils;

import com.android.app.network.multi.down.core.DownloadInfo;

import java.io.FileInputStream;
import java.io.InputStream;
import java.security.MessageDigest;

/**
 * Checks a finished download against the MD5 of its record; a record without an MD5 passes.
 * Registered with DownloadManager2 under getName(), which records name in checkerName.
 */
public class FileChecker implements com.android.app.network.multi.down.FileChecker {

    public String getName() {
        return getClass().getName();
    }

    @Override
    public boolean check(com.android.app.network.multi.down.bean.DownloadInfo data, String path) {
        if (data instanceof DownloadInfo) {
            return check((DownloadInfo) data, path);
        }
        return md5Matches(data.info.md5, path);
    }

    public boolean check(DownloadInfo data, String path) {
        return md5Matches(data.record.md5, path);
    }

    private static boolean md5Matches(String md5, String path) {
        if (TextUtils.isEmpty(md5)) {
            return true;
        }
        try (InputStream in = new FileInputStream(path)) {
            MessageDigest digest = MessageDigest.getInstance("MD5");
            byte[] buf = new byte[8192];
            int n;
            while ((n = in.read(buf)) > 0) {
                digest.update(buf, 0, n);
            }
            StringBuilder sb = new StringBuilder();
            for (byte b : digest.digest()) {
                sb.append(String.format("%02x", b));
            }
            return md5.equalsIgnoreCase(sb.toString());
        } catch (Exception e) {
            return false;
        }
    }
}
