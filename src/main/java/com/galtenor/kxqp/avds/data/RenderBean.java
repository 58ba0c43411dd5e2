package com.galtenor.kxqp.avds.data;

/**
 * The content of a self-rendered ad: texts, icon and image, and whether it promotes an app.
 */
public class RenderBean {
    private String title;
    private String description;
    private String adIconUrl;
    private String imageUrl;
    private boolean app;

    public RenderBean(String title, String description, String adIconUrl, String imageUrl, boolean app) {
        this.title = title;
        this.description = description;
        this.adIconUrl = adIconUrl;
        this.imageUrl = imageUrl;
        this.app = app;
    }

    public String getTitle() {
        return title;
    }

    public String getDescription() {
        return description;
    }

    public String getAdIconUrl() {
        return adIconUrl;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public boolean isApp() {
        return app;
    }
}
