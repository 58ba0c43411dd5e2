package com.mibelor.ab_builder.config;

import android.content.Context;

import com.mibelor.ab_builder.manager.DefaultABManager;
import com.zero.support.core.AppContext;

import java.util.concurrent.atomic.AtomicBoolean;

/**
 * The app's A/B switches. A switch whose entry and branch its name gives (AF1, DK0, AJ2, ...) asks
 * {@link DefaultABManager}; every other switch names no entry the manager defines, so it answers
 * the control branch (false) until one is added there.
 */
public final class AbTestConfig {

    private static final AtomicBoolean syncStarted = new AtomicBoolean(false);

    private AbTestConfig() {
    }

    private static boolean ab(String name, int abn) {
        return DefaultABManager.getInstance().isAbEnabled(name, abn);
    }

    /**
     * Starts the one remote sync of the A/B branches, off the calling thread.
     */
    public static void load() {
        if (syncStarted.compareAndSet(false, true)) {
            new Thread(() -> DefaultABManager.getInstance().startSync(AppContext.getApplication()), "ab-sync").start();
        }
    }

    /**
     * The reported A/B keys, as a JSON array text.
     */
    public static String getAbOutInfo() {
        return DefaultABManager.getInstance().getAbsForReportJson().toString();
    }

    /**
     * Branch of the auto-start-game test; no entry defines it, so the control branch 0.
     */
    public static int getAutoStartGameGroup() {
        return 0;
    }

    public static boolean allowEmptyAppList() {
        return false;
    }

    public static boolean enableCityNameReplace() {
        return false;
    }

    public static boolean forceNewSs() {
        return false;
    }

    public static boolean hideSpeedTipPlanA() {
        return false;
    }

    public static boolean hideSpeedTipPlanB() {
        return false;
    }

    public static boolean hideSpeedTipPlanC() {
        return false;
    }

    public static boolean isAbEnabled() {
        return false;
    }

    public static boolean isAbGroupF() {
        return ab("F", 1);
    }

    public static boolean isAbGroupG() {
        return false;
    }

    public static boolean isAbGroupV() {
        return false;
    }

    public static boolean isAbTest1() {
        return false;
    }

    public static boolean isAbTest2() {
        return false;
    }

    public static boolean isAbTest3() {
        return false;
    }

    public static boolean isAbTest4() {
        return false;
    }

    public static boolean isAbTestAEnabled() {
        return false;
    }

    public static boolean isAbTestBEnabled() {
        return false;
    }

    public static boolean isAbTestEnabled() {
        return false;
    }

    public static boolean isAccNodeEnabled() {
        return false;
    }

    public static boolean isAccNodeStoreEnabled() {
        return false;
    }

    public static boolean isAccTipGroup() {
        return false;
    }

    public static boolean isAccelerateAdEnabled() {
        return false;
    }

    public static boolean isAccelerateTipOpen() {
        return false;
    }

    public static boolean isActivityIconHidden() {
        return false;
    }

    public static boolean isAdConfigDisabled() {
        return false;
    }

    public static boolean isAdDelBtnTest() {
        return false;
    }

    public static boolean isAdDisabled() {
        return false;
    }

    public static boolean isAddGameEntryEnabled() {
        return false;
    }

    public static boolean isAddGroupTest() {
        return false;
    }

    public static boolean isAgFullLineCard() {
        return ab("AG", 2);
    }

    public static boolean isAgGameUpdate() {
        return ab("AG", 3);
    }

    public static boolean isAgUpdateCard() {
        return ab("AG", 1);
    }

    public static boolean isApBranchEnabled() {
        return false;
    }

    public static boolean isAppSwitchEnabled() {
        return false;
    }

    public static boolean isAutoAccelerateGroup() {
        return false;
    }

    public static boolean isBannerImageMode() {
        return false;
    }

    public static boolean isBannerStyle() {
        return false;
    }

    public static boolean isBeCouponGroupA() {
        return false;
    }

    public static boolean isBeCouponGroupB() {
        return false;
    }

    public static boolean isBeCouponGroupC() {
        return false;
    }

    public static boolean isBeCouponGroupD() {
        return false;
    }

    public static boolean isBeCouponGroupE() {
        return false;
    }

    public static boolean isBuyGaEntranceEnabled() {
        return false;
    }

    public static boolean isBuyGameAccountEnabled() {
        return false;
    }

    public static boolean isBuyOneDayVipGroup() {
        return false;
    }

    public static boolean isBuyOneDayVipTipGroup() {
        return false;
    }

    public static boolean isBuyVipTipV1() {
        return false;
    }

    public static boolean isBuyVipTipV2() {
        return false;
    }

    public static boolean isBuyVipTipV3() {
        return false;
    }

    public static boolean isBuyVipTipV4() {
        return false;
    }

    public static boolean isCheckInEnabled() {
        return false;
    }

    public static boolean isClearDataAltGroup() {
        return false;
    }

    public static boolean isClearDataTestGroup() {
        return false;
    }

    public static boolean isClearOpDataGroupA() {
        return false;
    }

    public static boolean isClearOpDataGroupB() {
        return false;
    }

    public static boolean isCloseVpnDialogGroup() {
        return false;
    }

    public static boolean isCombinePayEnabled() {
        return false;
    }

    public static boolean isCommunityBlockEnabled() {
        return false;
    }

    public static boolean isCommunityDisabled() {
        return false;
    }

    public static boolean isCouponGroupB1() {
        return false;
    }

    public static boolean isCouponGroupB2() {
        return false;
    }

    public static boolean isCouponGroupFive() {
        return false;
    }

    public static boolean isCouponGroupFour() {
        return false;
    }

    public static boolean isCouponGroupOne() {
        return false;
    }

    public static boolean isCouponGroupThree() {
        return false;
    }

    public static boolean isCouponGroupTwo() {
        return false;
    }

    public static boolean isCouponPlan1() {
        return false;
    }

    public static boolean isCouponPlan2() {
        return false;
    }

    public static boolean isCouponPlan3() {
        return false;
    }

    public static boolean isCouponPlan4() {
        return false;
    }

    public static boolean isCouponPlan5() {
        return false;
    }

    public static boolean isCouponRedPointGroup() {
        return false;
    }

    public static boolean isCouponReportGroup() {
        return false;
    }

    public static boolean isCouponTestGroupA() {
        return false;
    }

    public static boolean isCouponTestGroupB() {
        return false;
    }

    public static boolean isCouponTestGroupC() {
        return false;
    }

    public static boolean isCouponTestGroupD() {
        return false;
    }

    public static boolean isCouponTipsGroup() {
        return false;
    }

    public static boolean isCsTest() {
        return ab("CS", 1);
    }

    public static boolean isDc2Enabled() {
        return ab("DC", 2);
    }

    public static boolean isDiLayout() {
        return false;
    }

    public static boolean isDiVersion() {
        return false;
    }

    public static boolean isDirectVerifyTest() {
        return false;
    }

    public static boolean isDiscountBannerEnabled() {
        return false;
    }

    public static boolean isDiscountEntryPlan1() {
        return false;
    }

    public static boolean isDiscountEntryPlan2() {
        return false;
    }

    public static boolean isDiscountEntryPlan3() {
        return false;
    }

    public static boolean isDiscountEntryPlan4() {
        return false;
    }

    public static boolean isDiscountEntryPlan5() {
        return false;
    }

    public static boolean isDiscountTagEnabled() {
        return false;
    }

    public static boolean isDisplayEnhanceEnabled() {
        return false;
    }

    public static boolean isDk0() {
        return ab("DK", 0);
    }

    public static boolean isDk1() {
        return ab("DK", 1);
    }

    public static boolean isDk2() {
        return ab("DK", 2);
    }

    public static boolean isDownNetButtonStyle() {
        return false;
    }

    public static boolean isDownNetRadioStyle() {
        return false;
    }

    public static boolean isDownloadPopupHidden() {
        return false;
    }

    public static boolean isDownloadPopupOff() {
        return false;
    }

    public static boolean isDownloadRedirectEnabled() {
        return false;
    }

    public static boolean isDualChannelOpen() {
        return false;
    }

    public static boolean isEnabled() {
        return false;
    }

    public static boolean isEntranceVariantA() {
        return false;
    }

    public static boolean isEntranceVariantB() {
        return false;
    }

    public static boolean isEntranceVariantC() {
        return false;
    }

    public static boolean isEntranceVariantD() {
        return false;
    }

    public static boolean isFastAccelerate() {
        return false;
    }

    public static boolean isFreeVipEntry() {
        return false;
    }

    public static boolean isGameAccMode() {
        return false;
    }

    public static boolean isGameAchieveGroupB() {
        return false;
    }

    public static boolean isGameAchieveGroupC() {
        return false;
    }

    public static boolean isGameAchieveGroupD() {
        return false;
    }

    public static boolean isGameFastUpdateV1() {
        return false;
    }

    public static boolean isGameFastUpdateV2() {
        return false;
    }

    public static boolean isGameFastUpdateV3() {
        return false;
    }

    public static boolean isGameGroupEntry() {
        return false;
    }

    public static boolean isGameMallEnabled() {
        return false;
    }

    public static boolean isGameNodeMode() {
        return false;
    }

    public static boolean isGameOrderEnabled() {
        return false;
    }

    public static boolean isGameOverseaMovedUp() {
        return false;
    }

    public static boolean isGameProblemEnabled() {
        return false;
    }

    public static boolean isGameStrategyEntry() {
        return false;
    }

    public static boolean isGiveVipCouponEnabled() {
        return false;
    }

    public static boolean isGmsDependencyCheckDisabled() {
        return false;
    }

    public static boolean isGoogleAccountGroupA() {
        return false;
    }

    public static boolean isGoogleAccountGroupB() {
        return false;
    }

    public static boolean isGoogleAccountGroupC() {
        return false;
    }

    public static boolean isGoogleAccountGroupD() {
        return false;
    }

    public static boolean isGoogleAccountGroupE() {
        return false;
    }

    public static boolean isGroupAF1() {
        return ab("AF", 1);
    }

    public static boolean isGroupAF3() {
        return ab("AF", 3);
    }

    public static boolean isHearthstoneDropDialogNewStyle() {
        return false;
    }

    public static boolean isHomeKeyAdEnabled() {
        return false;
    }

    public static boolean isIdentificationTest() {
        return false;
    }

    public static boolean isImageTextGroup() {
        return false;
    }

    public static boolean isImageTextGuide() {
        return false;
    }

    public static boolean isImageTextVip() {
        return false;
    }

    public static boolean isImportAbTestEnabled() {
        return false;
    }

    public static boolean isLaunchedGamePlanetEntryEnabled() {
        return false;
    }

    public static boolean isLauncherGroupA() {
        return false;
    }

    public static boolean isLauncherGroupB() {
        return false;
    }

    public static boolean isLoginReloadDisabled() {
        return false;
    }

    public static boolean isLuckyDrawHidden() {
        return false;
    }

    public static boolean isLuckyDrawJumpOff() {
        return false;
    }

    public static boolean isMemberPriceGroupFive() {
        return false;
    }

    public static boolean isMemberPriceGroupFour() {
        return false;
    }

    public static boolean isMemberPriceGroupOne() {
        return false;
    }

    public static boolean isMemberPriceGroupThree() {
        return false;
    }

    public static boolean isMemberPriceGroupTwo() {
        return false;
    }

    public static boolean isMiniProgramLottery() {
        return false;
    }

    public static boolean isNewAccNodeEnabled() {
        return false;
    }

    public static boolean isNewGameAcc() {
        return false;
    }

    public static boolean isNewGameAccEnabled() {
        return false;
    }

    public static boolean isNewServerGameEnabled() {
        return false;
    }

    public static boolean isNewVipStyle() {
        return false;
    }

    public static boolean isNodeSwitchPageEnabled() {
        return false;
    }

    public static boolean isNotAccelerateDialogGroup() {
        return false;
    }

    public static boolean isOfficialWxHidden() {
        return false;
    }

    public static boolean isOpenVipRedPointGroup() {
        return false;
    }

    public static boolean isOpenVipV3() {
        return false;
    }

    public static boolean isPerAppAccEnabled() {
        return false;
    }

    public static boolean isPlanA() {
        return false;
    }

    public static boolean isPlanB() {
        return false;
    }

    public static boolean isPlanC() {
        return false;
    }

    public static boolean isPluginSwitchOn() {
        return false;
    }

    public static boolean isPriceHidden() {
        return false;
    }

    public static boolean isPriceLayoutVariant1() {
        return false;
    }

    public static boolean isPriceLayoutVariant2() {
        return false;
    }

    public static boolean isPriceLayoutVariant3() {
        return false;
    }

    public static boolean isPriceLayoutVariant4() {
        return false;
    }

    public static boolean isPriceLayoutVariant5() {
        return false;
    }

    public static boolean isPrivateDomainPlan1() {
        return false;
    }

    public static boolean isPrivateDomainPlan2() {
        return false;
    }

    public static boolean isPrivateDomainPlan3() {
        return false;
    }

    public static boolean isPrivateDomainPlan4() {
        return false;
    }

    public static boolean isPrivateDomainPlan5() {
        return false;
    }

    public static boolean isProtocolHidden() {
        return false;
    }

    public static boolean isQuestionsExposureGroup() {
        return false;
    }

    public static boolean isQuestionsTabExtendedGroup() {
        return false;
    }

    public static boolean isQuestionsTabGroup() {
        return false;
    }

    public static boolean isQuickAccelerate() {
        return false;
    }

    public static boolean isRankingFirst() {
        return false;
    }

    public static boolean isRattleTipsHidden() {
        return false;
    }

    public static boolean isRealNameGoWxAltPlan() {
        return false;
    }

    public static boolean isRealNameGoWxPlan() {
        return false;
    }

    public static boolean isRealNameProtocolHidden() {
        return false;
    }

    public static boolean isRecentPlanetEntryEnabled() {
        return false;
    }

    public static boolean isRedPointGroup() {
        return false;
    }

    public static boolean isRewardVideoStyle() {
        return false;
    }

    public static boolean isRewardVipStyle() {
        return false;
    }

    public static boolean isRules6Test() {
        return false;
    }

    public static boolean isSelectModeEnabled() {
        return false;
    }

    public static boolean isServicePromo() {
        return false;
    }

    public static boolean isSkipPackagesGroupA() {
        return false;
    }

    public static boolean isSkipPackagesGroupB() {
        return false;
    }

    public static boolean isSkipPackagesGroupC() {
        return false;
    }

    public static boolean isSlowAccelerate() {
        return false;
    }

    public static boolean isSlowestAccelerate() {
        return false;
    }

    public static boolean isSolidIconStyle() {
        return false;
    }

    public static boolean isSpecialProxyResumeDisabled() {
        return false;
    }

    public static boolean isSpeedUpTipOff() {
        return false;
    }

    public static boolean isSplashAdDisabled() {
        return false;
    }

    public static boolean isSplashInitImmediate() {
        return false;
    }

    public static boolean isStartBarAddGroup() {
        return false;
    }

    public static boolean isStartBarGuide() {
        return false;
    }

    public static boolean isStartBarVip() {
        return false;
    }

    public static boolean isSubscribeCardEnabled() {
        return false;
    }

    public static boolean isSwitchDownNetAj1() {
        return ab("AJ", 1);
    }

    public static boolean isSwitchDownNetAj2() {
        return ab("AJ", 2);
    }

    public static boolean isThreeDayVipTest() {
        return false;
    }

    public static boolean isTipsCollapsed() {
        return false;
    }

    public static boolean isUseLocalCityNode() {
        return false;
    }

    public static boolean isUserGuidePromo() {
        return false;
    }

    public static boolean isVariantA() {
        return false;
    }

    public static boolean isVariantB() {
        return false;
    }

    public static boolean isVipAs1() {
        return false;
    }

    public static boolean isVipCountDownOff() {
        return false;
    }

    public static boolean isVipDialogEnabled() {
        return false;
    }

    public static boolean isVipPageOptimized() {
        return false;
    }

    public static boolean isVipProgressStyleA() {
        return false;
    }

    public static boolean isVipProgressStyleB() {
        return false;
    }

    public static boolean isVipPromo() {
        return false;
    }

    public static boolean isVipPromoV1() {
        return false;
    }

    public static boolean isVipPromoV2() {
        return false;
    }

    public static boolean isVipSpeedLabelEnabled() {
        return false;
    }

    public static boolean isVipTimeTipOff() {
        return false;
    }

    public static boolean isVoucherActTypeEnabled() {
        return false;
    }

    public static boolean isVoucherInfoGroup() {
        return false;
    }

    public static boolean isWxConfigDisabled() {
        return false;
    }

    public static boolean isWxConfigPlanA() {
        return false;
    }

    public static boolean isWxConfigPlanB() {
        return false;
    }

    public static boolean isWxEntranceHidden() {
        return false;
    }

    public static boolean isWxGroupEntry() {
        return false;
    }

    public static boolean isWxVipEntry() {
        return false;
    }

    public static boolean shouldDisableItemAnimator() {
        return false;
    }

    public static boolean showBuyGaSuccessCoupon() {
        return false;
    }

    public static boolean showDisplayEnhancement() {
        return false;
    }

    public static boolean showsLeftTimeTips() {
        return false;
    }

    public static boolean showsLeftTimeTipsAlt() {
        return false;
    }

    public static boolean useAccRegionForSearch() {
        return false;
    }

    public static boolean useCommunityName1() {
        return false;
    }

    public static boolean useCommunityName2() {
        return false;
    }

    public static boolean useLaunchAdapter() {
        return false;
    }

    public static boolean useProxyV2() {
        return false;
    }

    public static boolean useSubscribeContentV2() {
        return false;
    }

    public static boolean useWebIntroduction() {
        return false;
    }

    public static boolean isAf2ShowTextEnabled() {
        return false;
    }

    public static boolean isApkDiffEnabled() {
        return false;
    }

    public static boolean isCH_1() {
        return false;
    }

    public static boolean isCH_2() {
        return false;
    }

    public static boolean isCategoryTestEnabled() {
        return false;
    }

    public static boolean isClickRecordGroup() {
        return false;
    }

    public static boolean isClickTestGroup() {
        return false;
    }

    public static boolean isDiamondEnabled() {
        return false;
    }

    public static boolean isDiffDownloadEnabled() {
        return false;
    }

    public static boolean isExplorerEnabled() {
        return false;
    }

    public static boolean isFeatureTagsEnabled() {
        return false;
    }

    public static boolean isGaccCouponVariant1() {
        return false;
    }

    public static boolean isGaccCouponVariant2() {
        return false;
    }

    public static boolean isGaccCouponVariant3() {
        return false;
    }

    public static boolean isGaccCouponVariant4() {
        return false;
    }

    public static boolean isGaccCouponVariant5() {
        return false;
    }

    public static boolean isHearthstonePortEnabled() {
        return false;
    }

    public static boolean isNetTrafficEnabled() {
        return false;
    }

    public static boolean isNewAccountUiEnabled() {
        return false;
    }

    public static boolean isOrangeTipEnabled() {
        return false;
    }

    public static boolean isPayByOthersGroup() {
        return false;
    }

    public static boolean isPrivateDomainV2() {
        return false;
    }

    public static boolean isPrivateDomainV3() {
        return false;
    }

    public static boolean isPrivateDomainV4() {
        return false;
    }

    public static boolean isRuleVersion6() {
        return false;
    }

    public static boolean isRuleVersion7() {
        return false;
    }

    public static boolean isRuleVersion8() {
        return false;
    }

    public static boolean isRulesVariant6() {
        return false;
    }

    public static boolean isRulesVariant7() {
        return false;
    }

    public static boolean isRulesVariant8() {
        return false;
    }

    public static boolean isScrollLayout() {
        return false;
    }

    public static boolean isShowZeroTransCount() {
        return false;
    }

    public static boolean isSimilarGamesEnabled() {
        return false;
    }

    public static boolean isSimilarTagsEnabled() {
        return false;
    }

    public static boolean useAccGpProxy() {
        return false;
    }

    public static boolean useAccProxy() {
        return false;
    }
    public static boolean isAbTestOpen() {
        return false;
    }

    public static boolean isAccelerateGroup() {
        return false;
    }

    public static boolean isAccountAreaHidden() {
        return false;
    }

    public static boolean isAccountEntranceEnabled() {
        return false;
    }

    public static boolean isAccountEntryHidden() {
        return false;
    }

    public static boolean isAccountGuideBypassed() {
        return false;
    }

    public static boolean isAccountGuideDisabled() {
        return false;
    }

    public static boolean isAccountRefreshGroup() {
        return false;
    }

    public static boolean isAccountRefreshGroupB() {
        return false;
    }

    public static boolean isAvatarFrameEnabled() {
        return false;
    }

    public static boolean isBiBranch() {
        return false;
    }

    public static boolean isBiPageEnabled() {
        return false;
    }

    public static boolean isBlackGoldStyle() {
        return false;
    }

    public static boolean isBottomDownloadEnabled() {
        return false;
    }

    public static boolean isBottomDownloadStyle() {
        return false;
    }

    public static boolean isBranch() {
        return false;
    }

    public static boolean isBuyAccountEnabled() {
        return false;
    }

    public static boolean isCircleFloatBallPlan() {
        return false;
    }

    public static boolean isClickRecordEnabled() {
        return false;
    }

    public static boolean isDetailPreloadEnabled() {
        return false;
    }

    public static boolean isDirectLoginEnabled() {
        return false;
    }

    public static boolean isFirstAccountTestGroup() {
        return false;
    }

    public static boolean isFirstLoginGuideTest() {
        return false;
    }

    public static boolean isFirstVisibilityTest() {
        return false;
    }

    public static boolean isFreePoxyCardEnabled() {
        return false;
    }

    public static boolean isFreeTrialGroup() {
        return false;
    }

    /** The first-start member red-packet dialog's branches (ABFFDialog); no entry defines them, so the control branch. */
    public static boolean isFf1Eligible() {
        return false;
    }

    public static boolean isFf2Start() {
        return false;
    }

    public static boolean isFf2End() {
        return false;
    }

    public static boolean isGameMallAbTest() {
        return false;
    }

    public static boolean isGmsEntranceEnabled() {
        return false;
    }

    public static boolean isGmsEntranceEnabledAlt() {
        return false;
    }

    public static boolean isGoogleServiceObserveEnabled() {
        return false;
    }

    public static boolean isGuessLikeBiEnabled() {
        return false;
    }

    public static boolean isInTestGroup() {
        return false;
    }

    public static boolean isLimitTimePriceEnabled() {
        return false;
    }

    public static boolean isLimitTimePriceUp() {
        return false;
    }

    public static boolean isLoginLoadingEnabled() {
        return false;
    }

    public static boolean isMedalEnabled() {
        return false;
    }

    public static boolean isNewBiEnabled() {
        return false;
    }

    public static boolean isNewButtonStyle() {
        return false;
    }

    public static boolean isNewButtonStyleEnabled() {
        return false;
    }

    public static boolean isNewStoreStyle() {
        return false;
    }

    public static boolean isNewUserCourseEnabled() {
        return false;
    }

    public static boolean isNewUserPriceEnabled() {
        return false;
    }

    public static boolean isNewUserPriceUp() {
        return false;
    }

    public static boolean isNewUserTimeEnabled() {
        return false;
    }

    public static boolean isPaidPoxyCardEnabled() {
        return false;
    }

    public static boolean isPoxyCardRewardEnabled() {
        return false;
    }

    public static boolean isPriceDetailGroup() {
        return false;
    }

    public static boolean isRecommendCacheEnabled() {
        return false;
    }

    public static boolean isRecordPackageEnabled() {
        return false;
    }

    public static boolean isRelatedDataEnabled() {
        return false;
    }

    public static boolean isRepositoryEnabled() {
        return false;
    }

    public static boolean isRoundButtonStyle() {
        return false;
    }

    public static boolean isSecondAccountTestGroup() {
        return false;
    }

    public static boolean isSecondLoginGuideTest() {
        return false;
    }

    public static boolean isShowSuperValue() {
        return false;
    }

    public static boolean isSummaryFoldEnabled() {
        return false;
    }

    public static boolean isTextFloatBallPlan() {
        return false;
    }

    public static boolean isTopDownloadEnabled() {
        return false;
    }

    public static boolean isTopDownloadStyle() {
        return false;
    }

    public static boolean isTurboGroup() {
        return false;
    }

    public static boolean isVipAbTest() {
        return false;
    }

    public static boolean isVipGuideOff() {
        return false;
    }

    public static boolean isVipGuideOffAlt() {
        return false;
    }

    // Callers that hold a Context pass it; the branches don't depend on it.

    public static boolean isAbEnabled(Context context) {
        return isAbEnabled();
    }

    public static boolean isAbTestOpen(Context context) {
        return isAbTestOpen();
    }

    public static boolean isAccountAreaHidden(Context context) {
        return isAccountAreaHidden();
    }

    public static boolean isAccountEntranceEnabled(Context context) {
        return isAccountEntranceEnabled();
    }

    public static boolean isAccountEntryHidden(Context context) {
        return isAccountEntryHidden();
    }

    public static boolean isAccountGuideBypassed(Context context) {
        return isAccountGuideBypassed();
    }

    public static boolean isAccountGuideDisabled(Context context) {
        return isAccountGuideDisabled();
    }

    public static boolean isAvatarFrameEnabled(Context context) {
        return isAvatarFrameEnabled();
    }

    public static boolean isBiPageEnabled(Context context) {
        return isBiPageEnabled();
    }

    public static boolean isBlackGoldStyle(Context context) {
        return isBlackGoldStyle();
    }

    public static boolean isBottomDownloadStyle(Context context) {
        return isBottomDownloadStyle();
    }

    public static boolean isBuyAccountEnabled(Context context) {
        return isBuyAccountEnabled();
    }

    public static boolean isCircleFloatBallPlan(Context context) {
        return isCircleFloatBallPlan();
    }

    public static boolean isClickRecordEnabled(Context context) {
        return isClickRecordEnabled();
    }

    public static boolean isDetailPreloadEnabled(Context context) {
        return isDetailPreloadEnabled();
    }

    public static boolean isEnabled(Context context) {
        return isEnabled();
    }

    public static boolean isFirstAccountTestGroup(Context context) {
        return isFirstAccountTestGroup();
    }

    public static boolean isFreePoxyCardEnabled(Context context) {
        return isFreePoxyCardEnabled();
    }

    public static boolean isGameMallAbTest(Context context) {
        return isGameMallAbTest();
    }

    public static boolean isGmsEntranceEnabled(Context context) {
        return isGmsEntranceEnabled();
    }

    public static boolean isGmsEntranceEnabledAlt(Context context) {
        return isGmsEntranceEnabledAlt();
    }

    public static boolean isGoogleServiceObserveEnabled(Context context) {
        return isGoogleServiceObserveEnabled();
    }

    public static boolean isGuessLikeBiEnabled(Context context) {
        return isGuessLikeBiEnabled();
    }

    public static boolean isLimitTimePriceEnabled(Context context) {
        return isLimitTimePriceEnabled();
    }

    public static boolean isLimitTimePriceUp(Context context) {
        return isLimitTimePriceUp();
    }

    public static boolean isLoginLoadingEnabled(Context context) {
        return isLoginLoadingEnabled();
    }

    public static boolean isMedalEnabled(Context context) {
        return isMedalEnabled();
    }

    public static boolean isNewBiEnabled(Context context) {
        return isNewBiEnabled();
    }

    public static boolean isNewButtonStyle(Context context) {
        return isNewButtonStyle();
    }

    public static boolean isNewButtonStyleEnabled(Context context) {
        return isNewButtonStyleEnabled();
    }

    public static boolean isNewStoreStyle(Context context) {
        return isNewStoreStyle();
    }

    public static boolean isNewUserCourseEnabled(Context context) {
        return isNewUserCourseEnabled();
    }

    public static boolean isNewUserPriceEnabled(Context context) {
        return isNewUserPriceEnabled();
    }

    public static boolean isNewUserPriceUp(Context context) {
        return isNewUserPriceUp();
    }

    public static boolean isNewUserTimeEnabled(Context context) {
        return isNewUserTimeEnabled();
    }

    public static boolean isPaidPoxyCardEnabled(Context context) {
        return isPaidPoxyCardEnabled();
    }

    public static boolean isPoxyCardRewardEnabled(Context context) {
        return isPoxyCardRewardEnabled();
    }

    public static boolean isRecommendCacheEnabled(Context context) {
        return isRecommendCacheEnabled();
    }

    public static boolean isRecordPackageEnabled(Context context) {
        return isRecordPackageEnabled();
    }

    public static boolean isRepositoryEnabled(Context context) {
        return isRepositoryEnabled();
    }

    public static boolean isRoundButtonStyle(Context context) {
        return isRoundButtonStyle();
    }

    public static boolean isSecondAccountTestGroup(Context context) {
        return isSecondAccountTestGroup();
    }

    public static boolean isShowSuperValue(Context context) {
        return isShowSuperValue();
    }

    public static boolean isSummaryFoldEnabled(Context context) {
        return isSummaryFoldEnabled();
    }

    public static boolean isTextFloatBallPlan(Context context) {
        return isTextFloatBallPlan();
    }

    public static boolean isTopDownloadStyle(Context context) {
        return isTopDownloadStyle();
    }

    public static boolean isVipAbTest(Context context) {
        return isVipAbTest();
    }

    public static boolean isVipGuideOff(Context context) {
        return isVipGuideOff();
    }

    public static boolean isVipGuideOffAlt(Context context) {
        return isVipGuideOffAlt();
    }

    public static boolean isDirectLoginEnabled(Context context) {
        return isDirectLoginEnabled();
    }

    public static boolean isFirstLoginGuideTest(Context context) {
        return isFirstLoginGuideTest();
    }

    public static boolean isFirstVisibilityTest(Context context) {
        return isFirstVisibilityTest();
    }

    public static boolean isSecondLoginGuideTest(Context context) {
        return isSecondLoginGuideTest();
    }

    public static boolean isRecordClickEnabled() {
        return false;
    }

    public static boolean isRecordClickEnabled(Context context) {
        return isRecordClickEnabled();
    }

    public static boolean isSecondVisibilityTest() {
        return false;
    }

    public static boolean isSecondVisibilityTest(Context context) {
        return isSecondVisibilityTest();
    }

    /**
     * Whether branch abn of the BI A/B entry name is the selected one.
     */
    public static boolean isBiBranch(String name, int abn) {
        return ab(name, abn);
    }

    /**
     * A branch named as entry and index joined, e.g. "AF1"; a name without a trailing index gives false.
     */
    public static boolean isBranch(String branch) {
        if (branch == null) {
            return false;
        }
        int i = branch.length();
        while (i > 0 && Character.isDigit(branch.charAt(i - 1))) {
            i--;
        }
        if (i == 0 || i == branch.length()) {
            return false;
        }
        try {
            return ab(branch.substring(0, i), Integer.parseInt(branch.substring(i)));
        } catch (NumberFormatException e) {
            return false;
        }
    }

    // Google account tip, coupon group and count-down switches: no entry defines them, so the
    // control branch.

    public static boolean isGoogleEntranceEnabled() {
        return false;
    }

    public static boolean isGoogleLoginEnabled() {
        return false;
    }

    public static boolean isGoogleTipEnabled() {
        return false;
    }

    public static boolean isLoginGoogleAccountTip() {
        return false;
    }

    public static boolean isBuyGoogleAccountTip() {
        return false;
    }

    public static boolean isPreLoginTip1() {
        return false;
    }

    public static boolean isPreLoginTip2() {
        return false;
    }

    public static boolean isPreLoginTip3() {
        return false;
    }

    public static boolean isCouponGroupB() {
        return false;
    }

    public static boolean isCouponGroupC() {
        return false;
    }

    public static boolean isCouponGroupD() {
        return false;
    }

    public static boolean isCouponGroupE() {
        return false;
    }

    public static boolean isCouponGroupF() {
        return false;
    }

    public static boolean isCountDownEnabled() {
        return false;
    }
}
