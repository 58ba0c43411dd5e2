package com.galtenor.kxqp.ads;

import android.content.Context;

/**
 * The Baidu ad-click id (bd_vid) that ToutiaoUploader adds to its report when it is known.
 * The Baidu ad SDK that hands this id over is not available here, so no id is ever known:
 * getVid answers "" and the report goes out without bd_vid.
 */
public class BaiduVidHelper {

    public static String getVid(Context context) {
        return "";
    }
}
