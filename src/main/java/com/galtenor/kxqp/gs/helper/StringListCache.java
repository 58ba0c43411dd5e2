/*
 * Process-wide holder of one string list. The setter swaps the reference and the getter returns it
 * under the same lock, so readers get the latest assigned list. The list is shared, not copied, so
 * changes made through any reference are seen by all holders.
 */
package com.galtenor.kxqp.gs.helper;

import java.util.ArrayList;

public class StringListCache {
    private Object lock = new Object();
    public ArrayList<String> cachedList = new ArrayList<>();

    private static volatile StringListCache instance;

    private StringListCache() {
    }

    public static StringListCache getInstance(){
        if (instance == null){
            synchronized (StringListCache.class){
                if (instance == null){
                    instance = new StringListCache();
                }
            }
        }
        return instance;
    }

    public void setCachedList(ArrayList<String> list){
        synchronized (lock){
            this.cachedList = list;
        }
    }

    public ArrayList<String> getCachedList(){
        synchronized (lock){
            return this.cachedList;
        }
    }

}
