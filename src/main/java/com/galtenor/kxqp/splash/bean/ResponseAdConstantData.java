/*
 * Models a server reply carrying a status code, a message and a data payload whose appId list
 * pairs an ad platform number with an app id string. CODE_SUCCESS and CODE_FAIL name the values to
 * compare code against; the top-level fields are public, while the nested types use accessors.
 */
package com.galtenor.kxqp.splash.bean;

import java.util.List;

public class ResponseAdConstantData {
    public static final int CODE_SUCCESS = 0;
    public static final int CODE_FAIL = 1;

    public int code;
    public String msg;
    public DataDTO data;

    @Override
    public String toString() {
        return "ResponseAdConstantData{" +
                "code=" + code +
                ", msg='" + msg + '\'' +
                ", data=" + data +
                '}';
    }

    public static class DataDTO {
        private List<AppIdDTO> appId;

        public List<AppIdDTO> getAppId() {
            return appId;
        }

        public void setAppId(List<AppIdDTO> appId) {
            this.appId = appId;
        }

        @Override
        public String toString() {
            return "DataDTO{" +
                    "appId=" + appId +
                    '}';
        }

        public static class AppIdDTO {
            /**
             * Boxed Integer, so a missing adPlat stays null instead of defaulting to 0 as an int
             * would.
             */
            private Integer adPlat;
            private String appId;

            public Integer getAdPlat() {
                return adPlat;
            }

            public void setAdPlat(Integer adPlat) {
                this.adPlat = adPlat;
            }

            public String getAppId() {
                return appId;
            }

            public void setAppId(String appId) {
                this.appId = appId;
            }

            @Override
            public String toString() {
                return "AppIdDTO{" +
                        "adPlat=" + adPlat +
                        ", appId='" + appId + '\'' +
                        '}';
            }
        }
    }
}
