package com.galtenor.kxqp.gs.discover.model;

/**
 * CDN 上传结果：key 为文件在 CDN 上的路径，hash 为内容摘要
 */
public class CDNData {
    public String key;
    public String hash;

    @Override
    public String toString() {
        return "CDNData{" +
                "key='" + key + '\'' +
                ", hash='" + hash + '\'' +
                '}';
    }
}
