/*
 * Membership notices from the server. Each item says which page shows it (popPage), whether it is
 * a plain notice or a promotion (popType), and, for promotions, where a tap leads (goPage). The
 * list field carries a batch, and VipNoticeHelper filters such a batch by page code into a new
 * list without changing the input. doYinXiaoAction turns goPage into a navigation and does nothing
 * for codes it does not know.
 */
package com.galtenor.kxqp.gs.bean;

import android.content.Context;

import com.galtenor.kxqp.gs.ui.MyVoucher.MyVoucherActivity;
import com.galtenor.kxqp.gs.util.VipUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * 会员通知信息
 */
public class VipNotice {

    /** 在启动页显示 */
    public static final int PAGE_START = 1;

    /** 我的页面显示 */
    public static final int PAGE_MINE = 2;

    /** vip 商品购买页面显示 */
    public static final int PAGE_VIP = 3;



    public static final int TYPE_NOTICE = 1;

    public static final int TYPE_YING_XIAO = 2;


    public int id;
    public int hasCompensate;
    public int popPage;
    public int popType;
    public int goPage;

    public String explain;

    public List<VipNotice> list;


    public boolean isStartPage() {
        return popPage == PAGE_START;
    }

    public boolean isMinePage() {
        return popPage == PAGE_MINE;
    }

    public boolean isVipPage() {
        return popPage == PAGE_VIP;
    }

    public boolean isTypeNotice() {
        return popType == TYPE_NOTICE;
    }

    public boolean isTypeYinXiao() {
        return popType == TYPE_YING_XIAO;
    }



    /** 会员促销类型会带有跳转操作 */
    public static final int YING_XIAO_GO_VIP = 0;

    /** 会员促销类型会带有跳转操作 */
    public static final int YING_XIAO_GO_COUPON = 1;

    /**
     * goPage defaults to 0, which equals YING_XIAO_GO_VIP, so a notice that never set goPage opens
     * the VIP mall; any value other than 0 or 1 does nothing. popType is not checked here.
     */
    public void doYinXiaoAction(Context context) {
        if(goPage == YING_XIAO_GO_VIP) {
            VipUtil.openGameMallVip(context);
        } else if(goPage == YING_XIAO_GO_COUPON) {
            MyVoucherActivity.start(context);
        }
    }

    public static class VipNoticeHelper {

        /**
         * Keeps the input order. A null or empty list gives a new empty list, never null, and an
         * item whose popPage matches no page constant is never returned by the three wrappers
         * below.
         */
        public static List<VipNotice> getPage(List<VipNotice> list, int page) {
            List<VipNotice> ret = new ArrayList<>();
            if(list == null || list.size() == 0) {
                return ret;
            }

            for(VipNotice vipNotice : list) {
                if(vipNotice.popPage == page) {
                    ret.add(vipNotice);
                }
            }

            return ret;
        }

        public static List<VipNotice> getStartPage(List<VipNotice> list) {
            return getPage(list, PAGE_START);
        }

        public static List<VipNotice> getMinePage(List<VipNotice> list) {
            return getPage(list, PAGE_MINE);
        }

        public static List<VipNotice> getVipPage(List<VipNotice> list) {
            return getPage(list, PAGE_VIP);
        }

    }


    @Override
    public String toString() {
        return "VipNotice{" +
                "id=" + id +
                ", hasCompensate=" + hasCompensate +
                ", popPage=" + popPage +
                ", popType=" + popType +
                ", goPage=" + goPage +
                ", explain='" + explain + '\'' +
                '}';
    }
}
