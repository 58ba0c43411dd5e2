package com.galtenor.kxqp.gs.sdk.qrcode;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.graphics.Bitmap;
import android.graphics.Color;

import com.galtenor.kxqp.gs.util.QrCodeUtil;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;

import java.util.Collections;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

// The QR codes the share and invite screens draw (QrCodeUtil over QrCodeEncoder), read back with ZXing's reader.
@Config(application = android.app.Application.class)
@RunWith(RobolectricTestRunner.class)
public class QrCodeEncoderTest {

    private static String read(Bitmap code) throws Exception {
        int w = code.getWidth(), h = code.getHeight(), pad = 16, side = w + 2 * pad;
        int[] pixels = new int[side * (h + 2 * pad)];
        java.util.Arrays.fill(pixels, Color.WHITE);
        for (int y = 0; y < h; y++) {
            code.getPixels(pixels, (y + pad) * side + pad, side, 0, y, w, 1);
        }
        BinaryBitmap image = new BinaryBitmap(new HybridBinarizer(new RGBLuminanceSource(side, h + 2 * pad, pixels)));
        return new QRCodeReader().decode(image, Collections.singletonMap(DecodeHintType.PURE_BARCODE, Boolean.TRUE)).getText();
    }

    @Test
    public void linkBecomesAReadableCodeInTheAskedColourWithinTheAskedSize() throws Exception {
        String link = "https://invite.example/u?code=AB12";
        Bitmap plain = QrCodeUtil.createQrCode(link, 300, 300);
        Bitmap green = QrCodeUtil.createQrCodeWithColor(link, 240, 240, Color.parseColor("#10B8A1"));

        assertEquals(link, read(plain));
        assertEquals(plain.getWidth(), plain.getHeight());
        assertEquals(true, plain.getWidth() <= 300);
        assertEquals(link, read(green));
        assertEquals(Color.parseColor("#10B8A1"), green.getPixel(0, 0));
    }

    @Test
    public void emptyContentGivesNoCode() {
        assertNull(QrCodeUtil.createQrCode("", 300, 300));
    }
}
