/*
 * target picks the VOD activity class by API level, the class in this package from API 23 up, and
 * turns a class that cannot be found into an IllegalStateException.
 */
package com.quanotec.fixes;

import android.os.Build;

public final class ModernDispatch {
    public static Class<?> target() {
        String name = Build.VERSION.SDK_INT >= Build.VERSION_CODES.M
                ? "com.quanotec.fixes.ModernVodActivity"
                : "com.britetro.dhiptvvip.ui.vod_exo.VodActivity";
        try {
            return Class.forName(name);
        } catch (ClassNotFoundException exception) {
            throw new IllegalStateException(exception);
        }
    }
}
