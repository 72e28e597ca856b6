/*
 * Drives the home screen's menu after real logins against the local PanelServer. Each menu item is
 * clicked, and the started intent, dialog or toast is checked. A logout followed by a login to a
 * second catalogue shows that Live TV reloads its lists for the new account. A second test shows
 * that the home screen's account flag and status views follow the stored expiry of whichever
 * account logged in last.
 */
package com.britetro.dhiptvvip.ui.home;

import static com.britetro.dhiptvvip.ui.Host.await;
import static com.britetro.dhiptvvip.ui.Host.data;
import static com.britetro.dhiptvvip.ui.Host.login;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import app.databinding.LayoutBindingBase;

import com.britetro.dhiptvvip.ui.Host;
import com.britetro.dhiptvvip.ui.archive.ArchiveActivity;
import com.britetro.dhiptvvip.ui.intro.IntroActivity;
import com.britetro.dhiptvvip.ui.live.LiveActivity;
import com.britetro.dhiptvvip.ui.movies.MoviesActivity;
import com.britetro.dhiptvvip.ui.series.SeriesActivity;
import com.britetro.dhiptvvip.ui.settings.SettingsActivity;
import com.quanotec.fixes.ExpiryPolicy;
import com.quanotec.intro.independent.R;

import java.util.List;
import java.util.TimeZone;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import panel.PanelServer;

@RunWith(RobolectricTestRunner.class)
public class HomeActivityTest {
    private PanelServer panel;

    /**
     * The default zone is saved when the test object is built and restored in stop(). Opening Live
     * TV can change the JVM default zone; LiveActivityTest shows it set to the panel's zone.
     */
    private final TimeZone zone = TimeZone.getDefault();

    @After public void stop() {
        panel.stop();
        TimeZone.setDefault(zone);
    }

    /** Opens Live TV as the menu's intent does and gives the names of the channels it lists. */
    private static List<String> liveChannels(Intent intent) throws Exception {
        ListView list = Robolectric.buildActivity(LiveActivity.class, intent).setup().get()
            .getViewDataBinding().channelsListView;
        await(() -> list.getCount() > 0);
        return Host.names(list);
    }

    /**
     * getNextStartedActivity removes the intent from Robolectric's queue and returns null when
     * none is left. Calling it therefore also discards an intent.
     */
    private static Intent next() { return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity(); }

    private static void opens(View item, Class<?> screen) {
        item.performClick();
        // The menu may start an activity, but the test checks only the target class; extras are
        // checked only for Live TV.
        assertEquals(screen.getName(), next().getComponent().getClassName());
    }

    @Test public void eachMenuItemDoesItsJob() throws Exception {
        panel = Host.panel(json -> json);
        login("11223344", "");
        // This drops the HomeActivity intent that the login started, so later next() calls see
        // only what the menu starts.
        next();
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        LayoutBindingBase menu = home.binding;
        // The first child of a menu item is its label.
        assertEquals("Live TV", ((TextView) menu.liveTvMenuItem.getChildAt(0)).getText().toString());
        menu.liveTvMenuItem.performClick();
        Intent live = next();
        assertEquals(LiveActivity.class.getName(), live.getComponent().getClassName());
        // The Live TV item passes the player id in the "id" extra. This same intent is later
        // replayed by liveChannels, both before and after the account changes.
        assertEquals("EXOPlayer", live.getStringExtra("id"));
        opens(menu.moviesMenuItem, MoviesActivity.class);
        opens(menu.seriesMenuItem, SeriesActivity.class);
        opens(menu.archiveMenuItem, ArchiveActivity.class);
        opens(menu.settingsMenuItem, SettingsActivity.class);

        menu.accountMenuItem.performClick();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("User: 11223344", ((TextView) dialog.findViewById(R.id.tv_userCode)).getText().toString());
        // The expected date is built with the same ExpiryPolicy parse and format as the screen, so
        // the test does not depend on the stored format or the zone.
        assertEquals("Expires: " + ExpiryPolicy.date(ExpiryPolicy.parse(data().getExpire())),
            ((TextView) dialog.findViewById(R.id.tv_expireDate)).getText().toString());
        assertEquals("MAC: " + data().getMacAddress(),
            ((TextView) dialog.findViewById(R.id.tv_macAddress)).getText().toString());
        assertEquals("Version: 1.0", ((TextView) dialog.findViewById(R.id.tv_version)).getText().toString());
        dialog.dismiss();

        menu.refreshMenuItem.performClick();
        // The refresh toast is checked at once, while the update check's toast comes from a
        // network reply and has to be awaited.
        assertEquals("Lists refreshed", ShadowToast.getTextOfLatestToast());
        menu.updateCheckMenuItem.performClick();
        await(() -> "The app is up to date".equals(ShadowToast.getTextOfLatestToast()));

        // Live TV caches the first account's lists; log out drops them
        assertEquals(List.of("News One", "World News"), liveChannels(live));
        opens(menu.logOutMenuItem, IntroActivity.class);
        // Logging out clears the stored password.
        assertNull(data().getPassword());
        assertTrue(home.isFinishing());
        // the next account loads its own lists: here the panel gives it other channels
        panel.stop();
        // This starts a new server whose first channel is renamed. The old intent is replayed, so
        // if the cache had survived the logout, "News One" would still be listed.
        panel = Host.panel(json -> json.replace("News One", "Alice News"));
        login("alice", "secret5");
        // This consumes the HomeActivity intent from the second login.
        next();
        assertEquals(List.of("Alice News", "World News"), liveChannels(live));

        HomeActivity other = Robolectric.buildActivity(HomeActivity.class).setup().get();
        other.binding.exitMenuItem.performClick();
        assertTrue(other.isFinishing());
    }

    @Test public void theExpiresSoonStateFollowsTheStoredExpiry() throws Exception {
        panel = Host.panel(json -> json);
        login("alice", "secret5");
        HomeActivity soon = Robolectric.buildActivity(HomeActivity.class).setup().get();
        // After a login with the user-name account, which expires soon, the view model's account
        // flag is true and the validity badge is shown, while the status layout is hidden.
        assertTrue(soon.viewModel.getAccount().get());
        assertEquals(View.VISIBLE, soon.binding.accountValid.getVisibility());
        assertEquals(View.VISIBLE, ((View) soon.binding.accountValid.getParent()).getVisibility());
        assertEquals(View.GONE, soon.binding.accountStatusLayout.getVisibility());

        // Logging in again replaces the stored account, and a new HomeActivity reads the new
        // expiry, so the views are reversed.
        login("11223344", "");
        HomeActivity later = Robolectric.buildActivity(HomeActivity.class).setup().get();
        assertFalse(later.viewModel.getAccount().get());
        assertEquals(View.GONE, ((View) later.binding.accountValid.getParent()).getVisibility());
        assertEquals(View.VISIBLE, later.binding.accountStatusLayout.getVisibility());
    }
}
