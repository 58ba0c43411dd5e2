package com.galtenor.kxqp.bean;

import java.util.List;

/**
 * The translation of a captured page: error_code 0 with the translated pieces, each drawn over
 * rect (as Rect.flattenToString) from pasteImg.
 */
public class PageLocalizationBean {
    public int error_code;
    public Data data;

    public static class Data {
        public List<Content> content;

        public static class Content {
            public String rect;
            public String pasteImg;
        }
    }
}
