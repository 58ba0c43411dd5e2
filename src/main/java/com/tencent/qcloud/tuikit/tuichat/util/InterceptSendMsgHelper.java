/*
 * Caps messages to a stranger at three per md key: canSend is checked before a send and increment
 * after one. Both share a static count cache, so a key already known to be at the cap skips the
 * DataProvider lookup.
 */
package com.tencent.qcloud.tuikit.tuichat.util;

import com.tencent.qcloud.tuicore.TUILogin;
import com.tencent.qcloud.tuicore.floating.datasource.DataProvider;
import com.tencent.qcloud.tuicore.util.ToastUtil;

import java.util.HashMap;
import java.util.Map;

/**
 * 描述：限制陌生人最多只能发送三条消息
 */
public class InterceptSendMsgHelper {
    private final static int STRANGER_MAX_SEND_COUNT = 3;
    private final static Map<String, Integer> sMap = new HashMap<>();


    public static boolean canSend(String md) {
        boolean result = false;
        Integer integer = sMap.get(md);
        if (integer != null && integer >= STRANGER_MAX_SEND_COUNT) {
            result = false;
        } else {
            int curCout = DataProvider.fetchStrangerSentMsgCount(TUILogin.getAppContext(), md);
            // A count of -1 means the lookup failed, so sending is refused with a service-error
            // toast instead of the limit toast.
            if (curCout == -1) {
                ToastUtil.toastShortMessage("服务异常，请稍后重试~");
                return false;
            } else if (curCout < STRANGER_MAX_SEND_COUNT) {
                result = true;
                sMap.put(md, curCout);
            } else {
                sMap.put(md, STRANGER_MAX_SEND_COUNT);
            }
        }

        if (!result) {
            ToastUtil.toastShortMessage("陌生人最多只能发送三条消息~");
        }

        return result;
    }

    /**
     * With no cached entry the count starts at 1, not at the provider's count.
     */
    public static void increment(String md) {
        Integer integer = sMap.get(md);
        if (integer != null) {
            integer++;
        } else {
            integer = 1;
        }

        sMap.put(md, integer);
    }
}
