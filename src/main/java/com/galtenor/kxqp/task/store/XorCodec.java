/*
 * Groups small static helpers. One reads the user id from UserInfoHelper, one shows a short toast,
 * and one decodes a Base64 payload by XOR with a fixed key into UTF-8 text.
 */
package com.galtenor.kxqp.task.store;

import android.content.Context;
import android.util.Base64;
import android.widget.Toast;

import com.galtenor.kxqp.gs.util.UserInfoHelper;

public class XorCodec {

    public static String getStoreInfo(Context context) {
        return UserInfoHelper.getInstance().getUserId(context);
    }

    public static void showToast(Context context, String info) {
        Toast.makeText(context, info, Toast.LENGTH_SHORT).show();
    }

    /**
     * Base64解码后按密钥逐字节异或解密
     */
    public static String decryptPayload(String info) throws Exception {
        return xorDecode(info, "XOR_KEY_PLACEHOLDER", "utf-8");
    }

    /**
     * Each byte of the decoded data is XORed with every key byte in turn. The net effect equals
     * XOR with all key bytes combined: key bytes 0x01 and 0x03 turn each data byte b into b ^
     * 0x02. fmt selects UTF-8 text or re-encoded Base64, and any other value throws.
     */
    private static String xorDecode(String content, String key, String fmt) throws Exception {
        byte[] ckey = key.getBytes("utf-8");
        byte[] cinfo = Base64.decode(content, 0);
        for (int j = 0; j < ckey.length; j++) {
            byte cj = ckey[j];
            for (int i = 0; i < cinfo.length; i++) {
                cinfo[i] ^= cj;
            }
        }
        if (fmt.equalsIgnoreCase("utf-8")) {
            return new String(cinfo, "utf-8");
        } else if (fmt.equalsIgnoreCase("base64")) {
            return Base64.encodeToString(cinfo, Base64.DEFAULT);
        } else {
            throw new RuntimeException("unsupport format");
        }
    }
}
