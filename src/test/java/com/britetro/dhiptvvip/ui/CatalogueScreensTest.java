/*
 * Drives the movie list, movie details, series, series details, TV archive and trailer screens
 * under Robolectric. Each test first logs in as alice against a server from Host.panel, whose
 * function can rewrite the catalogue JSON before it is served. Screens fill in after they start,
 * so each test waits with Host.await until the views show what it expects before clicking. The
 * helpers count and read grid rows, click grid or list rows, and return the intent each click
 * started. end() ends the playing episode through AutoNext to get the next episode's intent.
 */
package com.britetro.dhiptvvip.ui;

import static com.britetro.dhiptvvip.ui.Host.await;
import static com.britetro.dhiptvvip.ui.Host.login;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.media3.common.Player;
import androidx.recyclerview.widget.RecyclerView;

import app.databinding.MovieInfoViewDataBinding;
import app.databinding.MoviesBindingBase;
import app.databinding.RecyclerBindingBase;
import app.databinding.SeriesInfoBindingBase;
import app.remote.AppDataSource;

import com.britetro.dhiptvvip.ui.archive.ArchiveActivity;
import com.britetro.dhiptvvip.ui.movie_info.MovieInfoActivity;
import com.britetro.dhiptvvip.ui.movies.MoviesActivity;
import com.britetro.dhiptvvip.ui.series.SeriesActivity;
import com.britetro.dhiptvvip.ui.series_info.SeriesInfoActivity;
import com.britetro.dhiptvvip.ui.vod_vlc.VodVlcActivity;
import com.britetro.dhiptvvip.ui.youtube.YouTubePlayerActivity;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.pierfrancescosoffritti.androidyoutubeplayer.core.player.YouTubePlayerBridge;
import com.quanotec.autoplay.AutoNext;
import com.quanotec.fixes.ModernVodActivity;
import com.quanotec.fixes.ProgressStore;
import com.quanotec.intro.independent.R;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import panel.PanelServer;
import settings.SharedPrefsStore;

/** The movie, series and TV archive screens and the trailer player, against the panel stand-in. */
@RunWith(RobolectricTestRunner.class)
public class CatalogueScreensTest {
    private PanelServer panel;
    private Application app;
    private AppDataSource data;

    @Before public void logIn() throws Exception {
        panel = Host.panel(json -> json);
        // The start made by the login is cleared, so later getNextStartedActivity calls see only
        // starts made by the screens under test.
        shadowOf(login("alice", "secret5")).clearNextStartedActivities();
        app = RuntimeEnvironment.getApplication();
        data = Host.data();
    }

    /**
     * Host.fresh runs after the server stops, before the next test logs in again.
     */
    @After public void stopPanel() throws Exception {
        panel.stop();
        Host.fresh();
    }

    /**
     * Counts the adapter's items, which can be more than the rows already laid out.
     */
    private static int count(RecyclerView grid) {
        return grid.getAdapter().getItemCount();
    }

    /**
     * Needs a bound view holder at that position, which is why the awaits before it also wait for
     * one.
     */
    private static String poster(RecyclerView grid, int position) {
        return ((TextView) grid.findViewHolderForAdapterPosition(position).itemView
                .findViewById(R.id.poster_name)).getText().toString();
    }

    /**
     * Returns null when the click started no activity.
     */
    private static Intent open(Activity screen, RecyclerView grid, int position) {
        grid.findViewHolderForAdapterPosition(position).itemView.performClick();
        return shadowOf(screen).getNextStartedActivity();
    }

    private static String row(ListView list, int position) {
        return String.valueOf(list.getAdapter().getItem(position));
    }

    /**
     * With a null view, performItemClick calls the list's item click listener for the position,
     * passing the position as the row id as well.
     */
    private static Intent pick(Activity screen, ListView list, int position) {
        list.performItemClick(null, position, position);
        return shadowOf(screen).getNextStartedActivity();
    }

    /** Ends the playing episode in its player, as the player's end event does, and gives the next one. */
    private static Intent end(Intent playing) {
        // A plain Activity built with the playing intent is passed to AutoNext with STATE_ENDED.
        // Idling the main looper runs whatever AutoNext posted before the started activity is
        // read.
        Activity player = Robolectric.buildActivity(Activity.class, playing).create().get();
        AutoNext.state(player, Player.STATE_ENDED);
        shadowOf(Looper.getMainLooper()).idle();
        return shadowOf(player).getNextStartedActivity();
    }

    @Test public void moviesLoadNarrowReloadAndOpenDetails() throws Exception {
        MoviesActivity screen = Robolectric.setupActivity(MoviesActivity.class);
        MoviesBindingBase view = screen.getViewDataBinding();
        // The first load shows two movies and two categories.
        await(() -> count(view.recyclerView) == 2);
        assertEquals(2, view.categoriesListView.getAdapter().getCount());
        assertEquals("The Long Road", poster(view.recyclerView, 0));
        // setQuery with false only changes the text without submitting, and each query narrows the
        // loaded rows. An empty query brings both rows back.
        view.searchView.setQuery("Qu", false);
        assertEquals(2, count(view.recyclerView));
        view.searchView.setQuery("harb", false);
        assertEquals(1, count(view.recyclerView));
        view.searchView.setQuery("", false);
        assertEquals(2, count(view.recyclerView));

        // Picking the second category loads its single movie.
        view.categoriesListView.performItemClick(null, 1, 1);
        await(() -> count(view.recyclerView) == 1);
        // With a wrong password the reload returns nothing and the grid empties. Restoring the
        // password and pressing again loads the category's movie back.
        data.setPassword("wrong");
        view.button.performClick();
        await(() -> count(view.recyclerView) == 0);
        data.setPassword("secret5");
        view.button.performClick();
        await(() -> count(view.recyclerView) == 1 && view.recyclerView.findViewHolderForAdapterPosition(0) != null);
        assertEquals("Laugh Lines", poster(view.recyclerView, 0));

        Intent details = open(screen, view.recyclerView, 0);
        assertEquals(MovieInfoActivity.class.getName(), details.getComponent().getClassName());
        assertEquals("103", details.getStringExtra("id"));
        // The stream link joins the server base, the media path, the user and password as query
        // values, and the movie id.
        assertEquals(panel.baseUrl() + "/media/tone.wav?user=alice&pass=secret5&id=103",
                details.getStringExtra("stream_link"));
    }

    /**
     * Opens the details screen for an id, a name and a local link, and returns only once the title
     * shows that name.
     */
    private MovieInfoViewDataBinding movie(String id, String name) throws Exception {
        Intent intent = new Intent(app, MovieInfoActivity.class).putExtra("id", id)
                .putExtra("stream_name", name).putExtra("stream_link", "http://127.0.0.1/" + id);
        MovieInfoActivity screen = Robolectric.buildActivity(MovieInfoActivity.class, intent).setup().get();
        MovieInfoViewDataBinding view = screen.getViewDataBinding();
        await(() -> name.contentEquals(view.titleText.getText()));
        return view;
    }

    @Test public void movieShowsDetailsPlaysInTheChosenPlayerAndOpensItsTrailer() throws Exception {
        MovieInfoViewDataBinding view = movie("101", "The Long Road");
        assertEquals("Drama", view.genreText.getText().toString());
        assertEquals("A. Smith", view.directorText.getText().toString());
        assertEquals(3.7f, view.ratingBar.getRating(), 0.01f);
        Activity screen = (Activity) view.getRoot().getContext();

        // With the default player setting, play opens ModernVodActivity with the link, a resume id
        // from ProgressStore for the movie, and the app's user agent.
        view.playButton.performClick();
        Intent play = shadowOf(screen).getNextStartedActivity();
        assertEquals(ModernVodActivity.class.getName(), play.getComponent().getClassName());
        assertEquals("http://127.0.0.1/101", play.getStringExtra("stream_link"));
        assertEquals(ProgressStore.movie("101"), play.getStringExtra("resume_content_id"));
        assertEquals("QuickPlayer", play.getStringExtra("stream_user_agent"));
        // Setting the movies player to 0 in app_settings makes the same button open
        // VodVlcActivity.
        new SharedPrefsStore(app, "app_settings").setPlayerMovies(0);
        view.playButton.performClick();
        assertEquals(VodVlcActivity.class.getName(),
                shadowOf(screen).getNextStartedActivity().getComponent().getClassName());

        // The trailer id read from the movie's details is passed to the trailer screen as
        // trailer_link.
        view.trailerButton.performClick();
        Intent trailer = shadowOf(screen).getNextStartedActivity();
        assertEquals(YouTubePlayerActivity.class.getName(), trailer.getComponent().getClassName());
        assertEquals("Tr4ilr0ad01", trailer.getStringExtra("trailer_link"));

        // A movie without a trailer only shows a toast and starts nothing.
        MovieInfoViewDataBinding other = movie("102", "Quiet Harbour");
        other.trailerButton.performClick();
        assertEquals("This movie has no trailer", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf((Activity) other.getRoot().getContext()).getNextStartedActivity());
    }

    /**
     * Each press flips the favourite and says which way it went in a toast, and checkFavorite
     * follows the saved state.
     */
    @Test public void favouriteToggles() throws Exception {
        MovieInfoViewDataBinding view = movie("101", "The Long Road");
        view.favoriteButton.performClick();
        assertEquals("Added to favourites", ShadowToast.getTextOfLatestToast());
        assertTrue(data.checkFavorite("101").getData());
        view.favoriteButton.performClick();
        assertEquals("Removed from favourites", ShadowToast.getTextOfLatestToast());
        assertEquals(false, data.checkFavorite("101").getData());
    }

    @Test public void seriesOpenIntoSeasonsWhoseEpisodesPlayOnInNumberOrder() throws Exception {
        SeriesActivity list = Robolectric.setupActivity(SeriesActivity.class);
        RecyclerView grid = list.getViewDataBinding().listView;
        // The series grid holds one series, and opening it passes its id 201.
        await(() -> count(grid) == 1 && grid.findViewHolderForAdapterPosition(0) != null);
        Intent series = open(list, grid, 0);
        assertEquals("201", series.getStringExtra("id"));

        // The panel lists season 2 before season 1, and season 1's episodes backwards.
        panel.stop();
        // The server is restarted with a transform, so the details screen built next reads the
        // reordered catalogue.
        panel = Host.panel(json -> {
            JsonObject catalogue = JsonParser.parseString(json).getAsJsonObject();
            JsonArray seasons = catalogue.getAsJsonObject("series_info").getAsJsonObject("201").getAsJsonArray("seasons");
            // Removing the first season and appending it swaps the two seasons, so seasons.get(1)
            // is the season that was first, and its first episode is then moved to its end.
            seasons.add(seasons.remove(0));
            JsonArray episodes = seasons.get(1).getAsJsonObject().getAsJsonArray("episodes");
            episodes.add(episodes.remove(0));
            return catalogue.toString();
        });

        SeriesInfoActivity screen = Robolectric.buildActivity(SeriesInfoActivity.class, series).setup().get();
        SeriesInfoBindingBase view = screen.getViewDataBinding();
        // The episodes adapter exists once the details have loaded.
        await(() -> view.episodesList.getAdapter() != null);
        assertEquals("Harbour Town", view.titleText.getText().toString());
        // Both lists keep the server's order: season 2 comes first, and its episode shows at the
        // top.
        assertEquals("Season 2", row(view.seasonsList, 0));
        assertEquals("Return", row(view.episodesList, 0));
        view.seasonsButton.performClick();
        assertEquals(View.VISIBLE, view.seasonsList.getVisibility());
        // Picking a season hides the season list and shows that season's episodes, still in the
        // order the server sent them.
        pick(screen, view.seasonsList, 1);
        assertEquals(View.GONE, view.seasonsList.getVisibility());
        assertEquals("The Lighthouse", row(view.episodesList, 0));

        // Play starts the top episode, whose resume id is built from the series id, season 1 and
        // episode id 2012.
        view.playButton.performClick();
        Intent playing = shadowOf(screen).getNextStartedActivity();
        assertEquals("The Lighthouse", playing.getStringExtra("stream_name"));
        assertEquals(ProgressStore.episode("201", 1, "2012"), playing.getStringExtra("resume_content_id"));
        // Ending the last episode of season 1 moves on to the first episode of season 2.
        assertEquals("Return", end(playing).getStringExtra("stream_name"));

        // Row 1 is episode 2011. Playback after it follows episode number, not the list's order:
        // 2012, then season 2's episodes, then nothing.
        playing = pick(screen, view.episodesList, 1);
        assertEquals(panel.baseUrl() + "/media/tone.wav?id=2011", playing.getStringExtra("stream_link"));
        String[] next = {"The Lighthouse", "Return", "Low Tide"};
        for (String title : next) {
            playing = end(playing);
            assertEquals(title, playing.getStringExtra("stream_name"));
        }
        // The last episode played is 2022 in season 2.
        assertEquals(ProgressStore.episode("201", 2, "2022"), playing.getStringExtra("resume_content_id"));
        // After the last episode of the last season, no next player starts.
        assertNull(end(playing));
    }

    @Test public void archiveListsArchivedChannelsAndPlaysTheirLastHour() throws Exception {
        // The archive link's start minute is written in this time zone.
        data.setTimeZone("Asia/Kolkata");
        ArchiveActivity screen = Robolectric.setupActivity(ArchiveActivity.class);
        RecyclerBindingBase view = screen.getViewDataBinding();
        await(() -> count(view.recyclerView) == 2 && view.recyclerView.findViewHolderForAdapterPosition(1) != null);
        assertEquals("News One", poster(view.recyclerView, 0));
        assertEquals("Sport Live", poster(view.recyclerView, 1));

        // The start is one hour before the click, to the minute. Since the minute can roll over
        // during the click, the minute taken before or after it is accepted.
        long before = System.currentTimeMillis();
        Intent play = open(screen, view.recyclerView, 1);
        long after = System.currentTimeMillis();
        SimpleDateFormat minute = new SimpleDateFormat("yyyy-MM-dd:HH-mm", Locale.US);
        minute.setTimeZone(TimeZone.getTimeZone("Asia/Kolkata"));
        String link = play.getStringExtra("stream_link");
        String prefix = panel.baseUrl() + "/timeshift/alice/secret5/";
        // After the start come duration 60, stream id 3 and the ts extension, the same order the
        // timeshift URL test shows.
        assertTrue(link, link.equals(prefix + minute.format(new Date(before - 3_600_000)) + "/60/3.ts")
                || link.equals(prefix + minute.format(new Date(after - 3_600_000)) + "/60/3.ts"));
        assertEquals("Sport Live", play.getStringExtra("stream_name"));
    }

    /**
     * Depth-first search for the first WebView under the view, at any depth; null if there is
     * none.
     */
    private static WebView webView(View view) {
        if (view instanceof WebView) return (WebView) view;
        if (!(view instanceof ViewGroup)) return null;
        for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
            WebView found = webView(((ViewGroup) view).getChildAt(i));
            if (found != null) return found;
        }
        return null;
    }

    /**
     * The host sends no network or page events: the test hands the trailer screen the network's
     * arrival and then the player page's ready call, as a device would.
     */
    @Test public void trailerLoadsAndPlaysOnceThePlayerIsReady() {
        Intent intent = new Intent(app, YouTubePlayerActivity.class).putExtra("trailer_link", "Tr4ilr0ad01");
        YouTubePlayerActivity screen = Robolectric.buildActivity(YouTubePlayerActivity.class, intent).setup().get();
        ConnectivityManager network = screen.getSystemService(ConnectivityManager.class);
        // Calling each registered callback's onAvailable gives the screen the network's arrival.
        for (ConnectivityManager.NetworkCallback callback : shadowOf(network).getNetworkCallbacks())
            callback.onAvailable(network.getActiveNetwork());
        Looper main = Looper.getMainLooper();
        // Runs what the arrival posted on the main thread before the WebView is searched.
        shadowOf(main).idle();
        // sendReady on the page's JavaScript bridge is the player page's ready call.
        WebView web = webView(screen.findViewById(R.id.youtube_player_view));
        ((YouTubePlayerBridge) shadowOf(web).getJavascriptInterface("YouTubePlayerBridge")).sendReady();
        // Running only two queued tasks lets the check see the trailer being loaded. The full idle
        // then runs on to the play call, which replaces the last loaded URL.
        shadowOf(main).runOneTask();
        shadowOf(main).runOneTask();
        assertTrue(shadowOf(web).getLastLoadedUrl().contains("Tr4ilr0ad01"));
        shadowOf(main).idle();
        assertTrue(shadowOf(web).getLastLoadedUrl().contains("playVideo"));
    }
}
