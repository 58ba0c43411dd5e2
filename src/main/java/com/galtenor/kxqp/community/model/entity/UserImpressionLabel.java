/*
 * Holds two lists of user tags and the index picked in each, with -1 meaning nothing is picked.
 * The label text is the first pick's name followed by the second's. The indices are public fields
 * that callers set, and the getters read the tags at those positions.
 */
package com.galtenor.kxqp.community.model.entity;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.List;
import java.util.Random;

public class UserImpressionLabel implements Parcelable {
    public List<UserTag> first;
    public List<UserTag> second;
    public int firstIndex = -1;
    public int secondIndex = -1;
    private static final String EMPTY_TEXT = "点我选择一个🐂🍺的标签";

    public UserImpressionLabel() {
    }

    protected UserImpressionLabel(Parcel in) {
        first = in.createTypedArrayList(UserTag.CREATOR);
        second = in.createTypedArrayList(UserTag.CREATOR);
        firstIndex = in.readInt();
        secondIndex = in.readInt();
    }

    public static final Creator<UserImpressionLabel> CREATOR = new Creator<UserImpressionLabel>() {
        @Override
        public UserImpressionLabel createFromParcel(Parcel in) {
            return new UserImpressionLabel(in);
        }

        @Override
        public UserImpressionLabel[] newArray(int size) {
            return new UserImpressionLabel[size];
        }
    };

    /**
     * Null-safe entry point: a null label yields the prompt text.
     */
    public static String getText(UserImpressionLabel label) {
        return label == null ? EMPTY_TEXT : label.getText();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeTypedList(first);
        dest.writeTypedList(second);
        dest.writeInt(firstIndex);
        dest.writeInt(secondIndex);
    }

    /**
     * Returns the picked tag's id as text, or an empty string when nothing is picked. A
     * non-negative index is expected to lie within first.
     */
    public String getFirst() {
        if (firstIndex >= 0) {
            return "" + first.get(firstIndex).id;
        } else {
            return "";
        }
    }

    public String getSecond() {
        if (secondIndex >= 0) {
            return "" + second.get(secondIndex).id;
        } else {
            return "";
        }
    }

    /**
     * Returns the picked index if there is one. Otherwise it returns a random index from 0 to size
     * minus 1, or -1 when the list is null or empty. The result is not stored in firstIndex.
     */
    public int getRandomFirst() {
        if (firstIndex >= 0) {
            return firstIndex;
        }

        if (first != null && !first.isEmpty()) {
            return new Random().nextInt(first.size());
        }

        return -1;
    }

    public int getRandomSecond() {
        if (secondIndex >= 0) {
            return secondIndex;
        }

        if (second != null && !second.isEmpty()) {
            return new Random().nextInt(second.size());
        }

        return -1;
    }

    public String getText() {
        // Falls back to the prompt text unless both indices are set and both lists are non-empty.
        if (firstIndex < 0 || secondIndex < 0 || first == null || first.isEmpty() || second == null || second.isEmpty()) {
            return EMPTY_TEXT;
        }
        if (firstIndex >= first.size() || secondIndex >= second.size()) {
            return EMPTY_TEXT;
        }

        // Example: picked names A and B give AB.
        return first.get(firstIndex).name + second.get(secondIndex).name;
    }
}
