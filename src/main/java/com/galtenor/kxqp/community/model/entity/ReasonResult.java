/*
 * Reports an operation's outcome as a success flag plus an optional reason. It can also carry the
 * comment or reply involved, a package name, content text and a CreateCommentResult. Setters
 * return this so they can be chained after construction. The id and type fields go together: type
 * 0 means id is a comment id, type 1 means a reply id.
 */
package com.galtenor.kxqp.community.model.entity;

import android.text.TextUtils;

public class ReasonResult {

    /**
     * These are single shared instances with public fields and setters, so any change made through
     * one is seen by every other holder of that constant.
     */
    public static final ReasonResult SUCCESS = new ReasonResult(true);

    public static final ReasonResult FAILURE = new ReasonResult(false);

    public boolean isSuccess;

    public String reason;

    public String pkgName;

    public CreateCommentResult createCommentResult;

    // comment or reply id.
    public int id;

    // 0: comment. 1: reply.
    public int type;

    public String content;

    public ReasonResult(boolean isSuccess) {
        this.isSuccess = isSuccess;
    }

    public ReasonResult(boolean isSuccess, String reason) {
        this.isSuccess = isSuccess;
        this.reason = reason;
    }

    /**
     * A null or empty reason is replaced by a fixed fallback text, so reason is non-null after
     * this call. The two-argument constructor stores its argument as given, with no fallback.
     */
    public ReasonResult setReason(String reason) {
        if (TextUtils.isEmpty(reason)) {
            this.reason = "未知";
        } else {
            this.reason = reason;
        }
        return this;
    }

    public ReasonResult setContent(String content) {
        this.content = content;
        return this;
    }

    public ReasonResult setCommentId(int commentId) {
        this.type = 0;
        this.id = commentId;
        return this;
    }

    public ReasonResult setReplyId(int replyId) {
        this.type = 1;
        this.id = replyId;
        return this;
    }

    /**
     *
     * @param isComment true: is comment (type 0), false: is reply (type 1).
     * @return ReasonResult.
     */
    public ReasonResult setType(boolean isComment) {
        this.type = isComment ? 0 : 1;
        return this;
    }

    /**
     * A null reply becomes replyId 0, so the comment id is stored with type 0.
     */
    public ReasonResult setId(int commentId, AppComment.AppCommentReply reply) {
        return setId(commentId, reply == null ? 0 : reply.id);
    }

    /**
     * Any replyId above zero wins. For example, (10, 25) stores id 25 with type 1, while (10, 0)
     * or (10, -1) stores id 10 with type 0.
     */
    public ReasonResult setId(int commentId, int replyId) {
        if (replyId <= 0) {
            this.id = commentId;
            this.type = 0;
        } else {
            this.id = replyId;
            this.type = 1;
        }
        return this;
    }

    /**
     * type is stored unchecked, so values other than 0 and 1 pass through as given.
     */
    public ReasonResult setIdAndType(int id, int type) {
        this.id = id;
        this.type = type;
        return this;
    }

    public ReasonResult setCreateCommentResult(CreateCommentResult createCommentResult) {
        this.createCommentResult = createCommentResult;
        return this;
    }

    public ReasonResult setPkgName(String pkgName) {
        this.pkgName = pkgName;
        return this;
    }
}
