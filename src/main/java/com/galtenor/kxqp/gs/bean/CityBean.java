/*
 * Represents one row of a node selection list, either a label or a node, with id, name, sort
 * order, hide state, VIP type and group. Fixed ids mark three special rows: the optimal node, the
 * no-connection node and the change-down-net entry. Each is built by a static factory and
 * recognised by comparing its id. Gson fills type from the isVip key. The class is Parcelable;
 * writeToParcel and the Parcel constructor share one field order, and booleans travel as single
 * bytes.
 */
package com.galtenor.kxqp.gs.bean;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.galtenor.kxqp.gs.intercept.CityBeanPageInfo;
import com.galtenor.kxqp.gs.util.ResourceUtil2;
import com.google.gson.annotations.SerializedName;

public class CityBean implements Parcelable {
    /**
     * Reserved ids that the factories set and that isAutoConnection and isNoConnection compare
     * against.
     */
    public static final String OPTIMAL_NODE_ID = "optimal";
    public static final String NO_CONNECTION_NODE_ID = "noconnection";
    //随网络切换而刷新列表
    public static final String CHANGE_DOWN_NET = "change_down_net";

    /**
     * Values for itemType; new beans default to ITEM_TYPE_NODE.
     */
    public static final int ITEM_TYPE_LABEL = 1;
    public static final int ITEM_TYPE_NODE = 2;

    //不显示标签和选择框
    public static final int ITEM_TYPE_NONE = 3;
    //普通用户
    public static final int TYPE_COMMON = 0;
    //vip用户
    public static final int TYPE_VIP = 1;

    //分组-普通
    public static final int GROUP_COMMON = 0;
    //分组-快速
    public static final int GROUP_FAST = 1;
    //分组-特别
    public static final int GROUP_SPECIAL = 2;

    /**
     * Values stored in is_hide through setHide; nothing here checks the range.
     */
    public static final int HIDE_FALSE = 0;
    public static final int HIDE_TRUE = 1;
    public static final int SHOW_ONLY = 2;

    public static final int SHOW_TYPE_POSITION_DEAULT = 0;
    public static final int SHOW_TYPE_POSITION_TO_GP_DIALOG = 1;

    public int itemType = ITEM_TYPE_NODE;

    private String id;
    private String name;
    private int sort;
    private int is_hide;
    /**
     * Gson reads this from the isVip key. It stays TYPE_COMMON (0) unless the JSON gives a value,
     * and isVipType is true only for 1.
     */
    @SerializedName("isVip")
    private int type = TYPE_COMMON;
    private int group;
    /**
     * 国家code（线路无固定图标的时候，若国家存在对应图标则显示该图标）
     */
    public String icon;
    public String nameEn;
    public boolean isChecked = false;
    /**
     * Defaults to true, while isChecked and out default to false; a parcel round trip keeps all
     * three.
     */
    public boolean status = true;
    public boolean out = false;
    /**
     * This field is not written to the parcel, so a copy read back through CREATOR has it null.
     */
    public CityBeanPageInfo cityBeanPageInfo;
    private int showTypePosition;
    private String name_mark;
    private String region;

    @Override
    public String toString() {
        return "CityBean{" +
                "id='" + id + '\'' +
                ", name='" + name + '\'' +
                ", sort=" + sort +
                ", is_hide=" + is_hide +
                ", type=" + type +
                ", group=" + group +
                ", itemType=" + itemType +
                ", icon='" + icon + '\'' +
                ", isChecked=" + isChecked +
                ", status=" + status +
                ", out=" + out +
                ", showTypePosition=" + showTypePosition +
                ", name_mark=" + name_mark +
                ", nameEn=" + nameEn +
                ", region=" + region +
                ", cityBeanPageInfo=" + cityBeanPageInfo +
                '}';
    }

    public CityBean(){}

    public CityBean(String id, String name) {
        this.id = id;
        this.name = name;
    }

    /**
     * Leaves id null, so isAutoConnection and isNoConnection both return false for beans built
     * this way.
     */
    public CityBean(int group, String name, int itemType, String icon) {
        this.group = group;
        this.name = name;
        this.itemType = itemType;
        this.icon = icon;
    }

    /**
     * Reads the fields in the same order writeToParcel writes them; any byte other than 0 becomes
     * true.
     */
    protected CityBean(Parcel in) {
        id = in.readString();
        name = in.readString();
        sort = in.readInt();
        is_hide = in.readInt();
        type = in.readInt();
        group = in.readInt();
        itemType = in.readInt();
        icon = in.readString();
        isChecked = in.readByte() != 0;
        status = in.readByte() != 0;
        out = in.readByte() != 0;
        showTypePosition = in.readInt();
        name_mark = in.readString();
        nameEn = in.readString();
        region = in.readString();
    }

    public static final Creator<CityBean> CREATOR = new Creator<CityBean>() {
        @Override
        public CityBean createFromParcel(Parcel in) {
            return new CityBean(in);
        }

        @Override
        public CityBean[] newArray(int size) {
            return new CityBean[size];
        }
    };

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public int getGroup() {
        return group;
    }

    public void setGroup(int group) {
        this.group = group;
    }

    public int getType() {
        return type;
    }

    public boolean isVipType() {
        return type == TYPE_VIP;
    }

    public void setType(int type) {
        this.type = type;
    }

    public int getSort() {
        return sort;
    }

    public void setSort(int sort) {
        this.sort = sort;
    }

    public int getHide() {
        return is_hide;
    }

    public void setHide(int is_hide) {
        this.is_hide = is_hide;
    }

    public int getShowTypePosition() {
        return showTypePosition;
    }

    public void setShowTypePosition(int showTypePosition) {
        this.showTypePosition = showTypePosition;
    }

    /**
     * TextUtils.equals accepts null, so a bean with no id is simply not a special node.
     */
    public boolean isNoConnection() {
        return TextUtils.equals(id, NO_CONNECTION_NODE_ID);
    }

    public boolean isAutoConnection() {
        return TextUtils.equals(id, OPTIMAL_NODE_ID);
    }

    /**
     * Type and group are set to -1, which lies outside TYPE_COMMON/TYPE_VIP and every GROUP
     * constant, so isVipType is false and group comparisons match nothing. The name comes from the
     * string resource named optimal_node.
     */
    public static CityBean buildOptimalNode(Context context) {
        CityBean auto = new CityBean(OPTIMAL_NODE_ID, ResourceUtil2.getNamedString(context, "optimal_node"));
        auto.setType(-1);
        auto.setGroup(-1);
        return  auto;
    }

    /**
     * Type is -1 as above, but group is 2, the value of GROUP_SPECIAL; the name comes from the
     * noconnection string resource.
     */
    public static CityBean buildNoConnectionNode(Context context) {
        CityBean auto = new CityBean(NO_CONNECTION_NODE_ID, ResourceUtil2.getNamedString(context, "noconnection"));
        auto.setType(-1);
        auto.setGroup(2);
        return auto;
    }

    /**
     * Needs no Context: the name is empty, type is -1 and group stays 0, which equals
     * GROUP_COMMON.
     */
    public static CityBean buildChangeDownNetNode() {
        CityBean auto = new CityBean(CHANGE_DOWN_NET, "");
        auto.setType(-1);
        return auto;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Writes every instance field except cityBeanPageInfo, in the order the Parcel constructor
     * reads them; booleans go out as 1 or 0 bytes.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(id);
        dest.writeString(name);
        dest.writeInt(sort);
        dest.writeInt(is_hide);
        dest.writeInt(type);
        dest.writeInt(group);
        dest.writeInt(itemType);
        dest.writeString(icon);
        dest.writeByte((byte) (isChecked ? 1 : 0));
        dest.writeByte((byte) (status ? 1 : 0));
        dest.writeByte((byte) (out ? 1 : 0));
        dest.writeInt(showTypePosition);
        dest.writeString(name_mark);
        dest.writeString(nameEn);
        dest.writeString(region);
    }

    public String getName_mark() {
        return name_mark;
    }

    public void setName_mark(String name_mark) {
        this.name_mark = name_mark;
    }

    public String getRegion() {
        return region;
    }

    public void setRegion(String region) {
        this.region = region;
    }

}
