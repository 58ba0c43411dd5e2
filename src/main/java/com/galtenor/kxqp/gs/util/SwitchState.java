package com.galtenor.kxqp.gs.util;

/**
 * The A/B groups of the WeChat guide dialogs. Like the other tests in AbTestConfig that the
 * config does not assign, each reads as off, so the default dialog is shown.
 */
public class SwitchState {

    public static boolean isGoWxTypeOne() {
        return false;
    }

    public static boolean isGoWxTypeTwo() {
        return false;
    }

    public static boolean isOfficialGroupTest() {
        return false;
    }

    public static boolean isNewGiftTest() {
        return false;
    }

    public static boolean isCustomerServiceTest() {
        return false;
    }
}
