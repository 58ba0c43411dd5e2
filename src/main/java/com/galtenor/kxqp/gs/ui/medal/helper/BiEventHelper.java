/*
 * Builders that collect fields for analytics events and hand them to the shared upload helper.
 * Callers start from clickEvent, buildUserEvent or oCoinExchangeEvent, chain setters, and finish
 * with sendClick or sendExchange, which copy the fields into the event bean and report it.
 * buildUserEvent fills the other-user fields by comparing a target id with the signed-in user's id
 * from preferences. The two join helpers turn item lists into a single label string for these
 * events.
 */
package com.galtenor.kxqp.gs.ui.medal.helper;

import android.content.Context;
import android.content.SharedPreferences;

import com.mibelor.bytedancebi.bean.BiEventClick;
import com.mibelor.bytedancebi.bean.BiEventOCoinExchange;
import com.galtenor.kxqp.gs.helper.BiUploadHelper;
import com.galtenor.kxqp.gs.ui.medal.model.DecorationsResult;
import com.galtenor.kxqp.gs.ui.medal.model.GameFrameResult;
import com.galtenor.kxqp.gs.util.UserInfoHelper;

import java.util.List;

/**
 * Description: bi数据上报定义类
 */
public class BiEventHelper {
    
    /**
     * 点击事件
     */
    public static ClickEventBuilder clickEvent() {
        return new ClickEventBuilder();
    }
    
    /**
     * 点击事件(判断是否为他人主页)
     *
     * @param activity 上下文对象
     * @param ssid     目标用户ssid，为-1时视为非他人主页
     */
    public static ClickEventBuilder buildUserEvent(Context activity, int ssid) {
        // The defaults mean "not another user's page": the no label with an empty id.
        String elsesPage = "否";
        String elsesPageSsid = "";
        if (ssid != -1) {
            SharedPreferences userinfoPref = activity.getSharedPreferences("USERINFO", Context.MODE_MULTI_PROCESS);
            // The signed-in user's id, read from the encrypted user preferences.
            int id = UserInfoHelper.getInstance().getDecryptedInt(userinfoPref, "USER_ID");
            // Viewing one's own page also counts as not another user's. For example, with own id
            // 100, ssid 100 keeps the no label, while ssid 200 sets the yes label and the id
            // string "200".
            if (ssid != id) {
                elsesPage = "是";
                elsesPageSsid = String.valueOf(ssid);
            }
        }
        return clickEvent().setElsesPage(elsesPage).setElsesPageSsid(elsesPageSsid);
    }
    
    /**
     * O币兑换事件
     */
    public static OCoinExchangeBuilder oCoinExchangeEvent() {
        return new OCoinExchangeBuilder();
    }
    
    /**
     * 将装饰道具名称拼接起来
     */
    public static String joinDecorationNames(List<? extends DecorationsResult.BaseDecorationsInfo> list) {
        // Null and empty lists give an empty string, which also keeps deleteCharAt below from
        // running on an empty builder.
        if (list == null || list.isEmpty()) return "";
        StringBuilder decorationNames = new StringBuilder();
        for (DecorationsResult.BaseDecorationsInfo item : list) {
            decorationNames.append(item.name).append("、");
        }
        // Each item appends its name and a separator, so removing the last character drops the
        // trailing separator; names A and B give "A、B".
        return decorationNames.deleteCharAt(decorationNames.length() - 1).toString();
    }
    
    /**
     * 将游戏相框名称和等级拼接起来
     */
    public static String joinGameFrameNames(List<GameFrameResult.GameFrame> list) {
        if (list == null || list.isEmpty()) return "";
        StringBuilder gameFrameNames = new StringBuilder();
        for (GameFrameResult.GameFrame item : list) {
            // Each entry becomes name-level followed by the separator; a frame A at level L1 and a
            // frame B at level L2 give "A-L1、B-L2".
            gameFrameNames.append(item.name).append("-").append(item.level_name).append("、");
        }
        return gameFrameNames.deleteCharAt(gameFrameNames.length() - 1).toString();
    }
    
    /**
     * 点击事件
     */
    public static class ClickEventBuilder {
        /**
         * Fields left unset are sent as null, except elsesPage, which starts at the no label.
         */
        private String currentPage;
        private String pageType;
        private String buttonName;
        private String buttonFunction;
        private String elsesPage = "否";
        private String elsesPageSsid;
        private String dialogName;
        
        /**
         * 当前页面的名字
         */
        public ClickEventBuilder setCurrentPage(String currentPage) {
            this.currentPage = currentPage;
            return this;
        }
        
        /**
         * 页面类型
         */
        public ClickEventBuilder setPageType(String pageType) {
            this.pageType = pageType;
            return this;
        }
        
        /**
         * 点击的按钮的命名
         */
        public ClickEventBuilder setButtonName(String buttonName) {
            this.buttonName = buttonName;
            return this;
        }
        
        /**
         * 点击按钮之后的需要完成的功能
         */
        public ClickEventBuilder setButtonFunction(String buttonFunction) {
            this.buttonFunction = buttonFunction;
            return this;
        }
        
        /**
         * 是否为他人页面
         */
        public ClickEventBuilder setElsesPage(String elsesPage) {
            this.elsesPage = elsesPage;
            return this;
        }
        
        /**
         * 若有他人页面填他人ssid
         */
        public ClickEventBuilder setElsesPageSsid(String elsesPageSsid) {
            this.elsesPageSsid = elsesPageSsid;
            return this;
        }
        
        /**
         * 弹窗名称
         */
        public ClickEventBuilder setDialogName(String dialogName) {
            this.dialogName = dialogName;
            return this;
        }
        
        /**
         * Copies each field into a new BiEventClick and reports it. The builder keeps its values,
         * so the same event can be sent again.
         */
        public void sendClick() {
            BiEventClick click = new BiEventClick();
            click.current_page = currentPage;
            click.page_type = pageType;
            click.button_name = buttonName;
            click.button_function = buttonFunction;
            click.is_elses_page = elsesPage;
            click.elses_page_ssid = elsesPageSsid;
            click.dialog_name = dialogName;
            BiUploadHelper.getInstance().reportClick(click);
        }
    }
    
    /**
     * O币兑换事件
     */
    public static class OCoinExchangeBuilder {
        /**
         * 物品名称
         */
        private String goodsName;
        /**
         * 物品类型
         */
        private String goodsType;
        /**
         * 物品单价
         */
        private float goodsPrice;
        /**
         * No setter changes this, so every exchange reports a count of one.
         */
        private int accountNum = 1;
        /**
         * 是否成功
         */
        private String succeed;
        /**
         * 失败原因
         */
        private String failureReason;
        
        public OCoinExchangeBuilder setGoodsName(String goodsName) {
            this.goodsName = goodsName;
            return this;
        }
        
        public OCoinExchangeBuilder setGoodsType(String goodsType) {
            this.goodsType = goodsType;
            return this;
        }
        
        public OCoinExchangeBuilder setGoodsPrice(float goodsPrice) {
            this.goodsPrice = goodsPrice;
            return this;
        }
        
        public OCoinExchangeBuilder setSucceed(String succeed) {
            this.succeed = succeed;
            return this;
        }
        
        public OCoinExchangeBuilder setFailureReason(String failureReason) {
            this.failureReason = failureReason;
            return this;
        }
        
        /**
         * The total price is the count times the unit price. With the count fixed at 1, a unit
         * price of 2.5 gives 2.5, and an unset price reports 0.
         */
        private BiEventOCoinExchange buildExchange() {
            BiEventOCoinExchange exchange = new BiEventOCoinExchange();
            exchange.o_goods_name = goodsName;
            exchange.o_goods_type = goodsType;
            exchange.o_goods_price = goodsPrice;
            exchange.account_num = accountNum;
            exchange.account_price = accountNum * goodsPrice;
            exchange.is_succeed = succeed;
            exchange.failure_reason = failureReason;
            return exchange;
        }
        
        /**
         * Builds a fresh exchange bean on each call, so repeated sends report the same values.
         */
        public void sendExchange() {
            BiUploadHelper.getInstance().reportCoinExchange(buildExchange());
        }
    }
}
