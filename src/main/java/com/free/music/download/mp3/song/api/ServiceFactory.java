package com.free.music.download.mp3.song.api;

import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;

import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

public class ServiceFactory {

    /**
     * The Jamendo base URL is the system property jamendo.base.url, the real host by default.
     * Builds a fresh OkHttpClient and Retrofit on every call, so callers should keep the returned
     * service rather than create one per request.
     */
    public static <S> S createService(Class<S> serviceClass) {
        OkHttpClient okHttpClient = new OkHttpClient.Builder()
                .connectTimeout(30, TimeUnit.SECONDS)
                .readTimeout(30, TimeUnit.SECONDS)
                .writeTimeout(30, TimeUnit.SECONDS)
                .build();
        // The base URL must end with a slash so the relative paths in the @GET annotations resolve
        // under v3.0 instead of replacing it.
        return new Retrofit.Builder()
                .baseUrl(System.getProperty("jamendo.base.url", "https://api.jamendo.com/v3.0/"))
                .addConverterFactory(GsonConverterFactory.create())
                .client(okHttpClient)
                .build()
                .create(serviceClass);
    }
}
