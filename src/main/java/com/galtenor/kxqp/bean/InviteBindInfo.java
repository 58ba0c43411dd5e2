/*
 * Carries a toastType code; 1 and 2 select the two VIP checks, and any other value makes both
 * checks false.
 */
package com.galtenor.kxqp.bean;

public class InviteBindInfo {
    public int toastType;

    public boolean receiveVip() {
        return toastType == 1;
    }

    public boolean hadReceivedVip() {
        return toastType == 2;
    }

    @Override
    public String toString() {
        return "InviteBindInfo{" +
                "toastType=" + toastType +
                '}';
    }
}
