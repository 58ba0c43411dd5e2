package com.galtenor.kxqp.gs.discover.model;

/**
 * 文件上传凭证：token 为上传令牌，upload 为上传地址，domain 为上传后文件的访问域名
 */
public class UploadWrap {
    public String token;
    public String upload;
    public String domain;
}
