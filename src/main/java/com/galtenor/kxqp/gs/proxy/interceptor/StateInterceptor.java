/*
 * Ends the chain by mapping the status that ProxyConfig holds for the request's city id to the
 * response state, and never calls proceed. State 1 also records the city as the VPN-available
 * region and updates per-package refresh settings through changeArea. It then sends an in-process
 * broadcast announcing the node change. A missing status or an incomplete configuration gives
 * state 0.
 */
package com.galtenor.kxqp.gs.proxy.interceptor;

import android.content.Intent;
import android.util.Log;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.galtenor.kxqp.PlatSdk;
import com.galtenor.kxqp.gs.acl.ProxyConfig;
import com.galtenor.kxqp.gs.proxy.interceptor.InterceptorChain.Interceptor2;
import com.galtenor.kxqp.gs.proxy.interceptor.InterceptorChain.Request2;
import com.galtenor.kxqp.gs.proxy.interceptor.InterceptorChain.Response2;
import com.galtenor.kxqp.gs.util.GSUtil;
import com.galtenor.kxqp.gs.util.LogUtil2;
import com.galtenor.kxqp.gs.util.StringUtils;

/**
 * 描述:拦截器，作用是根据地区的启动状态初始化属性preStartId，可用时广播节点变化
 */
public class StateInterceptor implements Interceptor2 {
    @Override
    public Response2 intercept2(InterceptorChain chain) throws RuntimeException {
        LogUtil2.i("StateInterceptor", "StateInterceptor/intercept()" +
                " called with: thread = 【" + Thread.currentThread() + "】, request = 【" + chain.getRequest() + "】");

        Request2 request = chain.getRequest();
        ProxyConfig config = ProxyConfig.getInstance();//拿到启动状态
        Response2.ResponseBuilder responseBuilder = new Response2.ResponseBuilder();
        Integer optimalState = (Integer) config.getStatuses().get(request.getCityId());
        // Both failures give state 0 and leave preStartId untouched.
        if (config.isIncomplete() || optimalState == null) {//指定地区拿不到启动状态
            responseBuilder.setState(0);
            return responseBuilder.build();
        }

        responseBuilder.setState(optimalState);
        // preStartId is written for every known status, not only for 1.
        com.galtenor.kxqp.low.ProxyConfig.preStartId = optimalState;

        if (optimalState == 1) {
            PlatSdk.getInstance().cleanupAfterInit(request.getContext());
            // The region is recorded before the broadcast, so receivers of the node-change action
            // can read it.
            GSUtil.setVpnAvailableRegionId(request.getContext(), request.getCityId());
            changeArea(request);
            // The action name is the app's package name plus ".action.node.change", and the target
            // package always rides along as "pkg".
            Intent intent = new Intent(request.getContext().getPackageName() + ".action.node.change");
            intent.putExtra("pkg", request.getPkgName());
            // ip and port are added only when a game node exists; otherwise receivers get the
            // package alone.
            if (request.getGameReginBean() != null) {
                intent.putExtra("ip", request.getGameReginBean().ip);
                intent.putExtra("port", request.getGameReginBean().port);
            }
            LocalBroadcastManager.getInstance(request.getContext()).sendBroadcast(intent);
        }

        return responseBuilder.build();
    }

    public void changeArea(Request2 request) {
        Log.d("StateInterceptor", "SWITCH_IP " + " === " + " changeArea " + " " + request.isChangeArea() + "  pkg " + " " + request.getPkgName());
        // The game IP refresh is reset only for an area change that has a package name.
        if (request.isChangeArea() && !StringUtils.isEmpty(request.getPkgName())) {
            GSUtil.resetRefreshGameIp(request.getContext(), request.getPkgName());
        }
        // The test flag is written for any package name and carries the isChangeArea value, true
        // or false.
        if (!StringUtils.isEmpty(request.getPkgName())) {
            GSUtil.setTestCrChangeForPrefix(request.getContext(), request.getPkgName(), request.isChangeArea());
        }
    }
}
