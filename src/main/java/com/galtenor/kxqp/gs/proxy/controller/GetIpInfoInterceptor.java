/*
 * Resolves the game and special proxy nodes for an area, has the server confirm them together with
 * the login and download ports, and passes the result to switchProxy. intercept fills a missing
 * game node from the load targets in the acl ProxyConfig. It moves to the spare area when that
 * node needs KCP and the KCP library is off. It fills a missing special node from the ploy
 * targets. It then sets the VIP or common IP type on the login and download beans, and
 * checkProxyServer reads that type. checkProxyServer sends, in one server call, every node whose
 * check flag is set and whose data exists, then swaps in any node whose ip or port came back
 * different. Changes to the request go through newBuilder, while the login and download beans are
 * shared objects edited in place.
 */
package com.galtenor.kxqp.gs.proxy.controller;

import android.content.Context;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;

import com.galtenor.kxqp.annotation.ChildThread;
import com.galtenor.kxqp.bean.AppExtraBean;
import com.galtenor.kxqp.bean.ProxyServerCheckRequest;
import com.galtenor.kxqp.bean.ProxyServerCheckResult;
import com.galtenor.kxqp.gs.bean.DownloadAreaBean;
import com.galtenor.kxqp.gs.bean.LoginAreaBean;
import com.galtenor.kxqp.gs.bean.ReginBean;
import com.galtenor.kxqp.gs.acl.ProxyConfig;
import com.galtenor.kxqp.gs.service.ProxyDelayService;
import com.galtenor.kxqp.gs.util.ListUtil;
import com.galtenor.kxqp.gs.util.GSUtil;
import com.galtenor.kxqp.gs.util.JsonUtil;
import com.galtenor.kxqp.gs.util.UserInfoHelper;
import com.galtenor.kxqp.manager.CheckKcpToDownloadManager;
import com.galtenor.kxqp.repository.AppRepository;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * 根据区域id获取游戏/特殊代理节点，并向服务器校验节点是否可用
 */
public class GetIpInfoInterceptor implements Controller.Interceptor {

    @ChildThread
    @Override
    public Controller.Response intercept(Controller controller) throws RuntimeException {
        // request is reassigned each time a step changes it, and later steps read the rebuilt one,
        // so a spare area id set in step 1 is also the key for the special lookup in step 2.
        Controller.Request request = controller.request();
        //1.获取游戏代理节点
        if (request.gameReginBean() == null && request.beforeGetGame()) {
            Map<String, List<ReginBean>> loadTarget = ProxyConfig.getInstance().getLoadTargets();
            Log.i("GetIpInfoInterceptor", "GetIpInfoInterceptor/intercept() game"
                    + " areaId:" + request.cityId()
                    + " areaIdReally:" + request.cityLastReallyId()
                    + " killGoogleAffinity:" + request.killGoogleAffinity()
                    + " thread:" + Thread.currentThread());
            ReginBean reginBeanGame = null;
            // Only the first node of the area's list is used; a missing or empty list leaves the
            // game node null, and checkProxyServer then sends no game info.
            if (loadTarget != null && !ListUtil.isEmpty(loadTarget.get(request.cityId()))) {
                reginBeanGame = loadTarget.get(request.cityId()).get(0);
                //节点需要kcp但kcp库不可用时，改用备用节点
                if (reginBeanGame.isSupportKcp() && !CheckKcpToDownloadManager.getCurrentKcpLibEnable(request.context())) {
                    Map<String, List<ReginBean>> loadTarget1 = ProxyConfig.getInstance().getLoadTargets();
                    Log.i("GetIpInfoInterceptor", "GetIpInfoInterceptor/intercept()"
                            + " 0 game change proxy oldProxy :" + request.cityId() + " newProxy: ip:" + reginBeanGame.ip + " port:" + reginBeanGame.port + reginBeanGame.spareProxyId
                            + " killGoogleAffinity:" + request.killGoogleAffinity()
                            + " thread:" + Thread.currentThread() + " pkg:" + request.pkgName());
                    // The switch happens only when the spare area has a non-empty list; otherwise
                    // the KCP node is kept. Example: area "A" has a first node that supports KCP,
                    // the library is disabled, and spareProxyId is "B" with a list, so cityId
                    // becomes "B" and the game node becomes B's first entry.
                    if (loadTarget1 != null && !ListUtil.isEmpty(loadTarget1.get(reginBeanGame.spareProxyId))) {
                        Log.i("GetIpInfoInterceptor", "GetIpInfoInterceptor/intercept()"
                                + " 1 game change proxy oldProxy :" + request.cityId() + " newProxy: ip:" + reginBeanGame.ip + " port:" + reginBeanGame.port + reginBeanGame.spareProxyId
                                + " killGoogleAffinity:" + request.killGoogleAffinity()
                                + " thread:" + Thread.currentThread() + " pkg:" + request.pkgName());
                        // cityId changes too, so the server check and step 2 use the spare area
                        // rather than the one first requested.
                        request = request.newBuilder().cityId(reginBeanGame.spareProxyId).build();
                        reginBeanGame = loadTarget.get(request.cityId()).get(0);
                    }

                }
                request = request.newBuilder().gameReginBean(reginBeanGame).build();
            }
        }

        //2.获取特殊代理节点
        if (request.specialReginBean() == null && request.beforeGetSpecial()) {
            Map<String, List<ReginBean>> ployTarget = ProxyConfig.getInstance().getPloyTargets();
            ReginBean reginBeanSpecial = null;
            if (!ListUtil.isEmpty(ployTarget.get(request.cityId()))) {
                reginBeanSpecial = ployTarget.get(request.cityId()).get(0);
                // cityIdSpecial is set to the current cityId, which checkProxyServer later sends
                // as the city of the special info.
                request = request.newBuilder()
                        .cityIdSpecial(request.cityId())
                        .specialReginBean(reginBeanSpecial)
                        .build();
                Log.i("GetIpInfoInterceptor", "GetIpInfoInterceptor/intercept()"
                        + " special areaId:" + request.cityId()
                        + " areaIdReally:" + request.cityLastReallyId()
                        + " reginBeanSpecial:" + reginBeanSpecial
                        + " killGoogleAffinity:" + request.killGoogleAffinity()
                        + " thread:" + Thread.currentThread());
            }
        }
        // Must run before checkProxyServer, which turns each bean's userIpType into the isVipInfo
        // value sent to the server.
        sureUserLoginAndDownloadIp(request);

        // The request returned here may hold replaced nodes and ipAvailableChange; it, not the one
        // built above, goes to switchProxy.
        request = checkProxyServer(request);
        ProxyDelayService.logLong("GetIpInfoInterceptor","GetIpInfoInterceptor/intercept() change request:"+request);
        return controller.switchProxy(request);
    }

    /**
     * 向服务器校验游戏/特殊/登录/下载节点，节点有变化时替换
     */
    @ChildThread
    public Controller.Request checkProxyServer(Controller.Request request) {
        // Returns the request unchanged when it runs on the main thread, when nothing can be sent,
        // or when the server gives no result; otherwise it returns a request carrying any replaced
        // nodes.
        ProxyDelayService.logLong("GetIpInfoInterceptor","checkProxyServer  request:"+request);
        // Android does not allow network calls on the main thread, so a call from there skips the
        // whole check.
        if (Thread.currentThread() == Looper.getMainLooper().getThread()) {
            Log.e("GetIpInfoInterceptor", "checkProxyServer current mainThread cannot net request"
                    + " special areaId:" + request.cityId()
                    + " areaIdReally:" + request.cityLastReallyId()
                    + " killGoogleAffinity:" + request.killGoogleAffinity()
                    + " thread:" + Thread.currentThread());
            return request;
        }
        ProxyServerCheckRequest serverRequest = new ProxyServerCheckRequest();
        // hasServerRequest turns true once any of the four infos is filled; the four checked flags
        // remember which infos were sent, so only those parts of the reply are applied below.
        boolean hasServerRequest = false;
        String finalPkg = request.pkgName();
        serverRequest.gamePkg = finalPkg;
        boolean gameChecked = false;
        boolean specialChecked = false;
        boolean loginChecked = false;
        boolean downloadChecked = false;

        //游戏节点
        if (request.gameCheckServer()) {
            // A set check flag with no node to check sends nothing for that node.
            if (request.gameReginBean() != null) {
                ProxyServerCheckRequest.IpInfo gameInfo = new ProxyServerCheckRequest.IpInfo();
                gameInfo.city = request.cityId();
                gameInfo.ip = request.gameReginBean().ip;
                gameInfo.port = request.gameReginBean().port;
                serverRequest.gameIpInfo = gameInfo;
                gameChecked = true;
                hasServerRequest = true;
            }
        }
        //特殊节点
        if (request.specialCheckServer()) {
            if (request.specialReginBean() != null) {
                ProxyServerCheckRequest.IpInfo specialInfo = new ProxyServerCheckRequest.IpInfo();
                // The special info is reported under cityIdSpecial, while the game, login and
                // download infos all use cityId.
                specialInfo.city = request.cityIdSpecial();
                specialInfo.ip = request.specialReginBean().ip;
                specialInfo.port = request.specialReginBean().port;
                serverRequest.specialIpInfo = specialInfo;
                specialChecked = true;
                hasServerRequest = true;
            }
        }
        //登录节点
        if (request.loginCheckServer()) {
            // Login reads dAreaBean and download reads downloadAreaBean; each is checked only when
            // it has a current download port.
            if (request.dAreaBean() != null && request.dAreaBean().getDownloadPort() != null) {
                ProxyServerCheckRequest.IpInfo loginInfo = new ProxyServerCheckRequest.IpInfo();
                loginInfo.city = request.cityId();
                loginInfo.ip = request.dAreaBean().getDownloadPort().ip;
                loginInfo.port = request.dAreaBean().getDownloadPort().port;
                // userIpType 1 maps to isVipInfo 1; any other value, including one never set by
                // sureUserLoginAndDownloadIp, maps to 2.
                loginInfo.isVipInfo = request.dAreaBean().userIpType == 1 ? 1 : 2;
                serverRequest.loginIpInfo = loginInfo;
                loginChecked = true;
                hasServerRequest = true;
            }
        }
        //下载节点
        if (request.downloadCheckServer()) {
            if (request.downloadAreaBean() != null && request.downloadAreaBean().getDownloadPort() != null) {
                ProxyServerCheckRequest.IpInfo downloadInfo = new ProxyServerCheckRequest.IpInfo();
                downloadInfo.city = request.cityId();
                downloadInfo.ip = request.downloadAreaBean().getDownloadPort().ip;
                downloadInfo.port = request.downloadAreaBean().getDownloadPort().port;
                downloadInfo.isVipInfo = request.downloadAreaBean().userIpType == 1 ? 1 : 2;
                serverRequest.downloadIpInfo = downloadInfo;
                downloadChecked = true;
                hasServerRequest = true;
            }
        }

        // With nothing to send, no server call is made.
        if (!hasServerRequest) {
            return request;
        }

        // A null result leaves every node as it was.
        ProxyServerCheckResult serverCheckResult = GSUtil.checkServerProxy(request.context(), serverRequest);
        if (serverCheckResult == null) {
            return request;
        }

        boolean downloadChanged = false;
        boolean loginChanged = false;

        //游戏节点有变化则替换
        if (gameChecked && serverCheckResult.gameProxy != null) {
            ReginBean reginBean = serverCheckResult.gameProxy.buildReginBean();
            if (reginBean != null
                    && ((!TextUtils.isEmpty(reginBean.ip) && !TextUtils.equals(reginBean.ip, request.gameReginBean().ip))
                    || (!TextUtils.isEmpty(reginBean.port) && !TextUtils.equals(reginBean.port, request.gameReginBean().port)))) {
                // The new node takes the area id and becomes that area's only load target, so the
                // next step-1 lookup for this area returns it.
                reginBean.id = request.cityId();
                List<ReginBean> reginBeans = new ArrayList<>();
                reginBeans.add(reginBean);
                ProxyConfig.getInstance().putLoadTargets(request.cityId(), reginBeans);
                request = request.newBuilder().ipAvailableChange(true).gameReginBean(reginBean).build();
            }
        }

        //特殊节点有变化则替换
        if (specialChecked && serverCheckResult.specialProxy != null) {
            ReginBean reginBean = serverCheckResult.specialProxy.buildReginBean();
            if (reginBean != null
                    && ((!TextUtils.isEmpty(reginBean.ip) && !TextUtils.equals(reginBean.ip, request.specialReginBean().ip))
                    || (!TextUtils.isEmpty(reginBean.port) && !TextUtils.equals(reginBean.port, request.specialReginBean().port)))) {
                // Same replacement rule as the game node; the new node becomes the only ploy
                // target under cityIdSpecial.
                reginBean.id = request.cityIdSpecial();
                List<ReginBean> reginBeans = new ArrayList<>();
                reginBeans.add(reginBean);
                ProxyConfig.getInstance().putPloyTargets(request.cityIdSpecial(), reginBeans);
                request = request.newBuilder().ipAvailableChange(true).specialReginBean(reginBean).build();
            }
        }

        //登录节点有变化则替换
        if (loginChecked && serverCheckResult.loginPort != null) {
            LoginAreaBean.DownloadPort loginBean = serverCheckResult.loginPort;
            if (loginBean != null
                    && ((!TextUtils.isEmpty(loginBean.ip) && !TextUtils.equals(loginBean.ip, request.dAreaBean().getDownloadPort().ip))
                    || (!TextUtils.isEmpty(loginBean.port) && !TextUtils.equals(loginBean.port, request.dAreaBean().getDownloadPort().port)))) {
                // resetUserDownloadPort edits the bean the request already holds, so the new port
                // reaches the caller without rebuilding the request.
                request.dAreaBean().resetUserDownloadPort(loginBean);
                loginChanged = true;
            }
        }

        //下载节点有变化则替换
        if (downloadChecked && serverCheckResult.downloadPort != null) {
            DownloadAreaBean.DownloadPort downloadPort = serverCheckResult.downloadPort;
            if (downloadPort != null
                    && ((!TextUtils.isEmpty(downloadPort.ip) && !TextUtils.equals(downloadPort.ip, request.downloadAreaBean().getDownloadPort().ip))
                    || (!TextUtils.isEmpty(downloadPort.port) && !TextUtils.equals(downloadPort.port, request.downloadAreaBean().getDownloadPort().port)))) {
                request.downloadAreaBean().resetUserDownloadPort(downloadPort);
                downloadChanged = true;
            }
        }

        //保存变化后的登录/下载区域json
        if (!TextUtils.isEmpty(finalPkg) && (downloadChanged || loginChanged)) {
            final Context context = request.context();
            String loginStr = null;
            String downloadStr = null;
            if (downloadChanged) {
                downloadStr = JsonUtil.strGameDownloadArea(request.downloadAreaBean());
            }
            if (loginChanged) {
                loginStr = JsonUtil.strGameDArea(request.dAreaBean());
            }
            final String finalLoginStr = loginStr;
            final String finalDownloadStr = downloadStr;
            // The app extra is read and written back inside one database transaction; if no extra
            // exists for the package, nothing is stored. Only a non-empty string overwrites dArea
            // or xArea, so the area that did not change keeps its stored value.
            AppRepository.getInstance(request.context()).getDatabase().runInTransaction(new Runnable() {
                @Override
                public void run() {
                    AppExtraBean extra = AppRepository.getInstance(context).getAppExtra(finalPkg);
                    if (extra != null) {
                        if (!TextUtils.isEmpty(finalLoginStr)) {
                            extra.setDArea(finalLoginStr);
                        }
                        if (!TextUtils.isEmpty(finalDownloadStr)) {
                            extra.setXArea(finalDownloadStr);
                        }
                        AppRepository.getInstance(context).addAppExtra(extra);
                    }
                }
            });
        }

        // Game and special replacements set ipAvailableChange while rebuilding; login and download
        // replacements were made in place and need it set here.
        if (downloadChanged || loginChanged) {
            request = request.newBuilder().ipAvailableChange(true).build();
        }
        ProxyDelayService.logLong("GetIpInfoInterceptor","checkProxyServer change request:"+request);
        return request;
    }

    /**
     * 根据是否vip确定登录/下载使用的ip类型
     */
    public void sureUserLoginAndDownloadIp(Controller.Request request) {
        // VIP status or tempUseVip picks type 1 (vip ips); everyone else gets type 2 (common). A
        // bean whose matching list is null keeps its previous userIpType.
        if (UserInfoHelper.getInstance().checkVip(request.context()) || request.tempUseVip()) {
            if (request.dAreaBean() != null && request.dAreaBean().vip != null) {
                request.dAreaBean().userIpType = 1;
            }
            if (request.downloadAreaBean() != null && request.downloadAreaBean().vip != null) {
                request.downloadAreaBean().userIpType = 1;
            }
        } else {
            //非vip使用普通ip
            if (request.dAreaBean() != null && request.dAreaBean().common != null) {
                request.dAreaBean().userIpType = 2;
            }
            if (request.downloadAreaBean() != null && request.downloadAreaBean().common != null) {
                request.downloadAreaBean().userIpType = 2;
            }
        }
    }
}
