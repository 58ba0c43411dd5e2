package config;

/**
 * App switches the VIP group page reads. Like AbTestConfig's switches that no entry of the A/B
 * manager defines, each answers the control branch.
 */
public class AppConfig {

    private static final AppConfig INSTANCE = new AppConfig();

    public static AppConfig getInstance() {
        return INSTANCE;
    }

    /** Whether the page ignores the entry's preset tab (coupon kind, vipType) and opens on the first tab. */
    public boolean isTabPresetDisabled() {
        return false;
    }
}
