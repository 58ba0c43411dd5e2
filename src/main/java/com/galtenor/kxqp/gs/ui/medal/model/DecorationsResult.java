package com.galtenor.kxqp.gs.ui.medal.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.List;

/**
 * A server result with the user's medals and avatar frames.
 */
public class DecorationsResult {
    public List<MedalInfo> medalList;
    public List<AvatarFrameInfo> avatarList;

    @Override
    public String toString() {
        return "DecorationsResult{" +
            "medalList=" + medalList +
            ", avatarList=" + avatarList +
            '}';
    }

    /**
     * What every decoration shows: its id, name and image.
     */
    public static class BaseDecorationsInfo {
        public int id;
        public String name;
        public String img;
    }

    /**
     * An avatar frame; isWear is 1 while the user wears it.
     */
    public static class AvatarFrameInfo extends BaseDecorationsInfo {
        public int isWear;

        public AvatarFrameInfo() {
        }

        public AvatarFrameInfo(int id) {
            this.id = id;
        }

        @Override
        public String toString() {
            return "AvatarFrameInfo{id=" + id + ", name='" + name + "', isWear=" + isWear + '}';
        }
    }

    /**
     * A medal (or title); isReach is 1 once it is earned, isWear is 1 while it is worn. info holds
     * the progress of each task the medal asks for.
     */
    public static class MedalInfo extends BaseDecorationsInfo implements Parcelable {
        public String form;
        public int isReach;
        public int isWear;
        public List<MedalTaskProgress> info;

        public MedalInfo() {
        }

        public boolean isReach() {
            return isReach == 1;
        }

        public boolean isWear() {
            return isWear == 1;
        }

        protected MedalInfo(Parcel in) {
            id = in.readInt();
            name = in.readString();
            img = in.readString();
            form = in.readString();
            isReach = in.readInt();
            isWear = in.readInt();
            info = in.createTypedArrayList(MedalTaskProgress.CREATOR);
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeInt(id);
            dest.writeString(name);
            dest.writeString(img);
            dest.writeString(form);
            dest.writeInt(isReach);
            dest.writeInt(isWear);
            dest.writeTypedList(info);
        }

        @Override
        public int describeContents() {
            return 0;
        }

        public static final Creator<MedalInfo> CREATOR = new Creator<MedalInfo>() {
            @Override
            public MedalInfo createFromParcel(Parcel in) {
                return new MedalInfo(in);
            }

            @Override
            public MedalInfo[] newArray(int size) {
                return new MedalInfo[size];
            }
        };

        @Override
        public String toString() {
            return "MedalInfo{id=" + id + ", name='" + name + "', isReach=" + isReach
                + ", isWear=" + isWear + ", info=" + info + '}';
        }

        /**
         * One task of a medal: nowReach of reach done; reachTime is set once it is done.
         */
        public static class MedalTaskProgress implements Parcelable {
            public String name;
            public String desc;
            public String img;
            public String reachTime;
            public int nowReach;
            public int reach;

            public MedalTaskProgress() {
            }

            protected MedalTaskProgress(Parcel in) {
                name = in.readString();
                desc = in.readString();
                img = in.readString();
                reachTime = in.readString();
                nowReach = in.readInt();
                reach = in.readInt();
            }

            @Override
            public void writeToParcel(Parcel dest, int flags) {
                dest.writeString(name);
                dest.writeString(desc);
                dest.writeString(img);
                dest.writeString(reachTime);
                dest.writeInt(nowReach);
                dest.writeInt(reach);
            }

            @Override
            public int describeContents() {
                return 0;
            }

            public static final Creator<MedalTaskProgress> CREATOR = new Creator<MedalTaskProgress>() {
                @Override
                public MedalTaskProgress createFromParcel(Parcel in) {
                    return new MedalTaskProgress(in);
                }

                @Override
                public MedalTaskProgress[] newArray(int size) {
                    return new MedalTaskProgress[size];
                }
            };

            @Override
            public String toString() {
                return "MedalTaskProgress{name='" + name + "', nowReach=" + nowReach + ", reach=" + reach + '}';
            }
        }
    }
}
