package com.galtenor.kxqp.gs.util;

import android.content.Context;
import android.text.TextUtils;

import com.galtenor.kxqp.VersionManager;

import java.io.BufferedReader;
import java.io.InputStreamReader;

/**
 * The CPU ABIs the running system reports (its properties, read now), as against the values
 * compiled into Build.
 */
public class CpuAbiUtil {

    public static String getSystemPropertyWithDefault(String key, String def, Context context) {
        String value = VersionManager.getSystemProperty(key);
        return TextUtils.isEmpty(value) ? def : value;
    }

    public static String getCpuAbiRam(Context context) {
        return getSystemPropertyWithDefault("ro.product.cpu.abi", "", context);
    }

    public static String getCpuAbi2Ram(Context context) {
        return getSystemPropertyWithDefault("ro.product.cpu.abi2", "", context);
    }

    /** Reads the ABI through the getprop tool, for systems whose property class can't be reached. */
    public static String getCpuAbiRamLegacy(Context context) {
        Process process = null;
        try {
            process = Runtime.getRuntime().exec(new String[]{"getprop", "ro.product.cpu.abi"});
            try (BufferedReader reader = new BufferedReader(new InputStreamReader(process.getInputStream()))) {
                String line = reader.readLine();
                return line == null ? "" : line.trim();
            }
        } catch (Exception e) {
            return getCpuAbiRam(context);
        } finally {
            if (process != null) {
                process.destroy();
            }
        }
    }
}
