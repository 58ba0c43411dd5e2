/*
 * Orders CachedAppInfo entries by sortLetters and puts "#" entries last; mergeNativeApps uses it
 * to sort the list. As a raw Comparator it casts both arguments, so any other type throws
 * ClassCastException.
 */
package com.galtenor.kxqp.swipe;

import java.util.Comparator;

public class SortLetterComparator implements Comparator {
 
    @Override
    public int compare(Object o1, Object o2) {
        CachedAppInfo pinyin1 = (CachedAppInfo) o1;
        CachedAppInfo pinyin2 = (CachedAppInfo) o2;
        return compareSortLetters(pinyin1, pinyin2);
    }
 
    /**
     * 按首字母比较，首字母为#的排在最后。
     */
    public int compareSortLetters(CachedAppInfo pinyin1, CachedAppInfo pinyin2) {
        // The second argument is checked first. For example, "B" against "#" gives -1, "#" against
        // "A" gives 1, and "A" against "C" gives a negative value from String.compareTo.
        if (pinyin2.getSortLetters().equals("#")) {
            return -1;
        } else if (pinyin1.getSortLetters().equals("#")) {
            return 1;
        } else {
            return pinyin1.getSortLetters().compareTo(pinyin2.getSortLetters());
        }
 
    }
}
