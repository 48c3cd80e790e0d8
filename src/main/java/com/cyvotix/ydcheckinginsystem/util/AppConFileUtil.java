package com.cyvotix.ydcheckinginsystem.util;

import android.content.Context;
import android.content.SharedPreferences;

import com.cyvotix.ydcheckinginsystem.beans.User;
import com.google.gson.Gson;

/**
 * SharedPreferences store. The logged-in user (as JSON) and the values kept for that user share one
 * file, so clearUserInfo forgets both.
 */
public class AppConFileUtil {

    private static final String FILE_NAME_USER = "FILE_NAME_USER";
    private static final String KEY_USER_INFO = "USER_INFO";

    private final SharedPreferences userPreferences;

    public AppConFileUtil(Context context) {
        userPreferences = context.getSharedPreferences(FILE_NAME_USER, Context.MODE_PRIVATE);
    }

    /** The stored user, or null when none is stored. */
    public User getUserInfo() {
        String json = userPreferences.getString(KEY_USER_INFO, null);
        return json == null ? null : new Gson().fromJson(json, User.class);
    }

    public void setUserInfo(User user) {
        userPreferences.edit().putString(KEY_USER_INFO, new Gson().toJson(user)).apply();
    }

    /** Removes the stored user and every value kept for that user. */
    public void clearUserInfo() {
        userPreferences.edit().clear().apply();
    }

    /** A value kept for the logged-in user, "" when unset. */
    public String getUserValue(String key) {
        return userPreferences.getString(key, "");
    }

    public void setUserValue(String key, String value) {
        userPreferences.edit().putString(key, value).apply();
    }

    public static String getValue(Context context, String file, String key, String def) {
        return context.getSharedPreferences(file, Context.MODE_PRIVATE).getString(key, def);
    }

    public static void setValue(Context context, String file, String key, String value) {
        context.getSharedPreferences(file, Context.MODE_PRIVATE).edit().putString(key, value).apply();
    }
}
