/*
 * Carries one download task: where to fetch it, where to save it, its checksum and size,
 * per-thread segment bounds for resuming, error counters and fields used for notifications and
 * statistics. getDownBean converts the task into a DownloadInfo and also keeps that result in the
 * downBean field. copyFrom makes this object an independent copy of another task, then rebuilds
 * the cached DownloadInfo from the copied fields. resetPos rewrites the segment start points from
 * the stored end points.
 */
package com.galtenor.kxqp.gs.multi.down.model;

import com.android.app.network.multi.down.header.HeaderInfoBuilder;
import com.android.app.network.multi.down.info.DownloadInfo;
import com.mibelor.bytedancebi.bean.BiAppUploadInfo;
import com.galtenor.kxqp.gs.multi.down.decorate.GameDecorate;
import com.galtenor.kxqp.gs.multi.down.decorate.PluginDecorate;
import com.galtenor.kxqp.util.FileUtil;
import com.galtenor.kxqp.repository.AppRepository;

import java.io.File;
import java.io.Serializable;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Description 下载TASK信息类。
 * 1. 下载任务基本信息
 * 2. 包含断点续传基础数据
 * 3. 包含通知使用的个别信息
 */

public class DownBean implements Serializable {

    /**下载显示的应用名*/
    public String appName;
    /**下载显示的名称*/
    public String name;
    /**下载地址*/
    public String downloadUrl;
    /**备用下载地址*/
    public String downloadUrl2;
    /**包名*/
    public String packageName;
    /**vip.id.extraid*/
    public int index;
    /**文件大小*/
    public long size;
    /**线程数量*/
    public int threadNum;

    /**子线程开始下载点*/
    public long[] startPos;
    /**子线程停止下载点*/
    public long[] endPos;

    /**状态*/
    public int downloadState = 0;
    /** 子状态，标识下载文件中间态 */
    public int downloadSubState = 0;
    /**MD5校验码*/
    public String md5;
    /**文件存储路径*/
    public String filePath;

    /**
     * 统计完成/进行中下载TASK数量。
     */
    public long count = 0;
    /**
     * 类型,0为通知，1为对话框显示,2普通下载,3热门应用瀑布流,4猜你喜欢，5插件，7 H5 apk
     */
    public int type;
    /**错误次数*/
    public int downloadErrorCount;

    /**
     * 存放子线程的错误数，记录子线程的请求错误的次数
     * 用来区分子线程的错误次数和整个TASK错误次数；
     */
    public Map<String, Integer> downloadTaskErrorCount = new ConcurrentHashMap<>();

    /**版本号*/
    public long versionCode;

    /**分组标志**/
    public int group = 0;
    /**补丁包下载信息*/
    public PatchDownBean patchDownBean;

    /**错误上报间隔*/
    public long lastPost = 0;
    /**正确统计间隔*/
    public long offPost = 0;
    /**错误类型，用于延时启动，成功清空*/
    public int errorType = 0;
    /** 是否需要删除之前下载的文件 */
    public boolean needRemoveFile = false;
    /** 线上下载源id */
    public String downloadSource;
    /** yalp类型 */
    public int yalp_type = 0;
    /** 应用id */
    public int appId = 0;
    /** 是否为gzip压缩 */
    public boolean isGzip = false;
    /**
     * Raw byte array; copyFrom duplicates it only when it is non-null and non-empty, and toString
     * prints it with Arrays.toString.
     */
    public byte[] SHA;
    /**
     * 分包要求命名
     */
    public String split_name;

    /**
     * 下载地址来源
     */
    public int download_special_source;
    /** 是否需要解压缩包启用 */
    public boolean isZip = false;
    //插件apk和插件游戏归类
    public int childType;
    /**
     * 统计下载游戏入口,用与阿里上报
     */
    public String extra;

    /**
     * copyFrom gives the copy its own instance through AppRepository.copyParcelable instead of
     * sharing the source's object.
     */
    public BiAppUploadInfo mBiAppUploadInfo;

    /**
     * 是否有获取某些游戏详情接口的权限问题
     */
    public boolean hasPostPermissionError = false;


    /**
     * Builds a new DownloadInfo on every call and stores it in downBean as well as returning it.
     * Type 5 selects a plugin record and any other type a game record. The record gets path,
     * checksum, URL, size, index and package name before it is handed to the DownloadInfo
     * constructor; downloadUrl2 and the display or statistics fields are not passed on.
     */
    public DownloadInfo getDownBean(){
        GameDecorate.GameRecord record = null;
        if (this.type == 5) {//如果为插件
            record = new PluginDecorate.PluginRecord();
        } else {//否则为游戏或spa
            record = new GameDecorate.GameRecord();
        }
        //task 默认支持断点续传
        record.resumeMode = 1;
        record.filePath = this.filePath;
        record.md5 = this.md5;
        record.headInfo = new HeaderInfoBuilder().build();
        record.url = this.downloadUrl;
        record.size = this.size;
        record.buildInfo(this.index, this.packageName);

        downBean = new DownloadInfo(record);
        /**
         * 已存在下载文件时，恢复断点信息
         */
        if (this.startPos != null && this.endPos != null && new File(this.filePath).exists()) {
            // Resumes only when both segment arrays exist and a file is present at filePath. The
            // file is moved to the info's temp path, then the same array objects (not copies) and
            // the thread count are handed over. If either array is missing or there is no file,
            // the info keeps whatever state its constructor gave it.
            FileUtil.renameFile(this.filePath, downBean.getTempFilePath());
            downBean.startPos = this.startPos;
            downBean.endPos = this.endPos;
            downBean.threadNum = this.threadNum;
        }
        return this.downBean;
    }

    /**
     * Last result of getDownBean; null until that method or copyFrom sets it.
     */
    public DownloadInfo downBean;

    public DownBean() {

    }

    /**
     * Makes this object a copy of bean. Strings and primitives are assigned directly. The arrays,
     * the per-thread error map, patchDownBean and mBiAppUploadInfo get new instances, so later
     * edits to one object do not reach the other through them. Where the source value is null (or
     * empty, for the map and SHA), the value already held here is kept, not cleared.
     */
    public void copyFrom(DownBean bean) {
        this.appName = bean.appName;
        this.name = bean.name;
        this.downloadUrl = bean.downloadUrl;
        this.downloadUrl2 = bean.downloadUrl2;
        this.packageName = bean.packageName;
        this.index = bean.index;
        this.size = bean.size;
        this.threadNum = bean.threadNum;
        if (bean.startPos != null) {
            this.startPos = new long[bean.startPos.length];
            for (int i = 0; i < bean.startPos.length; i++) {
                this.startPos[i] = bean.startPos[i];
            }
        }

        if (bean.endPos != null) {
            this.endPos = new long[bean.endPos.length];
            for (int i = 0; i < bean.endPos.length; i++) {
                this.endPos[i] = bean.endPos[i];
            }
        }

        this.downloadState = bean.downloadState;
        this.downloadSubState = bean.downloadSubState;
        this.md5 = bean.md5;
        this.filePath = bean.filePath;
        this.count = bean.count;
        this.type = bean.type;
        this.downloadErrorCount = bean.downloadErrorCount;

        if (bean.downloadTaskErrorCount != null && !bean.downloadTaskErrorCount.isEmpty()) {
            this.downloadTaskErrorCount = new HashMap<>(bean.downloadTaskErrorCount.size());
            for (String key : bean.downloadTaskErrorCount.keySet()) {
                this.downloadTaskErrorCount.put(key, bean.downloadTaskErrorCount.get(key));
            }
        }

        this.versionCode = bean.versionCode;
        this.group = bean.group;
        // bean.patchDownBean has the static type PatchDownBean, so this calls the PatchDownBean
        // overload of copyFrom, which also copies oldVer and oldMd5.
        if (bean.patchDownBean != null) {
            this.patchDownBean = new PatchDownBean();
            this.patchDownBean.copyFrom(bean.patchDownBean);
        }

        this.lastPost = bean.lastPost;
        this.offPost = bean.offPost;
        this.errorType = bean.errorType;
        this.needRemoveFile = bean.needRemoveFile;
        this.downloadSource = bean.downloadSource;
        this.yalp_type = bean.yalp_type;
        this.appId = bean.appId;
        this.isGzip = bean.isGzip;
        if (bean.SHA != null && bean.SHA.length > 0) {
            this.SHA = new byte[bean.SHA.length];
            for (int i = 0; i < bean.SHA.length; i++) {
                this.SHA[i] = bean.SHA[i];
            }
        }
        this.split_name = bean.split_name;
        this.download_special_source = bean.download_special_source;

        this.isZip = bean.isZip;
        this.childType = bean.childType;
        this.extra = bean.extra;
        if (bean.mBiAppUploadInfo != null){
            this.mBiAppUploadInfo = AppRepository.copyParcelable(bean.mBiAppUploadInfo);
        }

        this.hasPostPermissionError = bean.hasPostPermissionError;

        // Runs last because getDownBean reads filePath, md5, downloadUrl, size, index,
        // packageName, type, threadNum and the segment arrays copied above. The copy gets a new
        // DownloadInfo instead of the source's, and building it may move the file at filePath to
        // the temp path.
        if (bean.downBean != null) {
            this.downBean = getDownBean();
        }
    }

    /**
     * 重置多线程断点信息
     */
    public void resetPos() {
        // Leaves both arrays untouched when either is null or their lengths differ.
        if (this.startPos == null || this.endPos == null || this.startPos.length != this.endPos.length) {
            return;
        }
        // Each segment after the first starts one byte past the previous segment's end, and endPos
        // itself is not changed. Example: endPos {99, 199, 299} gives startPos {0, 100, 200}.
        // Empty arrays pass the check above and nothing changes.
        for (int i = 0; i < this.startPos.length; i++) {
            if (i == 0) {
                this.startPos[i] = 0;
            } else {
                this.startPos[i] = this.endPos[i - 1] + 1;
            }
        }
    }


    /**
     * Lists the base fields only; the error map, patchDownBean, mBiAppUploadInfo and downBean are
     * left out.
     */
    @Override
    public String toString() {
        return "DownBean{" +
                "appName='" + appName + '\'' +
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
                ", lastPost=" + lastPost +
                ", offPost=" + offPost +
                ", errorType=" + errorType +
                ", needRemoveFile=" + needRemoveFile +
                ", downloadSource='" + downloadSource + '\'' +
                ", yalp_type=" + yalp_type +
                ", appId=" + appId +
                ", isGzip=" + isGzip +
                ", SHA=" + Arrays.toString(SHA) +
                ", split_name='" + split_name + '\'' +
                ", download_special_source=" + download_special_source +
                ", isZip=" + isZip +
                ", childType=" + childType +
                ", extra='" + extra + '\'' +
                ", downloadSubState='" + downloadSubState + '\'' +
                '}';
    }
}
