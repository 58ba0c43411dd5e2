/*
 * Describes a game card on a user profile, with its attributes in the nested GameCardAttr list and
 * a list of image strings. Both the card and its attributes travel in Android parcels. A card with
 * id -1 is a placeholder built by newAdd with a fixed add label, and isAdd recognises it by that
 * id.
 */
package com.galtenor.kxqp.community.model.entity;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.List;

public class UserGameCard implements Parcelable {
    public int id;
    public String iconUrl;
    public String name;
    public String intro;
    public List<GameCardAttr> attrs;
    public List<String> imgList;

    /**
     * Sentinel id shared by newAdd and isAdd. A real card with id -1 would be taken for the
     * placeholder.
     */
    private static final int ID_ADD = -1;

    public UserGameCard() {
    }

    public UserGameCard(int id, String name) {
        this.id = id;
        this.name = name;
    }

    /**
     * Field order must match writeToParcel. The attribute list is rebuilt through
     * GameCardAttr.CREATOR, and a null list written on the other side comes back as null.
     */
    protected UserGameCard(Parcel in) {
        id = in.readInt();
        iconUrl = in.readString();
        name = in.readString();
        intro = in.readString();
        attrs = in.createTypedArrayList(GameCardAttr.CREATOR);
        imgList = in.createStringArrayList();
    }

    public static final Creator<UserGameCard> CREATOR = new Creator<UserGameCard>() {
        @Override
        public UserGameCard createFromParcel(Parcel in) {
            return new UserGameCard(in);
        }

        @Override
        public UserGameCard[] newArray(int size) {
            return new UserGameCard[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(id);
        dest.writeString(iconUrl);
        dest.writeString(name);
        dest.writeString(intro);
        dest.writeTypedList(attrs);
        dest.writeStringList(imgList);
    }

    public boolean isAdd() {
        return id == ID_ADD;
    }

    public static UserGameCard newAdd() {
        return new UserGameCard(ID_ADD, "添加游戏卡片");
    }

    /**
     * One named attribute of a card: its current value, the list of values offered for it, and
     * whether it must be filled in.
     */
    public static class GameCardAttr implements Parcelable {
        public String name;
        public String value;
        public List<String> optionalData;
        public boolean required;

        public GameCardAttr() {
        }

        protected GameCardAttr(Parcel in) {
            name = in.readString();
            value = in.readString();
            optionalData = in.createStringArrayList();
            required = in.readByte() != 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeString(name);
            dest.writeString(value);
            dest.writeStringList(optionalData);
            dest.writeByte((byte) (required ? 1 : 0));
        }

        @Override
        public int describeContents() {
            return 0;
        }

        public static final Creator<GameCardAttr> CREATOR = new Creator<GameCardAttr>() {
            @Override
            public GameCardAttr createFromParcel(Parcel in) {
                return new GameCardAttr(in);
            }

            @Override
            public GameCardAttr[] newArray(int size) {
                return new GameCardAttr[size];
            }
        };

        public String getNameForEdit() {
            // Required attributes get an asterisk for editing, e.g. Server becomes Server*.
            // Optional names are returned unchanged.
            if (required) {
                return name + "*";
            }
            return name;
        }


    }
}
