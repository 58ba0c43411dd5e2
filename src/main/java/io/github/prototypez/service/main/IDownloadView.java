package io.github.prototypez.service.main;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import androidx.lifecycle.LifecycleOwner;

/**
 * Download button view of the main module that other modules place in their lists.
 */
public abstract class IDownloadView extends FrameLayout {

    public IDownloadView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public abstract String getPkg();

    public abstract void setAppInfo(LifecycleOwner owner, AppInfo appInfo);

    public abstract void notifyInstall(String pkg, boolean isSuccess, boolean gsd);
}
