package com.galtenor.kxqp.community.model.entity;

/**
 * 内容发送结果；失败时 failureReason 为原因
 */
public class SendContentResult {
    public static final SendContentResult SUCCESS = new SendContentResult(true, null);
    public static final SendContentResult FAILURE = new SendContentResult(false, null);

    public final boolean success;
    public final String failureReason;

    private SendContentResult(boolean success, String failureReason) {
        this.success = success;
        this.failureReason = failureReason;
    }

    /** 带原因的同类结果，不改动共享常量 */
    public SendContentResult setReason(String reason) {
        return new SendContentResult(success, reason);
    }
}
