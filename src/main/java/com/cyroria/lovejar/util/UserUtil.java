package com.cyroria.lovejar.util;

import android.content.Context;
import android.content.SharedPreferences;

import com.cyroria.lovejar.net.User;
import com.google.gson.Gson;

public final class UserUtil {

    private static final String PREFERENCES = "user";
    private static final String USER = "user";
    private static final String LINKED = "linked";
    private static final String LOVER_LINKER = "lover_linker";
    private static final String LAST_GENERATED_LINKER = "last_generated_linker";

    private static final Gson gson = new Gson();

    private UserUtil() {
    }

    private static SharedPreferences preferences(Context context) {
        return context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE);
    }

    public static void saveUserInfo(Context context, User user) {
        preferences(context).edit()
                .putString(USER, gson.toJson(user))
                .putBoolean(LINKED, "true".equals(user.getIs_linked()))
                .apply();
    }

    public static User getUser(Context context) {
        String user = preferences(context).getString(USER, null);
        return user == null ? null : gson.fromJson(user, User.class);
    }

    public static String getToken(Context context) {
        User user = getUser(context);
        return user == null ? null : user.getToken();
    }

    public static void deleteUserData(Context context) {
        preferences(context).edit().clear().apply();
    }

    public static boolean userLoggedOut(Context context) {
        return getToken(context) == null;
    }

    public static boolean isUserLinked(Context context) {
        return preferences(context).getBoolean(LINKED, false);
    }

    public static void setUserLinked(Context context, boolean linked) {
        preferences(context).edit().putBoolean(LINKED, linked).apply();
    }

    public static void saveLoverLinker(Context context, String linker) {
        preferences(context).edit().putString(LOVER_LINKER, linker).apply();
    }

    public static String getLoverLinker(Context context) {
        return preferences(context).getString(LOVER_LINKER, null);
    }

    public static void saveLastGeneratedLinker(Context context, String linker) {
        preferences(context).edit().putString(LAST_GENERATED_LINKER, linker).apply();
    }

    public static String getLastGeneratedLinker(Context context) {
        return preferences(context).getString(LAST_GENERATED_LINKER, null);
    }
}
