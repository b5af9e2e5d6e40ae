package com.cyroria.lovejar.util;

import android.content.Context;
import android.content.SharedPreferences;

public final class FCMRegisterationTokenUtil {

    private static final String PREFERENCES = "fcm";
    private static final String TOKEN = "token";
    private static final String NEED_UPDATE = "need_update";

    private FCMRegisterationTokenUtil() {
    }

    private static SharedPreferences preferences(Context context) {
        return context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE);
    }

    public static void saveToken(Context context, String token) {
        preferences(context).edit().putString(TOKEN, token).apply();
    }

    public static String getToken(Context context) {
        return preferences(context).getString(TOKEN, null);
    }

    public static void setNeedUpdate(Context context, boolean needUpdate) {
        preferences(context).edit().putBoolean(NEED_UPDATE, needUpdate).apply();
    }

    public static boolean needUpdate(Context context) {
        return preferences(context).getBoolean(NEED_UPDATE, false);
    }
}
