/*
 * Holds a fixed table of named experiments, each with a mask of usable branch indices and a mask
 * of selected ones, and answers whether a given branch is on. It also builds a JSON array of
 * BiManager's AB strings, leaving out those whose prefix before a dash names a table entry.
 */
package com.mibelor.ab_builder.manager;

import android.text.TextUtils;

import com.mibelor.bytedancebi.manager.BiManager;
import com.zero.support.core.api.ApiManager2;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

public class BiAbRegistry {

    /**
     * Filled by the static block; in every entry usable equals selected, and 0x00 means no index
     * is on.
     */
    private final static Map<String,BiAb> biAbs = new HashMap<>();

    static {
        biAbs.put("AA",new BiAb("AA",0x04,0x04));
        biAbs.put("AB",new BiAb("AB",0x00,0x00));
        biAbs.put("AG",new BiAb("AG",0x02,0x02));
        biAbs.put("AC",new BiAb("AC",0x02,0x02));
        biAbs.put("AF",new BiAb("AF",0x00,0x00));
        biAbs.put("AH",new BiAb("AH",0x00,0x00));
        biAbs.put("AD",new BiAb("AD",0x08,0x08));
        biAbs.put("AE",new BiAb("AE",0x02,0x02));
        biAbs.put("AI",new BiAb("AI",0x00,0x00));
        biAbs.put("AL",new BiAb("AL",0x04,0x04));
        biAbs.put("AM",new BiAb("AM",0x04,0x04));
        biAbs.put("AN",new BiAb("AN",0x02,0x02));
        biAbs.put("AR",new BiAb("AR",0x02,0x02));
        biAbs.put("AQ",new BiAb("AQ",0x00,0x00));
        biAbs.put("BA",new BiAb("BA",0x02,0x02));
        biAbs.put("AS",new BiAb("AS",0x02,0x02));
        biAbs.put("BT",new BiAb("BT",0x00,0x00));
        biAbs.put("BD",new BiAb("BD",0x00,0x00));
        biAbs.put("BM",new BiAb("BM",0x00,0x00));
        biAbs.put("BQ",new BiAb("BQ",0x00,0x00));
        biAbs.put("BI",new BiAb("BI",0x02,0x02));
        biAbs.put("BL",new BiAb("BL",0x02,0x02));
        biAbs.put("BV",new BiAb("BV",0x08,0x08));
        biAbs.put("BW",new BiAb("BW",0x06,0x06));
        biAbs.put("CA",new BiAb("CA",0x08,0x08));
        biAbs.put("CE",new BiAb("CE",0x04,0x04));
        biAbs.put("CB",new BiAb("CB",0x02,0x02));
        biAbs.put("BU",new BiAb("BU",0x02,0x02));
        biAbs.put("BZ",new BiAb("BZ",0x04,0x04));
        biAbs.put("BK",new BiAb("BK",0x00,0x00));
        biAbs.put("CF",new BiAb("CF",0x00,0x00));
        biAbs.put("CI",new BiAb("CI",0x00,0x00));
        biAbs.put("CH",new BiAb("CH",0x00,0x00));
        biAbs.put("CN",new BiAb("CN",0x00,0x00));
        biAbs.put("CL",new BiAb("CL",0x02,0x02));
        biAbs.put("CC",new BiAb("CC",0x02,0x02));
        biAbs.put("CJ",new BiAb("CJ",0x02,0x02));
        biAbs.put("CM",new BiAb("CM",0x04,0x04));
        biAbs.put("CO",new BiAb("CO",0x02,0x02));
        biAbs.put("CW",new BiAb("CW",0x00,0x00));
        biAbs.put("CR",new BiAb("CR",0x00,0x00));
        biAbs.put("CS",new BiAb("CS",0x00,0x00));
        biAbs.put("CQ",new BiAb("CQ",0x00,0x00));
        biAbs.put("AO",new BiAb("AO",0x00,0x00));
        biAbs.put("CY",new BiAb("CY",0x02,0x02));
        biAbs.put("CZ",new BiAb("CZ",0x08,0x08));
        biAbs.put("CV",new BiAb("CV",0x00,0x00));
        biAbs.put("BY",new BiAb("BY",0x00,0x00));
        biAbs.put("DB",new BiAb("DB",0x00,0x00));


        biAbs.put("DI",new BiAb("DI",0x02,0x02));
        biAbs.put("DN",new BiAb("DN",0x02,0x02));
    }


    /**
     * Returns null for a name missing from the table; with the current entries the answer is
     * otherwise true or false, so for BW (0x06) index 1 or 2 gives true and index 0 or 3 gives
     * false.
     */
    public static Boolean checkBiAb(String name,int abIndex){
        BiAb biAb = biAbs.get(name);
        if(biAb == null)
            return null;

        // true if the branch is selected, false if it is not usable, otherwise null
        int bitFlag = 1 << abIndex;
        if((biAb.selected & bitFlag) == bitFlag){
            return true;
        }

        if((biAb.usable & bitFlag) == 0){
            return false;
        }

        return null;
    }

    /**
     * The array's order follows HashSet iteration and is not fixed.
     */
    public static String getBiAbJson(){
        Set<String> aiInfo = BiManager.getAllAbInfo();
        Set<String> keys = biAbs.keySet();
        Set<String> stringSet = new HashSet<>();
        if(aiInfo.size() > 0){
            for(String current : aiInfo){
                if(TextUtils.isEmpty(current)){
                    continue;
                }
                // "AA-1" is dropped because AA is registered, while "ZZ-1" and a bare "AA" without
                // a dash are kept.
                String[] split = current.split("-");
                if(split.length > 1 && keys.contains(split[0])){
                    continue;
                }
                stringSet.add(current);
            }

        }
        return ApiManager2.getGson().toJson(stringSet);
    }

    /**
     * A name with usable and selected masks, one bit per branch index.
     */
    public static final class BiAb {
        final String name;
        final int usable;
        int selected;

        public BiAb(String name, int usable, int selected) {
            this.name = name;
            this.usable = usable;
            this.selected = selected;
        }

        @Override
        public String toString() {
            return "BiAb{" +
                    "name='" + name + '\'' +
                    ", usable=" + usable +
                    ", selected=" + selected +
                    '}';
        }
    }

}
