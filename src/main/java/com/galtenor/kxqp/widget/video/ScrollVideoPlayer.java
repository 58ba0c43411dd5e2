/*
 * A NiceVideoPlayer that also stores its list position, package name and whether it is the current
 * video, and can show itself inside another player. When a display player is set and is not in
 * delay-start mode, start moves this whole view into that player and then starts as usual.
 */
package com.galtenor.kxqp.widget.video;

import android.content.Context;
import android.util.AttributeSet;

import com.mibelor.player.PlayerControl;

/**
 * 记录自身位置，并可挂载到另一个播放器中显示的播放器
 */
public class ScrollVideoPlayer extends NiceVideoPlayer {

    /**
     * Stays -1 until setPosition is called.
     */
    public int position = -1;
    /**
     * 标记是否是当前播放的视频
     */
    public boolean current = false;

    private NiceVideoPlayer displayPlayer;
    public String packageName;

    public ScrollVideoPlayer(Context context) {
        super(context);
    }

    public ScrollVideoPlayer(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setPosition(int position) {
        this.position = position;
    }

    public void setCurrent(boolean current) {
        this.current = current;
    }

    public void setDisplayVideoPlayer(PlayerControl playerControl) {
        // The PlayerControl must be a NiceVideoPlayer or the cast throws, while null is accepted.
        // The display player copies this player's delayStart as it stands at this call.
        displayPlayer = (NiceVideoPlayer) playerControl;
        if (displayPlayer != null) {
            displayPlayer.setDelayStart(delayStart);
        }
    }

    public void setPackageName(String name) {
        this.packageName = name;
    }

    @Override
    public void start() {
        if (displayPlayer != null) {
            // A delay-start display player keeps its children. Otherwise they are cleared and this
            // player becomes its only child, so this player must have no other parent at this
            // point.
            if (!displayPlayer.isDelayStart()) {
                displayPlayer.removeAllViews();
                displayPlayer.addView(this);
            }
        }
        super.start();
    }
}
