package org.talbevan.android.shadylibcore.renderer;

import android.content.Context;
import android.opengl.GLES20;
import android.view.MotionEvent;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

/**
 * Draws a full-screen quad with the fragment shader from getFragmentShader; subclasses override
 * the shader and resolution.
 */
public class GL20BaseRenderer extends GLAbstractRenderer {

    private final static float SWIPE_MULTIPLIER = 0.5f;

    protected Context context;

    private QuadBase quad;

    private float swipeAngle;

    private long startTime;

    public GL20BaseRenderer() {
        // do nothing
    }

    /* GLAbstractRenderer methods */

    @Override
    public void setContext(Context context) {
        this.context = context;
    }

    @Override
    public void onDestroy() {
        // do nothing
    }

    @Override
    public void onOffsetsChanged(float xOffset, float yOffset, float xOffsetStep, float yOffsetStep, int xPixelOffset, int yPixelOffset) {
        // xOffset 0 to 1 maps to -0.25 to 0.25; e.g. 1.0 gives 0.25.
        swipeAngle = (xOffset - 0.5f) * SWIPE_MULTIPLIER; // Angle based on how far the user has swiped
    }

    @Override
    public void onTouchEvent(MotionEvent event) {
        // do nothing
    }

    /* Renderer methods */

    @Override
    public void onSurfaceCreated(GL10 gl, EGLConfig config) {
        swipeAngle = 0.0f;
        // Elapsed time restarts at each new surface.
        startTime = System.currentTimeMillis();
    }

    @Override
    public void onSurfaceChanged(GL10 gl, int width, int height) {
        // Define and set the viewport
        GLES20.glViewport(0, 0, width, height);

        // Create the quad base
        quad = new QuadBase(context, width, height, getResolution(), 0);

        // Initialize the quad
        quad.init(getFragmentShader());
    }

    @Override
    public void onDrawFrame(GL10 gl) {
        // Draw the quad with the elapsed time in seconds and the swipe angle
        float time = (System.currentTimeMillis() - startTime) / 1000f;
        // quad is null until onSurfaceChanged has run, so earlier frames draw nothing; 2500 ms
        // elapsed gives time 2.5.
        if (quad != null) {
            quad.draw(time, swipeAngle, 0.0f, 0.0f);
        }
    }

    /**
     * Overrides return a complete fragment shader source; this default reads only the time
     * uniform.
     */
    protected String getFragmentShader() {
        // Default shader: colors the quad based on the elapsed time
        return  "precision highp float;" +
                "uniform float time;" +
                "uniform float swipe;" +
                "uniform vec2 position;" +
                "uniform vec2 resolution;" +

                "void main( void ) {" +
                "    vec3 color = vec3(1.0, sin(time), cos(time));" +

                "    gl_FragColor = vec4(sin(time), cos(time), atan(time), 1.0 );" +
                "}";
    }

    /**
     * Read on every surface change and passed to QuadBase; subclasses override it.
     */
    protected int getResolution() {
        return 4;
    }
}
