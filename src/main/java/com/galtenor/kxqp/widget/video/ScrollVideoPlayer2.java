/*
 * A GameVideoController for scrolling list rows that can draw its cover with rounded corners and
 * remembers the last cover URL. When playback completes, it redraws that cover. Taps on anything
 * other than its play button open ScrollPlayVideoActivity for the row's position and package, then
 * notify a ReleaseListener.
 */
package com.galtenor.kxqp.widget.video;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.ImageView;

import com.mibelor.glide.ImageLoader;
import com.galtenor.kxqp.community.helper.ClickGuard;
import com.galtenor.kxqp.gs.ui.scroll_video_play.ScrollPlayVideoActivity;

public class ScrollVideoPlayer2 extends GameVideoController {
    /**
     * The last URL given to loadImage, which is null until the first load.
     */
    String imageUrl;

    private final ImageView playButton2;
    private boolean roundImage = false;

    /**
     * The same button serves as the base class's play button and as the id checked in onClick.
     */
    public ScrollVideoPlayer2(Context context, View controlsView, ImageView playButton2) {
        super(context, controlsView, playButton2);
        this.playButton2 = playButton2;
    }

    public void setRoundImage(boolean roundImage) {
        this.roundImage = roundImage;
    }

    @Override
    public void loadImage(String url, Drawable deviceDrawable, Drawable errorDrawable) {
        imageUrl = url;
        if (roundImage) {
            // A corner value of 12 is passed to roundedCorners; otherwise the base loader is used.
            ImageLoader.with(context).load(url).roundedCorners(12).placeholder(deviceDrawable).error(errorDrawable).into(thumbImage);
        } else {
            super.loadImage(url, deviceDrawable, errorDrawable);
        }
    }

    public void setPackageName(String packageName) {
        this.packageName = packageName;
    }

    public void setPosition(int position) {
        this.position = position;
    }

    /**
     * Both values are passed to ScrollPlayVideoActivity.start when the row is tapped.
     */
    private String packageName;
    private int position;

    public void setReleasePlayerListener(ReleaseListener listener) {
        releaseListener = listener;
    }

    private ReleaseListener releaseListener;

    @Override
    public void setPlayState(int playState) {
        // The base handling runs first. setImage then goes through this class's loadImage, so
        // rounding still applies to the redrawn cover.
        super.setPlayState(playState);
        if(playState == 7){
            setImage(imageUrl);//显示封面后点击跳转
        }
    }

    @Override
    public void onClick(View v) {
        // Only the play button's id reaches the base click logic. Any other view, including the
        // controller itself and the error overlay, opens the activity, but only when a player is
        // attached. The listener is called after the activity is started.
        if (!ClickGuard.isFastClick(v)) {
            if (v.getId() == playButton2.getId()) {
                super.onClick(v);
            } else {
                if (playerControl != null) {
                    ScrollPlayVideoActivity.start(context, position, packageName);
                    if (releaseListener != null) {
                        releaseListener.onRelease();
                    }
                }
            }
        }
    }

    public interface ReleaseListener {
        void onRelease();
    }
}
