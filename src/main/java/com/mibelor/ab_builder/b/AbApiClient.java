package com.mibelor.ab_builder.b;

import android.content.Context;

import com.mibelor.ab_builder.bean.AbResponseData;
import com.mibelor.ab_builder.bean.Response;
import com.mibelor.ab_builder.manager.AbstractABManager;

import java.util.List;

import retrofit2.Call;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;
import retrofit2.http.GET;
import retrofit2.http.Query;

/**
 * Retrofit client that asks the server for this device's A/B branches.
 */
public class AbApiClient {

    public interface AbApi {
        @GET("api/ab/version")
        Call<Response<AbResponseData<List<AbstractABManager.AbBranch>>>> getAbVersion(@Query("first_day") String firstDay);
    }

    private static volatile AbApiClient instance;
    private AbApi abApi;

    public static AbApiClient getInstance() {
        if (instance == null) {
            synchronized (AbApiClient.class) {
                if (instance == null) {
                    instance = new AbApiClient();
                }
            }
        }
        return instance;
    }

    public synchronized AbApi getAbApi(Context context) {
        if (abApi == null) {
            abApi = new Retrofit.Builder()
                    .baseUrl("https://api.service.example/")
                    .addConverterFactory(GsonConverterFactory.create())
                    .build()
                    .create(AbApi.class);
        }
        return abApi;
    }
}
