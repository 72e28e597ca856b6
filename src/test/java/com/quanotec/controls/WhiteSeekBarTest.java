/*
 * Checks how the seek bar turns D-pad presses into a scrub. Each press steps one percent of the
 * maximum, and never less than 1. A run of presses gives one start-tracking callback when it
 * begins and one stop-tracking callback once no key has been down for 300 ms. The bar is placed in
 * a real activity window so that key dispatch reaches it. The main looper is advanced so the
 * delayed stop can fire.
 */
package com.quanotec.controls;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.KeyEvent;
import android.widget.SeekBar;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class WhiteSeekBarTest {
    /**
     * Counts start callbacks at index 0 and stop callbacks at index 1 over the whole test; the
     * counts carry over, so the second gesture expects 2 and 2.
     */
    private final int[] tracking = new int[2];

    private static void key(WhiteSeekBar bar, int action, int code) {
        bar.dispatchKeyEvent(new KeyEvent(action, code));
    }

    private static void idle(long ms) { shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms)); }

    @Test public void oneDpadScrubIsOneStartAndOneStopInOnePercentSteps() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        WhiteSeekBar bar = new WhiteSeekBar(activity);
        activity.setContentView(bar);
        // One percent of 7200 is 72: two right presses take 100 to 244, and the single left down
        // event takes it back to 172, even though the key is held for 200 ms.
        bar.setMax(7200);
        bar.setProgress(100);
        bar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override public void onProgressChanged(SeekBar s, int progress, boolean user) { }
            @Override public void onStartTrackingTouch(SeekBar s) { tracking[0]++; }
            @Override public void onStopTrackingTouch(SeekBar s) { tracking[1]++; }
        });
        key(bar, KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_RIGHT);
        key(bar, KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_RIGHT);
        key(bar, KeyEvent.ACTION_UP, KeyEvent.KEYCODE_DPAD_RIGHT);
        idle(200);
        // Pressed again within 300 ms and held: still the same gesture.
        key(bar, KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_LEFT);
        idle(200);
        key(bar, KeyEvent.ACTION_UP, KeyEvent.KEYCODE_DPAD_LEFT);
        assertEquals(172, bar.getProgress());
        assertEquals(1, tracking[0]);
        assertEquals(0, tracking[1]);
        // 300 ms after the last key-up the gesture ends and the stop callback fires.
        idle(300);
        assertEquals(1, tracking[1]);

        // Short bars step by 1 and stop at 0; a later scrub is a new gesture.
        bar.setMax(50);
        bar.setProgress(0);
        // The left press at 0 and the right press right after it fall within one gesture, so each
        // counter rises by exactly one, to 2.
        key(bar, KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_LEFT);
        assertEquals(0, bar.getProgress());
        key(bar, KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_RIGHT);
        key(bar, KeyEvent.ACTION_UP, KeyEvent.KEYCODE_DPAD_RIGHT);
        assertEquals(1, bar.getProgress());
        idle(300);
        assertEquals(2, tracking[0]);
        assertEquals(2, tracking[1]);
    }
}
