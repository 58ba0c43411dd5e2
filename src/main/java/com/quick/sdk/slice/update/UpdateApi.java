package com.quick.sdk.slice.update;

import com.zero.support.core.observable.Observable;
import com.zero.support.core.task.Response;

import retrofit2.http.GET;
import retrofit2.http.Query;

/**
 * Asks the server whether a newer version of a plug-in exists than the one installed with token.
 */
public interface UpdateApi {

    @GET("slice/update")
    Observable<Response<UpdateInfo>> fetchUpdate(@Query("name") String baseName, @Query("token") long token);
}
