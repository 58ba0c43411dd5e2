package com.galtenor.kxqp.gs.ui.mine;

import com.galtenor.kxqp.bean.WXconfig;

/**
 * The old mine page (v2 MineFragment) and its presenter (v2 MinePresenter).
 */
public interface MineContract {

    interface MineView {
        void showLoadingDialog(String msg);

        void dismissLoadingDialog();

        /** Remaining page-translation count; negative when unknown. */
        void showPageTransLeftCount(int count);

        /** The welfare (private-domain) entrance config, or null to hide the entrance. */
        void showPrivateDomainEntrance(WXconfig config);

        /** committed: the request reached the server and its answer was a refusal. */
        void onRealNameVerifyResult(boolean success, String message, boolean committed);

        void onRealNameCanceled();

        /** 1 shows the unlimited-card badge, any other state hides it. */
        void showForeverPoxyCard(int state);

        void showNewUserWelfare(WXconfig config);
    }
}
