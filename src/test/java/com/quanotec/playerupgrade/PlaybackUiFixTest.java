/*
 * Opens LiveActivity under Robolectric with "VLC Player" in its "id" extra, against a local panel,
 * and waits for the channel list to fill. Pressing D-pad up must replace the activity's libVLC
 * MediaPlayer with a new one and release the old one. The activity's stored video output must then
 * belong to the new player. The VlcSurface and VlcClock shadows supply the Surface and player
 * state that libVLC needs here.
 */
package com.quanotec.playerupgrade;

import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.KeyEvent;

import com.britetro.dhiptvvip.ui.Host;
import com.britetro.dhiptvvip.ui.live.LiveActivity;

import host.VlcClock;
import host.VlcSurface;

import java.lang.reflect.Field;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.videolan.libvlc.MediaPlayer;

import panel.PanelServer;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = {VlcSurface.class, VlcClock.class})
public class PlaybackUiFixTest {
    // Reads a private LiveActivity field by reflection. A renamed field makes getDeclaredField
    // throw NoSuchFieldException and fails the test.
    private static Object field(LiveActivity live, String name) throws Exception {
        Field field = LiveActivity.class.getDeclaredField(name);
        field.setAccessible(true);
        return field.get(live);
    }

    @Test
    public void eachLiveChannelStartsOnAFreshVlcPlayer() throws Exception {
        // The panel is stopped in the finally block, so its HTTP server is shut down even when an
        // assertion fails.
        PanelServer panel = Host.panel(json -> json);
        try {
            Host.login("11223344", "");
            LiveActivity live = Robolectric.buildActivity(LiveActivity.class, new Intent(
                    RuntimeEnvironment.getApplication(), LiveActivity.class).putExtra("id", "VLC Player")).setup().get();
            // Channels load asynchronously, so the key press waits until the list view has at
            // least one entry.
            Host.await(() -> live.getViewDataBinding().channelsListView.getCount() > 0);
            MediaPlayer first = (MediaPlayer) field(live, "vlcPlayer");
            // D-pad up changes channel, which is where the player must be rebuilt.
            live.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_UP));
            MediaPlayer second = (MediaPlayer) field(live, "vlcPlayer");
            assertNotSame(first, second);
            // The old player must be released, not merely dropped, or its native resources would
            // stay held.
            assertTrue(first.isReleased());
            // vlcVout must follow the new player; a stale output would still point at the released
            // one.
            assertSame(second.getVLCVout(), field(live, "vlcVout"));
        } finally {
            panel.stop();
        }
    }
}
