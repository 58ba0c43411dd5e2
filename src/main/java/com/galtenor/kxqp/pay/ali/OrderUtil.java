package com.galtenor.kxqp.pay.ali;

import android.content.Context;
import android.text.TextUtils;
import android.util.Base64;

import com.galtenor.kxqp.gs.util.UserInfoHelper;
import com.galtenor.kxqp.util.PrefsHelper;

import java.net.URLEncoder;
import java.security.KeyFactory;
import java.security.PublicKey;
import java.security.Signature;
import java.security.spec.X509EncodedKeySpec;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.Map;
import java.util.TreeMap;

import org.json.JSONObject;

/**
 * Order helpers of the pay screens. The share screens ask here whether the user's purchase
 * unlocks the clone spaces.
 */
public class OrderUtil {

    // The purchased VIP status kept by UserInfoHelper.
    public static boolean isVip(Context context) {
        return UserInfoHelper.getInstance().isVip(context);
    }

    // Clone spaces (uid badges, clone app lists) come with VIP.
    public static boolean isCloneSupported(Context context) {
        return isVip(context);
    }

    /**
     * The Alipay app-pay order of the old VIP pay screens for one price, keys sorted as the
     * signature needs them; null when no user is logged in or no price is given.
     */
    public static Map<String, String> buildOrderParams(Context context, String subject, String price) {
        String userId = PrefsHelper.getInstance().getUserId(context);
        if (TextUtils.isEmpty(userId) || TextUtils.isEmpty(price)) {
            return null;
        }
        if (TextUtils.isEmpty(subject)) {
            subject = String.valueOf(context.getApplicationInfo().loadLabel(context.getPackageManager()));
        }
        Map<String, String> params = new TreeMap<>();
        try {
            JSONObject biz = new JSONObject();
            biz.put("timeout_express", "30m");
            biz.put("product_code", "QUICK_MSECURITY_PAY");
            biz.put("total_amount", price);
            biz.put("subject", subject);
            biz.put("out_trade_no", userId + "_" + System.currentTimeMillis());
            params.put("biz_content", biz.toString());
        } catch (Exception e) {
            return null;
        }
        params.put("charset", "utf-8");
        params.put("method", "alipay.trade.app.pay");
        params.put("sign_type", "RSA");
        params.put("timestamp", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(new Date()));
        params.put("version", "1.0");
        return params;
    }

    /**
     * The order as the pay SDK takes it: key=value pairs, values URL-encoded in UTF-8.
     */
    public static String getOrderInfo(Map<String, String> params) {
        return joinParams(params, true);
    }

    /**
     * The order text that is signed: key=value pairs as they are.
     */
    public static String getOrderParam(Map<String, String> params) {
        return joinParams(params, false);
    }

    private static String joinParams(Map<String, String> params, boolean encode) {
        StringBuilder sb = new StringBuilder();
        for (Map.Entry<String, String> entry : new TreeMap<>(params).entrySet()) {
            if (sb.length() > 0) {
                sb.append('&');
            }
            String value = entry.getValue() == null ? "" : entry.getValue();
            if (encode) {
                try {
                    value = URLEncoder.encode(value, "UTF-8");
                } catch (Exception e) {
                    // UTF-8 is always supported
                }
            }
            sb.append(entry.getKey()).append('=').append(value);
        }
        return sb.toString();
    }

    /**
     * The form body that asks the sign server to sign the order text; null for no text.
     */
    public static String encodeOrderParam(String orderParam) {
        if (orderParam == null) {
            return null;
        }
        try {
            return "content=" + URLEncoder.encode(orderParam, "UTF-8");
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * The sign from the sign server's answer: base64-decoded when the server sends it so
     * ("base64"), else as it is.
     */
    public static String parseSign(String result, String encoding) {
        if (result == null) {
            return "";
        }
        if ("base64".equalsIgnoreCase(encoding)) {
            return new String(Base64.decode(result.trim(), Base64.DEFAULT), java.nio.charset.StandardCharsets.UTF_8);
        }
        return result;
    }

    /**
     * Checks the pay answer's RSA (SHA1) sign of content against the pay platform's public key.
     */
    public static boolean verifySign(String sign, String content, String publicKey, String charset) {
        try {
            KeyFactory keyFactory = KeyFactory.getInstance("RSA");
            byte[] keyBytes = Base64.decode(publicKey, Base64.DEFAULT);
            PublicKey key = keyFactory.generatePublic(new X509EncodedKeySpec(keyBytes));
            Signature signature = Signature.getInstance("SHA1WithRSA");
            signature.initVerify(key);
            signature.update(content.getBytes(charset));
            return signature.verify(Base64.decode(sign, Base64.DEFAULT));
        } catch (Exception e) {
            return false;
        }
    }
}
