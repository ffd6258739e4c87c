package com.dravator.indian.girls;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The app's stored settings, over one SharedPreferences file. An unset flag reads false and an
 * unset text reads "vv", which Group_screen takes as signed out.
 */
public class Savedata {
    public SharedPreferences preferences;

    private Savedata(Context context) {
        preferences = context.getApplicationContext().getSharedPreferences("savedata", Context.MODE_PRIVATE);
    }

    public static Savedata getInstance(Context context) {
        return new Savedata(context);
    }

    public boolean getBoolean(String key) {
        return preferences.getBoolean(key, false);
    }

    public void setBoolean(String key, boolean value) {
        preferences.edit().putBoolean(key, value).apply();
    }

    public String getString(String key) {
        return preferences.getString(key, "vv");
    }

    public void setString(String key, String value) {
        preferences.edit().putString(key, value).apply();
    }
}
