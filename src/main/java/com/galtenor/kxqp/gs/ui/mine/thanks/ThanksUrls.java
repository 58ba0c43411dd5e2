/*
 * Holds the thanks page address: ServerUrls.h5Host followed by "thanks/".
 */
package com.galtenor.kxqp.gs.ui.mine.thanks;

import com.galtenor.kxqp.gs.util.ServerUrls;

public class ThanksUrls {
    public static final String thanksUrl = ServerUrls.h5Host + "thanks/";
}
