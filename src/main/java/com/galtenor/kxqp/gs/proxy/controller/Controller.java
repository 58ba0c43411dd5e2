/*
 * Defines a chain-style contract for switching proxies. An interceptor receives the controller,
 * reads its current request() and passes it on through switchProxy, which returns a Response.
 * Request and Response are value holders with private fields, getters and no setters, created
 * through nested Builders. newBuilder copies every field back into a builder, so a caller can
 * change a few values and build a new object while the original stays as it was. Request carries
 * the context, the target package, area ids, the login, download, game and special area beans, and
 * a set of flags. Response carries the game and special beans plus an integer state.
 */
package com.galtenor.kxqp.gs.proxy.controller;

import android.content.Context;

import com.galtenor.kxqp.gs.bean.DownloadAreaBean;
import com.galtenor.kxqp.gs.bean.LoginAreaBean;
import com.galtenor.kxqp.gs.bean.ReginBean;

public interface Controller {
    void addInterceptor(Interceptor interceptor);

    Request request();

    /**
     * The declared RuntimeException is unchecked, so callers are not forced to catch it.
     */
    Response switchProxy(Request request) throws RuntimeException;

    /**
     * An interceptor gets the whole controller rather than only the request, so it can read
     * request() and call switchProxy itself. GameProxyInterceptor does both and then edits the
     * Response it gets back.
     */
    interface Interceptor {
        Response intercept(Controller controller) throws RuntimeException;
    }

    class Request {
        private Context context;
        private String pkgName;
        private String cityId;
        private boolean killGoogleAffinity;
        /**
         * Read back through killGp() and set through Builder.killOnlyGp; there is no accessor with
         * this field's own name.
         */
        private boolean killOnlyGp;
        private String config;
        private LoginAreaBean dAreaBean;
        private String cityLastReallyId;
        private DownloadAreaBean mDownloadAreaBean;
        private ReginBean gameReginBean;
        private ReginBean specialReginBean;
        private boolean loginCheckServer;
        private boolean downloadCheckServer;
        private boolean gameCheckServer;
        private boolean specialCheckServer;
        /**
         * beforeGetSpecial and beforeGetGame start as true in the Builder, while every other
         * boolean here starts as false.
         */
        private boolean beforeGetSpecial;
        private boolean beforeGetGame;
        private String cityIdSpecial;
        private boolean ipAvailableChange;
        private boolean tempUseVip;

        /**
         * Package-private, so requests are made through Builder.build. Fields are copied one by
         * one, which means the beans and the context are shared with the builder rather than
         * cloned.
         */
        Request(Builder builder) {
            context = builder.context;
            pkgName = builder.pkgName;
            cityId = builder.cityId;
            killGoogleAffinity = builder.killGoogleAffinity;
            config = builder.config;
            dAreaBean = builder.dAreaBean;
            killOnlyGp = builder.killOnlyGp;
            cityLastReallyId = builder.cityLastReallyId;
            mDownloadAreaBean = builder.mDownloadAreaBean;
            gameReginBean = builder.gameReginBean;
            loginCheckServer = builder.loginCheckServer;
            downloadCheckServer = builder.downloadCheckServer;
            gameCheckServer = builder.gameCheckServer;
            specialCheckServer = builder.specialCheckServer;
            beforeGetSpecial = builder.beforeGetSpecial;
            beforeGetGame = builder.beforeGetGame;
            cityIdSpecial = builder.cityIdSpecial;
            specialReginBean = builder.specialReginBean;
            ipAvailableChange = builder.ipAvailableChange;
            tempUseVip = builder.tempUseVip;
        }

        /**
         * Starts a builder that holds every current value, so r.newBuilder().cityId(x).build()
         * differs from r only in cityId, and r itself is unchanged.
         */
        public Builder newBuilder() {
            return new Builder(this);
        }

        public Context context() {
            return context;
        }

        public String pkgName() {
            return pkgName;
        }

        public String cityId() {
            return cityId;
        }

        public boolean killGoogleAffinity() {
            return killGoogleAffinity;
        }

        /**
         * Returns the killOnlyGp field, which is set through Builder.killOnlyGp.
         */
        public boolean killGp() {
            return killOnlyGp;
        }

        public String config() {
            return config;
        }

        public LoginAreaBean dAreaBean() {
            return dAreaBean;
        }

        public String cityLastReallyId() {
            return cityLastReallyId;
        }

        public DownloadAreaBean downloadAreaBean() {
            return mDownloadAreaBean;
        }

        public ReginBean gameReginBean() {
            return gameReginBean;
        }

        public ReginBean specialReginBean() {
            return specialReginBean;
        }

        public boolean loginCheckServer() {
            return loginCheckServer;
        }

        public boolean downloadCheckServer() {
            return downloadCheckServer;
        }

        public boolean gameCheckServer() {
            return gameCheckServer;
        }

        public boolean specialCheckServer() {
            return specialCheckServer;
        }

        public boolean beforeGetGame() {
            return beforeGetGame;
        }

        public boolean beforeGetSpecial() {
            return beforeGetSpecial;
        }

        public String cityIdSpecial() {
            return cityIdSpecial;
        }

        public boolean ipAvailableChange() {
            return ipAvailableChange;
        }

        public boolean tempUseVip() {
            return tempUseVip;
        }

        @Override
        public String toString() {
            // Prints every field, including the context, and is used in log lines such as the one
            // in GameProxyInterceptor.
            return "Request{" +
                    "context=" + context +
                    ", pkgName='" + pkgName + '\'' +
                    ", cityId='" + cityId + '\'' +
                    ", killGoogleAffinity=" + killGoogleAffinity +
                    ", config='" + config + '\'' +
                    ", dAreaBean=" + dAreaBean +
                    ", killOnlyGp=" + killOnlyGp +
                    ", cityLastReallyId='" + cityLastReallyId + '\'' +
                    ", mDownloadAreaBean=" + mDownloadAreaBean +
                    ", gameReginBean=" + gameReginBean +
                    ", specialReginBean=" + specialReginBean +
                    ", loginCheckServer=" + loginCheckServer +
                    ", downloadCheckServer=" + downloadCheckServer +
                    ", gameCheckServer=" + gameCheckServer +
                    ", specialCheckServer=" + specialCheckServer +
                    ", beforeGetSpecial=" + beforeGetSpecial +
                    ", beforeGetGame=" + beforeGetGame +
                    ", cityIdSpecial='" + cityIdSpecial + '\'' +
                    ", ipAvailableChange=" + ipAvailableChange +
                    ", tempUseVip=" + tempUseVip +
                    '}';
        }

        /**
         * Each setter returns the builder so calls can be chained. Fields that are never set stay
         * null or false, except beforeGetGame and beforeGetSpecial, which start as true.
         */
        public static class Builder {
            private Context context;
            private String pkgName;
            private String cityId;
            private boolean killGoogleAffinity;
            private String config;
            private LoginAreaBean dAreaBean;
            private boolean killOnlyGp;
            private String cityLastReallyId;
            private DownloadAreaBean mDownloadAreaBean;
            private ReginBean gameReginBean;
            private ReginBean specialReginBean;
            private boolean loginCheckServer;
            private boolean downloadCheckServer;
            private boolean gameCheckServer;
            private boolean specialCheckServer;
            /**
             * These two defaults apply only to a builder made with new Builder(). A builder made
             * from a request copies that request's values instead.
             */
            private boolean beforeGetSpecial = true;
            private boolean beforeGetGame = true;
            private String cityIdSpecial;
            private boolean ipAvailableChange;
            private boolean tempUseVip;

            public Builder() {
            }

            /**
             * Package-private copy constructor used by newBuilder. It must list every field,
             * because any field left out would be reset to its default when a request is rebuilt.
             */
            Builder(Request r) {
                context = r.context;
                pkgName = r.pkgName;
                cityId = r.cityId;
                killGoogleAffinity = r.killGoogleAffinity;
                config = r.config;
                dAreaBean = r.dAreaBean;
                killOnlyGp = r.killOnlyGp;
                cityLastReallyId = r.cityLastReallyId;
                mDownloadAreaBean = r.mDownloadAreaBean;
                gameReginBean = r.gameReginBean;
                specialReginBean = r.specialReginBean;
                loginCheckServer = r.loginCheckServer;
                downloadCheckServer = r.downloadCheckServer;
                gameCheckServer = r.gameCheckServer;
                specialCheckServer = r.specialCheckServer;
                beforeGetGame = r.beforeGetGame;
                beforeGetSpecial = r.beforeGetSpecial;
                cityIdSpecial = r.cityIdSpecial;
                ipAvailableChange = r.ipAvailableChange;
                tempUseVip = r.tempUseVip;
            }

            public Builder context(Context context) {
                this.context = context;
                return this;
            }

            public Builder pkgName(String pkgName) {
                this.pkgName = pkgName;
                return this;
            }

            public Builder cityId(String cityId) {
                this.cityId = cityId;
                return this;
            }

            public Builder killGoogleAffinity(boolean killGoogleAffinity) {
                this.killGoogleAffinity = killGoogleAffinity;
                return this;
            }

            public Builder killOnlyGp(boolean kill) {
                killOnlyGp = kill;
                return this;
            }

            public Builder config(String config) {
                this.config = config;
                return this;
            }

            /**
             * Every call makes a new Request from the builder's current values, so one builder can
             * produce several requests, and later setter calls do not change requests already
             * built.
             */
            public Request build() {
                return new Request(this);
            }

            /**
             * The field is named dAreaBean but takes a LoginAreaBean; it is passed on as the
             * login-side bean when a proxy switch is built.
             */
            public Builder dAreaBean(LoginAreaBean dAreaBean) {
                this.dAreaBean = dAreaBean;
                return this;
            }

            public Builder cityLastReallyId(String cityLastReallyId) {
                this.cityLastReallyId = cityLastReallyId;
                return this;
            }

            /**
             * Stored in mDownloadAreaBean and read back through downloadAreaBean().
             */
            public Builder downloadAreaBean(DownloadAreaBean d) {
                mDownloadAreaBean = d;
                return this;
            }

            public Builder gameReginBean(ReginBean g) {
                gameReginBean = g;
                return this;
            }

            public Builder specialReginBean(ReginBean specialReginBean) {
                this.specialReginBean = specialReginBean;
                return this;
            }

            public Builder loginCheckServer(boolean loginCheckServer) {
                this.loginCheckServer = loginCheckServer;
                return this;
            }

            public Builder downloadCheckServer(boolean downloadCheckServer) {
                this.downloadCheckServer = downloadCheckServer;
                return this;
            }

            public Builder gameCheckServer(boolean gameCheckServer) {
                this.gameCheckServer = gameCheckServer;
                return this;
            }

            public Builder specialCheckServer(boolean specialCheckServer) {
                this.specialCheckServer = specialCheckServer;
                return this;
            }

            public Builder beforeGetGame(boolean beforeGetGame) {
                this.beforeGetGame = beforeGetGame;
                return this;
            }

            public Builder beforeGetSpecial(boolean beforeGetSpecial) {
                this.beforeGetSpecial = beforeGetSpecial;
                return this;
            }

            public Builder cityIdSpecial(String cityIdSpecial) {
                this.cityIdSpecial = cityIdSpecial;
                return this;
            }

            public Builder tempUseVip(boolean tempUseVip) {
                this.tempUseVip = tempUseVip;
                return this;
            }

            /**
             * Like every other setter here, this only stores the value; the controller or
             * interceptors decide how it is used.
             */
            public Builder ipAvailableChange(boolean ipAvailableChange) {
                this.ipAvailableChange = ipAvailableChange;
                return this;
            }
        }
    }

    /**
     * Result of switchProxy. Like Request, it is made only through its Builder, and newBuilder
     * lets an interceptor replace a field while leaving the original object untouched.
     */
    class Response {
        private ReginBean specialConfigBean;
        private ReginBean gameConfigBean;
        private int state;

        /**
         * Package-private, so a Response can only be made through Builder.build.
         */
        Response(Builder builder) {
            specialConfigBean = builder.specialConfigBean;
            gameConfigBean = builder.gameConfigBean;
            state = builder.state;
        }

        public Builder newBuilder() {
            return new Builder(this);
        }

        /**
         * Only the game bean and the state have getters, so specialConfigBean can be reached only
         * through toString or a builder copied with newBuilder.
         */
        public ReginBean gameConfigBean() {
            return gameConfigBean;
        }

        public int state() {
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
         * Unlike the Request builder, these setters carry a set prefix. state defaults to 0 and
         * both beans default to null.
         */
        public static class Builder {
            private ReginBean specialConfigBean;
            private ReginBean gameConfigBean;
            private int state;

            public Builder() {
            }

            /**
             * Copies all three fields, so that newBuilder().setGameConfigBean(b).build() keeps the
             * special bean and state of the source response.
             */
            Builder(Response r) {
                specialConfigBean = r.specialConfigBean;
                gameConfigBean = r.gameConfigBean;
                state = r.state;
            }


            public Builder setSpecialConfigBean(ReginBean specialConfigBean) {
                this.specialConfigBean = specialConfigBean;
                return this;
            }

            public Builder setGameConfigBean(ReginBean gameConfigBean) {
                this.gameConfigBean = gameConfigBean;
                return this;
            }

            public Builder setState(int state) {
                this.state = state;
                return this;
            }

            /**
             * Each call returns a new Response, so changing the builder afterwards does not affect
             * responses already built.
             */
            public Response build() {
                return new Response(this);
            }
        }
    }
}
