/*
 * Goods item passed to the payment layer and across Android components as a Parcelable. Fields are
 * written and read back in one fixed order, so writeToParcel and the Parcel constructor must
 * change together. It also implements Goods, mapping getType to goodsType and returning fixed
 * values for diamond and multi-goods.
 */
package com.galtenor.kxqp.gs.bean;

import android.os.Parcel;
import android.os.Parcelable;

import com.mibelor.payment.Goods;

import java.util.List;

/**
 * mark 自定义支付时候传给服务端的商品数据
 */

public class GoodsBean implements Parcelable, Goods {
    public String id;
    public int payMethod;
    public int goodsType;
    public int flag;
    public float actualPrice;

    /**
     * Not final: count copies it when each instance is built, so changing it affects only
     * instances created afterwards.
     */
    public static int GOODS_COUNT_DEFAULT = 1;
    public int count = GOODS_COUNT_DEFAULT;
    public String vtype;
    public boolean wechatPayChannelToYL;
    public boolean aliPayChannelToYL;
    public long startOderId;

    public GoodsBean() {

    }

    /**
     * Reads in the exact order writeToParcel writes: id, payMethod, goodsType, flag, count, vtype,
     * the Alipay flag before the WeChat flag, startOderId, then actualPrice; any mismatch shifts
     * every later value.
     */
    protected GoodsBean(Parcel in) {
        id = in.readString();
        payMethod = in.readInt();
        goodsType = in.readInt();
        flag = in.readInt();
        count = in.readInt();
        vtype = in.readString();
        aliPayChannelToYL = in.readByte() != 0;
        wechatPayChannelToYL = in.readByte() != 0;
        startOderId = in.readLong();
        actualPrice = in.readFloat();
    }

    /**
     * count stays at GOODS_COUNT_DEFAULT, which is 1 unless that static was changed.
     */
    public GoodsBean(String id, int payMethod, int goodsType) {
        this.id = id;
        this.payMethod = payMethod;
        this.goodsType = goodsType;
    }

    /**
     * 商品数量大于1时需要通过次构造方法
     * @param id 商品id
     * @param payMethod 支付渠道
     * @param goodsType 商品类型
     * @param count 数量
     */
    public GoodsBean(String id, int payMethod, int goodsType, int count) {
        this(id,payMethod,goodsType);
        // Overrides the default from the field initializer; e.g. GoodsBean("g1", m, t, 3) reports
        // getCount() == 3.
        this.count = count;
    }



    @Override
    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public int getPayMethod() {
        return payMethod;
    }

    public void setPayMethod(int payMethod) {
        this.payMethod = payMethod;
    }

    public int getGoodsType() {
        return goodsType;
    }

    public void setGoodsType(int goodsType) {
        this.goodsType = goodsType;
    }

    public void setCount(int count) {
        this.count = count;
    }

    @Override
    public int getCount() {
        return count;
    }

    public String getVtype() {
        return vtype;
    }

    public void setVtype(String vtype) {
        this.vtype = vtype;
    }

    public boolean isWechatPayChannelToYL() {
        return wechatPayChannelToYL;
    }

    public boolean isAliPayChannelToYL() {
        return aliPayChannelToYL;
    }

    public void setWechatPayChannelToYL(boolean wechatPayChannelToYL) {
        this.wechatPayChannelToYL = wechatPayChannelToYL;
    }

    public void setAliPayChannelToYL(boolean aliPayChannelToYL) {
        this.aliPayChannelToYL = aliPayChannelToYL;
    }

    public static int getGoodsCountDefault() {
        return GOODS_COUNT_DEFAULT;
    }

    /**
     * Lets Android rebuild instances and arrays from a Parcel through the protected constructor.
     */
    public static final Creator<GoodsBean> CREATOR = new Creator<GoodsBean>() {
        @Override
        public GoodsBean createFromParcel(Parcel in) {
            return new GoodsBean(in);
        }

        @Override
        public GoodsBean[] newArray(int size) {
            return new GoodsBean[size];
        }
    };

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(id);
        dest.writeInt(payMethod);
        dest.writeInt(goodsType);
        dest.writeInt(flag);
        dest.writeInt(count);
        dest.writeString(vtype);
        // Each boolean travels as one byte, 1 for true and 0 for false; the reader treats any
        // nonzero byte as true.
        dest.writeByte((byte) (aliPayChannelToYL ? 1 : 0));
        dest.writeByte((byte) (wechatPayChannelToYL ? 1 : 0));
        dest.writeLong(startOderId);
        dest.writeFloat(actualPrice);
    }

    @Override
    public int describeContents() {
        // No file descriptors are written, so the content flags are 0.
        return 0;
    }

    public int getFlag() {
        return flag;
    }

    public void setFlag(int flag) {
        this.flag = flag;
    }

    @Override
    public String toString() {
        // The debug string omits actualPrice.
        return "GoodsBean{" +
                "id='" + id + '\'' +
                ", payMethod=" + payMethod +
                ", goodsType=" + goodsType +
                ", flag=" + flag +
                ", count=" + count +
                ", vtype='" + vtype + '\'' +
                ", wechatPayChannelToYL=" + wechatPayChannelToYL +
                ", aliPayChannelToYL=" + aliPayChannelToYL +
                ", startOderId=" + startOderId +
                '}';
    }

    @Override
    public int getType() {
        return goodsType;
    }

    @Override
    public int getDiamond() {
        // Always -1 for this type, whatever fields are set.
        return -1;
    }

    @Override
    public List<Goods> getMultiGoods() {
        // Always null, so Goods callers must handle a missing list rather than an empty one.
        return null;
    }

}
