/*
 * Drives the user settings screen under Robolectric. Each test stores the values it needs, then
 * opens the settings activity and takes the fragment from its container. It then presses views
 * through the fragment's binding and reads back toasts, dialogs and the stored values. The save
 * helper fills the three password fields and clicks save, so each call shows which rule the
 * fragment applied. The reset tests walk through the password prompt and then the confirm dialog,
 * one after the other.
 */
package app.presenter;

import static com.britetro.dhiptvvip.ui.Host.data;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.widget.EditText;
import android.widget.TextView;

import com.britetro.dhiptvvip.ui.Host;
import com.britetro.dhiptvvip.ui.intro.IntroActivity;
import com.britetro.dhiptvvip.ui.settings.SettingsActivity;
import com.quanotec.intro.independent.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class UserSettingsFragmentTest {
    /**
     * setup() runs the activity up to resumed, so the fragment has read the stored values by the
     * time it is returned. Values set before this call are what the screen shows at start.
     */
    private static UserSettingsFragment open() throws Exception {
        Host.fresh();
        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        return (UserSettingsFragment) settings.getSupportFragmentManager().findFragmentById(R.id.fragment_container);
    }

    /**
     * Returns the text of the newest toast. A click that showed no toast would therefore give back
     * the text of an earlier one.
     */
    private static String save(UserSettingsFragment fragment, String old, String password, String confirm) {
        fragment.binding.oldPasswordInput.setText(old);
        fragment.binding.newPasswordInput.setText(password);
        fragment.binding.confirmPasswordInput.setText(confirm);
        fragment.binding.savePasswordButton.performClick();
        return ShadowToast.getTextOfLatestToast();
    }

    /**
     * The switch starts from the stored flag, and each click writes the flipped value at once,
     * with no separate save step.
     */
    @Test public void theAutoPlayBoxShowsAndStoresTheSetting() throws Exception {
        data().setAutoPlay(true);
        UserSettingsFragment fragment = open();
        assertTrue(fragment.binding.autoPlaySwitch.isChecked());
        fragment.binding.autoPlaySwitch.performClick();
        assertFalse(data().isAutoPlay());
        fragment.binding.autoPlaySwitch.performClick();
        assertTrue(data().isAutoPlay());
    }

    /**
     * Each call passes one more rule than the call before it, so the messages show the order of
     * the checks: old password first, then either new field being empty, then length under 5, then
     * a mismatch.
     */
    @Test public void savingAPasswordChecksItsRulesInOrder() throws Exception {
        data().setPin("12345");
        UserSettingsFragment fragment = open();
        // The new fields are valid here, yet the empty old password is caught first.
        assertEquals("The old password is wrong", save(fragment, "", "abcde", "abcde"));
        assertEquals("The password must not be empty", save(fragment, "12345", "", "abcde"));
        assertEquals("The password must not be empty", save(fragment, "12345", "abcde", ""));
        // "abcd" has 4 characters, one short of the minimum of 5.
        assertEquals("The password needs at least 5 characters", save(fragment, "12345", "abcd", "abcd"));
        assertEquals("The passwords do not match", save(fragment, "12345", "abcde", "abcdf"));
        // The rejected saves leave the stored PIN and the typed text as they were, so the user can
        // correct a single field.
        assertEquals("12345", data().getPin());
        assertEquals("abcdf", fragment.binding.confirmPasswordInput.getText().toString());
        // Only a save that passes every check stores the new password as the PIN and empties all
        // three fields.
        assertEquals("Password saved", save(fragment, "12345", "abcde", "abcde"));
        assertEquals("abcde", data().getPin());
        assertEquals("", fragment.binding.oldPasswordInput.getText().toString());
        assertEquals("", fragment.binding.newPasswordInput.getText().toString());
        assertEquals("", fragment.binding.confirmPasswordInput.getText().toString());
    }

    /**
     * With a PIN set, reset first asks for it. A wrong entry shows a toast, closes the prompt and
     * keeps the credentials. The right entry leads to the confirm dialog, whose yes button clears
     * the user name and password to null and the PIN to an empty string, then starts the intro
     * screen.
     */
    @Test public void theResetAsksForThePasswordThenClearsTheCredentials() throws Exception {
        data().setPin("12345");
        data().setUsername("demo");
        data().setPassword("demo123");
        UserSettingsFragment fragment = open();
        fragment.binding.resetAppButton.performClick();
        // getLatestAlertDialog gives the newest dialog shown, so it has to be read right after
        // each click that opens one.
        AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) ask.findViewById(R.id.password)).setText("54321");
        ask.findViewById(R.id.enter_password).performClick();
        assertEquals("Wrong password", ShadowToast.getTextOfLatestToast());
        assertFalse(ask.isShowing());
        assertEquals("demo", data().getUsername());

        // The prompt closed after the wrong entry, so the button is pressed again to get a fresh
        // prompt.
        fragment.binding.resetAppButton.performClick();
        ask = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) ask.findViewById(R.id.password)).setText("12345");
        ask.findViewById(R.id.enter_password).performClick();
        AlertDialog reset = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Reset app", ((TextView) reset.findViewById(R.id.dialog_title)).getText().toString());
        reset.findViewById(R.id.yes_button).performClick();
        assertNull(data().getUsername());
        assertNull(data().getPassword());
        assertEquals("", data().getPin());
        // The started activity is read from the application's shadow.
        assertEquals(IntroActivity.class.getName(),
            shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getComponent().getClassName());
    }

    /**
     * When no PIN was stored first, the button skips the prompt and opens the confirm dialog
     * directly, and cancel just closes it.
     */
    @Test public void withoutAPasswordTheResetAsksNothing() throws Exception {
        UserSettingsFragment fragment = open();
        fragment.binding.resetAppButton.performClick();
        AlertDialog reset = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Reset app", ((TextView) reset.findViewById(R.id.dialog_title)).getText().toString());
        reset.findViewById(R.id.cancel_button).performClick();
        assertFalse(reset.isShowing());
    }
}
