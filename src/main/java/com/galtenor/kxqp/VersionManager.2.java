package com.galtenor.kxqp;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Log;
import android.util.Xml;
import com.galtenor.kxqp.repository.AppRepository;
import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.RandomAccessFile;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * Reads and writes per-game .cfg XML files, edits app_list.config as text, and removes old game
 * files. The synchronized methods share this instance's lock.
 */
public class VersionManager {

    public static int CONFIG_TYPE_THREE = 3;
    public static int CONFIG_TYPE_FIVE = 5;

    private Context context;
    private String pendingPath;

    /**
     * 读取本地配置文件并解析为CacheItem
     */
    public CacheItem parseLocalConfig(String path){
        StringBuilder sb = new StringBuilder();
        File file = new File(path);
        Log.d(VersionManager.class.getSimpleName(), "parseLocalConfig:"+path+" exists="+file.exists());
        if(file.exists()) {
            try {
                InputStream in = new FileInputStream(file);
                byte[] b = new byte[1024];
                int i = 0;
                while ((i = in.read(b)) > 0) {
                    sb.append(new String(b, 0, i, "UTF-8"));
                }
                in.close();
            } catch (Exception e) {
                e.printStackTrace();
            }
    
            String xml = sb.toString();
            if(xml == null || xml.length() == 0) {
                return null;
            }
            
            InputStream in = null;
            try {	          
	        	
	          if (xml != null && !"".equals(xml.trim())) {
	        	  // Bare "&" is escaped so the pull parser accepts raw ampersands such as those in
	        	  // URLs. A file that already contains "&amp;" anywhere is left untouched, so it
	        	  // must be fully escaped.
	        	  if(!xml.contains("&amp;"))
	        		  xml = xml.replaceAll("&", "&amp;");
	        	  in = new ByteArrayInputStream(xml.getBytes());
	          }
            } catch (Exception e) {
                Log.d(VersionManager.class.getSimpleName(), "parseLocalConfig e"+e);
                e.printStackTrace();
                return null;
          }

            XmlPullParser parser = Xml.newPullParser();
            CacheItem item = null;
            try {
                parser.setInput(in, "UTF-8");
                // Every ginfo tag builds a new CacheItem, so with several tags the last one wins.
                // A non-numeric flag, gametype, cid, gnet or size throws, and the catch below
                // returns whatever item was built before it.
                for(int eventType = parser.getEventType(); eventType != XmlPullParser.END_DOCUMENT; eventType = parser.next()) {
                    if(eventType == XmlPullParser.START_TAG) {
                        if ("ginfo".equalsIgnoreCase(parser.getName())) {
                            String id = parser.getAttributeValue(null, "id");
                            String version = parser.getAttributeValue(null, "version");
                            String name = parser.getAttributeValue(null, "name");
                            String gameLib = parser.getAttributeValue(null, "abbr");
                            String savepath = parser.getAttributeValue(null, "savepath");
                            String url = parser.getAttributeValue(null, "url");
                            String gameType = parser.getAttributeValue(null, "gametype");
                            String patch = parser.getAttributeValue(null, "patch");
                            String omd5 = parser.getAttributeValue(null, "omd5");
                            String nmd5 = parser.getAttributeValue(null, "nmd5");
                            String dmd5 = parser.getAttributeValue(null, "dmd5");                          
                            String gsize = parser.getAttributeValue(null, "size");
                            if(gsize == null) gsize = "0";
                            String flag = parser.getAttributeValue(null, "flag");
                            int iflag = 0x103;
                            if(flag != null)
                            	iflag = Integer.parseInt(flag);
                            
                            String ntfTitle = parser.getAttributeValue(null, "ntftitle");
                            String ntfMsg = parser.getAttributeValue(null, "ntfmsg");
                            
                            String level = parser.getAttributeValue(null, "level");
                            if(level == null) level = "1";
                            
                            String gfup = parser.getAttributeValue(null, "gfup");
                            if(gfup == null) gfup = "1";
                            
                            int igameType = 1;
                            if(gameType != null)
                            	igameType = Integer.parseInt(gameType);
                            String gicon = parser.getAttributeValue(null, "icon");
                            
                            String cid = parser.getAttributeValue(null, "cid");
                            int gamecid = 1;
                            if(cid != null){
                            	gamecid = Integer.parseInt(cid);
                            }
                            
                            String gnet = parser.getAttributeValue(null, "gnet");
                            int gamegnet = 1;
                            if(gnet != null){
                            	gamegnet = Integer.parseInt(gnet);
                            }
                            
                            boolean isPatch = false;
                            if(patch != null && "1".equals(patch))
                                isPatch = true;
                            
                            String gadl = parser.getAttributeValue(null, "adl");
                            boolean isAdl = false;
                            if(gadl != null && "1".equals(gadl)) {
                                isAdl = true;
                            }

                            // 配置中没有savepath时，根据url或已存在的jar推算保存路径
                            if (savepath == null || savepath.length() == 0) {
                                // Derives the save path when none is stored. For path
                                // ".../game_res/3rd/config/abc.cfg", spath is
                                // ".../game_res/3rd/config" and resDir is getDefaultResDir() +
                                // "game_res/3rd". A path without "game_res/" makes substring
                                // throw, which the outer catch turns into a null result.
                                String spath = path.substring(0, path.lastIndexOf("/"));
                                String resDir = getDefaultResDir() + spath.substring(spath.indexOf("game_res/"), spath.lastIndexOf("/"));

                                if(url != null && url.length() > 0) {
                                    savepath = resDir + "/jar" + "/" +url.substring(url.lastIndexOf("/")+1) + ".dload";
                                } else {
                                    // With no url, ".../config/abc.cfg" maps to ".../jar/abc.jar",
                                    // which is used only if that file exists; otherwise savepath
                                    // stays empty.
                                    spath = path.replace("/config/", "/jar/");
                                    spath = spath.substring(0, spath.lastIndexOf('.')) + ".jar";
                                    if(new File(spath).exists()) {
                                        savepath = spath;
                                    }
                                }
                            }
                            
                            Log.d(VersionManager.class.getSimpleName(), "gameId=" + id + " version=" + version + " level=" + level + " gameLib=" + gameLib);   
                            item = new CacheItem(id, gameLib, name, url, igameType, gamegnet, savepath, path, Long.parseLong(gsize), version,
                            		level, gfup, gicon, gamecid
                            		, isPatch, omd5, nmd5, dmd5, isAdl, iflag, ntfTitle, ntfMsg);
                        }
                    }
                }
                in.close();
            } catch (XmlPullParserException e) {
                e.printStackTrace();
            } catch (Exception e) {
                e.printStackTrace();
            }
            return item;
        }
        return null;
    }
    
    public void writeConfig(String filePath, CacheItem cacheItem) {
    	writeConfig(filePath, cacheItem, true);
    }

    /**
     * Rewrites the whole config as a single ginfo element. Values are inserted as they are, and
     * exceptions are only logged.
     */
    public void writeConfig(String filePath, CacheItem cacheItem, boolean full) {
        try {
            File configFile = new File(filePath);

            // The file is always recreated empty. RandomAccessFile overwrites in place, so shorter
            // new content would otherwise leave old bytes at the end.
            if(!configFile.exists()) {
                configFile.getParentFile().mkdirs();
                configFile.createNewFile();
            } else {
                configFile.delete();
                configFile.createNewFile();
            }

            String savepath = cacheItem.savePath;
            // Fields are written by plain concatenation, so a null savePath is stored as the text
            // "null" and read back that way. That literal is treated like an empty path.
            if(cacheItem.savePath == null || cacheItem.savePath.length() == 0 || "null".equals(cacheItem.savePath)) {
                // For ".../3rd/config/abc.cfg" this climbs two levels to ".../3rd", then appends
                // "/jar/abc.apk.dload". Without a url, the original value is written unchanged.
                String spath = filePath.substring(0, filePath.lastIndexOf("/"));
                spath = spath.substring(0, spath.lastIndexOf("/"));
                if( cacheItem.url != null && cacheItem.url.length() > 0) {
                    spath += "/jar" + "/" + cacheItem.url.substring(cacheItem.url.lastIndexOf("/")+1) + ".dload";
                    savepath = spath;
                }
            }

            RandomAccessFile fos = new RandomAccessFile(configFile, "rw");
            StringBuilder builder = new StringBuilder("");
            builder.append("<?xml version=\"1.0\" encoding=\"utf-8\"?>\n");
            builder.append("<game>\n");
            builder.append("<ginfo id=\"" + cacheItem.id + "\" ");
            builder.append("version=\"" + cacheItem.version + "\" ");
            builder.append("level=\"" + cacheItem.level + "\" ");
            builder.append("gfup=\"" + cacheItem.gfup + "\" ");
            builder.append("name=\"" + cacheItem.name + "\" ");
            builder.append("abbr=\"" + cacheItem.gameLib + "\" ");
            builder.append("savepath=\"" + savepath + "\" ");
            builder.append("icon=\"" + cacheItem.icon + "\" ");

            builder.append("gametype=\"" + cacheItem.gameType + "\" ");
            builder.append("cid=\"" + cacheItem.cid + "\" ");
            builder.append("gnet=\"" + cacheItem.gnet + "\" ");
            builder.append("flag=\"" + cacheItem.flag + "\" ");            
            builder.append("size=\"" + cacheItem.size + "\" ");
            builder.append("dmd5=\"" + cacheItem.dmd5 + "\" ");
            
            if(full) {
                builder.append("url=\"" + cacheItem.url + "\" ");
                builder.append("omd5=\"" + cacheItem.omd5 + "\" ");
                builder.append("nmd5=\"" + cacheItem.nmd5 + "\" ");
                builder.append("patch=\"" + (cacheItem.patch ? "1" : "0") + "\" ");
                builder.append("adl=\"" + (cacheItem.adl ? "1" : "0") + "\" ");
                builder.append("ntftitle=\"" + cacheItem.ntfTitle + "\" ");
                builder.append("ntfmsg=\"" + cacheItem.ntfMsg + "\" ");
            } else {
                // A partial write stores nmd5 as both omd5 and nmd5 and omits url, patch, adl and
                // the notification fields. Reading it back yields equal md5s, false flags and null
                // url.
                builder.append("omd5=\"" + cacheItem.nmd5 + "\" ");
                builder.append("nmd5=\"" + cacheItem.nmd5 + "\" ");
            }

            builder.append(" />\n</game>\n");

            // getBytes() uses the platform default charset, which is UTF-8 on Android and matches
            // the declared encoding.
            fos.write(builder.toString().getBytes());
            fos.close();
        } catch (Exception e) {
            Log.e(VersionManager.class.getSimpleName(), "writeToFile Exception");
            e.printStackTrace();
        }
    }

    /**
     * Line breaks are dropped, so the result is one line. A missing, unreadable or empty file
     * gives null.
     */
    public synchronized String readFile(String filePath) {
		StringBuffer content = new StringBuffer();
		File file = new File(filePath);
		if (file.exists()) {
			try {
				InputStreamReader isr = new InputStreamReader(new FileInputStream(file), "UTF-8");
				BufferedReader br = new BufferedReader(isr);
				String temp = null;
				while ((temp = br.readLine()) != null) {
					 content.append(temp);
				}
				br.close();
				isr.close();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		if (content.toString().length() == 0) {
			return null;
		}
		return content.toString();
    }

    public void updateConfigEntry(String path, String item) {
    	writeFileAtomically(path, item);
    }

    public void addToAppListFile(CacheItem cacheItem) {
        Log.d(VersionManager.class.getSimpleName(), String.format("VersionManager/addToAppListFileDirect:thread(%s)",
                Thread.currentThread().getName()));

        AppRepository appRepository = AppRepository.getInstance(context);
        appRepository.addGameDetail(cacheItem);
    }

    /**
     * Same as removeFromAppListFile with uid 0; the uid is only logged.
     */
    public synchronized void removeFromAppList(String gameLib) {
        removeFromAppListFile(gameLib, 0);
    }

    /**
     * 从appList文件中删除指定app
     */
    public synchronized void removeFromAppListFile(String gameLib, int uid) {
        Log.d(VersionManager.class.getSimpleName(), String.format("VersionManager/removeFromAppListFile:thread(%s)" +
                        " gameLib(%s) uid(%s)",
                Thread.currentThread().getName(), gameLib, uid));

        AppRepository appRepository = AppRepository.getInstance(context);
        appRepository.removeApp(gameLib);
    }

    /**
     * 更新app_list.config中指定游戏的状态及相关字段
     */
    public synchronized void updateAppListFile(String gameid, int dstatus, String s) {
        String appListPath = getResRootPath() + "game_res/3rd/config/app_list.config";
        String appListBak = appListPath + ".tmp";

        String xml = readFile(appListPath);
        if(xml == null) {
            return ;
        }
        StringBuilder sb = new StringBuilder(xml);
        int index = sb.indexOf("gid=\"" + gameid + "\"");
        if(index >= 0) {
            int gcidIndex = sb.indexOf("gcid=", index);
            if(gcidIndex >= 0) {
                int start = sb.indexOf("\"", gcidIndex) + 1;
                int end = sb.indexOf("\"", start);
                String gcid = sb.substring(start, end);
                // An entry whose gcid is "0" is never modified, including its dstatus.
                if(gcid.equals(String.valueOf(0))) {
                    return;
                }
            }

            switch (dstatus) {
                case 1:
                    if(s != null) {
                        int index2 = sb.indexOf("savepath", index);
                        if(index2 >= 0) {
                            // index + 4 skips this entry's own "gid=", so index3 is the start of
                            // the next entry. A savepath found beyond it belongs to another entry,
                            // so a new attribute is inserted before this entry's "/>" instead.
                            int index3 = sb.indexOf("gid=", index + 4);
                            if(index2 < index3 || index3 == -1) {
                                int start = sb.indexOf("\"", index2) + 1;
                                int end = sb.indexOf("\"", start);
                                sb.delete(start, end);
                                sb.insert(start, s);
                            } else {
                                index3 = sb.indexOf("/>", index);
                                sb.insert(index3, " savepath=\"" + s + "\" ");
                            }
                        } else {
                            int index3 = sb.indexOf("/>", index);
                            sb.insert(index3, " savepath=\"" + s + "\" ");
                        }
                    }
                    break;

                case 3:
                    if(s != null) {
                        // s is an icon file here. If it cannot be decoded it is deleted and the
                        // method returns before dstatus is touched. The ppath value is only
                        // replaced when present, never added.
                        Bitmap bitmap = BitmapFactory.decodeFile(s);
                        if(bitmap == null) {
                            File file = new File(s);
                            file.delete();
                            return;     //bitmap是null,不需要更新icon字段内容，直接return
                        }
                        int index2 = sb.indexOf("ppath=", index);
                        if(index2 >= 0) {
                            int start = sb.indexOf("\"", index2) + 1;
                            int end = sb.indexOf("\"", start);
                            sb.delete(start, end);
                            sb.insert(start, s);
                        }
                    }
                    break;

                case 5:
                    if(s != null) {
                        int index2 = sb.indexOf("tm=\"", index);
                        int index3;
                        if(index2 >= 0) {
                            index2 = sb.indexOf("\"", index2);
                            int start = index2 + 1;
                            index3 = sb.indexOf("\"", start);
                            if (start != index3) {
                                sb.delete(start, index3);
                            }
                            sb.insert(start, s);
                        } else {
                            index3 = sb.indexOf("/>", index);
                            sb.insert(index3, " tm=\"" + s + "\" ");
                        }
                        Log.d(VersionManager.class.getSimpleName(),"updateAppListFile DS_INSTALLED: gameId = " + gameid +
                                ", dstatus = " + dstatus + ", path = " + s + ", index2 = " + index2 + ", index = " +
                                index + ", index3 = " + index3 + ", sb.substring = "
                                + sb.substring(index3 - 20));
                    }

                    int gtypeIndex = sb.indexOf("gtype", index);
                    if(gtypeIndex >= 0) {
                        int start = sb.indexOf("\"", gtypeIndex) + 1;
                        int end = sb.indexOf("\"", start);
                        String gtype = sb.substring(start, end);
                        // After tm handling in case 5, gtype is forced to 2 unless it is already 2
                        // or 4.
                        if(!String.valueOf(2).equals(gtype) && !String.valueOf(4).equals(gtype)) {
                            Log.d(VersionManager.class.getSimpleName(),"gameId = " + gameid + "  gtype = " + gtype);
                            sb.replace(start, end, String.valueOf(2));
                        }
                    }
                    break;

                default:
                    break;
            }

            // Offset of the next entry's gid=. Searching past this entry's own gid="…" text
            // confines the dstatus edit below to this entry; -1 means this is the last entry.
            int end = sb.indexOf("gid=", index + ("gid=\"" + gameid + "\"").length());
            int index3 = sb.indexOf("dstatus=", index);
            String riString = String.valueOf(dstatus);
            if(index3 >= 0 && (index3 < end || end == -1)) {
                // "dstatus=" is 8 characters, so index3 now sits on the opening quote and start on
                // the first digit. Exactly one character is read and replaced, for example
                // dstatus="3" becomes dstatus="5"; the stored status is assumed to be a single
                // digit.
                index3 = index3 + 8;
                int start = index3 + 1;
                end = index3 + 2;
                String last = sb.substring(start, end); //上一次的dstatus
                // The old status is overwritten unless an icon path is given (dstatus 3 with s
                // non-null) and the previous status is non-zero, so an icon update keeps an
                // existing status. parseInt runs only in that case, and a non-digit there throws
                // out of the method.
                if(s == null || dstatus != 3 || Integer.parseInt(last) == 0) {
                    sb.delete(start, end);
                    sb.insert(start, riString);
                }
            } else {
                // Without a dstatus attribute in this entry, one is inserted before the entry's
                // closing "/>".
                sb.insert(sb.indexOf("/>", index), " dstatus=\"" + riString + "\" ");
            }
            String sbString = sb.toString();
            // The new list goes to a .tmp file first and is then renamed over app_list.config, so
            // a failed write leaves the current list intact.
            File file = new File(appListBak);
            try {
                if(!file.exists()) {
                    file.getParentFile().mkdirs();
                } else {
                    file.delete();
                }
                file.createNewFile();
    
                OutputStreamWriter osw = new OutputStreamWriter(new FileOutputStream(file), "UTF-8");
                BufferedWriter bw = new BufferedWriter(osw);
                bw.write(sbString);
                bw.close();
    
                file = new File(appListBak);
                file.renameTo(new File(appListPath));
    
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * path must end with "/". Content files are deleted only when the .cfg file existed, and the
     * .so is kept for paths under /data.
     */
    public void removeOldVersion(String path, String gameLib, int gameType) {
        if(path == null) return;

        Log.d(VersionManager.class.getSimpleName(), "removeOldVersion checkdir="+path+" gameLib="+gameLib+" gameType="+gameType);
        
        //清除配置文件
        File cacheFile = new File(path + "config/" + gameLib + ".cfg");
        if(cacheFile.exists()) {
            cacheFile.delete();
            
            //清除游戏内容文件
            if(gameType == 0) {
            	if(!path.startsWith("/data")) {
	                cacheFile = new File(path + "shared/lib" + gameLib + ".so");
	                cacheFile.delete();
            	}
                
                cacheFile = new File(path + "resource/" + gameLib + "resource");
                cacheFile.delete();
                
                deleteDirectory(path + "sound/" + gameLib + "sound");
            } else {
                cacheFile = new File(path + "jar/" + gameLib + ".jar");
                cacheFile.delete();
                
                cacheFile = new File(path + "downloading/" + gameLib + ".cfg");
                cacheFile.delete();
                
                cacheFile = new File(path + "jar/" + gameLib + ".jar.dload");
                cacheFile.delete();
            }
        }     
    }

    /**
     * Subdirectories are emptied and deleted, but a top-level directory that had content is itself
     * kept. A null listing throws and is caught.
     */
    private void deleteDirectory(String dir) {
        try {
            File dirFile = new File(dir);
            if(dirFile.exists() && dirFile.isDirectory()) {
                File[] files = dirFile.listFiles();
                if(files.length == 0) {
                    dirFile.delete();
                } else {
                    for(int i=0;i<files.length;i++) {
                        if(files[i].isDirectory()) {
                            deleteDirectory(files[i].getAbsolutePath());
                        }
                        files[i].delete();
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

}
