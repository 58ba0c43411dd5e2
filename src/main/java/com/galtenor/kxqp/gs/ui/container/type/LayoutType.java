package com.galtenor.kxqp.gs.ui.container.type;

import com.galtenor.kxqp.gs.ui.container.card.BannerCard2;

/**
 * Card types that page models name in their "type" field.
 */
public class LayoutType {
    /** A one-column list card, "one-column_". */
    public static final String COLUMN = BannerCard2.TYPE;
}
