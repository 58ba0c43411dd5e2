/*
 * An ImageView whose icon follows an integer download state. updateImage maps each state group to
 * a drawable and picks between two icon sets by AppConfig.isFlagQ. setState records a state
 * without touching the image.
 */
package com.galtenor.kxqp.gs.view.other;

import android.content.Context;
import android.content.res.Resources;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.mibelor.ggspace.main.R;
import com.galtenor.kxqp.gs.util.AppConfig;

public class Switcher extends ImageView {
    private Context context;
    private Resources resources;
    /**
     * Defaults to 1 before any update.
     */
    private int state = 1;

    public Switcher(Context context) {
        super(context);
        init(context);
    }

    public Switcher(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public Switcher(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    private void init(Context context) {
        this.context = context;
        resources = context.getResources();
    }

    // 根据状态选择图标，其他状态保持当前图标
    public void updateImage(int state) {
        this.state = state;
        int resId = 0;
        switch (state) {
            case 1:
            case 7:
                // The flag is checked on every update, so a change in it shows up at the next
                // call.
                if (AppConfig.isFlagQ(context)) {
                    resId = R.drawable.icon_plugin_doing;
                } else {
                    resId = R.drawable.home_download;
                }
                break;

            case 2:
            case 8:
                if (AppConfig.isFlagQ(context)) {
                    resId = R.drawable.icon_plugin_download_start;
                } else {
                    resId = R.drawable.home_pause;
                }
                break;

            case 6:
            case 10:
                resId = R.drawable.home_finish;
                break;

            case 11:
                resId = R.drawable.home_error;
                break;

            default:
                resId = 0;
                break;
        }
        // A zero id means no mapping, so an unknown state leaves the current image visible.
        if (resId != 0) {
            this.setImageResource(resId);
        }
    }

    public void setState(int state) {
        this.state = state;
    }

    public int getState() {
        return state;
    }
}
