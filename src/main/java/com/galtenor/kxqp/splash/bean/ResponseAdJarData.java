/*
 * Models a server reply that lists jar entries, one DataBean each, with platform, name, version,
 * source URL, MD5 and size. The code and msg fields carry the reply status and data carries the
 * entries, all reachable through accessors and printed by toString.
 */
package com.galtenor.kxqp.splash.bean;

import java.util.List;

public class ResponseAdJarData {
    public static final String TYPE = "adJar_";

    private int code;
    private String msg;
    /**
     * Stays null when the reply has no data array, so callers must check it before iterating.
     */
    private List<DataBean> data;

    @Override
    public String toString() {
        return "ResponseAdJarData{" +
                "code=" + code +
                ", msg='" + msg + '\'' +
                ", data=" + data +
                '}';
    }

    public int getCode() {
        return code;
    }

    public void setCode(int code) {
        this.code = code;
    }

    public String getMsg() {
        return msg;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }

    public List<DataBean> getData() {
        return data;
    }

    public void setData(List<DataBean> data) {
        this.data = data;
    }

    /**
     * One jar entry; its int fields default to 0 when the source omits them, unlike the boxed
     * adPlat in ResponseAdConstantData.
     */
    public static class DataBean {
        private int adPlat;
        private String jarName;
        private int jarVer;
        private String sourceUrl;
        /**
         * Expected MD5 of the source file, kept as the string it was received as.
         */
        private String sourceMd5;
        /**
         * An int caps the size at Integer.MAX_VALUE, 2147483647 bytes, which is just under 2 GiB.
         */
        private int sourceSize;

        public int getJarVer() {
            return jarVer;
        }

        public void setJarVer(int jarVer) {
            this.jarVer = jarVer;
        }

        public int getAdPlat() {
            return adPlat;
        }

        public void setAdPlat(int adPlat) {
            this.adPlat = adPlat;
        }

        public String getJarName() {
            return jarName;
        }

        public void setJarName(String jarName) {
            this.jarName = jarName;
        }

        public String getSourceUrl() {
            return sourceUrl;
        }

        public void setSourceUrl(String sourceUrl) {
            this.sourceUrl = sourceUrl;
        }

        public String getSourceMd5() {
            return sourceMd5;
        }

        public void setSourceMd5(String sourceMd5) {
            this.sourceMd5 = sourceMd5;
        }

        public int getSourceSize() {
            return sourceSize;
        }

        public void setSourceSize(int sourceSize) {
            this.sourceSize = sourceSize;
        }

        @Override
        public String toString() {
            return "DataBean{" +
                    "adPlat=" + adPlat +
                    ", jarName='" + jarName + '\'' +
                    ", jarVer=" + jarVer +
                    ", sourceUrl='" + sourceUrl + '\'' +
                    ", sourceMd5='" + sourceMd5 + '\'' +
                    ", sourceSize=" + sourceSize +
                    '}';
        }
    }

}
