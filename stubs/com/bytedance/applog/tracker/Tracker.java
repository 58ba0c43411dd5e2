/*
 * Stand-in for the auto-tracking hooks of the analytics SDK com.bytedance.applog (RangersAppLog), which no
 * registry serves. Its build plug-in inserts these calls into callbacks; this stand-in records nothing, and
 * the two calls that replace a WebView call (loadUrl, loadData) make that call.
 */
package com.bytedance.applog.tracker;

import android.content.DialogInterface;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.CompoundButton;
import android.widget.RadioGroup;
import android.widget.SeekBar;

public final class Tracker {
    private Tracker() {
    }

    public static void onClick(View view) {
    }

    public static void onClick(DialogInterface dialog, int which) {
    }

    public static void dispatchTouchEvent(MotionEvent event) {
    }

    public static void onCheckedChanged(CompoundButton button, boolean checked) {
    }

    public static void onCheckedChanged(RadioGroup group, int checkedId) {
    }

    public static void onResume(androidx.fragment.app.Fragment fragment) {
    }

    public static void onResume(android.app.Fragment fragment) {
    }

    public static void onPause(androidx.fragment.app.Fragment fragment) {
    }

    public static void onPause(android.app.Fragment fragment) {
    }

    public static void onHiddenChanged(androidx.fragment.app.Fragment fragment, boolean hidden) {
    }

    public static void onHiddenChanged(android.app.Fragment fragment, boolean hidden) {
    }

    public static void setUserVisibleHint(androidx.fragment.app.Fragment fragment, boolean visible) {
    }

    public static void setUserVisibleHint(android.app.Fragment fragment, boolean visible) {
    }

    public static void onItemClick(AdapterView<?> parent, View view, int position, long id) {
    }

    public static void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
    }

    public static void onFocusChange(View view, boolean hasFocus) {
    }

    public static void onStopTrackingTouch(SeekBar seekBar) {
    }

    public static void onProgressChanged(WebChromeClient client, WebView view, int progress) {
    }

    public static void loadUrl(WebView view, String url) {
        view.loadUrl(url);
    }

    public static void loadData(WebView view, String data, String mimeType, String encoding) {
        view.loadData(data, mimeType, encoding);
    }
}
