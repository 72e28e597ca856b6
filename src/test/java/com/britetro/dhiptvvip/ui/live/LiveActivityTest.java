package com.britetro.dhiptvvip.ui.live;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.KeyEvent;
import android.widget.ListView;

import app.databinding.LiveViewDataBinding;
import app.remote.AppDataSource;

import com.britetro.dhiptvvip.QuickPlayerApp;
import com.quanotec.fixes.ModernEngine;
import com.quanotec.fixes.ModernLive;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;
import java.util.function.BooleanSupplier;

import model.CategoryItem;
import model.Channel;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import panel.PanelServer;

/** Live TV against the panel stand-in, logged in with the sample account "demo". */
@RunWith(RobolectricTestRunner.class)
public class LiveActivityTest {
    private final TimeZone zone = TimeZone.getDefault();
    private PanelServer panel;
    private AppDataSource data;
    private LiveActivity activity;
    private LiveViewDataBinding binding;

    @Before
    public void logIn() throws Exception {
        panel = PanelServer.startSample();
        data = ((QuickPlayerApp) RuntimeEnvironment.getApplication()).getDataManager();
        String base = panel.baseUrl();
        data.setServerHost(base);
        data.setHost(base);
        data.setActivationType(true);
        data.setActiveCode("11223344");
        data.setUsername("demo");
        data.setPassword("demo123");
        data.setUserAgent("QuickPlayer");
        data.setPlayerApi(base + "/player_api.php");
        data.setTimeZone("Europe/Berlin");
    }

    @After
    public void tearDown() {
        panel.stop();
        TimeZone.setDefault(zone);
    }

    private void open(String player) {
        ActivityController<LiveActivity> controller = Robolectric.buildActivity(LiveActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), LiveActivity.class).putExtra("id", player));
        activity = controller.setup().get();
        binding = activity.getViewDataBinding();
        await(() -> binding.channelsListView.getCount() > 0);
    }

    private static void await(BooleanSupplier done) {
        for (int i = 0; i < 1000 && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        assertTrue(done.getAsBoolean());
    }

    private void key(int code) {
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, code));
    }

    private List<String> names(ListView list) {
        List<String> names = new ArrayList<>();
        for (int i = 0; i < list.getCount(); i++) {
            Object item = list.getItemAtPosition(i);
            names.add(item instanceof Channel ? ((Channel) item).getName() : ((CategoryItem) item).getName());
        }
        return names;
    }

    /** The URI that the Media3 engine on the player view was given. */
    private String playing() throws Exception {
        Object session = ((Map<?, ?>) field(ModernLive.class, null, "sessions")).get(activity);
        ModernEngine engine = (ModernEngine) field(session.getClass(), session, "engine");
        return engine.player.getCurrentMediaItem().localConfiguration.uri.toString();
    }

    private static Object field(Class<?> type, Object owner, String name) throws Exception {
        Field field = type.getDeclaredField(name);
        field.setAccessible(true);
        return field.get(owner);
    }

    @Test
    public void opensListsPlaysAndZaps() throws Exception {
        open("EXOPlayer");
        assertEquals(List.of("All", "News", "Sports", "Private"), names(binding.categoriesListView));
        assertEquals(List.of("News One", "World News"), names(binding.channelsListView));
        assertTrue(playing(), playing().endsWith("/media/tone.wav?user=demo&pass=demo123&id=1"));
        assertEquals("001 |", binding.channelNumberText.getText().toString());
        assertEquals("News One", binding.channelNameText.getText().toString());
        assertEquals("News", binding.categoryNameText.getText().toString());

        key(KeyEvent.KEYCODE_DPAD_UP);
        assertTrue(playing().endsWith("id=2"));
        key(KeyEvent.KEYCODE_DPAD_UP);
        assertTrue(playing().endsWith("id=1"));
        key(KeyEvent.KEYCODE_DPAD_DOWN);
        assertEquals("002 |", binding.channelNumberText.getText().toString());
        assertTrue(playing().endsWith("id=2"));
        binding.channelsListView.performItemClick(null, 0, 0);
        assertTrue(playing().endsWith("id=1"));
    }
}
