/*
 * Shadows libVLC's MediaPlayer with plain fields. A seek stores the time, play sets playing, pause
 * and stop clear it, and length stays at whatever a test assigns.
 */
package host;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.videolan.libvlc.MediaPlayer;

/**
 * Host clock for the VLC stand-in, whose native calls do nothing: it keeps the position and play
 * state that the code sets, and a length that a test gives.
 */
@Implements(MediaPlayer.class)
public class VlcClock {
    public long time;
    public long length;
    public boolean playing;

    @Implementation
    public long getTime() {
        return time;
    }

    @Implementation
    public long getLength() {
        return length;
    }

    /**
     * Stores the time as given, without clamping to length, and returns it.
     */
    @Implementation
    public long nativeSetTime(long value, boolean fast) {
        time = value;
        return value;
    }

    @Implementation
    public boolean isSeekable() {
        // Seekable only once a test sets a positive length; with the default 0, seeking is
        // reported unavailable.
        return length > 0;
    }

    @Implementation
    public boolean isPlaying() {
        return playing;
    }

    @Implementation
    protected void nativePlay() {
        playing = true;
    }

    @Implementation
    public void pause() {
        playing = false;
    }

    @Implementation
    protected void nativeStop() {
        playing = false;
    }
}
