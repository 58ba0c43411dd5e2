package com.android.admodule.bean;

import java.util.List;

/**
 * The cloud ad config as parsed from json: the new-user day count and the ad and app ids of each
 * ad platform.
 */
public class AdConfigBean {
    private String newUserDays;
    private AdIdSettingBean adIdSetting;

    public String getNewUserDays() {
        return newUserDays;
    }

    public AdIdSettingBean getAdIdSetting() {
        return adIdSetting;
    }

    @Override
    public String toString() {
        return "AdConfigBean{newUserDays=" + newUserDays + ", adIdSetting=" + adIdSetting + "}";
    }

    public static class AdIdSettingBean {
        private AdIdBean adId;
        private List<AppIdBean> appId;

        public AdIdBean getAdId() {
            return adId;
        }

        public List<AppIdBean> getAppId() {
            return appId;
        }

        public static class AdIdBean {
            private List<SplashMainBean> splashMain;
            private List<VideoBean> video;

            public List<SplashMainBean> getSplashMain() {
                return splashMain;
            }

            public List<VideoBean> getVideo() {
                return video;
            }

            /**
             * A splash ad source; adFloat chooses how the skip button is shown.
             */
            public static class SplashMainBean {
                private int adPlat;
                private int adFloat;

                public int getAdPlat() {
                    return adPlat;
                }

                public int getAdFloat() {
                    return adFloat;
                }
            }

            public static class VideoBean {
                private int adPlat;
                private String adId;

                public int getAdPlat() {
                    return adPlat;
                }

                public String getAdId() {
                    return adId;
                }
            }
        }

        public static class AppIdBean {
            private int adPlat;
            private String adId;

            public int getAdPlat() {
                return adPlat;
            }

            public String getAdId() {
                return adId;
            }
        }
    }
}
