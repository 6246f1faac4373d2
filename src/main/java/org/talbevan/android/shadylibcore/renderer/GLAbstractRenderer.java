/*
 * Contract for the wallpaper renderers here. It covers the three GLWallpaperService.Renderer
 * callbacks for surface creation, resizing and per-frame drawing, plus hooks for receiving a
 * Context, teardown, wallpaper offset changes and touch events. None of them has a body, so every
 * concrete subclass must implement all of them.
 */
package org.talbevan.android.shadylibcore.renderer;

import android.content.Context;
import android.view.MotionEvent;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

import org.talbevan.android.shadylibcore.wrapper.GLWallpaperService;

public abstract class GLAbstractRenderer implements GLWallpaperService.Renderer {

    public abstract void setContext(Context context);
    public abstract void onDestroy();
    public abstract void onOffsetsChanged(float xOffset, float yOffset,
                                          float xOffsetStep, float yOffsetStep,
                                          int xPixelOffset, int yPixelOffset);
    public abstract void onTouchEvent(MotionEvent event);

    /* Renderer methods */

    public abstract void onSurfaceCreated(GL10 gl, EGLConfig config);

    public abstract void onSurfaceChanged(GL10 gl, int width, int height);

    public abstract void onDrawFrame(GL10 gl);
}
