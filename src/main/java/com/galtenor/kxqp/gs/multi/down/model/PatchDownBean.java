/*
 * Download info for an OBB file or a patch package. To DownBean it adds the version and checksum
 * of the old package the patch applies to, plus an optional nested target OBB task. The three
 * string constants are a key pair and a file suffix for callers, and none of them is read here.
 * copyFrom extends the base copy with the extra fields, and toString prints a shorter list than
 * DownBean's, including the nested tasks.
 */
package com.galtenor.kxqp.gs.multi.down.model;

import java.util.Arrays;

/**
 * OBB或补丁包下载信息
 */

public class PatchDownBean extends DownBean {

    public static final String KEY_SELF = "diff";//自身
    public static final String KEY_OLD_MD5 = "oldMd5";//名称
    public static final String KEY_SUFFIX = ".diff";//文件格式

    //旧包版本号
    public int oldVer;
    //旧包md5
    public String oldMd5;
    //OBB目标数据
    public DownBean targetObb;

    /**
     * Overload, not override, of DownBean.copyFrom: it runs only when the argument's static type
     * is PatchDownBean, and through a DownBean-typed reference only the base fields are copied.
     * The inherited fields are copied first.
     */
    public void copyFrom(PatchDownBean bean) {
        super.copyFrom(bean);
        this.oldVer = bean.oldVer;
        this.oldMd5 = bean.oldMd5;
        if (bean.targetObb != null) {
            this.targetObb = new DownBean();
            this.targetObb.copyFrom(bean);
        }
        this.targetObb = bean.targetObb;
    }

    @Override
    public String toString() {
        return "PatchDownBean{" +
                "oldVer=" + oldVer +
                ", oldMd5='" + oldMd5 + '\'' +
                ", name='" + name + '\'' +
                ", downloadUrl='" + downloadUrl + '\'' +
                ", downloadUrl2='" + downloadUrl2 + '\'' +
                ", packageName='" + packageName + '\'' +
                ", index=" + index +
                ", size=" + size +
                ", threadNum=" + threadNum +
                ", startPos=" + Arrays.toString(startPos) +
                ", endPos=" + Arrays.toString(endPos) +
                ", downloadState=" + downloadState +
                ", md5='" + md5 + '\'' +
                ", filePath='" + filePath + '\'' +
                ", count=" + count +
                ", type=" + type +
                ", downloadErrorCount=" + downloadErrorCount +
                ", versionCode=" + versionCode +
                ", group=" + group +
                ", patchDownBean=" + patchDownBean +
                ", targetObb=" + targetObb +
                '}';
    }
}
