/*
 * Builds one analytics JSON payload per user-interface or order event and uploads it through
 * BiEventUploader. Each event goes under one of four event names: click_event, send_content,
 * order_event or dialog_show. Most payloads use the logged-in user's id as room_id. The three
 * push-dialog reporters instead take room_id and order_id from the FighterRoom they are given.
 * Price fields are written as a fixed "free" label when the price is exactly zero, and otherwise
 * as the price followed by a per-person unit. Each method is independent; none shares state or
 * must be called in any order.
 */
package com.galtenor.kxqp.im

import com.mibelor.bytedancebi.upload.BiEventUploader
import com.galtenor.kxqp.community.helper.UserPreferenceHelper
import com.galtenor.kxqp.im.entity.Fighter
import com.galtenor.kxqp.im.entity.FighterResult
import com.galtenor.kxqp.im.entity.FighterRoom
import com.zero.support.core.AppContext
import org.json.JSONObject

object FighterReporter {

    @JvmStatic
    fun reportHomeCreateClick() {
        // 自强房_主页
        // 创建带打按钮
        val event = JSONObject()
        event.putOpt("current_page", "自强房")
        event.putOpt("page_type", "主页")
        event.putOpt("button_name", "创建带打按钮")
        event.putOpt("button_function", "跳转大神认证页面")
        // room_id here holds the current user's id from preferences, not the id of any room
        // object.
        event.putOpt("room_id", UserPreferenceHelper.getUserId(AppContext.getApplication()))
        BiEventUploader.getInstance().uploadEvent("click_event", event)
    }


    @JvmStatic
    fun reportSendContent(orderId: Int, roomNum: Int, unitPrice: Float, groupName: String, succeed: Boolean) {
        // 自强房_内容发送
        // 创建带打房
        val event = JSONObject()
        event.putOpt("content_type", "创建带打房")
        event.putOpt("group_name", groupName)
        // Only an exact 0F gives the free label. Otherwise Float.toString is used, so 12.5F
        // becomes "12.5元/人" and 10F becomes "10.0元/人".
        event.putOpt("group_unit_price", if (unitPrice == 0F) "免费" else "${unitPrice}元/人")
        event.putOpt("room_num", roomNum)
        event.putOpt("is_succeed", if (succeed) "成功" else "失败")
        event.putOpt("room_id", UserPreferenceHelper.getUserId(AppContext.getApplication()))
        // Zero or negative order ids leave the order_id key out entirely rather than sending a
        // placeholder.
        if (orderId > 0) {
            event.putOpt("order_id", orderId)
        }
        BiEventUploader.getInstance().uploadEvent("send_content", event)
    }

    @JvmStatic
    fun reportOrderCreated(fighter: Fighter) {
        // 自强房_订单情况
        // 已创建
        val event = JSONObject()
        event.putOpt("order_situation", "已创建")
        // JSONObject.putOpt does nothing for a null value, so a null goodsName leaves group_name
        // out of the payload.
        event.putOpt("group_name", fighter.goodsName)
        event.putOpt("help_unit_price", if (fighter.price == 0F) "免费" else "${fighter.price}元/人")
        event.putOpt("ready_num", fighter.readyNumber)
        event.putOpt("room_id", UserPreferenceHelper.getUserId(AppContext.getApplication()))
        event.putOpt("order_id", fighter.id)
        BiEventUploader.getInstance().uploadEvent("order_event", event)
    }

    @JvmStatic
    fun reportAutoInviteDialog(orderId: Int) {
        // 自强房_弹窗展示
        // 系统将自动邀请玩家参与带打哦
        val event = JSONObject()
        event.putOpt("dialog_name", "系统将自动邀请玩家参与带打哦")
        event.putOpt("dialog_type", "toast")
        event.putOpt("room_id", UserPreferenceHelper.getUserId(AppContext.getApplication()))
        event.putOpt("order_id", orderId)
        BiEventUploader.getInstance().uploadEvent("dialog_show", event)
    }

    @JvmStatic
    fun reportDailyLimitDialog(orderId: Int) {
        // 自强房_弹窗展示
        // 【推送】每天仅能推送5次哦
        val event = JSONObject()
        event.putOpt("dialog_name", "【推送】每天仅能推送5次哦")
        event.putOpt("dialog_type", "toast")
        event.putOpt("room_id", UserPreferenceHelper.getUserId(AppContext.getApplication()))
        event.putOpt("order_id", orderId)
        BiEventUploader.getInstance().uploadEvent("dialog_show", event)
    }

    @JvmStatic
    fun reportOrderPlaying(fighter: Fighter) {
        // 自强房_订单情况
        // 游戏中
        val event = JSONObject()
        event.putOpt("order_situation", "游戏中")
        event.putOpt("group_name", fighter.goodsName)
        event.putOpt("help_unit_price", if (fighter.price == 0F) "免费" else "${fighter.price}元/人")
        event.putOpt("ready_num", fighter.readyNumber)
        event.putOpt("room_id", UserPreferenceHelper.getUserId(AppContext.getApplication()))
        event.putOpt("order_id", fighter.id)
        BiEventUploader.getInstance().uploadEvent("order_event", event)
    }

    @JvmStatic
    fun reportOrderCancelled(fighter: Fighter) {
        // 自强房_订单情况
        // 已取消
        val event = JSONObject()
        event.putOpt("order_situation", "已取消")
        event.putOpt("group_name", fighter.goodsName)
        event.putOpt("help_unit_price", if (fighter.price == 0F) "免费" else "${fighter.price}元/人")
        event.putOpt("ready_num", fighter.readyNumber)
        event.putOpt("room_id", UserPreferenceHelper.getUserId(AppContext.getApplication()))
        event.putOpt("order_id", fighter.id)
        BiEventUploader.getInstance().uploadEvent("order_event", event)
    }

    @JvmStatic
    fun reportOrderCompleted(fighter: Fighter, result: FighterResult) {
        // 自强房_订单情况
        // 已完成
        val event = JSONObject()
        event.putOpt("order_situation", "已完成")
        event.putOpt("group_name", fighter.goodsName)
        event.putOpt("help_unit_price", if (fighter.price == 0F) "免费" else "${fighter.price}元/人")
        event.putOpt("ready_num", fighter.readyNumber)
        event.putOpt("room_id", UserPreferenceHelper.getUserId(AppContext.getApplication()))
        event.putOpt("order_id", fighter.id)
        // Group income is the per-user award times the number of users; for example, an award of 5
        // with 3 users reports 15.
        event.putOpt("group_income", result.awardAmount * result.userNum)
        event.putOpt("is_pass", if (result.success) "已通关" else "未通关")
        BiEventUploader.getInstance().uploadEvent("order_event", event)
    }

    @JvmStatic
    fun reportPassConfirm(fighter: Fighter, result: FighterResult, img: String) {
        // 自强房_内容发送
        // 通关结果确认
        val event = JSONObject()
        event.putOpt("content_type", "通关结果确认")
        event.putOpt("room_id", UserPreferenceHelper.getUserId(AppContext.getApplication()))
        event.putOpt("order_id", fighter.id)
        event.putOpt("is_pass", if (result.success) "已通关" else "未通关")
        // The emptiness check matters because splitting an empty string returns one empty element,
        // which would report 1 screenshot instead of none.
        if (img.isNotEmpty()) {
            // Counts comma-separated entries, so "a.png,b.png" reports 2.
            event.putOpt("game_screenshot", img.split(",").size)
        }
        BiEventUploader.getInstance().uploadEvent("send_content", event)
    }

    @JvmStatic
    fun reportFunctionTestDialog() {
        // 自强房_弹窗展示
        // 【大神】功能内测中，每位大神只能带打3次哦
        val event = JSONObject()
        event.putOpt("dialog_name", "【大神】功能内测中，每位大神只能带打3次哦")
        event.putOpt("dialog_type", "toast")
        event.putOpt("room_id", UserPreferenceHelper.getUserId(AppContext.getApplication()))
        // No order_id is sent for this dialog because the method takes no order.
        BiEventUploader.getInstance().uploadEvent("dialog_show", event)
    }

    @JvmStatic
    fun reportNewFeatureDialog(orderId: Int?) {
        // 自强房_弹窗展示
        // 【萌新】功能内测中，将会不定时发放免费带打次数哦
        val event = JSONObject()
        event.putOpt("dialog_name", "【萌新】功能内测中，将会不定时发放免费带打次数哦")
        event.putOpt("dialog_type", "toast")
        event.putOpt("room_id", UserPreferenceHelper.getUserId(AppContext.getApplication()))
        // A null orderId omits the key, while any non-null value, including zero, is sent.
        if (orderId != null) {
            event.putOpt("order_id", orderId)
        }
        BiEventUploader.getInstance().uploadEvent("dialog_show", event)
    }

    @JvmStatic
    fun reportPushDialogShow(data: FighterRoom, pageName: String) {
        // 自强房_弹窗展示
        // 大神带打房推送弹窗
        val event = JSONObject()
        event.putOpt("current_page", pageName)
        event.putOpt("dialog_name", "大神带打房推送")
        event.putOpt("dialog_type", "弹窗")
        // Unlike the other reporters, room_id and order_id come from the pushed room rather than
        // the user's id.
        event.putOpt("room_id", data.roomId)
        event.putOpt("order_id", data.id)
        event.putOpt("group_name", data.goodsName)
        BiEventUploader.getInstance().uploadEvent("dialog_show", event)
    }

    @JvmStatic
    fun reportPushJoinClick(data: FighterRoom, pageName: String) {
        // 自强房_点击
        // 去加入按钮
        val event = JSONObject()
        event.putOpt("current_page", pageName)
        event.putOpt("dialog_name", "大神带打房推送")
        event.putOpt("dialog_type", "弹窗")
        event.putOpt("room_id", data.roomId)
        event.putOpt("order_id", data.id)
        event.putOpt("group_name", data.goodsName)
        event.putOpt("button_name", "去加入按钮")
        BiEventUploader.getInstance().uploadEvent("click_event", event)
    }

    @JvmStatic
    fun reportPushCloseClick(data: FighterRoom, pageName: String) {
        // 自强房_点击
        // 关闭按钮
        val event = JSONObject()
        event.putOpt("current_page", pageName)
        event.putOpt("dialog_name", "大神带打房推送")
        event.putOpt("dialog_type", "弹窗")
        event.putOpt("room_id", data.roomId)
        event.putOpt("order_id", data.id)
        event.putOpt("group_name", data.goodsName)
        event.putOpt("button_name", "关闭按钮")
        // The payload is the same as in reportPushJoinClick except for button_name.
        BiEventUploader.getInstance().uploadEvent("click_event", event)
    }
}
