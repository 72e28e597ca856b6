package o6;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.util.Base64;

import app.account.AccountInfo;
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
        data.setServerHost(panel.baseUrl());
    }

    @After public void stopPanel() {
        panel.stop();
    }

    private AccountInfo login() {
        return data.fetchProgram(data.buildModeRequest("login")).getData();
    }

    private void loginWithUser(String user, String password) {
        data.setActivationType(false);
        data.setUsername(user);
        data.setPassword(password);
    }

    @Test public void loginAnswersTheAccountOrStatusZero() {
        data.setActiveCode("11223344");
        AccountInfo account = login();
        assertEquals(1, (int) account.getStatus());
        assertEquals("demo", account.getUsername());
        assertEquals(panel.baseUrl(), account.getHost());
        assertFalse(account.getToken().isEmpty());

        loginWithUser("alice", "secret5");
        assertEquals("secret5", login().getPassword());
        loginWithUser("alice", "wrong");
        account = login();
        assertEquals(0, (int) account.getStatus());
        assertEquals("Wrong code, user name or password", account.getMessage());
    }

    @Test public void listsAreFilteredByCategory() {
        data.setActiveCode("11223344");
        List<Integer> ids = new ArrayList<>();
        for (Channel channel : data.fetchChannels(data.buildCategoryRequest("live_streams", "1")).getData())
            ids.add(channel.getStreamId());
        assertEquals(List.of(1, 2), ids);
        assertEquals(4, data.fetchChannels(data.buildCategoryRequest("live_streams", "-1")).getData().size());
        MovieInfo series = data.fetchAccountInfo(data.buildSeriesRequest("series_info", "201")).getData();
        assertEquals("Harbour Town", series.getDetail().getTitle());
        assertEquals(2, series.seasons.get(1).id);
        assertEquals("Low Tide", series.seasons.get(1).episodes.get(1).title);
    }

    @Test public void failuresComeBackAsErrors() {
        loginWithUser("alice", "wrong");
        ApiResult<?> refused = data.fetchVodCategories(data.buildModeRequest("vod_categories"));
        assertFalse(refused.isSuccess());
        assertEquals("Wrong code, user name or password", refused.getError());
        loginWithUser("alice", "secret5");
        assertFalse(data.fetchMovieInfo(data.buildModeRequest("no_such_list")).isSuccess());
        panel.stop();
        assertFalse(data.fetchVodCategories(data.buildModeRequest("vod_categories")).isSuccess());
    }

    @Test public void shortEpgStartsWithTheProgrammeOnAir() {
        data.setActiveCode("11223344");
        AccountInfo account = login();
        data.setUsername(account.getUsername());
        data.setPassword(account.getPassword());
        data.setPlayerApi(account.getPlayerApi());
        List<PlaylistItem> epg = data.fetchStreamInfo(data.buildShortEpgParams("1"), data.getPlayerApi())
                .getData().getEpgList();
        long now = System.currentTimeMillis() / 1000;
        assertEquals(4, epg.size());
        assertTrue(Long.parseLong(epg.get(0).getStartTimestamp()) <= now);
        assertTrue(Long.parseLong(epg.get(0).getStopTimestamp()) > now);
        assertEquals(epg.get(0).getStopTimestamp(), epg.get(1).getStartTimestamp());
        String title = new String(Base64.decode(epg.get(1).getTitle(), Base64.DEFAULT));
        assertTrue(List.of("Night Desk", "Morning News", "Midday Report", "Evening News").contains(title));

        data.setPassword("wrong");
        assertFalse(data.fetchStreamInfo(data.buildShortEpgParams("1"), data.getPlayerApi()).isSuccess());
    }
}
