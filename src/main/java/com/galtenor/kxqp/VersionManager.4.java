package com.galtenor.kxqp;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Environment;
import android.text.TextUtils;
import android.util.Log;
import android.util.Xml;
import com.galtenor.kxqp.gs.util.NetUtils;
import com.galtenor.kxqp.gs.util.PathUtil;
import com.galtenor.kxqp.gs.util.SharedPrefsHelper;
import com.galtenor.kxqp.gs.util.StringUtils;
import com.galtenor.kxqp.platforms.GaltenorAppInfo;
import com.galtenor.kxqp.repository.AppRepository;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class VersionManager {
	public static int MODE_TOW = 2;
	public static int CONFIG_TYPE_THREE = 3;
	public static int CONFIG_TYPE_FOUR = 4;
	public static int CONFIG_TYPE_FIVE = 5;
	public static int CONFIG_TYPE_SIX = 6;
	public static boolean enabledByDefault = true;
	private static String FOLDER_HOST = "http://folder.gameserver.example";
	public final boolean enabled;
	private Context context;
	private String pendingPath = null; // uid
	private String aid = null;
	private String did = null;
	private Object lock;
	
	/**
	 * 读取导入排序的包名列表
	 * @return
	 */
	private static List<String> readImportSortList(Context context){
		String allPkg = SharedPrefsHelper.open(context, "global_config")
				.getString("sp_key_import_local_sort_list", "");
		if (!TextUtils.isEmpty(allPkg)) {
			try {
				JSONObject jsonObject = new JSONObject(allPkg);
				jsonObject = jsonObject.optJSONObject("data");
				JSONArray jsonArray = jsonObject.optJSONArray("allpkg");
				List<String> pkgList = new ArrayList<String>();
				for (int i = 0; i < jsonArray.length(); i++) {
					pkgList.add(jsonArray.optString(i));
				}
				return pkgList;
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return null;
	}
	
	public String getValidUid() {
		String chid = GameUtil.getIntance().getChannelInfo(context);
		if (pendingPath == null) {
			 SharedPreferences sharedPreferences = context.getSharedPreferences("userInfo", Build.VERSION.SDK_INT >= 11 ? Context.MODE_MULTI_PROCESS : Context.MODE_PRIVATE);
			 pendingPath = sharedPreferences.getString("uid", null);
		}
		if (this.aid == null) {
			this.aid = context.getSharedPreferences("userInfo", Build.VERSION.SDK_INT >= 11 ? Context.MODE_MULTI_PROCESS : Context.MODE_PRIVATE).getString("aid", null);
		}
		if (this.did == null) {
			this.did = context.getSharedPreferences("userInfo", Build.VERSION.SDK_INT >= 11 ? Context.MODE_MULTI_PROCESS : Context.MODE_PRIVATE).getString("did", null);
		}
		if (pendingPath != null && chid != null && aid != null && aid.equals(chid)) {
			if(did != null)
				return pendingPath;
		}
		String uid = context.getSharedPreferences("userInfo", Build.VERSION.SDK_INT >= 11 ? Context.MODE_MULTI_PROCESS : Context.MODE_PRIVATE).getString("uid", null);
		pendingPath = uid;
		if (pendingPath != null  && did != null) {
			return pendingPath;
		} else {	
			fetchUidFromServer();
			return pendingPath;
		}
	}

	/**
	 * 获取userid.
	 * @return userid.
	 */
	public String getUid() {
		if (pendingPath != null) {
			return pendingPath;
		}
		if(context == null) {
			return pendingPath;
		}
		String uid = context.getSharedPreferences("userInfo", Build.VERSION.SDK_INT >= 11 ? Context.MODE_MULTI_PROCESS : Context.MODE_PRIVATE).getString("uid", null);
		pendingPath = uid;

		if (pendingPath != null) {
			return pendingPath;
		}
		
		new Thread() {
			public void run() {
				fetchUidFromServer();
			}
		}.start();

		return pendingPath;
	}

	public void fetchUidFromServer() {
		synchronized (lock) {
			GameUtil gameUtil = GameUtil.getIntance();
			String spareDomain = GameUtil.getSpareDomain(gameUtil.getContext());
			String host;
			if (spareDomain != null && spareDomain.length() > 0) {
				host = "http://folder." + spareDomain + "/ggsgenuser.php?";
			} else {
				host = FOLDER_HOST + "/ggsgenuser.php?";
			}

			StringBuilder urlBuilder = new StringBuilder(host);

			urlBuilder.append("chid=")
					.append(gameUtil.getMainChannelIdOrDefault()).append("&subchid=")
					.append(gameUtil.getSubChannelIdOrDefault()).append("&vc=")
					.append(GameUtil.getApkVersionCode(context))
					.append("&type=4")
					.append("&data=" + gameUtil.getSdkDataParam());

			// 拉取UID时一并上报组件的版本和等级
			SharedPreferences extractInfo = context.getSharedPreferences("extractInfo", Build.VERSION.SDK_INT >= 11 ? Context.MODE_MULTI_PROCESS : Context.MODE_PRIVATE);
			String resExtracted = extractInfo.getString("resExtracted", null);
			String componentsName = extractInfo.getString("components", "");
			if (resExtracted != null) {
				String componentsConfig = resExtracted + "3rd/config/" + componentsName;
				CacheItem item = parseLocalConfig(componentsConfig);
				if(item != null && item.savePath != null && new File(item.savePath).exists()) {
					urlBuilder.append("&gver=" + item.version);
					urlBuilder.append("&glvl=" + item.level);
				}
			}
			
			String urlBuild = urlBuilder.toString();
			String uidXml = NetUtils.getString(urlBuild, 30000,30000);

			try {
				if (!StringUtils.isEmpty(uidXml) && (uidXml.length() > 0)) {
					XmlPullParser parser = Xml.newPullParser();
					parser.setInput(new StringReader(uidXml));
					int event = parser.getEventType();
					while (event != XmlPullParser.END_DOCUMENT) {
						switch (event) {
							case XmlPullParser.START_TAG:
								String name = parser.getName();
								if ("info".equalsIgnoreCase(name)) {
									pendingPath = parser.getAttributeValue(null, "uid");
									Log.d("VersionManager","uid=" + pendingPath);
								}
								break;
						}
						event = parser.next();
					}
				}
				if (pendingPath != null && pendingPath.length() > 0 && !"0".equals(pendingPath)) {
					SharedPreferences.Editor editor = context
							.getSharedPreferences("userInfo",Build.VERSION.SDK_INT >= 11 ? Context.MODE_MULTI_PROCESS : Context.MODE_PRIVATE)
							.edit();
					editor.putString("uid", pendingPath);
					editor.commit();
					
					String imei = gameUtil.getImei(context);
					String aid=gameUtil.getChannelInfo(context);
					
					if(imei != null && imei.length() > 0){
						editor.putString("did",imei).commit();
						did = imei;
					}else if(this.aid != null){
						editor.putString("did","").commit();
						did = "";
					}
					if((aid != null)){
						editor.putString("aid",aid).commit();
						this.aid = aid;
					}
				}
			} catch (Exception e) {
				Log.d("VersionManager", "getuser Exception:" + e); 
				e.printStackTrace();
			}

		}
	}

	public String pickResDir(long needSize) {
		GameUtil gameUtil = GameUtil.getIntance();
		String resDir = null;

		if (gameUtil.isExternalStorageMounted()) {
			File sdcard = Environment.getExternalStorageDirectory();
			long freeSpace = GameUtil.getFreeSpace3(sdcard);

			if (freeSpace > needSize) {
				resDir = sdcard.toString() + "/." + getResFolderName() + "/";
			}
		}

		if (resDir == null) {
			if (GameUtil.getFreeSpace3(new File("/data/data/")) > needSize + 20*1024*1024) {
				resDir = PathUtil.getDataPkgPath(context) + "/";
			}
		}

		return resDir;
	}

	public String getDefaultResDir() {
		GameUtil gameUtil = GameUtil.getIntance();
		String resDir = null;

		if (gameUtil.isExternalStorageMounted()) {
			File sdcard = Environment.getExternalStorageDirectory();
			resDir = sdcard.toString() + "/." + getResFolderName() + "/";
		}

		if (resDir == null) {
			resDir = PathUtil.getDataPkgPath(this.context);
		}

		return resDir;
	}

	public String getResFolderName() {
		if (enabledByDefault) {
			return "dygameres.apps";
		} else {
			try {
				return this.context.getPackageName();
			} catch (Exception e) {
				return "";
			}
		}
	}

	/**
	 * 获取资源包的存放根路径.
	 * @return
	 */
	public String getResRootPath() {
		String rootPath = buildResRootPath(context);
		return rootPath;
	}

	public String buildResRootPath(Context context) {
		if(context == null) return "";
		String pkgPath = PathUtil.getDataPkgPath(context);
		return pkgPath + "/.dygameres.apps/";
	}

	public String getCompVersion() {
		String compVersion = "";
		
		try {
			File file = new File(context.getFilesDir() + "/game_res/compVersion");
			compVersion = context.getSharedPreferences("platform",Build.VERSION.SDK_INT >= 11 ? Context.MODE_MULTI_PROCESS : Context.MODE_PRIVATE).getString("current_version", "0");
			int cur = 0;
			
			try {
				cur = Integer.parseInt(compVersion);
			} catch (Exception e) {
				
			}
			
			if (cur <= 0 && file.exists()) {
				try {
					InputStreamReader reader = new InputStreamReader(
							new FileInputStream(file), "UTF-8");
					BufferedReader buffReader = new BufferedReader(reader);
					String line;
					line = buffReader.readLine();
					compVersion = line;
					
					reader.close();
				} catch (Exception e) {
					
				}
			}
			
			/*
			 * Compare the saved version with the local component version.
			 */

			int localCompVersion = GameUtil.getIntance().getCompVersion(context);
			if (compVersion == null || compVersion.length() <= 0
					|| Integer.parseInt(compVersion) < localCompVersion) {
				compVersion = String.valueOf(GameUtil.getIntance().getCompVersion(context));
				saveCompVersion(compVersion);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return compVersion;
	}

	public void saveCompVersion(String ver) {
		if(ver == null || ver.trim().length() <= 0) {
			return;
		}
		
		String path = context.getFilesDir() + "/game_res/compVersion";
		File verFile = new File(path);
		
		OutputStream os = null;
		
		try {
			context.getSharedPreferences("platform", Build.VERSION.SDK_INT >= 11 ? Context.MODE_MULTI_PROCESS : Context.MODE_PRIVATE).edit().putString("current_version", ver).commit();
			if (verFile.exists()) {
				verFile.delete();
			}
			
			verFile.getParentFile().mkdirs();
			os = new FileOutputStream(verFile);
			os.write(ver.getBytes());
			closeStream(os);
		} catch (Exception e) {
			
		}
		
	}

	private void closeStream(OutputStream os) {
		try {
			os.flush();
			os.close();
		} catch (Exception e) {
			
		}
	}

	public void saveMainVersion(String ver) {
		if(ver == null || ver.trim().length() <= 0) return;
		
		String content = "";
		
		File file = new File(context.getFilesDir() + "/game_res/verinfo.cfg");
		try {
			if (file.exists()) {
				InputStreamReader inputReader = new InputStreamReader(
						new FileInputStream(file), "UTF-8");
				BufferedReader buffReader = new BufferedReader(inputReader);
				String line;
				while ((line = buffReader.readLine()) != null) {
					content += line;

				}
				inputReader.close();
				
				if(content.length() > 0) {
					StringBuilder contentBuilder = new StringBuilder(content);
					int mainBgnIndex = contentBuilder.indexOf("<main");
					if(mainBgnIndex >= 0) {
						mainBgnIndex += 5;
						int versionBgnIndex = contentBuilder.indexOf("version=", mainBgnIndex);
						if(versionBgnIndex >= 0) {
							int verStartIndex = contentBuilder.indexOf("\"", versionBgnIndex);
							int verEndIndex = contentBuilder.indexOf("\"", verStartIndex + 1);
							if(verStartIndex >= 0 && verEndIndex >= 0) {
								contentBuilder.delete(verStartIndex + 1, verEndIndex);
								contentBuilder.insert(verStartIndex + 1, ver);
								
								content = contentBuilder.toString();
							}
						}
					}
				}
			}
			if (content.length() == 0) {
				content = "<main version=\"" + ver + "\" />\n";
				content = "<?xml version=\"1.0\" encoding=\"utf-8\"?>\n<verinfo>\n" + content + "</verinfo>";
			}
			if (!file.exists()) {
				file.getParentFile().mkdirs();
				file.createNewFile();
			} else {
				file.delete();
			}
			writeFile(file, new StringBuilder(content));
			context.getSharedPreferences("platform", Build.VERSION.SDK_INT >= 11 ? Context.MODE_MULTI_PROCESS : Context.MODE_PRIVATE).edit().putString("current_main_version", ver).commit();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void writeFile(File file, StringBuilder content) {
		try {
			OutputStreamWriter output = new OutputStreamWriter(
					new FileOutputStream(file), "UTF-8");
			BufferedWriter writer = new BufferedWriter(output);
			writer.write(content.toString());
			writer.close();
		} catch (Exception e) {
			
		}
	}

	public void saveSetting(String key, String value) {
		GameUtil.saveVersionToFile(context, key, value);
	}

	/**
	 * 返回下载中目录里的配置, 同一游戏保留版本较新的一份
	 * @return
	 */
	private Map<String, CacheItem> collectPartialDownloads() {
		Map<String, CacheItem> parJars = new HashMap<String, CacheItem>();
		List<String> downloadPathList = new ArrayList<String>();
		if (GameUtil.getIntance().isExternalStorageMounted()) {
			String path = Environment.getExternalStorageDirectory().toString() + "/." +  getResFolderName() + "/game_res/3rd/downloading/";
			 downloadPathList.add(path);
		}
		String downloadPath = PathUtil.getDataPkgPath(context) + "/game_res/3rd/downloading/";
		downloadPathList.add(downloadPath);
		for (String path : downloadPathList) {
			File downDir = new File(path);
			if (downDir.exists()) {
				Log.d("VersionManager","getPartialDownload file exists " + path); 
				File[] cfgFiles = listCfgFiles(downDir);
				if (cfgFiles != null) {				
					for (File file : cfgFiles) {
						CacheItem item = parseLocalConfig(file.getPath());
						if (item == null) {
							file.delete();
						} else {
							item.configPath = file.getPath();						
							if (parJars.containsKey(item.gameId)) {
								CacheItem oCacheItem = parJars.get(item.gameId);
								int oVersion = Integer.parseInt(oCacheItem.version);
								int newVersion = Integer.parseInt(item.version);
								int oLevel = (oCacheItem.level == null ? 1 : Integer.parseInt(oCacheItem.level));
								int newLevel = (item.level == null ? 1 : Integer.parseInt(item.level));
								if ((oVersion < newVersion) 
										|| ((oVersion == newVersion) && (oLevel < newLevel|| oCacheItem.savePath.startsWith("/data")))) {
									parJars.put(item.gameId, item);
								}
							} else {
								parJars.put(item.gameId, item);
							}
						}
					}
				}
			}
		}		
		return parJars;
	}

	private File[] listCfgFiles(File downDir) {
		List<File> fileList = new ArrayList<File>();
		File[] files = downDir.listFiles();
		
		if (files != null && files.length > 0) {
			int fileCount = files.length;
			for (int i = 0; i < fileCount; i++) {
				String name = files[i] != null ? files[i].getName() : null;
				if (name != null && name.endsWith(".cfg")) {
					fileList.add(files[i]);
				}
			}
		}
		
		if (files == null) {
			return new File[0];
		}
		
		return fileList.toArray(new File[0]);
	}

	public boolean isGameRunning(String gameId) {
		String currentGameId = null;
		currentGameId = context.getSharedPreferences("gameInfo", Build.VERSION.SDK_INT >= 11 ? Context.MODE_MULTI_PROCESS : Context.MODE_PRIVATE)
				.getString("currentGameId", null);
		boolean ret = gameId != null && gameId.equals(currentGameId);

		Log.d("VersionManager","gameRunning gameId " +gameId +"=" +ret +" currentGameId=" +currentGameId);

		return ret;
	}

	public GaltenorAppInfo getAppInfo(String appGameId) {
		int uid = 0;
		return parseAppInfo(appGameId, uid);
	}

	public GaltenorAppInfo parseAppInfo(String appGameId, int uid) {
		String path = getResRootPath() + "game_res/3rd/config/" + pickResDir(uid);
		File file = new File(path);
		GaltenorAppInfo appInfo = null;
		boolean exist = file.exists();
		if (exist) {
			String content = "";
			try {
				InputStreamReader inputReader = new InputStreamReader(
						new FileInputStream(file), "UTF-8");
				BufferedReader buffReader = new BufferedReader(inputReader);
				String line;
				while ((line = buffReader.readLine()) != null) {
					content += line;
				}
				inputReader.close();
			} catch (Exception e) {
				Log.d("VersionManager","e=" +e); 
			}

			ByteArrayInputStream localByteArrayInputStream;
			try {
				if (content == null || "".equals(content.trim())) {
					return null;
				}

				localByteArrayInputStream = new ByteArrayInputStream(
						content.getBytes());
			} catch (Exception e) {
				Log.d("VersionManager", "parseAppDetails e" + e);
				e.printStackTrace();
				return null;
			}
			XmlPullParser parser = Xml.newPullParser();
			try {
				parser.setInput(localByteArrayInputStream, "UTF-8");
				int event = parser.getEventType();

				while ((event != XmlPullParser.END_DOCUMENT)
						&& (appInfo == null)) {
					switch (event) {
					case XmlPullParser.START_TAG:
						String name = parser.getName();
						if ("glist".equalsIgnoreCase(name)) {
							boolean needMake = false;
							String gid = parser.getAttributeValue(null, "gid");
							String gname = parser.getAttributeValue(null, "gname");
							String glib = parser.getAttributeValue(null, "glib");
							String savepath = parser.getAttributeValue(null, "savepath");
							String gtype = parser.getAttributeValue(null, "gtype");
							String gsize = parser.getAttributeValue(null, "gsize");
							String dstatus = parser.getAttributeValue(null, "dstatus");
							String params = parser.getAttributeValue(null, "flag");
							String gtime = parser.getAttributeValue(null, "gtime");
							String gsid = parser.getAttributeValue(null, "gsid");
							
							if ((gid != null) && appGameId.equals(gid)) {
								needMake = true;									
							}
							
							if (needMake) {
								int id = 259;

								if (gsid == null) {
									gsid = gid;
								}

								if (params != null) {
									id = Integer.parseInt(params);
								}
								
								boolean installed = (dstatus != null && (dstatus.equals(String.valueOf(1)) || dstatus.equals(String.valueOf(5))));									
								String path2 = path.substring(0, path.lastIndexOf("/"));
								
								if (savepath == null ||
										savepath.length() == 0) {
									savepath = path2.substring(0, path2.lastIndexOf("/")) + "/jar/" + glib + ".jar";
								}
								
								if(savepath != null && new File(savepath).exists()){
									installed = true;
								}else{	
									// 同时检查 ready 目录内外的 jar
									if (savepath.contains("/ready/")) {
										String savepathNew = savepath.replace("/ready/", "/");
										if (new File(savepathNew).exists()) {
											installed = true;
										}
									} else {
										String savepathNew = savepath.replace("/jar/", "/ready/jar/");
										if (new File(savepathNew).exists()) {
											installed = true;
										}
									}
								}
								
								int needDownload = installed ? 0 : 1;
								String state = "1";
								int progress = -1;
								
								if (dstatus == null) {
									dstatus = installed ? "1" : "0";
								}
								
								if (!installed || Integer.parseInt(dstatus) == 5
										|| Integer.parseInt(dstatus) == 1) {
									state = dstatus;
								}
								
								int gameType = (gtype != null ? Integer.parseInt(gtype) : 0);
								// 游戏
								if (gameType != 1) {
									String ppath = parser.getAttributeValue(null, "ppath");
									
									// 下载中的状态根据 .dload 文件计算进度
									if (Integer.parseInt(state) == 2
											|| Integer.parseInt(state) == 4
											|| Integer.parseInt(state) == 6) {
										if (savepath != null) {
											String downloadPath = savepath.substring(0,
													savepath.lastIndexOf("/") + 1)
													+ glib + ".jar.dload";
											File difdl = new File(downloadPath);
											if (difdl.exists()) {
												long finished = difdl.length();
												progress = (int) ((float) finished / Integer.parseInt(gsize) * 100f);
											} else {
												Log.d("VersionManager","parseAppDetails savePath DS_ONGOING not exist gameLib = " + glib); 
											}
										}
									}
									appInfo = new GaltenorAppInfo(context, glib,
											gname, null, ppath, savepath,
											String.valueOf(id), gtype, gid,
											Long.parseLong(gsid));
									
									appInfo.setPlayTime(Integer.parseInt(gtime));
									appInfo.setDownloadStatus(Integer.parseInt(state));
									if (progress != -1) {
										appInfo.setDownloadProgress(progress);
									}
									appInfo.setUid(uid);
									appInfo.appType = needDownload;
								}
							}
						}

						break;
					}
					event = parser.next();
				}
				
				localByteArrayInputStream.close();
			} catch (XmlPullParserException e) {
				e.printStackTrace();
			} catch (Exception ex) {
				ex.printStackTrace();
			}
		}

		return appInfo;
	}

	public List<AppEntry> getApps(boolean needReLoad) {
		return queryApps(needReLoad, 0);
	}

	public List<AppEntry> queryApps(boolean needReLoad, int uid) {
		return AppRepository.getInstance(context).getAppBeans();
	}

	/**
	 * 获取本地磁盘更新升级列表
	 * @return
	 */
	public List<AppEntry> getUpgrades() {
		return loadUpgrades(false);
	}

	public List<AppEntry> loadUpgrades(boolean needReLoad) {
		List<AppEntry> appList = new ArrayList<AppEntry>();
		String path = getResRootPath() + "game_res/3rd/config/upgrade_list.config";

		String line = readUpgradeListFile(path);

		if (line == null ||
				line.length() == 0) {
			return appList;
		}

		return parseUpgradeList(needReLoad, line);
	}
}
