/*
 * Requests the root page through ServerApi. Only on a non-null, successful response does it ask
 * DomainFetcher for the account server domain. ServerUrls switches to that domain when it is
 * non-empty and differs from the value given to the fetcher.
 */
package com.galtenor.kxqp.gs.util;

import android.text.TextUtils;

import com.galtenor.kxqp.api.ServerApi;
import com.quick.sdk.passport.domain.DomainFetcher;
import com.zero.support.core.api.ApiManager2;
import com.zero.support.core.task.Response;

public class UserInfoSync {

    public static void syncAccount() {
        ServerApi api = ApiManager2.create(ServerApi.class);
        Response<String> cloudRootPage = api.getRootPage().execute().getResponse();
        if (cloudRootPage != null && cloudRootPage.isSuccess()) {
            String testRootPage = "";
            String accountServer = DomainFetcher.getFetcher(testRootPage).getDomain();
            // An empty domain, or one equal to the fetcher's input, leaves ServerUrls unchanged.
            if (!TextUtils.isEmpty(accountServer) && !TextUtils.equals(testRootPage, accountServer)) {
                ServerUrls.replaceDomain(accountServer);
            }
        }

    }
}
