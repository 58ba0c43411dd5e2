/*
 * Models a user coupon: the goods it applies to, its validity window, its full-reduction or
 * discount terms and its activity type. It moves between components as a Parcelable. Helpers
 * classify the coupon by its applicableGoods code, pick the first gifted coupon from a list, and
 * judge expiry and remaining days from endTime. alreadyUsed checks the coupon against the list
 * stored by CouponUtil, so its answer is only as current as that list.
 */
package com.galtenor.kxqp.bean;

import android.os.Parcel;
import android.os.Parcelable;

import com.galtenor.kxqp.gs.util.TimeUtil;
import com.google.gson.annotations.SerializedName;
import com.zero.support.core.AppContext;

import java.util.List;
import java.util.concurrent.TimeUnit;

public class CouponBean implements Parcelable {
    //领取赠送的优惠券
    public static final int ACT_TYPE_GIVEN = 1;
    //免费会员体验卡
    public static final int ACT_TYPE_FREE_VIP = 3;
    public String id;
    public String title;
    public String desc;
    public String applicableGoods;
    /**
     * 优惠券生效时间
     */
    public long startTime;
    /**
     * 优惠券过期时间
     */

    public long endTime;

    /**
     * 0 普通 1本赛季使用.
     */
    public int useType;

    /**
     * 满多少t币
     */
    public double fullMoney;

    /**
     * 减多少t币
     */
    public double reduceMoney;

    /**
     * 折扣 0.8为 8折
     */
    public double discount;

    public int probationDay;

    public String applicableVipType;

    @SerializedName("actType")
    public int actType; //活动的类型: 1赠送 3免费vip体验卡



    public CouponBean() {
    }

    /**
     * Public Parcel constructor that reads values in the order writeToParcel writes them: id,
     * title, desc, applicableGoods, the two times, useType, the three amounts, probationDay,
     * applicableVipType, then actType.
     */
    public CouponBean(Parcel in) {
        id = in.readString();
        title = in.readString();
        desc = in.readString();
        applicableGoods = in.readString();
        startTime = in.readLong();
        endTime = in.readLong();
        useType = in.readInt();
        fullMoney = in.readDouble();
        reduceMoney = in.readDouble();
        discount = in.readDouble();
        probationDay = in.readInt();
        applicableVipType = in.readString();
        actType = in.readInt();
    }

    @Override
    public String toString() {
        return "CouponBean{" +
                "id='" + id + '\'' +
                ", title='" + title + '\'' +
                ", desc='" + desc + '\'' +
                ", applicableGoods='" + applicableGoods + '\'' +
                ", startTime=" + startTime +
                ", endTime=" + endTime +
                ", useType=" + useType +
                ", fullMoney=" + fullMoney +
                ", reduceMoney=" + reduceMoney +
                ", discount=" + discount +
                ", probationDay=" + probationDay +
                ", applicableVipType=" + applicableVipType +
                ", actType=" + actType +
                '}';
    }

    public static final Creator<CouponBean> CREATOR = new Creator<CouponBean>() {
        @Override
        public CouponBean createFromParcel(Parcel in) {
            return new CouponBean(in);
        }

        @Override
        public CouponBean[] newArray(int size) {
            return new CouponBean[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Must stay in step with the Parcel constructor; a field added to only one of them would
     * misalign every later value.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(id);
        dest.writeString(title);
        dest.writeString(desc);
        dest.writeString(applicableGoods);
        dest.writeLong(startTime);
        dest.writeLong(endTime);
        dest.writeInt(useType);
        dest.writeDouble(fullMoney);
        dest.writeDouble(reduceMoney);
        dest.writeDouble(discount);
        dest.writeInt(probationDay);
        dest.writeString(applicableVipType);
        dest.writeInt(actType);
    }

    /**
     * Only actType 1 counts, so a free VIP trial card (3) or any other type returns false.
     */
    public boolean isGivenVipCoupon(){
        return actType == ACT_TYPE_GIVEN;
    }

    /**
     * Returns the first coupon in list order whose actType is ACT_TYPE_GIVEN. It returns null for
     * a null or empty list, or when no coupon matches.
     */
    public static CouponBean getGivenVipCoupon(List<CouponBean> couponBeans){
        if(couponBeans == null || couponBeans.size() == 0){
            return null;
        }
        for(int i = 0; i < couponBeans.size(); i++){
            CouponBean couponBean = couponBeans.get(i);
            if(couponBean.isGivenVipCoupon()){
                return couponBeans.get(i);
            }
        }
        return null;
    }

    /**
     * 优惠券是否过期
     */
    public boolean isExpire() {
        // endTime is read as seconds and scaled to milliseconds, so an endTime of 100 gives a
        // cutoff of 100000.
        long expireTime = this.endTime * 1000L; //毫秒
        long currTime = TimeUtil.getTime(AppContext.getApplication());
        // A current time equal to the cutoff is not yet expired; only a later one is. With a
        // cutoff of 100000, a time of 100000 gives false and 100001 gives true.
        if(currTime > expireTime) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * A coupon spent on a purchase is dropped from the stored list (CouponUtil.removeUsedCoupon),
     * so one that is no longer there has been used.
     */
    public boolean alreadyUsed() {
        List<CouponBean> stored = com.galtenor.kxqp.gs.ui.MyVoucher.CouponUtil.getVoucherList(AppContext.getApplication());
        // A null stored list is treated like a list without this coupon, so the method returns
        // true.
        if (stored != null) {
            for (CouponBean bean : stored) {
                // TextUtils.equals treats two nulls as equal, so a coupon with a null id matches
                // any stored coupon whose id is also null.
                if (bean != null && android.text.TextUtils.equals(bean.id, id)) {
                    return false;
                }
            }
        }
        return true;
    }

    /** A coupon for any goods ("all"). */
    public boolean isAllTypeCoupon() {
        // TextUtils.equals gives false when applicableGoods is null, so a coupon with no goods
        // code fails this check and the four checks below.
        return android.text.TextUtils.equals(applicableGoods, "all");
    }

    /** A coupon for the mobile VIP ("vip"). */
    public boolean isVipTypeCoupon() {
        return android.text.TextUtils.equals(applicableGoods, "vip");
    }

    /** A coupon for the ad-free VIP ("16", as the purchase footer filters coupons for an ad-free package). */
    public boolean isAdVipTypeCoupon() {
        return android.text.TextUtils.equals(applicableGoods, "16");
    }

    /** A coupon for the all-platform VIP ("17", the all-platform page's VIP list). */
    public boolean isAllPlatformTypeCoupon() {
        return android.text.TextUtils.equals(applicableGoods, "17");
    }

    /** A coupon for the all-platform PRO+ VIP ("20", the all-platform page's PRO list). */
    public boolean isAllPlatformProTypeCoupon() {
        return android.text.TextUtils.equals(applicableGoods, "20");
    }

    public long getUsableDay() {
        //这里返回相差的天数
        long expireTime = this.endTime * 1000L; //毫秒
        // Passes the millisecond end time and TimeUnit.DAYS to TimeUtil.getDuration and returns
        // its result unchanged; endTime is again read as seconds.
        long coupon = TimeUtil.getDuration(expireTime, TimeUnit.DAYS);
        return coupon;
    }
}
