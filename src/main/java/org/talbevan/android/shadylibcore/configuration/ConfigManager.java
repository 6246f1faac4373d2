/*
 * Process-wide holder that pairs one SharedPreferences with one Config and copies each parameter's
 * selected index between them. Callers install a Config with initConfig, then call loadConfig to
 * fill selections from storage, saveConfig to write them back, or deleteConfig to drop the stored
 * keys. Each of these three does nothing while the preferences, the config or its parameter list
 * is null or empty.
 */
package org.talbevan.android.shadylibcore.configuration;

import android.content.SharedPreferences;

import org.talbevan.android.shadylibcore.configuration.model.Config;
import org.talbevan.android.shadylibcore.configuration.model.ConfigParam;

public class ConfigManager {

    private static ConfigManager INSTANCE;

    private SharedPreferences sharedPreferences;

    private Config config;

    /**
     * Creates the single instance lazily; after the first call the argument is ignored and the
     * first preferences stay bound.
     */
    public static ConfigManager getInstance(SharedPreferences sharedPreferences) {
        if (INSTANCE == null) {
            INSTANCE = new ConfigManager(sharedPreferences);
        }

        return INSTANCE;
    }

    private ConfigManager(SharedPreferences sharedPreferences) {
        this.sharedPreferences = sharedPreferences;
    }

    public SharedPreferences getPreferences() {
        return sharedPreferences;
    }

    public Config getConfig() {
        return config;
    }

    public void initConfig(Config config) {
        this.config = config;
    }

    public void loadConfig() {
        if ((this.sharedPreferences != null) && (this.config != null) &&
                (this.config.getParams() != null) && (!this.config.getParams().isEmpty())) {
            for (ConfigParam configParam : this.config.getParams()) {
                // A missing key yields -1, which ConfigParam reads as "use the default index".
                configParam.setValueSelected(sharedPreferences.getInt(configParam.getParamCode(), -1));
            }
        }
    }

    public void saveConfig() {
        if ((this.sharedPreferences != null) && (this.config != null) &&
                (this.config.getParams() != null) && (!this.config.getParams().isEmpty())) {
            SharedPreferences.Editor editor = sharedPreferences.edit();

            for (ConfigParam configParam : this.config.getParams()) {
                // getValueSelected resolves -1 to the default, so an unset parameter is written as
                // its default index rather than -1.
                editor.putInt(configParam.getParamCode(), configParam.getValueSelected());
            }

            editor.apply();
        }
    }

    public void deleteConfig() {
        if ((this.sharedPreferences != null) && (this.config != null) &&
                (this.config.getParams() != null) && (!this.config.getParams().isEmpty())) {
            SharedPreferences.Editor editor = sharedPreferences.edit();

            for (ConfigParam configParam : this.config.getParams()) {
                // Only the stored keys are removed; the in-memory selections keep their current
                // values.
                editor.remove(configParam.getParamCode());
            }

            editor.apply();
        }
    }
}
