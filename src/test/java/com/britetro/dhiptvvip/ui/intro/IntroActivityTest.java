/*
 * Tests the intro screen against the local PanelServer. Each test submits the form, either through
 * the login helper or by setting the bound fields directly, and then checks the result. It reads
 * what was stored in the data source, which screen was started, and the form state. The covered
 * cases are refusals, a code login, a user-name login with remember, a reply without a version
 * code, and an update. In the update case, a higher version code makes the screen queue a
 * DownloadManager request and hand the finished file to the installer instead of opening home.
 */
package com.britetro.dhiptvvip.ui.intro;

import static com.britetro.dhiptvvip.ui.Host.await;
import static com.britetro.dhiptvvip.ui.Host.data;
import static com.britetro.dhiptvvip.ui.Host.login;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Environment;
import android.text.method.PasswordTransformationMethod;
import android.view.View;

import com.britetro.dhiptvvip.ui.Host;
import com.britetro.dhiptvvip.ui.home.HomeActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;

import panel.PanelServer;

@RunWith(RobolectricTestRunner.class)
public class IntroActivityTest {
    private PanelServer panel;

    @After public void stop() { panel.stop(); }

    /**
     * This has the same behaviour as HomeActivityTest's helper: it consumes the next started
     * intent, or returns null.
     */
    private static Intent next() { return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity(); }

    @Test public void refusesAnEmptyCodeAndAWrongPasswordWithThePanelsMessage() throws Exception {
        panel = Host.panel(json -> json);
        // An empty code is refused with the panel's text, yet code mode stays on. A user name with
        // a wrong password is also refused and turns code mode off, so the mode follows the form
        // input even when the login fails.
        IntroActivity intro = login("", "");
        assertEquals("Wrong code, user name or password", intro.binding.activationMessage.getText().toString());
        assertTrue(data().isLoggedInWithCode());
        intro = login("alice", "wrong");
        assertEquals("Wrong code, user name or password", intro.binding.activationMessage.getText().toString());
        assertFalse(data().isLoggedInWithCode());
        assertFalse(intro.isFinishing());
        // No screen was started, and the intro is still open.
        assertNull(next());
        // the loading state is over: the form is back, the progress bar hidden
        assertEquals(View.VISIBLE, intro.binding.loginLayout.getVisibility());
        assertEquals(View.GONE, intro.binding.progressBar.getVisibility());
    }

    @Test public void codeLoginSavesTheAccountAndOpensHome() throws Exception {
        panel = Host.panel(json -> json);
        IntroActivity intro = Robolectric.buildActivity(IntroActivity.class).setup().get();
        intro.binding.codeEditText.setText("11223344");
        intro.binding.loginButton.performClick();
        // The loading flag is checked right after the click, before the looper runs the reply;
        // after the await it must be false again.
        assertTrue(intro.viewModel.getIsLoading().get());
        await(intro::isFinishing);
        assertEquals(HomeActivity.class.getName(), next().getComponent().getClassName());
        assertEquals(panel.baseUrl(), data().getBaseUrl());
        // These values come from the "demo" account that the sample catalogue gives to code
        // "11223344". The player API is the base URL followed by "/player_api.php".
        assertEquals("demo", data().getUsername());
        assertEquals("demo123", data().getPassword());
        assertEquals("Europe/Berlin", data().getTimeZone());
        assertEquals(panel.baseUrl() + "/player_api.php", data().getPlayerApi());
        assertFalse(data().getToken().isEmpty());
        // the device's MAC, stored when the screen opened, is shown and sent with the login
        assertTrue(data().getMacAddress(), data().getMacAddress().matches("([0-9a-f]{2}:){5}[0-9a-f]{2}"));
        assertEquals(data().getMacAddress(), intro.binding.macAddress.getText().toString());
        assertEquals(data().getMacAddress(), data().buildModeRequest("login").getString("mac"));
        assertFalse(intro.viewModel.getIsLoading().get());
        // The remember box was not ticked, so nothing is remembered.
        assertFalse(data().getRememberLogin());
    }

    @Test public void aReplyWithoutAVersionCodeOpensHome() throws Exception {
        // This removes the version-code pair from the reply. A reply without a version code still
        // leads to home rather than to an update.
        panel = Host.panel(json -> json.replace(", \"apk_ver_code\": \"0\"", ""));
        assertTrue(login("11223344", "").isFinishing());
        assertEquals(HomeActivity.class.getName(), next().getComponent().getClassName());
    }

    @Test public void userLoginIsRememberedForTheNextStart() throws Exception {
        panel = Host.panel(json -> json);
        IntroActivity intro = Robolectric.buildActivity(IntroActivity.class).setup().get();
        intro.binding.codeEditText.setText("alice");
        intro.binding.passwordEditText.setText("secret5");
        // The first click shows the password as plain text, with no transformation method. The
        // second click masks it again, so the box toggles.
        intro.binding.showPassCheckbox.performClick();
        assertNull(intro.binding.passwordEditText.getTransformationMethod());
        intro.binding.showPassCheckbox.performClick();
        assertTrue(intro.binding.passwordEditText.getTransformationMethod() instanceof PasswordTransformationMethod);
        intro.binding.rememberCheckBox.performClick();
        intro.binding.loginButton.performClick();
        await(intro::isFinishing);
        assertEquals(HomeActivity.class.getName(), next().getComponent().getClassName());
        // A user-name login leaves code mode off.
        assertFalse(data().isLoggedInWithCode());

        // A new intro screen fills the form and the box from what the remembered login stored.
        IntroActivity again = Robolectric.buildActivity(IntroActivity.class).setup().get();
        assertTrue(again.binding.rememberCheckBox.isChecked());
        assertEquals("alice", again.binding.codeEditText.getText().toString());
        assertEquals("secret5", again.binding.passwordEditText.getText().toString());
    }

    @Test public void aNewerVersionIsDownloadedAndHandedToTheInstaller() throws Exception {
        // The regular expression finds the empty update URL followed by version "0", with any
        // whitespace between them. It replaces them with a URL on the server and version "2". The
        // URI asserted below shows "{base}" arriving as the server's base URL.
        panel = Host.panel(json -> json.replaceFirst("\"update_url\": \"\",\\s*\"apk_ver_code\": \"0\"",
            "\"update_url\": \"{base}/media/update.apk\", \"apk_ver_code\": \"2\""));
        // as on a device, the public Downloads folder lies in the external storage
        ShadowEnvironment.setExternalStorageDirectory(
            Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS).getParentFile().toPath());
        IntroActivity intro = Robolectric.buildActivity(IntroActivity.class).setup().get();
        intro.binding.codeEditText.setText("11223344");
        intro.binding.loginButton.performClick();
        DownloadManager downloads = (DownloadManager) intro.getSystemService(Context.DOWNLOAD_SERVICE);
        // The login reply announces a newer version, so one download is queued, and the intro
        // neither finishes nor starts home.
        await(() -> shadowOf(downloads).getRequestCount() == 1);
        assertFalse(intro.isFinishing());
        assertNull(next());
        // This is the only queued download, so the first row of an unfiltered query holds its id.
        Cursor queued = downloads.query(new DownloadManager.Query());
        queued.moveToFirst();
        long id = queued.getLong(queued.getColumnIndex(DownloadManager.COLUMN_ID));
        DownloadManager.Request request = shadowOf(downloads).getRequest(id);
        assertEquals(panel.baseUrl() + "/media/update.apk", shadowOf(request).getUri().toString());

        // Marking the request successful and broadcasting ACTION_DOWNLOAD_COMPLETE with its id is
        // what makes the intro start the installer and finish.
        shadowOf(request).setStatus(DownloadManager.STATUS_SUCCESSFUL);
        intro.sendBroadcast(new Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE).putExtra(DownloadManager.EXTRA_DOWNLOAD_ID, id));
        await(intro::isFinishing);
        Intent install = next();
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        // The file is offered through the app's content provider with a read grant, so the
        // installer can open it without file access.
        assertEquals("content://com.quanotec.intro.independent.provider/downloads/update.apk", install.getDataString());
        assertTrue((install.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
    }
}
