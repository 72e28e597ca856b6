/*
 * Pushes output settings into two playback engines through reflection. For a Media3-based engine
 * object it reads the public surface and player fields, switches the surface to RGBA_8888,
 * rebuilds the track selection parameters without size or bitrate caps, and sets scale-to-fit
 * scaling. For VLC it rewrites an option list in place and turns on hardware decoding for a media
 * object. The methods share no state and can be called in any order.
 */
package com.quanotec.rendering;

import android.graphics.PixelFormat;
import android.util.Log;
import android.view.SurfaceView;

import androidx.media3.common.C;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.Iterator;
import java.util.List;

/**
 * Applies full-colour rendering settings to the ExoPlayer and VLC players through reflection.
 *
 * The Media3 engine exposes public surface and player fields. VLC render
 * options are adjusted in the option list handed in by the caller.
 */
public final class ColorRendering {

    private static final String TAG = "TopTvRendering";

    /**
     * Looks up a public method, including inherited ones, by its exact parameter types, so
     * primitive parameters need Integer.TYPE or Boolean.TYPE rather than the wrapper classes. Any
     * lookup or invocation failure is thrown to the caller.
     */
    static Object call(Object target, String method, Class<?>[] types, Object... values) throws Exception {
        Method value = target.getClass().getMethod(method, types);
        value.setAccessible(true);
        return value.invoke(target, values);
    }

    /**
     * Both fields must be public, since getField ignores non-public ones. The steps run in order
     * and the first failure stops the rest, so the pixel format may already be changed when a
     * later step fails.
     */
    public static void exo(Object engine) {
        try {
            Class<?> engineClass = engine.getClass();
            Field surfaceField = engineClass.getField("surface");
            SurfaceView surface = (SurfaceView) surfaceField.get(engine);
            surface.getHolder().setFormat(PixelFormat.RGBA_8888);

            Field playerField = engineClass.getField("player");
            Object player = playerField.get(engine);
            Object parameters = call(player, "getTrackSelectionParameters", new Class<?>[0]);
            // The parameters are rebuilt through buildUpon and build; the changes only take effect
            // once the built object is handed back to the player below.
            Object builder = call(parameters, "buildUpon", new Class<?>[0]);
            call(builder, "clearVideoSizeConstraints", new Class<?>[0]);
            call(builder, "clearViewportSizeConstraints", new Class<?>[0]);
            // Integer.MAX_VALUE leaves no upper bitrate limit.
            call(builder, "setMaxVideoBitrate", new Class<?>[]{Integer.TYPE}, Integer.MAX_VALUE);
            call(builder, "setForceLowestBitrate", new Class<?>[]{Boolean.TYPE}, false);
            call(builder, "setForceHighestSupportedBitrate", new Class<?>[]{Boolean.TYPE}, true);
            parameters = call(builder, "build", new Class<?>[0]);
            // The setter is looked up by its declared parameter type, because getMethod matches
            // declared types exactly and would not find it by the runtime class of the built
            // object.
            Class<?> parametersType = Class.forName("androidx.media3.common.TrackSelectionParameters");
            call(player, "setTrackSelectionParameters", new Class<?>[]{parametersType}, parameters);

            call(player, "setVideoScalingMode", new Class<?>[]{Integer.TYPE}, C.VIDEO_SCALING_MODE_SCALE_TO_FIT);
            Log.i(TAG, "exo full_colour highest_supported");
        } catch (Exception e) {
            Log.w(TAG, "exo setup " + e.getClass().getSimpleName());
        }
    }

    /**
     * Mutates the caller's list, which must support Iterator.remove and add; an unmodifiable list
     * throws out of this method, which has no try block. Example: [--vout=android_display,
     * --no-stats] becomes [--no-stats, --vout=gles2, --android-display-chroma=RV32].
     */
    public static void vlc(List<String> options) {
        if (options == null) {
            return;
        }

        // Keep existing video/layout options; replace only conflicting values.
        Iterator<String> iterator = options.iterator();
        while (iterator.hasNext()) {
            String option = iterator.next();
            // Matching is by prefix, so every value of either option is dropped, while null
            // entries stay in the list.
            if (option != null && (option.startsWith("--vout=")
                    || option.startsWith("--android-display-chroma"))) {
                iterator.remove();
            }
        }

        options.add("--vout=gles2");
        options.add("--android-display-chroma=RV32");
        Log.i(TAG, "vlc gles2 RV32");
    }

    /**
     * A null media is ignored; the two boolean arguments are passed as true and then false.
     */
    public static void media(Object media) {
        if (media == null) {
            return;
        }
        try {
            // On failure this is only logged, and the media keeps its current decoder setting.
            call(media, "setHWDecoderEnabled", new Class<?>[]{
                    Boolean.TYPE, Boolean.TYPE
            }, true, false);
        } catch (Exception e) {
            Log.w(TAG, "vlc decoder fallback " + e.getClass().getSimpleName());
        }
    }
}
