/*
 * Minimal base renderer for the GL10 path. It stores the context, turns the horizontal wallpaper
 * offset into swipeAngle and records a start time when the surface is created. Sizing, drawing,
 * touch and teardown are left empty for subclasses to override.
 */
package org.talbevan.android.shadylibcore.renderer;

import android.content.Context;
import android.view.MotionEvent;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

public class GL10BaseRenderer extends GLAbstractRenderer {

    private final static float SWIPE_MULTIPLIER = 100.0f;

    protected Context context;

    protected long startTime;
    protected float swipeAngle;

    public GL10BaseRenderer() {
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
    public void onOffsetsChanged(final float xOffset, final float yOffset,
                                 final float xOffsetStep, final float yOffsetStep,
                                 final int xPixelOffset, final int yPixelOffset) {
        // xOffset runs from 0 to 1 across home screens, so the angle spans -50 to 50; for example,
        // 0.25 gives -25.
        swipeAngle = (xOffset - 0.5f) * SWIPE_MULTIPLIER; // Angle based on how far the user has swiped
    }

    @Override
    public void onTouchEvent(MotionEvent event) {
        // do nothing
    }

    /* Renderer methods */

    @Override
    public void onSurfaceCreated(GL10 gl, EGLConfig config) {
        swipeAngle = 0.5f;
        // startTime holds wall-clock milliseconds and is reset whenever a surface is created
        // again.
        startTime = System.currentTimeMillis();
    }

    @Override
    public void onSurfaceChanged(GL10 gl, int width, int height) {
        // do nothing
    }

    @Override
    public void onDrawFrame(GL10 gl) {
        // do nothing
    }
}
