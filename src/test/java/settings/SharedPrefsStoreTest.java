/*
 * Checks SharedPrefsStore's one-time player defaults. On first construction over a preferences
 * file, a stored live player choice of 2 becomes 1, movies and series read as 1, and the TV
 * archive choice of 2 is kept. Choices set afterwards must survive a second construction over the
 * same file.
 */
package settings;

import static org.junit.Assert.assertEquals;

import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class SharedPrefsStoreTest {
    private final Context context = RuntimeEnvironment.getApplication();

    @Test public void playerDefaultsOverwriteOnceThenKeepChoices() {
        // commit writes synchronously, so the values are in place before the store reads them.
        context.getSharedPreferences("store", 0).edit()
                .putInt("PREF_KEY_PLAYER_LIVE", 2).putInt("PREF_KEY_PLAYER_TV_ARCHIVE", 2).commit();
        SharedPrefsStore store = new SharedPrefsStore(context, "store");
        assertEquals(1, store.getPlayerLive());
        assertEquals(1, store.getPlayerMovies());
        assertEquals(1, store.getPlayerSeries());
        // The TV archive choice is left as stored, unlike the live choice above.
        assertEquals(2, store.getPlayerTvArchive());
        store.setPlayerLive(2);
        store.setPlayerSeries(0);
        // A second instance over the same file must not reapply the defaults, so the choices set
        // above are still there.
        SharedPrefsStore again = new SharedPrefsStore(context, "store");
        assertEquals(2, again.getPlayerLive());
        assertEquals(0, again.getPlayerSeries());
    }
}
