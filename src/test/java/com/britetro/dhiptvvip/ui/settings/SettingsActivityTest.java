/*
 * Checks that the settings screen's navigation menu has an item that switches the expiry reminder
 * off and on. The test logs in against a local panel server, then reinstalls the reminder and
 * binds it to the host's data before it builds the activity. It lets the main looper run long
 * enough for the reminder overlay to appear, then drives the menu. Each choice is checked two
 * ways: the overlay is gone after switching off, and the stored preference follows every choice.
 */
package com.britetro.dhiptvvip.ui.settings;

import static com.britetro.dhiptvvip.ui.Host.login;
import static com.britetro.dhiptvvip.ui.Host.overlay;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.SharedPreferences;
import android.os.Looper;
import android.view.Menu;

import com.britetro.dhiptvvip.ui.Host;
import com.quanotec.fixes.ExpiryReminder;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import panel.PanelServer;

@RunWith(RobolectricTestRunner.class)
public class SettingsActivityTest {
    /**
     * Menu id that both the title lookup and choose() go through, so it must match the id the
     * settings activity gives the reminder item.
     */
    private static final int REMINDER_ITEM = 0x544F5002;

    /**
     * Opens the reminder item's choice dialog and clicks a row by position; in this test row 1
     * switches the reminder off and row 0 switches it on. The closed dialog shows that the click
     * was handled as a single choice.
     */
    private static void choose(Menu menu, int which) {
        menu.performIdentifierAction(REMINDER_ITEM, 0);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        shadowOf(dialog).clickOnItem(which);
        assertFalse(dialog.isShowing());
    }

    @Test public void theExpiryReminderItemTurnsTheReminderOffAndOn() throws Exception {
        PanelServer panel = Host.panel(json -> json);
        try {
            login("alice", "secret5");
            Host.reinstall(ExpiryReminder.class);
            ExpiryReminder.bind(Host.data());
            SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
            Menu menu = settings.binding.settingsNavigation.getMenu();
            assertEquals("Expiry reminder / تذكير الاشتراك", menu.findItem(REMINDER_ITEM).getTitle().toString());
            // The overlay is checked only after the main looper has run for 1.3 s, so anything the
            // reminder posted within that time has already run.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1300));
            assertNotNull(overlay(settings));

            // Each read uses a default that is the opposite of the expected value, so a missing
            // "enabled" key fails the assertion instead of passing by default.
            SharedPreferences prefs = RuntimeEnvironment.getApplication().getSharedPreferences("toptv-expiry-reminder", 0);
            choose(menu, 1);
            assertNull(overlay(settings));
            assertFalse(prefs.getBoolean("enabled", true));
            choose(menu, 0);
            assertTrue(prefs.getBoolean("enabled", false));
        } finally {
            panel.stop();
        }
    }
}
