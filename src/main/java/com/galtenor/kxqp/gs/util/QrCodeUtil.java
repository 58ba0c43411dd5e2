/*
 * Turns text into a QR code Bitmap. Each public method encodes the content with QrCodeEncoder into
 * a BitMatrix using the given width and height. trimMatrix then crops the matrix so it starts at
 * its first set module. Finally, set modules are painted dark and clear ones opaque white into an
 * ARGB_8888 bitmap. The two public methods differ only in the dark color: black, or a color the
 * caller passes. Any failure yields null instead of an exception.
 */
package com.galtenor.kxqp.gs.util;

import android.graphics.Bitmap;

import com.galtenor.kxqp.gs.sdk.qrcode.QrCodeEncoder;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.decoder.ErrorCorrectionLevel;

import java.util.Hashtable;

public class QrCodeUtil {

    /**
     * Copies the modules from the enclosing rectangle's top-left corner onward into a new matrix
     * with its origin at (0,0). This strips any quiet zone the encoder left. A matrix with no set
     * bits makes getEnclosingRectangle return null, and the resulting exception ends as null in
     * the caller.
     */
    private static BitMatrix trimMatrix(BitMatrix original) {
        int[] topLeftOnBit = original.getEnclosingRectangle();
        int width = topLeftOnBit[2] + 1;
        int height = topLeftOnBit[3] + 1;
        BitMatrix result = new BitMatrix(width, height);
        result.clear();
        for (int i = 0; i < width; i++) {
            for (int j = 0; j < height; j++) {
                if (original.get(topLeftOnBit[0] + i, topLeftOnBit[1] + j)) {
                    result.set(i, j);
                }
            }
        }
        return result;
    }

    /**
     * 生成二维码Bitmap
     *
     * @param content   内容
     * @param maxWidth  最大宽度
     * @param maxHeight 最大高度
     * @return 二维码Bitmap，没有边框
     */
    public static Bitmap createQrCode(String content, int maxWidth, int maxHeight) {
        try {
            Hashtable<EncodeHintType, Object> hints = new Hashtable<>();
            hints.put(EncodeHintType.CHARACTER_SET, "utf-8");
            hints.put(EncodeHintType.ERROR_CORRECTION, ErrorCorrectionLevel.L);
            hints.put(EncodeHintType.MARGIN, 0);
            QrCodeEncoder writer = new QrCodeEncoder();
            BitMatrix bitMatrix = writer.encode(content, BarcodeFormat.QR_CODE, maxWidth, maxHeight);
            bitMatrix = trimMatrix(bitMatrix);
            int width = bitMatrix.getWidth();
            int height = bitMatrix.getHeight();
            // The buffer is row-major: module (x, y) goes to index y * width + x. For example, (2,
            // 1) in a matrix 25 wide lands at 27.
            int[] pixels = new int[width * height];
            for (int y = 0; y < height; y++) {
                for (int x = 0; x < width; x++) {
                    if (bitMatrix.get(x, y)) {
                        // In ARGB, 0xff000000 is opaque black and 0xffffffff is opaque white.
                        pixels[y * width + x] = 0xff000000;
                    } else {
                        pixels[y * width + x] = 0xffffffff;
                    }
                }
            }
            Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
            // Offset 0 and stride width match the row-major layout filled above.
            bitmap.setPixels(pixels, 0, width, 0, 0, width, height);
            return bitmap;
        } catch (Exception e) {
            // Every exception is swallowed, so callers must check for null.
            return null;
        }
    }

    /**
     * 生成二维码Bitmap
     *
     * @param content   内容
     * @param maxWidth  最大宽度
     * @param maxHeight 最大高度
     * @param color     二维码颜色
     * @return 二维码Bitmap，没有边框
     */
    public static Bitmap createQrCodeWithColor(String content, int maxWidth, int maxHeight, int color) {
        try {
            Hashtable<EncodeHintType, Object> hints = new Hashtable<>();
            hints.put(EncodeHintType.CHARACTER_SET, "utf-8");
            hints.put(EncodeHintType.ERROR_CORRECTION, ErrorCorrectionLevel.L);
            hints.put(EncodeHintType.MARGIN, 0);
            QrCodeEncoder writer = new QrCodeEncoder();
            BitMatrix bitMatrix = writer.encode(content, BarcodeFormat.QR_CODE, maxWidth, maxHeight);
            bitMatrix = trimMatrix(bitMatrix);
            int width = bitMatrix.getWidth();
            int height = bitMatrix.getHeight();
            int[] pixels = new int[width * height];
            for (int y = 0; y < height; y++) {
                for (int x = 0; x < width; x++) {
                    if (bitMatrix.get(x, y)) {
                        // color is written as a full ARGB int, so its alpha byte decides the
                        // modules' opacity over the white ground. With alpha 0 the modules vanish.
                        pixels[y * width + x] = color;
                    } else {
                        pixels[y * width + x] = 0xffffffff;
                    }
                }
            }
            Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
            bitmap.setPixels(pixels, 0, width, 0, 0, width, height);
            return bitmap;
        } catch (Exception e) {
            return null;
        }
    }
}
