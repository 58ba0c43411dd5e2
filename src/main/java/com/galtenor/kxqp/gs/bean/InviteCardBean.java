/*
 * Serializable invite-card data: card image and QR links, a page link, the owner, app name, logo
 * URL and download count, a custom flag, and a summary. The decoded logo bitmap is transient, so
 * it is not kept through serialization. equals and hashCode cover the same fields, logo included,
 * so equal cards hash alike.
 */
package com.galtenor.kxqp.gs.bean;

import android.graphics.Bitmap;

import java.io.Serializable;

public class InviteCardBean implements Serializable {
    /**
     * Named values for custom; the field starts at 0, which is neither until set.
     */
    public static final int CUSTOM_TRUE = 1;
    public static final int CUSTOM_FLASE = 2;
    private String apk;
    private String imageUrl;
    private String QRCodeUrl;
    private String phpLink;
    private String owner;
    private int custom;
    private String packName;
    private String appName;
    private String appLogo;
    private String downloadCount;
    /**
     * Defaults to "nothing" instead of null, so equals and hashCode see that string until it is
     * set.
     */
    private String summary = "nothing";
    /**
     * Skipped by Java serialization and null on a deserialized copy, which therefore is not equal
     * to an original whose logo is set.
     */
    private transient Bitmap logo;

    /**
     * Returns null after deserialization until setLogo is called again.
     */
    public Bitmap getLogo() {
        return logo;
    }

    public void setLogo(Bitmap logo) {
        this.logo = logo;
    }

    public String getSummary() {
        return summary;
    }

    public void setSummary(String summary) {
        this.summary = summary;
    }

    public int getCustom() {
        return custom;
    }

    public void setCustom(int custom) {
        this.custom = custom;
    }

    public String getPhpLink() {
        return phpLink;
    }

    public void setPhpLink(String phpLink) {
        this.phpLink = phpLink;
    }

    public String getPackName() {
        return packName;
    }

    public void setPackName(String packName) {
        this.packName = packName;
    }

    public String getAppName() {
        return appName;
    }

    public void setAppName(String appName) {
        this.appName = appName;
    }

    public String getAppLogo() {
        return appLogo;
    }

    public void setAppLogo(String appLogo) {
        this.appLogo = appLogo;
    }

    public String getDownloadCount() {
        return downloadCount;
    }

    public void setDownloadCount(String downloadCount) {
        this.downloadCount = downloadCount;
    }

    public String getApk() {
        return apk;
    }

    public void setApk(String apk) {
        this.apk = apk;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    public String getQRCodeUrl() {
        return QRCodeUrl;
    }

    public void setQRCodeUrl(String QRCodeUrl) {
        this.QRCodeUrl = QRCodeUrl;
    }

    public String getOwner() {
        return owner;
    }

    public void setOwner(String owner) {
        this.owner = owner;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        // Requires the exact same class, so a subclass instance is never equal to an
        // InviteCardBean.
        if (o == null || getClass() != o.getClass()) return false;

        InviteCardBean that = (InviteCardBean) o;

        // Compares the int flag first, then each string, with null matching only null.
        if (custom != that.custom) return false;
        if (imageUrl != null ? !imageUrl.equals(that.imageUrl) : that.imageUrl != null)
            return false;
        if (QRCodeUrl != null ? !QRCodeUrl.equals(that.QRCodeUrl) : that.QRCodeUrl != null)
            return false;
        if (phpLink != null ? !phpLink.equals(that.phpLink) : that.phpLink != null) return false;
        if (owner != null ? !owner.equals(that.owner) : that.owner != null) return false;
        if (apk != null ? !apk.equals(that.apk) : that.apk != null) return false;
        if (appName != null ? !appName.equals(that.appName) : that.appName != null) return false;
        if (appLogo != null ? !appLogo.equals(that.appLogo) : that.appLogo != null) return false;
        if (packName != null ? !packName.equals(that.packName) : that.packName != null)
            return false;
        if (downloadCount != null ? !downloadCount.equals(that.downloadCount) : that.downloadCount != null)
            return false;
        if (summary != null ? !summary.equals(that.summary) : that.summary != null) return false;
        // The bitmap is compared last with its own equals, null again matching only null.
        return logo != null ? logo.equals(that.logo) : that.logo == null;
    }

    @Override
    public int hashCode() {
        // Folds fields in order as result = 31 * result + h, with 0 for a null field; e.g. with
        // hashes h1 and h2 for the first two fields, the result after two steps is 31 * h1 + h2.
        int result = imageUrl != null ? imageUrl.hashCode() : 0;
        result = 31 * result + (QRCodeUrl != null ? QRCodeUrl.hashCode() : 0);
        result = 31 * result + (phpLink != null ? phpLink.hashCode() : 0);
        result = 31 * result + (owner != null ? owner.hashCode() : 0);
        result = 31 * result + (apk != null ? apk.hashCode() : 0);
        result = 31 * result + (appName != null ? appName.hashCode() : 0);
        result = 31 * result + (appLogo != null ? appLogo.hashCode() : 0);
        result = 31 * result + (packName != null ? packName.hashCode() : 0);
        result = 31 * result + (downloadCount != null ? downloadCount.hashCode() : 0);
        result = 31 * result + (summary != null ? summary.hashCode() : 0);
        result = 31 * result + custom;
        // logo hashes through the Bitmap's own hashCode, matching the equals check above.
        result = 31 * result + (logo != null ? logo.hashCode() : 0);
        return result;
    }
}
