/*
 * Runs the app's download service and download tracker against a sample server from PanelServer,
 * adding one file the server has and one it lacks. Before each test the network is marked as
 * validated and retries are turned off, so each download settles quickly. After each test the
 * server stops, the download manager is released, and the static helper map is cleared. The add
 * helper delivers the start intent to a single service controller and then pumps the main looper
 * until the manager is idle, so the notifications and the tracker are up to date when the asserts
 * run.
 */
package com.britetro.dhiptvvip;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.net.ConnectivityManager;
import android.net.NetworkCapabilities;
import android.net.Uri;
import android.os.Looper;

import com.britetro.dhiptvvip.utils.AppDownloadService;
import com.google.android.exoplayer2.offline.DownloadRequest;
import com.google.android.exoplayer2.offline.DownloadService;
import com.google.android.exoplayer2.ui.R;
import com.google.android.exoplayer2.util.Util;

import java.util.Map;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowNetworkCapabilities;
import org.robolectric.util.ReflectionHelpers;

import panel.PanelServer;

@RunWith(RobolectricTestRunner.class)
public class DownloadsTest {
    private PanelServer panel;
    private QuickPlayerApp app;
    private ServiceController<AppDownloadService> service;

    @Before public void start() throws Exception {
        panel = PanelServer.startSample();
        app = (QuickPlayerApp) RuntimeEnvironment.getApplication();
        // The host's network counts as validated internet, which DownloadManager requires.
        ConnectivityManager connectivity = app.getSystemService(ConnectivityManager.class);
        NetworkCapabilities capabilities = ShadowNetworkCapabilities.newInstance();
        shadowOf(capabilities).addCapability(NetworkCapabilities.NET_CAPABILITY_VALIDATED);
        shadowOf(connectivity).setNetworkCapabilities(connectivity.getActiveNetwork(), capabilities);
        // A missing file fails at once instead of after the default five retries.
        app.getDownloadManager().setMinRetryCount(0);
    }

    /** DownloadService keeps its helper per class in a static map, while each test has a new app. */
    @After public void stop() {
        panel.stop();
        app.getDownloadManager().release();
        ReflectionHelpers.<Map<?, ?>>getStaticField(DownloadService.class, "downloadManagerHelpers").clear();
    }

    /** A download of the panel's media file, or of a file it lacks, with a text as its data. */
    private DownloadRequest request(String path) {
        // The path serves as the request id, so each path is its own download. The data bytes
        // become the notification's big text, which the tests read back.
        return new DownloadRequest.Builder(path, Uri.parse(panel.baseUrl() + "/media/" + path))
            .setData(Util.getUtf8Bytes("Clip " + path)).build();
    }

    /** Adds the download the way the host delivers it: the started intent reaches the service. */
    private void add(DownloadRequest request) throws InterruptedException {
        // false means no foreground start: the intent goes out through startService, and the
        // shadow records it instead of running it.
        DownloadService.sendAddDownload(app, AppDownloadService.class, request, false);
        // The first add builds and creates the service, and later adds reuse it with the new
        // intent, so both downloads pass through one service instance.
        service = service == null
            ? Robolectric.buildService(AppDownloadService.class, shadowOf(app).getNextStartedService()).create()
            : service.withIntent(shadowOf(app).getNextStartedService());
        // Hands the intent to onStartCommand with flags 0 and start id 1.
        service.startCommand(0, 1);
        // Polls at most 500 times with a 20 ms sleep, about ten seconds, and stops as soon as the
        // manager is idle. Idling the main looper in between lets the manager's main-thread
        // callbacks run, so its idle state can change.
        for (int i = 0; i < 500 && !app.getDownloadManager().isIdle(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        // One more pass runs the tasks posted when the manager became idle.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * String.valueOf turns a missing extra into the text "null" instead of throwing.
     */
    private static String text(Notification notification, String key) {
        return String.valueOf(notification.extras.getCharSequence(key));
    }

    /**
     * The notifications of finished downloads here take ids counting up from 2: the completed
     * download gets 2, the failed one 3, each with its request's data as big text.
     */
    @Test public void serviceNotifiesCompletedThenFailedDownloadsFromId2() throws Exception {
        add(request("tone.wav?id=1"));
        add(request("missing.wav"));
        NotificationManager notifications = app.getSystemService(NotificationManager.class);
        Notification done = shadowOf(notifications).getNotification(2);
        Notification failed = shadowOf(notifications).getNotification(3);
        assertEquals(app.getString(R.string.exo_download_completed), text(done, Notification.EXTRA_TITLE));
        assertEquals("Clip tone.wav?id=1", text(done, Notification.EXTRA_BIG_TEXT));
        assertEquals(app.getString(R.string.exo_download_failed), text(failed, Notification.EXTRA_TITLE));
        assertEquals("Clip missing.wav", text(failed, Notification.EXTRA_BIG_TEXT));
    }

    /**
     * getDownloadRequest gives the request back by URI only for a download that completed. The
     * failed download and a URI that was never added, which differs only in its id query, both
     * give null.
     */
    @Test public void trackerGivesTheRequestOfCompletedDownloadsOnly() throws Exception {
        DownloadTracker tracker = app.getDownloadTracker();
        DownloadRequest tone = request("tone.wav?id=1"), missing = request("missing.wav");
        add(tone);
        add(missing);
        assertEquals(tone, tracker.getDownloadRequest(tone.uri));
        assertNull(tracker.getDownloadRequest(missing.uri));
        assertNull(tracker.getDownloadRequest(Uri.parse(panel.baseUrl() + "/media/tone.wav?id=2")));
    }
}
