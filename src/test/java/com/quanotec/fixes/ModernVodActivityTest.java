/*
 * Drives the Media3 movie player activity under Robolectric against a sample panel server, with a
 * shadowed audio track so that a real ExoPlayer thread advances playback. Because the player runs
 * on its own thread, helpers step the main looper 100 ms at a time with short real sleeps until a
 * condition holds. The tests cover the controls and the resume prompt backed by the progress
 * store. They also cover autoplay from a queue written by AutoNext.capture, including the checks
 * that keep a tampered queue name, or an index with no successor, from advancing.
 */
package com.quanotec.fixes;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.media3.exoplayer.ExoPlayer;

import com.quanotec.autoplay.AutoNext;

import e6.Movie;
import e6.SeriesInfo;

import host.PacedAudioTrack;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import model.MovieInfo;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.videolan.libvlc.MediaPlayer;

import panel.PanelServer;

/** The Media3 movie player and its resume prompt, on the panel stand-in's 30 s tone. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = PacedAudioTrack.class)
public class ModernVodActivityTest {
    private PanelServer panel;
    private ActivityController<ModernVodActivity> controller;
    private ModernVodActivity activity;

    @Before
    public void startPanel() throws Exception {
        panel = PanelServer.startSample();
    }

    @After
    public void stopPanel() {
        panel.stop();
    }

    private Intent movie(String link) {
        return new Intent(RuntimeEnvironment.getApplication(), ModernVodActivity.class)
                .putExtra("stream_link", link).putExtra("stream_name", "The Long Road");
    }

    /**
     * Replaces the current controller and activity without destroying the earlier one, so tests
     * that need its progress saved call leave() first.
     */
    private void open(Intent intent) {
        controller = Robolectric.buildActivity(ModernVodActivity.class, intent).setup();
        activity = controller.get();
    }

    private void leave() {
        controller.pause().stop().destroy();
    }

    /**
     * Reaches the ExoPlayer through the activity's engine field, which is read with
     * ModernEngine.field.
     */
    private ExoPlayer player() {
        return ((ModernEngine) field("engine")).player;
    }

    private Object field(String name) {
        try {
            return ModernEngine.field(activity, name);
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    /** Runs the clock on in 100 ms steps until the condition holds: the player's thread follows it. */
    public static void await(BooleanSupplier done) {
        // Stops after 500 steps, 50 s of looper time, and then fails on the final check if the
        // condition still does not hold.
        for (int i = 0; i < 500 && !done.getAsBoolean(); i++) idle(100);
        assertTrue(done.getAsBoolean());
    }

    static void idle(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
        try {
            // The short real sleep gives the player's own thread time to act on what the looper
            // step posted.
            Thread.sleep(5);
        } catch (InterruptedException e) {
            throw new AssertionError(e);
        }
    }

    /**
     * Returns the first view under root whose text contains the label; get(0) throws when nothing
     * matches, and the cast assumes a Button.
     */
    private Button button(View root, String label) {
        List<View> found = new ArrayList<>();
        root.findViewsWithText((ArrayList<View>) found, label, View.FIND_VIEWS_WITH_TEXT);
        return (Button) found.get(0);
    }

    /** A touch drag on the seek bar to its end. */
    private static void drag(View bar) {
        // Down, move and up are all sent at the bar's right edge and half its height with one
        // timestamp, which takes the progress to the maximum.
        long now = android.os.SystemClock.uptimeMillis();
        for (int action : new int[] {MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_UP})
            bar.dispatchTouchEvent(MotionEvent.obtain(now, now, action, bar.getWidth(), bar.getHeight() / 2f, 0));
    }

    private void click(String label) {
        button(activity.getWindow().getDecorView(), label).performClick();
    }

    @Test
    public void playsAMovieAndItsControlsDriveIt() {
        // An empty link is refused with a toast, and the activity finishes before any playback
        // starts.
        open(movie(""));
        assertEquals("No stream address", ShadowToast.getTextOfLatestToast());
        assertTrue(activity.isFinishing());

        open(movie(panel.baseUrl() + "/media/tone.wav?id=101"));
        await(activity::playbackReady);
        assertTrue(player().isPlaying());
        TextView clock = (TextView) field("clock");
        // The tone is 30 s long, so once the duration is known the clock text ends with 0:00:30.
        await(() -> clock.getText().toString().endsWith(" / 0:00:30"));
        Button toggle = (Button) field("toggle");
        toggle.performClick();
        assertFalse(player().getPlayWhenReady());
        // The label changes only after the pause has been processed, so 600 ms is allowed before
        // it is read.
        idle(600);
        assertEquals("Play", toggle.getText().toString());
        long at = player().getCurrentPosition();
        click("+10 sec");
        assertEquals(at + 10_000, player().getCurrentPosition());
        // Two rewinds from at + 10 000 would go below zero, so the position is clamped to 0.
        click("−10 sec");
        click("−10 sec");
        assertEquals(0, player().getCurrentPosition());

        // D-pad: 1% a press, the seek 300 ms after the release.
        SeekBar bar = (SeekBar) field("seek");
        idle(600);
        assertEquals(0, bar.getProgress());
        // One percent of the 30 s length is 300 ms, so two presses move the bar to 600. The seek
        // waits until 300 ms after the last release, so the position is still 0 right away and 600
        // after 400 ms.
        for (int i = 0; i < 2; i++) {
            bar.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_RIGHT));
            bar.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_DPAD_RIGHT));
        }
        assertEquals(0, player().getCurrentPosition());
        idle(400);
        assertEquals(600, player().getCurrentPosition());

        View controls = (View) field("controls");
        // After 10.5 s with no input the controls are hidden; a D-pad centre press and release
        // shows them again.
        idle(10_500);
        assertEquals(View.GONE, controls.getVisibility());
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_CENTER));
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_DPAD_CENTER));
        assertEquals(View.VISIBLE, controls.getVisibility());

        click("Audio / CC");
        assertTrue(ShadowAlertDialog.getLatestAlertDialog().isShowing());
        // The first dialog is dismissed so that the next check must see a new dialog opened by
        // Aspect.
        ShadowAlertDialog.getLatestAlertDialog().dismiss();
        click("Aspect");
        assertTrue(ShadowAlertDialog.getLatestAlertDialog().isShowing());
        leave();
    }

    /**
     * Collects every TextView under view, depth first in child order; buttons are TextViews too,
     * which is what lets prompt() index question, time, resume and restart.
     */
    private static List<TextView> texts(View view, List<TextView> into) {
        if (view instanceof TextView) into.add((TextView) view);
        if (view instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) texts(((ViewGroup) view).getChildAt(i), into);
        return into;
    }

    /** The resume prompt's texts: question, saved position, resume button, restart button. */
    private List<TextView> prompt() {
        Dialog prompt = ShadowDialog.getLatestDialog();
        assertTrue(prompt.isShowing());
        return texts(prompt.getWindow().getDecorView(), new ArrayList<>());
    }

    @Test
    public void reopeningOffersTheSavedPosition() {
        String link = panel.baseUrl() + "/media/tone.wav?id=102";
        open(movie(link));
        await(activity::playbackReady);
        ((View) field("toggle")).performClick();
        click("+10 sec");
        long saved = player().getCurrentPosition();
        leave();

        open(movie(link));
        List<TextView> prompt = prompt();
        assertTrue(prompt.get(1).getText().toString().endsWith(" 0:00:10"));
        await(activity::playbackReady);
        // While the prompt is showing, the player gets ready but is not set to play.
        assertFalse(player().getPlayWhenReady());
        prompt.get(2).performClick();
        // Resume seeks back to near the saved position; the 2.5 s tolerance allows for playback
        // after the click.
        await(() -> player().getPlayWhenReady() && Math.abs(player().getCurrentPosition() - saved) < 2500);
        leave();

        open(movie(link));
        // The fourth text, restart, starts from the beginning and stores 0 as the position.
        prompt().get(3).performClick();
        await(() -> player().getPlayWhenReady() && player().getCurrentPosition() < 1000);
        leave();
        // Restart stored 0, and a position under one second is not saved over it: no prompt.
        ProgressStore store = new ProgressStore(new java.io.File(activity.getFilesDir(), "playback-progress-v2"));
        assertEquals(0, store.read("url:" + link));
        // Keeps the latest dialog so that the next open can show that no new prompt appeared and
        // playback started straight away.
        Dialog last = ShadowDialog.getLatestDialog();
        open(movie(link));
        idle(600);
        assertTrue(last == ShadowDialog.getLatestDialog() && player().getPlayWhenReady());
        leave();
    }

    /** A series screen as AutoNext.capture reads it: its intent's "id" and the loaded seasons. */
    public static class Series extends android.app.Activity {
        MovieInfo seriesInfo = new MovieInfo();
    }

    private static Movie episode(String id, String title, String link) {
        Movie episode = new Movie();
        episode.id = id;
        episode.title = title;
        episode.link = link;
        return episode;
    }

    /** The player intent for the second of two episodes, with the queue that capture writes. */
    private Intent queued() {
        // The screen's "id" extra gives the series id 201, and season 1 lists episode 2012 before
        // 2011. Capture is given 2011, and the next episode the tests expect is 2012, so the list
        // order does not decide the queue order.
        Series screen = Robolectric.buildActivity(Series.class, new Intent().putExtra("id", "201")).create().get();
        SeriesInfo season = new SeriesInfo();
        season.id = 1;
        String link = panel.baseUrl() + "/media/tone.wav?id=";
        season.episodes = List.of(episode("2012", "The Lighthouse", link + 2012), episode("2011", "Arrival", link + 2011));
        screen.seriesInfo.seasons = List.of(season);
        Intent intent = movie(link + 2011);
        AutoNext.capture(screen, intent, season.episodes.get(1));
        return intent;
    }

    @Test
    public void theEndOfAnEpisodeOpensTheNextAndTheLastStops() {
        open(queued());
        await(activity::playbackReady);
        // Dragging to the end makes the player reach STATE_ENDED without playing through the whole
        // 30 s.
        drag((View) field("seek"));
        await(() -> player().getPlaybackState() == ExoPlayer.STATE_ENDED);
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertTrue(activity.isFinishing());
        assertEquals("The Lighthouse", next.getStringExtra("stream_name"));
        // The next intent's resume id is the one ProgressStore.episode builds from series 201,
        // season 1 and episode 2012.
        assertEquals(ProgressStore.episode("201", 1, "2012"), next.getStringExtra("resume_content_id"));

        // The second episode is the last in the queue, so its end starts nothing and the activity
        // stays open.
        open(next);
        await(activity::playbackReady);
        drag((View) field("seek"));
        await(() -> player().getPlaybackState() == ExoPlayer.STATE_ENDED);
        assertEquals(null, shadowOf(activity).getNextStartedActivity());
        assertFalse(activity.isFinishing());
    }

    @Test
    public void onlyAQueueThatCaptureWroteAndAnIndexWithASuccessorAdvance() {
        Intent good = queued();
        String name = good.getStringExtra("toptv_episode_queue");
        // Each bad intent breaks one rule: a name with a parent-directory path, a name with a .tmp
        // ending, index 1, which is the last entry with no successor, and index -1.
        Intent[] bad = {
            new Intent(good).putExtra("toptv_episode_queue", "../files/" + name),
            new Intent(good).putExtra("toptv_episode_queue", name.replace(".queue", ".tmp")),
            new Intent(good).putExtra("toptv_episode_index", 1),
            new Intent(good).putExtra("toptv_episode_index", -1)};
        for (Intent intent : bad) {
            // A plain activity carries each intent, so AutoNext is checked apart from any player,
            // through both the ExoPlayer end-state hook and the VLC EndReached hook.
            android.app.Activity player = Robolectric.buildActivity(android.app.Activity.class, intent).create().get();
            AutoNext.state(player, ExoPlayer.STATE_ENDED);
            AutoNext.vlc(player, MediaPlayer.Event.EndReached);
            shadowOf(Looper.getMainLooper()).idle();
            assertEquals(null, shadowOf(player).getNextStartedActivity());
        }
        android.app.Activity player = Robolectric.buildActivity(android.app.Activity.class, good).create().get();
        // STATE_READY does not advance. Two STATE_ENDED calls start exactly one activity, as the
        // second getNextStartedActivity returns null.
        AutoNext.state(player, ExoPlayer.STATE_READY);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(null, shadowOf(player).getNextStartedActivity());
        AutoNext.state(player, ExoPlayer.STATE_ENDED);
        AutoNext.state(player, ExoPlayer.STATE_ENDED);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("The Lighthouse", shadowOf(player).getNextStartedActivity().getStringExtra("stream_name"));
        assertEquals(null, shadowOf(player).getNextStartedActivity());
    }
}
