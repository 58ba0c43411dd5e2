package com.galtenor.kxqp.gs.bean;

import android.text.TextUtils;

/**
 * An upload target handed out by the server: the package whose file goes up, the name to store
 * it under, and the host and token of the upload session.
 */
public class UpFileLoadBean {
    private String action;
    private String filename;
    private String pkg;
    private String token;
    private String host;
    /** 0: the apk of an installed app (the only kind the uploader handles). */
    private int fileType;

    public UpFileLoadBean(String action, String filename, String pkg, String token, String host) {
        this.action = action;
        this.filename = filename;
        this.pkg = pkg;
        this.token = token;
        this.host = host;
    }

    public String getAction() {
        return action;
    }

    public String getFilename() {
        return filename;
    }

    public String getPkg() {
        return pkg;
    }

    public String getToken() {
        return token;
    }

    public String getHost() {
        return host;
    }

    public int getFileType() {
        return fileType;
    }

    /** A target can be used once it names a package, a file, a host and a token. */
    public boolean isUsable() {
        return !TextUtils.isEmpty(pkg) && !TextUtils.isEmpty(filename)
                && !TextUtils.isEmpty(host) && !TextUtils.isEmpty(token);
    }
}
