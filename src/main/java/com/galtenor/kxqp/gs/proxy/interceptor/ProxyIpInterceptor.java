/*
 * Fills in a proxy request's node data before it goes down the chain, then checks those nodes with
 * a server and applies any replacements. When the nodes are missing, intercept2 looks up the game
 * node, the special (ploy) node, the login area and the download area by city id in the
 * ProxyConfig singleton. It swaps a KCP node for its spare when KCP is disabled, and reuses the
 * package's last saved region if the area has not changed. applyUserIpType then marks the login
 * and download areas as VIP or common, and checkProxyServer sends one combined check and writes
 * changed nodes back into ProxyConfig, the app database and the request. The request is mostly
 * rebuilt through toBuilder, but login and download beans are changed in place.
 */
package com.galtenor.kxqp.gs.proxy.interceptor;

import android.content.Context;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;

import com.galtenor.kxqp.bean.AppExtraBean;
import com.galtenor.kxqp.bean.ProxyServerCheckRequest;
import com.galtenor.kxqp.bean.ProxyServerCheckResult;
import com.galtenor.kxqp.data.KcpLibHelper;
import com.galtenor.kxqp.gs.bean.DownloadAreaBean;
import com.galtenor.kxqp.gs.bean.GpReginBean;
import com.galtenor.kxqp.gs.bean.LoginAreaBean;
import com.galtenor.kxqp.gs.bean.ReginBean;
import com.galtenor.kxqp.gs.acl.ProxyConfig;
import com.galtenor.kxqp.gs.proxy.interceptor.InterceptorChain.Interceptor2;
import com.galtenor.kxqp.gs.proxy.interceptor.InterceptorChain.Request2;
import com.galtenor.kxqp.gs.proxy.interceptor.InterceptorChain.Response2;
import com.galtenor.kxqp.gs.service.ProxyDelayService;
import com.galtenor.kxqp.gs.util.GSUtil;
import com.galtenor.kxqp.gs.util.JsonUtil;
import com.galtenor.kxqp.gs.util.ListUtil;
import com.galtenor.kxqp.gs.util.ProcessManager;
import com.galtenor.kxqp.gs.util.UserInfoHelper;
import com.galtenor.kxqp.gs.util.SharedPrefsHelper;
import com.galtenor.kxqp.repository.AppRepository;
import com.zero.support.core.AppContext;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Has no fields of its own, so all state it reads or changes lives in ProxyConfig, GSUtil's saved
 * values, shared preferences and the app repository.
 */
public class ProxyIpInterceptor implements Interceptor2 {

    @Override
    public Response2 intercept2(InterceptorChain chain) throws RuntimeException {

        Context context = chain.getRequest().getContext();
        Request2 request = chain.getRequest();

        // Runs only when no game node is set yet and the request asks for one before the game node
        // is fetched; only the first node in the city's list is used.
        if (request.getGameReginBean() == null && request.isBeforeGetGame()) {
            //通过区域id找到对应的数据
            Map<String, List<ReginBean>> loadTargets = ProxyConfig.getInstance().getLoadTargets();
            Log.i("GetIpInfoInterceptor", "GetIpInfoInterceptor/intercept()" +
                    " game areaId:" + request.getCityId() +
                    " areaIdReally:" + request.getCityLastReallyId() +
                    " killGoogleAffinity:" + request.isKillGoogleAffinity() +
                    " thread:" + Thread.currentThread());
            if (loadTargets != null) {
                if (!ListUtil.isEmpty(loadTargets.get(request.getCityId()))) {
                    ReginBean reginBean = loadTargets.get(request.getCityId()).get(0);
                    //KCP不可用时切换到备用代理
                    if (reginBean.isSupportKcp() && !KcpLibHelper.isKcpEnabled(request.getContext())) {
                        Map<String, List<ReginBean>> loadTargets2 = ProxyConfig.getInstance().getLoadTargets();
                        Log.i("GetIpInfoInterceptor", "GetIpInfoInterceptor/intercept()" + " 0 game change proxy" + " oldProxy :" + request.getCityId() +
                                " newProxy: ip:" + reginBean.ip + " port:" + reginBean.port + reginBean.spareProxyId +
                                " killGoogleAffinity:" + request.isKillGoogleAffinity() +
                                " thread:" + Thread.currentThread() + " pkg:" + request.getPkgName());
                        if (loadTargets2 != null && !ListUtil.isEmpty(loadTargets2.get(reginBean.spareProxyId))) {
                            Log.i("GetIpInfoInterceptor", "GetIpInfoInterceptor/intercept()" + " 1 game change proxy" + " oldProxy :" + request.getCityId() +
                                    " newProxy: ip:" + reginBean.ip + " port:" + reginBean.port + reginBean.spareProxyId +
                                    " killGoogleAffinity:" + request.isKillGoogleAffinity() +
                                    " thread:" + Thread.currentThread() + " pkg:" + request.getPkgName());
                            // The city id itself is replaced, so the special, login and download
                            // lookups and the area-change check below all use the spare id.
                            request = request.toBuilder()
                                    .setCityId(reginBean.spareProxyId)
                                    .build();
                            reginBean = loadTargets.get(request.getCityId()).get(0);
                        }
                    }
                    request = request.toBuilder()
                            .setGameReginBean(reginBean)
                            .build();
                }
            }
        }

        // The special node comes from the ploy targets, and the current city id is copied into
        // cityIdSpecial. checkProxyServer uses that value as the city of the special check and as
        // the key for writing a replacement back.
        if (request.getSpecialReginBean() == null && request.isBeforeGetSpecial()) {
            //通过区域id找到对应的数据
            Map<String, List<ReginBean>> areaMaps = ProxyConfig.getInstance().getPloyTargets();
            if (!ListUtil.isEmpty(areaMaps.get(request.getCityId()))) {
                ReginBean reginBeanSpecial = areaMaps.get(request.getCityId()).get(0);
                request = request.toBuilder()
                        .setCityIdSpecial(request.getCityId())
                        .setSpecialReginBean(reginBeanSpecial)
                        .build();
                Log.i("GetIpInfoInterceptor", "GetIpInfoInterceptor/intercept()" +
                        " special areaId:" + request.getCityId() +
                        " areaIdReally:" + request.getCityLastReallyId() +
                        " reginBeanSpecial:" + reginBeanSpecial +
                        " killGoogleAffinity:" + request.isKillGoogleAffinity() +
                        " thread:" + Thread.currentThread());
            }
        }

        // Unlike the game and special lookups, this lookup does not depend on a "before get" flag;
        // a login area is set only if it reports itself valid.
        if (request.getSpecialLoginAreaBean() == null) {
            //通过区域id找到对应的数据
            LoginAreaBean loginArea = ProxyConfig.getInstance().getLoginArea(request.getCityId());
            if (loginArea != null && loginArea.isValid()) {
                request = request.toBuilder()
                        .setSpecialLoginAreaBean(loginArea)
                        .build();
            }
        }

        // Same rule as for the login area: looked up by city id and set only if valid.
        if (request.getSpecialDownloadAreaBean() == null) {
            //通过区域id找到对应的数据
            DownloadAreaBean downloadArea = ProxyConfig.getInstance().getDownloadArea(request.getCityId());
            if (downloadArea != null && downloadArea.isValid()) {
                request = request.toBuilder()
                        .setSpecialDownloadAreaBean(downloadArea)
                        .build();
            }
        }

        // The package's last saved region box and area id are read here to decide whether a
        // previously used node can be reused.
        ReginBean.ReginBeanBox boxGame = GSUtil.getLastReginBox(request.getContext(), request.getPkgName());
        String lastArea = GSUtil.getLastAreaId(context, request.getPkgName());
        String curentArea = request.getCityId();
        boolean changeArea = false;
        //是否切换区域
        if (!TextUtils.isEmpty(lastArea) && !TextUtils.isEmpty(curentArea) && !lastArea.equals(curentArea)) {
            changeArea = true;
        }
        request = request.toBuilder()
                .setChangeArea(changeArea)
                .build();

        //设置外网缓存或者游戏节点
        Log.d("GetIpInfoInterceptor", " SWITCH_IP    last  " + lastArea + "，  " +
                "curent id  " + curentArea + " changeArea   " + changeArea);
        // When the area is unchanged and a saved node exists, the saved node overrides the one
        // chosen from config. killGoogleAffinity and gameCheckServer are forced on so that this
        // reused node is checked again in checkProxyServer.
        if (boxGame != null && boxGame.reginBean != null && !changeArea) {
            Log.d("GetIpInfoInterceptor", "SWITCH_IP intercept: last  " + lastArea + "，  curent id  " + curentArea + " switchNode  " + boxGame.reginBean.ip + ": " + boxGame.reginBean.port);
            request = request.toBuilder()
                    .setGameReginBean(boxGame.reginBean)
                    .setKillGoogleAffinity(true)
                    .setGameCheckServer(true)
                    .build();
        }
        Log.d("GetIpInfoInterceptor", "SWITCH_IP intercept: " +
                "request.beforeGetGame()    " + request.isBeforeGetGame() + ",     " +
                "request.beforeGetSpecial()   " + request.isBeforeGetSpecial());

        //确认VIP状态
        applyUserIpType(request);
        //更新节点信息
        request = checkProxyServer(request);

        ProxyDelayService.logLong("GetIpInfoInterceptor", "GetIpInfoInterceptor/intercept()" +
                " change request:" + request);
        return chain.proceed(request);
    }

    /**
     * Builds one ProxyServerCheckRequest with a section for each node whose check flag is on and
     * whose data is present. It calls GSUtil.checkProxyServer once and replaces a node only when
     * the returned ip or port differs from the one sent. It returns the same request when on the
     * main thread, when nothing is checked or when the result is null; otherwise it returns a
     * request rebuilt for changed nodes.
     */
    public Request2 checkProxyServer(Request2 request) {
        ProxyDelayService.logLong("GetIpInfoInterceptor", "checkProxyServer" + "  request:" + request);
        // The check is a network call, so on the main thread the request goes back unchanged and
        // no recheck state is recorded for the package.
        if(Thread.currentThread() == Looper.getMainLooper().getThread()){
            Log.e("GetIpInfoInterceptor", "checkProxyServer" +
                    " SWITCH_IP current mainThread cannot net request" +
                    " special areaId:" + request.getCityId() +
                    " areaIdReally:" + request.getCityLastReallyId() +
                    " killGoogleAffinity:" + request.isKillGoogleAffinity()+
                    " thread:" + Thread.currentThread());
            return request;
        }
        Log.d("GetIpInfoInterceptor", "request.gameCheckServer()    " + request.isGameCheckServer() + "      " +
                "request.specialCheckServer()  " + request.isSpecialCheckServer());
        // Summary of the game node passed to setGameIPRecheckState: "city:ip:port" when checked,
        // otherwise "needCheck" or "noCheck" followed by the node or "null"; a replacement appends
        // ":new-city:ip:port".
        String info;
        ProxyServerCheckRequest proxyServerCheckRequset = new ProxyServerCheckRequest();
        String pkg = request.getPkgName();
        proxyServerCheckRequset.gamePkg = pkg;
        // Operator IP from the "sp_config" preference "dns_ip_info", or an empty string when
        // unset.
        proxyServerCheckRequset.operatorIp = SharedPrefsHelper.open(AppContext.getApplication(), "sp_config").getString("dns_ip_info", "");
        // These locals record which sections were sent, so each part of the result is applied only
        // to a section that was asked for.
        ProxyServerCheckRequest.IpInfo checkGame = null;
        boolean checkSpecial = false;
        ProxyServerCheckRequest.IpInfo checkLogin = null;
        ProxyServerCheckRequest.IpInfo checkDownload = null;
        ProxyServerCheckRequest.GpIpInfo checkGpLogin = null;
        ProxyServerCheckRequest.GpIpInfo checkGpDownload = null;
        if (request.isGameCheckServer() && request.getGameReginBean() != null) {
            ProxyServerCheckRequest.IpInfo gameIpInfo = new ProxyServerCheckRequest.IpInfo();
            gameIpInfo.city = request.getCityId();
            gameIpInfo.ip = request.getGameReginBean().ip;
            gameIpInfo.port = request.getGameReginBean().port;
            Log.d("GetIpInfoInterceptor", "SWITCH_IP   gameCheckServer" + "  checkServer  " + gameIpInfo);
            proxyServerCheckRequset.gameIpInfo = gameIpInfo;
            checkGame = gameIpInfo;
            info = gameIpInfo.city + ":" + gameIpInfo.ip + ":" + gameIpInfo.port;
        }else {
            info = (request.isGameCheckServer() ? "needCheck" : "noCheck") + ":" + (request.getGameReginBean() == null ? "null" : (request.getCityId() + ":" + request.getGameReginBean().ip +":" + request.getGameReginBean().port));
        }
        if (request.isSpecialCheckServer() && request.getSpecialReginBean() != null) {
            ProxyServerCheckRequest.IpInfo specialIpInfo = new ProxyServerCheckRequest.IpInfo();
            specialIpInfo.city = request.getCityIdSpecial();
            specialIpInfo.ip = request.getSpecialReginBean().ip;
            specialIpInfo.port = request.getSpecialReginBean().port;
            Log.d("GetIpInfoInterceptor", "SWITCH_IP specialCheckServer" + "  checkServer  " + specialIpInfo);
            proxyServerCheckRequset.specialIpInfo = specialIpInfo;
            checkSpecial = true;
        }
        // A GP login section needs both the special login area and its download port. isPublic is
        // 1 when the config treats that area as a public node, and isVipInfo is 1 for userIpType 1
        // and 2 for any other value.
        if (request.isLoginGpCheckServer()) {
            if (request.getSpecialLoginAreaBean() != null && request.getSpecialLoginAreaBean().getDownloadPort() != null) {
                ProxyServerCheckRequest.GpIpInfo loginGpIpInfo = new ProxyServerCheckRequest.GpIpInfo();
                loginGpIpInfo.city = request.getCityId();
                loginGpIpInfo.ip = request.getSpecialLoginAreaBean().getDownloadPort().ip;
                loginGpIpInfo.port = request.getSpecialLoginAreaBean().getDownloadPort().port;
                loginGpIpInfo.isPublic = ProxyConfig.getInstance().isPublicLoginNode(request.getSpecialLoginAreaBean())?1:0;
                loginGpIpInfo.isVipInfo = request.getSpecialLoginAreaBean().userIpType == 1 ? 1 : 2;
                Log.d("GetIpInfoInterceptor", "SWITCH_IP specialLoginAreaBean" + "  checkServer  " + loginGpIpInfo);
                proxyServerCheckRequset.deloyLoginIpInfo = loginGpIpInfo;
                checkGpLogin = loginGpIpInfo;
            }
        }
        // Mirrors the GP login section for the special download area, using the
        // public-download-node test.
        if (request.isDownloadGpCheckServer()) {
            if (request.getSpecialDownloadAreaBean() != null && request.getSpecialDownloadAreaBean().getDownloadPort() != null) {
                ProxyServerCheckRequest.GpIpInfo downloadGpIpInfo = new ProxyServerCheckRequest.GpIpInfo();
                downloadGpIpInfo.city = request.getCityId();
                downloadGpIpInfo.ip = request.getSpecialDownloadAreaBean().getDownloadPort().ip;
                downloadGpIpInfo.port = request.getSpecialDownloadAreaBean().getDownloadPort().port;
                downloadGpIpInfo.isPublic = ProxyConfig.getInstance().isPublicDownloadNode(request.getSpecialDownloadAreaBean())?1:0;
                downloadGpIpInfo.isVipInfo = request.getSpecialDownloadAreaBean().userIpType == 1 ? 1 : 2;
                Log.d("GetIpInfoInterceptor", "SWITCH_IP specialDownloadAreaBean" + "  checkServer  " + downloadGpIpInfo);
                proxyServerCheckRequset.deloyDownIpInfo = downloadGpIpInfo;
                checkGpDownload = downloadGpIpInfo;
            }
        }
        // The plain login and download sections use the request's own login and download areas,
        // not the special ones, and send no isPublic.
        if (request.isLoginCheckServer()) {
            if (request.getLoginAreaBean() != null && request.getLoginAreaBean().getDownloadPort() != null) {
                ProxyServerCheckRequest.IpInfo loginIpInfo = new ProxyServerCheckRequest.IpInfo();
                loginIpInfo.city = request.getCityId();
                loginIpInfo.ip = request.getLoginAreaBean().getDownloadPort().ip;
                loginIpInfo.port = request.getLoginAreaBean().getDownloadPort().port;
                loginIpInfo.isVipInfo = request.getLoginAreaBean().userIpType == 1 ? 1 : 2;
                proxyServerCheckRequset.loginIpInfo = loginIpInfo;
                checkLogin = loginIpInfo;
            }
        }
        if (request.isDownloadCheckServer()) {
            if (request.getDownloadAreaBean() != null && request.getDownloadAreaBean().getDownloadPort() != null) {
                ProxyServerCheckRequest.IpInfo downloadIpInfo = new ProxyServerCheckRequest.IpInfo();
                downloadIpInfo.city = request.getCityId();
                downloadIpInfo.ip = request.getDownloadAreaBean().getDownloadPort().ip;
                downloadIpInfo.port = request.getDownloadAreaBean().getDownloadPort().port;
                downloadIpInfo.isVipInfo = request.getDownloadAreaBean().userIpType == 1 ? 1 : 2;
                proxyServerCheckRequset.downloadIpInfo = downloadIpInfo;
                checkDownload = downloadIpInfo;
            }
        }
        Log.d("GetIpInfoInterceptor", "SWITCH_IP checkGame  " + (checkGame != null) + "    checkSpecial  " + checkSpecial +
                " checkLogin     " + (checkLogin != null) + "  checkDownload " + (checkDownload != null) + ",checkGpLogin=" + (checkGpLogin != null) + ",checkGpDownload="+(checkGpDownload != null) + ", proxyServerCheckRequset= " + proxyServerCheckRequset);
        // The check server is contacted only when at least one section was added; otherwise the
        // request is returned unchanged apart from the recorded info.
        if (checkGame != null || checkSpecial || checkLogin != null || checkDownload != null || checkGpLogin != null || checkGpDownload != null) {
            ProxyServerCheckResult checkIp = GSUtil.checkProxyServer(request.getContext(), proxyServerCheckRequset);
            Log.d("GetIpInfoInterceptor", "SWITCH_IP   checkIp" + "     " + checkIp);
            // A null result leaves every node as it was.
            if (checkIp != null) {
                if (checkGame != null && checkIp.gameProxy != null) {
                    ReginBean gameServer = checkIp.gameProxy.buildReginBean();
                    if (gameServer != null) {
                        Log.d("GetIpInfoInterceptor", "SWITCH_IP  checkIp" + "  gameServer     " + gameServer);
                    }
                    if (gameServer != null) {
                        // && binds tighter than ||, so the node is replaced when the returned ip
                        // is non-empty and differs, or the returned port is non-empty and differs.
                        // For example, sending ip X with port P and getting back X with port Q
                        // replaces it, while an empty ip with port P keeps the old node.
                        if (!TextUtils.isEmpty(gameServer.ip) && !TextUtils.equals(gameServer.ip, request.getGameReginBean().ip) || !TextUtils.isEmpty(gameServer.port) && !TextUtils.equals(gameServer.port, request.getGameReginBean().port)) {
                            // The returned node takes the request's city id and becomes the only
                            // load target for that city, so later lookups in intercept2 pick it
                            // up.
                            gameServer.id = request.getCityId();
                            List<ReginBean> reginBeans = new ArrayList<>();
                            reginBeans.add(gameServer);
                            info += ":new-" + gameServer.id + ":" + gameServer.ip +":" + gameServer.port;
                            ProxyConfig.getInstance().putLoadTargets(request.getCityId(), reginBeans);
                            request = request.toBuilder()
                                    .setIpAvailableChange(true)
                                    .setGameReginBean(gameServer)
                                    .build();
                        }
                    }
                }

                if (checkSpecial && checkIp.specialProxy != null) {
                    ReginBean specialProxy = checkIp.specialProxy.buildReginBean();
                    Log.d("GetIpInfoInterceptor", "SWITCH_IP  checkIp" + " specialProxy     " + specialProxy);
                    if (specialProxy != null) {
                        // Same replacement rule as the game node, keyed by cityIdSpecial.
                        if (!TextUtils.isEmpty(specialProxy.ip) && !TextUtils.equals(specialProxy.ip, request.getSpecialReginBean().ip) || !TextUtils.isEmpty(specialProxy.port) && !TextUtils.equals(specialProxy.port, request.getSpecialReginBean().port)) {
                            specialProxy.id = request.getCityIdSpecial();
                            List<ReginBean> reginBeans = new ArrayList<>();
                            reginBeans.add(specialProxy);
                            // Written back into the ploy targets the special node was read from.
                            ProxyConfig.getInstance().putPloyTargets(request.getCityIdSpecial(), reginBeans);
                            request = request.toBuilder()
                                    .setIpAvailableChange(true)
                                    .setSpecialReginBean(specialProxy)
                                    .build();
                        }
                    }
                }
                if (checkGpLogin != null && checkIp.deloylogin != null) {
                    // The result must pass isValid, but unlike the game node an empty returned ip
                    // or port counts as different from the one sent.
                    LoginAreaBean gpLogin = checkIp.deloylogin.buildReginBean().toLoginAreaBean();
                    if (gpLogin.isValid()) {
                        if (!TextUtils.equals(gpLogin.getDownloadPort().ip, checkGpLogin.ip) || !TextUtils.equals(gpLogin.getDownloadPort().port, checkGpLogin.port)) {
                            boolean isPublic = checkGpLogin.isPublic == 1;
                            Log.d("GetIpInfoInterceptor", "SWITCH_IP checkSpecialLogin: isPublic=" + isPublic + ",gpLogin=" + gpLogin + ",cityid=" + request.getCityId());
                            // A public node is stored under "gpLoginNodePub" in the shared public
                            // node map. A non-public one replaces the city's "gpLoginNode" ACL
                            // entry only if that entry already exists, in a new box that keeps the
                            // old ignorePublic flag.
                            if (isPublic) {
                                Map<String, ReginBean> map = ProxyConfig.getInstance().getPublicNodes();
                                map.put("gpLoginNodePub", checkIp.deloylogin.buildReginBean());
                                ProxyConfig.getInstance().putPublicNodes(map);
                            } else {
                                Map<String, GpReginBean> gpAclNodes = ProxyConfig.getInstance().getGpAclNodes(request.getCityId());
                                if (gpAclNodes != null) {
                                    if (gpAclNodes.containsKey("gpLoginNode")) {
                                        GpReginBean gpDelpoyNode = gpAclNodes.get("gpLoginNode");
                                        if (gpDelpoyNode != null) {
                                            GpReginBean box = new GpReginBean(gpDelpoyNode.getIgnorePublic());
                                            box.setReginBean(checkIp.deloylogin.buildReginBean());
                                            gpAclNodes.put("gpLoginNode", box);
                                            ProxyConfig.getInstance().putGpAclNodes(request.getCityId(), gpAclNodes);
                                        }
                                    }
                                }
                            }
                            request = request.toBuilder()
                                    .setIpAvailableChange(true)
                                    .setSpecialLoginAreaBean(gpLogin)
                                    .build();
                        }
                    }
                }
                if (checkGpDownload != null && checkIp.deloydown != null) {
                    // Handled like the GP login result, but stored under "gpDownNodePub" or
                    // "gpDownNode".
                    DownloadAreaBean gpDownload = checkIp.deloydown.buildReginBean().toDownloadAreaBean();
                    if (gpDownload.isValid()) {
                        if (!TextUtils.equals(gpDownload.getDownloadPort().ip, checkGpDownload.ip) || !TextUtils.equals(gpDownload.getDownloadPort().port, checkGpDownload.port)) {
                            boolean isPublic = checkGpDownload.isPublic == 1;
                            Log.d("GetIpInfoInterceptor", "SWITCH_IP checkSpecialDownload: isPublic=" + isPublic + ",gpDownload=" + gpDownload + ",cityid=" + request.getCityId());
                            if (isPublic) {
                                Map<String, ReginBean> map = ProxyConfig.getInstance().getPublicNodes();
                                map.put("gpDownNodePub", checkIp.deloydown.buildReginBean());
                                ProxyConfig.getInstance().putPublicNodes(map);
                            } else {
                                Map<String, GpReginBean> gpAclNodes = ProxyConfig.getInstance().getGpAclNodes(request.getCityId());
                                if (gpAclNodes != null) {
                                    if (gpAclNodes.containsKey("gpDownNode")) {
                                        GpReginBean gpDelpoyNode = gpAclNodes.get("gpDownNode");
                                        if (gpDelpoyNode != null) {
                                            GpReginBean box = new GpReginBean(gpDelpoyNode.getIgnorePublic());
                                            box.setReginBean(checkIp.deloydown.buildReginBean());
                                            gpAclNodes.put("gpDownNode", box);
                                            ProxyConfig.getInstance().putGpAclNodes(request.getCityId(), gpAclNodes);
                                        }
                                    }
                                }
                            }
                            request = request.toBuilder()
                                    .setIpAvailableChange(true)
                                    .setSpecialDownloadAreaBean(gpDownload)
                                    .build();
                        }
                    }
                }
                boolean updatePortPkg = false;
                boolean updatePortLogin = false;
                // Login and download ports are changed in place on the request's beans, not by
                // rebuilding. The flags record which one changed so that only that one is
                // persisted and marked.
                if (checkLogin != null &&  checkIp.loginPort != null) {
                    LoginAreaBean.DownloadPort loginPort = checkIp.loginPort;
                    if (loginPort != null) {
                        if (!TextUtils.isEmpty(loginPort.ip) && !TextUtils.equals(loginPort.ip, request.getLoginAreaBean().getDownloadPort().ip) || !TextUtils.isEmpty(loginPort.port) && !TextUtils.equals(loginPort.port, request.getLoginAreaBean().getDownloadPort().port)) {
                            request.getLoginAreaBean().resetUserDownloadPort(loginPort);
                            updatePortLogin = true;
                        }
                    }
                }
                if (checkDownload != null && checkIp.downloadPort != null) {
                    DownloadAreaBean.DownloadPort downloadPort = checkIp.downloadPort;
                    if (downloadPort != null) {
                        if (!TextUtils.isEmpty(downloadPort.ip) && !TextUtils.equals(downloadPort.ip, request.getDownloadAreaBean().getDownloadPort().ip) || !TextUtils.isEmpty(downloadPort.port) && !TextUtils.equals(downloadPort.port, request.getDownloadAreaBean().getDownloadPort().port)) {
                            request.getDownloadAreaBean().resetUserDownloadPort(downloadPort);
                            updatePortPkg = true;
                        }
                    }
                }
                // With a package name, changed areas are written into the package's app extra
                // record inside one database transaction. The JSON for the side that did not
                // change is null and its stored field is kept, and a missing record is not
                // created.
                if (!TextUtils.isEmpty(pkg)) {
                    if (updatePortLogin || updatePortPkg) {
                        Context appContext = request.getContext();
                        // Both JSON strings are built before the transaction and captured as final
                        // locals for the Runnable.
                        String dArea = updatePortLogin ? JsonUtil.toLoginAreaJson(request.getLoginAreaBean()) : null;
                        String xArea = updatePortPkg ? JsonUtil.toDownloadAreaJson(request.getDownloadAreaBean()) : null;
                        AppRepository.getInstance(request.getContext()).getDatabase().runInTransaction(new Runnable() {
                            @Override
                            public void run() {
                                AppExtraBean appExtraBean = AppRepository.getInstance(appContext).getAppExtra(pkg);
                                if (appExtraBean != null) {
                                    if (!TextUtils.isEmpty(dArea)) {
                                        appExtraBean.setDArea(dArea);
                                    }
                                    if (!TextUtils.isEmpty(xArea)) {
                                        appExtraBean.setXArea(xArea);
                                    }
                                    AppRepository.getInstance(appContext).addAppExtra(appExtraBean);
                                }
                            }
                        });
                    }
                }
                // Needed for port-only changes because the beans were changed in place, so nothing
                // above set ipAvailableChange for them.
                if (updatePortPkg || updatePortLogin) {
                    request = request.toBuilder()
                            .setIpAvailableChange(true)
                            .build();
                }
                ProxyDelayService.logLong("GetIpInfoInterceptor", "checkProxyServer" + " change request:" + request);
            }
        }
        // Recorded for the package on every path that gets past the main-thread check, whether or
        // not a check was sent.
        ProcessManager.setGameIPRecheckState(pkg, info);
        return request;
    }

    /**
     * Sets userIpType in place on the login and download beans. It is 2 when the user is neither
     * VIP nor on a temporary VIP grant and the bean has a common entry, otherwise 1 when the bean
     * has a vip entry. If the matching entry is null the type is left unchanged; for example, a
     * non-VIP bean whose common is null keeps its old type.
     */
    public void applyUserIpType(Request2 request) {
        if (!UserInfoHelper.getInstance().isVip(request.getContext()) && !request.isTempUseVip()) {
            if (request.getLoginAreaBean() != null) {
                if (request.getLoginAreaBean().common != null) {
                    request.getLoginAreaBean().userIpType = 2;
                }
            }

            if (request.getDownloadAreaBean() != null) {
                if (request.getDownloadAreaBean().common != null) {
                    request.getDownloadAreaBean().userIpType = 2;
                }
            }
        }else{
            if (request.getLoginAreaBean() != null) {
                if (request.getLoginAreaBean().vip != null) {
                    request.getLoginAreaBean().userIpType = 1;
                }
            }

            if (request.getDownloadAreaBean() != null) {
                if (request.getDownloadAreaBean().vip != null) {
                    request.getDownloadAreaBean().userIpType = 1;
                }
            }
        }
    }
}
