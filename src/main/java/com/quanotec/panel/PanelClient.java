/*
 * Keeps one app-wide client that polls a remote panel for messages and shows each new one once as
 * a dialog over the resumed activity. Lifecycle callbacks start the poll 1.5 s after an activity
 * resumes and stop it when that activity pauses. The poll asks for a message only once a token has
 * been stored through received. Network work runs on one worker thread, and every reply is posted
 * back to the main thread, so the dialog, the ack value and the inFlight flag are only changed
 * there. The ack value reports the last message shown, and the server's echo of it clears it.
 */
package com.quanotec.panel;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.widget.TextView;

import com.quanotec.protection.Seal;

import java.lang.ref.WeakReference;
import java.util.UUID;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import okhttp3.HttpUrl;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONObject;

public final class PanelClient implements Application.ActivityLifecycleCallbacks {
    /**
     * Worked out once, when the class loads, from a sealed string; if Seal.open fails, its
     * SecurityException escapes from class loading.
     */
    private static final String HOST = Seal.open("98f6b1d9421225837e8e854255eae87a20257aa79df195cce038db8f2e2a35b233d50bcf959dbecea098d307b5d9d40c31c1");
    private static PanelClient instance;
    private final Application app;
    private final SharedPreferences prefs;
    private final Handler ui = new Handler(Looper.getMainLooper());
    private final ExecutorService worker = Executors.newSingleThreadExecutor();
    private final OkHttpClient http = new OkHttpClient();
    /**
     * Weak, so an activity the app has dropped can still be garbage-collected; cleared when that
     * activity pauses or is destroyed.
     */
    private WeakReference<Activity> current = new WeakReference<>(null);
    private boolean inFlight = false;
    private AlertDialog dialog;
    /**
     * Records which activity built the dialog, so pausing only that activity dismisses it.
     */
    private WeakReference<Activity> dialogOwner = new WeakReference<>(null);
    /**
     * Id of the message on screen, 0 when none is shown.
     */
    private long showing = 0;
    /**
     * Id of the last shown message, sent with each fetch until a reply echoes it back.
     */
    private String ack = "";
    /**
     * Runs on the main thread: 1500 ms after a resume, then every 15000 ms. It stops rescheduling
     * once there is no live current activity. A tick is skipped while a fetch is pending or no
     * token is stored, but the next tick is still queued.
     */
    private final Runnable poll = new Runnable() { public void run() { Activity a = current.get(); if (a != null && !a.isFinishing()) { if (!inFlight && !prefs.getString("token", "").isEmpty()) { inFlight = true; worker.execute(PanelClient.this::fetch); } ui.postDelayed(this, 15000); } } };

    private PanelClient(Application a) {
        app = a; prefs = a.getSharedPreferences("intro_panel", Context.MODE_PRIVATE);
        // The installation id is made once and kept across launches, so every fetch from this
        // install sends the same value.
        if (!prefs.contains("installation")) prefs.edit().putString("installation", UUID.randomUUID().toString()).apply();
        a.registerActivityLifecycleCallbacks(this);
    }

    /**
     * Only the first call has any effect; later calls keep the instance and Application from the
     * first one.
     */
    public static void install(Application app) { if (instance == null) instance = new PanelClient(app); }

    /**
     * A panel answer that carries a token stores it, which lets the message poll start. Answers
     * that are not JSON objects are passed over.
     */
    public static void received(Response response) {
        if (instance == null) return;
        try {
            // peekBody reads up to 1 MiB without consuming the response, so the caller can still
            // read the body itself.
            String token = new JSONObject(response.peekBody(1 << 20).string()).optString("token", "");
            if (!token.isEmpty()) instance.prefs.edit().putString("token", token).apply();
        } catch (Exception ignored) { }
    }
    /**
     * Replaces any User-Agent header already on the request rather than adding a second one.
     */
    public static Request decorate(Request request) { return request.newBuilder().header("User-Agent", "TopTv V2").build(); }
    /**
     * A television UI mode wins first; otherwise a smallest width of 600 dp or more counts as a
     * tablet. For example, a 720 dp tablet gives "Tablet / box" and a 360 dp phone gives "Phone".
     */
    private String type() { return (app.getResources().getConfiguration().uiMode & Configuration.UI_MODE_TYPE_MASK) == Configuration.UI_MODE_TYPE_TELEVISION ? "Android TV / receiver" : app.getResources().getConfiguration().smallestScreenWidthDp >= 600 ? "Tablet / box" : "Phone"; }
    /**
     * Asks the panel for the next message of this token, acknowledging the last one shown. The
     * "url" preference, when set, replaces the built-in host.
     */
    private void fetch() {
        try {
            HttpUrl url = HttpUrl.get(prefs.getString("url", "https://" + HOST) + "/messages").newBuilder()
                .addQueryParameter("token", prefs.getString("token", ""))
                .addQueryParameter("installation", prefs.getString("installation", ""))
                .addQueryParameter("type", type()).addQueryParameter("ack", ack).build();
            // Build.MODEL passes through ascii first, because OkHttp rejects header values with
            // non-printable or non-ASCII characters.
            Request request = decorate(new Request.Builder().url(url).header("X-Device", ascii(Build.MODEL)).build());
            try (Response response = http.newCall(request).execute()) {
                // A non-2xx status goes to the same catch as network and JSON errors.
                if (!response.isSuccessful()) throw new IllegalStateException("HTTP " + response.code());
                JSONObject reply = new JSONObject(response.body().string());
                // The ack is cleared before show runs, so a new ack set by show is not wiped. For
                // example, when ack is "7" and the reply echoes "7", ack becomes "" and the next
                // fetch sends an empty ack.
                ui.post(() -> { clearAckIfMatches(reply.optString("ack", "")); handleResult(reply); });
            }
        } catch (Exception e) { ui.post(() -> handleResult(null)); }
    }
    private void clearAckIfMatches(String id) { if (ack.equals(id)) ack = ""; }
    private void handleResult(JSONObject reply) { inFlight = false; if (reply != null) show(reply); }
    /**
     * Any character outside space through tilde becomes '?'.
     */
    private static String ascii(String value) { return value.replaceAll("[^\\x20-\\x7e]", "?"); }

    /**
     * A missing or non-positive id is ignored. A message already marked shown is only acknowledged
     * again. While a dialog is open, a new message is dropped without an ack, so a later poll can
     * deliver it again.
     */
    private void show(JSONObject message) { Activity activity = current.get(); if (activity==null||activity.isFinishing()||activity.isDestroyed()) return; long id=message.optLong("id"); if(id<=0) return; if(prefs.getBoolean("shown_"+id,false)){ack=String.valueOf(id);return;} if(dialog!=null&&dialog.isShowing()) return;
        // Padding is 24 dp in pixels, for example 48 px at density 2.0, with a third of that (16
        // px) below the title. The message is marked shown and acked only in the show listener, so
        // a dialog that fails to appear is offered again on a later poll.
        try{TextView title=new TextView(activity);title.setText(message.optString("title","Top TV"));title.setTextColor(0xFF172333);title.setTextSize(22);title.setTypeface(Typeface.DEFAULT_BOLD);int padding=(int)(24*activity.getResources().getDisplayMetrics().density);title.setPadding(padding,padding,padding,padding/3);showing=id;dialogOwner=new WeakReference<>(activity);dialog=new AlertDialog.Builder(activity,android.R.style.Theme_Material_Light_Dialog_Alert).setCustomTitle(title).setMessage(message.optString("body","")).setPositiveButton("OK",(d,w)->{}).create();dialog.setOnShowListener(d->{dialog.getButton(DialogInterface.BUTTON_POSITIVE).setTextColor(0xFF1D4ED8);dialog.getButton(DialogInterface.BUTTON_POSITIVE).requestFocus();TextView msg=dialog.findViewById(android.R.id.message);if(msg!=null){msg.setTextColor(0xFF172333);msg.setTextSize(18);} prefs.edit().putBoolean("shown_"+id,true).apply();ack=String.valueOf(id);});dialog.setOnDismissListener(d->{showing=0;dialog=null;dialogOwner.clear();});dialog.show();}catch(Exception e){dialog=null;showing=0;dialogOwner.clear();}}

    /**
     * Removing pending callbacks first keeps a single poll chain alive even after repeated
     * resumes.
     */
    public void onActivityResumed(Activity a) { current = new WeakReference<>(a); ui.removeCallbacks(poll); ui.postDelayed(poll, 1500); }
    /**
     * Only the current activity's pause stops the poll. Dismissing the dialog also triggers its
     * dismiss listener, which resets showing and dialogOwner.
     */
    public void onActivityPaused(Activity a) { if(current.get()==a){current.clear();ui.removeCallbacks(poll);} if(dialog!=null&&dialogOwner.get()==a){dialog.dismiss();dialog=null;} }
    public void onActivityDestroyed(Activity a) { if(current.get()==a) current.clear(); }
    public void onActivityCreated(Activity a, Bundle b) {} public void onActivityStarted(Activity a) {} public void onActivityStopped(Activity a) {} public void onActivitySaveInstanceState(Activity a, Bundle b) {}
}
