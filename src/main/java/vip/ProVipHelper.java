package vip;

/**
 * Whether the signed-in user's membership is the mobile PRO+ one. The app keeps no membership
 * kind: the server's user info (UserUtil) gives only the VIP level and end time, and a purchase
 * records only the end time (VipUtil.extendVipTime), so no user counts as PRO+.
 */
public final class ProVipHelper {

    private ProVipHelper() {
    }

    public static boolean isProVip() {
        return false;
    }
}
