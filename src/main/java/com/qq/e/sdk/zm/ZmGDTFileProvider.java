/*
 * Names a class for the BaseProxyContentProvider base to proxy and answers true to invokeDeclared;
 * the base decides how both are used.
 */
package com.qq.e.sdk.zm;

import com.galtenor.kxqp.support.proxy.BaseProxyContentProvider;

public class ZmGDTFileProvider extends BaseProxyContentProvider {
    @Override
    public String getProxyClassName() {
        return "com.qq.e.comm.GDTFileProvider";
    }

    @Override
    public boolean invokeDeclared() {
        return true;
    }

}
