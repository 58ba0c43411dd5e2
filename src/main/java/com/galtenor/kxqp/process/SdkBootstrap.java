/*
 * Sets up networking at main-process startup: interceptors for NetUtils and ApiManager2, URL
 * prefix rewrite rules in UrlRewriter, and ApiManager2's base URL, Gson instance and provider of
 * extra request params.
 */
package com.galtenor.kxqp.process;

import com.mibelor.ab_builder.manager.DefaultABManager;
import com.galtenor.kxqp.gs.util.NetUtils;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.quick.sdk.passport.DeviceUserInterceptor;
import com.quick.sdk.passport.TokenInterceptor;
import com.quick.sdk.passport.domain.DomainInterceptor;
import com.zero.support.core.api.ApiManager2;
import com.zero.support.core.api.UrlRewriter;

import java.util.List;

public class SdkBootstrap {

    public static void init() {
        // The same DomainInterceptor instance serves both NetUtils and ApiManager2, while each
        // gets its own TokenInterceptor.
        NetUtils.setInterceptor(DomainInterceptor.INSTANCE);
        NetUtils.setExtraInterceptor(new TokenInterceptor());
        // In strict mode two extra rules send the main API and SDK prefixes to alternate hosts.
        if (ApiManager2.isStrictMode()) {
            UrlRewriter.getInstance().addRule(new UrlRewriter.PrefixRewriteRule(
                    "https://api.primary.example/apiservice/",
                    "http://api.staging.example/apiservicepsc/"
            ));
            UrlRewriter.getInstance().addRule(new UrlRewriter.PrefixRewriteRule(
                    "https://sdk.primary.example/",
                    "http://sdk.staging.example/"
            ));
        }


        // This rule is added in every mode and drops the apiservice segment from update service
        // URLs.
        UrlRewriter.getInstance().addRule(new UrlRewriter.PrefixRewriteRule(
                "https://api.primary.example/apiservice/updateservice/",
                "https://api.primary.example/updateservice/"
        ));

        ApiManager2.addInterceptor2(DomainInterceptor.INSTANCE);
        ApiManager2.register(TokenInterceptor.class, new TokenInterceptor());
        ApiManager2.register(DeviceUserInterceptor.class, new DeviceUserInterceptor());
        // The provider turns DefaultABManager's current report JSON into a list of strings each
        // time ApiManager2 asks for params, so it reflects AB state at that moment.
        ApiManager2.setup("https://api.primary.example/apiservice/", new Gson(), new ApiManager2.ParamProvider() {
            @Override
            public List<String> getParams() {
                return ApiManager2.getGson().fromJson(DefaultABManager.getInstance().getAbsForReportJson().toString(), new TypeToken<List<String>>() {
                }.getType());
            }
        }, true);
    }
}
