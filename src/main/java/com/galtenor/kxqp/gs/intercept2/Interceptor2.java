/*
 * Defines a chain-of-responsibility contract and the request and response objects passed along it.
 * An interceptor gets a Chain, reads the request from it, and either returns its own response or
 * calls proceed to hand the request to the next link. Request2 carries the app, its extra data and
 * a context; Response2 carries a state code and an optional proxy-switch result. Both are made
 * through their nested Builders, as their constructors are package-private.
 */
package com.galtenor.kxqp.gs.intercept2;

import android.content.Context;

import com.galtenor.kxqp.bean.AppExtraBean;
import com.galtenor.kxqp.gs.proxy.interceptor.InterceptorChain;
import com.galtenor.kxqp.platforms.GaltenorAppInfo;

public interface Interceptor2<T, D> {
    /**
     * Returns either a response of its own or what chain.proceed returned.
     */
    D intercept(Chain<T, D> chain);

    interface Chain<T, D> {
        T getRequest();
        /**
         * Runs the rest of the chain on the given request and returns its response.
         */
        D proceed(T request);
    }

    class Request2 {
        private GaltenorAppInfo appInfo;
        private AppExtraBean appExtra;
        private Context context;

        /**
         * Copies the builder's fields once; the request exposes them only through getters.
         */
        Request2(Builder builder) {
            appInfo = builder.appInfo;
            appExtra = builder.appExtra;
            context = builder.context;
        }

        public GaltenorAppInfo getAppInfo() {
            return appInfo;
        }

        public AppExtraBean getAppExtra() {
            return appExtra;
        }

        public Context getContext() {
            return context;
        }

        @Override
        public String toString() {
            return "Request{" +
                    "appInfo=" + appInfo +
                    ", appExtra=" + appExtra +
                    ", context=" + context +
                    '}';
        }

        public static class Builder {
            private GaltenorAppInfo appInfo;
            private AppExtraBean appExtra;
            private Context context;

            public Builder setAppInfo(GaltenorAppInfo appInfo) {
                this.appInfo = appInfo;
                return this;
            }

            public Builder setAppExtra(AppExtraBean appExtra) {
                this.appExtra = appExtra;
                return this;
            }

            public Builder setContext(Context context) {
                this.context = context;
                return this;
            }

            /**
             * Fields never set on the builder stay null in the built request.
             */
            public Request2 build() {
                return new Request2(this);
            }
        }
    }

    class Response2 {
        /**
         * May be null, for example when SpecificProxyInterceptor found no suitable city.
         */
        InterceptorChain.Response2 switchProxyResponse;
        /**
         * 0 unless the builder sets it; in this package RealChain uses -1 when no interceptor
         * handled the request and SpecificProxyInterceptor uses 1 when it did.
         */
        private int state = 0;

        Response2(Builder builder) {
            switchProxyResponse = builder.switchProxyResponse;
            state = builder.state;
        }

        public InterceptorChain.Response2 getSwitchProxyResponse() {
            return switchProxyResponse;
        }

        public int getState() {
            return state;
        }

        @Override
        public String toString() {
            return "Response{" +
                    "switchProxyResponse=" + switchProxyResponse +
                    ", state=" + state +
                    '}';
        }

        public static class Builder {
            InterceptorChain.Response2 switchProxyResponse;
            private int state;

            public Builder setSwitchProxyResponse(InterceptorChain.Response2 switchProxyResponse) {
                this.switchProxyResponse = switchProxyResponse;
                return this;
            }

            public Builder setState(int state) {
                this.state = state;
                return this;
            }

            public Response2 build() {
                return new Response2(this);
            }
        }
    }
}
