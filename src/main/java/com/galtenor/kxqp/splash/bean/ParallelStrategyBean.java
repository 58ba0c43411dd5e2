/*
 * Models a strategy document read with Gson: one ParallelBean for each of the splash, insert,
 * banner and video slots, a list of ShakeBean entries, and an integer taken from the JSON key
 * switch. Each ParallelBean holds four nested lists keyed main, app, short and home, where every
 * inner list groups ParallelAdBean entries. The @SerializedName annotations map the Java keywords
 * switch and short onto the fields switchX and shortX.
 */
package com.galtenor.kxqp.splash.bean;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class ParallelStrategyBean {
    /**
     * Strategy tag strings, price and ok_per, published as constants for other classes to compare
     * against.
     */
    public static final String TAG_STRATEGY_PRICE = "price";
    public static final String TAG_STRATEGY_OK_PER = "ok_per";
    //摇一摇
    private List<ShakeBean> shake;
    private ParallelBean splash;
    private ParallelBean insert;
    private ParallelBean banner;
    private ParallelBean video;
    /**
     * Gson fills this from the JSON key switch, since switch cannot be a Java field name; there is
     * no accessor, so within this class only toString reads it.
     */
    @SerializedName("switch")
    private int switchX;

    public List<ShakeBean> getShake() {
        return shake;
    }

    public void setShake(List<ShakeBean> shake) {
        this.shake = shake;
    }

    public ParallelBean getSplash() {
        return splash;
    }

    public void setSplash(ParallelBean splash) {
        this.splash = splash;
    }

    public ParallelBean getInsert() {
        return insert;
    }

    public void setInsert(ParallelBean insert) {
        this.insert = insert;
    }

    public ParallelBean getBanner() {
        return banner;
    }

    public void setBanner(ParallelBean banner) {
        this.banner = banner;
    }

    public ParallelBean getVideo() {
        return video;
    }

    public void setVideo(ParallelBean video) {
        this.video = video;
    }

    @Override
    public String toString() {
        return "ParallelStrategyBean{" +
                "splash=" + splash +
                ", insert=" + insert +
                ", banner=" + banner +
                ", video=" + video +
                ", shake=" + shake +
                ", switchX=" + switchX +
                '}';
    }

    /**
     * Per-slot configuration: each field is a list of groups, each group a list of ParallelAdBean
     * entries, and any field absent from the JSON stays null after Gson parsing.
     */
    public static class ParallelBean {
        private List<List<ParallelAdBean>> main;
        private List<List<ParallelAdBean>> app;
        /**
         * Gson reads the JSON key short into shortX, because short is a Java keyword.
         */
        @SerializedName("short")
        private List<List<ParallelAdBean>> shortX;
        private List<List<ParallelAdBean>> home;

        public List<List<ParallelAdBean>> getMain() {
            return main;
        }

        public void setMain(List<List<ParallelAdBean>> main) {
            this.main = main;
        }

        public List<List<ParallelAdBean>> getApp() {
            return app;
        }

        public void setApp(List<List<ParallelAdBean>> app) {
            this.app = app;
        }

        public List<List<ParallelAdBean>> getShortX() {
            return shortX;
        }

        public void setShortX(List<List<ParallelAdBean>> shortX) {
            this.shortX = shortX;
        }

        public List<List<ParallelAdBean>> getHome() {
            return home;
        }

        public void setHome(List<List<ParallelAdBean>> home) {
            this.home = home;
        }

        @Override
        public String toString() {
            return "ParallelBean{" +
                    "main=" + main +
                    ", app=" + app +
                    ", shortX=" + shortX +
                    ", home=" + home +
                    '}';
        }
    }
}
