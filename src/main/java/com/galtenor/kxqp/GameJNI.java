/*
 * Static helpers for the game: some pass requests to the GameUtil singleton as Android Messages
 * tagged with a numeric what code, and others read device state such as storage path, network type
 * and locale through the Context that GameUtil holds.
 */
package com.galtenor.kxqp;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;
import android.os.Message;

import com.galtenor.kxqp.pay.PayPlatCallback;

import java.util.HashMap;
import java.util.Locale;

public class  GameJNI {
	
	public static native void bgobserver(String str_command, String str_value, String str_msg, int param);
	
	//保存更新消息并发送通知
	public static void postUpdateMessage(String str)
	{		
		// The text is kept in the shared GameState field, and the message itself carries no
		// payload, so the handler for code 3 must read the text from GameState.
		GameState.updateMessage=str;
		Message msgLoad = new Message();
		msgLoad.what = 3;
		GameUtil.getIntance().sendMessage2(msgLoad);
	}
	//调用计费接口
	public static void requestPay(String thirdParty, String order,String name, int shopId,
            int amount,int payType,int productCount,PayPlatCallback payplatcallback, String payplatcallbackparam)
	{
		// Numeric arguments are stored as strings, but the callback is stored as an object, so the
		// handler must cast each value by its key.
		HashMap data=new HashMap();
		data.put("thirdParty", thirdParty);
		data.put("order", order);
		data.put("name", name);	
		data.put("shopId", String.valueOf(shopId));	
		data.put("amount", String.valueOf(amount));
		data.put("payType", String.valueOf(payType));
		data.put("productCount", String.valueOf(productCount));
		data.put("payplatcallbackparam", payplatcallbackparam);
		data.put("payplatcallback", payplatcallback);
		
		Message msgLoad = new Message();
		msgLoad.what = 19;
		msgLoad.obj=data;
		GameUtil.getIntance().sendMessage2(msgLoad);
		
	}
	public static String getExternalStoragePath() {
		return Environment.getExternalStorageDirectory().toString();
	}
	public static boolean isWifiConnected()
	{
		Context context=GameUtil.getIntance().getContext();
		// Returns false instead of throwing when GameUtil has no context yet.
		if(context==null)return false;
        ConnectivityManager netConnectivityManager = (ConnectivityManager)  context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo netInfo = netConnectivityManager.getActiveNetworkInfo();
        // Type 1 is ConnectivityManager.TYPE_WIFI, so a connected mobile network returns false.
        if ((netInfo != null) && (netInfo.isConnected()) &&
            (netInfo.getType() == 1))
        {
          return true;
        }
        return false;
	}
	
	public static String getNetworkTypeName()
	{
	    // Unlike isWifiConnected, this method has no null check on the context.
	    ConnectivityManager networkManager = (ConnectivityManager)GameUtil.getIntance().getContext()
	            .getSystemService(Context.CONNECTIVITY_SERVICE);
	        NetworkInfo netInfo = networkManager.getActiveNetworkInfo();
	        if (netInfo != null) {
	            // The two names are joined with no separator, for example "MOBILE" and "LTE" give
	            // "MOBILELTE". With no active network the result is an empty string.
	            return netInfo.getTypeName()+netInfo.getSubtypeName();
	        }
	        return "";
	}
	public static String getLanguage2() 
	{
	    Locale locale = Locale.getDefault();
	    return locale.getLanguage();
	}
}
