/*
 * Lists transfer states whose Int values equal their ordinals and groups them with predicates;
 * TransferStatusConverter stores the ordinal, so constant order matters.
 */
package com.galtenor.kxqp.pc.bean

/**
 * 传输状态
 */
enum class TransferStatus(val value: Int) {
    /** 闲置（未开始） */
    IDLE(0),
    /** 检查中 */
    CHECKING(1),
    /** 等待传输 */
    WAITING(2),
    /** 传输中 */
    TRANSFERRING(3),
    /** 传输成功 */
    SUCCEED(4),
    /** 传输失败 */
    FAILED(5),
    /** 暂停 */
    PAUSED(6),
    /** 取消 */
    CANCELED(7);

    fun isUserStatus(): Boolean = this == TransferStatus.CANCELED || this == TransferStatus.PAUSED

    /**
     * Terminal states only; PAUSED is excluded, so a paused transfer is not finished.
     */
    fun isFinishStatus(): Boolean = this == TransferStatus.SUCCEED || this == TransferStatus.FAILED ||
            this == TransferStatus.CANCELED

    fun isTransferring(): Boolean = this == TRANSFERRING || this == PAUSED || this == CHECKING ||
            this == WAITING

    /**
     * Every state except SUCCEED and CANCELED counts as resumable.
     */
    fun canContinue(): Boolean = this == IDLE || this == TRANSFERRING || this == FAILED ||
            this == PAUSED || this == CHECKING || this == WAITING

}
