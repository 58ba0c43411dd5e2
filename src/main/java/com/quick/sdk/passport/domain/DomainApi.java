/*
 * Retrofit calls DomainFetcher makes to find replacement hosts; both use absolute URLs.
 */
package com.quick.sdk.passport.domain;

import com.zero.support.core.api.ApiFormUrlEncoded;
import com.zero.support.core.observable.Observable;
import com.zero.support.core.task.Response;

import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.Headers;
import retrofit2.http.POST;

public interface DomainApi {

    /**
     * DomainInterceptor strips this header and sends the call to the host DomainFetcher currently
     * holds for this URL's host.
     */
    @Headers("baseUrl:backupDomain")
    @POST("https://domain.passport.example/backup/domain/v1")
    @ApiFormUrlEncoded
    Observable<Response<BackupDomain>> fetchBackupDomain(@Body DomainRequest request);

    @GET("https://dm.storage.example/dm.json")
    @ApiFormUrlEncoded
    Observable<Response<ServiceDomain>> fetchServiceDomains();
}
