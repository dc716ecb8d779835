/*
 * Wraps one private SharedPreferences file, named by DataUtil.SHAREDPREFERENCESNAME_USER, behind a
 * single shared instance. getInstance creates that instance or replaces it. The plain getters and
 * setters read and write string keys. The user-info pair stores the login JSON under one key and
 * parses it back into a UserBean. Every write uses commit, which writes synchronously before
 * returning.
 */
package com.app.baseframe.widget;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.syderen.drugshop.data.DataUtil;
import com.syderen.drugshop.data.UserBean;

/**
 * 本地保存的键值数据和登录用户信息。
 */
public class SharedPreferencesData {

    private static final String USERINFO_KEY = "userInfo";

    private static SharedPreferencesData instance;

    private final Context context;
    private final SharedPreferences preferences;

    private SharedPreferencesData(Context context) {
        this.context = context;
        this.preferences = context.getSharedPreferences(DataUtil.SHAREDPREFERENCESNAME_USER, Context.MODE_PRIVATE);
    }

    public static synchronized SharedPreferencesData getInstance(Context context) {
        // Prefers the application context so the instance does not hold an activity, and falls
        // back to the given context when getApplicationContext returns null.
        Context appContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        // A caller with a different application context replaces the instance rather than reusing
        // the old preferences handle.
        if (instance == null || instance.context != appContext) {
            instance = new SharedPreferencesData(appContext);
        }
        return instance;
    }

    public String getData(String key) {
        return preferences.getString(key, null);
    }

    public void saveData(String key, String value) {
        preferences.edit().putString(key, value).commit();
    }

    /**
     * 保存登录返回的用户 JSON；传 null 清除。
     */
    public void saveUserInfo(String userJson) {
        if (userJson == null) {
            preferences.edit().remove(USERINFO_KEY).commit();
        } else {
            preferences.edit().putString(USERINFO_KEY, userJson).commit();
        }
    }

    public UserBean getUserInfo() {
        String userJson = preferences.getString(USERINFO_KEY, null);
        // A missing or empty value yields null, so callers must null-check before using the user.
        if (TextUtils.isEmpty(userJson)) {
            return null;
        }
        return JSON.parseObject(userJson, UserBean.class);
    }
}
