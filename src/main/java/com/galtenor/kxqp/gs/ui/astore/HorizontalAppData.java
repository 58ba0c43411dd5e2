package com.galtenor.kxqp.gs.ui.astore;

/**
 * The apps of a horizontal store row.
 */
public class HorizontalAppData {

    /**
     * One app of a row. viewType is the layout id of the cell; a collection cell opens the
     * collection (choiceId, dataVersion), an app cell opens the app's detail (packageName).
     */
    public static class AppItem {
        public String name;
        public String icon;
        public String packageName;
        public String choiceId;
        public String dataVersion;
        public int viewType;
    }
}
