/*
 * Creates the wallpaper service and one engine under Robolectric, then reads the engine's and
 * renderer's private fields by reflection to check the wiring, the forwarded events and the quad's
 * size. The renderer's callbacks are called directly on the test thread with null GL objects. The
 * last test writes saved settings, rebuilds the shader text in a German locale and compiles it
 * with the external glslangValidator tool. @After restores the default locale and clears the
 * ConfigManager singleton.
 */
package org.talbevan.android.raytracingwallpaper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.opengl.GLSurfaceView;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.service.wallpaper.WallpaperService;
import android.view.MotionEvent;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;
import org.talbevan.android.shadylibcore.configuration.ConfigManager;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Locale;

/**
 * The live wallpaper as the system binds it: jobs 10 and 11 of JOBS.md.
 */
@RunWith(RobolectricTestRunner.class)
public class RaytracingServiceTest {

    /**
     * Taken when the test class is built, before any test changes the default.
     */
    private final Locale locale = Locale.getDefault();

    @After
    public void forgetConfigManager() {
        Locale.setDefault(locale);
        // The singleton keeps the first SharedPreferences it is given, which is per test here.
        ReflectionHelpers.setStaticField(ConfigManager.class, "INSTANCE", null);
    }

    /**
     * An engine as the system creates it: onCreateEngine, then onCreate with its own holder.
     */
    private WallpaperService.Engine createEngine(RaytracingService service) {
        WallpaperService.Engine engine = service.onCreateEngine();
        engine.onCreate(engine.getSurfaceHolder());
        return engine;
    }

    @Test
    public void engineDrawsRaytracingRendererWithGles2OnItsOwnSurface() {
        RaytracingService service = Robolectric.setupService(RaytracingService.class);
        WallpaperService.Engine engine = createEngine(service);

        // Field names are the private names in the engine, renderer and GLSurfaceView; renaming
        // any of them breaks these lookups.
        RaytracingRenderer renderer = ReflectionHelpers.getField(engine, "renderer");
        assertSame(service, ReflectionHelpers.getField(renderer, "context"));
        GLSurfaceView surfaceView = ReflectionHelpers.getField(engine, "glSurfaceView");
        assertSame(engine.getSurfaceHolder(), surfaceView.getHolder());
        // GLSurfaceView keeps the version set through setEGLContextClientVersion in this private
        // field.
        assertEquals(2, (int) ReflectionHelpers.getField(surfaceView, "mEGLContextClientVersion"));

        // Created, changed to 1080 by 1920, then one frame, the order a GL thread calls them.
        renderer.onSurfaceCreated(null, null);
        renderer.onSurfaceChanged(null, 1080, 1920);
        renderer.onDrawFrame(null);

        // Default quarter resolution: the offscreen texture is a quarter of the surface each way
        Object quad = ReflectionHelpers.getField(renderer, "quad");
        // 1080 / 4 = 270 and 1920 / 4 = 480 with the default resolution of 4.
        assertEquals(270, (int) ReflectionHelpers.getField(quad, "offscreenWidth"));
        assertEquals(480, (int) ReflectionHelpers.getField(quad, "offscreenHeight"));
    }

    @Test
    public void offsetsTouchesAndDestroyReachTheRenderer() {
        WallpaperService.Engine engine = createEngine(Robolectric.setupService(RaytracingService.class));
        RaytracingRenderer renderer = ReflectionHelpers.getField(engine, "renderer");

        // An x step of 0.25 is expected to arrive in the renderer as a swipe angle of 0.25.
        engine.onOffsetsChanged(1.0f, 0.0f, 0.25f, 0.0f, 0, 0);
        assertEquals(0.25f, (float) ReflectionHelpers.getField(renderer, "swipeAngle"), 1e-6f);
        engine.onTouchEvent(MotionEvent.obtain(0, SystemClock.uptimeMillis(), MotionEvent.ACTION_DOWN, 5, 5, 0));

        engine.onDestroy();
        GLSurfaceView surfaceView = ReflectionHelpers.getField(engine, "glSurfaceView");
        // mDetached is set when onDetachedFromWindow runs, which the engine's onDestroy reaches
        // through its view.
        assertTrue(ReflectionHelpers.<Boolean>getField(surfaceView, "mDetached"));
    }

    @Test
    public void savedSettingsChangeResolutionAndShaderWhichCompiles() throws Exception {
        // A decimal comma would break the shader
        Locale.setDefault(Locale.GERMANY);
        RaytracingService service = Robolectric.setupService(RaytracingService.class);
        RaytracingRenderer renderer = ReflectionHelpers.getField(createEngine(service), "renderer");

        renderer.onSurfaceChanged(null, 1080, 1920);
        // Read before any preference is written, so these are the defaults: resolution 4, floor 0.
        int defaultResolution = renderer.getResolution();
        String defaultShader = renderer.getFragmentShader();

        // Resolution index 0 gives object 1, floor index 1 is Stripes, and sphere colour selection
        // 1 makes the renderer read the stored green.
        PreferenceManager.getDefaultSharedPreferences(service).edit()
                .putInt("resolution", 0).putInt("floor", 1)
                .putInt("sphere_color", 1).putInt("sphere_color_selection", 0xFF00FF00).commit();
        // The second surface change reloads the settings into the shared ConfigManager, so the
        // getters below see the new values.
        renderer.onSurfaceChanged(null, 1080, 1920);
        String chosenShader = renderer.getFragmentShader();

        assertEquals(4, defaultResolution);
        assertEquals(1, renderer.getResolution());
        assertTrue(defaultShader.contains("#define FLOOR_PATTERN 0\n"));
        assertTrue(chosenShader.contains("#define FLOOR_PATTERN 1\n"));
        assertTrue(chosenShader.contains("#define SPHERE_COLOR vec3(0.000000, 1.000000, 0.000000)\n"));

        assertCompiles(service, defaultShader);
        assertCompiles(service, chosenShader);
    }

    /**
     * glslangValidator reads a .frag file without #version as GLSL ES 1.00, as the phone does.
     */
    private void assertCompiles(Context context, String shader) throws Exception {
        // Naming the file by the shader's hash keeps the two shaders in separate files.
        File file = new File(context.getCacheDir(), "shader" + shader.hashCode() + ".frag");
        Files.write(file.toPath(), shader.getBytes(StandardCharsets.UTF_8));
        // Needs glslangValidator on the PATH; if it is missing, start throws an IOException and
        // the test fails.
        Process process = new ProcessBuilder("glslangValidator", file.getPath()).redirectErrorStream(true).start();
        String output = new String(process.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
        // The tool's output is the failure message, and only exit code 0 passes.
        assertEquals(output, 0, process.waitFor());
    }
}
