/*
 * Full-screen dialog that shows one recommendation built from the SubBean given to the
 * constructor: a large rounded image, an optional row of app icons and an optional link text.
 * onCreate inflates the layout, sizes the window, loads the image and fills the icon row, then
 * wires the views. The image and the link text both forward to the same click callback, and the
 * close icon dismisses. Each click reads the callback field afresh, so a callback set after the
 * dialog is shown is still used.
 */
package com.galtenor.kxqp.gs.ui.combine_recomend;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bytedance.applog.tracker.Tracker;
import com.mibelor.ggspace.main.R;
import com.galtenor.kxqp.gs.lygames.AppIconAdapter;
import com.galtenor.kxqp.gs.lygames.LyHotPkgHelper;
import com.galtenor.kxqp.gs.ui.combine_recomend.model.CombineRecommendBean;

import com.mibelor.glide.ImageLoader;

/**
 * 广告弹窗
 */
public class CombineRecommendDialog extends Dialog {
    public Context context;
    public ImageView mainImage;
    public ImageView closeImage;
    public TextView rankDetailText;
    public CombineRecommendBean.SubBean subBean;
    /**
     * Invoked by both the main image and the link text; while it is null, those clicks are only
     * tracked.
     */
    public ClickCallback clickCallback;
    public ClickCallback dismissCallback;
    public View iconsLayout;
    public RecyclerView iconsRecycler;

    public CombineRecommendDialog(Context context, int theme, CombineRecommendBean.SubBean subBean) {
        super(context, theme);
        this.context = context;
        this.subBean = subBean;
    }

    public void setClickCallback(ClickCallback callback) {
        this.clickCallback = callback;
    }

    public void setDismissCallback(ClickCallback callback) {
        this.dismissCallback = callback;
    }

    /**
     * Does nothing when the bean or its hot list is null or empty, so the icon row keeps its
     * layout visibility and LyHotPkgHelper.updateHotPkgList is not called. It reads views assigned in
     * onCreate, so it must not run before that.
     */
    public final void fillHotPackages(CombineRecommendBean.SubBean subBean) {
        if (subBean == null || subBean.hotPkgList == null || subBean.hotPkgList.size() <= 0) {
            return;
        }
        LyHotPkgHelper.updateHotPkgList(context,subBean);
        iconsLayout.setVisibility(View.VISIBLE);
        AppIconAdapter adapter = new AppIconAdapter(context, 40);
        adapter.setData(subBean.hotPkgList);
        LinearLayoutManager layoutManager = new LinearLayoutManager(context);
        layoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        iconsRecycler.setLayoutManager(layoutManager);
        iconsRecycler.setAdapter(adapter);

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Window window = getWindow();
        // Window features must be requested before content is set, so this has to stay ahead of
        // the inflate and setContentView below.
        window.requestFeature(Window.FEATURE_NO_TITLE);
        View view = LayoutInflater.from(context).inflate(R.layout.layout_main_advetisement_dialog, null);
        setContentView(view);
        mainImage = (ImageView) view.findViewById(R.id.main_iv);
        closeImage = (ImageView) view.findViewById(R.id.close_iv);
        rankDetailText = (TextView) view.findViewById(R.id.to_rank_detail_tv);
        iconsLayout = view.findViewById(R.id.rl_app_icons);
        iconsRecycler = (RecyclerView) view.findViewById(R.id.recycler_icons);

        // Back press cancels the dialog but a tap outside does not, which matters because the
        // window covers the whole screen.
        setCanceledOnTouchOutside(false);
        setCancelable(true);
        // Stretches the window to fill the screen in both directions, centred.
        WindowManager.LayoutParams lp = window.getAttributes();
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        lp.height = WindowManager.LayoutParams.MATCH_PARENT;
        lp.gravity = Gravity.CENTER;
        window.setAttributes(lp);
        ImageLoader.with(context).load(subBean.img).roundedCorners(3).into(mainImage);
        // Must run after the findViewById calls above, because it writes to iconsLayout and
        // iconsRecycler.
        fillHotPackages(subBean);
        mainImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Tracker.onClick records the tap before the callback runs, whether or not a
                // callback is set.
                Tracker.onClick(v);
                if (getClickCallback(CombineRecommendDialog.this) != null){
                    getClickCallback(CombineRecommendDialog.this).onClick2();
                }
            }
        });
        closeImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Tracker.onClick(v);
                // Only dismisses; the click callback is not called.
                dismiss();
            }
        });
        rankDetailText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Tracker.onClick(v);
                if (getClickCallback(CombineRecommendDialog.this) != null){
                    getClickCallback(CombineRecommendDialog.this).onClick2();
                }
            }
        });

        // The link text appears only when the bean names a package; a null bean or an empty name
        // hides it with GONE, so it takes no space.
        if (subBean!=null && !TextUtils.isEmpty(subBean.packageName)) {
            rankDetailText.setVisibility(View.VISIBLE);
        } else {
            rankDetailText.setVisibility(View.GONE);
        }
    }

    /**
     * Static accessor the listeners use to read the current callback at click time.
     */
    public static ClickCallback getClickCallback(CombineRecommendDialog dialog) {
        return dialog.clickCallback;
    }

    public interface ClickCallback {
        /**
         * Single no-argument hook fired by both the image and the link text.
         */
        void onClick2();
    }
}
