/*
 * Builds form-encoded query strings for two search endpoints and sends them through
 * NetworkUtil.post, returning its NetResponse unchanged. One instance, created eagerly, is shared
 * through newInstance.
 */
package com.example.searchlibrary;

import android.util.Log;

import com.galtenor.kxqp.util.info.TransformationData;

public class SearchUtil {
    private static SearchUtil searchUtil = new SearchUtil();

    private String query = null;
    private String location = null;

    private SearchUtil() {
    }

    public static SearchUtil newInstance() {
        return searchUtil;
    }

    public NetworkUtil.NetResponse queryFromCDN(String q, String r, String otherInput) {
        String strUrl = "https://api.search-service.example/v1/rank/search";
        // otherInput is appended raw after the encoded q and r, so a caller adding fields must
        // supply its own leading "&" and its own encoding.
        String input = "q=" + urlEncode(q) + "&r=" + urlEncode(r) + otherInput;
        return NetworkUtil.post(strUrl, input);
    }

    public NetworkUtil.NetResponse queryKeyFromCDN(String q, int size) {
        String input = "q=" + urlEncode(q) + "&size=" + urlEncode("" + size);
        Log.d("SearchUtil", "searchKeyCache: query = " + q + " size:" + size + " request:" + input);
        return NetworkUtil.post("https://api.search-service.example/rank/searchsimple", input);
    }

    public void setLocation(String location) {
        this.location = location;
    }

    public static String urlEncode(String str) {
        return TransformationData.urlEncode(str, "null");
    }
}
