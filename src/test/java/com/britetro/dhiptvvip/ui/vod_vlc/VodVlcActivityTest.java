/*
 * Drives the VLC movie player activity under Robolectric, with shadows for the video surface and
 * the playback clock, so the tests set the clock's time, length and playing flag directly and read
 * them back. Each test opens the activity on an intent pointing at a tone served by a local panel
 * server. It then hands libVLC events to the listener the activity registered, clicks buttons,
 * sends keys and advances the main looper so delayed work runs. The tests cover control wiring,
 * error handling, stopping and restarting, the resume prompt and autoplay into the next queued
 * episode.
 */
package com.britetro.dhiptvvip.ui.vod_vlc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SeekBar;
import android.widget.TextView;

import com.britetro.dhiptvvip.ui.Host;
import com.quanotec.intro.independent.R;

import host.VlcClock;
import host.VlcSurface;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.time.Duration;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.videolan.libvlc.MediaPlayer;
import org.videolan.libvlc.interfaces.AbstractVLCEvent;

import panel.PanelServer;

/** The VLC movie player on the VLC stand-in, opened on the panel stand-in's tone. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {VlcSurface.class, VlcClock.class})
public class VodVlcActivityTest {
    // Started before and stopped after every test, so each test gets a fresh server whose base URL
    // goes into the intent.
    private PanelServer panel;
    private ActivityController<VodVlcActivity> controller;
    private VodVlcActivity activity;

    @Before
    public void startPanel() throws Exception {
        panel = Host.panel(json -> json);
    }

    @After
    public void stopPanel() {
        panel.stop();
    }

    private Intent movie() {
        return new Intent(RuntimeEnvironment.getApplication(), VodVlcActivity.class)
                .putExtra("stream_link", panel.baseUrl() + "/media/tone.wav?id=101")
                .putExtra("stream_name", "The Long Road").putExtra("resume_content_id", "movie:101");
    }

    // Builds the activity and takes it through setup, then fixes the shadowed clock's length at 60
    // 000 ms. That gives the seek bar's maximum and the duration text known values.
    private VlcClock open(Intent intent) {
        controller = Robolectric.buildActivity(VodVlcActivity.class, intent).setup();
        activity = controller.get();
        VlcClock clock = Shadow.extract(player());
        clock.length = 60_000; // one minute
        return clock;
    }

    // Reads the activity's private mediaPlayer field, so it is valid only after open() has set the
    // activity.
    private MediaPlayer player() {
        return (MediaPlayer) field(activity, VodVlcActivity.class, "mediaPlayer");
    }

    // Looks the field up only on the given class and not on its superclasses, which is why callers
    // pass the declaring type, such as MediaPlayer's superclass for the event listener. Reflection
    // failures become assertion errors, so a renamed field fails the test directly.
    private static Object field(Object owner, Class<?> type, String name) {
        try {
            Field field = type.getDeclaredField(name);
            field.setAccessible(true);
            return field.get(owner);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    /** Hands an event to the listener that the activity set, as libVLC's event thread does. */
    @SuppressWarnings("unchecked")
    private void event(int type, long value) throws Exception {
        // MediaPlayer.Event's (int, long) constructor is not public, so it is opened by reflection
        // to build events such as SeekableChanged with value 1.
        Constructor<MediaPlayer.Event> constructor = MediaPlayer.Event.class.getDeclaredConstructor(int.class, long.class);
        constructor.setAccessible(true);
        ((AbstractVLCEvent.Listener<MediaPlayer.Event>) field(player(), MediaPlayer.class.getSuperclass(), "mEventListener"))
                .onEvent(constructor.newInstance(type, value));
        // Runs whatever the listener posted to the main looper, so the assertions that follow see
        // its effect.
        idle(0);
    }

    private static void idle(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    private String text(int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** ButterKnife's click listeners take one click a frame. */
    private void click(int id) {
        activity.findViewById(id).performClick();
        idle(0);
    }

    // Sends only an ACTION_DOWN event to the activity; no matching key-up follows.
    private void key(int code) {
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, code));
    }

    @Test
    public void buttonsKeysAndTheBarDriveTheVlcPlayer() throws Exception {
        VlcClock clock = open(movie());
        assertEquals("The Long Road", text(R.id.md_movie_name));
        assertTrue(clock.playing);
        // The time is set before the SeekableChanged event so that the texts read afterwards show
        // it: 5 000 ms formats as 00.00.05 and the 60 000 ms length as 00.01.00.
        clock.time = 5_000;
        event(MediaPlayer.Event.SeekableChanged, 1);
        SeekBar bar = activity.findViewById(R.id.seekbar);
        assertEquals(60_000, bar.getMax());
        assertEquals("00.00.05", text(R.id.exo_position));
        assertEquals("00.01.00", text(R.id.exo_duration));

        // Fast-forward and rewind each move 10 s: 5 000 becomes 15 000 and then 5 000 again. The
        // media keys below repeat the same steps.
        click(R.id.exo_ffwd);
        assertEquals(15_000, clock.time);
        click(R.id.exo_rew);
        assertEquals(5_000, clock.time);
        // Pausing swaps which control is visible, showing play and hiding pause; the play/pause
        // media key then resumes playback and shows pause again.
        click(R.id.exo_pause);
        assertFalse(clock.playing);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.exo_play).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.exo_pause).getVisibility());
        key(KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE);
        assertTrue(clock.playing);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.exo_pause).getVisibility());
        key(KeyEvent.KEYCODE_MEDIA_FAST_FORWARD);
        assertEquals(15_000, clock.time);
        key(KeyEvent.KEYCODE_MEDIA_REWIND);
        assertEquals(5_000, clock.time);
        // The scale is recorded before the aspect button is clicked, so the test needs only a
        // change and not a particular next scale.
        MediaPlayer.ScaleType scale = player().getVideoScale();
        click(R.id.aspect_ratio);
        assertNotEquals(scale, player().getVideoScale());

        // The bar seeks one second after the last step, on D-pad and drag alike.
        bar.onKeyDown(KeyEvent.KEYCODE_DPAD_RIGHT, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_RIGHT));
        // At 500 ms the seek has not been applied and the time is still 5 000. At 1 100 ms, past
        // the one-second delay, the clock equals the bar's progress, which the single D-pad step
        // moved beyond 5 000.
        idle(500);
        assertEquals(5_000, clock.time);
        idle(600);
        assertEquals(bar.getProgress(), clock.time);
        assertTrue(clock.time > 5_000);

        View controls = activity.findViewById(R.id.control_bar);
        // After 8.1 s with no input the control bar is hidden; a click on the player root shows it
        // again straight away.
        idle(8_100);
        assertEquals(View.GONE, controls.getVisibility());
        activity.findViewById(R.id.player_root).performClick();
        assertEquals(View.VISIBLE, controls.getVisibility());
        // Back both finishes the activity and stops playback.
        key(KeyEvent.KEYCODE_BACK);
        assertTrue(activity.isFinishing());
        assertFalse(clock.playing);
    }

    @Test
    public void anErrorStopsThePlayerWithAMessage() throws Exception {
        VlcClock clock = open(movie());
        event(MediaPlayer.Event.EncounteredError, 0);
        assertEquals("Play error！", ShadowToast.getTextOfLatestToast());
        assertFalse(clock.playing);
    }

    @Test
    public void comingBackShowsThePictureAndLeavingDropsAPendingSeek() throws Exception {
        VlcClock clock = open(movie());
        // Takes the activity through a full stop and restart; afterwards the video views must be
        // attached again and playback running.
        controller.pause().stop().restart().resume();
        assertTrue(player().getVLCVout().areViewsAttached());
        assertTrue(clock.playing);

        event(MediaPlayer.Event.SeekableChanged, 1);
        SeekBar bar = activity.findViewById(R.id.seekbar);
        // The D-pad step schedules a seek one second later. Back and destroy happen before that
        // second passes, so once the looper idles for 1.1 s the time still reads 0, which shows
        // the pending seek was dropped.
        bar.onKeyDown(KeyEvent.KEYCODE_DPAD_RIGHT, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_RIGHT));
        key(KeyEvent.KEYCODE_BACK);
        controller.pause().stop().destroy();
        idle(1_100);
        assertEquals(0, clock.time);
    }

    @Test
    public void resumesTheSavedPositionAndEndsIntoTheNextEpisode() throws Exception {
        VlcClock clock = open(movie());
        // Lets delayed startup work run before the position is set to 12 s. The second open below
        // finds that position for the same resume_content_id.
        idle(600);
        clock.time = 12_000;
        controller.pause().stop().destroy();

        clock = open(movie());
        // Reopening the same content shows a prompt instead of playing. In the prompt's content
        // view, the second child is the saved time ending in 0:00:12 and the third is the resume
        // button.
        Dialog prompt = ShadowDialog.getLatestDialog();
        assertTrue(prompt.isShowing());
        assertFalse(clock.playing);
        ViewGroup content = (ViewGroup) ((ViewGroup) prompt.findViewById(android.R.id.content)).getChildAt(0);
        assertTrue(((TextView) content.getChildAt(1)).getText().toString().endsWith(" 0:00:12"));
        content.getChildAt(2).performClick();
        idle(600);
        assertEquals(12_000, clock.time);
        assertTrue(clock.playing);

        // End of media with a queue as capture writes it.
        Intent queued = activity.getIntent();
        // Writes a queue file: an int, here 2, matching the two entries, then three UTF strings
        // per entry (link, name, resume id). With index 0, the episode expected to start is the
        // second entry, "The Lighthouse".
        activity.getFilesDir().mkdirs();
        try (java.io.DataOutputStream out = new java.io.DataOutputStream(new java.io.FileOutputStream(
                new java.io.File(activity.getFilesDir(), "autoplay-0a1b.queue")))) {
            out.writeInt(2);
            for (String value : new String[] {"a", "Arrival", "series:201:season:1:episode:2011",
                    panel.baseUrl() + "/media/tone.wav?id=2012", "The Lighthouse", "series:201:season:1:episode:2012"})
                out.writeUTF(value);
        }
        queued.putExtra("toptv_episode_queue", "autoplay-0a1b.queue").putExtra("toptv_episode_index", 0);
        // End of media with a queue entry after the current index starts another VodVlcActivity
        // for that entry and finishes this one.
        event(MediaPlayer.Event.EndReached, 0);
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(VodVlcActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("The Lighthouse", next.getStringExtra("stream_name"));
        assertTrue(activity.isFinishing());
    }
}
