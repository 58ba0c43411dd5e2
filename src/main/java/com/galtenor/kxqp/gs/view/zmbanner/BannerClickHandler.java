/*
 * Turns a banner tap into an action: onBannerClick takes the Item at the tapped position, reports
 * the click to two trackers, then branches on item.type to open an activity, a browser, a WeChat
 * mini program, a QR code dialog or a file download. The download path runs prepareDownload, which
 * derives a file name and a SharedPreferences key from the URL and checks any earlier
 * DownloadManager task through getDownloadStatus. It then calls startDownload, which enqueues the
 * request and stores the new id under that same key so the next tap can find it. Both methods must
 * build the key the same way, or earlier downloads are no longer found.
 */
package com.galtenor.kxqp.gs.view.zmbanner;

import android.app.DownloadManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Environment;
import android.text.TextUtils;

import com.mibelor.ggspace.main.R;
import com.galtenor.kxqp.gs.discover.detail.RecommendDetailActivity;
import com.galtenor.kxqp.gs.helper.BiMainJarUploadHelper;
import com.galtenor.kxqp.gs.ui.opinion.OpinionActivity;
import com.galtenor.kxqp.gs.ui.gaccount.receive.ReceiveAccountActivity;
import com.galtenor.kxqp.gs.ui.question.CommonWebViewActivity;
import com.galtenor.kxqp.gs.util.GSUtil;
import com.galtenor.kxqp.util.LogUtil;
import com.galtenor.kxqp.gs.util.NetworkStateUtils;
import com.galtenor.kxqp.gs.util.SharedPrefsHelper;
import com.galtenor.kxqp.gs.util.StatisticsManager2;
import com.galtenor.kxqp.util.ToastUtil;
import com.galtenor.kxqp.gs.view.zmbanner.BannerHelper.Item;
import com.galtenor.kxqp.gs.view.zmbanner.BannerHelper.Type;
import com.galtenor.kxqp.publicnumber.WeixinJumper;
import com.galtenor.kxqp.ui.detail.RankingDetailActivity;
import com.galtenor.kxqp.ui.detail.article.ArticleDetailActivity;
import com.galtenor.kxqp.util.QRCodeShareDialogUtil;

import java.io.File;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class BannerClickHandler implements BannerClickListener {

    private static final String TAG = "BannerClickHandler";
    private Context mContext;
    /**
     * Indexes here must line up with the positions the banner passes to onBannerClick.
     */
    public List<Item> mItemList;

    public BannerClickHandler(Context context, List<Item> itemList) {
        mContext = context;
        mItemList = itemList;
    }

    @Override
    public void onBannerClick(final int position) {
        LogUtil.d(TAG, "position:" + position);
        // A null list or a position at or past the end returns before any tracking or navigation
        // happens.
        if (mItemList == null || position >= mItemList.size()) {
            return;
        }
        Item item = mItemList.get(position);
        //埋点：绑定banner数据点击打点埋点
        BiMainJarUploadHelper.getInstance().bindViewTrackerBannerDataClick(item, position);
        StatisticsManager2.getInstance().reportUserAction(mContext, 50000, "Banner点击",item.id);

        LogUtil.d(TAG, "item: " + item + "position:" + position);

        // One Intent is built here; only the branches that launch through mContext.startActivity
        // fill it in.
        Intent intent = new Intent();
        // A type with no branch below, such as NEW_YEAR_ACTIVITY, or a null type from
        // Type.getType, is tracked but opens nothing.
        if (item.type == Type.BANNER_RECOMMEND) {
            intent.setComponent(new ComponentName(mContext, OpinionActivity.class));
            mContext.startActivity(intent);
        } else if (item.type == Type.APP_DETAIL) {
            RankingDetailActivity.start(mContext, item.url, "bannerGameRecommend");
        } else if (item.type == Type.DEFAULT_BROWSER) {
            if (TextUtils.isEmpty(item.url)) {
                return;
            }
            // Any exception thrown here, such as no activity being able to handle the URI, falls
            // back to opening item.url in the in-app web view.
            try {
                Uri uri = Uri.parse(item.url);
                // The deeplink is used only when both deeplink and apptype are set and apptype is
                // an installed package; the intent is then pinned to that package, otherwise the
                // plain URL goes to whatever handles ACTION_VIEW.
                if (!TextUtils.isEmpty(item.deeplink)
                        && !TextUtils.isEmpty(item.apptype)
                        && GSUtil.checkNativeInstall(mContext, item.apptype)) {
                    intent.setAction(Intent.ACTION_VIEW);
                    intent.addCategory(Intent.CATEGORY_DEFAULT);
                    intent.setData(Uri.parse(item.deeplink));
                    intent.setPackage(item.apptype);
                    mContext.startActivity(intent);
                } else {
                    intent.setAction(Intent.ACTION_VIEW);
                    intent.setData(uri);
                    mContext.startActivity(intent);
                }
            } catch (Exception e) {
                CommonWebViewActivity.startActivity(mContext, item.url);
            }
        } else if (item.type == Type.DOWNLOAD_URL) {
            prepareDownload(item.url);
        } else if (item.type == Type.INTERNAL_BROWSER) {
            CommonWebViewActivity.startActivity(mContext, item.url, item.supportDownload,
                    item.id, item.downloadPkg);
        } else if (item.type == Type.TOPIC_DETAIL) {
            RecommendDetailActivity.startActivity(mContext, item.url);
        } else if (item.type == Type.WEB_VIEW) {
            String url = item.url;
            if (!TextUtils.isEmpty(url)) {
                Pattern p = Pattern.compile("\\?id=([0-9])+");
                Matcher m = p.matcher(url);

                if (m.find()) {
                    String string = m.group();
                    if (!TextUtils.isEmpty(string)) {
                        string = string.replace("?id=", "");
                    }
                    LogUtil.d(TAG, "OnBannerClick: " + string);
                    RecommendDetailActivity.startActivity(mContext, string);
                }
            }

        } else if (item.type == Type.RECEIVE_GOOGLE_ACCOUNT) {
            StatisticsManager2.getInstance().reportUserAction(mContext, 33000, 2, "点击了0元购Banner");
            ReceiveAccountActivity.start(mContext, null);
        }else if (item.type == Type.ARTICLE_WITH_SHARE){
            ArticleDetailActivity.startSelf(mContext,item.url,"banner");
        }else if (item.type == Type.BANNER_APP_RECOMMEND) {
            String url = item.url;
            if (!TextUtils.isEmpty(url)) {
                String pkg = "";
                String[] split = url.split("&");
                for (String s : split) {
                    if (s != null && s.contains("pkg=")) {
                        pkg = s.replaceAll("pkg=", "");
                        break;
                    }
                }
                LogUtil.d(TAG, "OnBannerClick pkg: " + pkg);

                ArticleDetailActivity.startSelf(mContext, url, pkg,
                        "bannerGameRecommend", BannerHelper.Type.BANNER_APP_RECOMMEND.index, item.id);
            }
        }else if (item.type == Type.WX_MINI_PROGRAM) {
            // Checks that the WeChat package is installed before launching; if it is not, the user
            // gets a toast and nothing else happens.
            if (!GSUtil.checkNativeInstall(mContext, "com.tencent.mm")) {
                ToastUtil.showToast(mContext, mContext.getString(R.string.share_sdk_not_install_wechat));
                return;
            }
            WeixinJumper.launchMiniProgram(mContext, item.apptype, item.deeplink);
        }else if (item.type == Type.SHARE_QR_CODE_DIALOG) {
            // The deeplink field carries the value passed to the QR code request.
            QRCodeShareDialogUtil.getInstance().getQRCodeFromServer(mContext, item.deeplink);
        }
    }

    private void prepareDownload(String urlString) {
        // An empty URL or an unusable network stops with a toast, and no download task is touched.
        if (TextUtils.isEmpty(urlString)) {
            ToastUtil.showToast(mContext, "无效的文件下载地址~");
            return;
        }

        if (!NetworkStateUtils.ifNetUsable(mContext)) {
            ToastUtil.showToast(mContext, "网络不可用~");
            return;
        }

        if (urlString.contains("?")) {
            String[] split = urlString.split("\\?");
            urlString = split[0];
        }

        // The timestamped ".zip" name is kept only when no "/" appears after the first character.
        String fileName = System.currentTimeMillis() + ".zip";
        String name2 = "zip";
        // fileName becomes the last path segment, such as "game.apk" in the example above.
        int i = urlString.lastIndexOf("/");
        if (i > 0) {
            fileName = urlString.substring(i + 1);
        }

        // The extension is the piece after the first dot, so "game.apk" gives ".apk"; a name
        // without a dot falls back to ".zip".
        String[] split = fileName.split("\\.");
        if (split != null && split.length > 1) {
            name2 = "." + split[1];
        }else {
            name2 = "." + name2;
        }

        // The saved file gets a millisecond timestamp plus that extension, for example
        // "<millis>.apk", so file names do not clash between downloads.
        String downloadFileName = System.currentTimeMillis() + name2;
        LogUtil.d(TAG, "downloadFile url:" + urlString);
        LogUtil.d(TAG, "downloadFile fileName:" + downloadFileName);
        // Records the chosen local name under "temp" plus the stripped URL in the "download_sp"
        // preferences.
        SharedPrefsHelper.getInstance(mContext, "download_sp").putString("temp" + urlString, downloadFileName);
        String userid = "";
        // All APK downloads share one fixed key, so only the most recent APK task id is
        // remembered; any other file is keyed by its stripped URL.
        if (!TextUtils.isEmpty(downloadFileName) && downloadFileName.contains(".apk")) {
            userid = "sp_key_banner_download_apk_id";
        } else {
            userid = urlString;
        }
        // A value of -1 means no task id was ever stored under this key.
        long spId = SharedPrefsHelper.getInstance(mContext, "download_sp").getLong(userid, -1);
        if (spId != -1) {//下载过
            int status = getDownloadStatus(spId);
            LogUtil.d(TAG, "downloadFile downloadStatus:" + status);
            // A pending, running or paused task matches no case, so tapping again while a download
            // is in progress does not queue a second one.
            switch (status) {
                case DownloadManager.STATUS_SUCCESSFUL:
                    //判断文件是否存在，不存在则重新下载，存在则移除该下载任务
                    if (isExternalStorageExist()) {
                        // The existence check looks for fileName, the URL's last segment, in the
                        // public Downloads directory; if that file exists the finished task is
                        // removed from DownloadManager, and if it is missing the file is
                        // downloaded again.
                        String path = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS).getPath();
                        File downloadFile = new File(path, fileName);
                        if (!downloadFile.exists()) {
                            startDownload(downloadFileName, fileName, urlString);
                        } else {
                            DownloadManager downloadManager = (DownloadManager) mContext.getSystemService(Context.DOWNLOAD_SERVICE);
                            downloadManager.remove(spId);
                        }
                    } else {
                        // With storage not mounted, a successful task is only logged and nothing
                        // is downloaded.
                        LogUtil.d(TAG, "sdcard不存在");
                    }
                    break;
                case DownloadManager.STATUS_FAILED:
                    startDownload(downloadFileName, fileName, urlString);
                    break;
                // -1 here is getDownloadStatus reporting that the stored id no longer matches any
                // task, for example after it was removed.
                case -1://查询不到下载任务
                    startDownload(downloadFileName, fileName, urlString);
                    break;
            }
        } else {//没有下载过
            startDownload(downloadFileName, fileName, urlString);
        }
    }

    private void startDownload(String downloadFileName, String fileName, String urlString) {
        // Without mounted external storage the user gets a toast and no task is enqueued, so the
        // stored id is left unchanged.
        if (!isExternalStorageExist()) {
            ToastUtil.showToast(mContext, mContext.getString(R.string.download_error_sdcard_not_find));
            return;
        }
        DownloadManager.Request request = new DownloadManager.Request(Uri.parse(urlString));
        // Allows mobile or Wi-Fi but not roaming, and keeps the system notification visible while
        // downloading and after it finishes.
        request.setAllowedNetworkTypes(DownloadManager.Request.NETWORK_MOBILE | DownloadManager.Request.NETWORK_WIFI);
        request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);
        request.setTitle(downloadFileName);
        request.setDescription("正在下载:" + fileName);
        request.setAllowedOverRoaming(false);
        // The file lands in the public Downloads directory under the timestamped name, not under
        // the URL's file name.
        request.setDestinationInExternalPublicDir(Environment.DIRECTORY_DOWNLOADS, downloadFileName);
        DownloadManager downManager = (DownloadManager) mContext.getSystemService(Context.DOWNLOAD_SERVICE); // 获取下载服务
        // enqueue returns the id that DownloadManager later uses to report this task's status.
        long enqueue = downManager.enqueue(request);
        String userid = "";
        // Must match the key rule in prepareDownload so the next tap finds this id; it overwrites
        // any id stored before under the same key.
        if (!TextUtils.isEmpty(downloadFileName) && downloadFileName.contains(".apk")) {
            userid = "sp_key_banner_download_apk_id";
        } else {
            userid = urlString;
        }
        SharedPrefsHelper.getInstance(mContext, "download_sp").putLong(userid, enqueue);
    }

    /**
     * 查询下载任务的状态，查询不到时返回-1
     */
    public int getDownloadStatus(long downloadId) {
        DownloadManager downloadManager = (DownloadManager) mContext.getSystemService(Context.DOWNLOAD_SERVICE);
        DownloadManager.Query query = new DownloadManager.Query().setFilterById(downloadId);
        // A null cursor or an empty result, meaning no task has this id, both end in the -1 below.
        Cursor c = downloadManager.query(query);
        if (c != null) {
            try {
                if (c.moveToFirst()) {
                    // 获取下载状态
                    return c.getInt(c.getColumnIndexOrThrow(DownloadManager.COLUMN_STATUS));
                }
            } finally {
                // The finally block closes the cursor even when the status is returned from inside
                // the try.
                c.close();
            }
        }

        return -1;
    }

    /**
     * 判断外部存储是否已挂载
     */
    public static boolean isExternalStorageExist() {
        // Only MEDIA_MOUNTED counts; storage mounted read-only or removed returns false.
        return Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED);
    }
}
