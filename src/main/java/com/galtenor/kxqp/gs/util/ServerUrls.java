/*
 * Keeps the app's server hosts and page and api urls as mutable static strings, most built once at
 * class load by joining a host field with a path. Because those joins are not live, replaceDomain
 * swaps the base domain in the host fields and then rebuilds each derived url it lists in
 * dependency order, and setUseIcpServer re-evaluates the urls that choose by useIcpServer. A
 * caller that copied a url before either switch keeps the old value, so urls should be read from
 * these fields when used.
 */
package com.galtenor.kxqp.gs.util;

/**
 * @desc : 一堆服务器url 那堆杂乱无章的东西都在这里，以及快速切换域名
 */
public class ServerUrls {

    /**
     * 是否使用备案的服务器
     */
    public static boolean useIcpServer = false;

    /**
     * Each host ends in a slash, so derived urls append paths without a leading one; replaceDomain
     * rewrites only the first occurrence of the base domain in each.
     */
    public static String sdkHost = "https://sdk.portal.example/";
    public static String apiHost = "https://api.portal.example/";
    public static String apiHttpHost = "http://api.portal.example/";
    public static String sdkHttpHost = "http://sdk.portal.example/";
    public static String payHost = "https://pay.portal.example/";
    public static String statisHost = "http://statis.portal.example/";
    public static String logHost = "http://log.portal.example/";
    public static String thirdPartyHost = "https://3rd.portal.example/";
    public static String cdnHost = "https://cdn.portal.example/";
    public static String srcHost = "https://src.portal.example/";
    public static String h5Host = "https://h5.portal.example/";
    public static String webHost = "https://www.portal.example/";
    public static String folderHost = "https://folder.portal.example/";


    /**
     * Final and built from a literal, so replaceDomain cannot redirect it, unlike cdnHost.
     */
    public static final String cdnHostSecure = "https://cdn.portal.example/";

    /**
     * 加速器地址
     */
    public static String acceleratorUrl = apiHost + "getinfo/accelerator";

    /**
     * 原生加速器信息地址
     */
    public static String NATIVE_VPN_URL = apiHost + "getinfo/nativevpn";

    /**
     * 常见问题地址
     */
    public static String faqUrl = cdnHost + "faqs/index.html#/main";
    /**
     * 填写邀请码地址
     */
    public static String conCodeUrl = webHost + "html/conCode/";
    /**
     * 玩法指南地址
     */
    public static String guideUrl = h5Host + "html/guide/index.html?nativevideo=true";
    /**
     * vivo手机玩法指南地址
     */
    public static String vivoGuideUrl = h5Host + "html/vivo-guide";
    /**
     * 15玩元及等级会员卡
     */
    public static String cardUrl = webHost + "card/index.html";
    /**
     * 忘记密码页面
     */
    public static String forgetPwdUrl = h5Host + "html/forgetPwd/forgetPwd.html";
    /**
     * 登录后修改密码
     */
    public static String modifyInfoUrl = h5Host + "html/modifyInfo/index.html";
    /**
     * dailog中使用问题
     */
    public static String useProblemUrl = h5Host + "html/useProblem/index.html";
    /**
     * dailog中注册问题
     */
    public static String loginProblemUrl = h5Host + "html/loginProblem/index.html";

    public static String agreementUrl = h5Host + "html/agreement/index.html";

    public static String privacyUrl = h5Host + "privacy-new/";

    public static String privacyCompleteUrl = h5Host + "privacy-new/complete/";

    public static String userAgreementUrl = h5Host + "html/agreement/index.html";

    public static String identifyAgreementUrl = h5Host + "html/identify-agreement/";

    public static String sdkWebUrl = cdnHost + "webhtml/sdk/index.html";

    public static String privacyCollectionUrl = h5Host + "privacy-new/multi-privacy/in-collection/";

    public static String privacyPermissionUrl = h5Host + "privacy-new/multi-privacy/permission/";

    /**
     * The privacy pages under the names the settings screen uses; replaceDomain keeps them in step.
     */
    public static String PERMISSION_LIST_URL = privacyPermissionUrl;
    public static String PERSONAL_INFO_LIST_URL = privacyCollectionUrl;
    public static String THIRD_PARTY_SDK_LIST_URL = sdkWebUrl;
    public static String PRIVACY_POLICY_URL = privacyCompleteUrl;
    public static String PRIVACY_SUMMARY_URL = privacyUrl;
    public static String USER_AGREEMENT_URL = userAgreementUrl;
    public static String IDENTIFY_AGREEMENT_URL = identifyAgreementUrl;

    public static String functionIntroductionUrl = h5Host + "html/function-introduction/";

    /** The names some callers use for the hosts and pages above. */
    public static String API_HOST = apiHost;
    /**
     * Starts equal to API_HOST; replaceDomain resets both to the new apiHost, so a value assigned
     * to either elsewhere does not survive a swap.
     */
    public static String DEFAULT_API_HOST = apiHost;
    /** Base of the h5 web pages (e.g. "commanswer"). */
    public static String baseUrl = h5Host;
    /** The tutorial video page, played natively. */
    public static String GUIDE_VIDEO_URL = h5Host + "html/guideVideo/";


    /**
     * Has no subdomain, so after replaceDomain its host is exactly the given domain.
     */
    public static String siteUrl = "http://portal.example/";

    /**
     * 用户登录，搜索关键词
     */
    private static String accountBaseUrl = sdkHost + "account/";
    /**
     * These six hang off the private accountBaseUrl, which replaceDomain rebuilds from sdkHost
     * before rebuilding them.
     */
    public static String registerUrl = accountBaseUrl + "register.php";//用户注册
    public static String loginUrl = accountBaseUrl + "login.php";//用户登录
    public static String diffLoginUrl = accountBaseUrl + "difflogin.php";//用户重新登录
    public static String modifyPwdUrl = accountBaseUrl +"modifypwd.php";//修改密码
    public static String bindMobileUrl = accountBaseUrl + "bindmobile.php";//绑定手机号
    public static String smsCodeUrl = accountBaseUrl + "smscode.php";//获取短信验证码

    /**
     * Evaluated at class load while useIcpServer is still false, so every ternary here starts on
     * its non-ICP branch; setUseIcpServer re-evaluates them, and replaceDomain re-evaluates only
     * rankDetailUrl and goneloadCateListUrl.
     */
    public static String rankDetailUrl = useIcpServer ? "https://api.mirror.example/rank/detail" : apiHost + "rank/detail";//广告
    /**
     * Written with a literal host, so replaceDomain leaves this and the other literal-host urls
     * unchanged.
     */
    public static String rankListByTagUrl = useIcpServer ? "https://api.mirror.example/v1/rank/rank-list-by-tag" : "https://api.portal.example/v1/rank/rank-list-by-tag";//游戏标签列表
    public static String fallbackApiHost = apiHttpHost;
    public static String goneloadCateListUrl = useIcpServer ? "https://api.mirror.example/v1/goneload/catelist" : apiHost + "v1/goneload/catelist";//游戏分类列表
    public static String pluginConfigUrl = "https://api.portal.example/pluginconfig";//google机型开关
    public static String searchHotUrl = useIcpServer ? "https://api.mirror.example/v1/rank/searchhot" : "https://api.portal.example/v1/rank/searchhot";//游戏搜索默认词
    public static boolean flag = false;
    /**
     * Final, so setUseIcpServer cannot change it; it keeps the non-ICP branch chosen at class
     * load.
     */
    public static final String choiceGameRecomUrl = useIcpServer ? "https://api.mirror.example/goneload/choicegamerecom" : "https://api.portal.example/goneload/choicegamerecom";//精选界面-游戏
    public static String guideGoogleUrl = h5Host + "html/guide-google1/index.html#/";//google游戏游戏指引
    public static String vivoCheckUrl = h5Host + "html/vivoCheck/index.html#/"; //vivo检测页面
    public static String goodTagPkgUrl = useIcpServer ? "https://api.mirror.example/v1/goneload/get-goodtag-pkg" : "https://api.portal.example/v1/goneload/get-goodtag-pkg";//精选界面-默认游戏
    public static String giftCodeUrl = useIcpServer ? "https://api.mirror.example/rank/getgiftcode" :"https://api.portal.example/rank/getgiftcode" ;
    public static String giftCodeInfoUrl =  useIcpServer ? "https://api.mirror.example/rank/giftcodeinfo" :"https://api.portal.example/rank/giftcodeinfo" ;
    public static String inviteDownloadUrl = h5Host + "html/inviteToDownload/";
    public static String guideVideoUrl = h5Host + "html/guideVideo/";
    public static String sdkUpdateUrl = folderHost + "chksdkupdate.php";
    public static String defaultApiHttpHost = apiHttpHost;

    public static void setUseIcpServer(boolean useIcpServer) {
        // The flag is stored first so later replaceDomain calls read it. On the non-ICP branch
        // rankDetailUrl and goneloadCateListUrl use the current apiHost and so follow an earlier
        // domain swap; the others use literal hosts.
        ServerUrls.useIcpServer = useIcpServer;

        rankDetailUrl = useIcpServer ? "https://api.mirror.example/rank/detail" : apiHost + "rank/detail";//广告
        rankListByTagUrl = useIcpServer ? "https://api.mirror.example/v1/rank/rank-list-by-tag" : "https://api.portal.example/v1/rank/rank-list-by-tag";//游戏标签列表
        goneloadCateListUrl = useIcpServer ? "https://api.mirror.example/v1/goneload/catelist" : apiHost + "v1/goneload/catelist";//游戏分类列表
        searchHotUrl = useIcpServer ? "https://api.mirror.example/v1/rank/searchhot" : "https://api.portal.example/v1/rank/searchhot";//游戏搜索默认词
        goodTagPkgUrl = useIcpServer ? "https://api.mirror.example/v1/goneload/get-goodtag-pkg" : "https://api.portal.example/v1/goneload/get-goodtag-pkg";//精选界面-默认游戏
        giftCodeUrl = useIcpServer ? "https://api.mirror.example/rank/getgiftcode" :"https://api.portal.example/rank/getgiftcode" ;
        giftCodeInfoUrl =  useIcpServer ? "https://api.mirror.example/rank/giftcodeinfo" :"https://api.portal.example/rank/giftcodeinfo" ;
        // The field's initializer has no ICP branch, so this is the only place its ICP form is
        // set.
        pluginConfigUrl = useIcpServer ? "https://api.mirror.example/pluginconfig" : "https://api.portal.example/pluginconfig";//google机型开关

    }


    /**
     * 域名及完整域名 容错处理（域名被拒绝）
     */
    public static void replaceDomain(String domain) {
        // replaceFirst treats the pattern as a regex, so each dot matches any character, and the
        // domain as a replacement string in which '$' and '\' are special. Only the first match
        // changes, so scheme, subdomain prefix and trailing slash are kept.
        sdkHost = sdkHost.replaceFirst("portal.example", domain);
        apiHost = apiHost.replaceFirst("portal.example", domain);
        apiHttpHost = apiHttpHost.replaceFirst("portal.example", domain);
        sdkHttpHost = sdkHttpHost.replaceFirst("portal.example", domain);
        payHost = payHost.replaceFirst("portal.example", domain);
        statisHost = statisHost.replaceFirst("portal.example", domain);
        logHost = logHost.replaceFirst("portal.example", domain);
        thirdPartyHost = thirdPartyHost.replaceFirst("portal.example", domain);
        cdnHost = cdnHost.replaceFirst("portal.example", domain);
        srcHost = srcHost.replaceFirst("portal.example", domain);
        h5Host = h5Host.replaceFirst("portal.example", domain);
        webHost = webHost.replaceFirst("portal.example", domain);
        // Aliases are reassigned right after their hosts change, before any url is built from
        // them.
        API_HOST = apiHost;
        DEFAULT_API_HOST = apiHost;
        baseUrl = h5Host;
        folderHost = folderHost.replaceFirst("portal.example", domain);
        siteUrl = siteUrl.replaceFirst("portal.example", domain);

        // Each url below is rebuilt from the already swapped hosts; moving a line above its host's
        // replaceFirst would keep the old domain.
        acceleratorUrl = apiHost + "getinfo/accelerator";
        NATIVE_VPN_URL = apiHost + "getinfo/nativevpn";
        faqUrl = cdnHost + "faqs/index.html#/main";
        conCodeUrl = webHost + "html/conCode/";
        guideUrl = h5Host + "html/guide/index.html?nativevideo=true";
        vivoGuideUrl = h5Host + "html/vivo-guide";
        cardUrl = webHost + "card/index.html";
        forgetPwdUrl = h5Host + "html/forgetPwd/forgetPwd.html";
        modifyInfoUrl = h5Host + "html/modifyInfo/index.html";
        useProblemUrl = h5Host + "html/useProblem/index.html";
        loginProblemUrl = h5Host + "html/loginProblem/index.html";

        agreementUrl = h5Host + "html/agreement/index.html";

        privacyUrl = h5Host + "privacy-new/";

        privacyCompleteUrl = h5Host + "privacy-new/complete/";

        userAgreementUrl = h5Host + "html/agreement/index.html";

        identifyAgreementUrl = h5Host + "html/identify-agreement/";

        sdkWebUrl = cdnHost + "webhtml/sdk/index.html";

        privacyCollectionUrl = h5Host + "privacy-new/multi-privacy/in-collection/";

        privacyPermissionUrl = h5Host + "privacy-new/multi-privacy/permission/";

        // Must come before the six account urls that append to it.
        accountBaseUrl = sdkHost + "account/";
        registerUrl = accountBaseUrl + "register.php";
        loginUrl = accountBaseUrl + "login.php";
        diffLoginUrl = accountBaseUrl + "difflogin.php";
        modifyPwdUrl = accountBaseUrl + "modifypwd.php";
        bindMobileUrl = accountBaseUrl + "bindmobile.php";
        smsCodeUrl = accountBaseUrl + "smscode.php";

        // Re-evaluated with the current useIcpServer, so a domain swap keeps the ICP choice.
        rankDetailUrl = useIcpServer ? "https://api.mirror.example/rank/detail" : apiHost + "rank/detail";//广告位
        fallbackApiHost = apiHttpHost;
        goneloadCateListUrl = useIcpServer ? "https://api.mirror.example/v1/goneload/catelist" : apiHost + "v1/goneload/catelist";//游戏分类列表

        guideGoogleUrl = h5Host + "html/guide-google1/index.html#/";//google游戏游戏指引
        vivoCheckUrl = h5Host + "html/vivoCheck/index.html#/";
        inviteDownloadUrl = h5Host + "html/inviteToDownload/";
        guideVideoUrl = h5Host + "html/guideVideo/";
        GUIDE_VIDEO_URL = h5Host + "html/guideVideo/";
        functionIntroductionUrl = h5Host + "html/function-introduction/";
        sdkUpdateUrl = folderHost + "chksdkupdate.php";
        defaultApiHttpHost = apiHttpHost;
        // Aliases come last because each copies a url rebuilt just above.
        PERMISSION_LIST_URL = privacyPermissionUrl;
        PERSONAL_INFO_LIST_URL = privacyCollectionUrl;
        THIRD_PARTY_SDK_LIST_URL = sdkWebUrl;
        PRIVACY_POLICY_URL = privacyCompleteUrl;
        IDENTIFY_AGREEMENT_URL = identifyAgreementUrl;
        PRIVACY_SUMMARY_URL = privacyUrl;
        USER_AGREEMENT_URL = userAgreementUrl;
    }

    /**
     * Points every host at the test server (test.portal.example) when set; false keeps the hosts.
     */
    public static void setUseTestHost(boolean useTestHost) {
        // The domain passed contains the base domain, so each call adds the prefix again: the api
        // host goes from api plus base domain to api.test plus base domain, and a second call
        // makes it api.test.test plus base domain.
        if (useTestHost) {
            replaceDomain("test.portal.example");
        }
    }
}
