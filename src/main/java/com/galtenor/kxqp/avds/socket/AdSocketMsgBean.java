/*
 * Holds one socket message split into header and body, each kept as raw bytes and, when it parses,
 * as a JSONObject. setHeaderData and setBodyData do the parsing and set the useable flags, while
 * the caller sets len and headerLen as plain values. toString and toByteString only format this
 * state for logs.
 */
package com.galtenor.kxqp.avds.socket;

import java.util.Arrays;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 广告socket消息，包含头部数据与正文数据
 */
public class AdSocketMsgBean {

    //数据总长度
    long len = 0;
    //头部数据长度
    long headerLen = 0;

    //头部数据
    byte[] headerData = null;

    //正文数据
    byte[] bodyData = null;

    JSONObject headerDataJson = null;
    JSONObject bodyDataJson = null;

    /**
     * useableHeader becomes true only on a successful header parse and is never reset. useableBody
     * starts true, but setBodyData clears it and sets it again only when the body parses.
     */
    boolean useableHeader = false;
    boolean useableBody = true;

    private String TAG = AdSocketMsgBean.class.getSimpleName();


    public long getLen() {
        return len;
    }

    public void setLen(long len) {
        this.len = len;
    }

    public long getHeaderLen() {
        return headerLen;
    }

    public void setHeaderLen(long headerLen) {
        this.headerLen = headerLen;
    }

    public byte[] getHeaderData() {
        return headerData;
    }

    /**
     * 得到头部数据的json
     */
    public JSONObject getHeaderDataJson() {
        return headerDataJson;
    }

    /**
     * 带入 头部数据原始数据；
     */
    public void setHeaderData(byte[] headerData) {
        // Bytes decode with the platform default charset. Null or empty input still stores the raw
        // bytes but leaves the JSON and flag unchanged, and a parse failure is only printed.
        this.headerData = headerData;

        try {

            String localString = null;
            if(headerData != null && headerData.length > 0){
                localString = new String(headerData);
            }

            if (localString == null) {
                return;
            }

            headerDataJson = new JSONObject(localString);

            useableHeader = true;
        } catch (JSONException localJSONException) {
            localJSONException.printStackTrace();
        }

    }

    public byte[] getBodyData() {
        return bodyData;
    }

    public JSONObject getBodyDataJson() {
        return bodyDataJson;
    }

    /**
     * 带入正文数据原始数据；
     */
    public void setBodyData(byte[] bodyData) {
        // Cleared first, so a null, empty or non-JSON body leaves useableBody false, while
        // bodyDataJson keeps any value from an earlier call.
        useableBody = false;
        this.bodyData = bodyData;

        //原始数据
        String localString = null;
        if(bodyData != null && bodyData.length > 0){
            localString = new String(bodyData);
        }

        if (localString == null) {
            return;
        }

        try {
            bodyDataJson = new JSONObject(localString);

            useableBody = true;
        } catch (JSONException localJSONException) {
            localJSONException.printStackTrace();
        }
    }


    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();

        sb.append("\n" + TAG + ": \n" +
                "useableHeader:\t"+useableHeader+"\n" +
                "useableBody:\t"+useableBody+"\n" +
                "len:\t"+len+"\n" +
                "headerLen:\t"+headerLen+"\n" +
                "headerDataJson:\t"+headerDataJson+"\n" +
                "bodyDataJson:\t"+bodyDataJson+"\n");
        return sb.toString();
    }

    /**
     * Prints len and headerLen in decimal next to the hex of ValueUtils.long2Bytes, and both byte
     * arrays as signed decimal lists via Arrays.toString.
     */
    public String toByteString() {

        StringBuilder sb = new StringBuilder();

        sb.append("\n" + TAG + ", toByteString: \n");

        sb.append(
                "len:\t"+len+"\t, byte: \t" +ValueUtils.bytes2Hex(ValueUtils.long2Bytes(len))+ "\n" +
                "headerLen:\t"+headerLen+"\t, byte: \t" +ValueUtils.bytes2Hex(ValueUtils.long2Bytes(headerLen))+ "\n" +
                "headerData:\t"+ Arrays.toString(headerData)+"\n" +
                 "bodyData:\t"+Arrays.toString(bodyData)+"");

        return sb.toString();
    }




}
