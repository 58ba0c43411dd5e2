/*
 * Defines the generic interceptor contract. An interceptor is given a Chain, reads the current
 * request from it, and either returns its own response or calls proceed to run the next
 * interceptor. Request carries the app info, its extra data and a Context. Response carries a
 * state and an optional proxy-switch result. Both are built only through their nested Builders,
 * because their constructors are package-private.
 */
package com.galtenor.kxqp.gs.proxy.special;

import android.content.Context;

import com.galtenor.kxqp.bean.AppExtraBean;
import com.galtenor.kxqp.gs.proxy.controller.Controller;
import com.galtenor.kxqp.platforms.GaltenorAppInfo;

public interface Interceptor<T, D> {

    D intercept(Chain<T, D> chain);

    class Request {
        private GaltenorAppInfo appInfo;
        private AppExtraBean appExtra;
        private Context context;

        Request(Builder builder) {
            this.appInfo = builder.appInfo;
            this.appExtra = builder.appExtra;
            this.context = builder.context;
        }

        public GaltenorAppInfo appInfo() {
            return appInfo;
        }

        public AppExtraBean appExtra() {
            return appExtra;
        }

        public Context context() {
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

            public Builder(){
            }

            public Builder appInfo(GaltenorAppInfo appInfo) {
                this.appInfo = appInfo;
                return this;
            }

            public Builder appExtra(AppExtraBean appExtra) {
                this.appExtra = appExtra;
                return this;
            }

            public Builder context(Context context) {
                this.context = context;
                return this;
            }

            public Request build(){
                return new Request(this);
            }
        }
    }

    class Response {
        /**
         * A null here means no proxy switch was made.
         */
        Controller.Response switchProxyResponse;
        /**
         * The initializer is always overwritten by the constructor with builder.state. An unset
         * builder state is the int default 0, which equals STATE_CONTINUE, so the default still
         * reads as continue.
         */
        private int state = STATE_CONTINUE;

        static final int STATE_CONTINUE = 0;
        /**
         * InterceptorChain also returns a state of -1 when it runs past the last interceptor.
         */
        public static final int STATE_FINISH = 1;


        Response(Builder builder) {
            this.switchProxyResponse = builder.switchProxyResponse;
            this.state = builder.state;
        }

        public static class Builder {
            Controller.Response switchProxyResponse;
            private int state;

            public Builder() {
            }

            public Builder switchProxyResponse(Controller.Response switchProxyResponse) {
                this.switchProxyResponse = switchProxyResponse;
                return this;
            }

            public Builder setState(int state) {
                this.state = state;
                return this;
            }

            public Response build() {
                return new Response(this);
            }
        }

        @Override
        public String toString() {
            return "Response{" +
                    "switchProxyResponse=" + switchProxyResponse +
                    ", state=" + state +
                    '}';
        }
    }

    /**
     * proceed runs the rest of the chain with the given request, and request returns the one this
     * link was created with.
     */
    interface Chain<T, D> {
        //下一条链
        D proceed(T request);

        //当前的请求参数
        T request();
    }
}
