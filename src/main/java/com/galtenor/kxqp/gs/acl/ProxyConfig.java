/*
 * Holds the app-wide proxy configuration: per-city load and ploy target lists, per-city GP ACL
 * node maps, shared public nodes, per-city status codes, flags, a sorted region list and a newss
 * number. from() parses a JSON config string into a fresh instance for the given cities. apply()
 * runs from() and copies that result's maps into the singleton only when isIncomplete() reports
 * false. getLoginArea() and getDownloadArea() pick a city's own node and fall back to the public
 * nodes. Writers are synchronized, while getters read without the lock.
 */
package com.galtenor.kxqp.gs.acl;

import android.text.TextUtils;
import android.util.Log;

import com.mibelor.ab_builder.config.AbTestConfig;
import com.galtenor.kxqp.gs.bean.CityBean;
import com.galtenor.kxqp.gs.bean.DownloadAreaBean;
import com.galtenor.kxqp.gs.bean.GpReginBean;
import com.galtenor.kxqp.gs.bean.LoginAreaBean;
import com.galtenor.kxqp.gs.bean.ReginBean;
import com.galtenor.kxqp.gs.util.JsonUtil;
import com.galtenor.kxqp.gs.util.ListUtil;
import com.galtenor.kxqp.gs.util.LogUtil2;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ProxyConfig {

    /**
     * City id → target list parsed from the "loadTarget" object. LinkedHashMap keeps the order in
     * which from() visited the cities.
     */
    private Map<String, List<ReginBean>> loadTargets = new LinkedHashMap<>();
    private Map<String, List<ReginBean>> ployTargets = new LinkedHashMap<>();
    /**
     * City id → named nodes; this class reads the "gpLoginNode" and "gpDownNode" entries.
     */
    private Map<String, Map<String, GpReginBean>> gpAclNodes = new ConcurrentHashMap<>();
    /**
     * Shared nodes keyed by name; this class reads "gpLoginNodePub" and "gpDownNodePub".
     */
    private Map<String, ReginBean> publicNodes = new ConcurrentHashMap<>();
    private Map<String, Integer> statuses = new HashMap<>();
    /**
     * Only putFlag() writes this map, and apply() never replaces it, so flags survive a config
     * reload.
     */
    private Map<String, Boolean> flags = new HashMap<>();
    /**
     * Volatile so the unsynchronized getRegions() sees the latest list reference assigned by
     * loadRegions() or sortRegions().
     */
    private volatile List<ReginBean> regions = new ArrayList<>();

    /**
     * Parsed from "newss" with optInt, so it is 0 when the key is missing or not numeric.
     */
    private int newSs;

    private ProxyConfig() {
    }

    /**
     * The Holder class creates the instance when it is first used.
     */
    public static ProxyConfig getInstance() {
        return Holder.instance;
    }

    /**
     * Parses into a separate object first, so a config that fails or comes out incomplete leaves
     * the current maps untouched. Flags and regions are never replaced here. Returns this in both
     * cases, for chaining.
     */
    public synchronized ProxyConfig apply(List<CityBean> cityBeans, String config) {
        LogUtil2.i("ProxyConfig", "ProxyConfig/apply() called with: thread = 【" + Thread.currentThread() + "】, cityBeans = 【" + cityBeans + "】, config = 【" + config + "】");
        ProxyConfig proxyConfig = from(cityBeans, config);
        if (proxyConfig.isIncomplete()) {
            return this;
        }
        loadTargets = proxyConfig.loadTargets;
        ployTargets = proxyConfig.ployTargets;
        gpAclNodes = proxyConfig.gpAclNodes;
        publicNodes = proxyConfig.publicNodes;
        statuses = proxyConfig.statuses;
        newSs = proxyConfig.newSs;
        return this;
    }

    public synchronized void putLoadTargets(String cityId, List<ReginBean> reginBeans) {
        loadTargets.put(cityId, reginBeans);
    }

    public synchronized void putPloyTargets(String cityId, List<ReginBean> reginBeans) {
        ployTargets.put(cityId, reginBeans);
    }

    public synchronized void putStatus(String cityId, Integer status) {
        statuses.put(cityId, status);
    }

    /**
     * An empty city id or a null map is ignored, because ConcurrentHashMap rejects null keys and
     * values.
     */
    public synchronized void putGpAclNodes(String cityId, Map<String, GpReginBean> nodeBeanMap) {
        if (TextUtils.isEmpty(cityId) || nodeBeanMap == null) {
            return;
        }
        gpAclNodes.put(cityId, nodeBeanMap);
    }

    /**
     * Merges into the existing map, so entries with the same name are overwritten and other
     * entries stay.
     */
    public synchronized void putPublicNodes(Map<String, ReginBean> nodeBeanMap) {
        if (nodeBeanMap == null) {
            return;
        }
        publicNodes.putAll(nodeBeanMap);
    }

    /**
     * Returns an empty instance, which isIncomplete() reports as incomplete, when the config or
     * the city list is empty. Only cities in cityBeans are read, so JSON keys for other cities are
     * ignored. Malformed JSON lands in the catch, and the instance is returned with whatever was
     * filled before the exception.
     */
    public static ProxyConfig from(List<CityBean> cityBeans, String config) {
        LogUtil2.i("ProxyConfig", "ProxyConfig/from() called with: thread = 【" + Thread.currentThread() + "】, cityBeans = 【" + cityBeans + "】, config = 【" + config + "】");
        ProxyConfig proxyConfig = new ProxyConfig();
        if (TextUtils.isEmpty(config) || ListUtil.isEmpty(cityBeans)) {
            return proxyConfig;
        }
        try {
            JSONObject jsonObject = new JSONObject(config);

            JSONObject loadTargetJO = jsonObject.optJSONObject("loadTarget");
            JSONObject ployTargetJO = jsonObject.optJSONObject("ployTarget");
            JSONObject gpAclNodesJO = jsonObject.optJSONObject("gpAclNodes");
            JSONObject publicGpAclNodeJO = jsonObject.optJSONObject("publicGpAclNode");
            JSONObject statusesJO = jsonObject.optJSONObject("status");

            proxyConfig.newSs = jsonObject.optInt("newss");

            for (int i = 0; i < cityBeans.size(); i++) {
                CityBean cityBean = cityBeans.get(i);
                if (loadTargetJO != null) {
                    // optJSONArray gives null when this city has no key, and that null is passed
                    // on to the parser as is.
                    JSONArray cityJA = loadTargetJO.optJSONArray(cityBean.getId());
                    List<ReginBean> reginBeans = JsonUtil.parseProxyConfig(cityJA, cityBean.getId());
                    proxyConfig.putLoadTargets(cityBean.getId(), reginBeans);
                }
                if (ployTargetJO != null) {
                    JSONArray cityJA = ployTargetJO.optJSONArray(cityBean.getId());
                    List<ReginBean> reginBeans = JsonUtil.parseProxyConfig(cityJA, cityBean.getId());
                    proxyConfig.putPloyTargets(cityBean.getId(), reginBeans);
                }
                if (gpAclNodesJO != null) {
                    JSONObject nodesJO = gpAclNodesJO.optJSONObject(cityBean.getId());
                    Log.d("ProxyConfig", "from: cityId=" + cityBean.getId() + ",nodes=" + nodesJO);
                    Map<String, GpReginBean> nodeBeanMap = JsonUtil.parseGpNodes(nodesJO, cityBean.getId());
                    proxyConfig.putGpAclNodes(cityBean.getId(), nodeBeanMap);
                }
                if (statusesJO != null) {
                    // optInt gives 0 for a missing city, so every city gets an entry. Example:
                    // "status" {"12":1} with cities 12 and 15 yields {12=1, 15=0}.
                    Integer status = statusesJO.optInt(cityBean.getId());
                    proxyConfig.putStatus(cityBean.getId(), status);
                }
            }
            Log.d("ProxyConfig", "from: gpAclPubNodes=" + publicGpAclNodeJO);
            // Public nodes are global, so they are parsed once after the per-city loop.
            if (publicGpAclNodeJO != null) {
                Map<String, ReginBean> publicNodes = JsonUtil.parsePublicNodes(publicGpAclNodeJO);
                proxyConfig.putPublicNodes(publicNodes);
            }
        } catch (JSONException e) {
            e.printStackTrace();
            Log.e("ProxyConfig", "apply: ex = [ " + e + "]");
        }
        return proxyConfig;
    }

    public synchronized void putFlag(String key, boolean value) {
        flags.put(key, value);
    }

    public synchronized ProxyConfig loadRegions(String json) {
        if (TextUtils.isEmpty(json)) {
            return this;
        }
        // A new chain per call is required because RegionProcessChain advances an internal index
        // that is never reset.
        RegionProcessChain chain = new RegionProcessChain();
        chain.addProcessor(new SortProcessor());

        // Replaced by a new list, so views obtained earlier from getRegions() keep the old content.
        regions = new ArrayList<>(chain.process(JsonUtil.parseRegionList(json)));
        return this;
    }

    /**
     * SortProcessor sorts a copy, so this assigns a new list and leaves earlier getRegions() views
     * with the old order.
     */
    public synchronized ProxyConfig sortRegions() {
        if (ListUtil.isEmpty(regions)) {
            return this;
        }
        RegionProcessChain chain = new RegionProcessChain();
        chain.addProcessor(new SortProcessor());
        regions = chain.process(regions);
        return this;
    }

    public List<ReginBean> getRegions() {
        return Collections.unmodifiableList(regions);
    }

    /**
     * These views read the live map, so later put calls show through them. apply() swaps in a new
     * map, though, and a view taken before that keeps showing the old one.
     */
    public Map<String, List<ReginBean>> getLoadTargets() {
        return Collections.unmodifiableMap(loadTargets);
    }

    public Map<String, List<ReginBean>> getPloyTargets() {
        return Collections.unmodifiableMap(ployTargets);
    }

    /**
     * Returns null for an empty id or an unknown city. Otherwise it returns the stored map itself.
     */
    public Map<String, GpReginBean> getGpAclNodes(String cityId) {
        if (TextUtils.isEmpty(cityId)) {
            return null;
        }
        return gpAclNodes.get(cityId);
    }

    /**
     * Returns the live ConcurrentHashMap, not a read-only view, so callers can modify it.
     */
    public Map<String, ReginBean> getPublicNodes() {
        return publicNodes;
    }

    public Map<String, Integer> getStatuses() {
        return Collections.unmodifiableMap(statuses);
    }

    /**
     * The A/B test override forces 1 whatever value was parsed.
     */
    public int getNewSs() {
        if (AbTestConfig.forceNewSs()) {
            return 1;
        }
        return newSs;
    }

    public Map<String, Boolean> getFlags() {
        return Collections.unmodifiableMap(flags);
    }

    /**
     * gpAclNodes and publicNodes are not checked, so a config without them still counts as
     * complete.
     */
    public boolean isIncomplete() {
        return ListUtil.isEmpty(loadTargets) || ListUtil.isEmpty(ployTargets)
                || ListUtil.isEmpty(statuses);
    }

    /**
     * The city's "gpLoginNode" is used when its ReginBean has ip, port, key and pwd. Otherwise, or
     * when the converted port is not valid, it falls back to the public "gpLoginNodePub", unless
     * the city node's usePubConfig() is false. With no city node, the fallback stays allowed.
     * Example: city node present, usePubConfig false and key empty gives null. The result is null
     * when neither node is available.
     */
    public LoginAreaBean getLoginArea(String cityId) {
        LoginAreaBean loginAreaBean = null;
        Map<String, GpReginBean> nodes = getGpAclNodes(cityId);

        //是否使用公共配置
        boolean usePubSpecialLogin = true;

        if (nodes != null) {
            GpReginBean gpReginBean = nodes.get("gpLoginNode");
            if (gpReginBean != null) {
                usePubSpecialLogin = gpReginBean.usePubConfig();
                if (isValidNode(gpReginBean.getReginBean())) {
                    loginAreaBean = gpReginBean.getReginBean().toLoginAreaBean();
                    Log.d("ProxyConfig", "parseSpecialLoginArea,cityId=" + cityId + ",ip=" + loginAreaBean.getDownloadPort().ip + ",port=" + loginAreaBean.getDownloadPort().port);
                }
            }
        }
        Log.d("ProxyConfig", "intercept: parsePublicSpecial,usePubSpecialLogin=" + usePubSpecialLogin);
        if ((loginAreaBean == null || !loginAreaBean.getDownloadPort().isValid()) && usePubSpecialLogin) {
            // Reads the singleton's public nodes through getInstance(), not this object's.
            ReginBean reginBean = ProxyConfig.getInstance().getPublicNodes().get("gpLoginNodePub");
            if (reginBean != null) {
                loginAreaBean = reginBean.toLoginAreaBean();
                Log.d("ProxyConfig", "parsePublicSpecialLoginArea,cityId=" + cityId + ",ip=" + loginAreaBean.getDownloadPort().ip + ",port=" + loginAreaBean.getDownloadPort().port);
            }
        }

        return loginAreaBean;
    }

    /**
     * Same resolution as getLoginArea(), using "gpDownNode" and the public "gpDownNodePub".
     */
    public DownloadAreaBean getDownloadArea(String cityId) {
        DownloadAreaBean downloadLoginAreaBean = null;
        Map<String, GpReginBean> nodes = getGpAclNodes(cityId);

        //是否使用公共配置
        boolean usePubSpecialDown = true;
        if (nodes != null) {
            GpReginBean gpReginBean = nodes.get("gpDownNode");
            if (gpReginBean != null) {
                usePubSpecialDown = gpReginBean.usePubConfig();
                if (isValidNode(gpReginBean.getReginBean())) {
                    downloadLoginAreaBean = gpReginBean.getReginBean().toDownloadAreaBean();
                    Log.d("ProxyConfig", "parseSpecialDownloadArea,cityId=" + cityId + ",ip=" + downloadLoginAreaBean.getDownloadPort().ip + ",port=" + downloadLoginAreaBean.getDownloadPort().port);
                }
            }
        }

        if ((downloadLoginAreaBean == null || !downloadLoginAreaBean.getDownloadPort().isValid()) && usePubSpecialDown) {
            ReginBean reginBean = ProxyConfig.getInstance().getPublicNodes().get("gpDownNodePub");
            if (reginBean != null) {
                downloadLoginAreaBean = reginBean.toDownloadAreaBean();
                Log.d("ProxyConfig", "parsePublicSpecialDownloadArea,cityId=" + cityId + ",ip=" + downloadLoginAreaBean.getDownloadPort().ip + ",port=" + downloadLoginAreaBean.getDownloadPort().port);
            }
        }

        return downloadLoginAreaBean;
    }

    /**
     * Matches on ip, port and key only, not pwd. TextUtils.equals treats two nulls as equal. The
     * result is false when the public node, the area or its port is missing.
     */
    public boolean isPublicLoginNode(LoginAreaBean areaBean) {
        ReginBean reginBean = getPublicNodes().get("gpLoginNodePub");
        return reginBean!=null && areaBean!=null && areaBean.getDownloadPort()!=null
                && TextUtils.equals(reginBean.ip, areaBean.getDownloadPort().ip)
                && TextUtils.equals(reginBean.port, areaBean.getDownloadPort().port)
                && TextUtils.equals(reginBean.key, areaBean.getDownloadPort().key);
    }

    public boolean isPublicDownloadNode(DownloadAreaBean areaBean) {
        ReginBean reginBean = getPublicNodes().get("gpDownNodePub");
        return reginBean!=null && areaBean!=null && areaBean.getDownloadPort()!=null
                && TextUtils.equals(reginBean.ip, areaBean.getDownloadPort().ip)
                && TextUtils.equals(reginBean.port, areaBean.getDownloadPort().port)
                && TextUtils.equals(reginBean.key, areaBean.getDownloadPort().key);
    }

    /**
     * A node counts as usable only if it is non-null and all four of ip, port, key and pwd are
     * non-empty.
     */
    protected boolean isValidNode(ReginBean reginBean) {
        return reginBean != null
                && !TextUtils.isEmpty(reginBean.ip)
                && !TextUtils.isEmpty(reginBean.port)
                && !TextUtils.isEmpty(reginBean.key)
                && !TextUtils.isEmpty(reginBean.pwd);
    }

    /**
     * The instance is created when Holder is first initialized, and the JVM runs class
     * initialization only once.
     */
    static class Holder {
        private static ProxyConfig instance = new ProxyConfig();
    }
}
