package com.ixtera.chromavid.restclient;

import android.os.Handler;
import android.os.Looper;

import com.ixtera.chromavid.utils.AppConst;

import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * Holds the one Retrofit client of the app, made against AppConst.BASE_URL. Answers are handed
 * to the callbacks on the main thread.
 */
public class RetroClient {
    private static ServicesAPI servicesAPI;

    public static void initRetroClient() {
        final Handler handler = new Handler(Looper.getMainLooper());
        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl(AppConst.BASE_URL)
                .addConverterFactory(GsonConverterFactory.create())
                .callbackExecutor(handler::post)
                .build();
        servicesAPI = retrofit.create(ServicesAPI.class);
    }

    public static ServicesAPI getServicesAPI() {
        return servicesAPI;
    }
}
