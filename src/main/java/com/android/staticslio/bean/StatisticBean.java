package com.android.staticslio.bean;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * One statistics event: the keys the callers set, sent as JSON by StatisticsManager.
 * The id is the protocol version (codeVersion); type is the event's code.
 */
public class StatisticBean {
    public String description;
    public String content;
    private int id;
    private boolean idSet;
    private int type;
    private int flag;
    private boolean forbid;
    private int priKey1, priKey2, priKey3, priKey4;
    private int intKey0, intKey1, intKey2, intKey3, intKey4, intKey5, intKey6, intKey7, intKey8, intKey9;
    private long longKey1, longKey2;
    private String stringKey1, stringKey2;

    public void setId(int id) { this.id = id; idSet = true; }
    public int getId() { return id; }
    public boolean isIdSet() { return idSet; }
    public boolean hasCodeVersion() { return idSet; }
    public void setCodeVersion(int codeVersion) { setId(codeVersion); }
    public void setType(int type) { this.type = type; }
    public int getCode() { return type; }
    public int getProtocolMode() { return type; }
    public void setFlag(int flag) { this.flag = flag; }
    public void setForbid(boolean forbid) { this.forbid = forbid; }
    public boolean isForbid() { return forbid; }
    public void setPriKey1(int v) { priKey1 = v; }
    public void setPriKey2(int v) { priKey2 = v; }
    public void setPriKey3(int v) { priKey3 = v; }
    public void setPriKey4(int v) { priKey4 = v; }
    public void setIntKey0(int v) { intKey0 = v; }
    public void setIntKey1(int v) { intKey1 = v; }
    public void setIntKey2(int v) { intKey2 = v; }
    public void setIntKey3(int v) { intKey3 = v; }
    public void setIntKey4(int v) { intKey4 = v; }
    public void setIntKey5(int v) { intKey5 = v; }
    public void setIntKey6(int v) { intKey6 = v; }
    public void setIntKey7(int v) { intKey7 = v; }
    public void setIntKey8(int v) { intKey8 = v; }
    public void setIntKey9(int v) { intKey9 = v; }
    public void setLongKey1(long v) { longKey1 = v; }
    public void setLongKey2(long v) { longKey2 = v; }
    public void setStringKey1(String v) { stringKey1 = v; }
    public void setStringKey2(String v) { stringKey2 = v; }

    public JSONObject toJson() throws JSONException {
        JSONObject o = new JSONObject();
        o.put("id", id).put("type", type).put("flag", flag)
                .put("pri_key1", priKey1).put("pri_key2", priKey2).put("pri_key3", priKey3).put("pri_key4", priKey4)
                .put("int_key0", intKey0).put("int_key1", intKey1).put("int_key2", intKey2).put("int_key3", intKey3)
                .put("int_key4", intKey4).put("int_key5", intKey5).put("int_key6", intKey6).put("int_key7", intKey7)
                .put("int_key8", intKey8).put("int_key9", intKey9)
                .put("long_key1", longKey1).put("long_key2", longKey2);
        if (stringKey1 != null) o.put("str_key1", stringKey1);
        if (stringKey2 != null) o.put("str_key2", stringKey2);
        if (description != null) o.put("description", description);
        if (content != null) o.put("content", content);
        o.put("time", System.currentTimeMillis());
        return o;
    }
}
