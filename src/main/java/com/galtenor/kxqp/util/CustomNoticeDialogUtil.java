/*
 * Builds notice dialogs from resources looked up by name: an inflated layout and style, an
 * optional checkbox row, a centered full-width window, a content area, and left and right text
 * buttons. Each button forwards its click, with the dialog, to a DialogClickListener.
 * createNoticeDialog fills the content area with plain text. createDrawableNoticeDialog follows
 * the same order of steps but fills it with an image pager plus HTML text, and ImageAdapter
 * supplies one ImageView per drawable name. Nothing here shows or dismisses a dialog: callers get
 * it back, or get null when the context is null, the content is empty, the layout is missing or
 * the activity is finishing.
 */
package com.galtenor.kxqp.util;

import com.android.app.util.resource.ViewUtils;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.text.Html;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.bytedance.applog.tracker.Tracker;
import com.galtenor.kxqp.swipe.resource.SwipeResourceUtil;
import com.galtenor.kxqp.ui.util.ResourceUtils;
import com.galtenor.kxqp.ui.util.TextViewUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * @Description 通用的通告栏弹窗提示框,提供了一些通用接口 可以从接口的实现类里面添加点击事件
 **/
public class CustomNoticeDialogUtil {

    /**
     * 带checkbox选项的dialog
     * @describe checkbox点击事件才接口回调
     */
    public static Dialog createNoticeDialog(Context context, String content, boolean isHideLeft, String leftText, String rightText,
                                            final DialogClickListener dialogClickListener, boolean showCheckBox,
                                            final CheckChangeListener checkChangeListener) {
        // Checked first because every later step needs the context.
        if (context == null) {
            Log.d("CustomNoticeDialogUtil", "getNoticeDialog context is null");
            return null;
        }
        // Because empty content is rejected here, the isEmpty check inside the fl_content block
        // below always passes.
        if (TextUtils.isEmpty(content)) {
            Log.d("CustomNoticeDialogUtil", "content is empty");
            return null;
        }

        // The layout is inflated by name; when it cannot be found, nothing else is built and null
        // is returned.
        final View layout = SwipeResourceUtil.getLayout(context, "dialog_custom_ly");
        if (layout == null) {
            return null;
        }
        int styleId = SwipeResourceUtil.getIdOfStyle(context, "pop_custom_dialog_theme");

        final Dialog dialog = new Dialog(context, styleId);
        // The cast requires an Activity context, and any other Context type throws here. A
        // finishing activity yields null instead of the dialog.
        if (((Activity) context).isFinishing()) {
            Log.d("CustomNoticeDialogUtil", "activity is finish");
            return null;
        }
        dialog.setContentView(layout);

        // The checkbox row is made visible and wired only when showCheckBox is true; otherwise it
        // is hidden. When the layout lacks ll_checkbox, both branches leave it alone.
        if (showCheckBox) {
            LinearLayout ll_checkbox = layout.findViewById(SwipeResourceUtil.getId(context, "ll_checkbox"));
            if (ll_checkbox != null) {
                ll_checkbox.setVisibility(View.VISIBLE);
                // The checkbox is used without a null check, so the layout must contain cb_noToast
                // whenever it contains ll_checkbox.
                CheckBox checkBox = layout.findViewById(SwipeResourceUtil.getId(context, "cb_noToast"));
                int checkbox_add = context.getResources().getIdentifier("checkbox_add", "drawable", context.getPackageName());
                checkBox.setButtonDrawable(checkbox_add);
                checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                        // Tracker records every change before the optional listener hears the new
                        // state; a null checkChangeListener only skips the callback.
                        Tracker.onCheckedChanged(buttonView, isChecked);
                        if (checkChangeListener != null) {
                            checkChangeListener.onCheckChanged(isChecked);
                        }
                    }
                });
            }
        } else {
            LinearLayout ll_checkbox = layout.findViewById(SwipeResourceUtil.getId(context, "ll_checkbox"));
            if (ll_checkbox != null) {
                ll_checkbox.setVisibility(View.GONE);
            }
        }

        Window window = dialog.getWindow();
        // The window background comes from the color resource dialog_bg_color, found by name in
        // the app's package.
        window.setBackgroundDrawableResource(context.getResources().getIdentifier(
                "dialog_bg_color", "color", context.getPackageName()));

        WindowManager.LayoutParams params = window.getAttributes();
        // The dialog spans the full width, wraps its content height and sits centered.
        params.width = ViewGroup.LayoutParams.MATCH_PARENT;
        params.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        params.gravity = Gravity.CENTER;
        window.setAttributes(params);
        // getId returns 0 for a missing name, and then the content area keeps whatever the layout
        // defines.
        int contentId = SwipeResourceUtil.getId(context, "fl_content");
        if (contentId != 0) {
            FrameLayout layoutContent = (FrameLayout) layout.findViewById(contentId);
            if (layoutContent != null) {
                if (!TextUtils.isEmpty(content)) {
                    TextView text = new TextView(context);
                    text.setText(content);
                    text.setTextColor(SwipeResourceUtil.getcolor(context, "dialog_content_color"));
                    // The size is in sp, since that is setTextSize's default unit. The 15 passed
                    // to setLineSpacing is extra spacing in pixels added to each line, with a
                    // multiplier of 1.
                    text.setTextSize(16);
                    text.setLineSpacing(15f, 1f);
                    text.setGravity(Gravity.LEFT);
                    LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
                            ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                    text.setLayoutParams(layoutParams);
                    RelativeLayout.LayoutParams relLayoutParams = new RelativeLayout.LayoutParams(
                            ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                    RelativeLayout relLayout = new RelativeLayout(context);
                    relLayout.setLayoutParams(relLayoutParams);
                    relLayout.addView(text);
                    // Children are cleared so the new text is the only content shown.
                    if (layoutContent.getChildCount() > 0) {
                        layoutContent.removeAllViews();
                    }
                    layoutContent.addView(relLayout);
                }
            }
        }

        TextView leftTextView = null;
        int leftId = SwipeResourceUtil.getId(context, "tv_left");
        if (leftId != 0) {
            leftTextView = layout.findViewById(leftId);
            // isHideLeft only toggles visibility. The layout's own text stays unless leftText is
            // non-empty.
            if (isHideLeft) {
                leftTextView.setVisibility(View.GONE);
            } else {
                leftTextView.setVisibility(View.VISIBLE);
            }
            if (!TextUtils.isEmpty(leftText)) {
                leftTextView.setText(leftText);
            }
        }
        if (leftTextView != null) {
            // dialogClickListener is not checked for null, so a null listener fails on the first
            // click rather than when the dialog is built. The listener receives the dialog and
            // decides whether to dismiss it.
            leftTextView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Tracker.onClick(v);
                    dialogClickListener.onLeftClick(dialog);
                }
            });
        }

        TextView rightTextView = null;
        int rightId = SwipeResourceUtil.getId(context, "tv_right");
        // The right button is never hidden here; only its text and click are set.
        if (rightId != 0) {
            rightTextView = layout.findViewById(rightId);
            if (!TextUtils.isEmpty(rightText)) {
                rightTextView.setText(rightText);
            }
        }
        if (rightTextView != null) {
            rightTextView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Tracker.onClick(v);
                    dialogClickListener.onRightClick(dialog);
                }
            });
        }

        return dialog;
    }

    /**
     * 带图片 viewpager dialog
     * @describe checkbox点击事件才接口回调
     */
    public static Dialog createDrawableNoticeDialog(Context context, String content, String drawableName, boolean isHideLeft,
                                                    String leftText, String rightText, final DialogClickListener dialogClickListener, boolean showCheckBox,
                                                    final CheckChangeListener checkChangeListener) {
        // Same guards and null returns as createNoticeDialog, but with the drawable layout.
        if (context == null) {
            Log.d("CustomNoticeDialogUtil", "getNoticeDialog context is null");
            return null;
        }
        if (TextUtils.isEmpty(content)) {
            Log.d("CustomNoticeDialogUtil", "content is empty");
            return null;
        }

        // This layout must carry the same ids (ll_checkbox, cb_noToast, fl_content, tv_left,
        // tv_right) for the steps below to find them.
        final View layout = SwipeResourceUtil.getLayout(context, "dialog_custom_drawable_ly");
        if (layout == null) {
            return null;
        }
        int styleId = SwipeResourceUtil.getIdOfStyle(context, "pop_custom_dialog_theme");

        final Dialog dialog = new Dialog(context, styleId);
        if (((Activity) context).isFinishing()) {
            Log.d("CustomNoticeDialogUtil", "activity is finish");
            return null;
        }
        dialog.setContentView(layout);

        if (showCheckBox) {
            LinearLayout ll_checkbox = layout.findViewById(SwipeResourceUtil.getId(context, "ll_checkbox"));
            if (ll_checkbox != null) {
                ll_checkbox.setVisibility(View.VISIBLE);
                CheckBox checkBox = layout.findViewById(SwipeResourceUtil.getId(context, "cb_noToast"));
                int checkbox_add = context.getResources().getIdentifier("checkbox_add", "drawable", context.getPackageName());
                checkBox.setButtonDrawable(checkbox_add);
                checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                        Tracker.onCheckedChanged(buttonView, isChecked);
                        if (checkChangeListener != null) {
                            checkChangeListener.onCheckChanged(isChecked);
                        }
                    }
                });
            }
        } else {
            LinearLayout ll_checkbox = layout.findViewById(SwipeResourceUtil.getId(context, "ll_checkbox"));
            if (ll_checkbox != null) {
                ll_checkbox.setVisibility(View.GONE);
            }
        }

        Window window = dialog.getWindow();
        window.setBackgroundDrawableResource(context.getResources().getIdentifier(
                "dialog_bg_color", "color", context.getPackageName()));

        WindowManager.LayoutParams params = window.getAttributes();
        params.width = ViewGroup.LayoutParams.MATCH_PARENT;
        params.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        params.gravity = Gravity.CENTER;
        window.setAttributes(params);
        int contentId = SwipeResourceUtil.getId(context, "fl_content");
        if (contentId != 0) {
            FrameLayout layoutContent = (FrameLayout) layout.findViewById(contentId);
            if (layoutContent != null) {
                if (!TextUtils.isEmpty(content)) {
                    // A vertical container holds the pager first and the text after it, so the
                    // images sit above the text.
                    LinearLayout containerView = new LinearLayout(context);
                    containerView.setOrientation(LinearLayout.VERTICAL);
                    containerView.setGravity(Gravity.CENTER);
                    ArrayList<String> drawableRes = new ArrayList<>(3);
                    // Collects drawableName, then drawableName_1, drawableName_2 and so on, until
                    // an index has no drawable. For example, with "tip", "tip_1" and "tip_2"
                    // present but no "tip_3", the list is [tip, tip_1, tip_2]. If "tip_1" were
                    // missing, the list would hold only tip. If drawableName itself is missing,
                    // the list stays empty and no pager is added.
                    int id = SwipeResourceUtil.getIdOfDrawable(context, drawableName);
                    if (id != 0) {
                        drawableRes.add(drawableName);
                        for (int i = 1; ; i++) {
                            int id2 = SwipeResourceUtil.getIdOfDrawable(context, drawableName + "_" + i);
                            if (id2 != 0) {
                                drawableRes.add(drawableName + "_" + i);
                            } else {
                                break;
                            }
                        }
                        Log.d("CustomNoticeDialogUtil", "getNoticeDialog: " + drawableRes);
                    }
                    if (drawableRes.size() > 0) {
                        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                        // Leaves 16dp between the pager and the text below it.
                        layoutParams.bottomMargin = DensityUtil.dip2px(context, 16f);

                        ViewGroup viewPagerContent = (ViewGroup) SwipeResourceUtil.getLayout(context, "dialog_viewpager");
                        // Views are found by id name. viewPager is used without a null check, so
                        // dialog_viewpager must contain it, while a missing ll_navigation only
                        // drops the dots.
                        ViewPager viewPager = (ViewPager) ViewUtils.findView("viewPager", viewPagerContent);
                        ViewGroup llPoint = (ViewGroup) ViewUtils.findView("ll_navigation", viewPagerContent);
                        ImageAdapter imageAdapter = new ImageAdapter(drawableRes, context);
                        viewPager.setAdapter(imageAdapter);

                        // 加载页面指示点
                        final List<View> pointViews = new ArrayList<>();

                        // Dots appear only for two or more images; a single image gets none.
                        if (llPoint != null && drawableRes.size() > 1) {
                            llPoint.setVisibility(View.VISIBLE);

                            // Each dot is 10dp square with 5dp side margins, converted by density.
                            // For example, at density 2.0 a dot is 20px with 10px margins.
                            float scale = context.getResources().getDisplayMetrics().density;
                            for (int i = 0; i < drawableRes.size(); i++) {
                                ImageView point = new ImageView(context);
                                TextViewUtils.setImage(point, ResourceUtils.getDrawable(context, "point_navigation"), "point_navigation");
                                LinearLayout.LayoutParams params1 = new LinearLayout.LayoutParams((int) (scale * 10), (int) (scale * 10));
                                params1.setMargins((int) (5 * scale), 0, (int) (5 * scale), 0);
                                point.setLayoutParams(params1);
                                // The enabled flag marks the dot of the current page; all start
                                // disabled and the first is enabled next.
                                point.setEnabled(false);
                                llPoint.addView(point);
                                pointViews.add(point);
                            }

                            if (pointViews.size() > 0) {
                                pointViews.get(0).setEnabled(true);
                            }

                            // On each page change every dot is disabled and the selected page's
                            // dot enabled, so exactly one stays enabled. Pages beyond the dot
                            // count are ignored.
                            viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
                                @Override
                                public void onPageScrolled(int i, float v, int i1) {

                                }

                                @Override
                                public void onPageSelected(int i) {
                                    // 只处理有对应指示点的页面
                                    if (i < pointViews.size()) {
                                        // 重置所有点
                                        for (int x = 0; x < pointViews.size(); x++) {
                                            pointViews.get(x).setEnabled(false);
                                        }

                                        // 选中当前页对应的点
                                        pointViews.get(i).setEnabled(true);
                                    }
                                }

                                @Override
                                public void onPageScrollStateChanged(int i) {

                                }
                            });
                        }

                        // The pager is added before the text, with the 16dp bottom margin built
                        // above.
                        containerView.addView(viewPagerContent, layoutParams);
                    }

                    TextView text = new TextView(context);
                    // The color is fixed in code, not taken from a resource. Content is parsed as
                    // HTML, so tags in it render as styling, unlike the plain text of
                    // createNoticeDialog.
                    text.setTextColor(0xff223547);
                    text.setTextSize(14);
                    text.setLineSpacing(15f, 1f);
                    String html = content;
                    text.setText(Html.fromHtml(html));
                    text.setGravity(Gravity.LEFT);
                    LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
                            ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                    text.setLayoutParams(layoutParams);

                    LinearLayout.LayoutParams containerLayoutParams = new LinearLayout.LayoutParams(
                            ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                    containerView.setLayoutParams(containerLayoutParams);
                    containerView.addView(text);

                    // Clears fl_content so only the pager and the text are shown.
                    if (layoutContent.getChildCount() > 0) {
                        layoutContent.removeAllViews();
                    }
                    layoutContent.addView(containerView);
                }
            }
        }

        TextView leftTextView = null;
        int leftId = SwipeResourceUtil.getId(context, "tv_left");
        if (leftId != 0) {
            leftTextView = layout.findViewById(leftId);
            // As in createNoticeDialog: visibility follows isHideLeft, and the text changes only
            // for a non-empty leftText.
            if (isHideLeft) {
                leftTextView.setVisibility(View.GONE);
            } else {
                leftTextView.setVisibility(View.VISIBLE);
            }
            if (!TextUtils.isEmpty(leftText)) {
                leftTextView.setText(leftText);
            }
        }
        if (leftTextView != null) {
            // A null dialogClickListener fails here on click as well.
            leftTextView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Tracker.onClick(v);
                    dialogClickListener.onLeftClick(dialog);
                }
            });
        }

        TextView rightTextView = null;
        int rightId = SwipeResourceUtil.getId(context, "tv_right");
        // Only the text and click of the right button are set; it stays visible.
        if (rightId != 0) {
            rightTextView = layout.findViewById(rightId);
            if (!TextUtils.isEmpty(rightText)) {
                rightTextView.setText(rightText);
            }
        }
        if (rightTextView != null) {
            rightTextView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Tracker.onClick(v);
                    dialogClickListener.onRightClick(dialog);
                }
            });
        }

        return dialog;
    }

    /**
     * 不带checkbox的dialog
     */
    public static Dialog createNoticeDialog(Context context, String content, boolean isHideLeft, String leftText, String rightText,
                                            final DialogClickListener dialogClickListener) {
        // Hides the checkbox row and passes no check listener.
        return createNoticeDialog(context, content, isHideLeft, leftText, rightText, dialogClickListener, false, null);
    }

    public static Dialog showDialog(Context context, String content, boolean isHideLeft, String leftText, String rightText,
                                    final DialogClickListener dialogClickListener) {
        // Delegates unchanged and, like the other builders, returns the dialog without showing it.
        return createNoticeDialog(context, content, isHideLeft, leftText, rightText, dialogClickListener);
    }

    /**
     * Both callbacks receive the dialog that holds the clicked button.
     */
    public interface DialogClickListener{
        void onLeftClick(Dialog dialog);
        void onRightClick(Dialog dialog);
    }

    /**
     * Called with the checkbox's new state on every change.
     */
    public interface CheckChangeListener {
        void onCheckChanged(boolean isChecked);
    }

    /**
     * Each page is an ImageView whose drawable is resolved from a name in the list.
     * instantiateItem returns the view itself as the page key, which is why isViewFromObject
     * compares by identity and destroyItem removes it directly.
     */
    public static class ImageAdapter extends PagerAdapter {
        private Context context;
        private ArrayList<String> imagePaths;

        public ImageAdapter(ArrayList<String> imagePaths, Context context) {
            this.imagePaths = imagePaths;
            this.context = context;
        }

        @Override
        public int getCount() {
            // A null list gives zero pages.
            return imagePaths == null ? 0 : imagePaths.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            layoutParams.bottomMargin = DensityUtil.dip2px(context, 16f);

            ImageView imageBg = new ImageView(context);
            // The drawable is resolved by name each time a page is created; position always lies
            // within the list because getCount bounds it.
            TextViewUtils.setImage(imageBg, ResourceUtils.getDrawable(context, imagePaths.get(position)), "");
            container.addView(imageBg);
            return imageBg;
        }
    }
}
