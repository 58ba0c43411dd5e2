package com.galtenor.kxqp.gs.bean;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A game that a plug-in asks to open in Google Play: its package, the areas it is limited to
 * (comma separated), its icon and its name. UIWrapperProvider hands it to DialogActivity in a Bundle.
 */
public class JumpGpBean implements Parcelable {
    private String pkg;
    private String area;
    private String icon;
    private String name;

    public JumpGpBean() {
    }

    protected JumpGpBean(Parcel in) {
        pkg = in.readString();
        area = in.readString();
        icon = in.readString();
        name = in.readString();
    }

    public static final Creator<JumpGpBean> CREATOR = new Creator<JumpGpBean>() {
        @Override
        public JumpGpBean createFromParcel(Parcel in) {
            return new JumpGpBean(in);
        }

        @Override
        public JumpGpBean[] newArray(int size) {
            return new JumpGpBean[size];
        }
    };

    public String getPkg() {
        return pkg;
    }

    public void setPkg(String pkg) {
        this.pkg = pkg;
    }

    public String getArea() {
        return area;
    }

    public void setArea(String area) {
        this.area = area;
    }

    public String getIcon() {
        return icon;
    }

    public void setIcon(String icon) {
        this.icon = icon;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(pkg);
        dest.writeString(area);
        dest.writeString(icon);
        dest.writeString(name);
    }

    @Override
    public String toString() {
        return "JumpGpBean{pkg='" + pkg + "', area='" + area + "', icon='" + icon + "', name='" + name + "'}";
    }
}
