/*
 * This file defines the contract for a chain of proxy-setup steps. Each Interceptor2 reads the
 * current request from the chain, may build a changed Request2, and hands it to proceed, getting
 * back a Response2 that it may rebuild before returning. Request2 and Response2 have no setters;
 * their builders copy every field in both directions, so any change goes through toBuilder, a
 * setter and build. Request2 stamps its creation time at build unless the builder already holds
 * one, so rebuilt copies keep the first time.
 */
package com.galtenor.kxqp.gs.proxy.interceptor;

import android.content.Context;

import com.galtenor.kxqp.gs.bean.DownloadAreaBean;
import com.galtenor.kxqp.gs.bean.LoginAreaBean;
import com.galtenor.kxqp.gs.bean.ReginBean;
import com.galtenor.kxqp.gs.intercept.CityBeanPageInfo;

/**
 * Interceptors reach the request and the rest of the chain only through this interface; both
 * interceptors in this package read getRequest first and return what proceed gives back, rebuilt
 * or not.
 */
public interface InterceptorChain {
    /**
     * One step of the chain: work placed before proceed sees upstream changes to the request, and
     * work placed after it sees the downstream response and can overwrite its fields.
     */
    interface Interceptor2 {
        Response2 intercept2(InterceptorChain chain) throws RuntimeException;
    }

    void addInterceptor(Interceptor2 interceptor);

    Request2 getRequest();

    /**
     * Request2 cannot be changed in place, so a rebuilt request takes effect only if the new
     * object is passed here, as GameSpecificProxyInterceptor does.
     */
    Response2 proceed(Request2 request) throws RuntimeException;

    /**
     * Result carried back up the chain: two region configs and a state code, fixed at
     * construction; to change one, copy with toBuilder, set the field and build again, as
     * GameProxyInterceptor does with gameConfigBean.
     */
    class Response2 {
        /**
         * 针对了特殊应用的配置信息
         */
        private ReginBean specialConfigBean;
        /**
         * 包括从外部请求到的、特殊应用的配置，修正后的的配置
         */
        private ReginBean gameConfigBean;
        /**
         * Status code whose values are not defined here; it is 0 unless a builder sets it.
         */
        private int state;

        /**
         * Package-private, so outside this package a Response2 comes only from
         * ResponseBuilder.build; it takes the builder's current values, and later builder calls do
         * not reach it.
         */
        Response2(ResponseBuilder builder) {
            this.specialConfigBean = builder.specialConfigBean;
            this.gameConfigBean = builder.gameConfigBean;
            this.state = builder.state;
        }


        /**
         * Returns a builder preloaded with all three fields, so setting one keeps the others; a
         * response with state 2 rebuilt with a new gameConfigBean still has state 2.
         */
        public ResponseBuilder toBuilder() {
            return new ResponseBuilder(this);
        }

        public ReginBean getGameConfigBean() {
            return gameConfigBean;
        }

        public ReginBean getSpecialConfigBean() {
            return specialConfigBean;
        }

        public int getState() {
            return state;
        }

        @Override
        public String toString() {
            return "Response{" +
                    "specialConfigBean=" + specialConfigBean +
                    ", gameConfigBean=" + gameConfigBean +
                    ", state=" + state +
                    '}';
        }

        /**
         * Mutable holder for Response2 values; each setter returns this so calls chain.
         */
        public static class ResponseBuilder {
            private ReginBean specialConfigBean;
            private ReginBean gameConfigBean;
            private int state;

            /**
             * Starts empty: both config beans null and state 0, which is what a response built
             * straight away carries.
             */
            public ResponseBuilder() { }

            /**
             * Copies references to the same ReginBean objects rather than cloning them, so a bean
             * changed through one response is seen through the copy too.
             */
            ResponseBuilder(Response2 response) {
                this.specialConfigBean = response.specialConfigBean;
                this.gameConfigBean = response.gameConfigBean;
                this.state = response.state;
            }

            public ResponseBuilder setSpecialConfigBean(ReginBean specialConfigBean) {
                this.specialConfigBean = specialConfigBean;
                return this;
            }

            public ResponseBuilder setGameConfigBean(ReginBean gameConfigBean) {
                this.gameConfigBean = gameConfigBean;
                return this;
            }

            public ResponseBuilder setState(int state) {
                this.state = state;
                return this;
            }

            /**
             * Each call makes a new Response2 from the current values, so one builder can produce
             * several responses.
             */
            public Response2 build() {
                return new Response2(this);
            }
        }
    }

    /**
     * Request for one proxy switch: target package, city ids, area and region beans and per-part
     * flags. No setters exist, so interceptors change it only by building a new one through
     * toBuilder.
     */
    class Request2 {
        /**
         * Android context the interceptors use for repository lookups, the process switch and
         * saving the node config.
         */
        private Context context;
        /**
         * Package of the target app; when blank, GameSpecificProxyInterceptor skips its lookup and
         * GameProxyInterceptor skips reading the stored download area.
         */
        private String pkgName;
        /**
         * Game city id; GameSpecificProxyInterceptor may replace it with the special city's id.
         */
        private String cityId;
        /**
         * GameProxyInterceptor passes this to both the process switch and
         * PlatSdkHelperOfLowGms.setLoadTarget.
         */
        private boolean killGoogleAffinity;
        private boolean killOnlyGp;
        private String config;
        /**
         * Login area passed to the process switch as dAreaBean; GameSpecificProxyInterceptor may
         * replace it with one derived from the special city.
         */
        private LoginAreaBean loginAreaBean;
        private String cityLastReallyId;
        /**
         * When null, GameProxyInterceptor falls back to the area parsed from the app's stored
         * extra info.
         */
        private DownloadAreaBean downloadAreaBean;
        /**
         * 游戏配置。目前用来为游戏设置ss节点。
         */
        private ReginBean gameReginBean;
        /**
         * Region, login area and download area for the special application, held in their own
         * fields apart from the game's beans.
         */
        private ReginBean specialReginBean;
        private LoginAreaBean specialLoginAreaBean;
        private DownloadAreaBean specialDownloadAreaBean;
        /**
         * 是否需要检测服务器结果
         */
        private boolean loginCheckServer;
        /**
         * 是否需要检测服务器结果
         */
        private boolean downloadCheckServer;
        /**
         * 是否需要检测服务器结果
         */
        private boolean gameCheckServer;
        /**
         * 是否需要检测服务器结果
         */
        private boolean specialCheckServer;
        /**
         * {@link  #loginAreaBean}
         * 登陆google play是否需要检测服务器结果
         */
        private boolean loginGpCheckServer;
        /**
         * 下载google play是否需要检测服务器结果
         */
        private boolean downloadGpCheckServer;
        /**
         * 在游戏配置前是否需要配置特殊应用
         */
        private boolean beforeGetSpecial;
        /**
         * Counterpart of beforeGetSpecial for the game config; like it, a fresh builder sets it to
         * true.
         */
        private boolean beforeGetGame;
        /**
         * 特殊应用城市ID，可能跟游戏id不一样
         */
        private String cityIdSpecial;
        /**
         * These flags and the fields below are copied unchanged through every rebuild; a fresh
         * builder leaves each flag false.
         */
        private boolean ipAvailableChange;
        private boolean tempUseVip;
        private boolean changeArea;
        /**
         * Milliseconds since the epoch, fixed at first build; see the constructor for how copies
         * keep it.
         */
        private long createTime;
        private String oldNode;
        /**
         * 使用的页面信息
         */
        private CityBeanPageInfo myPage;
        private boolean refreshGameNode;

        /**
         * Copies every builder field, so calls on the builder after build do not change requests
         * already built.
         */
        Request2(RequestBuilder2 builder) {
            this.context = builder.context;
            this.pkgName = builder.pkgName;
            this.cityId = builder.cityId;
            this.killGoogleAffinity = builder.killGoogleAffinity;
            this.config = builder.config;
            this.loginAreaBean = builder.loginAreaBean;
            this.killOnlyGp = builder.killOnlyGp;
            this.cityLastReallyId = builder.cityLastReallyId;
            this.downloadAreaBean = builder.downloadAreaBean;
            this.gameReginBean = builder.gameReginBean;
            this.specialReginBean = builder.specialReginBean;
            this.specialLoginAreaBean = builder.specialLoginAreaBean;
            this.specialDownloadAreaBean = builder.specialDownloadAreaBean;
            this.loginCheckServer = builder.loginCheckServer;
            this.downloadCheckServer = builder.downloadCheckServer;
            this.gameCheckServer = builder.gameCheckServer;
            this.specialCheckServer = builder.specialCheckServer;
            this.loginGpCheckServer = builder.loginGpCheckServer;
            this.downloadGpCheckServer = builder.downloadGpCheckServer;
            this.beforeGetGame = builder.beforeGetGame;
            this.beforeGetSpecial = builder.beforeGetSpecial;
            this.cityIdSpecial = builder.cityIdSpecial;
            this.ipAvailableChange = builder.ipAvailableChange;
            this.tempUseVip = builder.tempUseVip;
            this.changeArea = builder.changeArea;
            // Zero means the builder never had a time, so the current time is used; a copy made by
            // toBuilder holds the earlier nonzero time. For example, a request built at 1000 ms
            // and rebuilt with a new city id still reports 1000.
            if (builder.createTime != 0L) {
                this.createTime = builder.createTime;
            } else {
                this.createTime = System.currentTimeMillis();
            }
            this.oldNode = builder.oldNode;
            this.myPage = builder.myPage;
            this.refreshGameNode = builder.refreshGameNode;
        }

        /**
         * Starting point for every change: the copy carries all fields, createTime included, so
         * the rebuilt request differs only in what is set.
         */
        public RequestBuilder2 toBuilder() {
            return new RequestBuilder2(this);
        }

        public Context getContext() {
            return context;
        }

        public String getPkgName() {
            return pkgName;
        }

        public String getCityId() {
            return cityId;
        }

        public boolean isKillGoogleAffinity() {
            return killGoogleAffinity;
        }

        public boolean isKillOnlyGp() {
            return killOnlyGp;
        }

        public String getConfig() {
            return config;
        }

        public LoginAreaBean getLoginAreaBean() {
            return loginAreaBean;
        }

        public String getCityLastReallyId() {
            return cityLastReallyId;
        }

        public DownloadAreaBean getDownloadAreaBean() {
            return downloadAreaBean;
        }

        public ReginBean getGameReginBean() {
            return gameReginBean;
        }

        public ReginBean getSpecialReginBean() {
            return specialReginBean;
        }

        public LoginAreaBean getSpecialLoginAreaBean() {
            return specialLoginAreaBean;
        }

        public DownloadAreaBean getSpecialDownloadAreaBean() {
            return specialDownloadAreaBean;
        }

        public boolean isLoginCheckServer() {
            return loginCheckServer;
        }

        public boolean isDownloadCheckServer() {
            return downloadCheckServer;
        }

        public boolean isGameCheckServer() {
            return gameCheckServer;
        }

        public boolean isSpecialCheckServer() {
            return specialCheckServer;
        }

        public boolean isLoginGpCheckServer() {
            return loginGpCheckServer;
        }

        public boolean isDownloadGpCheckServer() {
            return downloadGpCheckServer;
        }

        public boolean isBeforeGetGame() {
            return beforeGetGame;
        }

        public boolean isBeforeGetSpecial() {
            return beforeGetSpecial;
        }

        public String getCityIdSpecial() {
            return cityIdSpecial;
        }

        public boolean isIpAvailableChange() {
            return ipAvailableChange;
        }

        public boolean isTempUseVip() {
            return tempUseVip;
        }

        public boolean isChangeArea() {
            return changeArea;
        }

        public long getCreateTime() {
            return createTime;
        }

        public String getOldNode() {
            return oldNode;
        }

        public CityBeanPageInfo getMyPage() {
            return myPage;
        }

        public boolean isRefreshGameNode() {
            return refreshGameNode;
        }

        /**
         * Logs loginAreaBean under the key dAreaBean and downloadAreaBean under mDownloadAreaBean,
         * and leaves out createTime; search logs by those keys.
         */
        @Override
        public String toString() {
            return "Request{" +
                    "context=" + context +
                    ", pkgName='" + pkgName + '\'' +
                    ", cityId='" + cityId + '\'' +
                    ", killGoogleAffinity=" + killGoogleAffinity +
                    ", config='" + config + '\'' +
                    ", dAreaBean=" + loginAreaBean +
                    ", killOnlyGp=" + killOnlyGp +
                    ", cityLastReallyId='" + cityLastReallyId + '\'' +
                    ", mDownloadAreaBean=" + downloadAreaBean +
                    ", gameReginBean=" + gameReginBean +
                    ", specialReginBean=" + specialReginBean +
                    ", specialLoginAreaBean=" + specialLoginAreaBean +
                    ", specialDownloadAreaBean=" + specialDownloadAreaBean +
                    ", loginCheckServer=" + loginCheckServer +
                    ", downloadCheckServer=" + downloadCheckServer +
                    ", gameCheckServer=" + gameCheckServer +
                    ", specialCheckServer=" + specialCheckServer +
                    ", loginGpCheckServer=" + loginGpCheckServer +
                    ", downloadGpCheckServer=" + downloadGpCheckServer +
                    ", beforeGetSpecial=" + beforeGetSpecial +
                    ", beforeGetGame=" + beforeGetGame +
                    ", cityIdSpecial='" + cityIdSpecial + '\'' +
                    ", ipAvailableChange=" + ipAvailableChange +
                    ", tempUseVip=" + tempUseVip +
                    ", changeArea=" + changeArea +
                    ", oldNode=" + oldNode +
                    ", myPage=" + myPage +
                    ", refreshGameNode=" + refreshGameNode +
                    '}';
        }

        /**
         * Mutable holder for Request2 values; each setter returns this. Fields start at Java
         * defaults except beforeGetSpecial and beforeGetGame.
         */
        public static class RequestBuilder2 {
            private Context context;
            private String pkgName;
            private String cityId;
            private boolean killGoogleAffinity;
            private boolean killOnlyGp;
            private String config;
            private LoginAreaBean loginAreaBean;
            private String cityLastReallyId;
            private DownloadAreaBean downloadAreaBean;
            private ReginBean gameReginBean;
            private ReginBean specialReginBean;
            private LoginAreaBean specialLoginAreaBean;
            private DownloadAreaBean specialDownloadAreaBean;
            private boolean loginCheckServer;
            private boolean downloadCheckServer;
            private boolean gameCheckServer;
            private boolean specialCheckServer;
            private boolean loginGpCheckServer;
            private boolean downloadGpCheckServer;
            /**
             * Both start true, so a request built without forceGame or forceSpecial has them set;
             * pass false to clear them.
             */
            private boolean beforeGetSpecial = true;
            private boolean beforeGetGame = true;
            private String cityIdSpecial;
            private boolean ipAvailableChange;
            private boolean tempUseVip;
            private boolean changeArea = false;
            /**
             * Zero means not set; Request2's constructor then takes the current time.
             */
            private long createTime;
            private String oldNode;
            private CityBeanPageInfo myPage;
            private boolean refreshGameNode;

            /**
             * Fresh builder: null references, false flags apart from the two defaults above, and
             * createTime 0.
             */
            public RequestBuilder2() { }

            /**
             * Copies all fields of an existing request, including its createTime, so a build from
             * this copy keeps the original time.
             */
            RequestBuilder2(Request2 request) {
                this.context = request.context;
                this.pkgName = request.pkgName;
                this.cityId = request.cityId;
                this.killGoogleAffinity = request.killGoogleAffinity;
                this.config = request.config;
                this.loginAreaBean = request.loginAreaBean;
                this.killOnlyGp = request.killOnlyGp;
                this.cityLastReallyId = request.cityLastReallyId;
                this.downloadAreaBean = request.downloadAreaBean;
                this.gameReginBean = request.gameReginBean;
                this.specialReginBean = request.specialReginBean;
                this.specialLoginAreaBean = request.specialLoginAreaBean;
                this.specialDownloadAreaBean = request.specialDownloadAreaBean;
                this.loginCheckServer = request.loginCheckServer;
                this.downloadCheckServer = request.downloadCheckServer;
                this.gameCheckServer = request.gameCheckServer;
                this.specialCheckServer = request.specialCheckServer;
                this.loginGpCheckServer = request.loginGpCheckServer;
                this.downloadGpCheckServer = request.downloadGpCheckServer;
                this.beforeGetGame = request.beforeGetGame;
                this.beforeGetSpecial = request.beforeGetSpecial;
                this.cityIdSpecial = request.cityIdSpecial;
                this.ipAvailableChange = request.ipAvailableChange;
                this.tempUseVip = request.tempUseVip;
                this.changeArea = request.changeArea;
                this.createTime = request.createTime;
                this.oldNode = request.oldNode;
                this.myPage = request.myPage;
                this.refreshGameNode = request.refreshGameNode;
            }

            public RequestBuilder2 setContext(Context context) {
                this.context = context;
                return this;
            }

            public RequestBuilder2 setPkgName(String pkgName) {
                this.pkgName = pkgName;
                return this;
            }

            public RequestBuilder2 setCityId(String cityId) {
                this.cityId = cityId;
                return this;
            }

            public RequestBuilder2 setKillGoogleAffinity(boolean killGoogleAffinity) {
                this.killGoogleAffinity = killGoogleAffinity;
                return this;
            }

            public RequestBuilder2 setKillOnlyGp(boolean killOnlyGp) {
                this.killOnlyGp = killOnlyGp;
                return this;
            }

            public RequestBuilder2 setConfig(String config) {
                this.config = config;
                return this;
            }

            public RequestBuilder2 setCityLastReallyId(String areaLastReallyId) {
                this.cityLastReallyId = areaLastReallyId;
                return this;
            }

            public RequestBuilder2 setLoginAreaBean(LoginAreaBean loginAreaBean) {
                this.loginAreaBean = loginAreaBean;
                return this;
            }

            public RequestBuilder2 setDownloadAreaBean(DownloadAreaBean downloadAreaBean) {
                this.downloadAreaBean = downloadAreaBean;
                return this;
            }

            public RequestBuilder2 setGameReginBean(ReginBean gameReginBean) {
                this.gameReginBean = gameReginBean;
                return this;
            }

            public RequestBuilder2 setSpecialReginBean(ReginBean specialReginBean) {
                this.specialReginBean = specialReginBean;
                return this;
            }

            public RequestBuilder2 setSpecialLoginAreaBean(LoginAreaBean specialLoginAreaBean) {
                this.specialLoginAreaBean = specialLoginAreaBean;
                return this;
            }

            public RequestBuilder2 setSpecialDownloadAreaBean(DownloadAreaBean specialDownloadAreaBean) {
                this.specialDownloadAreaBean = specialDownloadAreaBean;
                return this;
            }

            public RequestBuilder2 setLoginCheckServer(boolean loginCheckServer) {
                this.loginCheckServer = loginCheckServer;
                return this;
            }

            public RequestBuilder2 setDownloadCheckServer(boolean downloadCheckServer) {
                this.downloadCheckServer = downloadCheckServer;
                return this;
            }

            public RequestBuilder2 setGameCheckServer(boolean gameCheckServer) {
                this.gameCheckServer = gameCheckServer;
                return this;
            }

            public RequestBuilder2 setSpecialCheckServer(boolean specialCheckServer) {
                this.specialCheckServer = specialCheckServer;
                return this;
            }

            public RequestBuilder2 setLoginGpCheckServer(boolean loginGpCheckServer) {
                this.loginGpCheckServer = loginGpCheckServer;
                return this;
            }

            public RequestBuilder2 setDownloadGpCheckServer(boolean downloadGpCheckServer) {
                this.downloadGpCheckServer = downloadGpCheckServer;
                return this;
            }

            public RequestBuilder2 setBeforeGetGame(boolean beforeGetGame) {
                this.beforeGetGame = beforeGetGame;
                return this;
            }

            /**
             * Sets beforeGetSpecial; the parameter name differs from the field name.
             */
            public RequestBuilder2 setBeforeGetSpecial(boolean beforeSpecific) {
                this.beforeGetSpecial = beforeSpecific;
                return this;
            }

            public RequestBuilder2 setCityIdSpecial(String cityIdSpecial) {
                this.cityIdSpecial = cityIdSpecial;
                return this;
            }


            public RequestBuilder2 setTempUseVip(boolean tempUseVip) {
                this.tempUseVip = tempUseVip;
                return this;
            }

            public RequestBuilder2 setIpAvailableChange(boolean ipAvailableChange) {
                this.ipAvailableChange = ipAvailableChange;
                return this;
            }

            public RequestBuilder2 setChangeArea(boolean changeArea) {
                this.changeArea = changeArea;
                return this;
            }

            public RequestBuilder2 setOldNode(String oldNode) {
                this.oldNode = oldNode;
                return this;
            }

            public RequestBuilder2 setMyPage(CityBeanPageInfo myPage) {
                this.myPage = myPage;
                return this;
            }

            public RequestBuilder2 setRefreshGameNode(boolean refreshGameNode) {
                this.refreshGameNode = refreshGameNode;
                return this;
            }

            /**
             * Short names used by the launch flow for the setters above: the game and special
             * city ids and beans, the login and download areas, which parts are switched (their
             * server check), whether a region is picked before the switch, and checkAvailable for
             * the Google Play login and download checks.
             */
            public RequestBuilder2 gameCityId(String cityId) {
                return setCityId(cityId);
            }

            public RequestBuilder2 specialCityId(String cityIdSpecial) {
                return setCityIdSpecial(cityIdSpecial);
            }

            public RequestBuilder2 gameRegion(ReginBean gameReginBean) {
                return setGameReginBean(gameReginBean);
            }

            public RequestBuilder2 specialRegion(ReginBean specialReginBean) {
                return setSpecialReginBean(specialReginBean);
            }

            public RequestBuilder2 specialLoginArea(LoginAreaBean specialLoginAreaBean) {
                return setSpecialLoginAreaBean(specialLoginAreaBean);
            }

            public RequestBuilder2 specialDownloadArea(DownloadAreaBean specialDownloadAreaBean) {
                return setSpecialDownloadAreaBean(specialDownloadAreaBean);
            }

            public RequestBuilder2 loginArea(LoginAreaBean loginAreaBean) {
                return setLoginAreaBean(loginAreaBean);
            }

            public RequestBuilder2 downloadArea(DownloadAreaBean downloadAreaBean) {
                return setDownloadAreaBean(downloadAreaBean);
            }

            public RequestBuilder2 switchGame(boolean gameCheckServer) {
                return setGameCheckServer(gameCheckServer);
            }

            public RequestBuilder2 switchSpecial(boolean specialCheckServer) {
                return setSpecialCheckServer(specialCheckServer);
            }

            public RequestBuilder2 switchLogin(boolean loginCheckServer) {
                return setLoginCheckServer(loginCheckServer);
            }

            public RequestBuilder2 switchDownload(boolean downloadCheckServer) {
                return setDownloadCheckServer(downloadCheckServer);
            }

            public RequestBuilder2 forceGame(boolean beforeGetGame) {
                return setBeforeGetGame(beforeGetGame);
            }

            public RequestBuilder2 forceSpecial(boolean beforeGetSpecial) {
                return setBeforeGetSpecial(beforeGetSpecial);
            }

            /**
             * One value drives both Google Play checks: checkAvailable(false) clears
             * loginGpCheckServer and downloadGpCheckServer together; use the two setters for
             * differing values.
             */
            public RequestBuilder2 checkAvailable(boolean check) {
                return setLoginGpCheckServer(check).setDownloadGpCheckServer(check);
            }

            /** The request holds no save flag: these keep the callers' chains and change nothing. */
            public RequestBuilder2 saveGame(boolean save) {
                return this;
            }

            public RequestBuilder2 saveSpecial(boolean save) {
                return this;
            }

            /**
             * Builds a new Request2 each call; with createTime still 0, two builds from one
             * builder may get different times.
             */
            public Request2 build() {
                return new Request2(this);
            }
        }

        /** The name some callers use for RequestBuilder2. */
        public static class Builder extends RequestBuilder2 {
        }
    }

}
