/*
 * Maps package names to app keys through its enum constants, with GSPACE as the only constant.
 */
package com.galtenor.kxqp.gs.security;

public enum PackageKey {
    /**
     * 区分包名的key值，使得同一个类中不同包名的app拥有不同的key值
     */
    GSPACE("com.mibelor.gspace", "APP_KEY_PLACEHOLDER");

    String packageName;
    String appKey;
    PackageKey(String packageName,String appKey){
        this.packageName = packageName;
        this.appKey = appKey;
    }

    /**
     * Returns GSPACE's key when no constant's package name equals the argument, including a null
     * argument.
     */
    public static String keyForPackage(String packageName){
        String key = GSPACE.appKey;
       for (PackageKey packageKey : PackageKey.values()) {
           if(packageKey.packageName.equals(packageName)){
               key = packageKey.appKey;
               break;
           }
       }
       return key;
    }
}
