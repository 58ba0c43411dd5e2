/*
 * Runs a game search against the server's rank/searchapp endpoint and reports the parsed games
 * through a ResultCallback. requestSearch does the whole chain on an io thread: it gathers
 * version, channel and uid values, URL-encodes them into form parameters, and posts them with the
 * query through postForm. fetchJsonObject trims the response to its outer JSON object, and
 * parseGame turns each entry of the "data" array into a bean. The success flag and the list are
 * then posted to the main thread, so the callback runs there.
 */
package com.galtenor.game.collection.search.result;

import android.content.Context;
import android.content.SharedPreferences;

import android.net.Uri;

import com.galtenor.kxqp.GameUtil;
import com.galtenor.kxqp.GameUtilBuild;
import com.galtenor.game.collection.bean.CollectionSearchGameBean;
import com.galtenor.kxqp.gs.thpool.ThreadPool;
import com.galtenor.kxqp.gs.util.ServerUrls;

import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SearchResultRepository implements SearchResultPresenter {

    private Context context;
    /**
     * May be null, in which case requestSearch does the work but delivers nothing.
     */
    private SearchResultCallbacks.ResultCallback callback;

    public SearchResultRepository(Context context, SearchResultCallbacks.ResultCallback callback) {
        this.context = context;
        this.callback = callback;
    }

    // Runs the search on an io thread and delivers the result on the main thread
    public void requestSearch(String regx) {
        ThreadPool.io(new Runnable() {
            @Override
            public void run() {
                List<CollectionSearchGameBean> result = new ArrayList<>();
                boolean resultNormal;
                int subvc = GameUtil.getVersionCode(context);
                String subvn = GameUtil.getApkVersionName(context);
                int chid = GameUtilBuild.getMainChId(context);
                int subchid = GameUtilBuild.getSubChId(context);
                // Reads the uid stored in the "userInfo" preferences; MODE_MULTI_PROCESS asks for
                // values written by other processes to be reloaded.
                SharedPreferences userInfo = context.getSharedPreferences(
                        "userInfo", Context.MODE_MULTI_PROCESS);
                // A missing uid stays null, and encoding it below throws, which the catch reports
                // as a failed search.
                String uid = userInfo.getString("uid", null);
                try {
                    // Each value is URL-encoded as UTF-8 and any + produced for a space is
                    // rewritten to %20, so "a b" goes out as a%20b.
                    String stringSupportMulti = URLEncoder.encode("1", "UTF-8").replaceAll("\\+",
                            "%20");
                    String stringVc = URLEncoder.encode("" + subvc, "UTF-8").replaceAll("\\+",
                            "%20");
                    String stringVn = URLEncoder.encode(subvn, "UTF-8").replaceAll("\\+",
                            "%20");
                    String stringChild = URLEncoder.encode("" + chid, "UTF-8").replaceAll("\\+",
                            "%20");
                    String stringSubchid = URLEncoder.encode("" + subchid, "UTF-8")
                            .replaceAll("\\+", "%20");
                    String stringControlApi = URLEncoder.encode("1", "UTF-8").replaceAll(
                            "\\+", "%20");
                    String stringIsFromDomestic = URLEncoder.encode("1", "UTF-8").replaceAll(
                            "\\+", "%20");
                    String stringUid = URLEncoder.encode(uid, "UTF-8").replaceAll("\\+", "%20");
                    // Each pair starts with & because this string is appended directly after the q
                    // and r parameters.
                    String params = "&supportMulti=" + stringSupportMulti
                            + "&vc=" + stringVc
                            + "&vn=" + stringVn
                            + "&child=" + stringChild
                            + "&subchid=" + stringSubchid
                            + "&controlapi=" + stringControlApi
                            + "&isFromDomestic=" + stringIsFromDomestic
                            + "&uid=" + stringUid;
                    // The second argument becomes the r parameter and is sent empty here.
                    JSONObject jsoPutRoot = fetchJsonObject(regx, "", params);
                    if (jsoPutRoot != null) {
                        JSONArray data = jsoPutRoot.optJSONArray("data");
                        JSONObject point;
                        // If the response has no "data" array, optJSONArray gives null and
                        // data.length() throws, which ends in a failed result.
                        for (int i = 0;i < data.length();i++) {
                            point = data.getJSONObject(i);
                            // parseGame can return null, and such an entry is still added to the
                            // list.
                            result.add(parseGame(point));
                        }
                        resultNormal = true;
                    } else {
                        resultNormal = false;
                    }
                } catch (Exception e) {
                    resultNormal = false;
                    e.printStackTrace();
                }
                // Copied into a final local so the anonymous Runnable can capture it.
                final boolean result1 = resultNormal;
                ThreadPool.mainThread(new Runnable() {
                    @Override
                    public void run() {
                        if (callback != null) {
                            // On failure the list can still hold entries parsed before the
                            // exception, delivered alongside a false flag.
                            callback.onResult(result1, result);
                        }
                    }
                });
            }
        });
    }

    //> 反馈网络请求结果
    private JSONObject fetchJsonObject(String regx, String pkgList, String params) {
        String resultStr = null;
        JSONObject jsoPutRoot = null;
        String stringFilter = regx;
        String stringParam = pkgList;
        // String.valueOf turns a null query into the text null before Uri.encode escapes it.
        String encodeFilter = Uri.encode(String.valueOf(stringFilter));
        String encodeParam = Uri.encode(String.valueOf(stringParam));
        // The body is q=<query>&r=<param> followed by the fixed parameters built in requestSearch.
        resultStr = postForm(
                ServerUrls.apiHost + "rank/searchapp",
                "q=" + encodeFilter + "&r=" + encodeParam + params);
        if(resultStr != null) {
            try {
                // keep only the outermost JSON object of the response
                int start = resultStr.indexOf('{');
                // For a body like cb({"data":[]}) followed by a newline, start and end select
                // {"data":[]}; with no opening brace, indexOf gives -1 and substring throws, which
                // is caught below so null is returned.
                int end = resultStr.lastIndexOf('}');
                resultStr = resultStr.substring(start, end + 1);
                jsoPutRoot = new JSONObject(resultStr);
            } catch (JSONException e) {
                e.printStackTrace();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        // Null when the request failed or the body held no parsable object.
        return jsoPutRoot;
    }

    private String postForm(String url, String param) {
        URL i_url;
        HttpURLConnection i_httpURLConnection = null;
        DataOutputStream i_out = null;
        BufferedReader i_reader = null;
        StringBuffer i_strBuf;
        String i_sCurrentLine = "";
        String i_sTotalString = "";
        String i_responseMsg = "";
        try {
            i_url = new URL(url);
            i_httpURLConnection = (HttpURLConnection) i_url.openConnection();
            // Output is enabled so the form body can be written, and caching is off so each search
            // reaches the server.
            i_httpURLConnection.setDoOutput(true);
            i_httpURLConnection.setDoInput(true);
            i_httpURLConnection.setUseCaches(false);
            i_httpURLConnection.setRequestMethod("POST");
            i_httpURLConnection.setRequestProperty("Content-Type",
                    "application/x-www-form-urlencoded");
            i_httpURLConnection.setRequestProperty("Connection", "Keep-Alive");
            i_httpURLConnection.setRequestProperty("Charset", "UTF-8");
            i_httpURLConnection.setRequestProperty("Accept-Language", "en-US");
            // Connecting and reading each give up after 5000 ms, surfacing as an IOException that
            // returns null.
            i_httpURLConnection.setConnectTimeout(5000);
            i_httpURLConnection.setReadTimeout(5000);
            i_httpURLConnection.connect();
            i_out = new DataOutputStream(i_httpURLConnection.getOutputStream());
            // writeBytes sends only the low byte of each char, so the body must stay ASCII, which
            // the URL encoding upstream provides.
            i_out.writeBytes(param);
            i_out.flush();
            i_out.close();
            i_responseMsg = "";
            // Only a 200 response is read; any other status disconnects and returns null.
            if (200 == i_httpURLConnection.getResponseCode()) {
                i_strBuf = new StringBuffer();
                i_sCurrentLine = new String();
                i_reader = new BufferedReader(new InputStreamReader(i_httpURLConnection.getInputStream(), "UTF-8"));
                while ((i_sCurrentLine = i_reader.readLine()) != null) {
                    // readLine strips line endings, so each line is rejoined with a newline; a
                    // one-line body comes back with a trailing newline.
                    i_strBuf.append(i_sCurrentLine).append("\n");
                }
                i_reader.close();
                i_responseMsg = i_strBuf.toString();
                i_sTotalString = i_responseMsg;
            } else {
                i_httpURLConnection.disconnect();
                return null;
            }
        } catch (MalformedURLException e) {
            e.printStackTrace();
            return null;
        } catch (IOException e) {
            e.printStackTrace();
            if (i_httpURLConnection != null) {
                i_httpURLConnection.disconnect();
            }
            return null;
        } finally {
            // The streams are closed again here on every path; closing an already closed stream
            // has no further effect.
            if (i_out != null) {
                try {
                    i_out.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            if (i_reader != null) {
                try {
                    i_reader.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return i_sTotalString;
    }

    private CollectionSearchGameBean parseGame(JSONObject point) {
        if (point == null) return null;
        CollectionSearchGameBean data = null;
        try {
            data = new CollectionSearchGameBean();
            // The opt getters do not throw on missing keys: an absent id becomes 0 and absent text
            // fields become empty strings.
            data.appId = point.optInt("id");
            data.imageUrl = point.optString("icon");
            data.name = point.optString("title");
            data.pkg = point.optString("pkgname");
        } catch (Exception e) {
            e.printStackTrace();
            data = null;
        }
        return data;
    }

    @Override
    public void start() {

    }
}
