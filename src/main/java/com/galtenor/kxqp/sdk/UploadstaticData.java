/*
 * Uploads log-style statistics records keyed by a numeric function id. The shorter overloads pass
 * null for the fields they lack and call the ten-argument uploadDataForBase. That method joins all
 * fields with "||" and hands the string to StatisticsManagerHelper.uploadLog on the statistics
 * pool. getLogId chooses the log id from the function id.
 */
package com.galtenor.kxqp.sdk;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.android.staticslio.core.helper.StatisticsManagerHelper;
import com.galtenor.kxqp.gs.thpool.ThreadPool;

public class UploadstaticData {
	
	
	public static final String FUN_ID_460 = "460";
	public static final String FUN_ID_461 = "461";
	public static final String FUN_ID_483 = "483";
	public static final String FUN_ID_490 = "490";
	public static final String FUN_ID_524 = "524";

	public static void uploadDataForBase(final Context context,final String funId, String fun_json,
			String str_key1_101) {
		 // fun_json fills the str_key0 slot; int_key0 and all later fields are null.
		 uploadDataForBase(context,funId,null,fun_json,str_key1_101,null,null,null,null,null);
	}

	public static void uploadDataForBase(final Context context,final String funId, String int_key0, String fun_json,
			String str_key1_101) {
		 uploadDataForBase(context,funId,int_key0,fun_json,str_key1_101,null,null,null,null,null);
	}

	public static void uploadDataForBase(final Context context,final String funId, String int_key0, String fun_json,
			String str_key1_101, String str_key5) {
		 uploadDataForBase(context,funId,int_key0,fun_json,str_key1_101,null,null,null,str_key5,null);
	}
	public static void uploadDataForBase(final Context context,final String funId, String int_key0, String fun_json,
			String str_key1_101, String int_key1_101, String str_key5) {
		 uploadDataForBase(context,funId,int_key0,fun_json,str_key1_101,int_key1_101,null,null,str_key5,null);
	}
	public static void uploadDataForBase(final Context context,final String funId, String int_key0, String fun_json,
			String str_key1_101, String int_key1_101, String str_key5, String str_key6) {
		 uploadDataForBase(context,funId,int_key0,fun_json,str_key1_101,int_key1_101,null,null,str_key5,str_key6);
	}


	/**
	 * 各字段以"||"拼接后在统计线程中上传
	 */
	public static void uploadDataForBase(final Context context,final String funId, final String int_key0,
			final String str_key0, final String str_key1_101, final String int_key1_101,
			final String str_key3, final String str_key4, final String str_key5, final String str_key6) {
		ThreadPool.statistic(new Runnable() {
			@Override
			public void run() {
				// StringBuffer writes null fields as the text "null". Example: funId "460",
				// str_key0 "j" and str_key1_101 "k" with the rest null give
				// "460||null||j||k||null||null||null||null||null".
				StringBuffer buffer = new StringBuffer();
				buffer.append(funId).append("||").append(int_key0)
						.append("||").append(str_key0).append("||")
						.append(str_key1_101).append("||").append(int_key1_101).append("||")
						.append(str_key3).append("||")
						.append(str_key4).append("||")
						.append(str_key5).append("||")
						.append(str_key6);
				try {
					StatisticsManagerHelper statisticsManager = StatisticsManagerHelper.getInstance(context,
							"com.android.staticslio.StatisticsManager");
					// Any exception here is caught below, including a NumberFormatException from
					// Integer.valueOf when funId is null or not numeric. In that case the record
					// is dropped with only an error log.
					statisticsManager.uploadLog(getLogId(funId), Integer.valueOf(funId)
							, buffer.toString());
				} catch (Exception e) {
					Log.e("UploadstaticData", "statics error:" + e);
				}
			}
		});
	}

	public static int getLogId(String id){
		// Mapping: null or "" gives 0; "460" and "490" give 101; "461" gives 102; "483" gives 45;
		// "524" gives 59; any other id gives 103.
		if(TextUtils.isEmpty(id)){
			return 0;
		}else  if(id.equals(FUN_ID_460) || id.equals(FUN_ID_490)){
			return 101;
		}else if(id.equals(FUN_ID_461)){
			return 102;
		}else if(id.equals(FUN_ID_483)){
			return 45;
		}else if(id.equals(FUN_ID_524)){
			return 59;
		}
		return 103;
	}
	
	public static void uploadDataForExpend(final Context context,final String funId, final String int_key0,
			final String str_key0, final String str_key1_101, final String int_key1_101,
			final String str_key3) {
	}

}
