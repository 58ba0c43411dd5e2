/*
 * Represents one circle notification message, such as a comment or a mention, with its sender, the
 * post it refers to, and its shown, read and deleted flags. It is passed between Android
 * components as a Parcelable. writeToParcel writes the fields in a fixed order and the Parcel
 * constructor reads them back in that same order, so the two must change together. Equality covers
 * every field except id, while the hash uses only push_msgid.
 */
package com.galtenor.kxqp.bean;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

import java.util.Objects;

public class CircleMsgBean implements Parcelable {
    //消息id
    public int id;
    //推送的消息id
    public long push_msgid;
    //消息类型
    public int type;
    //被评论人/被@人rid
    public int from_rid;
    //被评论人名称
    public String from_nickname;
    //被评论人头像
    public String from_headicon;
    //评论内容
    public String content;
    //被评论的动态id
    public int blog_id;
    //动态内容
    public String source_content;
    //动态图片
    public String source_img;
    //动态是否被删除 0是 1否
    public int del_source;
    //时间
    public long ctime;
    //消息是否展示 0否 1是
    public int shown = 0;
    //消息是否已读 0否 1是
    public int read = 0;
    //消息是否删除 0否 1是
    public int deleted = 0;
    //评论人appid
    public int app_id;
    //评论id
    public int comment_id;
    //被回复的评论
    public int reply_id;
    //消息属于谁的rid
    public int msg_owner_rid;
    //头像框
    @SerializedName("avatar_frame")
    public String avatarFrame;

    /**
     * Leaves every field at its default, so shown, read and deleted start at 0, meaning not shown,
     * unread and not deleted.
     */
    public CircleMsgBean() {
    }

    /**
     * Reads each value with the reader that matches its writer in writeToParcel: readLong for
     * push_msgid and ctime, and readInt or readString for the rest. Reading one value out of order
     * would shift every later field.
     */
    protected CircleMsgBean(Parcel in) {
        id = in.readInt();
        push_msgid = in.readLong();
        type = in.readInt();
        from_rid = in.readInt();
        from_nickname = in.readString();
        from_headicon = in.readString();
        content = in.readString();
        blog_id = in.readInt();
        source_content = in.readString();
        source_img = in.readString();
        del_source = in.readInt();
        ctime = in.readLong();
        shown = in.readInt();
        read = in.readInt();
        deleted = in.readInt();
        app_id = in.readInt();
        comment_id = in.readInt();
        reply_id = in.readInt();
        msg_owner_rid = in.readInt();
        avatarFrame = in.readString();
    }

    /**
     * Android needs this static CREATOR to rebuild instances from a Parcel; newArray lets the
     * platform allocate typed arrays.
     */
    public static final Creator<CircleMsgBean> CREATOR = new Creator<CircleMsgBean>() {
        @Override
        public CircleMsgBean createFromParcel(Parcel in) {
            return new CircleMsgBean(in);
        }

        @Override
        public CircleMsgBean[] newArray(int size) {
            return new CircleMsgBean[size];
        }
    };

    /**
     * Writes 20 values. A new field must be added here and in the Parcel constructor at the same
     * position.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(id);
        dest.writeLong(push_msgid);
        dest.writeInt(type);
        dest.writeInt(from_rid);
        dest.writeString(from_nickname);
        dest.writeString(from_headicon);
        dest.writeString(content);
        dest.writeInt(blog_id);
        dest.writeString(source_content);
        dest.writeString(source_img);
        dest.writeInt(del_source);
        dest.writeLong(ctime);
        dest.writeInt(shown);
        dest.writeInt(read);
        dest.writeInt(deleted);
        dest.writeInt(app_id);
        dest.writeInt(comment_id);
        dest.writeInt(reply_id);
        dest.writeInt(msg_owner_rid);
        dest.writeString(avatarFrame);
    }

    /**
     * 0 means the parcel carries no file descriptors.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Two beans are equal when every field but id matches. For example, two copies of one message
     * that differ only in id compare equal, and null strings on both sides count as equal through
     * Objects.equals.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        CircleMsgBean bean = (CircleMsgBean) o;
        return push_msgid == bean.push_msgid && type == bean.type
                && from_rid == bean.from_rid && blog_id == bean.blog_id
                && del_source == bean.del_source && ctime == bean.ctime
                && shown == bean.shown && read == bean.read
                && deleted == bean.deleted && app_id == bean.app_id
                && comment_id == bean.comment_id && reply_id == bean.reply_id
                && msg_owner_rid == bean.msg_owner_rid && Objects.equals(from_nickname, bean.from_nickname)
                && Objects.equals(from_headicon, bean.from_headicon) && Objects.equals(content, bean.content)
                && Objects.equals(source_content, bean.source_content) && Objects.equals(source_img, bean.source_img)
                && Objects.equals(avatarFrame, bean.avatarFrame);
    }

    /**
     * Hashing only push_msgid stays consistent with equals, because equal beans always share
     * push_msgid. Beans that share push_msgid but differ elsewhere just land in the same hash
     * bucket.
     */
    @Override
    public int hashCode() {
        return Objects.hash(push_msgid);
    }

    /**
     * Prints the fields for logging up to deleted; id, app_id, comment_id, reply_id, msg_owner_rid
     * and avatarFrame are left out.
     */
    @Override
    public String toString() {
        return "CircleMsgBean{" +
                "push_msgid=" + push_msgid +
                ", type=" + type +
                ", from_rid=" + from_rid +
                ", from_nickname='" + from_nickname + '\'' +
                ", from_headicon='" + from_headicon + '\'' +
                ", content='" + content + '\'' +
                ", blog_id=" + blog_id +
                ", source_content='" + source_content + '\'' +
                ", source_img='" + source_img + '\'' +
                ", del_source=" + del_source +
                ", ctime=" + ctime +
                ", shown=" + shown +
                ", read=" + read +
                ", deleted=" + deleted +
                '}';
    }
}
