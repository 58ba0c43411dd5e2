/*
 * An abstract RelativeLayout base for views drawn from a RenderBean. Subclasses supply render and
 * getRenderView and may override getContainer and setCountDown. It also offers helpers for
 * clipping a child to rounded corners, running a looping shake on an icon, and filling an
 * AppInfoView child with privacy details. A RenderViewCallback passed to setRenderCallback is kept
 * in a protected field for subclasses to use.
 */
package com.galtenor.kxqp.avds.view;

import android.animation.ObjectAnimator;
import android.content.Context;
import android.graphics.Outline;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewOutlineProvider;
import android.widget.RelativeLayout;

import com.galtenor.kxqp.avds.ObtainData;
import com.galtenor.kxqp.avds.data.PrivacyInfo;
import com.galtenor.kxqp.avds.data.RenderBean;

public abstract class BaseRenderView extends RelativeLayout{

    private static final String TAG = "BaseRenderView";
    protected RenderViewCallback mRenderCallback;

    public BaseRenderView(Context context) {
        super(context);
    }

    public BaseRenderView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public BaseRenderView(Context context, AttributeSet attrs,
            int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setRenderCallback(RenderViewCallback callback) {
        this.mRenderCallback = callback;
    }

    /**
     * The outline is built from the view's measured size each time it is requested, so it follows
     * later size changes. A null view is ignored.
     */
    protected void setRoundView(View roundView, float radius) {
        if (roundView == null) {
            return;
        }
        roundView.setOutlineProvider(new ViewOutlineProvider() {
            @Override
            public void getOutline(View view, Outline outline) {
                outline.setRoundRect(0, 0, view.getMeasuredWidth(), view.getMeasuredHeight(),
                        radius);
            }
        });
        roundView.setClipToOutline(true);
    }

    public abstract View getRenderView();

    /**
     * Rotates through 0, -30, 45 and back to 0 degrees each second, forever. The animator is not
     * kept, so nothing here can stop it. count is treated as a size in dp, and the pivot is its
     * bottom centre: 40 dp at density 2 gives 80 px and a pivot of (40, 80).
     */
    public void shakeAnimation(View iconView,int count) {
        ObjectAnimator rotate = ObjectAnimator.ofFloat(iconView, "rotation", 0f, -30f, 45f, 0f);
        rotate.setDuration(1000);
        // 重复次数无限循环
        rotate.setRepeatCount(ObjectAnimator.INFINITE);
        rotate.start();
        // 旋转的中心点
        int width = ObtainData.dip2px(iconView.getContext(),count);
        iconView.setPivotX(width>>1);
        iconView.setPivotY(width);
    }
    /**
     * 获取需要渲染的最外层容器
     */
    protected ViewGroup getContainer(){
        return this;
    }

    /**
     * 设置开发商、隐私协议、权限详情等信息
     */
    public void renderPrivacyInfo(PrivacyInfo mPrivacyInfo) {
        Log.d(TAG, "renderPrivacyInfo: " + mPrivacyInfo);
        AppInfoView privacyInfoView = findViewById(ObtainData.idOfId("ll_app_info_layout", getContext()));
        Log.d(TAG, "renderPrivacyInfo: " + privacyInfoView);
        // Nothing happens if the layout has no view with this id. Order matters here. updateData
        // records which lines have content, setVisibility shows the view, then setAppInfoListener
        // turns it back to INVISIBLE when both lines are empty.
        if (privacyInfoView != null) {
            privacyInfoView.updateData(mPrivacyInfo);
            privacyInfoView.setVisibility(VISIBLE);
            // Both clicks open their string through showContentInWeb, which ignores empty strings
            // and the literal "null".
            privacyInfoView.setAppInfoListener(new AppInfoView.OnAppInfoClickListener() {
                @Override
                public void onPrivacyClick(String privacyContent) {
                    AppInfoView.showContentInWeb(getContext(), privacyContent);
                }

                @Override
                public void onPermissionClick(String permissionCountent) {
                    AppInfoView.showContentInWeb(getContext(), permissionCountent);
                }
            });
        }
    }


    /**
     * @param renderBean 渲染时所需要的所以信息均在renderBean中
     */
    public abstract void render(RenderBean renderBean);

    /**
     * Returns false here, and subclasses may override it.
     */
    public boolean setCountDown(int duration){
        return false;
    }

}
