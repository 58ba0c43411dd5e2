/*
 * Holds the views of a shake-style banner layout, looked up once by id in the constructor from an
 * already inflated view. The setters let a caller replace any reference later without validation.
 */
package com.galtenor.kxqp.avds.banner;

import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.handle.manager.R;

/**
 * 摇一摇广告视图
 */
public class ShakeHolder {
    /**
     * 摇一摇布局视图
     */
    RelativeLayout bannerShake;
    /**
     * 摇一摇图片
     */
    ImageView imgBannerShake;
    /**
     * 小的摇一摇图片
     */
    ImageView imgSmallShake;
    /**
     * 摇一摇提示文字
     */
    TextView shakeTip;
    /**
     * 点击提示文字
     */
    TextView shakeClickTip;
    /**
     * 底部内容布局
     */
    View bannerBottomContent;

    public RelativeLayout getBannerShake() {
        return bannerShake;
    }

    public void setBannerShake(RelativeLayout bannerShake) {
        this.bannerShake = bannerShake;
    }

    public ImageView getImgBannerShake() {
        return imgBannerShake;
    }

    public void setImgBannerShake(ImageView imgBannerShake) {
        this.imgBannerShake = imgBannerShake;
    }

    public ImageView getImgSmallShake() {
        return imgSmallShake;
    }

    public void setImgSmallShake(ImageView imgSmallShake) {
        this.imgSmallShake = imgSmallShake;
    }

    public TextView getShakeTip() {
        return shakeTip;
    }

    public void setShakeTip(TextView shakeTip) {
        this.shakeTip = shakeTip;
    }

    public TextView getShakeClickTip() {
        return shakeClickTip;
    }

    public void setShakeClickTip(TextView shakeClickTip) {
        this.shakeClickTip = shakeClickTip;
    }

    public View getBannerBottomContent() {
        return bannerBottomContent;
    }

    public void setBannerBottomContent(View bannerBottomContent) {
        this.bannerBottomContent = bannerBottomContent;
    }

    @Override
    public String toString() {
        // Prints each view's own toString, so a null field shows as "null".
        return "ShakeHolder{" +
                "bannerShake=" + bannerShake +
                ", imgBannerShake=" + imgBannerShake +
                ", imgSmallShake=" + imgSmallShake +
                ", shakeTip=" + shakeTip +
                ", shakeClickTip=" + shakeClickTip +
                ", bannerBottomContent=" + bannerBottomContent +
                '}';
    }

    /**
     * A layout missing an id leaves that field null. A view of another type throws
     * ClassCastException, which is caught, so the fields after the failing lookup also stay null.
     * A null inflate throws on the first lookup, which leaves all six fields null. shakeClickTip
     * is bound to the adv_but id.
     */
    public ShakeHolder(View inflate) {
        try {
            this.bannerShake = (RelativeLayout) inflate.findViewById(R.id.banner_shake);
            this.imgBannerShake = (ImageView) inflate.findViewById(R.id.banner_img_shake);
            this.shakeTip = (TextView) inflate.findViewById(R.id.shake_tip);
            this.imgSmallShake = (ImageView) inflate.findViewById(R.id.img_small_shake);
            this.shakeClickTip = (TextView) inflate.findViewById(R.id.adv_but);
            this.bannerBottomContent = inflate.findViewById(R.id.rl_little_content);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }
}
