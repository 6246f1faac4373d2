/*
 * Ties a GLES 2 renderer to a live wallpaper engine. Each engine made by onCreateEngine asks the
 * subclass for a renderer in onCreate, gives it this service as its context and installs it, then
 * forwards offsets, touches and destruction to it after the base engine has handled each.
 */
package org.talbevan.android.shadylibcore.service;

import android.view.MotionEvent;
import android.view.SurfaceHolder;

import org.talbevan.android.shadylibcore.renderer.GLAbstractRenderer;
import org.talbevan.android.shadylibcore.wrapper.GLWallpaperService;

/**
 * Live wallpaper whose engine draws the subclass's renderer with GLES 2 and hands it the offset,
 * touch and destroy events of the wallpaper.
 */
public abstract class GL20BaseService extends GLWallpaperService {

    /**
     * Called once per engine in onCreate, so returning a new renderer each time gives every engine
     * its own.
     */
    public abstract GLAbstractRenderer getRenderer();

    @Override
    public Engine onCreateEngine() {
        return new GL20Engine();
    }

    private class GL20Engine extends GLEngine {

        private GLAbstractRenderer renderer;

        @Override
        public void onCreate(SurfaceHolder surfaceHolder) {
            super.onCreate(surfaceHolder);
            // The client version has to be set before setRenderer, which GLSurfaceView requires,
            // and after super.onCreate, which creates the surface view.
            setEGLContextClientVersion(2);

            renderer = getRenderer();
            // The context is needed from the first surface change on, where the quad is built.
            renderer.setContext(GL20BaseService.this);
            setRenderer(renderer);
            // Without this the engine receives no touch events to forward.
            setTouchEventsEnabled(true);
        }

        @Override
        public void onOffsetsChanged(float xOffset, float yOffset, float xOffsetStep, float yOffsetStep, int xPixelOffset, int yPixelOffset) {
            super.onOffsetsChanged(xOffset, yOffset, xOffsetStep, yOffsetStep, xPixelOffset, yPixelOffset);
            // The base engine handles the offsets before the renderer sees them.
            renderer.onOffsetsChanged(xOffset, yOffset, xOffsetStep, yOffsetStep, xPixelOffset, yPixelOffset);
        }

        @Override
        public void onTouchEvent(MotionEvent event) {
            super.onTouchEvent(event);
            renderer.onTouchEvent(event);
        }

        @Override
        public void onDestroy() {
            super.onDestroy();
            // The base engine stops its GL thread first, so the renderer is told last.
            renderer.onDestroy();
        }
    }
}
