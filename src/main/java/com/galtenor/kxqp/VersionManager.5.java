package com.galtenor.kxqp;

import android.content.Context;
import android.util.Log;
import android.util.Xml;
import com.galtenor.kxqp.gs.util.GSUtil;
import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class VersionManager {

    private static final String TAG = "VersionManager";

    public static int CONFIG_TYPE_THREE = 3;
    public static int CONFIG_TYPE_FIVE = 5;

    private Context context;

    public List<AppEntry> parseUpgradeList(boolean excludeGame, String lstContent) {
        List<AppEntry> list = new ArrayList<AppEntry>();
        AppEntry entry = null;
        String path = getResRootPath() + "game_res/3rd/config/upgrade_list.config";
        String rawText = null;
        if (lstContent == null) {
            rawText = readUpgradeListFile(path);
        } else {
            rawText = lstContent;
        }
        if (rawText == null || rawText.length() == 0) {
            return list;
        }

        List<AppEntry> currentList = getApps(false);

        if(rawText == null || "".equals(rawText.trim())) return list;
        ByteArrayInputStream range = new ByteArrayInputStream(rawText.getBytes());
        XmlPullParser parser = Xml.newPullParser();
        try {
            parser.setInput(range, "UTF-8");
	    	int eventType = parser.getEventType();
	    	while (eventType != XmlPullParser.END_DOCUMENT) {
	    		switch (eventType) {
					case XmlPullParser.START_DOCUMENT:
						break;
					case XmlPullParser.START_TAG:
						if ("glist".equalsIgnoreCase(parser.getName())) {
							String id = parser.getAttributeValue(null, "gid");
                            String libName = parser.getAttributeValue(null, "glib");
                            String name = parser.getAttributeValue(null, "gname");
                            String path3rd = parser.getAttributeValue(null, "gpath");
                            if (path3rd != null) {
                                path3rd = path3rd.replaceAll("&amp;", "&");
                            }
                            String type = parser.getAttributeValue(null, "gtype");

                            if (null == type || type.length() == 0 || "0".equals(type)) {
                                type = "1";
                            }

                            for (int i = 0, size = currentList.size(); i < size; i++) {
                                AppEntry temp = currentList.get(i);
                                if (!temp.id.equals(id) && !temp.libName.equals(libName)) {
                                    continue;
                                }

                                type = String.valueOf(temp.type);
                                if ("2".equals(type) || "4".equals(type)) {
                                    break;
                                }
                            }

                            if (excludeGame && "1".equals(type)) {
                                break;
                            }

                            String net = parser.getAttributeValue(null, "gnet");
                            String size = parser.getAttributeValue(null, "gsize");
                            String version = parser.getAttributeValue(null, "gver");
                            String versionName = parser.getAttributeValue(null, "gvername");
                            String category = parser.getAttributeValue(null, "gcate");
                            String level = parser.getAttributeValue(null, "glvl");
                            String upgrade = parser.getAttributeValue(null, "gfup");
                            String savePath = parser.getAttributeValue(null, "savepath");
                            String parentPath = parser.getAttributeValue(null, "ppath");
                            String cid = parser.getAttributeValue(null, "gcid");
                            String omd5 = parser.getAttributeValue(null, "omd5");
                            String nmd5 = parser.getAttributeValue(null, "nmd5");
                            String dmd5 = parser.getAttributeValue(null, "dmd5");
                            String notifyTitle = parser.getAttributeValue(null, "notifytitle");
                            String notifyMsg = parser.getAttributeValue(null, "notifymsg");
                            String flag = parser.getAttributeValue(null, "flag");
                            String dstatus = parser.getAttributeValue(null, "dstatus");

                            if (null == dstatus || dstatus.length() == 0) {
                                dstatus = "0";
                            }

                            String serviceId = parser.getAttributeValue(null, "gsid");
                            String gameTime = parser.getAttributeValue(null, "gtime");
                            String downTimes = parser.getAttributeValue(null, "dtimes");
                            String tm = parser.getAttributeValue(null, "tm");

                            if (id == null) {
                                break;
                            }
                            CacheItem partial = collectPartialDownloads().get(id);
                            if (partial != null) {
                                Log.d(TAG, "savePath=" + savePath + ", partial.savePath=" + partial.savePath);
                            }
                            if (partial != null && new File(partial.savePath).exists()) {//已经部分下载
                                if (null != partial.downloadMd5 && partial.downloadMd5.length() > 0
                                        && dmd5 != null && dmd5.length() > 0 && !partial.downloadMd5.equals(dmd5)) {//部分下载的MD5没能匹配上，清除下载
                                    new File(partial.configPath).delete();
                                    new File(partial.savePath).delete();
                                } else {//空间检测
                                    File file = new File(partial.savePath);

                                    long left = GameUtil.getFreeSpace(file.getParentFile());
                                    long downloaded = file.length();
                                    long gameSize = Long.parseLong(size);//游戏正式包大小
                                    if (gameSize < left + downloaded) {
                                        Log.d(TAG,"left="+left+", downloaded="+downloaded+", size="+size);
                                    }

                                }
                            }

                            // 类型为2或4但既未安装也没有下载文件时，更新记录并不加入结果
                            boolean installed = false;
                            boolean justRemove = false;
                            if (savePath != null) {
                                try {
                                    installed = GSUtil.isPackageInstalled(context, libName);
                                    if ("2".equals(type) || "4".equals(type)) {
                                        if (!installed && !new File(savePath).exists()) {
                                            updateUpgradeAppList(libName, 1, 0, null);
                                            justRemove = true;
                                        }
                                    }
                                } catch (Exception e) {
                                    // 检测失败时按未移除处理
                                }
                            }
                            String configPath = null;
                            if (savePath != null && savePath.length() != 0) {
                                if (!savePath.endsWith(".dload")) {
                                    savePath += ".dload";
                                }
                                if (savePath.indexOf("/" + "jar" + "/") >= 0) {
                                    configPath = savePath.substring(0, savePath.indexOf("/" + "jar" + "/")) + "/downloading/" + libName + ".cfg";
                                } else {
                                    configPath = path.substring(0, path.indexOf("/config/")) + "/downloading/" + libName + ".cfg";
                                }
                            } else {
                                String rootPath = getDownloadRootPath();
                                configPath = rootPath + "game_res/3rd/downloading/" + libName + '.' + "cfg";
                                String jarName = libName + ".jar" + ".dload";
                                savePath = rootPath + "game_res/3rd/upgrade/jar/" + jarName;
                            }

                            if (parentPath == null) {
                                for (int i = 0; i < currentList.size(); i++) {
                                    AppEntry temp = currentList.get(i);
                                    if (temp.id.equals(id)) {
                                        parentPath = temp.parentPath;
                                        break;
                                    }
                                }
                            }
                            entry = new AppEntry(id, libName, name, path3rd, Integer.parseInt(type),
                                    Integer.parseInt(net), savePath, configPath,
                                    Long.parseLong(size), version, level, upgrade, parentPath, Integer
                                    .parseInt(cid), false,
                                    omd5, nmd5, dmd5, false, Integer.parseInt(flag), notifyTitle,
                                    notifyMsg);
                            entry.sid = Integer.parseInt(serviceId);
                            entry.time = Integer.parseInt(gameTime);
                            entry.versionName = versionName;
                            entry.category = category;
                            entry.downloadStatus = Integer.parseInt(dstatus);
                            try {
                                entry.downloadTimes = Integer.parseInt(downTimes);
                            } catch (Exception e) {
                                entry.downloadTimes = 0;
                            }
                            entry.timestamp = tm;

                            if (!justRemove && entry.state == 1) {
                                list.add(entry);
                            }
                        }
	    		}
	    		eventType = parser.next();
            }
        } catch (XmlPullParserException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }

        return list;
    }

    public synchronized String readUpgradeListFile(String path) {
        String content = "";
        File file = new File(path);
        if (file.exists()) {
            try {
                InputStreamReader read = new InputStreamReader(new FileInputStream(file), "UTF-8");//考虑到编码格式
                BufferedReader bufferedReader = new BufferedReader(read);
                String lineTxt = null;
                while ((lineTxt = bufferedReader.readLine()) != null) {
                    content += lineTxt;
                }
                read.close();
            } catch (Exception e) {
                Log.d(TAG, "getUpgradeListFileContent: Exception = " + content);
                e.printStackTrace();
            }
        }
        return content.length() == 0 ? null : content;
    }

}
