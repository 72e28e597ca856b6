/*
 * Exercises the data manager's local cache: streams, EPG entries, per-item flags, saved movies,
 * favourite categories per account, config values and each clear method. Test data is written as
 * loose JSON, parsed by Gson into the app's model types, saved through the manager and read back
 * through its fetch and check methods. cacheStreamsAndEpg seeds three live streams in two
 * categories, one movie stream, and three EPG entries spread over streams 1 and 2.
 */
package b6;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.SharedPreferences;

import app.remote.AppDataSource;

import com.britetro.dhiptvvip.QuickPlayerApp;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import data.ItemFlag;

import e6.Movie;
import e6.PlaylistItem;

import model.CategoryItem;
import model.Channel;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The local cache, through the data manager that the app builds. */
@RunWith(RobolectricTestRunner.class)
public class LocalDataStoreTest {
    private final QuickPlayerApp app = (QuickPlayerApp) RuntimeEnvironment.getApplication();
    private final AppDataSource data = app.getDataManager();

    /**
     * Gson can build a generic list only from a full Type, which is why callers pass a TypeToken's
     * type.
     */
    private static <T> List<T> list(String json, Type type) {
        return new Gson().fromJson(json, type);
    }

    private static List<Channel> channels(String json) {
        return list(json, new TypeToken<List<Channel>>() {}.getType());
    }

    /**
     * Reduces the channels to their stream ids, so that both content and order can be compared
     * against List.of.
     */
    private static List<Integer> ids(List<Channel> channels) {
        List<Integer> ids = new ArrayList<>();
        for (Channel channel : channels) ids.add(channel.getStreamId());
        return ids;
    }

    /**
     * A movie with only an id and a title derived from it, enough for saving and for checking the
     * detail title.
     */
    private static Movie movie(String id) {
        Movie movie = new Movie();
        movie.id = id;
        movie.title = "Title " + id;
        return movie;
    }

    private void cacheStreamsAndEpg() {
        // The added values set the order of fetchRecent, newest first: 50, 40, 30 and 10 give ids
        // 3, 101, 1 and 2.
        data.saveChannels(channels("[{stream_id:1,category_id:1,stream_type:live,added:'30'},"
                + "{stream_id:2,category_id:2,stream_type:live,added:'10'},"
                + "{stream_id:3,category_id:1,stream_type:live,added:'50'}]"));
        // Saving a movie-only list leaves the three live streams in place.
        data.saveChannels(channels("[{stream_id:101,category_id:1,stream_type:movie,added:'40'}]"));
        data.saveEpgEntries(list("[{stream_id:'1',title:a},{stream_id:'1',title:b},{stream_id:'2',title:c}]",
                new TypeToken<List<PlaylistItem>>() {}.getType()));
    }

    @Test public void streamsAreReadBackByTypeAndCategory() {
        cacheStreamsAndEpg();
        // Category "-1" returns the live streams of every category, in the order they were saved.
        assertEquals(List.of(1, 3), ids(data.fetchLiveStreams("1").getData()));
        assertEquals(List.of(1, 2, 3), ids(data.fetchLiveStreams("-1").getData()));
        assertEquals(List.of(101), ids(data.fetchVod("1").getData()));
        assertEquals(List.of(3, 101, 1, 2), ids(data.fetchRecent().getData()));
        // Saving live streams again drops the earlier live ones but not the movie, so each save
        // replaces streams only of the type it brings.
        data.saveChannels(channels("[{stream_id:4,category_id:2,stream_type:live}]"));
        assertEquals(List.of(4), ids(data.fetchLiveStreams("-1").getData()));
        assertEquals(List.of(101), ids(data.fetchVod("-1").getData()));
    }

    /**
     * Stream 1 starts with two entries. Saving one new entry for stream 1 replaces both, while
     * stream 2's entry stays, which leaves two entries in all.
     */
    @Test public void epgEntriesAreReplacedPerStream() {
        cacheStreamsAndEpg();
        assertEquals(2, data.fetchEpg("1").getData().size());
        data.saveEpgEntries(list("[{stream_id:'1',title:d}]", new TypeToken<List<PlaylistItem>>() {}.getType()));
        assertEquals("d", data.fetchEpg("1").getData().get(0).getTitle());
        assertEquals(2, data.fetchAllEpg().getData().size());
    }

    /**
     * A flag is keyed by id and type together: the same id with another type has none. Favourite
     * and lock flags are also kept apart.
     */
    @Test public void flagsAreSetAndClearedPerIdAndType() {
        data.setItemFlag(ItemFlag.FAVORITE, true, "5", 1);
        data.setItemFlag(ItemFlag.LOCK, true, "7", 2);
        assertTrue(data.isFavorite("5", 1));
        assertFalse(data.isFavorite("5", 2));
        assertFalse(data.isLocked("5", 1));
        assertTrue(data.isLocked("7", 2));
        // checkEntry is true for any flag on that id and type, while hasEntry and isValid look at
        // the id alone.
        assertTrue(data.checkEntry("7", 2));
        assertFalse(data.checkEntry("7", 1));
        assertTrue(data.hasEntry("5") && data.isValid("7"));
        data.setItemFlag(ItemFlag.FAVORITE, false, "5", 1);
        assertFalse(data.isFavorite("5", 1));
        // Clearing the only flag on id 5 removes its entry entirely, and the lock on id 7 is
        // untouched.
        assertFalse(data.hasEntry("5"));
        assertTrue(data.isLocked("7", 2));
    }

    /**
     * Saving a movie makes checkFavorite true and its detail fetchable by id.
     */
    @Test public void savedTitlesAndFavouriteCategoriesPerAccount() {
        data.saveMovie(movie("101"));
        assertTrue(data.checkFavorite("101").getData());
        assertEquals("Title 101", data.fetchDetail("101", 1).getData().title);
        data.removeMovie(movie("101"));
        assertFalse(data.checkFavorite("101").getData());
        // Once the movie is removed, its detail comes back as a failed result, not as a success
        // with null data.
        assertFalse(data.fetchDetail("101", 1).isSuccess());

        CategoryItem news = new CategoryItem();
        news.id = "1";
        // Favourite categories are stored under the current user name. After switching to alice
        // the plain fetch is empty, while fetching by demo still finds the list.
        data.setUsername("demo");
        data.saveFavorites(List.of(news));
        data.setUsername("alice");
        assertTrue(data.fetchFavorites().getData().isEmpty());
        assertEquals("1", data.fetchFavorites("demo").getData().get(0).getId());
    }

    /**
     * putValue keeps a value already stored under its number, while setValue overwrites it. Both
     * write to the local_store preferences under "config:" plus the number, which the test reads
     * directly.
     */
    @Test public void configValuesKeepOrReplace() {
        SharedPreferences store = app.getSharedPreferences("local_store", 0);
        data.putValue(3, "first");
        data.putValue(3, "second");
        assertEquals("first", store.getString("config:3", null));
        data.setValue(3, "third");
        assertEquals("third", store.getString("config:3", null));
    }

    /**
     * Runs the clears in turn, reseeding between groups, to show what each one drops.
     */
    @Test public void eachClearDropsItsPart() {
        cacheStreamsAndEpg();
        data.saveCategories(List.of(new CategoryItem()));
        data.setItemFlag(ItemFlag.LOCK, true, "1", 1);
        data.saveMovie(movie("9"));
        // refreshCache empties streams and categories but keeps all three EPG entries; clearEpg
        // then empties those.
        data.refreshCache();
        assertTrue(data.fetchLiveStreams("-1").getData().isEmpty());
        assertTrue(data.fetchCategories().getData().isEmpty());
        assertEquals(3, data.fetchAllEpg().getData().size());
        data.clearEpg();
        assertTrue(data.fetchAllEpg().getData().isEmpty());

        // clearSession drops item flags and saved movies.
        data.clearSession();
        assertFalse(data.isLocked("1", 1));
        assertFalse(data.checkFavorite("9").getData());

        cacheStreamsAndEpg();
        data.setItemFlag(ItemFlag.FAVORITE, true, "2", 1);
        // clearFavorites drops the favourite flag, and clearCache then empties the recent streams
        // and the EPG of stream 1.
        data.clearFavorites();
        assertFalse(data.isFavorite("2", 1));
        data.clearCache();
        assertTrue(data.fetchRecent().getData().isEmpty() && data.fetchEpg("1").getData().isEmpty());

        cacheStreamsAndEpg();
        // clearAll reports true in a successful result and leaves both streams and EPG empty.
        assertTrue(data.clearAll().getData());
        assertTrue(data.fetchRecent().getData().isEmpty() && data.fetchAllEpg().getData().isEmpty());
    }
}
