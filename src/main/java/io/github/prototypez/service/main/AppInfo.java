package io.github.prototypez.service.main;

/**
 * App data another module hands to IDownloadView.setAppInfo.
 */
public class AppInfo {
    public String pkg;
    public String name;
    public String size;
    public double star;
    public String ver;
    public String icon;
    public String desc;
    public int stream;
    public int online;
    public int lowgms;
    public String[] area;
    public String minsdk;
    public String minsdkName;
    public int gms;
    public String cpu;
    public String price;
    public String apkfrom;
    public int isshowload;
}
