/*
 * Parses a user card message's JSON into UserCardMessage and exposes its profile fields. Each
 * getter returns an empty string, 0 or false when nothing was parsed. A parsed card uses the fixed
 * label "[卡片]" as both its extra and its display string. A failed parse stores the
 * unsupported-message string as the extra instead, but onGetDisplayString still returns the label.
 * getTheSameTags and getTags turn the comma-separated fields into lists.
 */
package com.tencent.qcloud.tuikit.tuichat.bean.message;

import android.text.TextUtils;

import com.tencent.imsdk.v2.V2TIMMessage;
import com.tencent.qcloud.tuicore.floating.ResourcesHelper;
import com.tencent.qcloud.tuikit.tuichat.R;
import com.tencent.qcloud.tuikit.tuichat.TUIChatService;
import com.tencent.qcloud.tuikit.tuichat.bean.UserCardMessage;
import com.tencent.qcloud.tuikit.tuichat.util.TUIChatLog;
import com.tencent.qcloud.tuikit.tuichat.util.TUIChatUtils;

import java.util.ArrayList;
import java.util.List;

public class UserCardMessageBean extends TUIMessageBean {

    private UserCardMessage msg;

    @Override
    public void onProcessMessage(V2TIMMessage v2TIMMessage) {
        String data = new String(v2TIMMessage.getCustomElem().getData());
        if (!TextUtils.isEmpty(data)) {
            try {
                msg = TUIChatUtils.sGson.fromJson(data, UserCardMessage.class);
            } catch (Exception e) {
                TUIChatLog.e("UserCardMessageBean", "exception e = " + e);
            }
        }
        if (msg != null) {
            // Only the extra depends on whether parsing worked; the display string is the label in
            // every case.
            setExtra("[卡片]");
        } else {
            setExtra(ResourcesHelper.getString(TUIChatService.getAppContext(), R.string.no_support_msg));
        }
    }

    public String getAvatar() {
        return msg == null ? "" : msg.avatar;
    }

    public int getGender() {
        return msg == null ? 0 : msg.gender;
    }


    public String getNickname() {
        return msg == null ? "" : msg.nickname;

    }

    public String getGames() {
        return msg == null ? "" : msg.games;
    }

    public String getIntro() {
        return msg == null ? "" : msg.intro;
    }

    /**
     * Returns null when there is no message, the field is empty, or it holds only commas:
     * String.split drops trailing empty strings, so ",,".split(",") has length 0. Otherwise it
     * returns a list without empty items, for example "a,,b" gives [a, b]. That list always has at
     * least one item, because the last element of a split is never empty.
     */
    public List<String> getTheSameTags() {
        if (msg != null && !TextUtils.isEmpty(msg.theSameTags)) {
            String[] split = msg.theSameTags.split(",");
            if(split.length > 0){
                List<String> result = new ArrayList<>();
                for(String item : split){
                    if(!TextUtils.isEmpty(item)){
                        result.add(item);
                    }
                }
                return result;
            }
            return null;
        }
        return null;
    }

    /**
     * Behaves like getTheSameTags on the tags field, including a null result for a missing
     * message, an empty field or a value made only of commas.
     */
    public List<String> getTags() {
        if (msg != null && !TextUtils.isEmpty(msg.tags)) {
            String[] split = msg.tags.split(",");
            if(split.length > 0){
                List<String> result = new ArrayList<>();
                for(String item : split){
                    if(!TextUtils.isEmpty(item)){
                        result.add(item);
                    }
                }
                return result;
            }
        }
        return null;
    }

    /**
     * False both when no message was parsed and when the payload's showtime is false.
     */
    public boolean showtime() {
        return msg != null && msg.showtime;
    }

    @Override
    public String onGetDisplayString() {
        return "[卡片]";
    }
}
