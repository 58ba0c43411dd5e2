package com.galtenor.kxqp.gs.qiniu;

/**
 * An upload token from user/getuploadtoken: the token, where files are posted (uploadPath) and the
 * address an uploaded key is read back under (uploadDomain + key).
 */
public class QiniuToken {
    public String token;
    public String uploadPath;
    public String uploadDomain;

    @Override
    public String toString() {
        return "QiniuToken{token='" + token + "', uploadPath='" + uploadPath + "', uploadDomain='" + uploadDomain + "'}";
    }
}
