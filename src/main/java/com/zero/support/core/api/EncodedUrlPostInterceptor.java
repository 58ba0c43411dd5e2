/*
 * Posts fixed content to a fixed URL like its parent, but passes the content through
 * AesUtil.encryptString first, logging the plain text beforehand when ApiManager2 has logging
 * enabled.
 */
package com.zero.support.core.api;

import android.util.Log;

import com.galtenor.kxqp.gs.util.AesUtil;

public class EncodedUrlPostInterceptor extends PostBodyInterceptor{
    public EncodedUrlPostInterceptor(String url, String content) {
        super(url, content);
    }

    @Override
    public String encodeBody(String content) {
        if (ApiManager2.isLogEnabled()) {
            Log.e("http", "onInterceptContent: " + content);
        }
        return AesUtil.encryptString(content);
    }
}
