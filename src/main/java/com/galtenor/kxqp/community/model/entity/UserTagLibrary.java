/*
 * Holds a tag library payload: honor tags, titled groups of tags, and two impression tag lists.
 * Label groups can be parcelled together with their tags, using UserTag's parcel format.
 */
package com.galtenor.kxqp.community.model.entity;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class UserTagLibrary {

    public List<UserTag> honorList;

    public static class Label implements Parcelable {
        public int id;
        public String title;
        public List<UserTag> list;

        public Label() {
        }

        protected Label(Parcel in) {
            id = in.readInt();
            title = in.readString();
            // The tag list is rebuilt through UserTag.CREATOR from what writeTypedList wrote. The
            // fields are read back in write order.
            list = in.createTypedArrayList(UserTag.CREATOR);
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeInt(id);
            dest.writeString(title);
            dest.writeTypedList(list);
        }

        @Override
        public int describeContents() {
            return 0;
        }

        public static final Creator<Label> CREATOR = new Creator<Label>() {
            @Override
            public Label createFromParcel(Parcel in) {
                return new Label(in);
            }

            @Override
            public Label[] newArray(int size) {
                return new Label[size];
            }
        };
    }

    /**
     * Gson fills this field from the JSON key "label" instead of the field name.
     */
    @SerializedName("label")
    public List<Label> labels;
    public List<UserTag> impression1;
    public List<UserTag> impression2;
}
