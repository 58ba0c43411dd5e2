/*
 * Holds one package's check result; in isCrack a non-null crackType alone decides, so crackType 0
 * with gameType 2 yields false.
 */
package com.galtenor.kxqp.gs.bean;

public class UnableAndNativeInstallVpnResultBean {

    public String pkg;
    public Integer crackType;

    public Integer gameType;

    public int checkType = 1;

    //有crackType时以crackType为153判断，否则看gameType是否为1~4
    public boolean isCrack() {
        boolean isCrackTmp = gameType != null && (gameType == 3 || gameType == 4 || gameType == 1 || gameType == 2);
        isCrackTmp = crackType != null ? crackType == 153 : isCrackTmp;
        return isCrackTmp;
    }
}
