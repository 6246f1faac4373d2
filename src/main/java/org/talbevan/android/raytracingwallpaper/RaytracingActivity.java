/*
 * Settings screen that, on creation, binds the shared ConfigManager to the default preferences,
 * installs the configuration from Configuration.buildConfiguration and loads saved selections into
 * it. It then runs the base activity's onCreate and records the installed version code.
 */
package org.talbevan.android.raytracingwallpaper;

import android.content.pm.PackageManager;
import android.os.Bundle;
import android.preference.PreferenceManager;

import org.talbevan.android.raytracingwallpaper.model.Configuration;
import org.talbevan.android.shadylibcore.configuration.ConfigManager;
import org.talbevan.android.shadylibcore.ui.SettingsBaseActivity;

public class RaytracingActivity extends SettingsBaseActivity {

    private Preferences preferences;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        preferences = new Preferences(this);

        // configManager is an inherited field; it is filled and loaded before super.onCreate, so
        // it already holds the saved values when the base onCreate runs.
        this.configManager = ConfigManager.getInstance(PreferenceManager.getDefaultSharedPreferences(this));
        this.configManager.initConfig(Configuration.buildConfiguration(this));
        this.configManager.loadConfig();

        super.onCreate(savedInstanceState);

        updateApp();
    }

    private void updateApp() {
        int appVersionCode = getAppVersionCode();
        int preferencesVersionCode = preferences.getAppVersionCode();

        // A -1 code means the package lookup failed and is never stored; a stored -1 means nothing
        // was saved yet, so a first run with code 1100 writes 1100.
        if ((appVersionCode != -1) && (appVersionCode != preferencesVersionCode)) {
            preferences.setAppVersionCode(appVersionCode);
        }
    }

    private int getAppVersionCode() {
        int versionCode = -1;

        try {
            versionCode = getApplicationContext().getPackageManager()
                    .getPackageInfo(getApplicationContext().getPackageName(), 0).versionCode;
        } catch (PackageManager.NameNotFoundException e) {
          // do nothing
        }

        return versionCode;
    }
}
