/*
 * Defines the launch interceptor chain: each interceptor reads the request from a Chain and either
 * calls proceed to hand it on or returns without doing so to end the launch. Request2 carries the
 * view model, app info, extras and launch options. Its fields are private and have getters only,
 * so a changed request is made with toBuilder, the setters and build. Among the interceptors here,
 * those that end the chain return true, while a chain that runs past its last interceptor returns
 * false.
 */
package com.galtenor.kxqp.gs.launch.interceptor;

import android.app.Activity;

import com.galtenor.kxqp.bean.AppExtraBean;
import com.galtenor.kxqp.gs.exception.ContextRecycledException;
import com.galtenor.kxqp.gs.launch.ActivityDataModel;
import com.galtenor.kxqp.gs.launch.LaunchDialog;
import com.galtenor.kxqp.gs.launch.LaunchViewModel;
import com.galtenor.kxqp.platforms.GaltenorAppInfo;

public interface Interceptor2<T> {
    /**
     * Implementations return chain.proceed(...) to pass the launch on, or a value of their own to
     * stop it; an exception thrown here comes out of the proceed call of the interceptor before.
     */
    boolean intercept3(Chain<T> chain) throws Exception;

    interface Chain<T> {
        T request();
        /**
         * The request given here is what the next interceptor sees as request(), so a modified
         * copy passed in replaces the original for the rest of the chain.
         */
        boolean proceed(T request) throws Exception;
    }

    class Request2 {
        /**
         * These initial values are always overwritten by the constructor, which takes every field
         * from the builder; isDisableGame is filled from the builder's showUnknownPermission, not
         * from disableGame.
         */
        private boolean isDisableGame = true;
        private boolean hasCheckedCpu = false;
        private boolean isMinor = false;
        private LaunchViewModel viewModel;
        private GaltenorAppInfo appInfo;
        private AppExtraBean appExtra;
        /**
         * 1 means animated, see isAnimation; the builder starts it at 1.
         */
        private int animation;
        private int accountAffinity;
        private boolean disableGame;
        private String extraInfo;

        /**
         * A boxed Boolean, so it stays null when the builder never set it.
         */
        private Boolean showRiotDialog;

        private boolean showDownOutside;

        private boolean skipVerify;

        private boolean skipPermission;

        private int priority = -1;

        /**
         * Package-private, so requests come from Builder.build(), reached directly or through
         * toBuilder().
         */
        Request2(Builder builder) {
            this.viewModel = builder.viewModel;
            this.appInfo = builder.appInfo;
            this.appExtra = builder.appExtra;
            this.animation = builder.animation;
            this.accountAffinity = builder.accountAffinity;
            this.disableGame = builder.disableGame;
            this.extraInfo = builder.extraInfo;
            this.showRiotDialog = builder.showRiotDialog;
            this.isDisableGame = builder.showUnknownPermission;
            this.hasCheckedCpu = builder.hasCheckedCpu;
            this.isMinor = builder.isMinor;
            this.showDownOutside = builder.showDownOutside;
            this.skipVerify = builder.skipVerify;
            this.skipPermission = builder.skipPermission;
            this.priority = builder.priority;
        }

        public Builder toBuilder() {
            return new Request2.Builder(this);
        }

        public Activity getActivity() {
            // When the view model's context reference yields null, ContextRecycledException is
            // thrown instead of returning null; activity(), context() and getLauncher() go through
            // here and can throw it too.
            Activity activity = viewModel.getContext().get();
            if (activity == null) {
                throw new ContextRecycledException();
            }
            return activity;
        }

        public LaunchDialog getLauncher(){
            // Looks up the dialog helper in the ActivityDataModel of the current activity, so it
            // throws the same exception as getActivity when no activity is left.
            return ActivityDataModel.getFromActivity(getActivity()).getDialogHelper();
        }

        public LaunchViewModel getViewModel() {
            return viewModel;
        }
        public GaltenorAppInfo getAppInfo() {
            return appInfo;
        }

        public AppExtraBean getAppExtra() {
            return appExtra;
        }

        /** The same values under the names the Kotlin launch steps call. */
        public LaunchViewModel viewModel() {
            return viewModel;
        }

        public Activity activity() {
            return getActivity();
        }

        public Activity context() {
            return getActivity();
        }

        public GaltenorAppInfo appInfo() {
            return appInfo;
        }

        public AppExtraBean appExtra() {
            return appExtra;
        }

        public boolean isAnimation() {
            // Any value other than 1, including 0, means no animation.
            return animation == 1;
        }

        public int getAccountAffinity() {
            return accountAffinity;
        }

        public boolean isDisableGame() {
            // Returns disableGame, the value set by setDisableGame, which defaults to false; the
            // isDisableGame field is read only by toString and the builder copy.
            return disableGame;
        }

        public String getExtraInfo() {
            return extraInfo;
        }

        public Boolean getShowRiotDialog() {
            return showRiotDialog;
        }

        public boolean hasCheckedCpu() {
            return hasCheckedCpu;
        }

        public boolean isMinor() {
            return isMinor;
        }

        public boolean isShowDownOutside() {
            return showDownOutside;
        }

        public boolean isSkipVerify() {
            return skipVerify;
        }

        public boolean isSkipPermission() {
            return skipPermission;
        }

        public int getPriority() {
            return priority;
        }

        @Override
        public String toString() {
            // The isDisableGame field is printed under the isShowUnknownPermission label;
            // skipVerify, skipPermission and priority are not printed.
            return "Request{" +
                    "viewModel=" + viewModel +
                    ", appInfo=" + appInfo +
                    ", appExtra=" + appExtra +
                    ", animation=" + animation +
                    ", accountAffinity=" + accountAffinity +
                    ", disableGame=" + disableGame +
                    ", extraInfo='" + extraInfo + '\'' +
                    ", isShowRiotDialog=" + showRiotDialog +
                    ", isShowUnknownPermission=" + isDisableGame +
                    ", hasCheckedCpu=" + hasCheckedCpu +
                    ", isMinor=" + isMinor +
                    ", showDownOutside=" + showDownOutside +
                    '}';
        }
        /**
         * Starts with animation 1, showUnknownPermission true and priority -1; every other field
         * starts false, 0 or null.
         */
        public static class Builder {
            private LaunchViewModel viewModel;
            private GaltenorAppInfo appInfo;
            private AppExtraBean appExtra;
            private int animation = 1;
            private int accountAffinity;
            private boolean disableGame;
            private String extraInfo;
            private Boolean showRiotDialog;
            private boolean showUnknownPermission = true;
            private boolean hasCheckedCpu = false;
            /**
             * There is no setter for isMinor, so it stays false on new builders and only a builder
             * made by toBuilder can carry true over.
             */
            private boolean isMinor = false;
            private boolean showDownOutside = false;
            private boolean skipVerify = false;

            private boolean skipPermission = false;

            private int priority = -1;

            public Builder() {
            }
            // Copy constructor
            Builder(Request2 request) {
                // Copies every field, including isMinor, so toBuilder().build() gives a request
                // with the same values; object fields are shared with the source request, not
                // duplicated.
                this.viewModel = request.viewModel;
                this.appInfo = request.appInfo;
                this.appExtra = request.appExtra;
                this.animation = request.animation;
                this.accountAffinity = request.accountAffinity;
                this.disableGame = request.disableGame;
                this.extraInfo = request.extraInfo;
                this.showRiotDialog = request.showRiotDialog;
                // The isDisableGame field goes back into showUnknownPermission, matching how the
                // constructor filled it.
                this.showUnknownPermission = request.isDisableGame;
                this.hasCheckedCpu = request.hasCheckedCpu;
                this.isMinor = request.isMinor;
                this.showDownOutside = request.showDownOutside;
                this.skipVerify = request.skipVerify;
                this.skipPermission = request.skipPermission;
                this.priority = request.priority;
            }
            // Builder methods
            public Builder setViewModel(LaunchViewModel viewModel) {
                this.viewModel = viewModel;
                return this;
            }

            public Builder setAppInfo(GaltenorAppInfo appInfo) {
                this.appInfo = appInfo;
                return this;
            }

            public Builder setAppExtra(AppExtraBean appExtra) {
                this.appExtra = appExtra;
                return this;
            }

            public Builder setAnimation(int animation) {
                this.animation = animation;
                return this;
            }

            /**
             * InstallNativeTypeInterceptor sets this to 0 on the copy it passes on.
             */
            public Builder setAccountAffinity(int accountAffinity) {
                this.accountAffinity = accountAffinity;
                return this;
            }

            public Builder setDisableGame(boolean disableGame) {
                this.disableGame = disableGame;
                return this;
            }

            public Builder setExtraInfo(String extraInfo) {
                this.extraInfo = extraInfo;
                return this;
            }

            public Builder setShowRiotDialog(Boolean showRiotDialog) {
                this.showRiotDialog = showRiotDialog;
                return this;
            }

            public Builder setShowUnknownPermission(boolean showUnknownPermission) {
                this.showUnknownPermission = showUnknownPermission;
                return this;
            }

            public Builder setHasCheckedCpu(boolean hasCheckedCpu) {
                this.hasCheckedCpu = hasCheckedCpu;
                return this;
            }

            public Builder setShowDownOutside(boolean showDownOutside) {
                this.showDownOutside = showDownOutside;
                return this;
            }

            public Builder setSkipVerify(boolean skipVerify) {
                this.skipVerify = skipVerify;
                return this;
            }

            public Builder setSkipPermission(boolean skipPermission) {
                this.skipPermission = skipPermission;
                return this;
            }

            public Builder setPriority(int priority) {
                this.priority = priority;
                return this;
            }

            /**
             * Each call makes a new Request2 from the current builder values, so one builder can
             * produce several requests.
             */
            public Request2 build() {
                return new Request2(this);
            }

        }
    }
}
