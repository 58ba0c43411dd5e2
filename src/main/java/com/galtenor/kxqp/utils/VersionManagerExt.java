/*
 * Builds and sends an update query for the app and parses the XML reply into UpdateInfo entries.
 * It also reads the locally stored app-list configs, component and main version values, and a set
 * of pay and free-pay states kept in SharedPreferences and files. queryUpdateInfo depends on most
 * of the other methods: it reads every app_list config through parseAppList, adds device and user
 * fields from buildUserDevInfo, and passes the finished URL to fetchUrl. The instance methods need
 * init to be called first, because they read appContext. The static pay checks share cached
 * results and timestamps, so repeated calls within one second reuse the last answer.
 */
package com.galtenor.kxqp.utils;

import com.galtenor.kxqp.gs.util.SharedPrefsHelper;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Environment;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;
import android.util.Xml;

import com.android.app.util.info.AppInfoUtil;
import com.android.app.util.device.DeviceInfoUtil;
import com.galtenor.kxqp.GameUtilBuild;
import com.galtenor.kxqp.gs.util.NetUtils;
import com.galtenor.kxqp.gs.util.ServerUrls;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.lang.reflect.Method;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class VersionManagerExt {
	/**
	 * Rid taken from ChannelManager on the first free-time check. It is only fetched while null,
	 * so a value once stored, even an empty one, is reused for the rest of the process.
	 */
	public static String cachedRid = null;
	/**
	 * Lazily created singleton returned by getInstance; the static scan helpers also use it to
	 * reach getResDir.
	 */
	private static VersionManagerExt instance = null;
	public final boolean useCache = false;
	private Context appContext = null;
	/**
	 * Highest app_list config index; -1 means not yet known, and getMaxVersion fills it once per
	 * process.
	 */
	private static int maxVersion = -1;
	/**
	 * Millisecond timestamp of the last real isPay lookup; 0 means none has happened yet, so the
	 * first call always queries.
	 */
	private static long lastPayCheckTime = 0L;
	private static boolean cachedPayState = false;
	private static String sourceTag = "";
	/**
	 * Timestamp and cached result for checkFreePay's one-second throttle.
	 */
	private static long lastFreePayCheckTime = 0L;
	private static boolean cachedFreePayState = false;
	private String cachedUid = null;
	/**
	 * Timestamp and cached value for fetchPayType's one-second throttle, shared by every pay-type
	 * predicate.
	 */
	private static long lastPayTypeCheckTime = 0L;
	private static int cachedPayType = 0;

	private VersionManagerExt() {
	}

	/**
	 * Synchronized so that concurrent first calls cannot create two instances.
	 */
	public static synchronized VersionManagerExt getInstance() {
		if (instance == null) {
			instance = new VersionManagerExt();
		}
		return instance;
	}

	/**
	 * Reads an Android system property by reflection, calling SystemProperties.get(key, "") so
	 * that a missing key gives an empty string. Any failure, such as the class or method being
	 * unavailable, also returns "", which queryUpdateInfo can URL-encode without a null check.
	 */
	public static String getSystemProperty(String paramString) {
		try {
			Class localCls = Class.forName("android.os.SystemProperties");

			Class[] types = new Class[2];
			types[0] = String.class;
			types[1] = String.class;
			Method method = localCls.getDeclaredMethod("get", types);

			method.setAccessible(true);

			Object[] values = new Object[2];
			values[0] = paramString;
			values[1] = "";

			String result = (String) method.invoke(null, values);
			if (result != null) {
				return result;
			}

		} catch (Exception ignored) {
		}

		return "";
	}

	/**
	 * Stores the application context when there is one, so the singleton does not hold on to an
	 * Activity. It falls back to the given context only if getApplicationContext returns null. A
	 * null argument leaves any earlier context in place.
	 */
	public void init(Context paramContext) {
		if (paramContext == null) {
			return;
		}
		this.appContext = paramContext.getApplicationContext();
		if (this.appContext == null) {
			this.appContext = paramContext;
		}
	}

	/**
	 * Joins all lines of a UTF-8 file without line separators, so a multi-line XML file becomes a
	 * single string. It returns null when the file is missing, is empty, or yields nothing before
	 * an error. Text read before a failure is still returned.
	 */
	public synchronized String readFileContent(String paramString) {
		String content = "";
		File localFile = new File(paramString);
		if (localFile.exists()) {
			InputStreamReader localFileReader = null;
			BufferedReader localBufferedReader = null;
			try {
				localFileReader = new InputStreamReader(new FileInputStream(localFile), "UTF-8");
				localBufferedReader = new BufferedReader(localFileReader);
				while (true) {
					String line = localBufferedReader.readLine();
					if (line == null) {
						break;
					}
					content += line;
				}
				localFileReader.close();
			} catch (Exception e) {
				Log.d("VersionManagerExt", "getAppListFileContent: Exception = " + content);
				e.printStackTrace();
			} finally {
				if (localFileReader != null) {
					try {
						localFileReader.close();
					} catch (Exception ignored) {
					}
				}
			}
		}

		return content.length() == 0 ? null : content;
	}

	/**
	 * Builds a GET query from version, channel, network, device and user fields plus the list of
	 * installed app ids, sends it, and turns each complete info element of the XML reply into an
	 * UpdateInfo. paramInt1 and paramInt2 are the connect and read timeouts passed to fetchUrl,
	 * and paramBoolean is forwarded to buildUserDevInfo. It also records the last parsed entry in
	 * preferences, and it may end a remote process when nothing was returned.
	 */
	public List<UpdateInfo> queryUpdateInfo(int paramInt1, int paramInt2, boolean paramBoolean) {
		Log.d("VersionManagerExt", "xui entered");

		List<UpdateInfo> localArrayList = new ArrayList<>();

		GameUtilBuild gameUtil = GameUtilBuild.getIntance();

		String baseUpdateUrl = ServerUrls.sdkUpdateUrl;

		StringBuilder localStringBuilder = new StringBuilder(baseUpdateUrl);

		localStringBuilder.append("?sdkver=" + GameUtilBuild.getOTAVersion(this.appContext));
		localStringBuilder.append("&vn=" + GameUtilBuild.getApkVersionName(this.appContext, this.appContext.getPackageName()));
		localStringBuilder.append("&compver=" + getCompVersion(this.appContext));
		localStringBuilder.append("&apkver=" + AppInfoUtil.getApkVersion(this.appContext));
		localStringBuilder.append("&mainver=" + GameUtilBuild.getCurrentMainVersion(this.appContext));
		localStringBuilder.append("&current_apkver=" + AppInfoUtil.getApkVersion(this.appContext));
		localStringBuilder.append("&current_mainver=" + GameUtilBuild.getCurrentMainVersion(this.appContext));

		localStringBuilder.append("&chid=" + GameUtilBuild.getApkMainCh(this.appContext));
		localStringBuilder.append("&subchid=" + GameUtilBuild.getApkSubCh(this.appContext));

		localStringBuilder.append("&type=" + GameUtilBuild.getPlatformType());

		boolean bWifiState = GameUtilBuild.checkWifiState(this.appContext);
		// uflag is 2 on Wi-Fi and 0 otherwise.
		localStringBuilder.append("&uflag=" + (bWifiState ? 2 : 0));

		localStringBuilder.append("&pkg=" + this.appContext.getPackageName());

		localStringBuilder.append("&targetSdkVer=" + GameUtilBuild.getTargetSdkVersion(this.appContext));

		String userDevInfo = buildUserDevInfo(this.appContext, paramBoolean);
		localStringBuilder.append(userDevInfo);

		int i;
		int maxConfigNum;

		// Index 0 is app_list.config, and indexes 1..max are app_list1.config, app_list2.config
		// and so on, so the loop below covers every config that scanMaxVersion found.
		List<AppInfo2> applist = getProviderApps(false);

		maxConfigNum = getMaxVersion(this.appContext);

		for (i = 1; i < maxConfigNum + 1; ++i) {
			List appList = getAppList(false, i);
			applist.addAll(appList);
		}

		StringBuilder localStringBuilder2 = new StringBuilder();
		Map localHashMap = new HashMap();
		try {
			int j;
			if (applist != null) {

				// Joins distinct app ids with ';' in first-seen order, using the map as a
				// seen-set. For example, ids A, B, A produce "A;B".
				for (j = 0; j < applist.size(); ++j) {
					AppInfo2 localAppInfo = (AppInfo2) applist.get(j);
					if (!localHashMap.containsKey(localAppInfo.appId)) {
						localHashMap.put(localAppInfo.appId, localAppInfo.appId);
						if (j != 0) {
							localStringBuilder2.append(";");
						}
						localStringBuilder2.append(localAppInfo.appId);
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		localStringBuilder.append("&api=" + Build.VERSION.SDK_INT);
		localStringBuilder.append("&release=" + Build.VERSION.RELEASE);

		try {

			String cpuAbi = Build.CPU_ABI;
			// URLEncoder turns spaces into '+', and the replace rewrites them as %20, so "A B" is
			// sent as "A%20B". A literal '+' in the input is already encoded as %2B, so only
			// spaces are affected.
			cpuAbi = URLEncoder.encode(cpuAbi, "UTF-8");
			cpuAbi = cpuAbi.replaceAll("\\+", "%20");
			localStringBuilder.append("&abi=" + cpuAbi);

			String cpuAbi2 = Build.CPU_ABI2;
			cpuAbi2 = URLEncoder.encode(cpuAbi2, "UTF-8");
			cpuAbi2 = cpuAbi2.replaceAll("\\+", "%20");
			localStringBuilder.append("&abi2=" + cpuAbi2);

			String ro_product_cpu_abilist = getSystemProperty("ro.product.cpu.abilist");
			ro_product_cpu_abilist = URLEncoder.encode(ro_product_cpu_abilist, "UTF-8");
			ro_product_cpu_abilist = ro_product_cpu_abilist.replaceAll("\\+", "%20");
			localStringBuilder.append("&abilist=" + ro_product_cpu_abilist);

			String ro_product_cpu_abilist32 = getSystemProperty("ro.product.cpu.abilist32");
			ro_product_cpu_abilist32 = URLEncoder.encode(ro_product_cpu_abilist32, "UTF-8");
			ro_product_cpu_abilist32 = ro_product_cpu_abilist32.replaceAll("\\+", "%20");
			localStringBuilder.append("&abilist32=" + ro_product_cpu_abilist32);

			String ro_product_cpu_abilist64 = getSystemProperty("ro.product.cpu.abilist64");
			ro_product_cpu_abilist64 = URLEncoder.encode(ro_product_cpu_abilist64, "UTF-8");
			ro_product_cpu_abilist64 = ro_product_cpu_abilist64.replaceAll("\\+", "%20");
			localStringBuilder.append("&abilist64=" + ro_product_cpu_abilist64);

			String brand = Build.BRAND;
			brand = URLEncoder.encode(brand, "UTF-8");
			brand = brand.replaceAll("\\+", "%20");
			localStringBuilder.append("&brand=" + brand);

			String manufacturer = Build.MANUFACTURER;
			manufacturer = URLEncoder.encode(manufacturer, "UTF-8");
			manufacturer = manufacturer.replaceAll("\\+", "%20");
			localStringBuilder.append("&manufacturer=" + manufacturer);

			String model = Build.MODEL;
			model = URLEncoder.encode(model, "UTF-8");
			model = model.replaceAll("\\+", "%20");
			localStringBuilder.append("&model=" + model);

			String product = Build.PRODUCT;
			product = URLEncoder.encode(product, "UTF-8");
			product = product.replaceAll("\\+", "%20");
			localStringBuilder.append("&product=" + product);
		} catch (Exception ignored) {
		}

		localStringBuilder.append("&issl=1");

		localStringBuilder.append("&ent=2");
		// The id list is Base64-encoded with the DEFAULT flag and then URL-encoded, because Base64
		// output can contain '+', '/', '=' and line breaks.
		try {
			byte[] contentBytes = localStringBuilder2.toString().getBytes();
			String b64Content = Base64.encodeToString(contentBytes, 0);
			String base64Content = URLEncoder.encode(b64Content, "UTF-8");
			localStringBuilder.append("&opl=" + base64Content);
		} catch (Exception e) {
			e.printStackTrace();
			Log.e("VersionManagerExt", "UnsupportedEncodingException");
		}

		String sign = gameUtil.getSignature(this.appContext);
		localStringBuilder.append("&sign=" + sign);

		Object localUpdateInfo = null;
		try {
			Log.d("VersionManagerExt", "export xui getURL:" + localStringBuilder.toString());
			String response = fetchUrl(localStringBuilder.toString(), false, paramInt1, paramInt2);
			// A null or empty reply only logs here. localUpdateInfo stays null, so the code after
			// the try clears the stored updateInfo.
			if ((response == null) || (response.length() <= 0)) {
				Log.d("VersionManagerExt", "queryUpdateInfo error");
			} else {
				Log.d("VersionManagerExt", "xui result:" + response);
				if (response == null) {
					response = "";
				}
				if ((response == null) || (response.length() == 0)) {
					SharedPreferences localSharedPreferencesEx1 = this.appContext.getSharedPreferences("updateInfo", 0);
					localSharedPreferencesEx1.edit().putString("updateInfo", "").commit();
					return localArrayList;
				}
				ByteArrayInputStream localStream = null;
				if ((response != null) && (!response.trim().equals("")))
					localStream = new ByteArrayInputStream(response.getBytes());

				XmlPullParser xmlPullParser = Xml.newPullParser();
				xmlPullParser.setInput(localStream, "UTF-8");

				int n = xmlPullParser.getEventType();

				// Pull-parser event 1 is END_DOCUMENT and 2 is START_TAG. Only info start tags
				// that carry all six attributes become entries; any other event just advances.
				while (n != 1) {
					String tp;
					String flag;
					String source;
					String vsize;
					String vmd5;
					if ((n != 2) || (!xmlPullParser.getName().equalsIgnoreCase("info"))) {
						n = xmlPullParser.next();
					} else {
						tp = xmlPullParser.getAttributeValue(null, "tp");
						flag = xmlPullParser.getAttributeValue(null, "flag");
						source = xmlPullParser.getAttributeValue(null, "source");
						String vcode = xmlPullParser.getAttributeValue(null, "vcode");
						vsize = xmlPullParser.getAttributeValue(null, "vsize");
						vmd5 = xmlPullParser.getAttributeValue(null, "vmd5");
						if ((tp == null) || (flag == null) || (source == null) || (vcode == null) || (vsize == null) || (vmd5 == null)) {
							n = xmlPullParser.next();
						} else {
							Log.d("VersionManagerExt", "queryUpdateInfo flag=" + flag + ", source=" + source + ", vcode=" + vcode + ", vsize=" + vsize + ", vmd5=" + vmd5 + ", type=" + tp);

							// force is true only when flag is exactly "1". localUpdateInfo ends up
							// holding the last accepted entry, and the code below uses only that
							// entry.
							localUpdateInfo = new UpdateInfo(tp, flag.equals("1"), source, vcode, vsize, vmd5);

							localArrayList.add((UpdateInfo) localUpdateInfo);
							n = xmlPullParser.next();
						}

					}
				}
				localStream.close();
			}
		} catch (Exception e) {
			Log.d("VersionManagerExt", "queryUpdateInfo e=" + e);
			e.printStackTrace();
		}

		// Mode 4 on API 11+ is MODE_MULTI_PROCESS, used so that other processes of the app see
		// these writes.
		if (((UpdateInfo) localUpdateInfo) != null) {
			if (((UpdateInfo) localUpdateInfo).type.equals("apk")) {
				String version = "type=" + ((UpdateInfo) localUpdateInfo).type + ";force=" + ((UpdateInfo) localUpdateInfo).force + ";url=" + ((UpdateInfo) localUpdateInfo).url + ";version=" + ((UpdateInfo) localUpdateInfo).version + ";size=" + ((UpdateInfo) localUpdateInfo).size + ";md5=" + ((UpdateInfo) localUpdateInfo).md5 + ";";
				SharedPreferences localSharedPreferencesEx2 = this.appContext.getSharedPreferences("updateInfo", Build.VERSION.SDK_INT < 11 ? 0 : 4);
				localSharedPreferencesEx2.edit().putString("updateInfo", version).commit();
			}
			SharedPreferences prompt = this.appContext.getSharedPreferences("prompt", Build.VERSION.SDK_INT < 11 ? 0 : 4);
			String lastSdkVersion = prompt.getString("lastSdkVersion", "");
			Log.d("VersionManagerExt", "queryUpdateInfo lastVersion:" + lastSdkVersion);
			// When the latest apk version differs from the one last recorded, the new version is
			// stored and sdkUpdate is reset to false, so an update prompt can be shown again for
			// it.
			boolean bVersion = lastSdkVersion.equals(((UpdateInfo) localUpdateInfo).version);
			if ((!bVersion) && (((UpdateInfo) localUpdateInfo).type.equals("apk"))) {
				Log.d("VersionManagerExt", "queryUpdateInfo lastVersion:" + lastSdkVersion + " updateInfo.version:" + ((UpdateInfo) localUpdateInfo).version);
				prompt.edit().putString("lastSdkVersion", ((UpdateInfo) localUpdateInfo).version).commit();
				prompt.edit().putBoolean("sdkUpdate", false).commit();
			}
		} else {
			SharedPreferences localSharedPreferencesEx3 = this.appContext.getSharedPreferences("updateInfo", Build.VERSION.SDK_INT < 11 ? 0 : 4);
			localSharedPreferencesEx3.edit().putString("updateInfo", "").commit();
		}
		// When no update entry was parsed and bit 4 of the decimal string update_info is set, a
		// remote process that is running while the app is not in the foreground is killed. The bit
		// is cleared first, so this happens once; for example, 5 becomes 1.
		if (localArrayList.size() == 0) {
			SharedPreferences info = this.appContext.getSharedPreferences("platform", Build.VERSION.SDK_INT < 11 ? 0 : 4);
			int result = Integer.parseInt(info.getString("update_info", "0"));
			if ((result & 0x4) != 0) {
				if (!GameUtilBuild.getIntance().isTop(this.appContext)) {
					int pid = GameUtilBuild.getIntance().remoteRunningPid(this.appContext);
					if (pid != 0) {
						SharedPreferences.Editor editor = info.edit();
						editor.putString("update_info", String.valueOf(result & 0xFFFFFFFB));
						editor.commit();
						android.os.Process.killProcess(pid);
					}
				}
			}
		}
		return localArrayList;
	}

	/**
	 * Returns the uid from the userInfo preferences and caches it. A missing uid is not cached, so
	 * later calls read the preferences again. It returns null before init.
	 */
	public String getUid() {
		if (this.cachedUid != null) {
			return this.cachedUid;
		}
		if (this.appContext == null) {
			return this.cachedUid;
		}

		int sdkver = Build.VERSION.SDK_INT;
		int ver = sdkver < 11 ? 0 : 4;

		SharedPreferences sharedPreferences = this.appContext.getSharedPreferences("userInfo", ver);

		this.cachedUid = sharedPreferences.getString("uid", null);

		return this.cachedUid;
	}

	/**
	 * Returns the resource root with a trailing slash, because callers append "game_res/..."
	 * directly. With paramBoolean true it uses external storage and returns null when none is
	 * available; otherwise it uses the app's data directory. This overload needs init to have run.
	 */
	public String getResDir(boolean paramBoolean) {
		String packageName = this.appContext.getPackageName();

		String res = null;
		if (paramBoolean) {
			if (!GameUtilBuild.getIntance().hasExternalStorage()) {
				return null;
			}
			res = Environment.getExternalStorageDirectory().toString() + "/.dygameres.apps/";
		}

		if (res == null) {
			res = "/data/data/" + packageName + "/.dygameres.apps/";
		}

		return res;
	}

	/**
	 * Same as the overload above, but takes the context explicitly, so the static scanMaxVersion
	 * can use it without appContext.
	 */
	public String getResDir(Context paramContext, boolean paramBoolean) {
		String packageName = paramContext.getPackageName();

		String res = null;
		if (paramBoolean) {
			if (!GameUtilBuild.getIntance().hasExternalStorage()) {
				return null;
			}
			res = Environment.getExternalStorageDirectory().toString() + "/.dygameres.apps/";
		}

		if (res == null) {
			res = "/data/data/" + packageName + "/.dygameres.apps/";
		}

		return res;
	}

	/**
	 * Chooses the component version from three sources. The first is the current_version
	 * preference. When that does not parse to a positive number, the first line of
	 * game_res/compVersion is used. A value at least as large as the manifest value from
	 * GameUtilBuild.getCompVersion is returned as it is. Otherwise the manifest value is returned
	 * and saved. For example, preference "0", file "12" and manifest 15 give "15", which is then
	 * persisted.
	 */
	public String getCompVersion(Context paramContext) {
		String compVersion = "";
		try {
			int compV = 0;
			String str = paramContext.getFilesDir() + "/game_res/compVersion";

			File localFile = new File(str);

			int sdkver = Build.VERSION.SDK_INT;
			int ver = sdkver < 11 ? 0 : 4;
			SharedPreferences sharedPreferencesEx = paramContext.getSharedPreferences("platform", ver);

			compVersion = sharedPreferencesEx.getString("current_version", "0");

			try {
				compV = Integer.parseInt(compVersion);
			} catch (Exception e) {
				Log.e("VersionManagerExt", "getCompVersion: has exception = " + e.getMessage());
			}

			Log.e("VersionManagerExt", "getCompVersion: compVersion = " + compVersion + ", compV = " + compV);

			if (compV <= 0) {
				InputStreamReader localFileReader = null;
				BufferedReader localBufferedReader = null;
				try {
					if (localFile.exists()) {
						localFileReader = new InputStreamReader(new FileInputStream(localFile), "UTF-8");
						localBufferedReader = new BufferedReader(localFileReader);

						compVersion = localBufferedReader.readLine();
						localFileReader.close();
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}

			int manifestCompVersion = GameUtilBuild.getCompVersion(paramContext);

			Log.e("VersionManagerExt", "getCompVersion: compVersion = " + compVersion + ", compV = " + compV + ", manifestCompVersion = " + manifestCompVersion);

			// A null compVersion here means an empty file. A non-numeric value makes parseInt
			// throw, so the outer catch returns that raw string without saving.
			if (((compVersion != null) && (compVersion.length() > 0) && Integer.parseInt(compVersion) >= manifestCompVersion)) {
				return compVersion;
			}

			compVersion = String.valueOf(GameUtilBuild.getCompVersion(paramContext));
			saveCompVersion(compVersion);

		} catch (Exception localException) {
			localException.printStackTrace();
		}

		return compVersion;
	}

	/**
	 * Writes the version to the current_version preference first and then to the compVersion file.
	 * Because the preference is written first, the getCompVersion call in the log line reads the
	 * new value and returns without saving again. Blank input is ignored.
	 */
	public void saveCompVersion(String paramString) {
		if ((paramString != null) && (paramString.trim().length() > 0)) {
			String str = this.appContext.getFilesDir() + "/game_res/compVersion";
			File localFile = new File(str);
			try {
				int sdkver = Build.VERSION.SDK_INT;
				int ver = sdkver < 11 ? 0 : 4;
				SharedPreferences sharedPreferencesEx = this.appContext.getSharedPreferences("platform", ver);

				sharedPreferencesEx.edit().putString("current_version", paramString).commit();

				Log.e("VersionManagerExt", "saveCompVersionToFile: result = " + paramString + ", getCompVersion = " + getCompVersion(this.appContext));

				if (localFile.exists()) {
					localFile.delete();
				}

				// Creates game_res so the write succeeds on the first save.
				localFile.getParentFile().mkdirs();
				FileOutputStream localOutputStream = new FileOutputStream(localFile);
				try {
					localOutputStream.write(paramString.getBytes());
					localOutputStream.flush();
				} finally {
					localOutputStream.close();
				}

			} catch (Exception localException) {
				localException.printStackTrace();
			}
		}
	}

	/**
	 * Stores the main version in the current_main_version preference and in game_res/verinfo.cfg.
	 * If the file exists, the text between the quotes after version= in the first <main tag is
	 * replaced, so <main version="3" /> with "5" becomes <main version="5" />. If the file is
	 * missing or empty, a new one-element verinfo document is written. Blank input does nothing.
	 */
	public void saveMainVersion(String paramString) {
		if (paramString == null || paramString.trim().length() <= 0)
			return;

		String localStringBuilder = "";
		File localFile = new File(this.appContext.getFilesDir() + "/game_res/verinfo.cfg");

		try {
			int sdkver = Build.VERSION.SDK_INT;
			int ver = sdkver < 11 ? 0 : 4;
			SharedPreferences sharedPreferencesEx = this.appContext.getSharedPreferences("platform", ver);

			sharedPreferencesEx.edit().putString("current_main_version", paramString).commit();

			InputStreamReader localFileReader = null;
			BufferedReader localBufferedReader = null;
			if (localFile.exists()) {
				localFileReader = new InputStreamReader(new FileInputStream(localFile), "UTF-8");

				localBufferedReader = new BufferedReader(localFileReader);
				while (true) {
					String str = localBufferedReader.readLine();
					if (str == null)
						break;
					localStringBuilder += str;
				}
				localFileReader.close();

				if (localStringBuilder.length() > 0) {
					StringBuilder localBuffer = new StringBuilder(localStringBuilder);
					int i = localBuffer.indexOf("<main");
					if (i >= 0) {
						// The search starts 5 characters after "<main", the length of that tag
						// prefix, so version= is looked up only inside or after the main tag.
						i = localBuffer.indexOf("version=", i + 5);
						if (i >= 0) {
							int j = localBuffer.indexOf("\"", i);
							int k = localBuffer.indexOf("\"", j + 1);
							if ((j >= 0) && (k >= 0)) {
								localBuffer.delete(j + 1, k);
								localBuffer.insert(j + 1, paramString);
								localStringBuilder = localBuffer.toString();
							}
						}
					}
				}
			}
			if (localStringBuilder.length() == 0) {
				String verinfo = "<main version=\"" + paramString + "\" />\n";
				String str = "<?xml version=\"1.0\" encoding=\"utf-8\"?>\n<verinfo>\n" + verinfo + "</verinfo>";
				localStringBuilder = str;
			}
			// The file is deleted and then reopened for writing, so the old content is replaced in
			// full. Any file that had no <main tag is written back unchanged.
			if (!localFile.exists()) {
				localFile.getParentFile().mkdirs();
				localFile.createNewFile();
			} else {
				localFile.delete();
			}
			OutputStreamWriter writer = new OutputStreamWriter(new FileOutputStream(localFile), "UTF-8");

			BufferedWriter bufferedWriter = new BufferedWriter(writer);
			bufferedWriter.write(localStringBuilder);
			bufferedWriter.close();
		} catch (Exception localException) {
			localException.printStackTrace();
		}
	}

	public void saveVersion(String paramString1, String paramString2) {
		GameUtilBuild.saveVersionToFileByKey(this.appContext, paramString1, paramString2);
	}

	/**
	 * Reads app_list.config, config index 0, from internal storage without filtering.
	 */
	public List<AppInfo2> getProviderApps(boolean paramBoolean) {
		return getAppList(paramBoolean, 0);
	}

	public List<AppInfo2> getAppList(boolean paramBoolean, int paramInt) {
		return parseAppList(paramBoolean, paramInt, false);
	}

	/**
	 * Parses one app_list config file into AppInfo2 entries, one per glist element that has a
	 * non-empty gid. paramBoolean1 keeps only entries that pass the filter below, paramInt selects
	 * the config file and is stored as configIndex, and paramBoolean2 selects external storage. A
	 * missing or blank file gives an empty list.
	 */
	public List<AppInfo2> parseAppList(boolean paramBoolean1, int paramInt, boolean paramBoolean2) {
		List<AppInfo2> localArrayList = new ArrayList<AppInfo2>();

		String localConfigFileName = getConfigFileName(paramInt);
		String fileContent = readFileContent(getResDir(paramBoolean2) + "game_res/3rd/config/" + localConfigFileName);
		if ((fileContent == null) || (fileContent.length() == 0)) {
			return localArrayList;
		}

		this.appContext.getPackageManager();
		ByteArrayInputStream localStream = null;
		if (fileContent != null) {
			try {
				if (!fileContent.trim().equals("")) {
					// If the file holds no escaped ampersand at all, every bare '&' is escaped so
					// the XML parser does not reject it. A file that already has one &amp; is left
					// untouched.
					String regex = "&amp;";
					if (!fileContent.contains(regex)) {
						fileContent = fileContent.replaceAll("&", regex);
					}
					localStream = new ByteArrayInputStream(fileContent.getBytes());
				} else {
					return localArrayList;
				}
			} catch (Exception e) {
				Log.d("VersionManagerExt", "getAllProviderApps e" + e);
				e.printStackTrace();
				return localArrayList;
			}
		}

		XmlPullParser parser = Xml.newPullParser();
		try {
			parser.setInput(localStream, "UTF-8");

			int n = parser.getEventType();

			while (n != 1) {
				if (n == 2) {
					if (parser.getName().equalsIgnoreCase("glist")) {
						String gid = parser.getAttributeValue(null, "gid");
						String gver = parser.getAttributeValue(null, "gver");
						String glvl = parser.getAttributeValue(null, "glvl");
						String gname = parser.getAttributeValue(null, "gname");
						if (gname != null)
							gname = gname.replaceAll("&amp;", "&");
						String glib = parser.getAttributeValue(null, "glib");
						String savepath = parser.getAttributeValue(null, "savepath");
						String ppath = parser.getAttributeValue(null, "ppath");
						String gtype = parser.getAttributeValue(null, "gtype");
						String patch = parser.getAttributeValue(null, "patch");
						String gsize = parser.getAttributeValue(null, "gsize");
						String omd5 = parser.getAttributeValue(null, "omd5");
						String dmd5 = parser.getAttributeValue(null, "dmd5");
						String dstatus = parser.getAttributeValue(null, "dstatus");
						String flag = parser.getAttributeValue(null, "flag");
						String gtime = parser.getAttributeValue(null, "gtime");
						String gsid = parser.getAttributeValue(null, "gsid");
						String gfup = parser.getAttributeValue(null, "gfup");
						String gvername = parser.getAttributeValue(null, "gvername");
						String gcate = parser.getAttributeValue(null, "gcate");
						String tm = parser.getAttributeValue(null, "tm");
						String gcid = parser.getAttributeValue(null, "gcid");
						// A missing gcid defaults to 3 and a missing gprc defaults to 0, so the
						// parseInt calls below do not fail on them.
						gcid = TextUtils.isEmpty(gcid) ? "3" : gcid;

						String gprc = parser.getAttributeValue(null, "gprc");

						gprc = TextUtils.isEmpty(gprc) ? "0" : gprc;
						String adt = parser.getAttributeValue(null, "adt");
						String adp = parser.getAttributeValue(null, "adp");
						String getime = parser.getAttributeValue(null, "getime");
						String promsg = parser.getAttributeValue(null, "promsg");
						String proic = parser.getAttributeValue(null, "proic");
						if (gid != null) {
							// Any parse failure, such as a missing or non-numeric gtime, or a
							// non-numeric gid in filtered mode, throws into the empty catch and
							// drops only that entry.
							try {
								if (gid.length() <= 0) {
									n = parser.next();
									continue;
								}
								if (paramBoolean1) {
									// Filtered mode: entries with dstatus 5 and gtype 2 or 4, or with a non-zero gcid, a save path and a gid of at least 100000
									if ((dstatus != null && dstatus.equals(String.valueOf(5)) && gtype != null && (gtype.equals(String.valueOf(2)) || gtype.equals(String.valueOf(4)))) || (gcid != null && !String.valueOf(0).equals(gcid) && savepath != null && savepath.length() > 0 && Integer.parseInt(gid) >= 100000)) {
										AppInfo2 localAppInfo2 = new AppInfo2(gid, gver, glvl, gname, glib, 0, 0, 0, 0);
										localAppInfo2.savePath = savepath;
										if ((dstatus != null) && (dstatus.length() > 0))
											localAppInfo2.dstatus = Integer.parseInt(dstatus);
										localAppInfo2.ppath = ppath;
										localAppInfo2.tm = tm;
										if ((gtype != null) && (gtype.length() > 0))
											localAppInfo2.gtype = Integer.parseInt(gtype);
										if ((flag != null) && (flag.length() > 0))
											localAppInfo2.flag = Integer.parseInt(flag);
										localAppInfo2.gcid = Integer.parseInt(gcid);
										localAppInfo2.gprc = Integer.parseInt(gprc);
										localAppInfo2.gtime = Integer.parseInt(gtime);
										localAppInfo2.adt = adt;
										localAppInfo2.getime = getime;
										localAppInfo2.configIndex = paramInt;
										localArrayList.add(localAppInfo2);
									}
								} else {
									AppInfo2 appInfo = new AppInfo2(gid, gver, glvl, gname, glib, 0, 0, 0, 0);
									appInfo.savePath = savepath;
									if ((dstatus != null) && (dstatus.length() > 0))
										appInfo.dstatus = Integer.parseInt(dstatus);
									appInfo.ppath = ppath;
									appInfo.tm = tm;
									if ((gtype != null) && (gtype.length() > 0))
										appInfo.gtype = Integer.parseInt(gtype);
									if ((flag != null) && (flag.length() > 0))
										appInfo.flag = Integer.parseInt(flag);
									appInfo.gcid = Integer.parseInt(gcid);
									appInfo.gprc = Integer.parseInt(gprc);
									appInfo.gtime = Integer.parseInt(gtime);
									appInfo.adt = adt;
									appInfo.getime = getime;
									appInfo.configIndex = paramInt;
									localArrayList.add(appInfo);
								}
							} catch (Exception localException2) {
							}
						}
					}
				}
				n = parser.next();
			}
			localStream.close();
		} catch (XmlPullParserException localXmlPullParserException) {
			localXmlPullParserException.printStackTrace();
		} catch (Exception localException1) {
			localException1.printStackTrace();
		}
		Log.d("VersionManagerExt", "getAllProviderApps appList.size = " + localArrayList.size());
		return localArrayList;
	}

	/**
	 * Index 0 or below maps to "app_list.config" and index n above 0 maps to "app_list<n>.config";
	 * for example, 2 maps to "app_list2.config".
	 */
	public String getConfigFileName(int paramInt) {
		String str = "app_list";
		if (paramInt > 0)
			str = "app_list" + paramInt;
		return str + ".config";
	}

	/**
	 * Returns null unless the URL starts with "http", checked case-insensitively. When post is
	 * true it calls NetUtils.postEncrypted with an empty body, and otherwise it calls
	 * NetUtils.getString. Any Throwable from either call also gives null.
	 */
	public String fetchUrl(String url, boolean post, int connectTimeOut, int readTimeOut) {
		String httpResponse = null;
		if (url == null || !url.toLowerCase().startsWith("http") && !url.toLowerCase().startsWith("https")) {
			return httpResponse;
		}
		if (post) {
			try {
				httpResponse = NetUtils.postEncrypted(url, "", connectTimeOut, readTimeOut);
			} catch (Throwable e) {

			}
		} else {
			try {
				httpResponse = NetUtils.getString(url, connectTimeOut, readTimeOut);
			} catch (Throwable th) {

			}
		}
		return httpResponse;
	}

	/**
	 * Builds the user part of the query string. It contains imei and aid, both always empty, then
	 * uid, rid, the optional mpkg/mvc pair, vipType and abTest. Any exception stops appending, and
	 * the fields built so far are returned.
	 */
	private String buildUserDevInfo(Context context, boolean openFreeV) {
		StringBuilder localStringBuilder = new StringBuilder();
		boolean bPay = false;
		boolean bFreePay = false;
		String rid = "-1";
		try {
			localStringBuilder.append("&imei");
			localStringBuilder.append("=");
			String str = "";
			localStringBuilder.append(str);

			localStringBuilder.append("&aid");
			localStringBuilder.append("=");
			str = "";
			localStringBuilder.append(str);

			if (context != null) {
				// Counts as paid when either the special-cid check or the pay-type check passes;
				// free pay is checked separately.
				bPay = isPay(context, false) || isPayOrFree(context, false);
				bFreePay = isFreePay(context);
			}

			localStringBuilder.append("&uid=" + getUid());

			// Resulting rid: paid with a channel rid that is non-empty and not "0" sends that rid.
			// Paid without one, or free pay only, sends "-1". Neither paid nor free sends "0".
			if (bPay) {
				String channelRid = ChannelManager.getInstance().getRid(context);
				if ((!TextUtils.isEmpty(channelRid) && !TextUtils.equals(channelRid, "0")) || (!bPay && !bFreePay)) {
					rid = channelRid;
				}
			} else {
				if (!bFreePay) {
					rid = "0";
				}
			}

			localStringBuilder.append("&rid=" + rid);

			// mpkg and mvc are added only when a package is stored under ext_app_info and
			// GameUtilBuild reports a positive version code for it.
			String packageName = SharedPrefsHelper.getString(context, "ext_app_info", "pkg", "");
			if (!TextUtils.isEmpty(packageName)) {
				int versionCode = GameUtilBuild.getApkVersion(context, packageName);
				if (versionCode > 0) {
					localStringBuilder.append("&mpkg=" + packageName);
					localStringBuilder.append("&mvc=" + versionCode);
				}
			}

			int i = (Build.VERSION.SDK_INT < 11 ? 0 : 4);
			SharedPreferences sp = context.getSharedPreferences("hello", i);
			int vipType = sp.getInt("vipType", 0);
			localStringBuilder.append("&vipType=" + vipType);

			localStringBuilder.append("&abTest=" + GameUtilBuild.getGroup(context));

		} catch (Exception localException) {
			Log.e("VersionManagerExt", "getUserDevInfo: has exception = " + localException.getMessage());
		}

		return localStringBuilder.toString();
	}

	/**
	 * Returns the cached config count. On the first call it takes the user_max preference and, if
	 * that is missing, scans the config directories. A scan result of 0 is also cached, so configs
	 * added later are not seen in this process.
	 */
	public static int getMaxVersion(Context paramContext) {
		int sdkver = Build.VERSION.SDK_INT;
		int ver = sdkver < 11 ? 0 : 4;
		SharedPreferences sharedPreferencesEx = paramContext.getSharedPreferences("platform", ver);

		if (maxVersion < 0) {
			maxVersion = sharedPreferencesEx.getInt("user_max", -1);
			if (maxVersion < 0)
				maxVersion = computeMaxVersion(paramContext);
		}

		return maxVersion;
	}

	/**
	 * Takes the higher index of the internal and external config directories.
	 */
	private static int computeMaxVersion(Context paramContext) {
		int i = scanMaxVersion(paramContext, false);
		int j = scanMaxVersion(paramContext, true);
		return Math.max(i, j);
	}

	/**
	 * Finds the largest number that follows "app_list" in file names under game_res/3rd/config.
	 * For example, app_list3.config gives 3. For app_list.config the suffix has no digits, so
	 * parseInt fails and the file is skipped. It writes the result to maxVersion as a side effect.
	 */
	private static int scanMaxVersion(Context paramContext, boolean paramBoolean) {
		int i = 0;

		String str = getInstance().getResDir(paramContext, paramBoolean) + "game_res" + File.separator + "3rd" + File.separator + "config";
		File localFile1 = new File(str);

		if (localFile1.exists()) {
			File[] arrayOfFile = localFile1.listFiles();
			if (arrayOfFile != null) {
				int k = arrayOfFile.length;
				int n = 0;
				while (n < k) {
					File localFile2 = arrayOfFile[n];
					String AbsolutePath = localFile2.getAbsolutePath();
					str = "app_list";
					if (AbsolutePath != null) {
						int m = AbsolutePath.lastIndexOf(str);
						// Requires at least two characters after "app_list", so a name that ends
						// in "app_list" or has a single character after it is skipped.
						if ((m > 0) && (m < AbsolutePath.length() - str.length() - 1)) {
							str = AbsolutePath.substring(m + str.length(), AbsolutePath.length());
							AbsolutePath = extractDigits(str);
							try {
								int i1 = Integer.parseInt(AbsolutePath);
								if (i1 > i) {
									i = i1;
								}
							} catch (Exception e) {

							}
						}
					}
					n++;
				}
			}
		}

		Log.d("VersionManagerExt", "max:" + i);
		maxVersion = i;
		return i;
	}

	/**
	 * Removes every non-digit, so "3.config" becomes "3". A string with no digits gives "", which
	 * callers then fail to parse.
	 */
	private static String extractDigits(String paramString) {
		try {
			Pattern localPattern = Pattern.compile("[^0-9]");
			Matcher localMatcher = localPattern.matcher(paramString);
			String str = localMatcher.replaceAll("");
			str = str.trim();
			return str;
		} catch (Exception localException) {
			localException.printStackTrace();
		}
		return "0";
	}

	/**
	 * Free-pay check that uses the one-second cache and records the start and end times of the
	 * free state.
	 */
	public static boolean isFreePay(Context context) {
		boolean res = checkFreePay(context, false, true);
		return res;
	}

	/**
	 * Decides free-pay status from the pay preferences. Within one second of the last check it
	 * returns the cached result, unless refresh is true. A free window is 3 days, 259200 seconds.
	 * Before free_time_change it is measured from free_time to now, and free_pay_flag 1 also
	 * qualifies. Otherwise it is measured between free_time_change and free_time. A true result
	 * replaces the rid-based answer.
	 */
	public static boolean checkFreePay(Context context, boolean refresh, boolean autoSave) {
		int i = (Build.VERSION.SDK_INT < 11 ? 0 : 4);
		SharedPreferences sharedPreferences = context.getSharedPreferences("alipay", i);

		i = (Build.VERSION.SDK_INT < 11 ? 0 : 4);
		sharedPreferences = context.getSharedPreferences("global_config", i);
		int device_num = sharedPreferences.getInt("defDisplayStyle", -1);

		if (!refresh) {
			long nt = System.currentTimeMillis();
			if ((lastFreePayCheckTime > 0L) && (Math.abs(nt - lastFreePayCheckTime) < 1000L))
				return cachedFreePayState;
		}

		boolean hasFreeRid = hasFreeTimeByRid(context);
		int outTime = getOutTimeDays(context) * 24 * 3600;

		i = (Build.VERSION.SDK_INT < 11 ? 0 : 4);
		sharedPreferences = context.getSharedPreferences("alipay", i);

		int freeTime = sharedPreferences.getInt("free_time", 0);
		int changeTime = sharedPreferences.getInt("free_time_change", 0);
		int freePayFlag = sharedPreferences.getInt("free_pay_flag", 0);
		boolean res = false;
		if (freeTime != 0) {
			res = hasFreeRid;
		}
		// Compared as whole seconds, so freeTime and changeTime must also be stored in seconds.
		// For example, freeTime = now - 100000 is inside the 259200-second window.
		int current_1 = (int) (System.currentTimeMillis() / 1000);
		Log.d("VersionManagerExt", "current:" + current_1 + "  free_time_change:" + changeTime + ", free_time = " + freeTime + ", outTime = " + outTime + ", free_pay_flag = " + freePayFlag);

		if (changeTime < current_1) {
			if (Math.abs(current_1 - freeTime) < outTime || freePayFlag == 1) {
				res = true;
			}
		} else {
			if (Math.abs(changeTime - freeTime) < outTime) {
				res = true;
			}
		}

		lastFreePayCheckTime = System.currentTimeMillis();
		cachedFreePayState = res;
		Log.d("VersionManagerExt", "checkFreePay: result = " + res);

		// autoSave records the transition locally; otherwise the result is sent to the service as
		// an event string.
		if (autoSave) {
			updateFreePayTimes(context, res);
		} else {
			String info = EventBuilder.getInstance().builder().put("result", "" + res).build();
			sendWriteInfo(context, info);
		}
		return res;
	}

	/**
	 * Sends the info string to SmtServService in this package through an explicit intent with type
	 * 2. Empty info is not sent, and a failure to start the service is only logged.
	 */
	private static void sendWriteInfo(Context context, String info) {
		if (!TextUtils.isEmpty(info)) {
			String actionName = context.getPackageName() + ".action.write.info";
			try {
				Intent intent = new Intent(actionName);
				ComponentName componentName = new ComponentName(context.getPackageName(), "com.galtenor.kxqp.SmtServService");
				intent.setComponent(componentName);
				intent.putExtra("type", 2);
				intent.putExtra("info", info);
				context.startService(intent);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Records each free-pay episode once. The first true result stores a start time and clears any
	 * due time. The first false result after a start stores a due time, and later false results
	 * leave it unchanged.
	 */
	public static void updateFreePayTimes(Context context, boolean res) {
		if (res) {
			long due = SharedPrefsHelper.getLong(context, "open_freePay", "free_pay_is_vip_time", 0L);
			if (due == 0) {
				SharedPrefsHelper.putLong(context, "open_freePay", "free_pay_is_vip_time", System.currentTimeMillis());
			}
			SharedPrefsHelper.remove(context, "open_freePay", "free_pay_is_vip_due_time");
		} else {
			long due = SharedPrefsHelper.getLong(context, "open_freePay", "free_pay_is_vip_due_time", 0L);
			long time = SharedPrefsHelper.getLong(context, "open_freePay", "free_pay_is_vip_time", 0L);
			Log.d("VersionManagerExt", "checkFreePay: due = " + due + ", time = " + time);
			if (due == 0 && time != 0) {
				SharedPrefsHelper.putLong(context, "open_freePay", "free_pay_is_vip_due_time", System.currentTimeMillis());
			}
		}
	}

	/**
	 * Returns a fixed 3 days; checkFreePay multiplies it into seconds.
	 */
	public static int getOutTimeDays(Context context) {
		int days = 3;

		int i = (Build.VERSION.SDK_INT < 11 ? 0 : 4);
		SharedPreferences sharedPreferences = context.getSharedPreferences(
				"global_config", i);
		int device_num = sharedPreferences
				.getInt("defDisplayStyle", -1);

		return days;
	}

	/**
	 * True when the pay preferences hold a positive int stored under the channel rid. An empty rid
	 * gives false.
	 */
	public static boolean hasFreeTimeByRid(Context context) {
		int i = (Build.VERSION.SDK_INT < 11 ? 0 : 4);
		SharedPreferences sharedPreferences = context.getSharedPreferences(
				"alipay", i);

		if (cachedRid == null)
			cachedRid = ChannelManager.getInstance().getRid(context);
		Log.d("VersionManagerExt", "sRid = " + cachedRid);
		if (TextUtils.isEmpty(cachedRid)) {
			return false;
		}

		int freeTime = sharedPreferences.getInt(cachedRid, 0);
		Log.d("VersionManagerExt", "activity_free_time = " + freeTime);
		return freeTime > 0;
	}

	/**
	 * paramBoolean forces a fresh check and updates the cached state, but does not restart the
	 * one-second window. Otherwise a check made within one second of the last one returns the
	 * cached state.
	 */
	public static boolean isPay(Context paramContext, boolean paramBoolean) {
		boolean flag = false;
		if (paramBoolean) {
			cachedPayState = isSpecialPaid(paramContext);
			Log.d("VersionManagerExt", "isPay = " + cachedPayState);
			return cachedPayState;
		}

		long l = System.currentTimeMillis();
		if ((lastPayCheckTime != 0L) && (Math.abs(l - lastPayCheckTime) < 1000L)) {
			flag = cachedPayState;
		} else {
			flag = isSpecialPaid(paramContext);
			cachedPayState = flag;
			lastPayCheckTime = l;
		}
		Log.d("VersionManagerExt", "isPay flag = " + flag);
		return flag;
	}

	public static boolean isSpecialPaid(Context paramContext) {
		if (isSpecialCidValid(paramContext)) {
			return true;
		}
		return false;
	}

	/**
	 * Looks for a stored cid that matches this device. It tries the special preferences first,
	 * then the special file. A matching file value is copied into the preferences so the next
	 * check can skip the file. A mismatch in the file returns false at once.
	 */
	public static boolean isSpecialCidValid(Context paramContext) {
		int sdkver = Build.VERSION.SDK_INT;
		int ver = sdkver < 11 ? 0 : 4;
		SharedPreferences sharedPreferencesEx = paramContext.getSharedPreferences("special", ver);

		String content = sharedPreferencesEx.getString("cid", null);
		if (!TextUtils.isEmpty(content)) {
			if (isCidMatch(paramContext, content)) {
				return true;
			}
			Log.d("VersionManagerExt", "sp is not multi");
		} else {
			Log.d("VersionManagerExt", "sp is empty");
		}

		String filePath = getPaySpecialFilePath(paramContext);
		File specialFile = new File(filePath);

		if (specialFile.exists()) {
			try {
				BufferedReader reader = new BufferedReader(new InputStreamReader(new FileInputStream(specialFile)));
				String fileContent = "";
				String line = "";
				while ((line = reader.readLine()) != null) {
					fileContent += line;
				}
				reader.close();
				if (!TextUtils.isEmpty(fileContent) && isCidMatch(paramContext, fileContent.trim())) {
					sharedPreferencesEx.edit().putString("cid", fileContent.trim()).apply();
					return true;
				}
				return false;
			} catch (Exception e) {
				e.printStackTrace();
				Log.d("VersionManagerExt", "检查文件时异常");
			}
		} else {
			Log.d("VersionManagerExt", "本地不存在文件");
		}
		return false;
	}

	/**
	 * Matches when the device id is non-empty and content equals the encrypted device id, the
	 * trimmed encrypted fallback id, or the trimmed encrypted form of any id from getDeviceIds. An
	 * empty device id gives false without trying the other ids.
	 */
	private static boolean isCidMatch(Context paramContext, String content) {
		String deviceId = getDeviceId(paramContext);
		if (!TextUtils.isEmpty(deviceId)) {
			if (!TextUtils.equals(GameUtilBuild.encrypt(deviceId.trim()), content)) {
				String encrypt = GameUtilBuild.encrypt(DeviceInfoUtil.getFallbackId(paramContext));
				if (!content.equals(encrypt != null ? encrypt.trim() : encrypt)) {
					List<String> deviceIds = getDeviceIds(paramContext);
					for (String deviceid : deviceIds) {
						String encryptedId = GameUtilBuild.encrypt(deviceid);
						if (encryptedId != null && content.equals(encryptedId.trim())) {
							return true;
						}
					}
					return false;
				}
			}
			return true;
		}
		return false;
	}

	/**
	 * Returns the IMEI, or the fallback id when the IMEI is null, empty or throws.
	 */
	public static String getDeviceId(Context context) {
		String imei = null;
		try {
			imei = DeviceInfoUtil.getImei(context);
		} catch (Exception e1) {
			e1.printStackTrace();
		}
		if (imei == null || imei.length() == 0) {
			imei = DeviceInfoUtil.getFallbackId(context);
		}
		return imei;
	}

	/**
	 * Lists the current IMEI followed by older device ids, without duplicates. On API 23+ for apps
	 * targeting 23+, it returns an empty list unless READ_PHONE_STATE has been granted.
	 */
	public static List<String> getDeviceIds(Context context) {
		List<String> stringList = new ArrayList<String>();
		if (context != null && Build.VERSION.SDK_INT >= 23) {//支持6.0
			if (context.getApplicationInfo().targetSdkVersion >= 23//适配6.0
					&& context.checkSelfPermission("android.permission.READ_PHONE_STATE") != PackageManager.PERMISSION_GRANTED) {
				return stringList;
			}
		}

		String currentId = DeviceInfoUtil.getImei(context);
		if (!TextUtils.isEmpty(currentId)) {
			stringList.add(currentId);
		}

		List<String> oldIds = DeviceInfoUtil.getDeviceIdList(context);
		if (oldIds != null && oldIds.size() > 0) {
			for (int i = 0; i < oldIds.size(); i++) {
				String id = oldIds.get(i);
				if (!TextUtils.isEmpty(id)) {
					addUnique(id, stringList);
				}
			}
		}

		return stringList;
	}

	/**
	 * Adds the id unless an id equal after trimming is already present; the same list is returned.
	 */
	private static List<String> addUnique(String deviceId, List<String> stringList) {
		if (!TextUtils.isEmpty(deviceId)) {
			boolean show = false;
			for (String imei : stringList) {
				if (deviceId.trim().equals(imei.trim())) {
					show = true;
					break;
				}
			}
			if (!show) {
				stringList.add(deviceId);
			}
		}

		return stringList;
	}

	/**
	 * Uses a hidden folder on external storage when its state is "mounted", and the app's data
	 * directory otherwise, so the file is found in a different place depending on storage state.
	 */
	public static String getPaySpecialFilePath(Context paramContext) {
		String packageName = paramContext.getPackageName();
		String filedir;
		if (Environment.getExternalStorageState().equals("mounted")) {
			filedir = Environment.getExternalStorageDirectory().toString() + "/.android/.system/";
		} else {
			filedir = "/data/data/" + packageName + "/";
		}
		String filePath = filedir + ".pay_special_result";
		return filePath;
	}

	public static int getPayType(Context paramContext) {
		return fetchPayType(paramContext, false);
	}

	/**
	 * Asks ChannelManager for the pay type at most once per second and returns the cached value in
	 * between. Because the timestamp starts at 0, the first call always queries. Every value
	 * except 4 is persisted through savePayType.
	 */
	public static int fetchPayType(Context paramContext, boolean paramBoolean) {
		long l = System.currentTimeMillis();
		if (Math.abs(l - lastPayTypeCheckTime) < 1000L) {
			return cachedPayType;
		}
		lastPayTypeCheckTime = l;

		cachedPayType = ChannelManager.getInstance().getPayType(paramContext);
		Log.d("VersionManagerExt", "value = " + cachedPayType);

		if (cachedPayType != 4) {
			savePayType(paramContext, cachedPayType);
		}
		return cachedPayType;
	}

	public static boolean isPayOrFree(Context context, boolean fromUMPay) {
		return checkPayFlags(context, fromUMPay, true);
	}

	/**
	 * Always forwards with checkPayType7 set to true and autoSave set to false; checkPayType6 is
	 * not used.
	 */
	public static boolean checkPayFlags(Context context, boolean fromUMPay, boolean checkPayType6) {
		return checkPayState(context, fromUMPay, true, false/*autoSave*/);
	}

	/**
	 * When fromUMPay is set, free pay alone is enough. Otherwise, pay types 1, 2, 3 and 6 count as
	 * paid, and type 7 counts only if checkPayType7 is set. The repeated getPayType calls within
	 * one second share one cached lookup.
	 */
	public static boolean checkPayState(Context context, boolean fromUMPay, boolean checkPayType7, boolean autoSave) {
		boolean pay = false;
		boolean freePay = false;
		if (fromUMPay) {
			freePay = checkFreePay(context, false, autoSave);
			if (freePay) {
				return true;
			}
		}
		int type = getPayType(context);
		if (type == 1 || type == 2 || type == 3) {
			pay = true;
		} else {
			boolean type6 = isPayType6(context);
			if (type6) {
				pay = true;
			} else if (checkPayType7) {
				boolean type7 = isPayType7(context);
				if (type7) {
					pay = true;
				}
			}
		}
		return pay;
	}

	public static boolean isPayType7(Context context) {
		return getPayType(context) == 7;
	}

	public static boolean isPayType6(Context context) {
		return getPayType(context) == 6;
	}

	/**
	 * Stores the last non-4 pay type under v_p_temp.
	 */
	public static void savePayType(Context context, int payType) {
		SharedPrefsHelper.putInt(context, "v_p_temp", "v_p_last_type", payType);
	}
}
