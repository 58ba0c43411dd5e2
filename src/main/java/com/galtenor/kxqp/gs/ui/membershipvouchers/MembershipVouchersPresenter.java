package com.galtenor.kxqp.gs.ui.membershipvouchers;

import com.galtenor.kxqp.gs.base.BasePresenter;

/**
 * 定义了presenter接口
 */
public interface MembershipVouchersPresenter extends BasePresenter {

}
