/*
 * Extends PrizeInfo with the time the prize was obtained, a contact state and the registered
 * contact details, all filled through Gson. The parcel holds PrizeInfo's fields first, then
 * datetime, userInformation and the nested ContactInfo. Static helpers test a state value or map
 * it to a string resource id. getTitle builds a record whose name and datetime hold label text
 * from resources rather than prize data.
 */
package com.galtenor.kxqp.community.model.entity;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;

import com.mibelor.ggspace.main.R;
import com.google.gson.annotations.SerializedName;

public class PrizeRecord extends PrizeInfo implements Parcelable {

    public static final int STATE_NO_CONTACT = 0;

    /**
     * 已信息登记
     */
    public static final int STATE_READ_CONTACT = 1;

    /**
     * 增加信息登记
     */
    public static final int STATE_ADD_CONTACT = 2;

    /**
     * Goes through the private two-string constructor, so every other field keeps its default: id
     * and level 0, and contactInfo null.
     */
    public static PrizeRecord getTitle(Context context) {
        return new PrizeRecord(context.getString(R.string.lottery_prize), context.getString(R.string.lottery_datetime));
    }

    /**
     * Maps STATE_ADD_CONTACT and STATE_READ_CONTACT to their string resource ids. Any other state,
     * including STATE_NO_CONTACT (0), returns -1, which callers should treat as no label rather
     * than pass to getString.
     */
    public static int getResId(int state) {
        if (state == STATE_ADD_CONTACT) {
            return R.string.add_contact_information;
        } else if (state == STATE_READ_CONTACT) {
            return R.string.look_over;
        }
        return -1;
    }

    @SerializedName("getTime")
    public String datetime;

    public int userInformation;

    @SerializedName("userInformationDetail")
    public ContactInfo contactInfo;

    public PrizeRecord() {
    }

    /**
     * Private, and only getTitle calls it. name is the field inherited from PrizeInfo.
     */
    private PrizeRecord(String name, String datetime) {
        this.name = name;
        this.datetime = datetime;
    }

    protected PrizeRecord(Parcel in) {
        // super(in) must come first because writeToParcel writes the PrizeInfo fields before the
        // three below. Reordering either side would shift every following read.
        super(in);
        datetime = in.readString();
        userInformation = in.readInt();
        // A null contactInfo round-trips as null through writeParcelable and readParcelable.
        contactInfo = in.readParcelable(ContactInfo.class.getClassLoader());
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeString(datetime);
        dest.writeInt(userInformation);
        dest.writeParcelable(contactInfo, flags);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<PrizeRecord> CREATOR = new Creator<PrizeRecord>() {
        @Override
        public PrizeRecord createFromParcel(Parcel in) {
            return new PrizeRecord(in);
        }

        @Override
        public PrizeRecord[] newArray(int size) {
            return new PrizeRecord[size];
        }
    };

    @Override
    public String toString() {
        return "PrizeRecord{" +
                "id=" + id +
                ", img='" + img + '\'' +
                ", name='" + name + '\'' +
                ", desc='" + desc + '\'' +
                ", level=" + level +
                ", datetime='" + datetime + '\'' +
                ", userInformation=" + userInformation +
                ", contactInfo=" + contactInfo +
                '}';
    }

    /**
     * These compare a raw state value, so STATE_NO_CONTACT and any unknown value fail both isAdd
     * and isRead.
     */
    public static boolean isAdd(int state) {
        return state == STATE_ADD_CONTACT;
    }

    public static boolean isRead(int state) {
        return state == STATE_READ_CONTACT;
    }

    /**
     * Holds the contact details a user registered. Gson maps the phone, qqAccount and wxAccount
     * keys onto the renamed fields, and the parcel order is telephone, qq, wechat, address.
     */
    public static class ContactInfo implements Parcelable {

        @SerializedName("phone")
        public String telephone;

        @SerializedName("qqAccount")
        public String qq;

        @SerializedName("wxAccount")
        public String wechat;

        public String address;

        public ContactInfo() {
        }

        protected ContactInfo(Parcel in) {
            telephone = in.readString();
            qq = in.readString();
            wechat = in.readString();
            address = in.readString();
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeString(telephone);
            dest.writeString(qq);
            dest.writeString(wechat);
            dest.writeString(address);
        }

        @Override
        public int describeContents() {
            return 0;
        }

        public static final Creator<ContactInfo> CREATOR = new Creator<ContactInfo>() {
            @Override
            public ContactInfo createFromParcel(Parcel in) {
                return new ContactInfo(in);
            }

            @Override
            public ContactInfo[] newArray(int size) {
                return new ContactInfo[size];
            }
        };

        @Override
        public String toString() {
            return "ContactInfo{" +
                    "telephone='" + telephone + '\'' +
                    ", qq='" + qq + '\'' +
                    ", wechat='" + wechat + '\'' +
                    ", address='" + address + '\'' +
                    '}';
        }
    }
}
