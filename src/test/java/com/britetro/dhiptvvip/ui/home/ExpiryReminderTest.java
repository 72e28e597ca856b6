/*
 * Checks the subscription reminder overlay on the home screen. An account three days from expiry
 * gets the overlay once, about 1.3 s after home opens, and it goes away again within ten seconds.
 * It does not come back after a pause and resume followed by more than a minute of looper time. An
 * account far from expiry never gets it.
 */
package com.britetro.dhiptvvip.ui.home;

import static com.britetro.dhiptvvip.ui.Host.login;
import static com.britetro.dhiptvvip.ui.Host.overlay;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.britetro.dhiptvvip.ui.Host;
import com.quanotec.fixes.ExpiryReminder;

import java.time.Duration;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import panel.PanelServer;

@RunWith(RobolectricTestRunner.class)
public class ExpiryReminderTest {
    private PanelServer panel;

    @After public void stop() { panel.stop(); }

    /**
     * idleFor moves Robolectric's main-looper clock forward, so scheduled delays pass without
     * waiting in real time.
     */
    private static void idle(long millis) { shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis)); }

    @Test public void anAccountExpiringWithinFiveDaysIsRemindedOnceThatDay() throws Exception {
        panel = Host.panel(json -> json);
        login("alice", "secret5");
        // The reminder is reinstalled after the login, so it belongs to this test's application
        // and sees the account that was just stored.
        Host.reinstall(ExpiryReminder.class);
        ActivityController<HomeActivity> controller = Robolectric.buildActivity(HomeActivity.class).setup();
        HomeActivity home = controller.get();
        assertNull(overlay(home));
        idle(1300);
        assertTrue(overlay(home), overlay(home).contains("Your subscription expires in 3 days."));
        idle(10000);
        assertNull(overlay(home));
        // A pause and resume followed by 61.3 s must not bring the overlay back, because the
        // reminder is shown only once that day.
        controller.pause().resume();
        idle(61300);
        assertNull(overlay(home));
    }

    @Test public void anAccountFarFromItsExpiryIsNotReminded() throws Exception {
        panel = Host.panel(json -> json);
        login("11223344", "");
        Host.reinstall(ExpiryReminder.class);
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        idle(1300);
        assertNull(overlay(home));
    }
}
