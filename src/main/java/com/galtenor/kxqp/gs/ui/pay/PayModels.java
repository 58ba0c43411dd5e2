/*
 * Groups simple pay data holders; Label carries one text string.
 */
package com.galtenor.kxqp.gs.ui.pay;

public class PayModels {

    public static class Label {
        public String text;
        public Label(String text) {
            this.text = text;
        }
    }

}
