/*
 * Marks grid card types: any type ending in "-column_" counts.
 */
package com.galtenor.kxqp.gs.ui.container.card;

public abstract class RecyclerCard extends BaseCardFragment {

    public static boolean isCardType(String type) {
        return type != null && type.endsWith("-column_");
    }

}
