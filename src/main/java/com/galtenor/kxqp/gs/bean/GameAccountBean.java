/*
 * Holds one game account record with login details, purchase time, country and two int codes; the
 * helper methods turn those codes into booleans.
 */
package com.galtenor.kxqp.gs.bean;

public class GameAccountBean {
    public String account;
    public String email;
    public String password;
    public String buy_time;
    //帐号类型 0.无效账号 1.riot帐号 2.谷歌帐号
    public int type;
    public String country_name;
    public String country;
    public int is_bind;//0:未绑定 1:绑定

    @Override
    public String toString() {
        return "GameAccountBean{" +
                "account='" + account + '\'' +
                ", email='" + email + '\'' +
                ", password='" + password + '\'' +
                ", buy_time='" + buy_time + '\'' +
                ", type='" + type + '\'' +
                ", country_name='" + country_name + '\'' +
                ", country='" + country + '\'' +
                '}';
    }

    /**
     * True only when is_bind is 1; 0 and any other value count as unbound.
     */
    public boolean isBindRid(){
        return is_bind == 1;
    }

    /**
     * Compares against the type codes listed above: 2 for this check and 1 for the next one.
     */
    public boolean isGoogleAccount(){
        return type == 2;
    }

    public boolean isRiotAccount(){
        return type == 1;
    }
}
