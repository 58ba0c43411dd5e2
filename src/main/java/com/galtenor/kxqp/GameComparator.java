package com.galtenor.kxqp;

import java.util.Comparator;

/**
 * Orders the add-games list by initial, "#" last (the swipe list's SortLetterComparator rule),
 * then by name.
 */
public class GameComparator implements Comparator<InstalledApp> {

    @Override
    public int compare(InstalledApp a, InstalledApp b) {
        String ia = a.getInitial();
        String ib = b.getInitial();
        if (!ia.equals(ib)) {
            if ("#".equals(ia)) {
                return 1;
            }
            if ("#".equals(ib)) {
                return -1;
            }
            return ia.compareTo(ib);
        }
        String na = a.name != null ? a.name : "";
        String nb = b.name != null ? b.name : "";
        return na.compareTo(nb);
    }
}
