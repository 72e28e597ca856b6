/*
 * Shadows SurfaceView so that getHolder returns a holder whose getSurface gives a real Surface
 * over a SurfaceTexture.
 */
package host;

import android.graphics.SurfaceTexture;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowSurfaceView;

/**
 * Host surface for the VLC stand-in: Robolectric's SurfaceView holder has no Surface, on which
 * libVLC's video output (AWindow) fails when a player attaches its views. This holder gives one.
 */
@Implements(SurfaceView.class)
public class VlcSurface extends ShadowSurfaceView {
    /**
     * One holder per shadowed view, created with the shadow, so every getHolder call on a view
     * returns the same holder and Surface.
     */
    private final FakeSurfaceHolder holder = new FakeSurfaceHolder() {
        private final Surface surface = new Surface(new SurfaceTexture(0));

        @Override
        public Surface getSurface() {
            return surface;
        }
    };

    @Implementation
    @Override
    protected SurfaceHolder getHolder() {
        return holder;
    }
}
