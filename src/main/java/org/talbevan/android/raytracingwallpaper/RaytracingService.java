/*
 * Wallpaper service built on GL20BaseService whose getRenderer returns a new RaytracingRenderer on
 * every call.
 */
package org.talbevan.android.raytracingwallpaper;

import org.talbevan.android.shadylibcore.renderer.GLAbstractRenderer;
import org.talbevan.android.shadylibcore.service.GL20BaseService;

public class RaytracingService extends GL20BaseService {
    @Override
    public GLAbstractRenderer getRenderer() {
        return new RaytracingRenderer();
    }
}
