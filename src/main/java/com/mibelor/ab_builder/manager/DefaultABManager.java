/*
 * Provides the app's single AB manager, registers its experiments and exposes sync and report
 * entry points. The instance is built lazily on the first getInstance call, which also applies
 * cached branches. startSync then runs the server fetch, and getAbsForReportJson returns the
 * recorded name_index keys.
 */
package com.mibelor.ab_builder.manager;

import android.content.Context;

import org.json.JSONArray;

/**
 * Define ab here before use.
 */
public class DefaultABManager extends AbstractABManager {
    /**
     * Volatile so the double-checked creation in getInstance hands other threads a fully built
     * instance.
     */
    private static volatile DefaultABManager instance;

    public static DefaultABManager getInstance() {
        if (instance == null) {
            synchronized (DefaultABManager.class) {
                if (instance == null) {
                    instance = new DefaultABManager();
                }
            }
        }
        return instance;
    }

    private DefaultABManager() {
        super(68);
        // Sends the new-AB list now if BiManager is already initialised; otherwise init sends it
        // later.
        reportNewAbInfo();
    }

    /**
     * Called at the main process start, once BiManager is up: sends the new-AB report that the
     * constructor could not send before BiManager was ready.
     */
    public void init() {
        reportNewAbInfo();
    }

    public void startSync(Context context){
        // The fetch runs on the caller's thread, and after one successful fetch further calls do
        // nothing.
        syncAb(context.getApplicationContext());
    }

    @Override
    protected void initAbs() {
        // Each mask sets one bit per usable branch index, so 0x03 allows 0 and 1 and 0x0F allows 0
        // to 3; entries with a default start on that index and server branches can't change them,
        // while plain entries stay unselected until a branch arrives or index 0 is queried.
        addAb("test",              0x00000002);
        addAb("A",                 0x00000003);
        addAbWithDefault("B",      0x00000002, 1);
        addAbWithDefault("D",      0x00000002, 1);
        addAb("F",                 0x00000003);
        addAbWithDefault("I",      0x00000002, 1);
        addAbWithDefault("J",      0x00000002, 1);
        addAb("O",                 0x0000000F);
        addAbWithDefault("P",      0x00000002, 1);
        addAbWithDefault("R",      0x00000002, 1);
        addAb("S",                 0x00000001);
        addAbWithDefault("T",      0x00000002, 1);
        addAb("U",                 0x00000003);
        addAbWithDefault("X",      0x00000002, 1);
        addAb("AD",                0x00000003);
        addAbWithDefault("AE",     0x00000002, 1);
        addAbWithDefault("AF",     0x00000002, 1);
        addAbWithDefault("AG",     0x00000002, 1);
        addAbWithDefault("AH",     0x00000002, 1);
        addAb("AI",                0x00000003);
        addAb("AJ",                0x00000003);
        addAbWithDefault("AL",     0x00000002, 1);
        addAbWithDefault("AO",     0x00000002, 1);
        // Mask 0x04 allows only index 2, which is the starting selection.
        addAbWithDefault("AQ",     0x00000004, 2);
        addAbWithDefault("AX",     0x00000002, 1);
        addAbWithDefault("AY",     0x00000002, 1);
        addAbWithDefault("AZ",     0x00000002, 1);
        addAbWithDefault("BA",     0x00000003, 1);
        addAbWithDefault("BB",     0x00000002, 1);
        addAb("BC",                0x00000003);
        addAbWithDefault("BD",     0x00000002, 1);
        addAbWithDefault("BF",     0x00000002, 1);
        addAb("BH",                0x00000003);
        addAbWithDefault("BI",     0x00000002, 1);
        addAbWithDefault("BJ",     0x00000002, 1);
        addAbWithDefault("BL",     0x00000002, 1);
        addAb("BM",                0x0000000F);
        addAbWithDefault("BP",     0x00000002, 1);
        addAb("BQ",                0x00000007);
        addAbWithDefault("BS",     0x00000007, 2);
        addAbWithDefault("BX",     0x00000003, 1);
        addAb("BY",                0x00000007);
        addAbWithDefault("CA",     0x00000003, 1);
        addAb("CB",                0x0000001F);
        addAbWithDefault("CG",     0x00000007, 1);
        addAbWithDefault("CH",     0x00000007, 2);
        addAbWithDefault("CI",     0x00000003, 1);
        addAbWithDefault("CQ",     0x00000003, 1);
        addAbWithDefault("BT",     0x0000000F, 3);
        addAbWithDefault("CS",     0x00000003, 1);
        addAbWithDefault("CU",     0x0000000F, 2);
        addAbWithDefault("CL",     0x0000000F, 3);
        addAbWithDefault("CT",     0x00000007, 2);
        addAb("CX",                0x00000003);
        addAbWithDefault("CR",     0x00000007, 1);
        addAbWithDefault("CN",     0x0000001F, 3);
        addAbWithDefault("CK",     0x00000007, 1);
        addAb("CZ",                0x00000003);

        // A starting selection of 0 fixes the entry on index 0 from the outset.
        addAbWithDefault("DC",     0x00000003, 0);
        addAb("DA",                0x00000003);
        addAbWithDefault("DB",     0x00000007, 2);
        addAbWithDefault("CV",     0x0000000F, 2);
        addAbWithDefault("DF",     0x00000003, 0);
        addAbWithDefault("DD",     0x00000003, 1);
        addAbWithDefault("CY",     0x00000003, 1);
        addAbWithDefault("DK",     0x0000000F, 1);
        addAbWithDefault("DO",     0x00000003, 1);
        // A zero mask makes every query for this name false, and applyBranches skips every server
        // branch for it.
        addAb("DJ",                0x00000000);
        addAbWithDefault("DT",     0x00000007, 1);
        addAbWithDefault("DP",     0x00000003, 1);
        addAbWithDefault("DZ",     0x00000003, 1);
        addAbWithDefault("DY",     0x00000003, 1);
        addAbWithDefault("DW",     0x0000000F, 3);
        addAbWithDefault("DR",     0x00000003, 1);
        addAb("DX",                0x00000003);
        addAbWithDefault("DQ",     0x00000003, 1);
        addAbWithDefault("ED",     0x00000003, 1);
        addAbWithDefault("EF",     0x00000003, 0);
        addAb("EG",                0x00000000);
    }

    /**
     * Builds the array from every key recorded so far, whether it came from the cache, the server
     * or callers of updateAb.
     */
    public JSONArray getAbsForReportJson(){
        return new JSONArray(absForReport);
    }

    /**
     * Posted by syncAb after each fetch attempt that ran.
     */
    public static class AbSyncDoneEvent{}
}
