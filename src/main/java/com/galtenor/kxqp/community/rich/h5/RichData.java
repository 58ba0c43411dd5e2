/*
 * Holds one block of rich content (a type code, text and an image URL) as an adapter item, so a
 * diffing list can tell whether two items occupy the same slot (same class and same type) and
 * whether their content also matches (full equals). The index and image list are marked transient,
 * so Java serialization skips them.
 */
package com.galtenor.kxqp.community.rich.h5;

import com.galtenor.kxqp.community.adapter.base.AdapterItem;

import java.util.List;
import java.util.Objects;

public class RichData implements AdapterItem {

    private int type;
    public String text;
    public String imageUrl;
    /**
     * Compared in equals but left out of hashCode, which stays consistent because equal objects
     * still share type, text and imageUrl.
     */
    public transient int index;
    public transient List<String> imageList;

    @Override
    public int getItemViewType() {
        // Picks one of two view-type codes: type 1 gets one, any other value gets the other.
        return type == 1 ? 13 : 24;
    }

    @Override
    public boolean areItemsTheSame(AdapterItem newDate) {
        if (this == newDate) {
            return true;
        }
        if (this.getClass() != newDate.getClass()) {
            return false;
        }
        RichData data = (RichData) newDate;
        // Only type is compared, so two blocks with different text count as the same item and
        // areContentsTheSame decides whether it is re-bound.
        return type == data.type;
    }

    @Override
    public boolean areContentsTheSame(AdapterItem newDate) {
        return equals(newDate);
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (o == null || getClass() != o.getClass()) {
            return false;
        }
        RichData richData = (RichData) o;
        // imageList takes no part in equality.
        return type == richData.type &&
                Objects.equals(text, richData.text) &&
                Objects.equals(imageUrl, richData.imageUrl) &&
                index == richData.index;
    }

    @Override
    public int hashCode() {
        return Objects.hash(type, text, imageUrl);
    }

    @Override
    public String toString() {
        return "RichData{" +
                "type=" + type +
                ", text='" + text + '\'' +
                ", img='" + imageUrl + '\'' +
                ", imgList=" + imageList +
                ", index=" + index +
                '}';
    }
}
