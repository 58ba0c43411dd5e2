package com.galtenor.kxqp.gs.bean;

import com.google.gson.JsonElement;

/**
 * The common request fields (those RequestParams.create puts, less the ones a subclass declares itself), kept as
 * parsed so that a request read from them posts them back unchanged.
 */
public class RequestGood {
    public JsonElement ab_info;
    public JsonElement abi;
    public JsonElement aid;
    public JsonElement api;
    public JsonElement apiPublicFlag;
    public JsonElement brand;
    public JsonElement chid;
    public JsonElement compver;
    public JsonElement customizationAd;
    public JsonElement customizationGame;
    public JsonElement customizationPush;
    public JsonElement deviceId;
    public JsonElement ipv4;
    public JsonElement isHOS;
    public JsonElement mainver;
    public JsonElement manufacturer;
    public JsonElement model;
    public JsonElement nuser_id;
    public JsonElement oaid;
    public JsonElement operatorIp;
    public JsonElement os;
    public JsonElement packageName;
    public JsonElement pkg;
    public JsonElement product;
    public JsonElement productId;
    public JsonElement release;
    public JsonElement ssid;
    public JsonElement subchid;
    public JsonElement uid;
    public JsonElement userArea;
    public JsonElement userId;
    public JsonElement vc;
    public JsonElement vn;
}
