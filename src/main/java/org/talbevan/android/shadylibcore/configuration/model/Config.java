/*
 * Describes a configurable app: title text, subtitle and image, package name, two store links, a
 * full-version flag and an ordered list of ConfigParam entries. The list starts empty and grows
 * through addParam. ConfigManager iterates it to load, save and delete selections, and
 * getParamById finds entries by numeric id.
 */
package org.talbevan.android.shadylibcore.configuration.model;

import android.graphics.drawable.Drawable;

import java.util.ArrayList;

public class Config {

    private String packageName;
    private String titleText;
    private String titleSubText;
    private Drawable titleImage;
    private String marketUrl;
    private String marketFullUrl;

    private boolean isFullVersion;

    private ArrayList<ConfigParam> params = new ArrayList<>();

    /**
     * Returns the live list, not a copy, so changes made through it alter this Config.
     */
    public ArrayList<ConfigParam> getParams() {
        return params;
    }

    /**
     * Scans in insertion order; with duplicate ids the first one added wins, and an unknown id
     * returns null.
     */
    public ConfigParam getParamById(int paramId) {
        for (ConfigParam configParam : params) {
            if (configParam.getParamId() == paramId) {
                return configParam;
            }
        }

        return null;
    }

    public String getPackageName() {
        return packageName;
    }

    public String getTitleText() {
        return titleText;
    }

    public String getTitleSubText() {
        return titleSubText;
    }

    public Drawable getTitleImage() {
        return titleImage;
    }

    public String getMarketUrl() { return marketUrl; }

    public String getMarketFullUrl() { return marketFullUrl; }

    public boolean getIsFullVersion() { return isFullVersion; }

    public void addParam(ConfigParam configParam) {
        // Recreates the list if it is null, so adding never fails on a missing list.
        if (params == null) {
            params = new ArrayList<>();
        }

        params.add(configParam);
    }

    public void setPackageName(String packageName) {
        this.packageName = packageName;
    }

    public void setTitleText(String titleText) {
        this.titleText = titleText;
    }

    public void setTitleSubText(String titleSubText) {
        this.titleSubText = titleSubText;
    }

    public void setTitleImage(Drawable titleImage) {
        this.titleImage = titleImage;
    }

    public void setMarketUrl(String marketUrl) { this.marketUrl = marketUrl; }

    public void setMarketFullUrl(String marketFullUrl) { this.marketFullUrl = marketFullUrl; }

    public void setIsFullVersion(boolean isFullVersion) { this.isFullVersion = isFullVersion; }
}
