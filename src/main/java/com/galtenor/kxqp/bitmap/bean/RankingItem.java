/*
 * Turns server JSON arrays of ranking or update entries into GaltenorAppInfo objects merged with
 * the locally known app list, and works out the text, and in some variants an action label, for an
 * app's download button. pareseRankingItems walks the array, hands each object to pareseInfo and
 * drops repeated package names; checkUpdateApkIsOnline reuses that path in update mode. The
 * getStateName family reads the app's download status code, subscription flags, channel checks and
 * the download handler's view of buttonStatus, and calls getImportStatus for the fallback labels;
 * on the Vivo alternate channel they first overwrite the caller's buttonStatus and buttonText.
 * downloadFile fetches an icon over HTTP into a temp file, then re-encodes a scaled bitmap as PNG
 * at the icon path.
 */
package com.galtenor.kxqp.bitmap.bean;

import android.content.Context;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.util.Log;

import com.mibelor.ggspace.main.R;
import com.galtenor.kxqp.VersionManager;
import com.galtenor.kxqp.bean.AppButtonDisplayResult;
import com.galtenor.kxqp.bitmap.update.AppUpdateChecker;
import com.galtenor.kxqp.gs.download.db.DownloadDbQuery;
import com.galtenor.kxqp.gs.download.DownButtonHandler;
import com.galtenor.kxqp.gs.helper.PackageChecker;
import com.galtenor.kxqp.gs.helper.VivoChannelHelper;
import com.galtenor.kxqp.gs.util.LogUtil2;
import com.galtenor.kxqp.gs.util.PluginUtil;
import com.galtenor.kxqp.gs.util.SwitchConfig;
import com.galtenor.kxqp.gs.util.CustomImageUtil;
import com.galtenor.kxqp.platforms.GaltenorAppInfo;
import com.galtenor.kxqp.swipe.resource.SwipeResourceUtil;
import com.galtenor.kxqp.ui.InitialData;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * An instance holds the raw values read from one JSON entry; pareseInfo fills one as a scratch
 * record before copying the values onto a GaltenorAppInfo.
 */
public class RankingItem {

	/**
	 * JSON field names. pareseInfo reads name, desc, size, star, icon, addr, ver, online, lowgms
	 * and appId through these keys, and reads "pkg", "area", "minsdk", "minsdkName", "gms" and
	 * "cpu" as literals.
	 */
	public static final String KEY_DATA = "data";
	public static final String KEY_CATEGORY_ID = "id";
	public static final String KEY_CATEGORY = "category";
	public static final String KEY_NAME = "name";
	public static final String KEY_SIZE = "size";
	public static final String KEY_STAR = "star";
	public static final String KEY_ICON = "icon";
	public static final String KEY_ADDR = "addr";
	public static final String KEY_DESC = "desc";
	public static final String KEY_VER_NAME = "vn";
	public static final String KEY_VER = "ver";
	public static final String KEY_FORCEUPDATE = "forceUpdate";
	public static final String KEY_UPDATE = "update";
	public static final String KEY_UPDATE_MSG = "title";
	public static final String KEY_UPDATE_CONTENT = "content";

	public static final String KEY_IS_ZH_TIP = "is_zh_tip";
	public static final String KEY_ONLINE = "online";
	public static final String KEY_LOW_GMS = "lowgms";
	public static final String KEY_APPID = "appId";

	public static final int FORCEUPDATE = 1;
	public static final int FORCEUPDATE_CLEAR_DATA = 2;

	public static final int IS_SUBSCRIBE = 1;

	//应用是否上线状态 1：上架 2：下架 3：进入社区市场
	@Deprecated
	public static final int ONLINE_FLASE = 2;
	public static final int ONLINE_TRUE = 1;
	/**
	 * checkUpdateApkIsOnline compares an item's online value against this value 3.
	 */
	public static final int OPEN_GOOGLE = 3;

	public String category;
	public String name;
	private static final String TAG = "RankingItem";
	public String desc;
	public long size;
	public double star;
	public String icon;
	public String addr;
	public String savePath;
	public int progress = 1;
	public int state;
	public String pkg;
	public String lastName = "";
	/**
	 * Server version code; pareseInfo compares it with the local version code to decide whether an
	 * installed app needs an update.
	 */
	private int ver;
	/**
	 * Copied onto the app info by pareseInfo and later read back through getOnline, for example by
	 * checkUpdateApkIsOnline.
	 */
	private int online = 0;
	private int lowgms = 0;
	/**
	 * A non-zero value makes pareseInfo require a matching row in the download database, and drop
	 * the entry otherwise.
	 */
	public  int appId = 0;

	/**
	 * Returns the button label for community listings; decides in this order: channel override,
	 * subscription, status 0, download enabled outside control2 (first-party or per-status
	 * switch), else installed or third-party fallback.
	 */
	public static String getStateNameForCommunity(Context context, GaltenorAppInfo mAppInfo){
		LogUtil2.d(TAG, "getStateNameForCommunity  mAppInfo:"+mAppInfo);
		LogUtil2.d(TAG, "getStateNameResult appInfo online:"+mAppInfo.getOnline());
		String btnName = "";

		// These writes change the caller's object, so every later isDownloadEnabled and buttonText
		// read in this call, and any later use of mAppInfo, sees buttonStatus 0 and the detail
		// text.
		if(VivoChannelHelper.isVivoAltChannel()){
			mAppInfo.buttonStatus = 0;
			mAppInfo.buttonText = context.getString(R.string.look_app_detail);
			if(mAppInfo.subscribe == 1){
				btnName = context.getString(R.string.look_app_detail);
				return btnName;
			}
		}

		// Subscribable apps never reach the download logic. A subscribe state of 0 starts from the
		// subscribe label; either a false GP display switch or an initialized or fun-play
		// PackageChecker swaps it for the accelerate label.
		if(mAppInfo.subscribe == 1){
			// 未预约
			if (mAppInfo.getSubscribeState() == 0) {
				btnName = SwipeResourceUtil.getString(context, "subscribe");
				if (!SwitchConfig.getInstance(context).loadGpPgDisplay()) {
					btnName = SwipeResourceUtil.getString(context, "acclerate_game");
				}
				if (PackageChecker.Companion.getInstance().isInitialized() || PackageChecker.Companion.getInstance().isFunPlayRuntime()) {
					btnName = SwipeResourceUtil.getString(context, "acclerate_game");
				}
			}
			// 已预约
			else {
				btnName = SwipeResourceUtil.getString(context, "has_reserved");
			}
		}else{
			int downloadState = mAppInfo.getDownloadStatus();
			// Status 0 is settled here: mainland games get the accelerate label, otherwise the
			// server-supplied buttonText when downloads are enabled for this buttonStatus, else
			// the detail label.
			if(downloadState == 0){
				if(mAppInfo.isMainLandGame()){
					btnName = context.getResources().getString(R.string.acclerate_game);
				} else {
					if(DownButtonHandler.getInstance().isDownloadEnabled(mAppInfo.buttonStatus)){
						btnName = mAppInfo.buttonText;
					}else{
						btnName = context.getString(R.string.look_app_detail);
					}
				}
			}else if(DownButtonHandler.getInstance().isDownloadEnabled(mAppInfo.buttonStatus) && !VivoChannelHelper.isControl2(context)){
				// For first-party games only three situations show open: status 1 with game type
				// other than "7", status 5, or status 8; any other status, such as 2 or 4, shows
				// the downloading label instead of pause or continue.
				if (PluginUtil.isFirstPartyGame(mAppInfo.appPackageName)) {//一方的游戏直接显示打开或下载中
					if ((mAppInfo.getDownloadStatus() == 1 && !String.valueOf(7).equals(mAppInfo.getGameType()))
							|| mAppInfo.getDownloadStatus() == 5
							|| mAppInfo.getDownloadStatus() == 8) {
						btnName = SwipeResourceUtil.getString(context, "state_open");
					} else {
						btnName = SwipeResourceUtil.getString(context, "state_downing1");
					}
				} else {
					switch (downloadState) {
						case 0:
							if (mAppInfo.needUpdate) {//判断需要更新
								btnName = SwipeResourceUtil.getString(context, "state_update");
							} else if (mAppInfo.apkFrom == 2 && mAppInfo.isBuy != 1 && mAppInfo.price > 0) {//判断价格
								btnName = "￥" + mAppInfo.price;
							} else if (mAppInfo.apkFrom == 2 && mAppInfo.isBuy == 1 && mAppInfo.price > 0) {
								if(!DownButtonHandler.getInstance().isDownloadEnabled(mAppInfo.buttonStatus)){
									btnName = context.getResources().getString(R.string.look_app_detail);
								}else{
									btnName = mAppInfo.buttonText;
								}
							} else {
								if (!mAppInfo.free) {
									btnName = SwipeResourceUtil.getString(context, "state_go_pay");
								} else {
									if(!DownButtonHandler.getInstance().isDownloadEnabled(mAppInfo.buttonStatus)){
										btnName = context.getResources().getString(R.string.look_app_detail);
									}else{
										btnName = mAppInfo.buttonText;
									}
								}
							}
							break;
						// Status 1 with game type "7" shows install; otherwise open, upgraded to
						// the updated label only when needUpdate is set and the handler enables
						// updates for this buttonStatus.
						case 1:
							if ("7".equals(mAppInfo.getGameType())) {
								btnName = SwipeResourceUtil.getString(context, "state_install");
							} else {
								btnName = SwipeResourceUtil.getString(context, "state_open");
								if (mAppInfo.needUpdate
										&& DownButtonHandler.getInstance().isUpdateEnabled(mAppInfo.buttonStatus)) {//判断需要更新
									btnName = SwipeResourceUtil.getString(context, "state_updated");
								}
							}
							break;
						case 2:
							btnName = SwipeResourceUtil.getString(context, "state_pause");
							break;
						case 4:
							btnName = SwipeResourceUtil.getString(context, "state_continue");
							break;
						// Statuses 5 and 8 start at open; when updates are enabled, a positive
						// result from AppUpdateChecker wins and shows the update label, and only
						// without it does needUpdate give the different updated label.
						case 5:
						case 8:
							btnName = SwipeResourceUtil.getString(context, "state_open");
							if (DownButtonHandler.getInstance().isUpdateEnabled(mAppInfo.buttonStatus)) {
								if (AppUpdateChecker.checkApkUpdate(context, mAppInfo.getAppPackageName()).update) {//判断需要更新
									btnName = SwipeResourceUtil.getString(context, "state_update");
								} else {
									if (mAppInfo.needUpdate) {
										btnName = SwipeResourceUtil.getString(context, "state_updated");
									}
								}
							}

							break;
						case 9:
							btnName = SwipeResourceUtil.getString(context, "state_wait");
							break;
						case 11:
							btnName = SwipeResourceUtil.getString(context, "state_generate");
							break;
						case 12:
							btnName = SwipeResourceUtil.getString(context, "state_faile");
							break;
						case 13:
							btnName = SwipeResourceUtil.getString(context, "state_check_file");
							break;
						// Any status not listed, for example 3, 6, 7 or 10, leaves the button
						// blank.
						default:
							btnName = "";
							break;
					}
				}
			}else{
				// Reached when downloads are disabled for this buttonStatus or the control2 check
				// holds. getImportStatus counts status 1 (not game type "7"), 5 and 8 as imported;
				// imported apps show open except under control2, where they show detail.
				boolean hasImported = getImportStatus(context, mAppInfo);
				if (hasImported) {
					if (!VivoChannelHelper.isControl2(context)) {
						btnName = context.getResources().getString(R.string.state_open);
					} else {
						btnName = context.getResources().getString(R.string.look_app_detail);
					}
				} else {
					// Only outside control2 can a third-party domain flag of exactly 1 put the
					// server buttonText on the button.
					boolean hasThirdDomin = !VivoChannelHelper.isControl2(context) && (mAppInfo.hasThirdDomin == 1);
					if (hasThirdDomin) {
						btnName = mAppInfo.buttonText;
					} else {
						btnName = SwipeResourceUtil.getString(context, "look_app_detail");
					}
				}
			}
		}
		return btnName;
	}

	/**
	 * Same decision tree as the two-argument version, but also writes the label to result.text and
	 * an action label to result.appButtonTextFunction.function. On the Vivo alternate channel a
	 * subscribed app returns before result is touched, and mainland games at status 0 return
	 * without setting result.text.
	 */
	public static String getStateNameForCommunity(Context context, GaltenorAppInfo mAppInfo, AppButtonDisplayResult result){
		LogUtil2.d(TAG, "getStateNameForCommunity  mAppInfo:"+mAppInfo);
		LogUtil2.d(TAG, "getStateNameResult appInfo online:"+mAppInfo.getOnline());
		String btnName = "";

		if(VivoChannelHelper.isVivoAltChannel()){
			mAppInfo.buttonStatus = 0;
			mAppInfo.buttonText = context.getString(R.string.look_app_detail);
			if(mAppInfo.subscribe == 1){
				btnName = context.getString(R.string.look_app_detail);
				return btnName;
			}
		}

		if(mAppInfo.subscribe == 1){
			// 未预约
			if (mAppInfo.getSubscribeState() == 0) {
				btnName = SwipeResourceUtil.getString(context, "subscribe");
				if (!SwitchConfig.getInstance(context).loadGpPgDisplay()) {
					btnName = SwipeResourceUtil.getString(context, "acclerate_game");
				}
				if (PackageChecker.Companion.getInstance().isInitialized() || PackageChecker.Companion.getInstance().isFunPlayRuntime()) {
					btnName = SwipeResourceUtil.getString(context, "acclerate_game");
				}
				// The action label is set only for the two subscription states; result.text is
				// filled once after both branches.
				result.appButtonTextFunction.function = "预约";
			}
			// 已预约
			else {
				btnName = SwipeResourceUtil.getString(context, "has_reserved");
				result.appButtonTextFunction.function = "取消预约";
			}
			result.text = btnName;
			LogUtil2.d(TAG, "getStateNameForCommunity subscribe " + " pkg:" + mAppInfo.getAppPackageName() + ", name = " + btnName);
		} else {
			int downloadState = mAppInfo.getDownloadStatus();
			// hasImported is not computed for status 0, so result.hasImported keeps whatever the
			// result object held before the call.
			if(downloadState == 0){
				if(mAppInfo.isMainLandGame()){
					btnName = context.getResources().getString(R.string.acclerate_game);
				} else {
					if(DownButtonHandler.getInstance().isDownloadEnabled(mAppInfo.buttonStatus)){
						btnName = mAppInfo.buttonText;
					}else{
						btnName = context.getString(R.string.look_app_detail);
					}
					result.text = btnName;
				}
			}else{
				// Computed before the enabled check, so result.hasImported is filled even when the
				// first-party or switch path returns early.
				boolean hasImported = getImportStatus(context, mAppInfo);
				result.hasImported = hasImported;
				if(DownButtonHandler.getInstance().isDownloadEnabled(mAppInfo.buttonStatus) && !VivoChannelHelper.isControl2(context)) {
					if (PluginUtil.isFirstPartyGame(mAppInfo.appPackageName)) {//一方的游戏直接显示打开或下载中
						if ((mAppInfo.getDownloadStatus() == 1 && !String.valueOf(7).equals(mAppInfo.getGameType()))
								|| mAppInfo.getDownloadStatus() == 5
								|| mAppInfo.getDownloadStatus() == 8) {
							btnName = SwipeResourceUtil.getString(context, "state_open");
							result.appButtonTextFunction.function = "打开";
						} else {
							btnName = SwipeResourceUtil.getString(context, "state_downing1");
							result.appButtonTextFunction.function = null;
						}
						result.text = btnName;
						// Returning here skips the shared text assignment at the end; result.text
						// is already set on this path.
						return btnName;
					} else {
						switch (downloadState) {
							case 0:
								if (mAppInfo.needUpdate) {//判断需要更新
									btnName = SwipeResourceUtil.getString(context, "state_update");
									result.appButtonTextFunction.function = "更新";
									result.text = btnName;
								} else if (mAppInfo.apkFrom == 2 && mAppInfo.isBuy != 1 && mAppInfo.price > 0) {//判断价格
									float price = mAppInfo.price;
									btnName = "￥" + price;
								} else if (mAppInfo.apkFrom == 2 && mAppInfo.isBuy == 1 && mAppInfo.price > 0) {
									if (!DownButtonHandler.getInstance().isDownloadEnabled(mAppInfo.buttonStatus)) {
										btnName = context.getResources().getString(R.string.look_app_detail);
									} else {
										btnName = mAppInfo.buttonText;
									}
									result.appButtonTextFunction.function = "直接下载";
									result.text = btnName;
								} else {
									if (!mAppInfo.free) {
										btnName = SwipeResourceUtil.getString(context, "state_go_pay");
										result.appButtonTextFunction.function = null;
									} else {
										if (!DownButtonHandler.getInstance().isDownloadEnabled(mAppInfo.buttonStatus)) {
											btnName = context.getResources().getString(R.string.look_app_detail);
										} else {
											btnName = mAppInfo.buttonText;
										}
										result.appButtonTextFunction.function = "直接下载";
									}
									result.text = btnName;
								}
								break;
							case 1:
								if ("7".equals(mAppInfo.getGameType())) {
									btnName = SwipeResourceUtil.getString(context, "state_install");
								} else {
									btnName = SwipeResourceUtil.getString(context, "state_open");
									result.appButtonTextFunction.function = "打开";
									if (mAppInfo.needUpdate
											&& DownButtonHandler.getInstance().isUpdateEnabled(mAppInfo.buttonStatus)) {//判断需要更新
										btnName = SwipeResourceUtil.getString(context, "state_updated");
										result.appButtonTextFunction.function = "更新";
									}
									result.text = btnName;
								}
								break;
							case 2:
								btnName = SwipeResourceUtil.getString(context, "state_pause");
								result.appButtonTextFunction.function = "暂停";
								result.text = btnName;
								break;
							case 4:
								btnName = SwipeResourceUtil.getString(context, "state_continue");
								result.appButtonTextFunction.function = "继续下载";
								result.text = btnName;
								break;
							case 5:
							case 8:
								btnName = SwipeResourceUtil.getString(context, "state_open");
								result.appButtonTextFunction.function = "打开";
								if (DownButtonHandler.getInstance().isUpdateEnabled(mAppInfo.buttonStatus)) {
									if (AppUpdateChecker.checkApkUpdate(context, mAppInfo.getAppPackageName()).update) {//判断需要更新
										btnName = SwipeResourceUtil.getString(context, "state_update");
										result.appButtonTextFunction.function = "更新";
									} else {
										if (mAppInfo.needUpdate) {
											btnName = SwipeResourceUtil.getString(context, "state_updated");
											result.appButtonTextFunction.function = null;
										}
									}
								}
								result.text = btnName;

								break;
							case 9:
								btnName = SwipeResourceUtil.getString(context, "state_wait");
								break;
							case 11:
								btnName = SwipeResourceUtil.getString(context, "state_generate");
								break;
							case 12:
								btnName = SwipeResourceUtil.getString(context, "state_faile");
								break;
							case 13:
								btnName = SwipeResourceUtil.getString(context, "state_check_file");
								break;
							default:
								btnName = "";
								break;
						}
						// Writes the label for every switch path, including the wait, generate,
						// failure, check-file, install and blank cases that set no action label.
						result.text = btnName;
						return btnName;
					}
				}

				// Fallback for disabled downloads or control2; it mirrors the two-argument version
				// and records the action label for each outcome.
				if (hasImported) {
					if (!VivoChannelHelper.isControl2(context)) {
						btnName = context.getResources().getString(R.string.state_open);
						result.appButtonTextFunction.function = "打开";
					} else {
						btnName = context.getResources().getString(R.string.look_app_detail);
						result.appButtonTextFunction.function = "查看详情";
					}
				} else {
					// result.hasThird is written only outside control2; under control2 the flag
					// keeps its previous value and the detail label is used.
					boolean hasThirdDomin = false;
					if (!VivoChannelHelper.isControl2(context)) {
						hasThirdDomin = mAppInfo.hasThirdDomin == 1;
						result.hasThird = hasThirdDomin;
					}
					if (hasThirdDomin) {
						btnName = mAppInfo.buttonText;
						result.appButtonTextFunction.function = "来自第三方链接下载";
					} else {
						btnName = SwipeResourceUtil.getString(context, "look_app_detail");
						result.appButtonTextFunction.function = "查看详情";
					}
				}
				result.text = btnName;
			}
		}
		return btnName;
	}

	/**
	 * Returns the button label for regular listings. Unlike the community version, first-party
	 * games are checked before subscription, every subscribed app shows the detail label whatever
	 * its subscribe state, status 0 uses a non-empty buttonText without asking the download
	 * handler, and the status switch runs with no download-enabled gate.
	 */
	public static String getStateName(Context context, GaltenorAppInfo mAppInfo) {
		LogUtil2.d(TAG, "getStateName  mAppInfo:"+mAppInfo);
		LogUtil2.d(TAG, "appInfo online:"+mAppInfo.getOnline());
		String btnName = "";

		if(VivoChannelHelper.isVivoAltChannel()){
			mAppInfo.buttonStatus = 0;
			mAppInfo.buttonText = context.getString(R.string.look_app_detail);
			if(mAppInfo.subscribe == 1){
				btnName = context.getString(R.string.look_app_detail);
				return btnName;
			}
		}
		// The first-party check runs before subscription here, so a subscribed first-party game
		// shows open or downloading rather than detail.
		if(PluginUtil.isFirstPartyGame(mAppInfo.appPackageName)){//一方的游戏直接显示打开或下载中
			if((mAppInfo.getDownloadStatus() == 1 && !String.valueOf(7).equals(mAppInfo.getGameType()))
					|| mAppInfo.getDownloadStatus() == 5
					|| mAppInfo.getDownloadStatus() == 8){
				btnName = SwipeResourceUtil.getString(context, "state_open");
			}else{
				btnName = SwipeResourceUtil.getString(context, "state_downing1");
			}
			return btnName;
		}

		if(mAppInfo.subscribe == 1){
			btnName = SwipeResourceUtil.getString(context, "look_app_detail");
			return btnName;
		}

		// An empty or null buttonText falls back to the detail label, so status 0 never yields a
		// blank label here.
		if(mAppInfo.getDownloadStatus() == 0){
			if(mAppInfo.isMainLandGame()){
				btnName = context.getResources().getString(R.string.acclerate_game);
			} else if(!TextUtils.isEmpty(mAppInfo.buttonText)){
				btnName = mAppInfo.buttonText;
			} else {
				btnName = context.getString(R.string.look_app_detail);
			}
			return btnName;
		}

		int s = mAppInfo.getDownloadStatus();
		switch (s) {
			case 0:
				if (mAppInfo.needUpdate) {//判断需要更新
					btnName = SwipeResourceUtil.getString(context, "state_update");
				} else if (mAppInfo.apkFrom == 2 && mAppInfo.isBuy != 1 && mAppInfo.price > 0) {//判断价格
					btnName = "￥" + mAppInfo.price;
				} else if (mAppInfo.apkFrom == 2 && mAppInfo.isBuy == 1 && mAppInfo.price > 0) {
					btnName = mAppInfo.buttonText;
				} else {
					if (!mAppInfo.free) {
						btnName = SwipeResourceUtil.getString(context, "state_go_pay");
					} else {
						btnName = SwipeResourceUtil.getString(context, mAppInfo.buttonText);
					}
				}
				break;
			case 1:
				if ("7".equals(mAppInfo.getGameType())) {
					btnName = SwipeResourceUtil.getString(context, "state_install");
				} else {
					btnName = SwipeResourceUtil.getString(context, "state_open");
					if (mAppInfo.needUpdate
							&& DownButtonHandler.getInstance().isUpdateEnabled(mAppInfo.buttonStatus)) {//判断需要更新
						btnName = SwipeResourceUtil.getString(context, "state_updated");
					}
				}
				break;
			case 2:
				btnName = SwipeResourceUtil.getString(context, "state_pause");
				break;
			case 4:
				btnName = SwipeResourceUtil.getString(context, "state_continue");
				break;
			case 5:
			case 8:
				btnName = SwipeResourceUtil.getString(context, "state_open");
				if (DownButtonHandler.getInstance().isUpdateEnabled(mAppInfo.buttonStatus)) {
					if (AppUpdateChecker.checkApkUpdate(context, mAppInfo.getAppPackageName()).update) {//判断需要更新
						btnName = SwipeResourceUtil.getString(context, "state_update");
					} else {
						if (mAppInfo.needUpdate) {
							btnName = SwipeResourceUtil.getString(context, "state_updated");
						}
					}
				}

				break;
			case 9:
				btnName = SwipeResourceUtil.getString(context, "state_wait");
				break;
			case 11:
				btnName = SwipeResourceUtil.getString(context, "state_generate");
				break;
			case 12:
				btnName = SwipeResourceUtil.getString(context, "state_faile");
				break;
			case 13:
				btnName = SwipeResourceUtil.getString(context, "state_check_file");
				break;
			// Only this variant maps status 19, to the cancel-updating label; the others leave it
			// blank.
			case 19:
				btnName = SwipeResourceUtil.getString(context,"in_cancel_updating");
				break;
			default:
				btnName = "";
				break;
		}

		return btnName;
	}

	/**
	 * Result-filling counterpart of the regular getStateName. First-party games fill result only
	 * when showing open, subscription fills both text and action label, status 0 returns without
	 * touching result, and the remaining statuses go through the switch without a download-enabled
	 * gate.
	 */
	public static String getStateName(Context context, GaltenorAppInfo mAppInfo, AppButtonDisplayResult result) {
		LogUtil2.d(TAG, "getStateName  mAppInfo:"+mAppInfo);
		LogUtil2.d(TAG, "appInfo online:"+mAppInfo.getOnline());
		String btnName = "";

		if(VivoChannelHelper.isVivoAltChannel()){
			mAppInfo.buttonStatus = 0;
			mAppInfo.buttonText = context.getString(R.string.look_app_detail);
			if(mAppInfo.subscribe == 1){
				btnName = context.getString(R.string.look_app_detail);
				return btnName;
			}
		}
		// Only the open path writes result; the downloading path returns its label while result
		// keeps its prior text and action label.
		if(PluginUtil.isFirstPartyGame(mAppInfo.appPackageName)){//一方的游戏直接显示打开或下载中
			if((mAppInfo.getDownloadStatus() == 1 && !String.valueOf(7).equals(mAppInfo.getGameType()))
					|| mAppInfo.getDownloadStatus() == 5
					|| mAppInfo.getDownloadStatus() == 8){
				btnName = SwipeResourceUtil.getString(context, "state_open");
				result.appButtonTextFunction.function = "打开";
				result.text = btnName;
			}else{
				btnName = SwipeResourceUtil.getString(context, "state_downing1");
			}
			return btnName;
		}

		// Unlike the two-argument getStateName, subscription here distinguishes reserved from not
		// reserved, using the same label swaps as the community version.
		if(mAppInfo.subscribe == 1){
			// 未预约
			if (mAppInfo.getSubscribeState() == 0) {
				result.appButtonTextFunction.function = "预约";
				btnName = SwipeResourceUtil.getString(context, "subscribe");
				if (!SwitchConfig.getInstance(context).loadGpPgDisplay()) {
					btnName = SwipeResourceUtil.getString(context, "acclerate_game");
				}
				if (PackageChecker.Companion.getInstance().isInitialized() || PackageChecker.Companion.getInstance().isFunPlayRuntime()) {
					btnName = SwipeResourceUtil.getString(context, "acclerate_game");
				}
				result.text = btnName;
				LogUtil2.d(TAG, "getStateName 2 subscribe" + " pkg:" + mAppInfo.getAppPackageName() + ", subscribe text");
			}
			// 已预约
			else {
				result.appButtonTextFunction.function = "取消预约";
				btnName = SwipeResourceUtil.getString(context, "has_reserved");
				result.text = btnName;
				return btnName;
			}
			return btnName;
		}

		int s = mAppInfo.getDownloadStatus();
		if(s == 0){
			// The default assignment is always overwritten by one of the branches below.
			btnName = context.getString(R.string.look_app_detail);
			if(mAppInfo.isMainLandGame()){
				btnName = context.getResources().getString(R.string.acclerate_game);
			} else {
				if(DownButtonHandler.getInstance().isDownloadEnabled(mAppInfo.buttonStatus)){
					btnName = mAppInfo.buttonText;
				}else{
					btnName = context.getString(R.string.look_app_detail);
				}
			}
			return btnName;
		}

		// Statuses 9, 11, 12 and 13 set only the returned string, leaving result.text and the
		// action label as they were; default returns the initial empty string.
		switch (s) {
			case 0:
				if (mAppInfo.needUpdate) {//判断需要更新
					btnName = SwipeResourceUtil.getString(context, "state_update");
					result.appButtonTextFunction.function = "更新";
					result.text = btnName;
				} else if (mAppInfo.apkFrom == 2 && mAppInfo.isBuy != 1 && mAppInfo.price > 0) {//判断价格
					float price = mAppInfo.price;
					btnName = "￥" + price;
				} else if (mAppInfo.apkFrom == 2 && mAppInfo.isBuy == 1 && mAppInfo.price > 0) {
					btnName = mAppInfo.buttonText;
					result.appButtonTextFunction.function = "直接下载";
					result.text = btnName;
				} else {
					if (!mAppInfo.free) {
						btnName = mAppInfo.buttonText;
						result.appButtonTextFunction.function = null;
					} else {
						btnName = mAppInfo.buttonText;
						result.appButtonTextFunction.function = "直接下载";
						result.text = btnName;
					}
				}
				break;
			case 1:
				if ("7".equals(mAppInfo.getGameType())) {
					btnName = SwipeResourceUtil.getString(context, "state_install");
				} else {
					btnName = SwipeResourceUtil.getString(context, "state_open");
					result.appButtonTextFunction.function = "打开";
					if (mAppInfo.needUpdate
							&& DownButtonHandler.getInstance().isUpdateEnabled(mAppInfo.buttonStatus)) {//判断需要更新
						btnName = SwipeResourceUtil.getString(context, "state_updated");
						result.appButtonTextFunction.function = "更新";
					}
					result.text = btnName;
				}
				break;
			case 2:
				btnName = SwipeResourceUtil.getString(context, "state_pause");
				result.appButtonTextFunction.function = "暂停";
				result.text = btnName;
				break;
			case 4:
				btnName = SwipeResourceUtil.getString(context, "state_continue");
				result.appButtonTextFunction.function = "继续下载";
				result.text = btnName;
				break;
			case 5:
			case 8:
				btnName = SwipeResourceUtil.getString(context, "state_open");
				result.appButtonTextFunction.function = "打开";
				if (DownButtonHandler.getInstance().isUpdateEnabled(mAppInfo.buttonStatus)) {
					if (AppUpdateChecker.checkApkUpdate(context, mAppInfo.getAppPackageName()).update) {//判断需要更新
						btnName = SwipeResourceUtil.getString(context, "state_update");
						result.appButtonTextFunction.function = "更新";
						result.text = btnName;
					} else {
						if (mAppInfo.needUpdate) {
							btnName = SwipeResourceUtil.getString(context, "state_updated");
							result.appButtonTextFunction.function = null;
						}
					}
				}
				result.text = btnName;
				break;
			case 9:
				btnName = SwipeResourceUtil.getString(context, "state_wait");
				break;
			case 11:
				btnName = SwipeResourceUtil.getString(context, "state_generate");
				break;
			case 12:
				btnName = SwipeResourceUtil.getString(context, "state_faile");
				break;
			case 13:
				btnName = SwipeResourceUtil.getString(context, "state_check_file");
				break;
			default:
				break;
		}

		return btnName;
	}

	/**
	 * Builds a fresh AppButtonDisplayResult instead of returning a string. hasImported is recorded
	 * first, so every path carries it; subscribed apps, status 0, the enabled switch and the
	 * installed or third-party fallback each return from their own branch.
	 */
	public static AppButtonDisplayResult getStateNameResult(Context context, GaltenorAppInfo mAppInfo) {
		AppButtonDisplayResult result = new AppButtonDisplayResult();

		LogUtil2.d(TAG, "getStateNameResult  mAppInfo:"+mAppInfo);
		LogUtil2.d(TAG, "getStateNameResult appInfo online:"+mAppInfo.getOnline());

		// Changes the caller's object as in the other variants, but does not return here;
		// subscribed apps are handled by the channel check inside the subscription branch below.
		if(VivoChannelHelper.isVivoAltChannel()){
			mAppInfo.buttonStatus = 0;
			mAppInfo.buttonText = context.getString(R.string.look_app_detail);
		}

		boolean hasImported = getImportStatus(context, mAppInfo);
		result.hasImported = hasImported;
		if(mAppInfo.subscribe == 1){
			if(VivoChannelHelper.isVivoAltChannel()){
				String text = SwipeResourceUtil.getString(context, "look_app_detail");
				result.appButtonTextFunction.function = "查看详情";
				result.text = text;
				return result;
			}
			// 未预约
			if (mAppInfo.getSubscribeState() == 0) {
				String subscribe = SwipeResourceUtil.getString(context, "subscribe");
				if (!SwitchConfig.getInstance(context).loadGpPgDisplay()) {
					subscribe = SwipeResourceUtil.getString(context, "acclerate_game");
				}
				if (PackageChecker.Companion.getInstance().isInitialized() || PackageChecker.Companion.getInstance().isFunPlayRuntime()) {
					subscribe = SwipeResourceUtil.getString(context, "acclerate_game");
				}
				LogUtil2.d(TAG, "getStateNameResult 2 subscribe" + " pkg:" + mAppInfo.getAppPackageName() + ", subscribe= " + mAppInfo.buttonText);
				result.appButtonTextFunction.function = "预约";
				result.text = subscribe;
			}
			// 已预约
			else {
				String subscribe = SwipeResourceUtil.getString(context, "has_reserved");
				result.appButtonTextFunction.function = "取消预约";
				result.text = subscribe;
			}
			return result;
		}

		// Status 0 sets only the text; the action label stays as the new result object was built.
		if(mAppInfo.getDownloadStatus() == 0){
			if(mAppInfo.isMainLandGame()){
				result.text = context.getResources().getString(R.string.acclerate_game);
			} else {
				if(DownButtonHandler.getInstance().isDownloadEnabled(mAppInfo.buttonStatus)){
					result.text = mAppInfo.buttonText;
				}else{
					result.text = context.getString(R.string.look_app_detail);
				}
			}
			return result;
		}


		// Statuses reach this switch only when the download handler enables downloads for
		// buttonStatus and the control2 check is false; otherwise the imported and third-party
		// fallback below decides.
		if(DownButtonHandler.getInstance().isDownloadEnabled(mAppInfo.buttonStatus) && !VivoChannelHelper.isControl2(context)) {
			String btn;
			int s = mAppInfo.getDownloadStatus();
			switch (s) {
				case 0:
					if (mAppInfo.needUpdate) {//判断需要更新
						btn = SwipeResourceUtil.getString(context, "state_update");
						result.appButtonTextFunction.function = "更新";
					} else if (mAppInfo.apkFrom == 2 && mAppInfo.isBuy != 1 && mAppInfo.price > 0) {//判断价格
						float price = mAppInfo.price;
					} else if (mAppInfo.apkFrom == 2 && mAppInfo.isBuy == 1 && mAppInfo.price > 0) {
						if(!DownButtonHandler.getInstance().isDownloadEnabled(mAppInfo.buttonStatus)){
							btn = context.getResources().getString(R.string.look_app_detail);
						}else{
							btn = mAppInfo.buttonText;
						}
						result.appButtonTextFunction.function = "直接下载";
					} else {
						if (!mAppInfo.free) {
							btn = SwipeResourceUtil.getString(context, "state_go_pay");
							result.appButtonTextFunction.function = null;
						} else {
							if(!DownButtonHandler.getInstance().isDownloadEnabled(mAppInfo.buttonStatus)){
								btn = context.getResources().getString(R.string.look_app_detail);
							}else{
								btn = mAppInfo.buttonText;
							}
							result.appButtonTextFunction.function = "直接下载";
						}
					}
					// 此状态最终统一显示查看详情
					btn = SwipeResourceUtil.getString(context, "look_app_detail");
					result.appButtonTextFunction.function = "查看详情";
					break;
				case 1:
					if ("7".equals(mAppInfo.getGameType())) {
						btn = SwipeResourceUtil.getString(context, "state_install");
					} else {
						btn = SwipeResourceUtil.getString(context, "state_open");
						result.appButtonTextFunction.function = "打开";
						if (mAppInfo.needUpdate
								&& DownButtonHandler.getInstance().isUpdateEnabled(mAppInfo.buttonStatus)) {//判断需要更新
							btn = SwipeResourceUtil.getString(context, "state_updated");
							result.appButtonTextFunction.function = "更新";
						}
					}
					break;
				case 2:
					btn = SwipeResourceUtil.getString(context, "state_pause");
					result.appButtonTextFunction.function = "暂停";
					break;
				case 4:
				// Only this variant treats status 16 like 4 and shows the continue label.
				case 16:
					btn = SwipeResourceUtil.getString(context, "state_continue");
					result.appButtonTextFunction.function = "继续下载";
					break;
				case 5:
				case 8:
					btn = SwipeResourceUtil.getString(context, "state_open");
					result.appButtonTextFunction.function = "打开";
					if (DownButtonHandler.getInstance().isUpdateEnabled(mAppInfo.buttonStatus)) {
						if (AppUpdateChecker.checkApkUpdate(context, mAppInfo.getAppPackageName()).update) {//判断需要更新
							btn = SwipeResourceUtil.getString(context, "state_update");
							result.appButtonTextFunction.function = "更新";
						} else {
							if (mAppInfo.needUpdate) {
								btn = SwipeResourceUtil.getString(context, "state_updated");
								result.appButtonTextFunction.function = null;
							}
						}
					}
					break;
				case 9:
					btn = SwipeResourceUtil.getString(context, "state_wait");
					break;
				case 11:
					btn = SwipeResourceUtil.getString(context, "state_generate");
					break;
				case 12:
					btn = SwipeResourceUtil.getString(context, "state_faile");
					break;
				case 13:
					btn = SwipeResourceUtil.getString(context, "state_check_file");
					break;
				default:
					btn = "";
					break;
			}
			// One assignment covers every case; paths that set no action label, such as wait,
			// install or blank, keep the default from the new result object.
			result.text = btn;

			return result;
		}else{
			// Imported means status 1 with game type other than "7", or status 5 or 8, as computed
			// by getImportStatus at the start.
			if (hasImported) {
				String btn = "";
				if (!VivoChannelHelper.isControl2(context)) {
					btn = context.getResources().getString(R.string.state_open);
					result.appButtonTextFunction.function = "打开";
				} else {
					btn = context.getResources().getString(R.string.look_app_detail);
					result.appButtonTextFunction.function = "查看详情";
				}
				result.text = btn;
			} else {
				// Under control2 hasThirdDomin stays false, so the third-party label is never
				// chosen there and result.hasThird is not written.
				boolean hasThirdDomin = false;
				if (!VivoChannelHelper.isControl2(context)) {
					hasThirdDomin = mAppInfo.hasThirdDomin == 1;
					result.hasThird = hasThirdDomin;
				}
				String str = "";
				if (hasThirdDomin) {
					str = mAppInfo.buttonText;
					result.appButtonTextFunction.function = "来自第三方链接下载";
				} else {
					str = SwipeResourceUtil.getString(context, "look_app_detail");
					result.appButtonTextFunction.function = "查看详情";
				}
				result.text = str;
			}

			return result;
		}
	}

	/**
	 * True only for status 1 with a game type other than "7", or for status 5 or 8; a null app,
	 * status 0, any other status, or status 1 with type "7" gives false. The same status test is
	 * used for first-party games in the label methods.
	 */
	public static boolean getImportStatus(Context mContext, GaltenorAppInfo galtenorAppInfo) {
		if (galtenorAppInfo == null) {
			return false;
		}

		boolean hasImported = false;
		int s = galtenorAppInfo.getDownloadStatus();
		switch (s) {
			case 1:
				if (!"7".equals(galtenorAppInfo.getGameType())) {
					hasImported = true;
				}
				break;
			case 5:
			case 8:
				hasImported = true;
				break;
		}

		return hasImported;
	}

	/**
	 * 解析获取到的信息
	 */
	public static ArrayList<GaltenorAppInfo> pareseRankingItems(Context mContext, JSONArray data, boolean needUpdate) {
		// The locally known apps come from InitialData; pareseInfo may change and return entries
		// of this list, so the output can hold the very objects that list holds. A null array
		// gives an empty list, non-object elements are skipped, and null results from pareseInfo
		// are dropped.
		ArrayList<GaltenorAppInfo> appInfos = InitialData.getInstance(mContext).getAppInfos();
		ArrayList<GaltenorAppInfo> temp = new ArrayList<>();
		Set<String> pkgSet = new HashSet<>();
		if (data != null) {
			JSONObject jsonObject = null;
			for (int i = 0; i < data.length(); i++) {
				jsonObject = data.optJSONObject(i);
				if (jsonObject != null) {
					GaltenorAppInfo rankingItem = pareseInfo(mContext, jsonObject, appInfos, needUpdate);
					// The first entry for a package wins: two entries with the same package give
					// one item, from the earlier position.
					if (rankingItem != null) {//防止相同包名游戏重复显示
						if (pkgSet.contains(rankingItem.getAppPackageName())) {
							continue;
						}
						temp.add(rankingItem);
						pkgSet.add(rankingItem.getAppPackageName());
					}
				}
			}
		}

		return temp;
	}

	/**
	 * Parses one entry. In update mode (needUpdate true) it returns only local apps whose version
	 * is below the server's; otherwise it returns the matching local app or a newly built one,
	 * after copying server metadata onto it. Returns null when a non-zero appId is absent from the
	 * download database.
	 */
	public static GaltenorAppInfo pareseInfo(Context mContext, JSONObject jsonObject, ArrayList<GaltenorAppInfo> appInfos, boolean needUpdate) {
		Log.d(TAG, "parseInfo jsonObject:"+jsonObject);
		RankingItem rankingItem = new RankingItem();
		rankingItem.category = "";
		rankingItem.name = jsonObject.optString(RankingItem.KEY_NAME);
		rankingItem.desc = jsonObject.optString(RankingItem.KEY_DESC);
		rankingItem.size = jsonObject.optLong(RankingItem.KEY_SIZE);
		rankingItem.star = jsonObject.optDouble(RankingItem.KEY_STAR, 0);
		rankingItem.icon = jsonObject.optString(RankingItem.KEY_ICON);
		rankingItem.addr = jsonObject.optString(RankingItem.KEY_ADDR);
		rankingItem.pkg = jsonObject.optString("pkg");
		rankingItem.ver = jsonObject.optInt(RankingItem.KEY_VER);
		rankingItem.online = jsonObject.optInt(RankingItem.KEY_ONLINE);
		rankingItem.lowgms = jsonObject.optInt(RankingItem.KEY_LOW_GMS);
		rankingItem.appId = jsonObject.optInt(RankingItem.KEY_APPID);
		LogUtil2.d(TAG, "parseInfo rankingItem:"+rankingItem);

		if(rankingItem.appId != 0) {//下载数据库中查不到该appId时丢弃
			if (DownloadDbQuery.getInstance().queryByField(mContext, "appId", "" + rankingItem.appId) == null) {
				LogUtil2.d(TAG, "pareseInfo return null jsonObject:" + jsonObject.toString());
				return null;
			}
		}

		GaltenorAppInfo appInfo = null;
		for (GaltenorAppInfo app : appInfos) {
			// Local entries with version code 0 or less are ignored. The loop does not stop at a
			// match, so if a package appears twice the last match is used.
			if (app.getAppPackageName().equals(rankingItem.pkg) && app.getVersionCode()>0) {
				LogUtil2.d(TAG, "pareseInfo: "+app.getVersionCode()+"\t"+rankingItem.ver);
				// Example: local version 10, server ver 12 and update mode set needUpdate. Game
				// type "1" at status 1, 5 or 8, or any game type "5", is then reset to status 0
				// and given version code 12.
				if (needUpdate && app.getVersionCode() < rankingItem.ver) {
					app.needUpdate = true;
					if (((app.getDownloadStatus() == 1
							|| app.getDownloadStatus() == 5
							|| app.getDownloadStatus() == 8)
							&& TextUtils.equals(app.getGameType(), "1")) || TextUtils.equals(app.getGameType(), "5")) {
						app.setDownloadStatus(0);
						LogUtil2.d(TAG, " 1 pareseInfo: "+app.getVersionCode()+"\t"+rankingItem.ver);
						app.setVersionCode(rankingItem.ver);
					}
				}
				appInfo = app;
			}
		}
		// This method only ever sets needUpdate to true, never back to false, so the check also
		// passes for an app flagged by an earlier parse.
		if (needUpdate && (appInfo == null || !appInfo.needUpdate)) {
			return null;
		}
		if (appInfo == null) {
			//应用列表中不存在时新建游戏对象
			String pkg = rankingItem.name + rankingItem.pkg;
			// Apps missing from the local list get a new info whose id argument is the decimal
			// hashCode of name followed by package, so the same name and package always give the
			// same id; "7" is passed among the constructor's string arguments.
			appInfo = new GaltenorAppInfo(mContext, rankingItem.pkg, rankingItem.name, null,
					"", "", "", "7", "" + pkg.hashCode(), 0L);
		}
		// A size already known on the object wins; the server size fills it only when it is 0.
		if(appInfo.getAppSize() == 0){
			appInfo.setAppSize(rankingItem.size);
		}
		appInfo.setStar(rankingItem.star);
		// An empty server icon keeps the existing download path, while desc, online, lowgms and
		// appId are always overwritten.
		if (!TextUtils.isEmpty(rankingItem.icon)) {
			appInfo.setIconDownloadPath(rankingItem.icon);
		}
		appInfo.setDesc(rankingItem.desc);
		appInfo.setOnline(rankingItem.online);
		appInfo.setLowGms(rankingItem.lowgms);
		appInfo.appId = rankingItem.appId;
		JSONArray jArea = jsonObject.optJSONArray("area");
		// Areas are replaced only by a non-empty array; a missing or empty "area" leaves any
		// earlier value in place.
		if (jArea != null) {
			int length = jArea.length();
			if (length > 0) {
				appInfo.areas = new String[length];
				for (int j = 0; j < length; j++) {
					appInfo.areas[j] = jArea.optString(j);
				}
			}
		}

		//最小支持安卓版本
		String minSdk = jsonObject.optString("minsdk");
		// A non-numeric minsdk is caught and printed; zero or negative values are ignored, and in
		// both cases the previous minSdk stays.
		if(!TextUtils.isEmpty(minSdk)){
			try{
				int temp = Integer.valueOf(minSdk);
				if(temp > 0){
					appInfo.minSdk = temp;
				}
			}catch (Exception e){
				e.printStackTrace();
			}
		}

		//最小支持安卓版本名字
		appInfo.minSdkName = jsonObject.optString("minsdkName");
		//1 ：支持GMS
		String gms = jsonObject.optString("gms");
		// Only positive values change the flag: 1 sets gms true, 2 or higher sets it false, and 0,
		// negatives or unparseable text leave it unchanged.
		if(!TextUtils.isEmpty(gms)){
			try{
				int temp = Integer.valueOf(gms);
				if(temp > 0){
					appInfo.gms = (temp == 1) ? true : false;
				}
			}catch (Exception e){
				e.printStackTrace();
			}
		}
		// optInt gives 0 when "cpu" is missing or not numeric, and that overwrites any earlier
		// value.
		appInfo.cpu = jsonObject.optInt("cpu");

		Log.d(TAG, "downloadApk minSdk2: " + appInfo.minSdk + " minSdkName: " + appInfo.minSdkName + " cpu: " + appInfo.cpu);

		LogUtil2.d(TAG, "pareseInfo appinfo:"+appInfo);
		return appInfo;
	}

	/**
	 * Downloads an icon to the path VersionManager gives for key. Any exception returns null; a
	 * non-200 status or a bitmap that fails to decode still returns the path without writing it,
	 * so a non-null return does not prove the file exists.
	 */
	public static String downloadFile(Context mContext, String addr, String key) {
		String iconPath = null;

		try {
			iconPath = VersionManager.getIconFilePath(mContext, key);
			File desFile = new File(iconPath);
			// Creates the icon directory on first use so the PNG can be written; a null parent
			// throws and ends with a null return.
			if (!desFile.getParentFile().exists()) {
				desFile.getParentFile().mkdirs();
			}
			URL url = new URL(addr);
			HttpURLConnection conn = (HttpURLConnection) url.openConnection();
			conn.setConnectTimeout(10000);
			conn.setRequestMethod("GET");
			// HttpURLConnection throws from getInputStream for error statuses such as 404, so
			// those end in the catch block and return null.
			InputStream inStream = conn.getInputStream();
			int responseCode = conn.getResponseCode();
			if (responseCode == 200) {
				// The raw body goes to a sibling file with a "_tmp" suffix, and the destination is
				// written only after decoding succeeds.
				String tempPath = iconPath + "_tmp";
				File tempFile = new File(tempPath);
				readStreamToFile(inStream, tempFile);
				Bitmap bitmap = CustomImageUtil.decodeSampledBitmap(tempPath, 320, 320);//最大为320
				if (bitmap != null) {
					FileOutputStream outputStream = new FileOutputStream(desFile);
					// PNG is lossless, so the quality argument does not change the output; the
					// decoded bitmap is stored as-is at the icon path.
					bitmap.compress(Bitmap.CompressFormat.PNG, 100, outputStream);
					outputStream.flush();
					outputStream.close();
				}
				// The temp file is removed whether or not decoding produced a bitmap, on the 200
				// path.
				tempFile.delete();
			}
		} catch (Exception e) {
			e.printStackTrace();
			iconPath = null;
		}

		return iconPath;
	}

	/**
	 * 从输入流中获取字节数组
	 */
	public static byte[] readStream(InputStream inputStream) throws Exception {
		// Reads to end of stream in 1 KB chunks and closes the input stream on normal return, so
		// the caller must not use it afterwards; an empty stream gives an empty array.
		ByteArrayOutputStream bout = new ByteArrayOutputStream();
		byte[] buffer = new byte[1024];
		int len = 0;
		while ((len = inputStream.read(buffer)) != -1) {
			bout.write(buffer, 0, len);
		}
		bout.close();
		inputStream.close();

		return bout.toByteArray();
	}

	/**
	 * Copies the stream to the file in 1 KB chunks. The nested finally blocks close the file
	 * before the input, and close the input even when the file cannot be opened; the caller gives
	 * up the stream in every case.
	 */
	private static void readStreamToFile(InputStream inputStream, File tempFile) throws IOException {
		try {
			FileOutputStream fileOutputStream = new FileOutputStream(tempFile);
			try {
				byte[] buffer = new byte[1024];
				int len = 0;
				while ((len = inputStream.read(buffer)) != -1) {
					fileOutputStream.write(buffer, 0, len);
				}
			} finally {
				fileOutputStream.close();
			}
		} finally {
			inputStream.close();
		}
	}

	/**查询该包名所对应apk是否处于进入社区市场状态*/
	public static boolean checkUpdateApkIsOnline(Context context, GaltenorAppInfo appInfo){
		// Parses the update data in update mode, so only local apps needing an update are
		// searched; the parse also marks local apps and may reset their status and version. The
		// first item with the same package decides, true only when its online value is 3; no match
		// gives false.
		boolean ret = false;
		JSONArray data = ResponseData.getUpdateData(context);
		ArrayList<GaltenorAppInfo> appInfos = pareseRankingItems(context, data, true);
		for (GaltenorAppInfo item : appInfos) {
			if(item.appPackageName.equals(appInfo.appPackageName)){
				ret = item.getOnline() == RankingItem.OPEN_GOOGLE;
				break;
			}
		}
		return ret;
	}

	/**
	 * Used by the debug log in pareseInfo and includes the private ver, online and lowgms fields.
	 */
	@Override
	public String toString() {
		return "RankingItem{" +
				"category='" + category + '\'' +
				", name='" + name + '\'' +
				", desc='" + desc + '\'' +
				", size=" + size +
				", star=" + star +
				", icon='" + icon + '\'' +
				", addr='" + addr + '\'' +
				", savePath='" + savePath + '\'' +
				", progress=" + progress +
				", state=" + state +
				", pkg='" + pkg + '\'' +
				", lastName='" + lastName + '\'' +
				", ver=" + ver +
				", online=" + online +
				", lowgms=" + lowgms +
				", appId=" + appId +
				'}';
	}
}
