/*
 * Shows one horizontal row of app icons with their labels, used as one page of the dialog's icon
 * carousel. At construction it loads the installed-application list, but only if the
 * installed-apps permission check passes, and keeps it for lookups. setIcons inflates one item per
 * package name in a range, matches each name against that list and binds its icon and title.
 * onMeasure then centres the row with left padding and puts a right margin between items. setIcons
 * must run before the first measure, because onMeasure reads the item list it builds.
 */
package com.galtenor.kxqp.gs.ui.search.dialog;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;

import com.galtenor.kxqp.gs.content.NativeAppRepository;
import com.galtenor.kxqp.gs.util.BitmapUtil;
import com.galtenor.kxqp.gs.util.PermissionHelper;
import com.galtenor.kxqp.gs.util.ResourceUtil2;

import java.util.ArrayList;
import java.util.List;

public class AppIconBox extends LinearLayout {

    private Context context;
    private PackageManager packageManager;
    /**
     * Item views built by the latest setIcons call, in display order. onMeasure and getChildNum
     * read it, so it is null until setIcons runs.
     */
    private ArrayList<View> iconViews;
    /**
     * Installed applications fetched once at construction. It stays null when the permission check
     * fails, and then findAppInfo returns null for every package.
     */
    private  List<ApplicationInfo> appInfos;
    /**
     * Icon cap per row; IconAdapter passes its column count, 4.
     */
    private int maxCount;
    /**
     * Gap between neighbouring icons in dp, turned into pixels by dpToPx in onMeasure; at density
     * 2.0, 20 dp becomes 40 px.
     */
    private int spacingDp;

    public AppIconBox(Context context, int maxCount) {
        this(context, null, maxCount);
    }

    public AppIconBox(Context context, @Nullable AttributeSet attrs, int maxCount) {
        super(context, attrs);
        initialize(context, maxCount);
    }

    private void initialize(Context context, int maxCount) {
        this.context = context;
        this.maxCount = maxCount;
        spacingDp = 20;
        packageManager = context.getPackageManager();
        // Without this permission the list stays null, so every lookup misses and bindIcon returns
        // before filling the item.
        if(PermissionHelper.hasInstalledAppsPermission(context)){
            NativeAppRepository mNativeAppRepository = NativeAppRepository.getInstance(this.context);
            appInfos = mNativeAppRepository.getLocalApplications(this.context, true);
        }
        setOrientation(LinearLayout.HORIZONTAL);

        // Fill the parent so the measured width is the whole page width that onMeasure centres the
        // icons within.
        LinearLayout.LayoutParams linearLayoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        setLayoutParams(linearLayoutParams);
    }

    public int getChildNum(){
        return iconViews.size();
    }

    /**
     * Rebuilds the row from icons[startIndex, endIndex), where endIndex is exclusive and must not
     * exceed icons.size(). For page 1 with 4 columns, the adapter passes 4 and 8, which shows
     * names 4 to 7.
     */
    public void setIcons(ArrayList<String> icons, int startIndex, int endIndex) {
        // RecyclerView reuses this box for other pages, so the views and list from the previous
        // binding are discarded first.
        removeAllViews();
        iconViews = new ArrayList<>();
        int loopNum = endIndex - startIndex;
        loopNum = loopNum > maxCount? maxCount : loopNum;
        while (startIndex < endIndex) {
            // attachToRoot is false so the item gets LinearLayout params from this box, which
            // onMeasure later casts and edits; addView below attaches it.
            View viewIcon = LayoutInflater.from(context).inflate(ResourceUtil2.getLayoutId(context, "item_app_icon"), this, false);
            ApplicationInfo appInfo = findAppInfo(icons.get(startIndex));
            bindIcon(viewIcon, appInfo);
            iconViews.add(viewIcon);
            addView(viewIcon);
            startIndex++;
        }
        Log.d("AppIconBox", "setIcons: " + loopNum);
    }

    /**
     * Fills the item's icon and title from appInfo. A null appInfo returns early and leaves the
     * inflated layout's default content.
     */
    private void bindIcon(View itemView, ApplicationInfo appInfo) {
        if(packageManager != null) {
            if(appInfo == null) {
                Log.e("AppIconBox", "onBindViewHolder:  appInfo = null" );
                return;
            }
            Drawable drawable = appInfo.loadIcon(packageManager);
            Bitmap bitmap;
            // A BitmapDrawable already holds a bitmap; any other drawable type is rendered to one
            // by BitmapUtil.
            if (drawable instanceof BitmapDrawable) {
                bitmap = ((BitmapDrawable) drawable).getBitmap();
            } else {
                bitmap = BitmapUtil.drawableToBitmap(drawable);
            }
            ImageView ivIcon = (ImageView) itemView.findViewById(ResourceUtil2.getViewId(itemView.getContext(), "app_icon"));
            // A missing or recycled bitmap cannot be drawn, so the packaged default icon is used
            // when that resource exists.
            if (bitmap == null || bitmap.isRecycled()) {
                Log.d("AppIconBox", String.format("AppIconBox/initView:thread(%s) icon is null or has been recycled", Thread.currentThread()));
                Drawable iconDrawable = ResourceUtil2.getDrawable(context, "icon_default_new");
                if (iconDrawable != null) {
                    ivIcon.setImageDrawable(iconDrawable);
                }
            } else {
                //设置默认圆角
                final int DEFAULT_ANTH = 12;
                Bitmap targetBitmap = BitmapUtil.toRoundCorner(bitmap, DEFAULT_ANTH);
                ivIcon.setImageDrawable(new BitmapDrawable(targetBitmap));
            }
            TextView textView = (TextView) itemView.findViewById(ResourceUtil2.getViewId(itemView.getContext(), "app_title"));
            textView.setText(appInfo.loadLabel(packageManager).toString());
        }else{
            Toast.makeText(context, "sss", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Lets LinearLayout measure normally, then centres the row: with a total width of 1080 px,
     * four 150 px items and 40 px spacing, the content is 4*150 + 3*40 = 720, so the left padding
     * is (1080 - 720) / 2 = 180.
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        int totalWidth = getMeasuredWidth();
        Log.d("AppIconBox", "onMeasure: totalWidth =" + totalWidth );
        // A zero width, such as from an early measure pass, is skipped so no padding is derived
        // from it.
        if(totalWidth == 0){
            return;
        }
        int spacing = dpToPx(spacingDp);
        // The first item's width stands in for every item, so the items are taken to share one
        // width; iconViews must hold at least one view here.
        View childView = iconViews.get(0);
        int childWidth = childView.getMeasuredWidth() * iconViews.size() + (iconViews.size() - 1) * spacing;
        int leftPadding = (totalWidth - childWidth) / 2;
        setPadding(leftPadding, 0, 0, 0);


        int count = iconViews.size();
        Log.d("AppIconBox", "onMeasure: count = " +  count);
        // Only items before the last get the right margin. With a single item the loop is skipped,
        // which matches the zero gaps counted above.
        for (int i = 0; count > 1 && i < count - 1; i ++) { // 遍历子元素
            View iconView = iconViews.get(i);
            LayoutParams mLayoutParams = (LayoutParams) iconView.getLayoutParams();
            //给除最后一个以外的子元素设置右边距
            mLayoutParams.setMargins(0, 0, spacing, 0);
            iconView.setLayoutParams(mLayoutParams);
        }
    }

    /**
     * Linear search by package name: returns the first match, or null when the list is absent or
     * has no such package.
     */
    private ApplicationInfo findAppInfo(String pkgName){
        if(appInfos == null){
            return null;
        }
        for(ApplicationInfo appInfo : appInfos){
            if(appInfo.packageName.equals(pkgName)){
                return appInfo;
            }
        }
        return null;
    }

    /**
     * dp转px
     */
    private int dpToPx(float dp) {
        final float scale = context.getResources().getDisplayMetrics().density;
        // Adding 0.5 before truncating rounds to the nearest pixel: 20 dp at density 1.33 is 26.6,
        // which gives 27 rather than 26.
        return (int) (dp * scale + 0.5f);
    }
}
