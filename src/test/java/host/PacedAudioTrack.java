/*
 * Gives AudioTrack a playback head driven by uptime. Start notes when playing began, pause banks
 * the frames played so far, and flush resets both. The head never passes the frames actually
 * written.
 */
package host;

import android.media.AudioTrack;
import android.os.SystemClock;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowAudioTrack;

/**
 * Host audio device for tests: Robolectric's AudioTrack takes every frame at once, so a player
 * would reach the end of a clip at once. This one plays the written frames at the track's sample
 * rate on Robolectric's clock, so positions move only as a test lets time pass.
 */
@Implements(AudioTrack.class)
public class PacedAudioTrack extends ShadowAudioTrack {
    @RealObject private AudioTrack track;
    /**
     * Uptime in milliseconds when playing last began, or -1 while paused or not yet started.
     */
    private long startedAt = -1;
    /**
     * Frames played before the last pause; these are added to the frames counted since startedAt.
     */
    private long played;

    @Implementation
    protected void native_start() {
        // A repeated start while playing keeps the first start time, so the head does not jump
        // back.
        if (startedAt < 0) startedAt = SystemClock.uptimeMillis();
    }

    @Implementation
    protected void native_pause() {
        // Banks the head before clearing startedAt, because head() counts nothing once startedAt
        // is -1.
        played = head();
        startedAt = -1;
    }

    @Implementation
    @Override
    protected void flush() {
        super.flush();
        played = 0;
        // Flushing while playing restarts the clock, so the head counts from 0 again; when paused
        // it stays -1.
        if (startedAt >= 0) startedAt = SystemClock.uptimeMillis();
    }

    @Implementation
    @Override
    protected int getPlaybackHeadPosition() {
        return (int) head();
    }

    private long head() {
        // Multiplies before dividing to keep millisecond precision. For example, 500 ms at 8000 Hz
        // gives 500 × 8000 / 1000 = 4000 frames. The minimum with the superclass head caps the
        // result at the frames written.
        long now = startedAt < 0 ? 0 : (SystemClock.uptimeMillis() - startedAt) * track.getSampleRate() / 1000;
        return Math.min(super.getPlaybackHeadPosition(), played + now);
    }
}
