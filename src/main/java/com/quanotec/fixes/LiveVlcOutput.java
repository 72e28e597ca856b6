/*
 * Attaches a libVLC MediaPlayer to a VLCVideoLayout. On x86 devices, when no display or the
 * primary display is given, VLC draws into a tagged SurfaceView placed at the back of the layout.
 * A layout listener then keeps the window size current, and video scaling is worked out here
 * instead of by the player. attach stores per-player state in an identity map and detach removes
 * it. setScale and getScale use that state when present and otherwise defer to the player. On x86
 * the decoder setup also adds skip options and forces hardware decoding off.
 */
package com.quanotec.fixes;

import android.content.Context;
import android.os.Build;
import android.util.Log;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import java.io.File;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;

import org.videolan.libvlc.Media;
import org.videolan.libvlc.MediaPlayer;
import org.videolan.libvlc.interfaces.IMedia;
import org.videolan.libvlc.interfaces.IVLCVout;
import org.videolan.libvlc.util.DisplayManager;
import org.videolan.libvlc.util.VLCVideoLayout;

public final class LiveVlcOutput {
    /**
     * A private identity object, so findViewWithTag finds only the surface this code added, and a
     * later attach reuses it.
     */
    private static final Object videoTag = new Object();
    private static final Map<MediaPlayer, LiveVlcOutput> outputs = new IdentityHashMap<>();

    private final MediaPlayer player;
    private final IVLCVout output;
    private final SurfaceView surface;
    private final View.OnLayoutChangeListener listener = (view, left, top, right, bottom, oldLeft, oldTop, oldRight, oldBottom) ->
            setOutputSize(right - left, bottom - top);
    /**
     * Best fit is the default, and setOutputSize skips applyScale for it.
     */
    private MediaPlayer.ScaleType scale = MediaPlayer.ScaleType.SURFACE_BEST_FIT;

    private LiveVlcOutput(MediaPlayer player, SurfaceView surface) {
        this.player = player;
        this.surface = surface;
        output = player.getVLCVout();
    }

    /**
     * Checks the app's native library folder first, e.g. a folder named x86_64 gives true, then
     * the device's preferred ABI. The prefix matches both x86 and x86_64.
     */
    private static boolean isX86(Context context) {
        String libraries = context.getApplicationInfo().nativeLibraryDir;
        if (libraries != null && new File(libraries).getName().startsWith("x86")) return true;
        return Build.SUPPORTED_ABIS.length > 0 && Build.SUPPORTED_ABIS[0].startsWith("x86");
    }

    public static void configureOptions(Context context, List<String> options) {
        if (isX86(context)) {
            options.add("--avcodec-skiploopfilter=4");
            options.add("--avcodec-skip-frame=1");
            Log.i("TopTvVlcPlayer", "Enabled the x86 live VLC decoding profile");
        }
    }

    /**
     * On x86 the requested hardware flags are ignored and both are forced off.
     */
    public static void configureDecoder(
            Media media,
            boolean hardwareDecoding,
            boolean hardwareRendering,
            Context context) {
        if (isX86(context)) {
            media.setHWDecoderEnabled(false, false);
        } else {
            media.setHWDecoderEnabled(hardwareDecoding, hardwareRendering);
        }
    }

    /**
     * Uses the player's own attachViews when the device is not x86 or a non-primary display is
     * given; && binds tighter than ||.
     */
    public static void attach(
            MediaPlayer player,
            VLCVideoLayout layout,
            DisplayManager display,
            boolean video,
            boolean subtitles) {
        if (!isX86(layout.getContext()) || display != null && !display.isPrimary()) {
            player.attachViews(layout, display, video, subtitles);
            return;
        }

        // Reuses a surface added by an earlier attach instead of stacking a new one.
        SurfaceView surface = (SurfaceView) layout.findViewWithTag(videoTag);
        if (surface == null) {
            surface = new SurfaceView(layout.getContext());
            surface.setTag(videoTag);
            surface.setZOrderMediaOverlay(true);
            // Index 0 puts the surface beneath the layout's other children.
            layout.addView(surface, 0, new FrameLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT));
        }

        LiveVlcOutput state = new LiveVlcOutput(player, surface);
        state.output.setVideoView(surface);
        state.output.attachViews();
        outputs.put(player, state);
        surface.addOnLayoutChangeListener(state.listener);
        // The listener fires only on later layout changes, so the current size is applied once
        // here.
        state.setOutputSize(surface.getWidth(), surface.getHeight());
        Log.i("TopTvVlcPlayer", "Attached built-in VLC to the live video surface");
    }

    /**
     * Players attached by the player's own attachViews have no state and are detached the same
     * way.
     */
    public static void detach(MediaPlayer player) {
        if (player == null) return;
        LiveVlcOutput state = outputs.remove(player);
        if (state == null) {
            player.detachViews();
            return;
        }
        state.surface.removeOnLayoutChangeListener(state.listener);
        state.output.detachViews();
    }

    /**
     * Stores the choice and applies it at once with the surface's current size.
     */
    public static void setScale(MediaPlayer player, MediaPlayer.ScaleType requested) {
        LiveVlcOutput state = outputs.get(player);
        if (state == null) {
            player.setVideoScale(requested);
            return;
        }
        state.scale = requested;
        state.applyScale(state.surface.getWidth(), state.surface.getHeight());
    }

    public static MediaPlayer.ScaleType getScale(MediaPlayer player) {
        LiveVlcOutput state = outputs.get(player);
        return state == null ? player.getVideoScale() : state.scale;
    }

    private void setOutputSize(int width, int height) {
        if (width <= 0 || height <= 0) return;
        output.setWindowSize(width, height);
        // Best fit clears ratio and scale, which does not depend on the size. The other modes are
        // recomputed for the new size.
        if (scale != MediaPlayer.ScaleType.SURFACE_BEST_FIT) applyScale(width, height);
    }

    /**
     * Ratio modes become a fixed fraction, e.g. 16:9 gives 1.7778 and 17778:10000. Original size
     * gives scale 1. Fill sets the aspect to the output size, e.g. 1920:1080, swapped when
     * rotated. Fit-screen picks the larger of the two axis scales so the video covers the output,
     * e.g. 1280x720 into 1920x1200 gives max(1.5, 1.667) = 1.667. Every other case, or a missing
     * track, ends with a null ratio and scale 0.
     */
    private void applyScale(int outputWidth, int outputHeight) {
        Float ratio = scale.getRatio();
        String requestedRatio = null;
        float requestedScale = 0f;
        if (ratio != null) {
            requestedRatio = Math.round(ratio * 10_000f) + ":10000";
        } else if (scale == MediaPlayer.ScaleType.SURFACE_ORIGINAL) {
            requestedScale = 1f;
        } else if (outputWidth > 0 && outputHeight > 0
                && (scale == MediaPlayer.ScaleType.SURFACE_FILL
                || scale == MediaPlayer.ScaleType.SURFACE_FIT_SCREEN)) {
            IMedia.VideoTrack track = player.getCurrentVideoTrack();
            if (track != null && track.width > 0 && track.height > 0) {
                // Applies the sample aspect ratio, e.g. 1440 wide at 4:3 shows as 1920 wide.
                float displayWidth = track.sarDen > 0
                        ? track.width * (float) track.sarNum / track.sarDen
                        : track.width;
                // A zero sarNum would give width 0, so the stored width is used instead.
                if (displayWidth <= 0f) displayWidth = track.width;
                // The 90 and 270 degree rotations swap the video's width and height.
                boolean rotated = track.orientation == IMedia.VideoTrack.Orientation.LeftBottom
                        || track.orientation == IMedia.VideoTrack.Orientation.RightTop;
                if (scale == MediaPlayer.ScaleType.SURFACE_FILL) {
                    requestedRatio = rotated
                            ? outputHeight + ":" + outputWidth
                            : outputWidth + ":" + outputHeight;
                } else {
                    requestedScale = rotated
                            ? Math.max(outputWidth / (float) track.height,
                            outputHeight / displayWidth)
                            : Math.max(outputWidth / displayWidth,
                            outputHeight / (float) track.height);
                }
            }
        }
        // A null ratio and a scale of 0 hand sizing back to VLC's automatic fit to the window.
        player.setAspectRatio(requestedRatio);
        player.setScale(requestedScale);
    }
}
