/*
 * A vertical layout showing a developer line and a second line of version, privacy, permission and
 * function entries, filled from an IPrivacyInfo. updateData sets each entry's text and visibility,
 * hides empty entries, picks which separators appear and records whether each line has content.
 * setAppInfoListener must come after updateData, because it uses those recorded flags to show or
 * hide the whole view. Privacy and permission clicks go to the listener, while function clicks
 * open their string directly through showContentInWeb.
 */
package com.galtenor.kxqp.avds.view;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Paint;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bytedance.applog.tracker.Tracker;
import com.galtenor.kxqp.avds.ObtainData;
import com.galtenor.kxqp.avds.data.IPrivacyInfo;
import com.galtenor.kxqp.avds.data.PrivacyInfo;

public class AppInfoView extends LinearLayout {
    private static final String TAG = "AppInfoView";
    private TextView mTvDeveloper;
    private TextView mTvPermission;
    private TextView mTvPrivacy;
    private TextView mTvVersion;
    private TextView mTvFunction;
    private View mSeparatorOne;
    private View mSeparatorTwo;
    private View mSeparatorThree;
    private View mSeparatorFour;
    private OnAppInfoClickListener mAppInfoListener;
    private boolean mShowSecondView;
    private boolean mShowDeveloperView;
    /**
     * Static, so it affects every instance. It is read only when the developer text is built, and
     * changing it later does not rewrite text already set.
     */
    public static boolean isShowAppName = false;

    public AppInfoView(Context context) {
        super(context);
        initView(context);
    }

    public AppInfoView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public AppInfoView(Context context, AttributeSet attrs,
            int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
    }

    /**
     * Child views are looked up by resource name through ObtainData. Any id absent from the
     * inflated layout yields null, which is why every later update checks its view first.
     */
    private void initView(Context context) {
        setOrientation(LinearLayout.VERTICAL);
        LayoutInflater.from(context).inflate(ObtainData.idOfLayout("ly_app_info_layout", context), this);
        mTvDeveloper = findViewById(ObtainData.idOfId("tv_developer", context));
        mTvVersion = findViewById(ObtainData.idOfId("tv_version", context));
        mTvPermission = findViewById(ObtainData.idOfId("tv_permission", context));
        mTvPrivacy = findViewById(ObtainData.idOfId("tv_privacy", context));
        mSeparatorOne = findViewById(ObtainData.idOfId("app_info_sep_one", context));
        mSeparatorTwo = findViewById(ObtainData.idOfId("app_info_sep_two", context));
        mSeparatorThree = findViewById(ObtainData.idOfId("app_info_sep_three", context));
        mTvFunction = findViewById(ObtainData.idOfId("tv_function", context));
        mSeparatorFour = findViewById(ObtainData.idOfId("app_info_sep_four", context));
    }

    /**
     * If neither line has content the view becomes INVISIBLE, keeping its space, rather than GONE.
     * The translucent black background is set only when visible and is not cleared if a later call
     * hides the view.
     */
    public void setAppInfoListener(OnAppInfoClickListener appInfoListener) {
        this.mAppInfoListener = appInfoListener;
        setVisibility(mShowDeveloperView || mShowSecondView ? VISIBLE : INVISIBLE);
        if (getVisibility() == VISIBLE) {
            setBackgroundColor(Color.parseColor("#33000000"));
        }
    }

    /**
     * info must not be null. Only a PrivacyInfo supplies a function entry; any other IPrivacyInfo
     * passes an empty string, so the function entry stays hidden.
     */
    public void updateData(IPrivacyInfo info) {
        Log.d(TAG, "updateData: " + info + ", " + this);
        mShowDeveloperView = showDeveloper(info);
        String function = "";
        if (info instanceof PrivacyInfo) {
            function = ((PrivacyInfo) info).getFunction();
        }
        mShowSecondView = showSecondLine(info.getVersion(), info.getPermission(),
                info.getPrivacy(), function);
        Log.d(TAG, "updateData: " + mShowSecondView + ", " + mShowDeveloperView);
        // The first separator sits between the developer line and the second line, so it needs
        // both to have content.
        if (mSeparatorOne != null) {
            mSeparatorOne.setVisibility(mShowDeveloperView
                    && mShowSecondView ? VISIBLE : GONE);
        }
    }

    /**
     * Visibility and the return value depend only on the developer. With isShowAppName true, app
     * name "A" and developer "D", the text is the ad_app prefix and A, two tabs, then the develop
     * prefix and D. With an app name but no developer, the text is still set but the view stays
     * GONE.
     */
    private boolean showDeveloper(IPrivacyInfo info) {
        final String developer = info.getDeveloper();
        String appName = info.getAppName();
        boolean showed = !TextUtils.isEmpty(developer);
        boolean showAppName = !TextUtils.isEmpty(appName);
        if (mTvDeveloper != null) {
            mTvDeveloper.setVisibility(showed ? VISIBLE : GONE);
            String proDev = getContext().getString(ObtainData
                    .idOfString("develop", getContext()));
            String proAppName = getContext().getString(ObtainData
                    .idOfString("ad_app", getContext()));
            mTvDeveloper.setText((isShowAppName && showAppName ? proAppName + appName + "\t\t": "")
                    + (showed ? proDev + developer : ""));
        }
        return showed;
    }

    /**
     * All four show calls run before the result is combined, so every entry updates its own view.
     * For example, version "1.0", empty privacy, permission "p" and empty function show separator
     * two only and return true.
     */
    private boolean showSecondLine(String version, String permission, String privacy,
            String function) {
        boolean versionShow = showVersion(version);
        boolean privacyShow = showPrivacy(privacy);
        boolean permissionShow = showPermission(permission);
        boolean shoFun = showFunction(function);
        // The second separator follows version only when privacy or permission comes after it. The
        // third sits between privacy and permission. The fourth shows when function follows another entry.
        if (mSeparatorTwo != null) {
            mSeparatorTwo.setVisibility(versionShow && (privacyShow || permissionShow)
                    ? VISIBLE : GONE);
        }
        if (mSeparatorThree != null) {
            mSeparatorThree.setVisibility(privacyShow && permissionShow
                    ? VISIBLE : GONE);
        }
        if (mSeparatorFour != null) {
            mSeparatorFour.setVisibility(shoFun && (versionShow || privacyShow || permissionShow)
                    ? VISIBLE : GONE);
        }
        return permissionShow || versionShow || privacyShow || shoFun;
    }

    /**
     * The shown text is the ad_version string resource followed directly by the version.
     */
    private boolean showVersion(String version) {
        boolean showed = !TextUtils.isEmpty(version);
        if (mTvVersion != null) {
            mTvVersion.setVisibility(showed ? VISIBLE : GONE);
            mTvVersion.setText(showed ? getContext().getString(ObtainData.idOfString("ad_version",
                    getContext())) + version : "");
        }
        return showed;
    }

    private boolean showPrivacy(String privacy) {
        boolean showed = !TextUtils.isEmpty(privacy);
        if (mTvPrivacy != null) {
            mTvPrivacy.setVisibility(showed ? VISIBLE : GONE);
            // setFlags replaces the paint's whole flag set with only the underline flag rather
            // than adding it to the existing flags.
            mTvPrivacy.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
            // The handler is removed when privacy is empty. When it is set, it reads
            // mAppInfoListener at click time, so a listener installed after updateData still
            // receives the click.
            mTvPrivacy.setOnClickListener(showed ? new OnClickListener() {
                @Override
                public void onClick(View v) {
                    Tracker.onClick(v);
                    Log.e("AppInfoView", "privacy:" + privacy);
                    if (mAppInfoListener != null) {
                        mAppInfoListener.onPrivacyClick(privacy);
                    }
                }
            } : null);
        }
        return showed;
    }

    private boolean showPermission(String permission) {
        boolean showed = !TextUtils.isEmpty(permission);
        if (mTvPermission != null) {
            mTvPermission.setVisibility(showed ? VISIBLE : GONE);
            mTvPermission.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
            // Same pattern as privacy: the listener receives the permission string captured at
            // this call.
            mTvPermission.setOnClickListener(showed ? new OnClickListener() {
                @Override
                public void onClick(View v) {
                    Tracker.onClick(v);
                    Log.e("AppInfoView", "permission:" + permission);
                    if (mAppInfoListener != null) {
                        mAppInfoListener.onPermissionClick(permission);
                    }
                }
            } : null);
        }
        return showed;
    }
    private boolean showFunction(String function) {

        boolean showed = !TextUtils.isEmpty(function);
        if (mTvFunction != null) {
            mTvFunction.setVisibility(showed ? VISIBLE : GONE);
            mTvFunction.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
            // Function clicks skip mAppInfoListener and hand the string straight to
            // showContentInWeb.
            mTvFunction.setOnClickListener(showed ? new OnClickListener() {
                @Override
                public void onClick(View v) {
                    Tracker.onClick(v);
                    Log.e("AppInfoView", "permission:" + function);
                  showContentInWeb(getContext(),function);
                }
            } : null);
        }
        return showed;
    }
    /**
     * Does nothing for an empty string or the literal "null". Otherwise it starts an activity for
     * the action made of the app's package name plus ".act.action.aliweb", limited to that
     * package, with the string in the "click_url" extra. Any failure to start, such as no matching
     * activity, is caught and printed.
     */
    public static void showContentInWeb(final Context context, final String url){
        if (!TextUtils.isEmpty(url) && !"null".equals(url)) {
            try {
                final Intent intent = new Intent(context.getPackageName() + ".act.action.aliweb");
                intent.setPackage(context.getPackageName());
                intent.putExtra("click_url", url);
                context.startActivity(intent);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
    /**
     * Has no callback for the function entry, since that entry opens through showContentInWeb.
     */
    public interface OnAppInfoClickListener {
        void onPrivacyClick(String privacyContent);

        void onPermissionClick(String permissionCountent);
    }
}
