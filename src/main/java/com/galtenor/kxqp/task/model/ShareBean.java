package com.galtenor.kxqp.task.model;

import android.graphics.Bitmap;

import java.util.ArrayList;

/**
 * What a share carries to WeChat, QQ, Qzone or Weibo: title, text, target url, and a thumbnail
 * bitmap, image url(s) or local image path.
 */
public class ShareBean {
    private String title;
    private String content;
    private String url;
    private String appName;
    private Bitmap bitmap;
    private String imageUrl;
    private String qqLocalImage;
    private ArrayList<String> imageUrls;

    /**
     * A web page share with a thumbnail.
     */
    public static ShareBean getCommonBean(String title, String content, String url, Bitmap bitmap) {
        ShareBean bean = new ShareBean();
        bean.title = title;
        bean.content = content;
        bean.url = url;
        bean.bitmap = bitmap;
        return bean;
    }

    /**
     * A QQ share of a picture and text; the picture is given by url or by local path.
     */
    public static ShareBean getImageTextQQBean(String content, String title, String imageUrl, String url, String qqLocalImage) {
        ShareBean bean = new ShareBean();
        bean.content = content;
        bean.title = title;
        bean.imageUrl = imageUrl;
        bean.url = url;
        bean.qqLocalImage = qqLocalImage;
        return bean;
    }

    /**
     * A Qzone share of text with pictures.
     */
    public static ShareBean getImageTextQQZone(String title, String content, String url, ArrayList<String> imageUrls) {
        ShareBean bean = new ShareBean();
        bean.title = title;
        bean.content = content;
        bean.url = url;
        bean.imageUrls = imageUrls;
        return bean;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getAppName() {
        return appName;
    }

    public void setAppName(String appName) {
        this.appName = appName;
    }

    public Bitmap getBitmap() {
        return bitmap;
    }

    public void setBitmap(Bitmap bitmap) {
        this.bitmap = bitmap;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public String getQqLocalImage() {
        return qqLocalImage;
    }

    public ArrayList<String> getImageUrls() {
        return imageUrls;
    }
}
