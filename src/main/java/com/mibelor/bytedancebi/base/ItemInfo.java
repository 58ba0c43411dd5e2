/*
 * Keeps an event's item list, in which each BiItem groups values under one type name. The
 * name-and-value setter finds or creates the entry for a name, and get__itemsFirst reads it back
 * by that same name.
 */
package com.mibelor.bytedancebi.base;

import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;

public class ItemInfo {
    /**
     * Created only on the first accepted add, so it stays null for an event with no items; the
     * list setter can also swap it out entirely.
     */
    public List<BiItem> __items;

    /**
     * Does nothing when name or value is null or empty. The first item whose type equals name is
     * reused, so adding "game" twice puts both values into one item and does not create a second
     * one.
     */
    public void set__items(String name, String value) {
        if (!TextUtils.isEmpty(value) && !TextUtils.isEmpty(name)) {
            if (__items == null) {
                __items = new ArrayList<>();
            }
            BiItem target = null;
            if (__items.size() > 0) {
                for (BiItem item : __items) {
                    if (TextUtils.equals(item.type, name)) {
                        target = item;
                        break;
                    }
                }

            }
            if (null == target) {
                target = new BiItem(name);
                __items.add(target);
            }
            target.addId(name, value);
        }


    }


    /**
     * The game an event is about, by its datafinder game id: the same as set__items("game", id).
     */
    public void set__items(String gameId) {
        set__items("game", gameId);
    }

    /**
     * Takes over another event's items as they are.
     */
    public void set__items(List<BiItem> items) {
        __items = items;
    }

    /**
     * Returns the first matching item's id for name, or null when name is empty, the list is null
     * or empty, or no item's type matches.
     */
    public String get__itemsFirst(String name) {
        if (TextUtils.isEmpty(name)) {
            return null;
        }

        if (__items != null && __items.size() > 0) {
            for (BiItem item : __items) {
                if (TextUtils.equals(item.type, name)) {
                    return item.getId(name);
                }
            }
        }
        return null;
    }


}
