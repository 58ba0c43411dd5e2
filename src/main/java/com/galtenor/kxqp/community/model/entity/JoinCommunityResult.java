package com.galtenor.kxqp.community.model.entity;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.Gson;

import java.util.List;

/**
 * 加入社区后的欢迎信息：社区名称、简介、规则、热门版块与可选身份组
 */
public class JoinCommunityResult implements Parcelable {
    /** 是否弹出欢迎框 */
    public boolean show;
    public String name;
    public String icon;
    public String intro;
    public String rules;
    public List<Plate> plateList;
    public List<CommunityRoleGroup> identityList;

    public JoinCommunityResult() {
    }

    public String getName() {
        return name;
    }

    public String getIntro() {
        return intro;
    }

    public String getRules() {
        return rules;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(new Gson().toJson(this));
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<JoinCommunityResult> CREATOR = new Creator<JoinCommunityResult>() {
        @Override
        public JoinCommunityResult createFromParcel(Parcel in) {
            return new Gson().fromJson(in.readString(), JoinCommunityResult.class);
        }

        @Override
        public JoinCommunityResult[] newArray(int size) {
            return new JoinCommunityResult[size];
        }
    };
}
