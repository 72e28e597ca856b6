/*
 * Gives the player setup calls that work both below and above particular Android versions. Service
 * lookup by class is used directly from API 23. Below that, four known service classes are mapped
 * to their name constants. The audio output choice and the extra option both switch at API 31.
 */
package com.quanotec.playerupgrade;

import android.content.Context;
import android.hardware.display.DisplayManager;
import android.media.AudioManager;
import android.media.MediaRouter;
import android.os.Build;
import android.view.WindowManager;

import com.quanotec.rendering.ColorRendering;

import java.util.List;

public final class VlcCompat {
    public static Object getSystemService(Context context, Class<?> type) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) return context.getSystemService(type);
        // Below API 23 only these four classes are mapped, and any other class throws.
        if (type == MediaRouter.class) return context.getSystemService(Context.MEDIA_ROUTER_SERVICE);
        if (type == AudioManager.class) return context.getSystemService(Context.AUDIO_SERVICE);
        if (type == DisplayManager.class) return context.getSystemService(Context.DISPLAY_SERVICE);
        if (type == WindowManager.class) return context.getSystemService(Context.WINDOW_SERVICE);
        throw new IllegalArgumentException("Unsupported VLC service: " + type.getName());
    }

    @SuppressWarnings("deprecation")
    public static int getColor(Context context, int id) {
        // This older Resources call resolves the color without a theme.
        return context.getResources().getColor(id);
    }

    public static int checkSelfPermission(Context context, String permission) {
        // Checks against this process's own pid and uid. It returns
        // PackageManager.PERMISSION_GRANTED or PERMISSION_DENIED.
        return context.checkPermission(permission, android.os.Process.myPid(), android.os.Process.myUid());
    }

    public static String audioOutput() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.S ? "android_audiotrack" : "opensles_android";
    }

    /**
     * Changes the given list in place, so the list must be mutable. ColorRendering adds its
     * options first, and the audio output flag is appended after them.
     */
    public static void configureOptions(List<String> options) {
        ColorRendering.vlc(options);
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.S) options.add("--aout=opensles");
    }
}
