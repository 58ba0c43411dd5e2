/*
 * Describes an icon entry by icon name, title and key, with a display flag. Equality depends only
 * on keyName.
 */
package com.galtenor.kxqp.gs.bean;

public class IconBean {
    public String iconName;
    public String titleName;
    public String keyName;
    public boolean display = true;

    public IconBean(String iconName, String titleName, String keyName, boolean display) {
        this.iconName = iconName;
        this.titleName = titleName;
        this.keyName = keyName;
        this.display = display;
    }

    /**
     * display keeps its field default of true.
     */
    public IconBean(String iconName, String titleName, String keyName) {
        this.iconName = iconName;
        this.titleName = titleName;
        this.keyName = keyName;
    }

    //用于比较keyName，判断某个特定的子类是否为同一个类{@link IconBean}
    @Override
    public boolean equals(Object obj) {
        // Beans with the same keyName are equal even if their titles or icons differ; for example,
        // two beans with keyName "a" compare equal. Otherwise the method falls back to identity.
        // This bean's keyName must be non-null when the other object is an IconBean.
        if (null != obj && obj instanceof IconBean && keyName.equals(((IconBean) obj).keyName)) {
            return true;
        }
        return super.equals(obj);
    }


    @Override
    public String toString() {
        return "IconBean{" +
                "iconName='" + iconName + '\'' +
                ", titleName='" + titleName + '\'' +
                ", keyName='" + keyName + '\'' +
                ", display=" + display +
                '}';
    }
}
