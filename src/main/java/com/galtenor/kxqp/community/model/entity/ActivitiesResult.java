/*
 * Holds a list of activity entries, each with an id and title, image and link strings, and passes
 * the list between Android components as a Parcelable. The outer object parcels the list as a
 * typed list of Activities. Each Activities entry reads its fields back in exactly the order its
 * writeToParcel writes them.
 */
package com.galtenor.kxqp.community.model.entity;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.List;

public class ActivitiesResult implements Parcelable {

    public List<Activities> list;

    public ActivitiesResult() {
    }

    protected ActivitiesResult(Parcel in) {
        // A list written as null comes back null; otherwise it comes back as a new ArrayList built
        // with Activities.CREATOR.
        this.list = in.createTypedArrayList(Activities.CREATOR);
    }


    public static class Activities implements Parcelable {

        public int id;
        public String title;
        public String img;
        public String url;

        public Activities() {
        }

        /**
         * Reads id, title, img and url in the same order writeToParcel writes them. Changing one
         * order without the other shifts every later field.
         */
        protected Activities(Parcel in) {
            this.id = in.readInt();
            this.title = in.readString();
            this.img = in.readString();
            this.url = in.readString();
        }

        @Override
        public String toString() {
            return "Activities{" +
                    "id=" + id +
                    ", title='" + title + '\'' +
                    ", img='" + img + '\'' +
                    ", url='" + url + '\'' +
                    '}';
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeInt(this.id);
            dest.writeString(this.title);
            dest.writeString(this.img);
            dest.writeString(this.url);
        }

        /**
         * Required by Parcelable, and used by the outer class's createTypedArrayList to rebuild
         * each entry.
         */
        public static final Creator<Activities> CREATOR = new Creator<Activities>() {
            @Override
            public Activities createFromParcel(Parcel source) {
                return new Activities(source);
            }

            @Override
            public Activities[] newArray(int size) {
                return new Activities[size];
            }
        };
    }

    @Override
    public String toString() {
        return "ActivitiesResult{" +
                "list=" + list +
                '}';
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Writes each entry through its own writeToParcel, or a null marker when list is null.
        dest.writeTypedList(this.list);
    }

    public static final Parcelable.Creator<ActivitiesResult> CREATOR = new Parcelable.Creator<ActivitiesResult>() {
        @Override
        public ActivitiesResult createFromParcel(Parcel source) {
            return new ActivitiesResult(source);
        }

        @Override
        public ActivitiesResult[] newArray(int size) {
            return new ActivitiesResult[size];
        }
    };
}
