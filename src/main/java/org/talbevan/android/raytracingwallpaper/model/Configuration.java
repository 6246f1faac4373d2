/*
 * Describes the wallpaper's title, store pages, version kind and its three settings, resolution,
 * floor and sphere colour, as one Config. The settings screen and RaytracingRenderer each call
 * buildConfiguration and then look params up by the PARAM_ ids. Each param's code is also its
 * preference key, holding the chosen index: a saved "resolution" of 0 shows Full.
 */
package org.talbevan.android.raytracingwallpaper.model;

import android.content.Context;

import org.talbevan.android.raytracingwallpaper.BuildConfig;
import org.talbevan.android.raytracingwallpaper.R;
import org.talbevan.android.shadylibcore.configuration.model.Config;
import org.talbevan.android.shadylibcore.configuration.model.ConfigParam;

/**
 * The wallpaper's settings: what the settings screen shows and RaytracingRenderer draws with.
 */
public class Configuration {

    /**
     * The tests find each setting's row on the settings screen by these same numbers used as view
     * ids, so changing one moves its row id.
     */
    public final static int PARAM_RESOLUTION = 1;
    public final static int PARAM_FLOOR = 2;
    public final static int PARAM_SPHERE_COLOR = 3;

    private final static String MARKET_URL = "market://details?id=";
    private final static String LITE_SUFFIX = "lite";

    /**
     * Every param is available, grouped under "Quality" or "Scene" in the order added; the screen
     * shows one header per group, then the rows. Resolution defaults to index 2 (Quarter, object
     * 4), floor to 0 (Checker), sphere colour to 0 (Default). The Custom colour has a null object
     * because the renderer reads that colour from the "sphere_color_selection" preference instead.
     */
    public static Config buildConfiguration(Context context) {
        Config config = new Config();

        String packageName = context.getPackageName();
        config.setPackageName(packageName);
        config.setTitleText(context.getString(R.string.app_name));
        config.setTitleSubText(context.getString(R.string.wallpaper_description));
        config.setTitleImage(context.getResources().getDrawable(R.drawable.ic_launcher));
        // The rate link is this package's own store page, the lite one in a lite build.
        config.setMarketUrl(MARKET_URL + packageName);
        // The full version's id is this one without the lite suffix.
        config.setMarketFullUrl(MARKET_URL + (packageName.endsWith(LITE_SUFFIX) ?
                packageName.substring(0, packageName.length() - LITE_SUFFIX.length()) : packageName));
        // Whether this is the full version comes from the build flavour, not from the package
        // name; the lite flavour leaves the buy row visible.
        config.setIsFullVersion(!LITE_SUFFIX.equals(BuildConfig.FLAVOR));

        // Objects are the pixel size that QuadBase renders at.
        config.addParam(new ConfigParam(PARAM_RESOLUTION, "resolution", "Quality", "Resolution",
                ConfigParam.PARAM_TYPE_RADIOLIST, ConfigParam.VALUE_TYPE_INT,
                new String[]{"Full", "Half", "Quarter"}, new Integer[]{1, 2, 4},
                2, -1, ConfigParam.PARAM_STATUS_AVAILABLE));

        // Objects are the thumbnails; the index is the pattern the shader draws.
        config.addParam(new ConfigParam(PARAM_FLOOR, "floor", "Scene", "Floor",
                ConfigParam.PARAM_TYPE_GRIDLIST, ConfigParam.VALUE_TYPE_DRAWABLE,
                new String[]{"Checker", "Stripes", "Plain"},
                new Integer[]{R.drawable.floor_checker, R.drawable.floor_stripes, R.drawable.floor_plain},
                0, -1, ConfigParam.PARAM_STATUS_AVAILABLE));

        // Selection 1 is the custom colour, which the settings screen stores under
        // "sphere_color_selection".
        config.addParam(new ConfigParam(PARAM_SPHERE_COLOR, "sphere_color", "Scene", "Sphere colour",
                ConfigParam.PARAM_TYPE_COLORPICKER, ConfigParam.VALUE_TYPE_INT,
                new String[]{"Default", "Custom"},
                new Integer[]{context.getResources().getColor(R.color.raytracing_sphere_default), null},
                0, -1, ConfigParam.PARAM_STATUS_AVAILABLE));

        return config;
    }
}
