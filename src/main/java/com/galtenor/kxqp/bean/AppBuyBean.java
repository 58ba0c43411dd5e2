/*
 * Checks whether the current user has bought an app. packageName and the encrypted detail string
 * are set from outside. initData decrypts detail and parses its pkg, rid and name into a
 * DAppBuyBean. isBuy then compares that rid with the current user id and that pkg with
 * packageName, and returns false until initData has succeeded.
 */
package com.galtenor.kxqp.bean;

import android.content.Context;

import com.galtenor.kxqp.gs.util.LogUtil2;
import com.galtenor.kxqp.gs.util.UserInfoHelper;
import com.galtenor.kxqp.gs.util.VipUtil;

import org.json.JSONException;
import org.json.JSONObject;

public class AppBuyBean {

    private static final String TAG = "AppBuyBean";

    public static final String TYPE_KEY_MAIN = "main";

    public String packageName;

    public String detail = "";

    public DAppBuyBean mDAppBuyBean;

    @Override
    public String toString() {
        return "AppBuyBean{" +
                "packageName='" + packageName + '\'' +
                ", detail='" + detail + '\'' +
                ", mDAppBuyBean=" + mDAppBuyBean +
                '}';
    }

    /**
     * Two beans match only when both are non-null and their packageName and detail are both
     * non-null and equal, so two beans with null names compare as different.
     */
    public static boolean contentSame(AppBuyBean appBuyBean, AppBuyBean appBuyBean1) {
        if (appBuyBean == null || appBuyBean1 == null) {
            return false;
        }

        if (appBuyBean.packageName == null || appBuyBean1.packageName == null) {
            return false;
        }

        if (appBuyBean.detail == null || appBuyBean1.detail == null) {
            return false;
        }

        return appBuyBean.packageName.equals(appBuyBean1.packageName) &&
                appBuyBean.detail.equals(appBuyBean1.detail);
    }

    public void initData() {
        if (detail != null) {
            String json = VipUtil.decryptSharedJson(detail);
            try {
                JSONObject jsonObject = new JSONObject(json);
                LogUtil2.d(TAG, "initData  jsonObject:" + jsonObject);

                // optString gives an empty string for a missing key, so these fields are never
                // null after a successful parse, and a missing rid simply fails the later match.
                String packageName = jsonObject.optString("pkg");
                String rid = jsonObject.optString("rid");
                String name = jsonObject.optString("name");

                DAppBuyBean dAppBuyBean = new DAppBuyBean();
                dAppBuyBean.packageName = packageName;
                dAppBuyBean.rid = rid;
                dAppBuyBean.appName = name;

                mDAppBuyBean = dAppBuyBean;
                LogUtil2.d(TAG, "initData  mDAppBuyBean:" + mDAppBuyBean);

            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

    }

    public boolean isBuy(Context context) {

        LogUtil2.d(TAG, "isBuy ");
        if(mDAppBuyBean == null || mDAppBuyBean.packageName == null || mDAppBuyBean.rid == null) {
            return false;
        }

        if(packageName == null){
            return false;
        }

        // Example: user id "123" with decoded rid "123" and pkg equal to packageName gives true;
        // any other rid, or a null id, gives false.
        String rid = UserInfoHelper.getInstance().getUserId(context);
        LogUtil2.d(TAG, "isBuy rid" + rid);

        LogUtil2.d(TAG, "isBuy rid" + rid + " rid1:" + mDAppBuyBean.rid);
        LogUtil2.d(TAG, "isBuy pkg" + mDAppBuyBean.packageName + " pkg1:" + packageName);
        return rid != null && rid.equals(mDAppBuyBean.rid) &&
                packageName.equals(mDAppBuyBean.packageName);
    }

    class DAppBuyBean {
        public String packageName;
        public String rid;
        public String appName;

        @Override
        public String toString() {
            return "DAppBuyBean{" +
                    "packageName='" + packageName + '\'' +
                    ", rid='" + rid + '\'' +
                    ", appName='" + appName + '\'' +
                    '}';
        }
    }
}
