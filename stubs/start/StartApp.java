package start;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.databinding.ViewDataBinding;

import app.databinding.IntroViewDataBinding;
import app.databinding.LayoutBindingBase;
import app.databinding.LiveViewDataBinding;

import base.BaseActivity;

import com.britetro.dhiptvvip.QuickPlayerApp;
import com.quanotec.fixes.ModernLive;

import java.time.Duration;
import java.util.function.BooleanSupplier;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import panel.PanelServer;

/**
 * The README's start command (host part only, not in the plain test run): starts the panel
 * stand-in with its sample catalogue, points the app's settings at it, launches the manifest's
 * launcher activity under Robolectric, logs in with the sample code and walks on to the home
 * screen and Live TV, printing what each screen shows. Everything it starts is the app's own code.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {
    @Test
    public void run() throws Exception {
        PanelServer panel = PanelServer.startSample();
        try {
            Application app = RuntimeEnvironment.getApplication();
            ((QuickPlayerApp) app).getDataManager().setServerUrl(panel.baseUrl());
            app.getSharedPreferences("intro_panel", 0).edit().putString("url", panel.baseUrl()).commit();

            Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
            Activity intro = open(launch);
            print("Intro screen", intro);
            IntroViewDataBinding login = binding(intro);
            System.out.println("> LOGIN with an empty code");
            login.loginButton.performClick();
            await(() -> login.activationMessage.length() > 0, intro);
            print("Intro screen", intro);
            login.codeEditText.setText("11223344");
            System.out.println("> code 11223344, LOGIN");
            login.loginButton.performClick();
            await(() -> shadowOf(intro).peekNextStartedActivity() != null, intro);

            Activity home = open(shadowOf(intro).getNextStartedActivity());
            print("Home screen", home);
            LayoutBindingBase menu = binding(home);
            System.out.println("> Live TV");
            menu.liveTvMenuItem.performClick();
            await(() -> shadowOf(home).peekNextStartedActivity() != null, home);

            Activity live = open(shadowOf(home).getNextStartedActivity());
            LiveViewDataBinding screen = binding(live);
            await(() -> screen.channelsListView.getCount() > 0 && screen.currentProgramText.length() > 0, live);
            print("Live TV screen", live);
            System.out.println("Playing channel: " + screen.channelNumberText.getText() + " "
                    + screen.channelNameText.getText() + " on " + ModernLive.info(live));
        } finally {
            panel.stop();
        }
    }

    private static Activity open(Intent intent) throws ClassNotFoundException {
        Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    @SuppressWarnings("unchecked")
    private static <T extends ViewDataBinding> T binding(Activity activity) {
        return (T) ((BaseActivity<?, ?>) activity).getViewDataBinding();
    }

    private static void await(BooleanSupplier done, Activity activity) throws InterruptedException {
        // The main looper's clock moves on with real time, so delayed steps (the EPG after 1.5 s) run.
        for (int i = 0; i < 1500 && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
            Thread.sleep(10);
        }
        if (!done.getAsBoolean()) {
            print("Stuck on", activity);
            throw new AssertionError("the screen did not move on");
        }
    }

    private static void print(String title, Activity activity) {
        shadowOf(Looper.getMainLooper()).idle();
        System.out.println("== " + title + " (" + activity.getClass().getSimpleName() + ")");
        texts(activity.getWindow().getDecorView());
    }

    private static void texts(View view) {
        if (!view.isShown()) return;
        if (view instanceof TextView) {
            TextView text = (TextView) view;
            if (text.length() > 0) System.out.println("  " + text.getText().toString().trim());
            else if (text.getHint() != null) System.out.println("  [" + text.getHint() + "]");
        }
        if (view instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) texts(((ViewGroup) view).getChildAt(i));
    }
}
