/*
 * skip returns true when the activity's fully qualified class name contains one of the live, VOD,
 * movie-info or series-info UI package segments.
 */
package com.quanotec.fixes;

import android.app.Activity;

public final class LoadingUi {
    public static boolean skip(Activity activity) {
        String name = activity.getClass().getName();
        return name.contains(".ui.live.")
                || name.contains(".ui.vod_exo.")
                || name.contains(".ui.vod_vlc.")
                || name.contains(".ui.movie_info.")
                || name.contains(".ui.series_info.");
    }
}
