/*
 * Points the app's data manager at a fresh local panel for each test and calls the panel API
 * through it. The tests cover filtering by category, series details, error results for bad
 * credentials, an unknown mode and a stopped server, and Base64 titles in the short EPG.
 */
package o6;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.util.Base64;

import app.remote.AppDataSource;

import com.britetro.dhiptvvip.QuickPlayerApp;

import e6.PlaylistItem;

import model.Channel;
import model.MovieInfo;

import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import panel.PanelServer;
import w7.ApiResult;

/** The panel API against the panel stand-in, through the data manager that the app builds. */
@RunWith(RobolectricTestRunner.class)
public class RemoteServiceTest {
    private final AppDataSource data = ((QuickPlayerApp) RuntimeEnvironment.getApplication()).getDataManager();
    private PanelServer panel;

    @Before public void startPanel() throws Exception {
        panel = PanelServer.startSample();
        // The panel binds a free port at start, so the URL must be set after startPanel has
        // created it, before any request.
        data.setServerUrl(panel.baseUrl());
    }

    @After public void stopPanel() {
        panel.stop();
    }

    /**
     * Switches the data source off code activation before setting the user name and password that
     * the following calls send.
     */
    private void loginWithUser(String user, String password) {
        data.setActivationType(false);
        data.setUsername(user);
        data.setPassword(password);
    }

    @Test public void listsAreFilteredByCategory() {
        // Logs in by activation code for this test.
        data.setActiveCode("11223344");
        List<Integer> ids = new ArrayList<>();
        for (Channel channel : data.fetchChannels(data.buildCategoryRequest("live_streams", "1")).getData())
            ids.add(channel.getStreamId());
        assertEquals(List.of(1, 2), ids);
        // Category "-1" matches any category, so all four live streams come back.
        assertEquals(4, data.fetchChannels(data.buildCategoryRequest("live_streams", "-1")).getData().size());
        MovieInfo series = data.fetchSeriesInfo(data.buildSeriesRequest("series_info", "201")).getData();
        assertEquals("Harbour Town", series.getDetail().getTitle());
        // Index 1 is the second season, whose id is 2.
        assertEquals(2, series.seasons.get(1).id);
        assertEquals("Low Tide", series.seasons.get(1).episodes.get(1).title);
    }

    @Test public void failuresComeBackAsErrors() {
        loginWithUser("alice", "wrong");
        ApiResult<?> refused = data.fetchVodCategories(data.buildModeRequest("vod_categories"));
        assertFalse(refused.isSuccess());
        // The error text is the panel's own message from its 401 answer, passed through to the
        // result.
        assertEquals("Wrong code, user name or password", refused.getError());
        loginWithUser("alice", "secret5");
        // An unknown mode gets a 404 from the panel, which comes back as a failed result.
        assertFalse(data.fetchMovieInfo(data.buildModeRequest("no_such_list")).isSuccess());
        // With the panel stopped, the request fails to connect, which also comes back as a failed
        // result rather than an exception.
        panel.stop();
        assertFalse(data.fetchVodCategories(data.buildModeRequest("vod_categories")).isSuccess());
    }

    @Test public void shortEpgTitlesAreBase64AndARefusalIsAnError() {
        loginWithUser("demo", "demo123");
        // The short EPG is served at /player_api.php, so the player API must point there.
        data.setPlayerApi(panel.baseUrl() + "/player_api.php");
        List<PlaylistItem> epg = data.fetchShortEpg(data.buildShortEpgParams("1"), data.getPlayerApi())
                .getData().getEpgList();
        // Titles arrive Base64-encoded. Which programme comes first depends on the time of day, so
        // any of the four titles is accepted.
        String title = new String(Base64.decode(epg.get(0).getTitle(), Base64.DEFAULT));
        assertTrue(List.of("Night Desk", "Morning News", "Midday Report", "Evening News").contains(title));

        // A wrong password makes the panel refuse the EPG request, which comes back as a failed
        // result.
        data.setPassword("wrong");
        assertFalse(data.fetchShortEpg(data.buildShortEpgParams("1"), data.getPlayerApi()).isSuccess());
    }
}
