package com.galtenor.game.collection.widgets.zmbanner;

/**
 * The items a CollectionBanner shows.
 */
public class BannerModel {

    public enum BannerType {
        IMAGE(0), WEB(1), APP(2);

        public final int code;

        BannerType(int code) {
            this.code = code;
        }

        /**
         * An unknown code shows as a plain image.
         */
        public static BannerType getType(int code) {
            for (BannerType type : values()) {
                if (type.code == code) {
                    return type;
                }
            }
            return IMAGE;
        }
    }

    public static class BannerItem {
        public BannerType type;
        public String id;
        public String name;
        public String content;
        public String imgUrl;
        public String intentUrl;
    }
}
