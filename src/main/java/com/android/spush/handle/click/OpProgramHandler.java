/*
 * Handles mini-program push links. It reads the query of actionUrl and, when type is 1, launches a
 * mini program through WeixinJumper and uploads an analytics event.
 */
package com.android.spush.handle.click;

import android.content.Context;
import android.text.TextUtils;
import android.widget.Toast;

import com.android.spush.PushItem;
import com.mibelor.bytedancebi.bean.BiEventContent;
import com.mibelor.ggspace.main.R;
import com.galtenor.kxqp.gs.helper.BiUploadHelper;
import com.galtenor.kxqp.publicnumber.WeixinJumper;
import com.galtenor.kxqp.push.chain.BaseProgramPushHandler;
import com.galtenor.kxqp.util.PopupHelper;

import java.util.Map;

/**
 * 小程序协议类型
 */
public class OpProgramHandler extends BaseProgramPushHandler {

    public OpProgramHandler(Context context) {
        super(context);
    }

    @Override
    protected boolean realHandle(PushItem pushItem) {
        if (pushItem == null || TextUtils.isEmpty(pushItem.actionUrl)) {
            return false;
        }
        String actionUrl = pushItem.actionUrl;
        // With no ? in actionUrl, indexOf gives -1 and the whole string is parsed as the query.
        String paramUrl = actionUrl.substring(actionUrl.indexOf("?") + 1);
        Map<String, String> paramMap = splitParams(paramUrl);
        //1:跳转微信小程序
        String type = paramMap.get("type");
        if (TextUtils.equals(type, "1")) {
            String programId = paramMap.get("miniprogramid");
            String deepLink = paramMap.get("deeplink");
            // Both the program id and the deep link are required. The launch gets the deep link
            // with common parameters appended by PopupHelper, while the event records the deep
            // link as received.
            if (!TextUtils.isEmpty(programId) && !TextUtils.isEmpty(deepLink)) {
                WeixinJumper.launchMiniProgram(context, programId, PopupHelper.appendCommonParams(context, deepLink));

                BiEventContent biEventContent = new BiEventContent();
                biEventContent.current_page = "私域召回通知详情";
                biEventContent.content_type = "网页链接";
                biEventContent.message_notification = "私域召回通知";
                biEventContent.link_address = deepLink;
                biEventContent.link_mapping_name = "重新添加企微小助手";
                BiUploadHelper.getInstance().reportContent(biEventContent);
            } else {
                Toast.makeText(context, R.string.params_error, Toast.LENGTH_SHORT).show();
            }


        }


        // True is returned for every non-empty actionUrl, including types other than 1 (which do
        // nothing) and the toast case.
        return true;
    }

}
