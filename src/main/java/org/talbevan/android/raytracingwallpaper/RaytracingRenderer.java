/*
 * Builds the wallpaper's scene from the saved settings each time the surface changes.
 * onSurfaceChanged reloads the settings into configManager before handing over to the base
 * renderer, and the base then asks getResolution and getFragmentShader for the offscreen pixel
 * size and the shader text. Both read configManager, so neither may run before the first
 * onSurfaceChanged.
 */
package org.talbevan.android.raytracingwallpaper;

import android.preference.PreferenceManager;

import org.talbevan.android.raytracingwallpaper.model.Configuration;
import org.talbevan.android.shadylibcore.configuration.ConfigManager;
import org.talbevan.android.shadylibcore.configuration.model.ConfigParam;
import org.talbevan.android.shadylibcore.renderer.GL20BaseRenderer;
import org.talbevan.android.shadylibcore.renderer.GLUtils;

import java.util.Locale;

import javax.microedition.khronos.opengles.GL10;

/**
 * Draws the raytraced scene with the saved settings: resolution, floor pattern and sphere colour.
 */
public class RaytracingRenderer extends GL20BaseRenderer {

    /**
     * Null until the first onSurfaceChanged; both getters dereference it.
     */
    private ConfigManager configManager;

    @Override
    public void onSurfaceChanged(GL10 gl, int width, int height) {
        // Load the saved settings as the settings screen does, before the base builds the quad
        configManager = ConfigManager.getInstance(PreferenceManager.getDefaultSharedPreferences(context));
        // Registering the params and then loading on every surface change picks up choices saved
        // by the settings screen since the last change; the service test edits preferences and
        // sees the new resolution after a second onSurfaceChanged.
        configManager.initConfig(Configuration.buildConfiguration(context));
        configManager.loadConfig();

        super.onSurfaceChanged(gl, width, height);
    }

    @Override
    protected int getResolution() {
        // The saved index picks one of the param's objects {1, 2, 4}; the default index 2 gives 4,
        // a quarter-size offscreen image.
        return (Integer) configManager.getConfig().getParamById(Configuration.PARAM_RESOLUTION)
                .getValueSelectedObject();
    }

    /**
     * The raytracing shader with the floor pattern and the sphere colour defined in front of it.
     */
    @Override
    protected String getFragmentShader() {
        ConfigParam floor = configManager.getConfig().getParamById(Configuration.PARAM_FLOOR);
        ConfigParam sphereColor = configManager.getConfig().getParamById(Configuration.PARAM_SPHERE_COLOR);

        // Starts from the object at the default index, the resource colour, since the Custom
        // entry's object is null.
        int color = (Integer) sphereColor.getValueObjects()[sphereColor.getValueDefault()];
        // Only selection 1 (Custom) reads the stored colour, falling back to the default if none
        // was saved.
        if (sphereColor.getValueSelected() == 1) {
            color = configManager.getPreferences().getInt(sphereColor.getParamCode() + "_selection", color);
        }
        float[] rgba = GLUtils.convertColorResourceToRGBA(color, 1.0f);

        // Locale.US keeps the decimal point in %f whatever the device language; the stored green
        // 0xFF00FF00 becomes "vec3(0.000000, 1.000000, 0.000000)". The floor value is the selected
        // index, so 0, 1 or 2.
        return String.format(Locale.US, "#define FLOOR_PATTERN %d\n#define SPHERE_COLOR vec3(%f, %f, %f)\n",
                floor.getValueSelected(), rgba[0], rgba[1], rgba[2])
                + GLUtils.loadRaw(context, R.raw.raytracing);
    }
}
