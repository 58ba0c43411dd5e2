package com.galtenor.kxqp.community.model.entity;

import android.content.Context;
import android.text.TextUtils;

import com.mibelor.ggspace.main.R;

import java.util.List;

/**
 * 社区欢迎语：标题、内容与推荐版块
 */
public class CommunityWelcome {
    public String name;
    public String intro;
    public List<Plate> plateList;

    public String getName() {
        return name;
    }

    public String getIntro() {
        return intro;
    }

    public static String getName(CommunityWelcome welcome) {
        return welcome == null || welcome.name == null ? "" : welcome.name;
    }

    /** 没有欢迎内容时显示默认文字 */
    public static String getIntro(Context context, CommunityWelcome welcome) {
        if (welcome == null || TextUtils.isEmpty(welcome.intro)) {
            return context.getString(R.string.community_welcome_default_intro);
        }
        return welcome.intro;
    }
}
