/*
 * Builds an ordered queue of a series' playable episodes when one is opened, then plays the next
 * entry when playback of the current one ends. capture reads the activity's season and episode
 * lists by reflection, writes link, title and resume id for each linked episode to a private file,
 * and stores that file's name and the opened episode's position as extras on the launch intent.
 * state (Media3 ended state) and vlc (libVLC EndReached event) both lead to advance on the UI
 * thread. advance reads those extras from the running activity's intent, restarts the activity
 * with the following entry, and finishes the current one. The advancing set is the only state
 * shared between calls.
 */
package com.quanotec.autoplay;

import android.app.Activity;
import android.content.Intent;
import android.util.Log;

import androidx.media3.common.Player;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Set;
import java.util.UUID;
import java.util.WeakHashMap;

import org.videolan.libvlc.MediaPlayer;

public final class AutoNext {
    /**
     * Intent extra keys: the queue file name, relative to the app files directory, and the
     * zero-based position of the current episode in that queue.
     */
    private static final String QUEUE = "toptv_episode_queue";
    private static final String INDEX = "toptv_episode_index";
    /**
     * Activities that have already started their next episode, so a repeated end event cannot open
     * it twice; weak keys let finished activities drop out without explicit removal.
     */
    private static final Set<Activity> advancing = Collections.newSetFromMap(new WeakHashMap<>());

    /**
     * Walks from the runtime class up through each superclass, so a field declared on a parent
     * class is found too; the first class declaring the name wins, and NoSuchFieldException is
     * thrown if none does.
     */
    private static Object field(Object target, String name) throws Exception {
        for (Class<?> type = target.getClass(); type != null; type = type.getSuperclass()) {
            try {
                Field field = type.getDeclaredField(name);
                field.setAccessible(true);
                return field.get(target);
            } catch (NoSuchFieldException ignored) { }
        }
        throw new NoSuchFieldException(name);
    }

    /**
     * Writes the playable episodes of all seasons, in numeric order, to a queue file
     * and passes its name and the selected episode's position in the intent.
     */
    public static void capture(Activity activity, Intent intent, Object selected) {
        try {
            // Copied so sorting never reorders the activity's own list.
            List<Object> seasons = new ArrayList<>((List<?>) field(field(activity, "seriesInfo"), "seasons"));
            // Numeric id order; ids that don't parse sort after all numeric ones.
            Collections.sort(seasons, (left, right) -> Integer.compare(number(left), number(right)));
            List<String[]> queue = new ArrayList<>();
            int position = -1;
            // The series id from the activity's intent becomes part of each resume id, e.g. series
            // 12, season 3, episode 45 gives "series:12:season:3:episode:45".
            String series = activity.getIntent().getStringExtra("id");
            for (Object season : seasons) {
                List<?> sourceEpisodes = (List<?>) field(season, "episodes");
                if (sourceEpisodes == null) continue;
                List<Object> episodes = new ArrayList<>(sourceEpisodes);
                Collections.sort(episodes, (left, right) -> Integer.compare(number(left), number(right)));
                for (Object episode : episodes) {
                    String link = (String) field(episode, "link");
                    // Episodes without a link are never queued, so position counts queued entries
                    // only.
                    if (link == null || link.trim().isEmpty()) continue;
                    // Identity comparison: selected must be the very object in these lists. If two
                    // linked episodes are queued before it, position becomes 2.
                    if (episode == selected) position = queue.size();
                    String episodeName = (String) field(episode, "title");
                    String resumeId = "series:" + series + ":season:"
                        + field(season, "id") + ":episode:" + field(episode, "id");
                    queue.add(new String[] {
                        link,
                        episodeName == null ? "" : episodeName,
                        resumeId
                    });
                }
            }
            // If the selected episode wasn't queued, or is the last entry, there is no next
            // episode: no file is written and no extras are set, so advance later returns early.
            if (position < 0 || position + 1 >= queue.size()) return;

            // The queues of earlier episodes, and a temp file that a failed write left, are no longer
            // read: only the queue of the episode being opened is kept.
            File[] earlier = activity.getFilesDir().listFiles((dir, name) -> name.startsWith("autoplay-"));
            if (earlier != null) for (File file : earlier) file.delete();
            // A random UUID name yields lowercase hex and hyphens, which matches the pattern
            // advance accepts.
            File target = new File(activity.getFilesDir(),
                "autoplay-" + UUID.randomUUID() + ".queue");
            File temporary = new File(target.getPath() + ".tmp");
            // File layout: an int count, then three UTF strings per entry (link, title, resume
            // id), read back in this order by advance.
            try (DataOutputStream output = new DataOutputStream(new FileOutputStream(temporary))) {
                output.writeInt(queue.size());
                for (String[] item : queue)
                    for (String value : item) output.writeUTF(value);
            }
            // Writing to the temporary file and then renaming means a file with the final name
            // holds a complete queue; the extras are set only after this succeeds.
            if (!temporary.renameTo(target)) throw new IOException("Cannot commit episode queue");
            intent.putExtra(QUEUE, target.getName());
            intent.putExtra(INDEX, position);
        } catch (Exception exception) {
            // Any failure (missing field, bad cast, I/O) is only logged, and the intent is then
            // left without queue extras.
            Log.w("TopTvAutoNext", "Cannot capture episode queue", exception);
        }
    }

    private static int number(Object item) {
        // Null, non-numeric or out-of-range ids give Integer.MAX_VALUE; a null id becomes the
        // string "null", which fails to parse.
        try { return Integer.parseInt(String.valueOf(field(item, "id"))); }
        catch (Exception ignored) { return Integer.MAX_VALUE; }
    }

    public static void state(Activity activity, int playbackState) {
        if (playbackState == Player.STATE_ENDED) completed(activity);
    }

    public static void vlc(Activity activity, int eventType) {
        if (eventType == MediaPlayer.Event.EndReached) completed(activity);
    }

    private static void completed(Activity activity) {
        // Starting and finishing an activity happen on the UI thread, whatever thread reported the
        // end.
        activity.runOnUiThread(() -> advance(activity));
    }

    private static void advance(Activity activity) {
        if (activity.isFinishing() || advancing.contains(activity)) return;
        Intent current = activity.getIntent();
        String queueName = current.getStringExtra(QUEUE);
        // Only a bare file name of the form capture writes is opened, never a path.
        if (queueName == null || !queueName.matches("autoplay-[0-9a-f-]+\\.queue"))
            return;
        int position = current.getIntExtra(INDEX, -1);
        if (position < 0) return;

        String stream = "";
        String title = "";
        String resumeId = "";
        try (DataInputStream input = new DataInputStream(new FileInputStream(
            new File(activity.getFilesDir(), queueName)))) {
            int count = input.readInt();
            // Returning inside the try still closes the stream. The bound rejects corrupt counts,
            // and there must be an entry after position.
            if (count < 1 || count > 100000 || position + 1 >= count) return;
            // Entries are variable-length UTF strings, so they are read in sequence up to the next
            // one. For position 2, four entries are read and the fourth (index 3) is kept.
            for (int i = 0; i <= position + 1; i++) {
                stream = input.readUTF();
                title = input.readUTF();
                resumeId = input.readUTF();
            }
            // Copying the current intent keeps the queue name and all other extras, so the new
            // activity can advance again from position + 1.
            Intent next = new Intent(current);
            next.putExtra("stream_link", stream);
            next.putExtra("stream_name", title);
            next.putExtra("resume_content_id", resumeId);
            next.putExtra(INDEX, position + 1);
            // Marked before starting, so an end event during the transition is ignored. It is
            // unmarked if starting fails, so a later end event can retry.
            advancing.add(activity);
            try {
                activity.startActivity(next);
                activity.finish();
            } catch (Exception exception) {
                advancing.remove(activity);
                throw exception;
            }
        } catch (Exception exception) {
            // On failure the activity simply stays on the finished episode.
            Log.w("TopTvAutoNext", "Cannot open next episode", exception);
        }
    }
}
