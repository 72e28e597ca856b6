/*
 * Checks the panel message flow through PanelClient, whose private singleton state is read by
 * reflection. After a code login stores a token, the client polls the server. It shows message 1
 * in a dialog, marks "shown_1" in the "intro_panel" preferences and keeps "1" as the pending
 * acknowledgement. The next poll sends that acknowledgement, the server echoes it, and the pending
 * value becomes empty. Later polls open no new dialog. A message already marked as shown is only
 * acknowledged.
 */
package com.britetro.dhiptvvip.ui.home;

import static com.britetro.dhiptvvip.ui.Host.await;
import static com.britetro.dhiptvvip.ui.Host.login;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Looper;
import android.widget.TextView;

import com.britetro.dhiptvvip.ui.Host;
import com.quanotec.panel.PanelClient;

import java.lang.reflect.Field;
import java.time.Duration;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import panel.PanelServer;

@RunWith(RobolectricTestRunner.class)
public class PanelMessageTest {
    private PanelServer panel;

    @After public void stop() { panel.stop(); }

    private static Object state(String name) throws Exception {
        // state() reads a private field of the singleton held in PanelClient's static "instance".
        // This works only after reinstall has created that singleton.
        Field instance = PanelClient.class.getDeclaredField("instance");
        instance.setAccessible(true);
        Field field = PanelClient.class.getDeclaredField(name);
        field.setAccessible(true);
        return field.get(instance.get(null));
    }

    /** Lets the next poll run and waits until its answer is handled. */
    private static void poll(long afterMillis) throws Exception {
        // Moving the looper clock forward fires the scheduled poll. The wait then lasts until
        // "inFlight" is false, meaning the reply has been handled on the main thread.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(afterMillis));
        await(() -> {
            try { return !(Boolean) state("inFlight"); } catch (Exception e) { throw new AssertionError(e); }
        });
    }

    @Test public void aPanelMessageIsShownOnceThenAcknowledged() throws Exception {
        panel = Host.panel(json -> json);
        // The client is reinstalled before the login, so it belongs to this application and can
        // see the token the login stores.
        Host.reinstall(PanelClient.class);
        SharedPreferences prefs = RuntimeEnvironment.getApplication().getSharedPreferences("intro_panel", 0);
        login("11223344", "");
        assertFalse(prefs.getString("token", "").isEmpty());

        Robolectric.buildActivity(HomeActivity.class).setup();
        // 1.5 s of looper time is enough here for the first poll to run.
        poll(1500);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog.isShowing());
        assertEquals("Maintenance on Sunday from 02:00 to 03:00.",
            ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
        assertTrue(prefs.getBoolean("shown_1", false));
        assertEquals("1", state("ack"));
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();

        // the next poll acknowledges it; the panel echoes the ack, which clears it
        poll(15000);
        // The pending acknowledgement is now empty: the poll sent "1", and the echoed
        // acknowledgement cleared it.
        assertEquals("", state("ack"));
        poll(15000);
        // After a third poll, the latest dialog is still the same object, so the message was not
        // shown a second time.
        assertSame(dialog, ShadowAlertDialog.getLatestAlertDialog());
    }

    @Test public void aMessageAlreadyShownIsOnlyAcknowledged() throws Exception {
        panel = Host.panel(json -> json);
        Host.reinstall(PanelClient.class);
        SharedPreferences prefs = RuntimeEnvironment.getApplication().getSharedPreferences("intro_panel", 0);
        // "shown_1" is preset, so the client treats message 1 as already seen before the first
        // poll.
        prefs.edit().putBoolean("shown_1", true).commit();
        login("11223344", "");
        Robolectric.buildActivity(HomeActivity.class).setup();
        poll(1500);
        // A null latest dialog means no dialog was opened at all in this test.
        assertEquals(null, ShadowAlertDialog.getLatestAlertDialog());
        assertEquals("1", state("ack"));
    }
}
