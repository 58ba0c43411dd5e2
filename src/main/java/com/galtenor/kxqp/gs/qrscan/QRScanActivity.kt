/*
 * Extends CaptureActivity with two overrides. One builds a b_2 value through chained calls and
 * passes it through k(). The other sends the decoded text on to QRScanHandler.
 */
package com.galtenor.kxqp.gs.qrscan

import com.google.zxing.Result
import com.king.zxing.CaptureActivity
import com.king.zxing.a.a
import com.king.zxing.a.d
import com.king.zxing.b_2
import com.king.zxing.c_2

class QRScanActivity: CaptureActivity() {
    override fun a() {
        super.a()
        val builder = b_2()
        builder.a(c_2.c)
            .a(false)
            .a(0.8f)
            .a(0)
            .b(0)
        k().c(true).a(true).a(d(builder) as a?)
    }

    /**
     * QRScanHandler.finish() runs only as the chain's finish listener. QRScanHandler returns
     * before building a chain when the text is empty, so empty text leaves this screen open.
     */
    override fun a(result: Result): Boolean {
        k().b(false)
        QRScanHandler.proceed(this, result.text) {
            finish()
        }
        return true
    }
}
