package com.galtenor.game.collection.util;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;

/**
 * Device facts sent with the collection requests.
 */
public class SystemInfo {

    /**
     * The total memory line of /proc/meminfo, such as "3867012 kB"; empty when unreadable.
     */
    public static String getMemInfo() {
        try (BufferedReader reader = new BufferedReader(new FileReader("/proc/meminfo"))) {
            String line;
            while ((line = reader.readLine()) != null) {
                if (line.startsWith("MemTotal:")) {
                    return line.substring("MemTotal:".length()).trim();
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        return "";
    }
}
