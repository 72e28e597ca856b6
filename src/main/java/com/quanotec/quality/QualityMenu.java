/*
 * Adds picture-mode switching and a diagnostics dialog to a player object it reaches only by
 * reflection, through its activity, player, surface and fill fields and its layout method. State
 * for each owner sits in a WeakHashMap, so it disappears once the owner is collected. attach
 * records the decoder name through a proxy AnalyticsListener. apply stores the chosen mode and
 * relayouts, while sync keeps the surface's fixed size equal to the video size in mode 1 only.
 * info reads format, size and counters, and shows and logs them.
 */
package com.quanotec.quality;

import android.app.Activity;
import android.app.AlertDialog;
import android.os.Build;
import android.util.Log;
import android.view.SurfaceView;
import android.widget.Toast;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.Map;
import java.util.WeakHashMap;

/** Diagnostic-only video surface experiments for Media3. */
public final class QualityMenu {
    /**
     * Weak keys mean mode and decoder data vanish with the player instance they belong to.
     */
    private static final Map<Object, State> states = new WeakHashMap<>();

    private static final class State {
        /**
         * 0 is fit, 1 is native-size surface, 2 is stretch, matching the menu item indexes.
         */
        int mode;
        Object listener;
        int fixedWidth;
        int fixedHeight;
        /**
         * Kept as "not reported" until the listener sees a decoder initialise.
         */
        String decoder = "not reported";
        String lastError = "";
    }

    private static State state(Object owner) {
        State state = states.get(owner);
        if (state == null) states.put(owner, state = new State());
        return state;
    }

    private static Object field(Object owner, String name) throws Exception {
        // getDeclaredField searches only the runtime class itself, so a field declared in a
        // superclass throws NoSuchFieldException.
        Field field = owner.getClass().getDeclaredField(name); field.setAccessible(true);
        return field.get(owner);
    }

    private static Object call(Object owner, String name) throws Exception {
        // getMethod finds public, no-argument methods, including inherited ones.
        Method method = owner.getClass().getMethod(name); method.setAccessible(true);
        return method.invoke(owner);
    }

    private static String value(Object object, String name) {
        if (object == null) return "unknown";
        // Turns a null object or any reflection failure into "unknown", so the diagnostics text
        // always builds.
        try { return String.valueOf(field(object, name)); } catch (Exception ignored) { return "unknown"; }
    }

    /** Registers a Media3 analytics listener through reflection to record the video decoder name. */
    public static void attach(Object owner) {
        State state = state(owner);
        // Attaching once per owner stops duplicate listeners. The listener is stored only after it
        // is registered, so a failed attach can be retried.
        if (state.listener != null) return;
        try {
            Object player = field(owner, "player");
            Class<?> listenerClass = Class.forName("androidx.media3.exoplayer.analytics.AnalyticsListener", false,
                player.getClass().getClassLoader());
            Object listener = Proxy.newProxyInstance(listenerClass.getClassLoader(), new Class[]{listenerClass},
                (proxy, method, args) -> {
                // The proxy answers hashCode, equals and toString by identity, so the player can
                // hold and remove it in collections.
                if (method.getName().equals("hashCode")) return System.identityHashCode(proxy);
                if (method.getName().equals("equals")) return args != null && proxy == args[0];
                if (method.getName().equals("toString")) return "TopTV video diagnostic listener";
                if (method.getName().equals("onVideoDecoderInitialized") && args != null) {
                    for (Object argument : args) {
                        // The first String argument of onVideoDecoderInitialized is taken as the
                        // decoder name.
                        if (argument instanceof String) { state.decoder = (String) argument; break; }
                    }
                }
                // Every other listener callback does nothing.
                return null;
            });
            Method add = player.getClass().getMethod("addAnalyticsListener", listenerClass); add.setAccessible(true);
            add.invoke(player, listener); state.listener = listener;
        } catch (Exception exception) { state.lastError = exception.getClass().getSimpleName(); }
    }

    /** In native-size mode, matches the surface's fixed size to the current video format. */
    public static void sync(Object owner) {
        State state = states.get(owner);
        // Acts only after apply has chosen mode 1; owners never given state are skipped.
        if (state == null || state.mode != 1) return;
        try {
            Object player = field(owner, "player"); if (player == null) return;
            Object format = call(player, "getVideoFormat"); if (format == null) return;
            int width = ((Number) field(format, "width")).intValue();
            int height = ((Number) field(format, "height")).intValue();
            // Sizes must be from 1 to 16384. A missing or unset format size of -1 or 0 is ignored.
            if (width <= 0 || height <= 0 || width > 16384 || height > 16384) return;
            // setFixedSize runs only when the size changes. For example, a 1920x1080 stream sets
            // it once, and later calls with the same format do nothing until the size changes or
            // apply resets it to 0x0.
            if (state.fixedWidth != width || state.fixedHeight != height) {
                SurfaceView view = (SurfaceView) field(owner, "surface");
                view.getHolder().setFixedSize(width, height);
                state.fixedWidth = width; state.fixedHeight = height;
            }
        } catch (Exception exception) { state.lastError = exception.getClass().getSimpleName(); }
    }

    public static void open(Object owner) {
        try {
            Activity activity = (Activity) field(owner, "activity");
            String[] items = {"Original: fit (baseline)", "TEST: native-size surface + fit",
                "Original: stretch to screen", "Video diagnostics / information"};
            new AlertDialog.Builder(activity, android.R.style.Theme_DeviceDefault_Dialog_Alert)
                .setTitle("V2 picture test - no sharpening")
                .setItems(items, (dialog, which) -> { if (which == 3) info(owner); else apply(owner, which); })
                .setNegativeButton("Close", null)
                .show();
        } catch (Exception exception) { Log.e("TopTvQuality", "Cannot open picture test", exception); }
    }

    private static void apply(Object owner, int mode) {
        try {
            // The mode is stored before sync runs below, because sync returns early unless the
            // mode is already 1. Zeroing the saved size makes sync apply the fixed size again.
            State state = state(owner); state.mode = mode; state.fixedWidth = 0; state.fixedHeight = 0;
            // Only stretch mode (2) sets fill to true.
            Field fill = owner.getClass().getDeclaredField("fill"); fill.setAccessible(true); fill.setBoolean(owner, mode == 2);
            SurfaceView view = (SurfaceView) field(owner, "surface");
            // Leaving native mode returns the surface to layout-driven sizing; otherwise an
            // earlier fixed size would stay in place.
            if (mode != 1) view.getHolder().setSizeFromLayout();
            call(owner, "layout");
            sync(owner);
            Toast.makeText((Activity) field(owner, "activity"), mode == 1 ? "Native-size surface TEST"
                : mode == 2 ? "Original stretch mode" : "Original fit mode restored", Toast.LENGTH_LONG).show();
        } catch (Exception exception) { Log.e("TopTvQuality", "Cannot change surface mode", exception); }
    }

    public static void info(Object owner) {
        try {
            State state = state(owner);
            Activity activity = (Activity) field(owner, "activity");
            Object player = field(owner, "player");
            Object format = call(player, "getVideoFormat");
            Object size = call(player, "getVideoSize");
            SurfaceView surface = (SurfaceView) field(owner, "surface");
            // Decoder counters are optional; when they are missing, null makes the rendered and
            // dropped counts read "unknown".
            Object counters = null; try { counters = call(player, "getVideoDecoderCounters"); } catch (Exception ignored) {}
            String message = "Mode: " + (state.mode == 1 ? "native-size TEST" : state.mode == 2 ? "stretch" : "original fit")
                + "\nDevice: " + Build.MANUFACTURER + " " + Build.MODEL
                + " / Android " + Build.VERSION.RELEASE
                + "\nMedia3: 1.11.1 (unchanged)"
                + "\nActual decoder: " + state.decoder
                + "\nFormat: " + value(format, "width") + " x " + value(format, "height")
                + "\nMIME: " + value(format, "sampleMimeType") + " / " + value(format, "codecs")
                + "\nFPS: " + value(format, "frameRate") + "  bitrate: " + value(format, "averageBitrate")
                + "\nPixel ratio: " + value(size, "pixelWidthHeightRatio")
                + "\nVideo view: " + surface.getWidth() + " x " + surface.getHeight()
                + "\nHolder frame: " + surface.getHolder().getSurfaceFrame().width() + " x " + surface.getHolder().getSurfaceFrame().height()
                + "\nDisplay: " + activity.getResources().getDisplayMetrics().widthPixels + " x " + activity.getResources().getDisplayMetrics().heightPixels
                + "\nRendered: " + value(counters, "renderedOutputBufferCount") + "  Dropped: " + value(counters, "droppedBufferCount")
                + "\nColor info: " + value(format, "colorInfo")
                + (state.lastError.isEmpty() ? "" : "\nDiagnostic note: " + state.lastError)
                + "\n\n-1 or unknown means not reported. Native-size mode is an experiment, not a guaranteed quality improvement."
                + "\nModes reset when this player instance closes.";
            new AlertDialog.Builder(activity, android.R.style.Theme_DeviceDefault_Dialog_Alert).setTitle("V2 video diagnostics")
                .setMessage(message).setPositiveButton("Close", null).show();
            // The same text also goes to the log, so it can be read without the dialog.
            Log.i("TopTvQuality", message);
        } catch (Exception exception) { Log.e("TopTvQuality", "Cannot read diagnostics", exception); }
    }
}
