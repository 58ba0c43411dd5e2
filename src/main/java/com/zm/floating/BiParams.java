/*
 * Builds and reads an analytics event parameter Bundle through chained setters and typed getters
 * keyed by fixed strings. forEventType starts a new Bundle that holds the event type. fromBundle
 * and the public constructor wrap an existing Bundle without copying it, so setters change the
 * caller's Bundle. buildBundle joins the page, area, dialog and button names once before the
 * Bundle is sent.
 */
package com.zm.floating;

import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;

public class BiParams {

    private final Bundle bundle;

    public static BiParams forEventType(int type){
        return new BiParams(type);
    }

    public static BiParams fromBundle(Bundle bundle){
        return new BiParams(bundle);
    }


    private BiParams(int type) {
        bundle=new Bundle();
        bundle.putInt("eventType", type);
    }

    public BiParams(Bundle bundle){
        this.bundle=bundle;
    }


    public BiParams setPage(String page){
        bundle.putString("page",page);
        return this;
    }

    public BiParams setDialog(String dialog){
        bundle.putString("dialog",dialog);
        return this;
    }

    public BiParams setPageType(String pageType){
        bundle.putString("pageType",pageType);
        return this;
    }

    public BiParams setBtnName(String btnName){
        bundle.putString("btnName",btnName);
        return this;
    }

    public BiParams setGamePkgName(String pkg){
        bundle.putString("gamePkgName",pkg);
        return this;
    }

    public BiParams setRid(String rid){
        bundle.putString("rid",rid);
        return this;
    }

    public BiParams setNickname(String nickname){
        bundle.putString("nickname",nickname);
        return this;
    }

    /**
     * Stores a fixed marker value; isFloating only checks that the stored value is non-empty.
     */
    public BiParams setFloating(){
        bundle.putString("floating","是");
        return this;
    }

    public BiParams setArea(String area){
        bundle.putString("area",area);
        return this;
    }



    /**
     * Bundle returns 0 for a missing int and null for a missing string. Getters such as getBtnFunc
     * or getRoomId have no setter here and only return what a wrapped Bundle already holds.
     */
    public int getEventType(){
        return bundle.getInt("eventType");
    }

    public String getPage(){
        return bundle.getString("page");
    }

    public String getDialog(){
        return bundle.getString("dialog");
    }

    public String getPageType(){
        return bundle.getString("pageType");
    }

    public String getBtnName(){
        return bundle.getString("btnName");
    }

    public String getBtnFunc(){
        return bundle.getString("btnFunc");
    }

    public String getGamePkgName(){
        return bundle.getString("gamePkgName");
    }

    public String getRid(){
        return bundle.getString("rid");
    }

    public String getNickname(){
        return bundle.getString("nickname");
    }

    /**
     * Returns one of two fixed marker strings: the set value when the floating key is non-empty,
     * the other when it is missing or empty.
     */
    public String isFloating(){
        return TextUtils.isEmpty(bundle.getString("floating"))?"否":"是";
    }

    public String getBoContentId(){
        return bundle.getString("boContentId");
    }

    public String getContentType(){
        return bundle.getString("contentType");
    }

    public String getArea(){
        return bundle.getString("area");
    }

    public String getAreaOrder(){
        return bundle.getString("areaOrder");
    }

    public int getDetectDownloadCode(){
        return bundle.getInt("detectDownloadCode");
    }

    public int getDetectDownloadDelay(){
        return bundle.getInt("detectDownloadDelay");
    }

    public int getDetectLoginCode(){
        return bundle.getInt("detectLoginCode");
    }

    public int getDetectLoginDelay(){
        return bundle.getInt("detectLoginDelay");
    }

    public int getDetectGameCode(){
        return bundle.getInt("detectGameCode");
    }

    public int getDetectGameDelay(){
        return bundle.getInt("detectGameDelay");
    }

    public int getRoomId(){
        return bundle.getInt("roomId");
    }

    public int getOrderId(){
        return bundle.getInt("orderId");
    }

    public String getGroupName(){
        return bundle.getString("groupName");
    }

    public Bundle toBundle(){
        return buildBundle(true);
    }

    /**
     * With isCustomer true the names are joined once and biBuilt is stored, so later calls return
     * the Bundle unchanged instead of prefixing it again; with false the raw Bundle comes back.
     * Example: page Home, area top, dialog share and button ok give area Home_top, dialog
     * Home_top_share and button Home_top_share_ok.
     */
    public Bundle buildBundle(boolean isCustomer){
        if(isCustomer&&!bundle.getBoolean("biBuilt")){
            String pageName=getPage();
            // An empty page is only logged; the joins below still run.
            if(TextUtils.isEmpty(pageName)){
                Log.e("BiParams", "get: pageName is empty");
            }

            String area=getArea();
            if(!TextUtils.isEmpty(area)){
                pageName+="_"+area;
                // Each step extends pageName, so the dialog and button names include the area
                // whenever one was set.
                setArea(pageName);
            }

            String tab=getDialog();
            if(!TextUtils.isEmpty(tab)){
                pageName+="_"+tab;
                setDialog(pageName);
            }

            String btname=getBtnName();
            if(!TextUtils.isEmpty(btname)){
                btname=pageName+"_"+btname;
                setBtnName(btname);
            }

            String pageType=getPageType();
            if(TextUtils.isEmpty(pageType)){
                // With no page type given, it defaults to the dialog label if a dialog name was
                // set and to the main-page label otherwise.
                pageType=tab==null||tab.isEmpty()?"主页":"弹窗";
                setPageType(pageType);
            }
            bundle.putBoolean("biBuilt", true);
        }

        return bundle;
    }







}
