package config;

import com.mibelor.ab_builder.config.AbTestConfig;

/**
 * Switches of the VIP package pages, read from the A/B configuration the in-build VIP page
 * (MemberPackageCard) uses.
 */
public class VipStatus {

    /** Row click tracking of the new-style VIP page. */
    public static boolean isTrackEnabled() {
        return AbTestConfig.isNewVipStyle();
    }

    /** Row click tracking of the optimized VIP page. */
    public static boolean isExtraTrackEnabled() {
        return AbTestConfig.isVipPageOptimized();
    }

    /** The new-style VIP page (its buy button reads open_vip_v4, as FooterCard's does). */
    public static boolean isNewStyle() {
        return AbTestConfig.isNewVipStyle();
    }

    /** On the optimized page a tap on the selected package reports it again (MemberPackageCard.onPackageClick). */
    public static boolean canReselect() {
        return AbTestConfig.isVipPageOptimized();
    }

    /** Branch A of the VIP exit-coupon test (VipMemberFragment checks AbTestConfig.isVariantA() at the same places). */
    public static boolean isVipUser() {
        return AbTestConfig.isVariantA();
    }

    /** Branch B of the VIP exit-coupon test. */
    public static boolean isVipOwner() {
        return AbTestConfig.isVariantB();
    }

    /** Member and translation packages bought in one order. */
    public static boolean isCombinePayEnabled() {
        return AbTestConfig.isCombinePayEnabled();
    }

    /** The open-VIP red point after a coupon purchase (VipMemberFragment: isVoucherActTypeEnabled). */
    public static boolean isRedPointEnabled() {
        return AbTestConfig.isVoucherActTypeEnabled();
    }

    /** The purchase footer (VipMemberPurchaseFooter) instead of the old pay bar: the new-style page. */
    public static boolean isPurchaseFooterEnabled() {
        return AbTestConfig.isNewVipStyle();
    }

    /** The purchase footer on the optimized page. */
    public static boolean isPurchaseFooterV2Enabled() {
        return AbTestConfig.isVipPageOptimized();
    }
}
