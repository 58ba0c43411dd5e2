/*
 * Describes a login or registration event. It extends no base class, so it has only its four
 * fields and none of the AppBaseInfo page fields or item list. The nested classes hold fixed label
 * strings grouped as dialog, login info, button function, page name and button name.
 */
package com.mibelor.bytedancebi.bean;

/**
 * 登录/注册表
 */
public class BiEventLoginAccount {

    public static class DialogName {
        public static final String LOGOUT_REGISTER = "退出登录（注册）弹窗";
    }

    /**
     * Mixes page labels, login methods (WeChat, phone number, one-press, super SIM card) and
     * action labels such as LOGIN and REGISTER in one group. LOGIN_STATE_UNKNOWN is the label for
     * an unknown value.
     */
    public static class LoginInfo {
        public static final String LOGIN_WITHOUT_VERIFY_CODE = "免验证码登录页面";
        public static final String LOGIN_WITH_CODE = "验证码登录";
        public static final String LOGIN_GET_VERIFY_CODE = "验证手机号页面";
        public static final String LOGIN_WITH_VERIFY_CODE = "验证码登录页面";
        public static final String LOGIN_WITH_PWD = "密码登录页面";
        /**
         * FREE_PASSWORD holds the verification-code-free label, and PASSWORD holds the password
         * label.
         */
        public static final String FREE_PASSWORD = "免验证码";
        public static final String PASSWORD = "密码";

        public static final String LOGIN_REGISTER_PAGE = "登录/注册页面";
        public static final String LOGIN_STATE_UNKNOWN = "未知";
        public static final String LOGIN_WAY_WX = "微信";
        public static final String LOGIN_WAY_PHONE = "手机号";
        public static final String LOGIN = "登陆";
        public static final String REGISTER = "注册";
        public static final String LOGIN_ONE_PRESS = "一键登录";
        public static final String LOGIN_SUPER_SIM = "移动超级SIM卡登录";
    }

    public static class ButtonFunction {
        public static final String BUTTON_JUMP_TO_GOOGLE_LOGIN = "跳转谷歌账号登录页面";

    }

    /**
     * Holds labels for both entering and exiting pages, including the WeChat phone-binding page.
     */
    public static class PageName {
        public static final String ENTER_LOGIN_PAGE = "进入登录页面";
        public static final String ENTER_FREE_PWD_PAGE = "进入免验证码登录页面";
        public static final String ENTER_LOGIN_PAGE_WHICH_HAS_FREE_LOGIN_ICON = "进入有免验证码登录图标的登录页面";

        public static final String WX_LOGIN_BIND_PHONE = "微信登录绑定手机号页面";

        public static final String EXIT_LOGIN_REGISTER_PAGE = "退出登录/注册页面";
        public static final String EXIT_RESET_PWD_PAGE = "退出修改密码页面";
    }

    /**
     * BUTTON_FREE_PWD_LOGIN names the verification-code-free login button, while
     * BUTTON_FREE_VERIFY_CODE_LOGIN names its icon, so the two labels differ.
     */
    public static class ButtonName {
        public static final String BUTTON_LOGIN = "登录按钮";
        public static final String VERIFY_BUTTON = "验证按钮";
        public static final String BUTTON_NEXT_STEP = "下一步";
        public static final String GET_VERIFY_CODE = "获取验证码";
        public static final String BUTTON_OP_LOGIN_PAGE_TO_GOOGLE_LOGIN = "op账号登录页面点击登录谷歌账号";
        public static final String BUTTON_MSG_ICON = "短信图标";
        public static final String BUTTON_WX_LOGIN_ICON = "微信登录图标";
        public static final String BUTTON_FREE_PWD_LOGIN = "免验证码登录按钮";
        public static final String BUTTON_FREE_VERIFY_CODE_LOGIN = "免验证码图标";

        public static final String AGREE_POLICY = "同意隐私政策";
    }

    /**
     * 登录方式
     */
    public String login_way;

    /**
     * 是否注册
     * 是；否
     */
    public String is_register;

    /**
     * 是否成功
     * 成功：1；失败：0
     */
    public String is_succeed;

    /**
     * 失败原因
     */
    public String failure_reason;


}
