/*
 * Keeps one live-playback session per Activity in a weak map, so a finished activity can be
 * collected along with its session. play() reads the stream address, credentials, user agent and
 * the host view out of the activity by reflection, and reuses or rebuilds a live ModernEngine.
 * release() drops only the engine and keeps the session, so resume() can rebuild it from the
 * stored host, agent and address. destroy() also forgets the session.
 */
package com.quanotec.fixes;

import android.app.Activity;
import android.os.Build;
import android.util.Log;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.Toast;

import java.util.Map;
import java.util.Objects;
import java.util.WeakHashMap;

public final class ModernLive {
    private static final Map<Activity, Session> sessions = new WeakHashMap<>();
    /**
     * Remembers the host, address and agent of the last play() so that the engine can be recreated
     * after a release.
     */
    private static final class Session { ModernEngine engine; FrameLayout host; String uri; String agent; }
    public static boolean play(Activity activity, Object item) {
        // Below API 23 it returns false so that the caller keeps its own player.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) return false;
        try {
            Object viewModel = ModernEngine.field(activity, "viewModel"), dataManager = ModernEngine.call(viewModel, "getDataManager");
            // The {user} and {pass} placeholders are filled from the data manager's values.
            String uri = ((String) ModernEngine.call(item, "getStreamUrl"))
                    .replace("{user}", String.valueOf(ModernEngine.call(dataManager, "getUsername")))
                    .replace("{pass}", String.valueOf(ModernEngine.call(dataManager, "getPassword")));
            String agent = (String) ModernEngine.call(dataManager, "getUserAgent");
            Object binding = ModernEngine.field(activity, "binding");
            FrameLayout host = (FrameLayout) ModernEngine.field(binding, "playerView");
            Session session = sessions.get(activity);
            if (session == null) { session = new Session(); sessions.put(activity, session); }
            // The user agent is fixed into the HTTP factory when the engine is built, so a new
            // agent or a different host view needs a fresh engine.
            if (session.engine != null && (session.host != host || !Objects.equals(session.agent, agent))) { session.engine.release(); session.engine = null; }
            session.host = host; session.uri = uri; session.agent = agent;
            // Live engines get the short start and rebuffer thresholds.
            if (session.engine == null) session.engine = new ModernEngine(activity, host, agent, true);
            session.engine.load(uri);
            host.setVisibility(View.VISIBLE);
            ((View) ModernEngine.field(binding, "tracksButton")).setEnabled(true);
            return true;
        } catch (Exception error) { Log.e("TopTvMedia3", "Cannot start modern live playback", error); Toast.makeText(activity, "Unable to start Media3 player", Toast.LENGTH_LONG).show(); return false; }
    }
    /**
     * The session is kept, so a later resume() rebuilds the engine and reloads the stored address.
     */
    public static void release(Activity activity) { Session session = sessions.get(activity); if (session != null && session.engine != null) { session.engine.release(); session.engine = null; } }
    public static void destroy(Activity activity) { release(activity); sessions.remove(activity); }
    /**
     * After release() the engine is recreated. Otherwise playback is resumed through the fallback
     * helper. A session exists only after play(), so its host is set.
     */
    public static void resume(Activity activity) { Session session = sessions.get(activity); if (session != null) { if (session.engine == null) { session.engine = new ModernEngine(activity, session.host, session.agent, true); session.engine.load(session.uri); } else LiveHevcFallback.play(session.engine.player); } }
    public static void pause(Activity activity) { Session session = sessions.get(activity); if (session != null && session.engine != null) LiveHevcFallback.pause(session.engine.player); }
    /**
     * False when nothing is playing, so the caller can handle the request itself.
     */
    public static boolean tracks(Activity activity) { Session session = sessions.get(activity); if (session == null || session.engine == null) return false; session.engine.tracks(); return true; }
    public static boolean resize(Activity activity) { Session session = sessions.get(activity); if (session == null || session.engine == null) return false; session.engine.resize(); return true; }

    /**
     * Null when there is no active engine.
     */
    public static String info(Activity activity) { Session session = sessions.get(activity); return session == null || session.engine == null ? null : session.engine.info(); }
}
