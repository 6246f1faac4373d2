/*
 * Wraps the app's default SharedPreferences to keep one integer, the last recorded app version
 * code, under the key "app_version_code"; reads return -1 when nothing has been stored.
 */
package org.talbevan.android.raytracingwallpaper;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

public class Preferences {

    private final static String APP_VERSION_CODE = "app_version_code";

    private SharedPreferences mSharedPreferences;

    public Preferences(Context context) {
        mSharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
    }

    public int getAppVersionCode() {
        return mSharedPreferences.getInt(APP_VERSION_CODE, -1);
    }

    public void setAppVersionCode(int appVersionCode) {
        SharedPreferences.Editor editor = mSharedPreferences.edit();
        editor.putInt(APP_VERSION_CODE, appVersionCode);
        // apply updates the in-memory preferences at once and writes to disk asynchronously,
        // reporting no failure.
        editor.apply();
    }
}
