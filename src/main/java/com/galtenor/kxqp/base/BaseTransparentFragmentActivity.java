/*
 * Activity base class that, on API 26 only, asks OrientationHelper to adjust orientation before
 * normal creation proceeds.
 */
package com.galtenor.kxqp.base;

import android.os.Build;
import android.os.Bundle;

import androidx.annotation.Nullable;
import androidx.fragment.app.FragmentActivity;

/**在 Android 8.0 上创建前先尝试修复屏幕方向的 FragmentActivity 基类
 * */
public class BaseTransparentFragmentActivity extends FragmentActivity {
    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        // Both conditions must hold, so all other API levels skip the helper entirely.
        if (Build.VERSION.SDK_INT == Build.VERSION_CODES.O && OrientationHelper.canFixOrientation(this)) {
            boolean result = OrientationHelper.fixOrientation(this);
            new StringBuilder().append("onCreate fixOrientation when Oreo, result = ").append(result);
        }
        // Runs after the fix so that the adjustment comes before the framework's own creation
        // steps.
        super.onCreate(savedInstanceState);
    }
}
