/*
 * Publishes VIP changes as VipModel events on RxBus. updateVipLevel stores a new level,
 * AES-encrypted, under USER_V001 in the USERINFO preferences, then posts the old and new level
 * with changeType 0. refreshVipState and refreshVip post the currently stored level as both old
 * and new, with the caller's change type or 2.
 */
package com.galtenor.kxqp.gs.helper;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;

import com.galtenor.kxqp.bitmap.ui.RxBus;
import com.galtenor.kxqp.gs.util.AesUtil;
import com.galtenor.kxqp.gs.util.UserInfoHelper;

/**
 * VIP状态变化统一管理
 */
public class VipManager {
    private static VipManager instance;
    private Context context;

    private VipManager(Context context){
        this.context = context.getApplicationContext();
    }

    public static VipManager getInstance(Context context){
        if (instance == null){
            synchronized (VipManager.class){
                if (instance == null){
                    instance = new VipManager(context);
                }
            }
        }
        return instance;
    }

    public void updateVipLevel(int newVipLevel){
        // The old level is read before the new one is written, so the event can carry both.
        int oldVipLevel = UserInfoHelper.getInstance().getVipLevel(context);
        boolean oldVip = UserInfoHelper.getInstance().isValidStatus(oldVipLevel);
        boolean newVip = UserInfoHelper.getInstance().isValidStatus(newVipLevel);
        SharedPreferences sp = context.getSharedPreferences(
                "USERINFO", Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB ?
                        Context.MODE_PRIVATE: Context.MODE_MULTI_PROCESS);
        // apply updates the in-memory preferences at once and writes to disk asynchronously, so
        // the event can go out before the file is written.
        String value = AesUtil.encryptString(String.valueOf(newVipLevel));
        //更新等级
        sp.edit().putString("USER_V001", value).apply();
        dispatchChange(new VipModel(oldVipLevel, oldVip, newVipLevel, newVip, 0));
    }

    /**
     * Old and new fields are identical here, so subscribers can tell these events apart only by
     * changeType.
     */
    public synchronized void refreshVipState(int changeType){
        int vipLevel = UserInfoHelper.getInstance().getVipLevel(context);
        boolean vip = UserInfoHelper.getInstance().isValidStatus(vipLevel);
        dispatchChange(new VipModel(vipLevel, vip, vipLevel, vip, changeType));
    }

    /**
     * VIP状态发生任意变化后调用
     */
    public void dispatchChange(VipModel model){
        RxBus.getInstance().post(model);
    }

    /**
     * Produces the same event as refreshVipState(2).
     */
    public synchronized void refreshVip(){
        int vipLevel = UserInfoHelper.getInstance().getVipLevel(context);
        boolean vip = UserInfoHelper.getInstance().isValidStatus(vipLevel);
        dispatchChange(new VipModel(vipLevel, vip, vipLevel, vip, 2));
    }

    /**
     * Immutable event; its fields are set only by the constructor.
     */
    public static class VipModel{
        private int oldVipLevel;
        private boolean oldVip;
        private int newVipLevel;
        private boolean newVip;
        private int changeType; // 0:更新等级 2:完全刷新VIP状态

        public VipModel(int oldVipLevel, boolean oldVip, int newVipLevel, boolean newVip, int changeType){
            this.oldVipLevel = oldVipLevel;
            this.oldVip = oldVip;
            this.newVipLevel = newVipLevel;
            this.newVip = newVip;
            this.changeType = changeType;
        }

        @Override
        public String toString() {
            return "VipModel{" +
                    "oldVipLevel=" + oldVipLevel +
                    ", oldVip=" + oldVip +
                    ", newVipLevel=" + newVipLevel +
                    ", newVip=" + newVip +
                    ", changeType=" + changeType +
                    '}';
        }
    }
}
