package com.galtenor.kxqp.gs.ui.signaction;

/**
 * The five-day sign-in page: the presenter (ReceiveContract) loads the user's sign-in state; the
 * view shows loading, the state or the failure. The presenter may call from any thread.
 */
public interface SignInContract {

    interface SignInView {
        void showLoading();

        void hideLoading();

        void onSignInSuccess(SignInInfo result);

        void onLoadFailed(String error);

        void setTransparentStatusBar();
    }
}
