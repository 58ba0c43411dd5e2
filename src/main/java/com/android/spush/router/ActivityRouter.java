package com.android.spush.router;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.android.spush.router.impl.RouterAppCommentRanking;
import com.android.spush.router.impl.RouterArticleCommentDetail;
import com.android.spush.router.impl.RouterArticleDetail;
import com.android.spush.router.impl.RouterCollectionDetail;
import com.android.spush.router.impl.RouterCommentDetail;
import com.android.spush.router.impl.RouterFeedbackReply;
import com.android.spush.router.impl.RouterGameDetail;
import com.android.spush.router.impl.RouterGoogleAccountPurchase;
import com.android.spush.router.impl.RouterNoviceGuide;
import com.android.spush.router.impl.RouterOpenCommunity;
import com.android.spush.router.impl.RouterOpenLaunch;
import com.android.spush.router.impl.RouterOpenRank;
import com.android.spush.router.impl.RouterOpenVip;
import com.android.spush.router.impl.RouterPushInfoDetail;

import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ActivityRouter {
    private static final String TAG = "ActivityRouter";

    /**
     * Routers are tried in this order, and the first whose accept returns true stops the search.
     * If two routers could take the same address, the earlier one wins; if none accepts, nothing
     * is opened.
     */
    private static final List<IRouter> ROUTERS = new ArrayList<IRouter>() {
        {
            add(new RouterArticleDetail());
            add(new RouterOpenCommunity());
            add(new RouterCommentDetail());
            add(new RouterCollectionDetail());
            add(new RouterGameDetail());
            add(new RouterPushInfoDetail());
            add(new RouterFeedbackReply());
            add(new RouterOpenLaunch());
            add(new RouterOpenVip());
            add(new RouterOpenRank());
            add(new RouterNoviceGuide());
            add(new RouterGoogleAccountPurchase());
            add(new RouterAppCommentRanking());
            add(new RouterArticleCommentDetail());
        }
    };

    public static void distribute(Context context, String activityData) {
        // activity://host/path?p1=val1&p2=val2
        OpUri uri = resolveUri(activityData);
        if (uri == null) {
            return;
        }
        if (!TextUtils.equals(uri.schemas, "activity")) {
            return;
        }

        for (IRouter router : ROUTERS) {
            if (router.accept(context,uri)) {
                break;
            }
        }
    }

    public static OpUri resolveUri(String activityData) {
        if (TextUtils.isEmpty(activityData)) {
            return null;
        }

        OpUri uri = new OpUri();
        try {
            int schemasEndInd = activityData.indexOf("://");

            int hostEndInd = activityData.indexOf("/", schemasEndInd + 3);

            int pathEndInd = activityData.indexOf("?");


            String schemas = activityData.substring(0, schemasEndInd);
            String host = activityData.substring(schemasEndInd + 3, hostEndInd);

            String path;
            String params = null;
            // Without a ?, everything after the host slash is the path and params stays null,
            // which splitParams turns into an empty map.
            if (pathEndInd == -1) {
                path = activityData.substring(hostEndInd + 1);
            } else {
                path = activityData.substring(hostEndInd + 1, pathEndInd);
                params = activityData.substring(pathEndInd + 1);
            }

            uri.schemas = schemas;
            uri.host = host;
            uri.path = path;
            uri.params = splitParams(params);

        } catch (Exception e) {
            // A missing :// or a missing slash after the host makes substring throw. The OpUri
            // then comes back with none of its fields assigned, because the assignments follow all
            // the substrings.
            Log.i(TAG, "error occurred when resolve uri");
        }
        return uri;
    }

    private static Map<String, String> splitParams(String params) {

        Map<String, String> paramsRet = new HashMap<>();
        if (TextUtils.isEmpty(params)) {
            return paramsRet;
        }

        //如果有解析下参数
        String[] param = params.split("&");

        for (String p : param) {
            int eqInd = p.indexOf("=");

            // Pieces with no = or with nothing before it are skipped, as are pieces with an empty
            // value. For example, a=1&b=&=c&d gives only a=1.
            if (eqInd > 0) {
                try {
                    String key = p.substring(0, eqInd);
                    String val = p.substring(eqInd + 1);
                    if (TextUtils.isEmpty(key) || TextUtils.isEmpty(val)) {
                        continue;
                    }
                    // Values are URL-decoded as UTF-8. A later duplicate key overwrites an earlier
                    // one, and a piece that fails to decode is skipped without stopping the rest.
                    val = URLDecoder.decode(val, "UTF-8");
                    paramsRet.put(key, val);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        return paramsRet;
    }
}
