/*
 * Stand-in for the Douyin open SDK (com.bytedance.sdk.open), which no registry serves. Sharing to
 * Douyin is not available here: the app is never reported installed and a share request is refused.
 */
package com.bytedance.sdk.open.aweme.share;

import com.bytedance.sdk.open.aweme.common.model.BaseReq;
import com.bytedance.sdk.open.aweme.common.model.BaseResp;

import java.util.ArrayList;

public class Share {
    public static final int TYPE = 4;

    public static class Request extends BaseReq {
        public ArrayList<String> mediaPaths;
        public String hashTag;

        @Override
        public int getType() {
            return TYPE;
        }
    }

    public static class Response extends BaseResp {
        public int subErrorCode;

        @Override
        public int getType() {
            return TYPE;
        }
    }
}
