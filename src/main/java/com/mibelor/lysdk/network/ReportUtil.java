/*
 * Helpers for reports: an MD5 digest of a stream written as lowercase hex, the hex encoder itself,
 * and a purchase event filled from a StubRequest's price, description and package name.
 */
package com.mibelor.lysdk.network;

import com.mibelor.lysdk.data.LyBiEventPurchaseGoods;
import com.mibelor.lysdk.engine.StubRequest;
import com.galtenor.kxqp.util.IoUtil;

import java.io.InputStream;
import java.security.MessageDigest;

/**
 * description 处理关于上报相关的工具.
 */
public class ReportUtil {

    /**
     * Reads in 1024-byte chunks until read returns -1 and gives back 32 hex characters for the
     * 16-byte digest. A null stream or any exception yields null, and a non-null stream is always
     * closed in the finally block.
     */
    public static String computeMd5(InputStream is) {

        if (is != null) {
            try {
                MessageDigest digest = MessageDigest.getInstance("MD5");
                int len;
                byte[] buf = new byte[1024];
                while ((len = is.read(buf, 0, buf.length)) != -1) {
                    digest.update(buf, 0, len);
                }
                return toHex(digest.digest());
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                IoUtil.closeQuietly(is);
            }
        }
        return null;
    }

    public static String toHex(byte[] bytes) {
        StringBuilder ret = new StringBuilder();
        for (int i = 0; i < bytes.length; i++) {
            int c = bytes[i] & 0xff;
            // Pads one-digit values: byte 0x0a gives c = 10, appended as "0" then "a"; a negative
            // byte such as -1 is masked to 255 and gives "ff". An empty array yields an empty
            // string.
            if (c < 16) {
                ret.append(0);
            }
            ret.append(Integer.toHexString(c));
        }
        return ret.toString();
    }

    /**
     * 构造购买道具的上报事件.
     */
    public static LyBiEventPurchaseGoods buildPurchaseEvent(StubRequest request) {
        LyBiEventPurchaseGoods perGoods = new LyBiEventPurchaseGoods();
        long price = request.getLong("price", 0L);
        String description = request.getString("description");
        perGoods.account_num = "1";
        // A null or empty description falls back to a fixed label.
        if (description == null || description.isEmpty()) {
            perGoods.vip_package_type = "联运游戏道具名称";
        } else {
            perGoods.vip_package_type = description;
        }
        // price is read in hundredths: 1999 becomes 19.99f and is written as "19.99", and a
        // missing price gives "0.0". Float.toString switches to scientific notation at 10^7 and
        // above, so 1000000000 gives "1.0E7".
        float j = (float)price / 100;
        perGoods.vip_package_price = String.valueOf(j);
        perGoods.account_price = String.valueOf(j);
        perGoods.current_page = "联运游戏";
        perGoods.goods_type = "联运游戏道具购买";
        perGoods.purchase_entrance = "联运游戏";
        perGoods.gamePackageName = request.getPackageName();
        return perGoods;
    }

}
