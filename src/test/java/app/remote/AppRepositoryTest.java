/*
 * Checks the data manager that the application builds. It covers how request bodies are filled
 * from the stored login values, how a timeshift link is assembled, and that each setting reads
 * back under the key it was written to. Robolectric creates a new application for every test, so
 * the defaults asserted at the start of the last test are those of an untouched store.
 */
package app.remote;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.britetro.dhiptvvip.QuickPlayerApp;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The request builders and the settings, through the data manager that the app builds. */
@RunWith(RobolectricTestRunner.class)
public class AppRepositoryTest {
    /**
     * Taken from the application that Robolectric created for this test instance.
     */
    private final AppDataSource data = ((QuickPlayerApp) RuntimeEnvironment.getApplication()).getDataManager();

    /**
     * The first request is built while logged in by code, which is the default. The second is
     * built after code login has been switched off.
     */
    @Test public void requestsCarryTheCodeOrTheUserAndPassword() throws Exception {
        data.setActiveCode("11223344");
        data.setMacAddress("00:1A:2B");
        data.setToken("t-1");
        JSONObject code = data.buildModeRequest("login");
        assertEquals("11223344", code.getString("code"));
        // In code mode the body carries the code, serial, token and mode, but neither user nor
        // pass.
        assertFalse(code.has("user") || code.has("pass"));
        assertEquals("00:1A:2B", code.getString("sn"));
        assertEquals("t-1", code.getString("token"));
        assertEquals("login", code.getString("mode"));

        // false switches requests to user and password: the body then carries user and pass, and
        // its code field no longer holds the stored code.
        data.setActivationType(false);
        data.setUsername("alice");
        data.setPassword("secret5");
        // The category request adds the category id as catid next to the mode.
        JSONObject user = data.buildCategoryRequest("live_streams", "2");
        assertEquals("00000000", user.getString("code"));
        assertEquals("alice", user.getString("user"));
        assertEquals("secret5", user.getString("pass"));
        assertEquals("2", user.getString("catid"));
        assertEquals("live_streams", user.getString("mode"));
    }

    /**
     * The arguments come in the order id, duration, start, extension, but the path puts the start
     * before the duration. Here "7", "60", start and "ts" become /start/60/7.ts after the host,
     * user and password.
     */
    @Test public void timeshiftUrlPutsStartBeforeDuration() {
        data.setHost("http://host:80");
        data.setUsername("demo");
        data.setPassword("demo123");
        assertEquals("http://host:80/timeshift/demo/demo123/2026-12-16:10-00/60/7.ts",
                data.buildTimeshiftUrl("7", "60", "2026-12-16:10-00", "ts"));
    }

    /**
     * The first five asserts read the defaults: code login on, parental password 12345, an empty
     * PIN, and auto play and remember login both off.
     */
    @Test public void eachValueIsReadUnderTheKeyItIsSetUnder() {
        assertTrue(data.isLoggedInWithCode());
        assertEquals("12345", data.getParentalPassword());
        assertEquals("", data.getPin());
        assertFalse(data.isAutoPlay());
        assertFalse(data.getRememberLogin());
        data.setServerUrl("http://panel");
        data.setHost("http://streams");
        data.setActiveCode("55667788");
        data.setParentalPassword("0000");
        data.setPin("4321");
        data.setAutoPlay(true);
        assertEquals("http://panel", data.getServerUrl());
        // setHost is read back through getBaseUrl, and setActiveCode through getCode.
        assertEquals("http://streams", data.getBaseUrl());
        assertEquals("55667788", data.getCode());
        assertEquals("0000", data.getParentalPassword());
        assertEquals("4321", data.getPin());
        assertTrue(data.isAutoPlay());
        // checkPin always answers with a successful result whose data is the comparison, so a
        // wrong PIN gives false rather than an error.
        assertTrue(data.checkPin("4321").getData());
        assertFalse(data.checkPin("1234").getData());
        // A null PIN reads back as an empty string, never as null.
        data.setPin(null);
        assertEquals("", data.getPin());
    }
}
