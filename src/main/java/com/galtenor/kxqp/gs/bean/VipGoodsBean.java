/*
 * A VIP membership package that arrives from the server through Gson and is passed between Android
 * components as a Parcelable. Cash price strings and their diamond counterparts are stored side by
 * side. getOriginal, getPrice and getUnit_price ask the DiamondManager singleton on every call and
 * return the diamond figure as a string while diamonds are shown, so one bean can render either
 * currency without being rebuilt. After GoodsBean's part, the Parcel constructor and writeToParcel
 * must keep the same field order. checked, defaultSelected, sdkPayResultCodeForBi and firstPage
 * are not written to the Parcel, so a copy sent through one comes back with their defaults.
 */
package com.galtenor.kxqp.gs.bean;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.galtenor.kxqp.gs.appstore.recommend.base.Checkable2;
import com.galtenor.kxqp.gs.diamond.DiamondManager;
import com.google.gson.annotations.SerializedName;

/**
 * Checkable2 is met by isChecked and check, which only read and write the private checked flag in
 * memory.
 */
public class VipGoodsBean extends GoodsBean implements Parcelable, Checkable2 {

    public static final int VIP_TYPE_NONE = 0;

    public static final int VIP_TYPE_TEMPORARY = 1;

    /**
     * These vip_type codes are sparse and compared by equality; VIP_TYPE_EXPIRED (4) lies
     * numerically between the temporary (1) and day (10) codes, so a numeric range over these
     * values would take expired packages in too.
     */
    public static final int VIP_TYPE_DAY = 10;

    public static final int VIP_TYPE_EXPIRED = 4;

    public static final int VIP_TYPE_MONTH = 40;

    public static final int VIP_TYPE_SEASON = 60;

    public static final int VIP_TYPE_HALF_YEAR = 80;

    public static final int VIP_TYPE_YEAR = 100;

    public static final String UNIT_DAY = "day";
    public static final String UNIT_MONTH = "month";
    public static final String UNIT_YEAR = "year";

    /**
     * All three flags are the string "1"; isFirstCharge and isAutoRenew compare with
     * TextUtils.equals, so null, "0" or any other value reads as false.
     */
    public static final String FIRST_CHARGE = "1";
    public static final String PURCHASE_DISABLED = "1";
    public static final String PURCHASE_PERIODICAL = "1";

    /**
     * The two values documented on the isRebuy field below.
     */
    public static final int NO_IS_REBUY = 0;
    public static final int YES_IS_REBUY = 1;

    public String corner_mark;

    /**
     * 实际支付价格
     */
    public float realPayPrice = 0;

    /**
     * 是否勾选
     */
    private boolean checked = false;


    //名字	比如季度卡半年卡年卡
    public String title;
    //原价
    private String original;
    //现价
    private String price;
    //日均价
    public String dayprice;
    //是否首冲
    public String isfirst;
    //优先级
    public String priority;
    //是否隐藏
    public String ishide;
    //周期
    public String unit;
    //周期
    public int length;
    //有效期
    public long msec;

    //钻石原价
    private int originalDiamond;
    //钻石现价
    private int diamond;
    //钻石日均价
    private int unitDiamond;

    /**
     * The cash per-unit price; getUnit_price returns unitDiamond in its place while diamonds are
     * shown.
     */
    private String unit_price;
    public String unit_flag;

    /**
     * Arrives under the server key is_series; isAutoRenew counts exactly "1" as auto-renew.
     */
    @SerializedName("is_series")
    public String periodical;
    @SerializedName("desc")
    public String goods_desc;
    /**
     * Arrives under the server key notbuy and is returned raw by getPurchaseDisable, with no
     * parsing in this class.
     */
    @SerializedName("notbuy")
    public String purchase_disable;

    /**
     * 是否默认选中
     */
    public boolean defaultSelected = false;

    /**
     * bi统计会员充值支付结果码
     */
    public int sdkPayResultCodeForBi = 0;

    /**
     * 继续使用：0-不是继续使用，1-是继续使用
     */
    public int isRebuy;

    /**
     * - 10 天卡临时会员（包含1天）
     * - 4  已过期会员
     * - 40 月卡会员
     * - 60 季卡会员
     * - 80 半年卡会员
     * - 100 年卡会员
     */
    public int vip_type;
    /**
     * 内部描述
     */
    public String internal_desc;
    /**
     * 自动续费商品购买前是否二次确认（非0时弹确认框），以及确认框的标题
     */
    public int hasSecondFrame;
    public String periodicalVipTitle;

    /**
     * 会员种类，列表加载时写入，例如 "member-package_platform"（全平台）、"platform_pro_plus"（全平台PRO）
     */
    public String memberType;
    /**
     * 是否去广告会员商品
     */
    public boolean adVip;
    /**
     * 是否手机PRO会员商品
     */
    public boolean mobilePro;
    /**
     * 商品来源页面（bi统计）
     */
    public String firstPage;
    /**
     * Price of the first period of an auto-renew package (server key "periodical_first_price");
     * when the server sends none, the first period costs the package price.
     */
    @SerializedName("periodical_first_price")
    private String periodicalFirstPrice;

    /**
     * Gson uses a no-arg constructor when one exists, so field initialisers such as realPayPrice =
     * 0 and defaultSelected = false run before the JSON values are written over them.
     */
    public VipGoodsBean() {

    }

    /**
     * Reads fields in exactly the order writeToParcel writes them, after GoodsBean's own part; a
     * new field has to go in at the same position in both methods or every later read shifts.
     * Booleans travel as a single byte, where nonzero means true.
     */
    protected VipGoodsBean(Parcel in) {
        super(in);
        title = in.readString();
        original = in.readString();
        price = in.readString();
        dayprice = in.readString();
        isfirst = in.readString();
        priority = in.readString();
        ishide = in.readString();
        unit = in.readString();
        length = in.readInt();
        msec = in.readLong();
        unit_price = in.readString();
        unit_flag = in.readString();
        periodical = in.readString();
        goods_desc = in.readString();
        purchase_disable = in.readString();
        isRebuy = in.readInt();
        vip_type = in.readInt();
        internal_desc = in.readString();
        hasSecondFrame = in.readInt();
        periodicalVipTitle = in.readString();
        originalDiamond = in.readInt();
        diamond = in.readInt();
        unitDiamond = in.readInt();
        corner_mark = in.readString();
        realPayPrice = in.readFloat();
        memberType = in.readString();
        adVip = in.readByte() != 0;
        mobilePro = in.readByte() != 0;
        periodicalFirstPrice = in.readString();
    }

    /**
     * Parcelable needs this; each unmarshalled bean is built through the protected Parcel
     * constructor.
     */
    public static final Creator<VipGoodsBean> CREATOR = new Creator<VipGoodsBean>() {
        @Override
        public VipGoodsBean createFromParcel(Parcel in) {
            return new VipGoodsBean(in);
        }

        @Override
        public VipGoodsBean[] newArray(int size) {
            return new VipGoodsBean[size];
        }
    };

    /**
     * Only GoodsBean's part is set here; the cash price strings of this class stay null and the
     * diamond counts 0 until setters or parsing fill them.
     */
    public VipGoodsBean(String pkgName, int price, int originalPrice) {
        super(pkgName, price, originalPrice);
    }

    /**
     * The same constant for every VIP package, overriding GoodsBean.
     */
    @Override
    public int getType() {
        return 1;
    }


    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    /**
     * 显示钻石时返回钻石原价，否则返回原价
     */
    public String getOriginal() {
        // Example: with diamonds shown and originalDiamond 300, this returns "300" whatever
        // original holds; with diamonds hidden it returns original as stored, which may be null.
        return (DiamondManager.getInstance().isDiamondShown() ? String.valueOf(originalDiamond) : original);
    }

    public void setOriginal(String original) {
        this.original = original;
    }

    /**
     * 显示钻石时返回钻石现价，否则返回现价
     */
    public String getPrice() {
        // Same switch as getOriginal: the diamond count as a string while diamonds are shown,
        // otherwise the raw cash string.
        return (DiamondManager.getInstance().isDiamondShown() ? String.valueOf(diamond) : price);
    }

    public void setPrice(String price) {
        this.price = price;
    }

    public String getDayprice() {
        return dayprice;
    }

    public void setDayprice(String dayprice) {
        this.dayprice = dayprice;
    }

    public String getIsfirst() {
        return isfirst;
    }

    public void setIsfirst(String isfirst) {
        this.isfirst = isfirst;
    }

    public String getPriority() {
        return priority;
    }

    public void setPriority(String priority) {
        this.priority = priority;
    }

    public String getIshide() {
        return ishide;
    }

    public String getPeriodical() {
        return periodical;
    }

    public String getDescription() {
        return goods_desc;
    }

    public String getPurchaseDisable() {
        return purchase_disable;
    }

    public void setIshide(String ishide) {
        this.ishide = ishide;
    }

    public String getUnit() {
        return unit;
    }

    public void setUnit(String unit) {
        this.unit = unit;
    }

    public int getLength() {
        return length;
    }

    public void setLength(int length) {
        this.length = length;
    }

    public long getMsec() {
        return msec;
    }

    public void setMsec(long msec) {
        this.msec = msec;
    }


    public int getOriginalDiamond() {
        return originalDiamond;
    }

    public void setOriginalDiamond(int originalDiamond) {
        this.originalDiamond = originalDiamond;
    }

    /**
     * Returns the raw diamond count whether or not diamonds are shown, unlike getPrice.
     */
    @Override
    public int getDiamond() {
        return diamond;
    }

    public void setDiamond(int diamond) {
        this.diamond = diamond;
    }

    public int getUnitDiamond() {
        return unitDiamond;
    }

    public void setUnitDiamond(int unitDiamond) {
        this.unitDiamond = unitDiamond;
    }

    public String getUnit_price() {
        // The same diamond-or-cash switch as getPrice, using unitDiamond and unit_price.
        return (DiamondManager.getInstance().isDiamondShown() ? String.valueOf(unitDiamond) : unit_price);
    }

    public void setUnit_price(String unit_price) {
        this.unit_price = unit_price;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The GoodsBean part has to be written first because the Parcel constructor reads it first
        // through super(in).
        super.writeToParcel(dest, flags);
        dest.writeString(title);
        dest.writeString(original);
        dest.writeString(price);
        dest.writeString(dayprice);
        dest.writeString(isfirst);
        dest.writeString(priority);
        dest.writeString(ishide);
        dest.writeString(unit);
        dest.writeInt(length);
        dest.writeLong(msec);
        dest.writeString(unit_price);
        dest.writeString(unit_flag);
        dest.writeString(periodical);
        dest.writeString(goods_desc);
        dest.writeString(purchase_disable);
        dest.writeInt(isRebuy);
        dest.writeInt(vip_type);
        dest.writeString(internal_desc);
        dest.writeInt(hasSecondFrame);
        dest.writeString(periodicalVipTitle);
        dest.writeInt(originalDiamond);
        dest.writeInt(diamond);
        dest.writeInt(unitDiamond);
        dest.writeString(corner_mark);
        dest.writeFloat(realPayPrice);
        dest.writeString(memberType);
        dest.writeByte((byte) (adVip ? 1 : 0));
        dest.writeByte((byte) (mobilePro ? 1 : 0));
        dest.writeString(periodicalFirstPrice);
    }

    @Override
    public String toString() {
        // Prints the raw cash strings rather than the display values from getPrice, and leaves out
        // the diamond counts and member flags; actualPrice comes from GoodsBean.
        return "VipGoodsBean{" +
                "title='" + title + '\'' +
                ", original='" + original + '\'' +
                ", price='" + price + '\'' +
                ", dayprice='" + dayprice + '\'' +
                ", isfirst='" + isfirst + '\'' +
                ", priority='" + priority + '\'' +
                ", ishide='" + ishide + '\'' +
                ", unit='" + unit + '\'' +
                ", length=" + length +
                ", msec=" + msec +
                ", unit_price='" + unit_price + '\'' +
                ", unit_flag='" + unit_flag + '\'' +
                ", periodical='" + periodical + '\'' +
                ", goods_desc='" + goods_desc + '\'' +
                ", purchase_disable='" + purchase_disable + '\'' +
                ", actualPrice='" + actualPrice + '\'' +
                ", isRebuy=" + isRebuy +
                ", vip_type=" + vip_type +
                ", corner_mark=" + corner_mark +
                ", realPayPrice=" + realPayPrice +
                '}';
    }

    /**
     * 是否首冲
     */
    public boolean isFirstCharge() {
        return TextUtils.equals(FIRST_CHARGE, isfirst);
    }

    /**
     * 是否连续包月（自动续费）
     */
    public boolean isAutoRenew() {
        return TextUtils.equals(PURCHASE_PERIODICAL, periodical);
    }

    public String getMemberType() {
        return memberType;
    }

    public void setMemberType(String memberType) {
        this.memberType = memberType;
    }

    /**
     * 全平台会员商品
     */
    public boolean isAllPlatFormVip() {
        // Exact, case-sensitive match on memberType; a null memberType gives false.
        return TextUtils.equals("member-package_platform", memberType);
    }

    /**
     * 全平台PRO会员商品
     */
    public boolean isAllPlatFormProVip() {
        return TextUtils.equals("platform_pro_plus", memberType);
    }

    public String getPeriodicalFirstPrice() {
        // Falls back to getPrice, so a missing first price follows the diamond switch while a
        // present one is returned as sent. Example: periodicalFirstPrice null, diamonds shown,
        // diamond 120 gives "120".
        return periodicalFirstPrice != null ? periodicalFirstPrice : getPrice();
    }

    public boolean isAdVip() {
        return adVip;
    }

    public boolean isMobilePro() {
        return mobilePro;
    }

    @Override
    public boolean isChecked() {
        return checked;
    }

    /**
     * The same package (same goods id) in two versions of a package list.
     */
    public boolean areItemsTheSame(VipGoodsBean other) {
        // Compares only the inherited id, so a package whose price or title changed still counts
        // as the same item. TextUtils.equals(null, null) is true, so two beans that both lack an
        // id also match; a null other gives false.
        return other != null && TextUtils.equals(id, other.id);
    }

    @Override
    public void check(boolean check) {
        checked = check;
    }
}
