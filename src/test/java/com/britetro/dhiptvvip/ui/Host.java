/*
 * Shared helpers for the Robolectric screen tests. A test first calls panel(), which clears the
 * lifecycle factory, starts a PanelServer from the bundled catalogue and points both the data
 * manager and the "intro_panel" preferences at it. It then usually calls login(), which drives the
 * real intro screen. Network replies arrive on worker threads and are posted to the main looper,
 * so await() is how every test waits for them. names(), overlay() and reinstall() read list
 * contents, find a window overlay, and reset singletons that would otherwise outlive one test's
 * application.
 */
package com.britetro.dhiptvvip.ui;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import androidx.lifecycle.ViewModelProvider;

import app.remote.AppDataSource;

import com.britetro.dhiptvvip.QuickPlayerApp;
import com.britetro.dhiptvvip.ui.intro.IntroActivity;
import com.quanotec.intro.independent.R;

import java.io.InputStream;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;
import java.util.function.UnaryOperator;

import model.CategoryItem;
import model.Channel;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import panel.PanelServer;

/** The host side of the screen tests: the panel stand-in, logins through the intro screen, waits. */
public final class Host {
    private Host() { }

    /**
     * Drops the view-model factory that lifecycle keeps process-wide: it would still hold an
     * earlier test's application, and so its data manager.
     */
    public static void fresh() throws Exception {
        // The static "sInstance" field is cleared by reflection. The next factory lookup then
        // builds a new factory for the current application, so view models do not reach an earlier
        // application's data manager.
        Field factory = ViewModelProvider.AndroidViewModelFactory.class.getDeclaredField("sInstance");
        factory.setAccessible(true);
        factory.set(null, null);
    }

    /**
     * Starts the stand-in with the sample catalogue, edited, and points the app's panel URL and
     * PanelClient's message URL at it.
     */
    public static PanelServer panel(UnaryOperator<String> edit) throws Exception {
        // This runs before anything else, so view models created after the server starts are bound
        // to this test's application.
        fresh();
        try (InputStream in = PanelServer.class.getResourceAsStream("/panel/catalogue.json")) {
            // The edit lets a test change the catalogue text before it is served. For example,
            // json -> json.replace("News One", "Alice News") renames a channel, and json -> json
            // leaves the catalogue as it is.
            String json = edit.apply(new String(in.readAllBytes(), StandardCharsets.UTF_8));
            PanelServer server = PanelServer.start(new java.io.ByteArrayInputStream(json.getBytes(StandardCharsets.UTF_8)));
            // The URL goes into two places: the data source, and the "intro_panel" preferences
            // that the message client reads. commit() writes synchronously, so the value is stored
            // before this method returns.
            data().setServerUrl(server.baseUrl());
            RuntimeEnvironment.getApplication().getSharedPreferences("intro_panel", 0).edit()
                .putString("url", server.baseUrl()).commit();
            return server;
        }
    }

    public static AppDataSource data() {
        return ((QuickPlayerApp) RuntimeEnvironment.getApplication()).getDataManager();
    }

    /** Runs the main looper until the condition holds: worker threads post their results there. */
    public static void await(BooleanSupplier done) throws InterruptedException {
        // The loop runs at most 1000 rounds of a 5 ms sleep, about five seconds of real time. The
        // sleep lets worker threads progress, and idle() then runs whatever they posted. The
        // condition is checked before each round, so one that already holds costs nothing.
        for (int i = 0; i < 1000 && !done.getAsBoolean(); i++) {
            Thread.sleep(5);
            shadowOf(Looper.getMainLooper()).idle();
        }
        // The condition is checked once more, so a condition that became true during the last idle
        // still passes; otherwise the test fails with "timed out".
        assertTrue("timed out", done.getAsBoolean());
    }

    /** The names of the channels or categories that a list shows. */
    public static List<String> names(ListView list) {
        List<String> names = new ArrayList<>();
        for (int i = 0; i < list.getCount(); i++) {
            Object item = list.getItemAtPosition(i);
            // Any item that is not a Channel is cast to CategoryItem, so a list holding another
            // type throws ClassCastException.
            names.add(item instanceof Channel ? ((Channel) item).getName() : ((CategoryItem) item).getName());
        }
        return names;
    }

    /** Logs in on a fresh intro screen with the code (or user name) and password given. */
    public static IntroActivity login(String code, String password) throws InterruptedException {
        // setup() takes the activity through create, start and resume, so its views exist before
        // the fields are filled.
        IntroActivity intro = Robolectric.buildActivity(IntroActivity.class).setup().get();
        ((TextView) intro.findViewById(R.id.code_editText)).setText(code);
        ((TextView) intro.findViewById(R.id.password_editText)).setText(password);
        intro.findViewById(R.id.login_button).performClick();
        // A login ends either with the intro finishing, which means success, or with text in the
        // activation message, which means refusal. Waiting for either lets tests of both outcomes
        // share this helper.
        await(() -> intro.isFinishing() || ((TextView) intro.findViewById(R.id.activation_message)).length() > 0);
        return intro;
    }

    /** Drops a com.quanotec helper's process-wide instance (left from an earlier test's app) and installs it again. */
    public static void reinstall(Class<?> helper) throws Exception {
        // The helper class must have a static field "instance" and a public static
        // install(Application). Otherwise the reflection throws, and the calling test fails.
        Field instance = helper.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, null);
        helper.getMethod("install", Application.class).invoke(null, RuntimeEnvironment.getApplication());
    }

    /** The text of the expiry reminder's overlay on the activity's window, or null. */
    public static String overlay(Activity activity) {
        // Only the decor view's direct children are searched, so the reminder is found only if it
        // is added there as a TextView whose text starts with "Subscription reminder".
        ViewGroup decor = (ViewGroup) activity.getWindow().getDecorView();
        for (int i = 0; i < decor.getChildCount(); i++) {
            View child = decor.getChildAt(i);
            if (child instanceof TextView && ((TextView) child).getText().toString().startsWith("Subscription reminder"))
                return ((TextView) child).getText().toString();
        }
        return null;
    }
}
