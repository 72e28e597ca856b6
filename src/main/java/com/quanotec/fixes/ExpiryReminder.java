/*
 * Registered once as activity lifecycle callbacks. Each resume schedules a poll that runs every
 * minute while that activity stays in front. The poll reads the expiry through a repository object
 * by reflection and, when ExpiryPolicy finds it due, adds a temporary text view to the activity's
 * decor view. Shared preferences hold the on/off flag and, per account and raw expiry value, the
 * last date shown. All scheduling goes through one main-thread handler.
 */
package com.quanotec.fixes;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;
import android.widget.Toast;

import java.lang.ref.WeakReference;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.TimeZone;

/**
 * Shows a bilingual subscription expiry reminder centred over the foreground activity,
 * at most once a day per account and expiry value, and adds an on/off option
 * to the player menu.
 */
public final class ExpiryReminder implements Application.ActivityLifecycleCallbacks {
    /**
     * Set by the first install; later installs do nothing, and settings and its dialog lambdas
     * reach the preferences through it.
     */
    private static ExpiryReminder instance;
    private final Application app;
    private final Handler handler = new Handler(Looper.getMainLooper());
    /**
     * The most recently resumed activity; weak so it is never kept alive, and cleared when it
     * pauses.
     */
    private WeakReference<Activity> foreground = new WeakReference<>(null);
    /**
     * Set by bind or replaced when the home activity is checked; it stays set for other screens.
     */
    private Object repo;
    /**
     * At most one overlay at a time; show replaces the previous one.
     */
    private View overlay;

    private final Runnable hide = this::removeOverlay;
    /**
     * Re-posts itself only while a foreground activity exists, so clearing foreground on pause
     * ends the loop.
     */
    private final Runnable poll = new Runnable() {
        @Override public void run() {
            Activity activity = foreground.get();
            if (activity != null) {
                check(activity);
                handler.postDelayed(this, 60000L);
            }
        }
    };

    private ExpiryReminder(Application app) { this.app = app; }

    public static void install(Application app) {
        if (instance == null) {
            instance = new ExpiryReminder(app);
            app.registerActivityLifecycleCallbacks(instance);
        }
    }

    public static void bind(Object repository) {
        if (instance != null) instance.repo = repository;
    }

    private SharedPreferences prefs() {
        return app.getSharedPreferences("toptv-expiry-reminder", Application.MODE_PRIVATE);
    }

    private static Object field(Object owner, String name) throws Exception {
        for (Class<?> type = owner.getClass(); type != null; type = type.getSuperclass()) {
            try {
                Field field = type.getDeclaredField(name);
                field.setAccessible(true);
                return field.get(owner);
            } catch (NoSuchFieldException ignored) { }
        }
        throw new NoSuchFieldException(name);
    }

    /**
     * getMethod finds public no-argument methods, inherited ones included; the call's return value
     * is passed back.
     */
    private static Object call(Object owner, String name) throws Exception {
        Method method = owner.getClass().getMethod(name);
        method.setAccessible(true);
        return method.invoke(owner);
    }

    private void check(Activity activity) {
        // Reminders default to on until the user turns them off.
        if (!prefs().getBoolean("enabled", true)) return;
        if (activity.isFinishing() || activity.isDestroyed()) return;
        try {
            if (activity.getClass().getName().endsWith(".home.HomeActivity"))
                repo = call(field(activity, "viewModel"), "getDataManager");
            if (repo == null) return;
            String raw = (String) call(repo, "getExpire");
            long expiry = ExpiryPolicy.parse(raw);
            long now = System.currentTimeMillis();
            int days = ExpiryPolicy.remaining(expiry, now, TimeZone.getDefault());
            // Unparsable or unknown expiry values are not due either, so nothing is shown.
            if (!ExpiryPolicy.due(days)) return;

            // The key combines base URL, username and the raw expiry string. Another account, or a
            // changed expiry value, is reminded again the same day.
            String account = call(repo, "getBaseUrl") + ":" + call(repo, "getUsername");
            String key = "shown:" + account + ":" + raw;
            String today = ExpiryPolicy.date(now);
            if (today.equals(prefs().getString(key, ""))) return;
            show(activity, ExpiryPolicy.message(days, expiry));
            // Recorded only after show returns; if show throws, nothing is saved and the next poll
            // retries.
            prefs().edit().putString(key, today).apply();
        } catch (Exception exception) {
            Log.w("TopTvExpiry", "Cannot read expiry", exception);
        }
    }

    private void show(Activity activity, String message) {
        removeOverlay();
        // Added to the decor view so the message sits above the activity's content, centred by the
        // layout gravity.
        FrameLayout root = (FrameLayout) activity.getWindow().getDecorView();
        TextView text = new TextView(activity);
        text.setText(message);
        text.setTextColor(Color.WHITE);
        text.setTextSize(19);
        text.setGravity(Gravity.CENTER);
        text.setTextDirection(View.TEXT_DIRECTION_FIRST_STRONG);
        int pad = Math.round(18 * activity.getResources().getDisplayMetrics().density);
        text.setPadding(pad, pad, pad, pad);
        GradientDrawable background = new GradientDrawable();
        background.setColor(0xF21A2332);
        background.setCornerRadius(14 * activity.getResources().getDisplayMetrics().density);
        background.setStroke(Math.round(2 * activity.getResources().getDisplayMetrics().density),
            0xFFFFCD62);
        text.setBackground(background);
        // Neither focusable nor clickable, so remote navigation and touches keep reaching the
        // screen beneath.
        text.setFocusable(false);
        text.setClickable(false);
        text.setElevation(32 * activity.getResources().getDisplayMetrics().density);

        // 620 dp wide, but never wider than the screen minus 32 dp: at density 2 on a 1280 px
        // screen that is min(1240, 1216) = 1216 px.
        int width = Math.min(Math.round(620 * activity.getResources().getDisplayMetrics().density),
            activity.getResources().getDisplayMetrics().widthPixels
            - Math.round(32 * activity.getResources().getDisplayMetrics().density));
        root.addView(text, new FrameLayout.LayoutParams(width,
            ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER));
        overlay = text;
        handler.postDelayed(hide, ExpiryPolicy.DISPLAY_MS);
    }

    private void removeOverlay() {
        handler.removeCallbacks(hide);
        if (overlay != null) {
            // Detached only if it still has a parent; the reference is dropped either way.
            if (overlay.getParent() instanceof ViewGroup)
                ((ViewGroup) overlay.getParent()).removeView(overlay);
            overlay = null;
        }
    }

    /**
     * Installs on demand, then appends an item to the menu of the activity's settingsNavigation
     * view. The dialog's choice 0 means on and 1 means off.
     */
    public static void settings(Activity activity) {
        if (instance == null) install(activity.getApplication());
        try {
            Object menu = field(field(activity, "binding"), "settingsNavigation");
            MenuItem item = ((Menu) call(menu, "getMenu")).add(0x544F5001, 0x544F5002,
                100, "Expiry reminder / تذكير الاشتراك");
            item.setIcon(android.R.drawable.ic_lock_idle_alarm);
            item.setOnMenuItemClickListener(ignored -> {
                boolean enabled = instance.prefs().getBoolean("enabled", true);
                new AlertDialog.Builder(activity,
                    android.R.style.Theme_DeviceDefault_Dialog_Alert)
                    .setTitle("Expiry reminder / تذكير الاشتراك")
                    .setSingleChoiceItems(new String[] {
                        "On — تشغيل", "Off — إيقاف"
                    }, enabled ? 0 : 1, (dialog, which) -> {
                        // Turning off hides any current overlay. Turning on checks at once, still
                        // subject to the once-a-day key.
                        instance.prefs().edit().putBoolean("enabled", which == 0).apply();
                        if (which == 1) instance.removeOverlay();
                        dialog.dismiss();
                        Toast.makeText(activity, which == 0
                            ? "Reminder enabled / تم تفعيل التذكير"
                            : "Reminder disabled / تم إيقاف التذكير",
                            Toast.LENGTH_SHORT).show();
                        if (which == 0) instance.check(activity);
                    }).setNegativeButton("Close / إغلاق", null).show();
                return true;
            });
        } catch (Exception exception) {
            Log.w("TopTvExpiry", "Cannot add reminder option", exception);
        }
    }

    /**
     * Removing before posting keeps a single poll loop; the first check runs 1.2 s after resume.
     */
    @Override public void onActivityResumed(Activity activity) {
        foreground = new WeakReference<>(activity);
        handler.removeCallbacks(poll);
        handler.postDelayed(poll, 1200L);
    }
    @Override public void onActivityPaused(Activity activity) {
        // Only the tracked activity's pause stops polling, so a pause that arrives after the next
        // activity resumed leaves its loop running.
        if (foreground.get() == activity) {
            handler.removeCallbacks(poll);
            foreground.clear();
            removeOverlay();
        }
    }
    @Override public void onActivityCreated(Activity activity, Bundle bundle) { }
    @Override public void onActivityStarted(Activity activity) { }
    @Override public void onActivityStopped(Activity activity) { }
    @Override public void onActivitySaveInstanceState(Activity activity, Bundle bundle) { }
    @Override public void onActivityDestroyed(Activity activity) { }
}
