/*
 * Four-column variant of BannerCard2, with type "four-column_" and the same span rules.
 */
package com.galtenor.kxqp.gs.ui.container.card;

public class ImageCard extends BannerCard2 {

    public static final String TYPE = String.format("four%s", "-column_");

    @Override
    public String getType() {
        return TYPE;
    }

    @Override
    public int getSpanCount() {
        return 4;
    }
}
