/*
 * Contract for the account purchase screen. The presenter loads the supported payment list,
 * queries an order's status by number and type, and loads account info from request parameters.
 * View2 receives each result, and the account load reports through one of two callbacks that both
 * carry the info and the combined bean.
 */
package com.galtenor.kxqp.gs.ui.gaccount;

import com.galtenor.kxqp.gs.base.BasePresenter;
import com.galtenor.kxqp.task.model.BuyGoogleAccountSupportPayResult;
import com.galtenor.kxqp.task.model.YLBuyStatusResult;

import java.util.Map;

public interface BuyGAccountContract {
    interface View2 {
        void showSupportPayList(BuyGoogleAccountSupportPayResult result);

        void showOrderStatus(YLBuyStatusResult statusResult);

        void showAccountAllowed(GGAccBean ggAccBean, GAccountCombineBean combineBean);

        void showAccountDenied(GGAccBean ggAccBean, GAccountCombineBean combineBean);
    }

    interface Presenter extends BasePresenter {
        void loadSupportPayList();

        void queryOrderStatus(String orderNo, int type);

        void loadGAccount(Map<String, String> params);
    }
}
