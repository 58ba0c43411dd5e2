package com.galtenor.kxqp.gs.util;

import android.content.Context;

import com.galtenor.kxqp.gs.helper.BiUploadHelper;
import com.mibelor.bytedancebi.bean.BiEventPageOpen;

/**
 * Reports that a page was opened, as the other pages do through BiUploadHelper.
 */
public class PageStatUtil {

    public static void recordPage(Context context, String page) {
        BiEventPageOpen event = new BiEventPageOpen();
        event.current_page = page;
        event.is_elses_page = "否";
        BiUploadHelper.getInstance().reportPageOpenEvent(event);
    }
}
