/*
 * Holds a list of game frame entries plus an isNew flag as plain public fields. Each GameFrame is
 * Parcelable, so single entries can be put in a Bundle or Intent; the outer result is not
 * Parcelable.
 */
package com.galtenor.kxqp.gs.ui.medal.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.List;

public class GameFrameResult {
    /**
     * Int flag kept as received; toString prints it together with the list.
     */
    public int isNew;
    public List<GameFrame> list;

    @Override
    public String toString() {
        return "GameFrameResult{" +
            "isNew=" + isNew +
            ", list=" + list +
            '}';
    }

    public static class GameFrame implements Parcelable {

        public String id;
        public String name;
        public String pkg;
        public String icon;
        public String avatar_frame;
        public String level_name;

        @Override
        public String toString() {
            return "GameFrame{" +
                "id='" + id + '\'' +
                ", name='" + name + '\'' +
                ", pkg='" + pkg + '\'' +
                ", icon='" + icon + '\'' +
                ", avatar_frame='" + avatar_frame + '\'' +
                ", level_name='" + level_name + '\'' +
                '}';
        }

        @Override
        public int describeContents() {
            // 0 means no file descriptors are written into the Parcel.
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeString(this.id);
            dest.writeString(this.name);
            dest.writeString(this.pkg);
            dest.writeString(this.icon);
            dest.writeString(this.avatar_frame);
            dest.writeString(this.level_name);
        }

        public GameFrame() {
        }

        public GameFrame(Parcel in) {
            this.id = in.readString();
            this.name = in.readString();
            this.pkg = in.readString();
            this.icon = in.readString();
            this.avatar_frame = in.readString();
            this.level_name = in.readString();
        }

        /**
         * Android looks up this static CREATOR field to rebuild a GameFrame from a Parcel or to
         * allocate an array of them.
         */
        public static final Parcelable.Creator<GameFrame> CREATOR = new Parcelable.Creator<GameFrame>() {
            @Override
            public GameFrame createFromParcel(Parcel source) {
                return new GameFrame(source);
            }

            @Override
            public GameFrame[] newArray(int size) {
                return new GameFrame[size];
            }
        };
    }
}
