/*
 * Names the voucher presenter contract; it adds nothing to BasePresenter.
 */
package com.galtenor.kxqp.gs.ui.MyVoucher;

import com.galtenor.kxqp.gs.base.BasePresenter;

interface VoucherContract extends BasePresenter {

}
