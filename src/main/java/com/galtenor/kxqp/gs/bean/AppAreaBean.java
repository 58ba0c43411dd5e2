/*
 * Holds per-game acceleration area settings: region lists, a limit flag, a review flag, and VIP
 * and common node configurations. Those configurations are nested as AreaConfig string lists and
 * as LoginAreaConfig lists of LoginNodeConfig entries, each with a LoginIpPort endpoint. The
 * string constants name keys such as limit_free and areas together with their flag values. isCheck
 * ties the bean to stored data: it looks up the game's extra record, parses its proxy-area text
 * into an AppAreaBean and reports whether the review flag equals IS_CHECK.
 */
package com.galtenor.kxqp.gs.bean;

import android.content.Context;

import com.galtenor.kxqp.bean.AppExtraBean;
import com.galtenor.kxqp.gs.util.GameTypeHelper;
import com.galtenor.kxqp.gs.util.JsonUtil;
import com.galtenor.kxqp.platforms.GaltenorAppInfo;
import com.galtenor.kxqp.repository.AppRepository;

import java.util.ArrayList;
import java.util.List;

public class AppAreaBean {

    public static final String LIMIT_FREE = "limit_free";//是否限制加速，1限制
    public static final int LIMIT_FREE_TRUE = 1;//limit_free=1时限制加速
    public static final String AREAS_ALL = "areas_all";
    public static final String AREAS = "areas";//加速区域
    public static final String CHECK_TYPE = "check_type";//提审版本
    /**
     * This is not final, but isCheck reads it as the check value that turns review mode on; the
     * default check of 0 does not match it.
     */
    public static int IS_CHECK = 1;//check_type=1，开启提审模式
    public static final String PERMISSION_ARRAY = "permission_array";
    public static final String PERMISSION_KEY = "permission_key";
    public static final String PERMISSION_NAME = "permission_name";
    public static final String PERMISSION_CONTENT = "permission_content";
    //是否强制授权
    public static final String PERMISSION_FORCE = "permission_force";
    //授权是否已赋值
    public static final String PERMISSION_GRANT = "permission_grant";
    //权限说明
    public static final String PERMISSION_RATIONALE = "permission_rationale";
    
    public String pkg;
    public List<String> areas_all;
    public List<String> areas;
    public int limitFree;
    public int check;
    /**
     * Starts as an empty list, so a bean built through the constructor holds a list here until
     * some parser or caller assigns another value.
     */
    @Deprecated
    public List<PermissionBean> permission_list = new ArrayList<>();
    public List<String> areaMap;
    public AreaConfig vipConfig;
    public AreaConfig commonConfig;
    public LoginAreaConfig vipConfigLogin;
    public LoginAreaConfig commonConfigLogin;

    /**
     * Two string lists, s1 and s2, kept for both the VIP and the common configuration.
     */
    public static class AreaConfig {
        public List<String> s1;
        public List<String> s2;

        @Override
        public String toString() {
            return "AreaConfig{" +
                    "s1=" + s1 +
                    ", s2=" + s2 +
                    '}';
        }
    }

    /**
     * Has the same s1/s2 shape as AreaConfig, but each entry is a LoginNodeConfig holding a
     * server, a game node and its endpoint.
     */
    public static class LoginAreaConfig {
        public List<LoginNodeConfig> s1;
        public List<LoginNodeConfig> s2;

        @Override
        public String toString() {
            return "LoginAreaConfig{" +
                    "s1=" + s1 +
                    ", s2=" + s2 +
                    '}';
        }
    }

    public static class LoginNodeConfig {
        public String server;
        public String gameNode;
        public LoginIpPort ipPort;

        @Override
        public String toString() {
            return "LoginNodeConfig{" +
                    "server=" + server +
                    ", gameNode=" + gameNode +
                    ", ipPort=" + ipPort +
                    '}';
        }
    }

    /**
     * Endpoint record in which port is a plain int, so an unset port reads as 0; toString prints
     * id, ip, port, key and up.
     */
    public static class LoginIpPort {
        public String id;
        public String ip;
        public int port;
        public String key;
        public String up;
        public String outUp;

        @Override
        public String toString() {
            return "LoginIpPort{" +
                    "id=" + id +
                    ", ip=" + ip +
                    ", port=" + port +
                    ", key=" + key +
                    ", up=" + up +
                    '}';
        }
    }

    public AppAreaBean() {}

    @Override
    public String toString() {
        return "AppAreaBean{" +
                "pkg='" + pkg + '\'' +
                ", areas_all=" + areas_all +
                ", areas=" + areas +
                ", limitFree=" + limitFree +
                ", check=" + check +
                ", permission_list=" + permission_list +
                ", vipConfig=" + vipConfig +
                ", commonConfig=" + commonConfig +
                ", vipConfigLogin=" + vipConfigLogin +
                ", commonConfigLogin=" + commonConfigLogin +
                '}';
    }

    /**
     * Returns true only when every step succeeds. The helper must report extension data for the
     * package, the repository must return a record, parsing must yield a bean, and that bean's
     * check must equal IS_CHECK (1). A null at any step gives false, and so does a parsed check of
     * 0.
     */
    public static boolean isCheck(Context context, GameTypeHelper gameType, GaltenorAppInfo appItem) {
        if (gameType.hasExt(appItem.getAppPackageName())) {
            AppExtraBean extraBean = AppRepository.getInstance(context).getAppExtra(appItem.getAppPackageName());
            if (extraBean != null) {
                //提审模式(提审版本)
                AppAreaBean bean = JsonUtil.parseAppAreaBean(extraBean.getProxyArea());
                if (bean != null) {
                    if (bean.check == AppAreaBean.IS_CHECK) {
                        return true;
                    }
                }
            }
        }
        return false;
    }


}
