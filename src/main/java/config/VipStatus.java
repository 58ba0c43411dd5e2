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

    /** On the optimized page a tap on the selected package reports it again (MemberPackageCard.onPackageClick). */
    public static boolean canReselect() {
        return AbTestConfig.isVipPageOptimized();
    }
}
