package com.galtenor.kxqp.gs.ui.pay;

/**
 * The RxBus events of the VIP page.
 */
public class VipFragment {

    /** Posted when the user's VIP state changed. */
    public static class VipChangedEvent {
    }
}
