/*
 * Describes a proxy connection result for the UI. select() picks a UiState from a result code and
 * forces the no-network state when offline. Fluent setters attach the region, package and
 * dialog/toast flags, and getters turn the state and region name into error and action strings.
 * Each UiState returns fixed resource strings, and only the success state puts the region name
 * into its text.
 */
package com.galtenor.kxqp.gs.acl;

import android.content.Context;
import android.text.TextUtils;

import com.mibelor.ggspace.main.R;
import com.galtenor.kxqp.gs.acc.AccGameHelper;
import com.galtenor.kxqp.gs.bean.CityBean;
import com.galtenor.kxqp.gs.game.GameAttributesHelper;
import com.galtenor.kxqp.gs.util.GSUtil;
import com.galtenor.kxqp.gs.util.NetworkStateUtils;
import com.galtenor.kxqp.gs.util.ResourceUtil2;
import com.zero.support.core.AppContext;

import java.util.HashMap;
import java.util.Map;

/**
 * 类似于ui流的一个事件类
 * 一些关于界面显示的数据可以放在这里
 */
public class ProxyUiEvent {

    //代理结果key
    public static String eventKey = "EVENT_KEY_PROXY_RESPONSE";

    /**
     * Maps server result codes to UI states, and each state's getCode() returns the same code as its
     * key. -3 is only set by select() when there is no network.
     */
    public static Map<Integer, UiState> stateByCode = new HashMap<>();

    static {
        stateByCode.put(-3, new NoNetState());
        //appList4Api:开启代理成功
        stateByCode.put(1, new BoostSuccessState());
        //appList4Api:加速结束(且获取节点失败)
        stateByCode.put(-2, new NoConnectionSuccessState());
        //appList4Api:加速失败
        stateByCode.put(0, new BoostFailureState());
        //appList4Api:无需加速
        stateByCode.put(-1, new NoNeedConnectState());
        //appList4Api:禁止加速
        stateByCode.put(2, new NoAccelerateState());
    }

    /**
     * Null when select() got a code that stateByCode does not contain while the network was up.
     */
    private UiState state;
    private CityBean region;
    private boolean toast;
    private boolean dismissDialog;
    /**
     * Public and never read or written by this class.
     */
    public boolean dialogShown;
    private boolean connectRequired;
    private String pkgName;

    /**
     * The network check runs after the lookup, so being offline overrides any code. Example:
     * select(ctx, 5) while online leaves state null, and getStateCode() then reports 1.
     */
    public ProxyUiEvent select(Context context, int stateCode) {
        state = stateByCode.get(stateCode);
        if (!NetworkStateUtils.isNetworkConnected(context)) {
            state = stateByCode.get(-3);
        }
        return this;
    }

    /**
     * A null state reports 1, the same code as the success state.
     */
    public int getStateCode() {
        return state != null ? state.getCode() : 1;
    }

    public ProxyUiEvent setRegion(CityBean cityBean) {
        region = cityBean;
        return this;
    }

    public ProxyUiEvent setToast(boolean isToast) {
        toast = isToast;
        return this;
    }

    public ProxyUiEvent setDismissDialog(boolean dismiss) {
        dismissDialog = dismiss;
        return this;
    }

    public ProxyUiEvent setConnectRequired(boolean connectRequired) {
        this.connectRequired = connectRequired;
        return this;
    }

    public ProxyUiEvent setPkgName(String pkgName) {
        this.pkgName = pkgName;
        return this;
    }

    public String getPkgName() {
        return pkgName;
    }

    public boolean isDismissDialog() {
        return dismissDialog;
    }

    public boolean isToast() {
        return toast;
    }

    public boolean isConnectRequired() {
        return connectRequired;
    }

    /**
     * Empty string when no region is set.
     */
    public String getRegionName() {
        return region == null ? "" : region.getName();
    }

    /**
     * Shows the optimal-node label instead of the region when the global optimal node mode is on.
     */
    public String getDisplayName(Context context) {
        return GSUtil.isOptimalNodeMode(context) ? context.getString(R.string.optimal_node) : getRegionName();
    }

    /**
     * Per-package version: the label is used only when a package name is set, the game supports an
     * optimal node and the game has it enabled. It uses AppContext instead of a passed-in context.
     */
    public String getPkgDisplayName() {
        if (!TextUtils.isEmpty(pkgName) && AccGameHelper.INSTANCE.supportsOptimalNode(pkgName)
                && GameAttributesHelper.getInstance().isOptimalNodeEnabled(AppContext.getContext(), pkgName)) {
            return AppContext.getContext().getString(R.string.optimal_node);
        }
        return getRegionName();
    }

    public CityBean getRegion() {
        return region;
    }

    /**
     * A region whose name equals the "noconnection" string always gets no_boost_regin, whatever
     * the state. A null state gives "".
     */
    public String getErrorText(Context context) {
        if (TextUtils.equals(getRegionName(), context.getString(R.string.noconnection))) {
            return context.getString(R.string.no_boost_regin);
        }
        return state == null ? "" : state.getErrorText(context, getRegionName());
    }

    public String getActionText(Context context) {
        return state == null ? "" : state.getActionText(context, getRegionName());
    }

    @Override
    public String toString() {
        return "ProxyUiEvent{"
                + "state=" + state
                + ", region='" + region + '\''
                + ", toast=" + toast
                + ", dismissDialog=" + dismissDialog
                + '}';
    }

    /**
     * getCode() is the result code. getErrorText(Context, String) gives the error text and
     * getActionText(Context, String) the action text, and the String argument receives the region name.
     */
    public interface UiState {
        int getCode();

        String getErrorText(Context context, String regionName);

        String getActionText(Context context, String regionName);
    }

    /**
     * Code -1. The failure-type states below share the no_boost_regin error text, differ only in
     * action text and ignore regionName.
     */
    public static class NoNeedConnectState implements UiState {

        @Override
        public int getCode() {
            return -1;
        }

        @Override
        public String getErrorText(Context context, String regionName) {
            return ResourceUtil2.getString(context, "no_boost_regin");
        }

        @Override
        public String getActionText(Context context, String regionName) {
            return ResourceUtil2.getString(context, "no_need_connect");
        }
    }

    /**
     * Code -3, chosen by select() whenever there is no network.
     */
    public static class NoNetState implements UiState {

        @Override
        public int getCode() {
            return -3;
        }

        @Override
        public String getErrorText(Context context, String regionName) {
            return ResourceUtil2.getString(context, "no_boost_regin");
        }

        @Override
        public String getActionText(Context context, String regionName) {
            return ResourceUtil2.getString(context, "tips_switch_proxy_no_net");
        }
    }

    /**
     * Code 2.
     */
    public static class NoAccelerateState implements UiState {
        @Override
        public int getCode() {
            return 2;
        }

        @Override
        public String getErrorText(Context context, String regionName) {
            return ResourceUtil2.getString(context, "no_boost_regin");
        }

        @Override
        public String getActionText(Context context, String regionName) {
            return ResourceUtil2.getString(context, "no_accelerate_now");
        }
    }

    /**
     * Code 0.
     */
    public static class BoostFailureState implements UiState {
        @Override
        public int getCode() {
            return 0;
        }

        @Override
        public String getErrorText(Context context, String regionName) {
            return ResourceUtil2.getString(context, "no_boost_regin");
        }

        @Override
        public String getActionText(Context context, String regionName) {
            return ResourceUtil2.getString(context, "boost_failure2");
        }
    }

    /**
     * Code -2.
     */
    public static class NoConnectionSuccessState implements UiState {
        @Override
        public int getCode() {
            return -2;
        }

        @Override
        public String getErrorText(Context context, String regionName) {
            return ResourceUtil2.getString(context, "no_boost_regin");
        }

        @Override
        public String getActionText(Context context, String regionName) {
            return ResourceUtil2.getString(context, "noconnection_success");
        }
    }

    /**
     * Code 1, the only state whose texts differ from no_boost_regin and whose action text uses
     * regionName.
     */
    public static class BoostSuccessState implements UiState {

        @Override
        public int getCode() {
            return 1;
        }

        @Override
        public String getErrorText(Context context, String regionName) {
            return ResourceUtil2.getString(context, "boost_regin");
        }

        @Override
        public String getActionText(Context context, String regionName) {
            // String.format puts the region name into the template's placeholder (an empty string
            // when no region is set). A template without a placeholder comes back unchanged.
            String tpl = ResourceUtil2.getString(context, "boost_success");
            return String.format(tpl, regionName);
        }
    }
}
