/*
 * Shows one recommendation ad as a full-screen dialog that onCreate builds from the SubBean given
 * to the constructor. The banner image is loaded from its img, a horizontal strip of hot package
 * icons appears when the bean lists any, and the detail button is hidden when the bean has no
 * package name. Every click is first recorded with the app-log Tracker. Then the banner calls the
 * second listener, the detail button calls the first, and the close icon dismisses. Listeners are
 * read at click time, so they may be set before or after show().
 */
package com.galtenor.kxqp.gs.ui.combine_recomend;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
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
import com.mibelor.glide.ImageLoader;
import com.galtenor.kxqp.gs.lygames.AppIconAdapter;
import com.galtenor.kxqp.gs.lygames.LyHotPkgHelper;
import com.galtenor.kxqp.gs.ui.combine_recomend.model.CombineRecommendBean;

public class AdvertisementInMainDialog extends Dialog {
    private Context context;
    private ImageView mainImageView;
    private ImageView closeImageView;
    private TextView toRankDetailView;
    /**
     * Ad data, read only in onCreate, for the banner image, the icon strip and the detail button's
     * visibility.
     */
    private CombineRecommendBean.SubBean subBean;
    /**
     * Either listener may stay null; its button then only records the click.
     */
    private OnAdClickListener adClickListener, secondAdClickListener;

    public AdvertisementInMainDialog(Context context, int themeResId, CombineRecommendBean.SubBean subBean) {
        super(context, themeResId);
        this.context = context;
        this.subBean = subBean;
    }

    public void setAdClickListener(OnAdClickListener listener) {
        this.adClickListener = listener;
    }

    public void setSecondAdClickListener(OnAdClickListener secondAdClickListener) {
        this.secondAdClickListener = secondAdClickListener;
    }

    private View iconsLayout;
    private RecyclerView iconsRecycler;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Window window = getWindow();
        // Must run before setContentView, since Android rejects window features requested after
        // content is set.
        window.requestFeature(Window.FEATURE_NO_TITLE);
        View view = LayoutInflater.from(context).inflate(R.layout.layout_main_advetisement_dialog, null);
        setContentView(view);
        mainImageView = view.findViewById(R.id.main_iv);
        closeImageView = view.findViewById(R.id.close_iv);
        toRankDetailView = view.findViewById(R.id.to_rank_detail_tv);

        iconsLayout = view.findViewById(R.id.rl_app_icons);
        iconsRecycler = view.findViewById(R.id.recycler_icons);
        //点击外部不可关闭
        setCanceledOnTouchOutside(false);
        // The back key still closes the dialog even though outside touches do not.
        setCancelable(true);
        // The window is stretched to the whole screen, so the ad's placement comes from the
        // inflated layout.
        WindowManager.LayoutParams params = window.getAttributes();
        params.width = WindowManager.LayoutParams.MATCH_PARENT;
        params.height = WindowManager.LayoutParams.MATCH_PARENT;
        params.gravity = Gravity.CENTER;
        window.setAttributes(params);
        ImageLoader.with(context).load(subBean.img).roundedCorners(3).into(mainImageView);
        showPcIcons(subBean);
        //点击banner
        mainImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Tracker.onClick(view);
                if (secondAdClickListener != null) {
                    secondAdClickListener.onAdClick();
                }
            }
        });
        closeImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Tracker.onClick(v);
                // Closing calls neither listener.
                AdvertisementInMainDialog.this.dismiss();
            }
        });
        // The banner runs the ad's own action; this button opens the game's detail page.
        toRankDetailView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Tracker.onClick(v);
                if (adClickListener != null) {
                    adClickListener.onAdClick();
                }
            }
        });

        //如果游戏为空，查看详情按钮消失，只显示叉
        if (subBean == null || TextUtils.isEmpty(subBean.packageName)) {
            toRankDetailView.setVisibility(View.GONE);
        } else {
            toRankDetailView.setVisibility(View.VISIBLE);
        }

    }

    /**
     * Leaves the icon row as inflated when the bean is null or its hot list is empty. The helper
     * gets the bean before the adapter is handed bean.hotPkgList, so the strip shows the list as
     * it stands after that call.
     */
    private void showPcIcons(CombineRecommendBean.SubBean bean) {
        Log.d("AdvertisementInMainDialo", "showPCIcons: ");
        if (bean == null) return;
        if (bean.hotPkgList == null || bean.hotPkgList.size() <= 0) return;
        LyHotPkgHelper.updateHotPkgList(context, bean);
        iconsLayout.setVisibility(View.VISIBLE);
        AppIconAdapter appIconAdapter = new AppIconAdapter(context, 40);
        appIconAdapter.setData(bean.hotPkgList);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(context);
        // Icons scroll in one horizontal row.
        linearLayoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        iconsRecycler.setLayoutManager(linearLayoutManager);
        iconsRecycler.setAdapter(appIconAdapter);
    }

    /**
     * Callback with no arguments; the dialog holds two of them, one for the banner and one for the
     * detail button.
     */
    public interface OnAdClickListener {
        /**
         * 点击广告的回调
         */
        void onAdClick();
    }
}
