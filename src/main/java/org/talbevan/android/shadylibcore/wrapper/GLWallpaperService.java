/*
 * Lets a live wallpaper engine draw with a GLSurfaceView. Each GLEngine makes an
 * EngineGLSurfaceView in onCreate whose getHolder returns the engine's surface holder, so the
 * view's GL thread follows the wallpaper surface. Visibility pauses or resumes that thread, and
 * onDestroy stops it. setEGLContextClientVersion and setRenderer pass straight to the view, so
 * they only work after super.onCreate.
 */
package org.talbevan.android.shadylibcore.wrapper;

import android.content.Context;
import android.opengl.GLSurfaceView;
import android.service.wallpaper.WallpaperService;
import android.view.SurfaceHolder;

/**
 * Wallpaper service whose engines draw through a GLSurfaceView that runs on the engine's own
 * SurfaceHolder, as a wallpaper has no window for a view of its own.
 */
public abstract class GLWallpaperService extends WallpaperService {

    /**
     * The GL surface callbacks: onSurfaceCreated, onSurfaceChanged and onDrawFrame.
     */
    public interface Renderer extends GLSurfaceView.Renderer {
    }

    /**
     * A subclass sets the GLES client version and then the renderer in onCreate, after super.
     */
    public class GLEngine extends Engine {

        private EngineGLSurfaceView glSurfaceView;

        @Override
        public void onCreate(SurfaceHolder surfaceHolder) {
            super.onCreate(surfaceHolder);
            // The view exists only from here on; the setters below would throw a
            // NullPointerException if called before super.onCreate.
            glSurfaceView = new EngineGLSurfaceView(GLWallpaperService.this);
        }

        @Override
        public void onVisibilityChanged(boolean visible) {
            // Pausing when hidden stops frames being drawn for an unseen wallpaper; resuming
            // starts them again.
            super.onVisibilityChanged(visible);
            // The GL thread draws only while the wallpaper is seen.
            if (visible) {
                glSurfaceView.onResume();
            } else {
                glSurfaceView.onPause();
            }
        }

        @Override
        public void onDestroy() {
            super.onDestroy();
            // The view is not in any window, so it would never be detached on its own; stopping it
            // here ends its GL thread with the engine.
            glSurfaceView.onDestroy();
        }

        protected void setEGLContextClientVersion(int version) {
            glSurfaceView.setEGLContextClientVersion(version);
        }

        protected void setRenderer(Renderer renderer) {
            glSurfaceView.setRenderer(renderer);
        }

        /**
         * GLSurfaceView registers itself on getHolder() when it is built, so it receives the
         * engine's surface callbacks.
         */
        private class EngineGLSurfaceView extends GLSurfaceView {

            EngineGLSurfaceView(Context context) {
                super(context);
            }

            @Override
            public SurfaceHolder getHolder() {
                // The override makes the view register with the engine's surface instead of a
                // surface of its own.
                return getSurfaceHolder();
            }

            void onDestroy() {
                // Stops the GL thread, as when a view leaves its window.
                onDetachedFromWindow();
            }
        }
    }
}
