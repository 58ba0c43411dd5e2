/*
 * Binds app rows that show a name, a screenshot or icon image, an optional muted video preview and
 * a download button. A video plays only from a local cache file. When that file is missing, a
 * download is queued on Wi-Fi and tracked in downloadTasks by cache path. URLs whose playback
 * errors are kept in failedVideoUrls and skipped on later binds. Detaching a row releases its
 * playing video. Download-button clicks are debounced at 500 ms, and some not-yet-downloaded games
 * open a detail page instead.
 */
package com.galtenor.kxqp.gs.appstore.keynote;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.media.MediaPlayer;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import com.android.app.network.multi.down.model.DownloadInfo;
import com.android.app.network.multi.down.model.DownloadTaskBase;
import com.bytedance.applog.tracker.Tracker;
import com.mibelor.glide.ImageLoader;
import com.galtenor.kxqp.bitmap.bean.RankingItem;
import com.galtenor.kxqp.gs.appstore.recommend.holder.ViewHolder;
import com.galtenor.kxqp.gs.multi.down.decorate.ResourceDecorate;
import com.galtenor.kxqp.gs.ui.CommonActivity;
import com.galtenor.kxqp.gs.ui.view.MutedVideoView;
import com.galtenor.kxqp.gs.util.AppConfig;
import com.galtenor.kxqp.gs.util.GoogleAccountHelper;
import com.galtenor.kxqp.gs.util.LogUtil2;
import com.galtenor.kxqp.gs.util.PathUtil;
import com.galtenor.kxqp.gs.util.PluginUtil;
import com.galtenor.kxqp.info.ApkInfo;
import com.galtenor.kxqp.platforms.GaltenorAppInfo;
import com.galtenor.kxqp.swipe.resource.SwipeResourceUtil;
import com.galtenor.kxqp.ui.detail.DownloadProgressButton;

import java.io.File;
import java.util.ArrayList;
import java.util.Map;

public class FreeInstallGameAdapter extends CommonGameAdapter {
    /**
     * Resource ids passed to holder.findView for the video view, cover image, download button and
     * whole-row click area.
     */
    int videoViewId,iconViewId,downloadButtonId,clickTargetId;
    /**
     * Set by startVideoDownload: true once more than five paths are tracked in downloadTasks, and
     * recomputed only when a task is added.
     */
    boolean cacheOverflow;
    /**
     * Pending video downloads keyed by cache path; bindVideoPreview drops an entry once that file
     * exists on disk.
     */
    public Map<String,String> downloadTasks;
    /**
     * Holders currently on screen, added on attach and removed on detach.
     */
    public ArrayList<ViewHolder> attachedHolders;
    /**
     * Video URLs that failed to play; bindItem nulls them so the row falls back to the image.
     */
    public ArrayList<String> failedVideoUrls;

    @Override
    protected void convert(ViewHolder holder, GaltenorAppInfo item, int position) {
        // Items must be GaltenorAppInfo, otherwise the cast throws ClassCastException.
        bindItem(holder,(GaltenorAppInfo) item,position);
    }

    @Override
    public void onViewAttachedToWindow(ViewHolder holder) {
        super.onViewAttachedToWindow(holder);
        if(holder instanceof ViewHolder){
            attachedHolders.add((ViewHolder)holder);
        }
    }

    /**
     * When a row leaves the screen, a cached video that is still playing is released and its cover
     * shown again, so off-screen rows hold no player.
     */
    @Override
    public void onViewDetachedFromWindow(ViewHolder holder) {
        super.onViewDetachedFromWindow(holder);
        if(holder instanceof ViewHolder){
            ViewHolder viewHolder = (ViewHolder) holder;
            MutedVideoView videoView = (MutedVideoView) viewHolder.findView(videoViewId);
            View coverImage = viewHolder.findView(iconViewId);
            attachedHolders.remove(holder);

            if(videoView!=null) {
                // The tag is the cache path set in bindVideoPreview; a null tag turns into the
                // text "null" here.
                String cachePath = String.valueOf(videoView.getTag());
                boolean exit = fileExists(cachePath);

                if (exit) {
                    if(videoView.isPlaying()) {
                        coverImage.setVisibility(View.VISIBLE);
                        videoView.release();
                    }
                } else {
                    String path = downloadTasks.get(""+cachePath);
                    if(TextUtils.isEmpty(path)){

                    }
                }
            }
        }
    }

    @Override
    protected void bindItem(ViewHolder holder, GaltenorAppInfo item, int position) {
            LogUtil2.d("FreeInstallGameAdapter","convert: "+item);

            holder.setText(SwipeResourceUtil.getId(mContext,"tv_name"),item.getAppName());
            ImageView iconView = (ImageView) holder.findView(iconViewId);
            MutedVideoView videoView = (MutedVideoView) holder.findView(videoViewId);
            DownloadProgressButton downloadProgressButton = (DownloadProgressButton) holder.findView(downloadButtonId);
            // A value of 1 hides the button but keeps its layout space; the same flag decides
            // below whether the whole row forwards clicks.
            if(item.downloadButtonVisible==1){
                downloadProgressButton.setVisibility(View.INVISIBLE);
            }else{
                downloadProgressButton.setVisibility(View.VISIBLE);
            }
            View clickTarget = holder.findView(clickTargetId);
            // Screenshots win over the icon; the icon path is used only when screenshots is empty.
            String imagePath = TextUtils.isEmpty(item.getScreenshots())?item.getIconDownloadPath():item.getScreenshots();
            String videoUrl = item.getVideo_url();
            // Matches on the lowercased path, so "a/B.JPG" gives true, "x.jpeg" false, and a null
            // path becomes "null", which is false.
            boolean imagePreview = (""+imagePath).toLowerCase().matches(".*(png|jpg)$");

            if(iconView!=null && !TextUtils.isEmpty(imagePath)) {
                if(imagePreview) {
                    iconView.setVisibility(View.VISIBLE);
                    // The video may still appear afterwards, because bindVideoPreview runs below
                    // in both branches and shows a cached file.
                    videoView.setVisibility(View.GONE);
                    videoView.release();
                    ImageLoader.with(mContext).load(imagePath).roundedCorners(5).placeholder(placeholder).into(iconView);
                } else {
                    iconView.setImageDrawable(null);
                }

                // 播放失败过的视频不再尝试
                if(failedVideoUrls.contains(videoUrl)){
                    // A null URL gives a null cache path, so bindVideoPreview shows only the image
                    // and queues no download.
                    videoUrl = null;
                }
                bindVideoPreview(item,iconView,videoView,videoUrl);
            }
            downloadProgressButton.setEnablePause(true);
            // Status 0 gets a fixed label; any other status takes its text from RankingItem.
            String buttonText = item.getDownloadStatus()==0?"开始游戏": RankingItem.getStateName(mContext,item);

            downloadProgressButton.update(item.getDownloadProgress() * 1.0f, buttonText,item.getDownloadStatus(),item.isBuy);

            if(item.downloadButtonVisible!= 1) {
                clickTarget.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Tracker.onClick(v);
                        // Forwarding to the button sends row taps through the same download
                        // listener as button taps.
                        downloadProgressButton.performClick();
                    }
                });
            } else {
                clickTarget.setOnClickListener(null);
            }


            // All four button states route to handleDownloadClick, which does the branching on
            // status and game type.
            downloadProgressButton.setOnDownLoadClickListener(new DownloadProgressButton.DownloadClickListener() {
                @Override
                public void clickDownload() {
                    handleDownloadClick(downloadProgressButton,item);
                }
                @Override
                public void clickPause() {
                    handleDownloadClick(downloadProgressButton,item);
                }

                @Override
                public void clickResume() {
                    handleDownloadClick(downloadProgressButton,item);
                }

                @Override
                public void clickFinish() {
                    handleDownloadClick(downloadProgressButton,item);
                }
            });

    }
    /**
     * Plays the cached file if present; otherwise hides the video and may queue its download. The
     * tag is set first so onViewDetachedFromWindow can find the path.
     */
    private void bindVideoPreview(GaltenorAppInfo item, ImageView iconView, MutedVideoView videoView, String videoUrl){
        String savePath = videoUrl==null?null:PathUtil.getVideoCachePath(mContext,item.getAppPackageName()+videoUrl.replaceAll(".*/(?=[^/]*)","-"));
        boolean exist = fileExists(savePath);

        videoView.setTag(savePath);
        if(exist) {
            // The file is already on disk, so it no longer counts as a pending download.
            downloadTasks.remove(savePath);
            videoView.setVideoPath(savePath);
            videoView.setEnabled(false);
            videoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                @Override
                public void onPrepared(MediaPlayer mp) {
                    //静音播放
                    mp.setVolume(0f,0f);
                    // The icon is hidden only once the player is prepared, so the image stays
                    // visible while the video loads.
                    videoView.start();
                    iconView.setVisibility(View.GONE);
                }
            });
            videoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                @Override
                public void onCompletion(MediaPlayer mp) {
                    // After one playback the cover image returns.
                    iconView.setVisibility(View.VISIBLE);
                }
            });

            videoView.setOnErrorListener(new MediaPlayer.OnErrorListener() {
                @Override
                public boolean onError(MediaPlayer mp, int what, int extra) {
                    Log.e("FreeInstallGameAdapter","onError: "+ videoUrl);
                    videoView.release();
                    videoView.setTag(null);
                    failedVideoUrls.add(videoUrl);
                    iconView.setVisibility(View.VISIBLE);
                    // Returning true marks the error as handled, so MediaPlayer does not go on to
                    // call the completion listener.
                    return true;
                }
            });

            videoView.setVisibility(View.VISIBLE);
        } else {
            videoView.setVisibility(View.GONE);
            iconView.setVisibility(View.VISIBLE);
            // Releasing here stops a recycled row from playing a previous item's video.
            videoView.release();
            if(!TextUtils.isEmpty(videoUrl)) {
                startVideoDownload(item, videoUrl, savePath);
            }
        }
    }
    public static boolean fileExists(String path){
        return !TextUtils.isEmpty(path) && new File(path).exists();
    }

    private void startVideoDownload(GaltenorAppInfo item,String videoUrl,String savePath){
        // Downloads start only on Wi-Fi; otherwise nothing is queued and a later bind tries again.
        if(!ApkInfo.isWifiConnected(mContext)){
            return;
        }
        String path = downloadTasks.get(savePath);
        // 该路径尚无下载任务时才开始下载
        if(TextUtils.isEmpty(path)){
            DownloadTaskBase resourceRecord = new ResourceDecorate.ResourceRecord();
            resourceRecord.autoStart = true;
            resourceRecord.url = videoUrl;
            resourceRecord.savePath =savePath;
            resourceRecord.progress = 0;
            resourceRecord.tag = "";
            resourceRecord.packageName = item.getAppPackageName();

            DownloadInfo downloadInfo = new DownloadInfo(resourceRecord);
            // The map value is what downloadInfo.getResult() returns; a non-empty value blocks
            // repeat downloads for the same path.
            downloadTasks.put(resourceRecord.savePath,downloadInfo.getResult());
            // For example, adding a sixth path makes size 6 and sets cacheOverflow; with five
            // paths it stays false.
            if(downloadTasks.size()>5){
                cacheOverflow = true;
            }else{
                cacheOverflow = false;
            }
        }
    }

    @Override
    protected void handleDownloadClick(DownloadProgressButton button, GaltenorAppInfo item) {
        // Clicks within 500 ms of the last accepted one are ignored, and exactly 500 ms is ignored
        // too; timestamp moves only on accepted clicks.
        long interval = System.currentTimeMillis()-timestamp;
        if(interval>500){
            timestamp = System.currentTimeMillis();
            Log.d("FreeInstallGameAdapter","download: "+timestamp);
            // A not-yet-downloaded game whose type is neither "1" nor "5" opens the detail page;
            // every other case uses the parent's download handling.
            if(item.getDownloadStatus()==0 && !TextUtils.equals(item.getGameType(),"1") && !TextUtils.equals(item.getGameType(),"5")){
                startDetailPage(mContext,item);
            }else {
                super.handleDownloadClick(button, item);
            }
        }
    }

    /**
     * Static so it can be called without an adapter; when the plugin check fails, the GMS
     * environment check runs instead of opening the page.
     */
    public static void startDetailPage(Context mContext, GaltenorAppInfo item) {
        if(PluginUtil.areAllPluginsInList(mContext)) {
            Intent intent = new Intent();
            intent.putExtra("page", 3);
            intent.putExtra("image", item.getIconDownloadPath());
            intent.putExtra("pkg", item.getAppPackageName());
            intent.setComponent(new ComponentName(mContext, CommonActivity.class));
            mContext.startActivity(intent);
        }else{
            GoogleAccountHelper.checkGmsEnvironment(mContext);
        }
    }

    @Override
    protected int getItemLayoutId() {
        // The layout name depends on AppConfig.isItemStyle and is resolved to an id at run time.
        return SwipeResourceUtil.getResourceId(mContext, AppConfig.isItemStyle(mContext)?"item_free_install":"keynote_free_install");
    }

}
