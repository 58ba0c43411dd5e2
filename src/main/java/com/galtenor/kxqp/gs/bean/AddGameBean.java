/*
 * Describes one entry in a game list: the installed app's version, package, name and icon path,
 * plus selection flags and an order value. A viewType field picks which of three row layouts the
 * entry uses, and search rows also carry a search key and a SearchBean. The natural ordering from
 * compareTo sorts only by packageName and does not look at the order field.
 */
package com.galtenor.kxqp.gs.bean;

public class AddGameBean implements Comparable<AddGameBean>{
    public int versionCode;
    public String versionName;
    public int flag;
    public String packageName;
    public String appName;
    public String iconPath;
    public boolean checked;
    public boolean dependGS;
    /**
     * Starts at DEFAULT_ORDER (10000) unless a caller changes it. compareTo never reads it.
     */
    public int order = DEFAULT_ORDER;
    public static final int DEFAULT_ORDER = 10000;
    private int gameType;
    private int attr;
    private int accelerate;
    private String labels;

    public int getAccelerate() {
        return accelerate;
    }

    public int getAttr() {
        return attr;
    }

    public int getGameType() {
        return gameType;
    }

    public String getLabels() {
        return labels;
    }

    public void setAccelerate(int accelerate) {
        this.accelerate = accelerate;
    }

    public void setAttr(int attr) {
        this.attr = attr;
    }

    public void setGameType(int gameType) {
        this.gameType = gameType;
    }

    public void setLabels(String labels) {
        this.labels = labels;
    }

    @Override
    public String toString() {
        return "AddGameBean{" +
                "versionCode=" + versionCode +
                ", versionName='" + versionName + '\'' +
                ", flag=" + flag +
                ", packageName='" + packageName + '\'' +
                ", appName='" + appName + '\'' +
                ", iconPath='" + iconPath + '\'' +
                ", checked=" + checked +
                ", dependGS=" + dependGS +
                ", order=" + order +
                ", gameType=" + gameType +
                ", attr=" + attr +
                ", accelerate=" + accelerate +
                ", labels=" + labels +
                '}';
    }

    public AddGameBean() {

    }

    @Override
    public int compareTo(AddGameBean addGameBean) {
      // Uses String.compareTo on packageName, so the order is case-sensitive and goes by UTF-16
      // code unit. For example, "com.a" sorts before "com.b", and "Com.z" sorts before "com.a".
      // Both beans must have a non-null packageName, or a NullPointerException is thrown.
      return packageName.compareTo(addGameBean.packageName);
    }

    //viewType
    public static final int ADD_COMMON_BEAN_LAYOUT = 1;
    public static final int ADD_SEARCH_BEAN_LAYOUT = 2;
    public static final int ADD_SEARCH_FOOT_LAYOUT = 3;
    /**
     * Starts at ADD_COMMON_BEAN_LAYOUT (1). setViewType stores any int without checking it against
     * the three layout constants.
     */
    private int viewType = ADD_COMMON_BEAN_LAYOUT;

    public SearchBean getSearchBean() {
        return mSearchBean;
    }

    public void setSearchBean(SearchBean searchBean) {
        mSearchBean = searchBean;
    }

    private SearchBean mSearchBean;

    public int getViewType() {
        return viewType;
    }

    public void setViewType(int viewType) {
        this.viewType = viewType;
    }

    private String searchKey;

    public String getSearchKey() {
        return searchKey;
    }

    public void setSearchKey(String searchKey) {
        this.searchKey = searchKey;
    }

    /**
     * Sets only these six fields. The rest keep their defaults: checked and dependGS are false,
     * order is 10000, viewType is 1, and the search key and SearchBean are null.
     */
    public AddGameBean(int versionCode, String versionName, int flag, String packageName, String appName, String iconPath) {
        this.versionCode = versionCode;
        this.versionName = versionName;
        this.flag = flag;
        this.packageName = packageName;
        this.appName = appName;
        this.iconPath = iconPath;
    }

}
