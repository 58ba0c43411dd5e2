/*
 * Declares the homepage view, which receives a user info bean and a follow-toggle success signal,
 * and its empty presenter.
 */
package com.galtenor.kxqp.gs.discover.circle.homepage;

import com.galtenor.kxqp.gs.base.BasePresenter;
import com.galtenor.kxqp.gs.bean.CircleUserInfoBean;

public class ContractUserCircleHomepage {

    public interface UserCenterView {

        void showPersonData(CircleUserInfoBean bean);

        void followSuccess();
    }

    public interface UserCenterPresenter extends BasePresenter {

    }
}
