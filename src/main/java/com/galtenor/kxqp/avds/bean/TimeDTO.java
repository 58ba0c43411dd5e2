/*
 * Gson-mapped timing config with one Time block for "insert" and one for "splash". Each block
 * holds main, home, app and short groups of a time, a minimum and a jump value. Ints read as 0
 * when their key is missing.
 */
package com.galtenor.kxqp.avds.bean;

import com.google.gson.annotations.SerializedName;

public class TimeDTO {

    private Time insert;
    private Time splash;

    public Time getInsert() {
        return insert;
    }

    public void setInsert(Time insert) {
        this.insert = insert;
    }

    public Time getSplash() {
        return splash;
    }

    public void setSplash(Time splash) {
        this.splash = splash;
    }

    @Override
    public String toString() {
        return "TimeDTO{" +
                "insert=" + insert +
                ", splash=" + splash +
                '}';
    }

    /**
     * Gson maps each field, not the getters, so renaming a getter changes nothing in parsing,
     * while renaming an unannotated field changes its JSON key.
     */
    public static class Time{
        /**
         * The main group uses "main_*" keys even though its Java names carry no prefix.
         */
        @SerializedName("main_time")
        private int time;
        @SerializedName("main_min")
        private int min_time;

        /**
         * 主页
         */
        private int home_time;
        /**
         * home_time above is unannotated, so its JSON key is "home_time", while its min and jump
         * values use the shorter "home_min" and "home_jump".
         */
        @SerializedName("home_min")
        private int home_min_time;

        @SerializedName("main_jump")
        private int jump_time;
        @SerializedName("home_jump")
        private int home_jump_time;

        /**
         * 应用内
         */
        private int app_time;
        /**
         * As with home, app_time is read from the key "app_time" while these two use "app_min" and
         * "app_jump".
         */
        @SerializedName("app_min")
        private int app_min_time;
        @SerializedName("app_jump")
        private int app_jump_time;

        /**
         * Unannotated, so Gson reads it from "short_time"; its siblings use "short_min" and
         * "short_jump".
         */
        private int short_time;
        @SerializedName("short_min")
        private int short_min_time;
        @SerializedName("short_jump")
        private int short_jump_time;

        /**
         * Returns the value parsed from "main_time".
         */
        public int getTime() {
            return time;
        }

        public void setTime(int time) {
            this.time = time;
        }

        /**
         * Returns the value parsed from "main_min".
         */
        public int getMinTime() {
            return min_time;
        }

        public void setMinTime(int min_time) {
            this.min_time = min_time;
        }

        public int getHomeTime() {
            return home_time;
        }

        public void setHomeTime(int home_time) {
            this.home_time = home_time;
        }

        public int getHomeMinTime() {
            return home_min_time;
        }

        public void setHomeMinTime(int home_min_time) {
            this.home_min_time = home_min_time;
        }

        /**
         * Returns the value parsed from "main_jump".
         */
        public int getJumpTime() {
            return jump_time;
        }

        public void setJumpTime(int jump_time) {
            this.jump_time = jump_time;
        }

        public int getHomeJumpTime() {
            return home_jump_time;
        }

        public void setHomeJumpTime(int home_jump_time) {
            this.home_jump_time = home_jump_time;
        }

        public int getAppTime() {
            return app_time;
        }

        public void setAppTime(int app_time) {
            this.app_time = app_time;
        }

        public int getAppMinTime() {
            return app_min_time;
        }

        public void setAppMinTime(int app_min_time) {
            this.app_min_time = app_min_time;
        }

        public int getAppJumpTime() {
            return app_jump_time;
        }

        public void setAppJumpTime(int app_jump_time) {
            this.app_jump_time = app_jump_time;
        }

        public int getShortTime() {
            return short_time;
        }

        public void setShortTime(int short_time) {
            this.short_time = short_time;
        }

        public int getShortMinTime() {
            return short_min_time;
        }

        public void setShortMinTime(int short_min_time) {
            this.short_min_time = short_min_time;
        }

        public int getShortJumpTime() {
            return short_jump_time;
        }

        public void setShortJumpTime(int short_jump_time) {
            this.short_jump_time = short_jump_time;
        }

        /**
         * Labels use the Java field names, not the JSON keys, so "time" here corresponds to
         * "main_time" in the source JSON.
         */
        @Override
        public String toString() {
            return "Time{" +
                    "time=" + time +
                    ", min_time=" + min_time +
                    ", home_time=" + home_time +
                    ", home_min_time=" + home_min_time +
                    ", jump_time=" + jump_time +
                    ", home_jump_time=" + home_jump_time +
                    ", app_time=" + app_time +
                    ", app_min_time=" + app_min_time +
                    ", app_jump_time=" + app_jump_time +
                    ", short_time=" + short_time +
                    ", short_min_time=" + short_min_time +
                    ", short_jump_time=" + short_jump_time +
                    '}';
        }
    }
}
