package com.galtenor.kxqp;

import org.xmlpull.v1.XmlPullParser;

/**
 * One update the server offers (an <info> entry of the update answer, or the virtual machine
 * update of checkSdkUpdate): what it is, where to get it and how to check it.
 */
public class DownloadTask {
    /** Type of the virtual machine component's update. */
    public static final String TYPE_VM = "vm";

    public String type;
    public boolean force;
    public String url;
    public String version;
    public String size;
    public String md5;
    public String updateMessage;
    public int forceUpdateVm;

    public DownloadTask() {
    }

    public DownloadTask(String type, boolean force, String url, String version, String size, String md5) {
        this.type = type;
        this.force = force;
        this.url = url;
        this.version = version;
        this.size = size;
        this.md5 = md5;
    }

    /**
     * Reads the current <info> element (attributes tp, flag, source, vcode, vsize, vmd5); null
     * when one of them is missing.
     */
    public static DownloadTask fromXml(XmlPullParser parser, String tag) {
        String type = parser.getAttributeValue(null, "tp");
        String flag = parser.getAttributeValue(null, "flag");
        String url = parser.getAttributeValue(null, "source");
        String version = parser.getAttributeValue(null, "vcode");
        String size = parser.getAttributeValue(null, "vsize");
        String md5 = parser.getAttributeValue(null, "vmd5");
        if (type == null || flag == null || url == null || version == null || size == null || md5 == null) {
            android.util.Log.d(tag, "fromXml: incomplete info element");
            return null;
        }
        return new DownloadTask(type, "1".equals(flag), url, version, size, md5);
    }

    @Override
    public String toString() {
        return "DownloadTask{type=" + type + ", force=" + force + ", url=" + url + ", version=" + version
                + ", size=" + size + ", md5=" + md5 + '}';
    }
}
