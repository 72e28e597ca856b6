/*
 * Static helpers for the player screens: one recolours a seek bar, and the other swaps the live
 * screen's VLC player by reflection on the activity's private fields.
 */
package com.quanotec.playerupgrade;

import android.app.Activity;
import android.content.res.ColorStateList;
import android.widget.SeekBar;

import com.quanotec.fixes.LiveVlcOutput;

import java.lang.reflect.Field;

import org.videolan.libvlc.LibVLC;
import org.videolan.libvlc.MediaPlayer;

public final class PlaybackUiFix {
    /**
     * Gives a platform seek bar the flat look of WhiteSeekBar: white progress and thumb on a grey
     * track.
     */
    public static void styleSeekBar(SeekBar bar) {
        ColorStateList white = ColorStateList.valueOf(0xFFFFFFFF);
        bar.setProgressTintList(white);
        bar.setThumbTintList(white);
        bar.setProgressBackgroundTintList(ColorStateList.valueOf(0xFFAAAAAA));
    }

    /**
     * Detaches and releases the live activity's VLC player and puts a new one from the same LibVLC,
     * with the same audio output, in its vlcPlayer and vlcVout fields, so each channel starts on a
     * fresh player. A missing field becomes an unchecked IllegalStateException.
     */
    public static MediaPlayer replaceLivePlayer(Activity activity) {
        try {
            // Fields are looked up with getDeclaredField on the activity's runtime class, so they
            // must be declared in that class itself, not inherited.
            MediaPlayer old = (MediaPlayer) field(activity, "vlcPlayer").get(activity);
            if (old != null) {
                LiveVlcOutput.detach(old);
                old.release();
            }
            // The new player reuses the activity's existing LibVLC instance, so no new library
            // instance is created per channel.
            MediaPlayer player = new MediaPlayer((LibVLC) field(activity, "libVlc").get(activity));
            player.setAudioOutput(VlcCompat.audioOutput());
            player.setAudioOutputDevice("stereo");
            field(activity, "vlcPlayer").set(activity, player);
            // Both fields are set, so the activity never pairs the new player with the old output.
            field(activity, "vlcVout").set(activity, player.getVLCVout());
            return player;
        } catch (ReflectiveOperationException exception) {
            // Both NoSuchFieldException and IllegalAccessException end up here.
            throw new IllegalStateException(exception);
        }
    }

    private static Field field(Object target, String name) throws NoSuchFieldException {
        Field field = target.getClass().getDeclaredField(name);
        field.setAccessible(true);
        return field;
    }
}
