/*
 * Drives Live TV after a code login of the sample account "demo" against a fresh PanelServer.
 * open() builds the screen with a player id and waits until channels are listed. playing() reads
 * the URI given to the Media3 engine through ModernLive's static session map, keyed by activity.
 * The tests cover zapping by key and number, parental locks, search, the long-press menu with its
 * archive hand-off to ModernVodActivity, the EPG info bar and the player dialogs. Some need looper
 * time, moved forward with idleFor.
 */
package com.britetro.dhiptvvip.ui.live;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.KeyEvent;
import android.widget.EditText;
import android.widget.ListView;

import androidx.media3.exoplayer.ExoPlayer;

import app.databinding.LiveViewDataBinding;
import app.remote.AppDataSource;

import com.britetro.dhiptvvip.ui.Host;
import com.quanotec.fixes.ModernEngine;
import com.quanotec.fixes.ModernLive;
import com.quanotec.fixes.ModernVodActivity;
import com.quanotec.fixes.ModernVodActivityTest;
import com.quanotec.intro.independent.R;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;


import panel.PanelServer;

/** Live TV against the panel stand-in, after a code login with the sample account "demo". */
@RunWith(RobolectricTestRunner.class)
public class LiveActivityTest {
    /**
     * The default zone is saved here because opening Live TV sets it to the panel's zone, as the
     * EPG test asserts. tearDown restores it.
     */
    private final TimeZone zone = TimeZone.getDefault();
    private PanelServer panel;
    private AppDataSource data;
    private LiveActivity activity;
    private LiveViewDataBinding binding;

    @Before
    public void logIn() throws Exception {
        // Every test starts from the same state: a new server with the unedited catalogue, a code
        // login, and the data source of this test's application.
        panel = Host.panel(json -> json);
        Host.login("11223344", "");
        data = Host.data();
    }

    @After
    public void tearDown() {
        panel.stop();
        TimeZone.setDefault(zone);
    }

    private void open(String player) throws Exception {
        ActivityController<LiveActivity> controller = Robolectric.buildActivity(LiveActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), LiveActivity.class).putExtra("id", player));
        activity = controller.setup().get();
        binding = activity.getViewDataBinding();
        // Channels arrive from a network reply, so the screen counts as open only once the list
        // has items.
        Host.await(() -> binding.channelsListView.getCount() > 0);
    }

    private void key(int code) {
        // Only ACTION_DOWN events are sent; every key handling tested here reacts to them.
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, code));
    }

    /** The URI that the Media3 engine on the player view was given. */
    private String playing() throws Exception {
        // "sessions" is read as a static field, hence the null owner, and is keyed by the
        // activity. Each session's private "engine" holds the ExoPlayer. If nothing is playing,
        // getCurrentMediaItem() is null and this throws.
        Object session = ((Map<?, ?>) field(ModernLive.class, null, "sessions")).get(activity);
        ModernEngine engine = (ModernEngine) field(session.getClass(), session, "engine");
        return engine.player.getCurrentMediaItem().localConfiguration.uri.toString();
    }

    private static Object field(Class<?> type, Object owner, String name) throws Exception {
        // getDeclaredField finds only fields declared on the given class itself, not inherited
        // ones.
        Field field = type.getDeclaredField(name);
        field.setAccessible(true);
        return field.get(owner);
    }

    @Test
    public void opensListsPlaysAndZaps() throws Exception {
        open("EXOPlayer");
        // The category positions used later are 0 for "All", 2 for "Sports" and 3 for "Private".
        assertEquals(List.of("All", "News", "Sports", "Private"), Host.names(binding.categoriesListView));
        assertEquals(List.of("News One", "World News"), Host.names(binding.channelsListView));
        // The stream URL carries the account's user and password, and the stream id, as query
        // parameters.
        assertTrue(playing(), playing().endsWith("/media/tone.wav?user=demo&pass=demo123&id=1"));
        // The number is padded to three digits and followed by " |".
        assertEquals("001 |", binding.channelNumberText.getText().toString());
        assertEquals("News One", binding.channelNameText.getText().toString());
        assertEquals("News", binding.categoryNameText.getText().toString());

        // With two channels, Up from channel 1 goes to 2 and Up again returns to 1. Down from 1
        // also reaches 2, so both directions wrap around.
        key(KeyEvent.KEYCODE_DPAD_UP);
        assertTrue(playing().endsWith("id=2"));
        key(KeyEvent.KEYCODE_DPAD_UP);
        assertTrue(playing().endsWith("id=1"));
        key(KeyEvent.KEYCODE_DPAD_DOWN);
        assertEquals("002 |", binding.channelNumberText.getText().toString());
        assertTrue(playing().endsWith("id=2"));
        // Clicking list position 0 plays channel 1 again.
        binding.channelsListView.performItemClick(null, 0, 0);
        assertTrue(playing().endsWith("id=1"));
    }

    /** Types into the latest dialog's fields of these ids, then clicks its button. */
    private void fill(int button, Object... idsAndTexts) {
        Dialog dialog = ShadowDialog.getLatestDialog();
        // The arguments come as pairs of view id and text, so an odd count throws
        // ArrayIndexOutOfBoundsException. Idling after the click runs whatever the button posted.
        for (int i = 0; i < idsAndTexts.length; i += 2) {
            ((EditText) dialog.findViewById((Integer) idsAndTexts[i])).setText((String) idsAndTexts[i + 1]);
        }
        dialog.findViewById(button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private void password(String text) {
        // The parental password dialog has one field, R.id.password, and the button
        // R.id.enter_password.
        fill(R.id.enter_password, R.id.password, text);
    }

    @Test
    public void typedNumberSwitchesAfterTheDelayOrSaysItDoesNotExist() throws Exception {
        open("EXOPlayer");
        key(KeyEvent.KEYCODE_2);
        assertEquals("2", binding.numberInputText.getText().toString());
        // After typing "2", channel 1 is still playing at 3 s, and channel 2 plays by 5 s, with
        // the input hidden. The switch delay therefore lies between 3 and 5 s.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertTrue(playing().endsWith("id=1"));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertTrue(playing().endsWith("id=2"));
        assertEquals(android.view.View.GONE, binding.numberInputText.getVisibility());
        key(KeyEvent.KEYCODE_3);
        // Only two channels exist, so "3" is answered with "No exist data", and channel 2 keeps
        // playing.
        assertEquals("No exist data", binding.numberInputText.getText().toString());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        assertTrue(playing().endsWith("id=2"));

        // the input starts anew after a number that does not exist; each digit restarts the delay
        key(KeyEvent.KEYCODE_0);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        key(KeyEvent.KEYCODE_1);
        assertEquals("01", binding.numberInputText.getText().toString());
        // This is 3.5 s after "0" but only 3 s after "1", and there is no switch yet. At 4.5 s
        // after "1", channel 1 plays, because "01" is read as number 1.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertTrue(playing().endsWith("id=2"));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1500));
        assertTrue(playing().endsWith("id=1"));
        // 0 is no channel: the first stays selected, and Down wraps from it to the last
        key(KeyEvent.KEYCODE_0);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        assertEquals(android.view.View.GONE, binding.numberInputText.getVisibility());
        key(KeyEvent.KEYCODE_DPAD_DOWN);
        assertTrue(playing().endsWith("id=2"));
    }

    @Test
    public void lockedCategoryAsksForTheParentalPasswordAndUnlockAsksAgain() throws Exception {
        open("EXOPlayer");
        ListView categories = binding.categoriesListView;
        // "Private" is locked. A wrong password gives a toast and keeps the current list.
        categories.performItemClick(null, 3, 3);
        password("wrong");
        assertEquals("Wrong password", ShadowToast.getTextOfLatestToast());
        assertEquals(List.of("News One", "World News"), Host.names(binding.channelsListView));
        categories.performItemClick(null, 3, 3);
        password("12345");
        // "12345" is the parental password from the sample catalogue. The category's channels load
        // asynchronously, hence the wait.
        Host.await(() -> Host.names(binding.channelsListView).equals(List.of("Late Night")));

        // Locking asks only for confirmation; unlocking asks for the password.
        categories.getOnItemLongClickListener().onItemLongClick(categories, null, 2, 2);
        // Locking "Sports" at position 2 only asks yes or no. Afterwards isLocked gives true for
        // the values "2" and 2.
        ShadowDialog.getLatestDialog().findViewById(R.id.yes_button).performClick();
        assertTrue(data.isLocked("2", 2));
        categories.performItemClick(null, 2, 2);
        // An empty password is refused just like a wrong one.
        password("");
        assertEquals("Wrong password", ShadowToast.getTextOfLatestToast());
        categories.getOnItemLongClickListener().onItemLongClick(categories, null, 2, 2);
        // A wrong password on the unlock dialog leaves the category locked.
        password("nope1");
        assertTrue(data.isLocked("2", 2));
        categories.getOnItemLongClickListener().onItemLongClick(categories, null, 2, 2);
        password("12345");
        assertFalse(data.isLocked("2", 2));
        categories.performItemClick(null, 2, 2);
        Host.await(() -> Host.names(binding.channelsListView).equals(List.of("Sport Live")));
    }

    @Test
    public void withoutAParentalPasswordALockedCategoryAsksToCreateOne() throws Exception {
        // With the parental password cleared, opening a locked category shows a dialog to create a
        // password instead of asking for one.
        data.setParentalPassword("");
        open("EXOPlayer");
        binding.categoriesListView.performItemClick(null, 3, 3);
        // The checks run in this order: empty, then shorter than 5 characters, then mismatch. An
        // empty first field is reported even though the two fields differ, and nothing is saved
        // until all checks pass.
        fill(R.id.save_password, R.id.password, "", R.id.confirm_password, "abcde");
        assertEquals("The password must not be empty", ShadowToast.getTextOfLatestToast());
        fill(R.id.save_password, R.id.password, "abcd", R.id.confirm_password, "abcd");
        assertEquals("The password needs at least 5 characters", ShadowToast.getTextOfLatestToast());
        fill(R.id.save_password, R.id.password, "abcde", R.id.confirm_password, "abcdf");
        assertEquals("The passwords do not match", ShadowToast.getTextOfLatestToast());
        assertEquals("", data.getParentalPassword());
        fill(R.id.save_password, R.id.password, "abcde", R.id.confirm_password, "abcde");
        assertEquals("Password saved", ShadowToast.getTextOfLatestToast());
        assertEquals("abcde", data.getParentalPassword());
    }

    @Test
    public void searchFiltersFromThreeLettersAndBackClosesSearchThenListThenScreen() throws Exception {
        open("EXOPlayer");
        // Enter shows the channel list, whose search button opens the search view.
        key(KeyEvent.KEYCODE_ENTER);
        binding.searchButton.performClick();
        assertEquals(android.view.View.VISIBLE, binding.searchView.getVisibility());
        // Two letters do not filter. The looper is idled so that any posted filtering would
        // already have shown. "SPO" filters without regard to case, and an empty query restores
        // the category's list.
        binding.searchView.setQuery("sp", false);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(List.of("News One", "World News"), Host.names(binding.channelsListView));
        binding.searchView.setQuery("SPO", false);
        Host.await(() -> Host.names(binding.channelsListView).equals(List.of("Sport Live")));
        binding.searchView.setQuery("", false);
        Host.await(() -> Host.names(binding.channelsListView).equals(List.of("News One", "World News")));

        // Back closes one layer at a time: first the search, then the channel list, and only the
        // third Back finishes the screen.
        key(KeyEvent.KEYCODE_BACK);
        assertEquals(android.view.View.GONE, binding.searchView.getVisibility());
        assertEquals(android.view.View.VISIBLE, binding.channelListLayout.getVisibility());
        key(KeyEvent.KEYCODE_BACK);
        assertEquals(android.view.View.GONE, binding.channelListLayout.getVisibility());
        assertFalse(activity.isFinishing());
        key(KeyEvent.KEYCODE_BACK);
        assertTrue(activity.isFinishing());
    }

    @Test
    public void longPressMenuStoresFavouriteAndLockAndOpensTheArchive() throws Exception {
        open("EXOPlayer");
        ListView channels = binding.channelsListView;
        // Long-pressing channel 0 opens its menu. The favourite button's label reflects the stored
        // state: "Add" before and "Remove" after.
        channels.getOnItemLongClickListener().onItemLongClick(channels, null, 0, 0);
        assertEquals("Add to favourites", activity.favoriteButton.getText().toString());
        activity.favoriteButton.performClick();
        assertTrue(data.isFavorite("1", 1));
        channels.getOnItemLongClickListener().onItemLongClick(channels, null, 0, 0);
        assertEquals("Remove from favourites", activity.favoriteButton.getText().toString());
        activity.lockButton.performClick();
        assertTrue(data.isLocked("1", 1));

        // Up then Down would return to channel 1, but it is now locked. Playback stays on channel
        // 2 until the parental password is entered.
        key(KeyEvent.KEYCODE_DPAD_UP);
        key(KeyEvent.KEYCODE_DPAD_DOWN);
        assertTrue(playing().endsWith("id=2"));
        password("12345");
        assertTrue(playing().endsWith("id=1"));

        channels.getOnItemLongClickListener().onItemLongClick(channels, null, 0, 0);
        activity.archiveButton.performClick();
        Intent archive = shadowOf(activity).getNextStartedActivity();
        assertEquals(ModernVodActivity.class.getName(), archive.getComponent().getClassName());
        // The archive intent carries the channel's HLS link, built from the base URL, user,
        // password and stream id, together with its name.
        assertEquals(panel.baseUrl() + "/live/demo/demo123/1.m3u8", archive.getStringExtra("stream_link"));
        assertEquals("News One", archive.getStringExtra("stream_name"));

        // the movie player plays the stand-in's HLS playlist: its duration is known, its position moves
        ActivityController<ModernVodActivity> vod = Robolectric.buildActivity(ModernVodActivity.class, archive).setup();
        ExoPlayer player = ((ModernEngine) field(ModernVodActivity.class, vod.get(), "engine")).player;
        ModernVodActivityTest.await(vod.get()::playbackReady);
        // The server's playlist lasts 30 000 ms, and the position has to move, so playback really
        // advances.
        assertEquals(30_000, player.getDuration());
        long at = player.getCurrentPosition();
        ModernVodActivityTest.await(() -> player.getCurrentPosition() > at);
        // Taking the player screen down to destroy releases its player before the server stops.
        vod.pause().stop().destroy();
    }

    @Test
    public void infoBarShowsTheDecodedEpgInThePanelTimeZone() throws Exception {
        open("EXOPlayer");
        // Two seconds of looper time let the EPG request go out; its reply is then awaited.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        Host.await(() -> binding.nextProgramText.length() > 0);
        String[] titles = {"Night Desk", "Morning News", "Midday Report", "Evening News"};
        // The EPG has four six-hour slots per UTC day, with titles chosen by slot. For example, at
        // 10:00 UTC, now % 86400 / 21600 = 1 gives "Morning News". The start is 06:00 UTC, shown
        // in winter in Berlin as "07:00 : 13:00".
        long now = System.currentTimeMillis() / 1000, start = now / 21600 * 21600;
        java.text.SimpleDateFormat berlin = new java.text.SimpleDateFormat("HH:mm");
        berlin.setTimeZone(TimeZone.getTimeZone("Europe/Berlin"));
        int slot = (int) (now % 86400 / 21600);
        assertEquals(berlin.format(start * 1000) + " : " + berlin.format((start + 21600) * 1000) + " - " + titles[slot],
                binding.currentProgramText.getText().toString());
        // The next title wraps with % 4, so after "Evening News" it is "Night Desk".
        assertTrue(binding.nextProgramText.getText().toString().endsWith(" - " + titles[(slot + 1) % 4]));
        // Opening Live TV set the JVM default zone to the panel's zone, which is why tearDown
        // restores it.
        assertEquals("Europe/Berlin", TimeZone.getDefault().getID());
    }

    @Test
    public void resizeAndTracksOpenTheMedia3Dialogs() throws Exception {
        open("EXOPlayer");
        binding.resizeButton.performClick();
        Dialog resize = ShadowDialog.getLatestDialog();
        assertTrue(resize.isShowing());
        resize.dismiss();
        binding.tracksButton.performClick();
        // The tracks button must open its own dialog, not leave the resize dialog as the latest.
        assertNotSame(resize, ShadowDialog.getLatestDialog());
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
    }
}
