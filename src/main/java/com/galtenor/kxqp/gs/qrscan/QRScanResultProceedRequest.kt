/*
 * Holds the Context and the scanned text that each handling node reads.
 */
package com.galtenor.kxqp.gs.qrscan

import android.content.Context

data class QRScanResultProceedRequest(val context: Context, val content: String)
