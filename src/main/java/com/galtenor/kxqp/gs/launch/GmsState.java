/*
 * Holds one shared download-state value and answers whether the prepared environment is missing,
 * as GSUtil reports it.
 */
package com.galtenor.kxqp.gs.launch;

import android.content.Context;

import com.galtenor.kxqp.gs.util.GSUtil;

/**
 * 模块外部环境状态
 */
public class GmsState {
    private int downState;

    private GmsState() {
    }

    /**
     * The holder class is initialized on the first getInstance call, which the JVM runs exactly
     * once even under concurrent calls, with no explicit lock.
     */
    static class Holder {
        private static GmsState INSTANCE = new GmsState();
    }

    public static GmsState getInstance() {
        return Holder.INSTANCE;
    }

    public boolean isGmsUnavailable(Context context) {
        return !GSUtil.isPrepareEnvironmentResult(context, true);
    }

    public int getDownState() {
        return downState;
    }

    public void setDownState(int downState) {
        this.downState = downState;
    }

    @Override
    public String toString() {
        return "GmsState{" +
                ", downState=" + downState +
                '}';
    }
}
