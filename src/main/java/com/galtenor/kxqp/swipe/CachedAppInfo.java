/*
 * Holds one app-list entry: package, name, version, save path, icon path and flags. The
 * constructor derives a sort letter from the pinyin of the name's first character, and
 * SortLetterComparator sorts by that letter. toXml writes the glist element that
 * AppListHelper.parseAppListFile reads back, using the attribute names glib, gver, gname, ppath
 * and flag.
 */
package com.galtenor.kxqp.swipe;

import com.github.pelvivex.PinyinConverter;

public class CachedAppInfo {
    /**
     * Package name; it is the key for duplicate checks and install checks in AppListHelper.
     */
    public String gameLib;
    public String gameName;
    public int version;
    public String path;
    public String iconPath;
    public int flags;
    /** The version name, where the entry was made from the installed package (platforms/AddGameActivity2). */
    public String versionName;
 
    /**
     * Set by the constructor and read by SortLetterComparator through getSortLetters.
     */
    public String sortLetters;
    /**
     * gameName must be non-null and non-empty, because charAt(0) throws otherwise.
     */
    public CachedAppInfo(String gameLib, String gameName, int version, String savePath, String iconPath, int flags){
        this.gameLib = gameLib;
        this.gameName = gameName;
        this.version = version;
        this.path = savePath;
        this.iconPath = iconPath;
        this.flags = flags;

        //获取应用名称全拼的首字母。
        String pinyin = PinyinConverter.toPinyin(gameName.charAt(0));
        String sortString = pinyin.substring(0, 1).toUpperCase();
 
        if (sortString.matches("")) {
            setSortLetters(sortString.toUpperCase());
        } else {
            setSortLetters("");
        }
    }
    
    public static StringBuffer toXml(CachedAppInfo userOnLocalhost){
    	return new StringBuffer(   			  
    			  "<glist"
    			+ " glib=\"" + userOnLocalhost.gameLib + "\""
    			+ " gver=\"" + userOnLocalhost.version + "\""
    			+ " " + userOnLocalhost.path + "\""
    			+ " gname=\"" + (userOnLocalhost.gameName.contains("") ? userOnLocalhost.gameName
                    : userOnLocalhost.gameName.replaceAll("&", "")) + "\""
    			+ " ppath=\"" + userOnLocalhost.iconPath + "\""
    			+ " flag=\"" + userOnLocalhost.flags + "\""
    			+ " "
    			+ "/>"
    			);
    }
 
    @Override
    public String toString() {
        return "CachedAppInfo{" +
                "gameLib='" + gameLib + '\'' +
                ", gameName='" + gameName +
                        "" + version +
                        "" + path +
                        '\'' +
                ", icon='" + iconPath + '\'' +
                ", flags=" + flags +
                ", sortLetters='" + sortLetters + '\'' +
                '}';
    }
 
    public String getSortLetters() {
        return sortLetters;
    }
 
    public void setSortLetters(String sortLetters) {
        this.sortLetters = sortLetters;
    }
}
