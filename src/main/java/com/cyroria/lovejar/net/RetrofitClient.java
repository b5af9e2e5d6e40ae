package com.cyroria.lovejar.net;

import android.os.Handler;
import android.os.Looper;

import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

public class RetrofitClient {

    /** A system property that, when set, replaces the base URL (a backend on this machine). */
    public static final String BASE_URL_PROPERTY = "lovejar.base_url";

    /** A system property that, when set, replaces the host that serves the uploaded files. */
    public static final String MEDIA_URL_PROPERTY = "lovejar.media_url";

    private RetrofitClient() {
    }

    /** The host that serves the uploaded files: the setting, else the code's own host. */
    public static String mediaUrl(String host) {
        return System.getProperty(MEDIA_URL_PROPERTY, host);
    }

    public static Retrofit getClient(String baseUrl) {
        // Callbacks run on the main thread, as Retrofit does on a phone
        Handler mainThread = new Handler(Looper.getMainLooper());
        return new Retrofit.Builder()
                .baseUrl(System.getProperty(BASE_URL_PROPERTY, baseUrl))
                .callbackExecutor(mainThread::post)
                .addConverterFactory(GsonConverterFactory.create())
                .build();
    }
}
