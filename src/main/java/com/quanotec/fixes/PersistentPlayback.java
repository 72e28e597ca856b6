/*
 * Remembers each player activity's playback position and restores it. identifyMovie and
 * identifyEpisode put a content key and, when reflection reaches one, a user agent into the intent
 * for the player activity. start, checkpoint, pause and finish each look up the Session kept for
 * the given Activity. The Session polls its player every 500 ms on the main looper. When a stored
 * position of at least one second exists, it shows a resume dialog, seeks to the chosen point once
 * the player is ready, and then saves the position about once a second.
 */
package com.quanotec.fixes;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.StateListDrawable;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.io.File;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.WeakHashMap;

import org.videolan.libvlc.MediaPlayer;

import com.google.android.exoplayer2.Player;

public final class PersistentPlayback {
    /**
     * Weak keys let a Session disappear with its activity even if finish is never called for it.
     */
    private static final Map<Activity, Session> sessions = new WeakHashMap<>();

    /**
     * Builds a movie key from the current activity's "id" extra. Without that extra no key is
     * added, and the Session falls back to a key built from the stream link.
     */
    public static void identifyMovie(Activity activity, Intent intent) {
        captureAgent(activity, intent, "viewModel");
        String id = activity.getIntent().getStringExtra("id");
        if (id != null)
            intent.putExtra("resume_content_id", ProgressStore.movie(id));
    }

    /**
     * Finds the selected episode by identity (==, not equals) among the seasons of the reflected
     * seriesInfo field. If it is not found, or reflection or a cast fails, no key is added.
     */
    public static void identifyEpisode(
            Activity activity, Intent intent, Object selected) {
        captureAgent(activity, intent, "viewModel");
        try {
            String seriesId = activity.getIntent().getStringExtra("id");
            Object holder = field(activity, "seriesInfo");
            for (Object season : (List<?>) field(holder, "seasons")) {
                for (Object episode : (List<?>) field(season, "episodes")) {
                    if (episode == selected) {
                        // String.valueOf turns a null entry id into "null". The season id must be
                        // a Number, or the cast throws and is logged below.
                        Object entryId = field(selected, "id");
                        intent.putExtra("resume_content_id",
                                ProgressStore.episode(seriesId,
                                        ((Number) field(season, "id")).intValue(),
                                        String.valueOf(entryId)));
                        return;
                    }
                }
            }
        } catch (Exception exception) {
            Log.w("TopTvResume", "Cannot identify episode", exception);
        }
    }

    /**
     * Reads viewModel.getDataManager().getUserAgent() by reflection. Any failure, including a
     * missing field or a non-String result, leaves the intent unchanged.
     */
    public static void captureAgent(
            Activity activity, Intent intent, String viewModelField) {
        try {
            Object viewModel = field(activity, viewModelField);
            Method source = viewModel.getClass().getMethod("getDataManager");
            source.setAccessible(true);
            Object dataManager = source.invoke(viewModel);
            Method value = dataManager.getClass().getMethod("getUserAgent");
            value.setAccessible(true);
            intent.putExtra(
                    "stream_user_agent", (String) value.invoke(dataManager));
        } catch (Exception ignored) {}
    }

    /**
     * Removing queued callbacks before posting keeps repeated start calls from running two polling
     * chains for one Session.
     */
    public static void start(Activity activity) {
        Session session = sessions.get(activity);
        if (session == null) {
            session = new Session(activity);
            sessions.put(activity, session);
        }
        session.active = true;
        session.handler.removeCallbacks(session);
        session.handler.post(session);
    }

    /**
     * save itself does nothing while the resume choice or a seek is still outstanding.
     */
    public static void checkpoint(Activity activity) {
        Session session = sessions.get(activity);
        if (session != null) session.save();
    }

    /**
     * After a choice has been made, the saved position becomes pending again, so the next start
     * seeks back to it. For example, saved 90000 ms returns playback to 1:30.
     */
    public static void pause(Activity activity) {
        Session session = sessions.get(activity);
        if (session == null) return;
        session.save();
        session.active = false;
        session.handler.removeCallbacks(session);
        if (session.chosen && session.saved > 0 && !session.choosing)
            session.pending = session.saved;
    }

    /**
     * Unlike pause, this drops the Session, so a later start builds a new one that rereads the
     * store. Any open dialog is dismissed with it.
     */
    public static void finish(Activity activity) {
        pause(activity);
        Session session = sessions.remove(activity);
        if (session != null && session.dialog != null) session.dialog.dismiss();
    }

    /**
     * Walks from the runtime class up through its superclasses, so inherited private fields are
     * found. Throws NoSuchFieldException if no class declares the name.
     */
    private static Object field(Object target, String name) throws Exception {
        Class<?> type = target.getClass();
        while (type != null) {
            try {
                Field field = type.getDeclaredField(name);
                field.setAccessible(true);
                return field.get(target);
            } catch (NoSuchFieldException ignored) {
                type = type.getSuperclass();
            }
        }
        throw new NoSuchFieldException(name);
    }

    /**
     * Per-activity state. chosen means the resume question is settled, choosing means the dialog
     * is showing, pending >= 0 is a seek target not yet reached, and saved is the last stored
     * position in ms.
     */
    private static final class Session implements Runnable {
        final Activity activity;
        final ProgressStore store;
        final Handler handler = new Handler(Looper.getMainLooper());
        final boolean vlc;
        final String key;

        boolean active, choosing, chosen;
        long saved, pending = -1, lastWrite;
        Dialog dialog;

        Session(Activity activity) {
            this.activity = activity;
            // An activity class name containing vod_vlc selects libVLC, and any other selects
            // ExoPlayer, unless the activity implements PlaybackAccess.
            this.vlc = activity.getClass().getName().contains("vod_vlc");
            this.store = new ProgressStore(
                    new File(activity.getFilesDir(), "playback-progress-v2"));
            // Without resume_content_id the key is "url:" plus the stream link, or "url:null" if
            // that extra is missing too.
            String storedKey = activity.getIntent()
                    .getStringExtra("resume_content_id");
            this.key = storedKey != null
                    ? storedKey
                    : "url:" + activity.getIntent()
                            .getStringExtra("stream_link");
            // read gives 0 for a missing or unreadable file, which run treats as nothing to
            // resume.
            this.saved = store.read(key);
        }

        /**
         * The field may still be null, and callers treat null as a player that is not available
         * yet.
         */
        Object player() throws Exception {
            if (activity instanceof PlaybackAccess) return activity;
            return field(activity, vlc ? "mediaPlayer" : "w");
        }

        /**
         * Both libraries report positions in milliseconds.
         */
        long position(Object player) {
            if (player instanceof PlaybackAccess)
                return ((PlaybackAccess) player).playbackPosition();
            return vlc
                    ? ((MediaPlayer) player).getTime()
                    : ((Player) player).getCurrentPosition();
        }

        void play(Object player, boolean play) {
            if (player instanceof PlaybackAccess) {
                ((PlaybackAccess) player).playbackPlay(play);
            } else if (vlc) {
                if (play) ((MediaPlayer) player).play();
                else ((MediaPlayer) player).pause();
            } else {
                ((Player) player).setPlayWhenReady(play);
            }
        }

        /**
         * For libVLC, being seekable is what counts as ready.
         */
        boolean ready(Object player) {
            if (player instanceof PlaybackAccess)
                return ((PlaybackAccess) player).playbackReady();
            return vlc
                    ? ((MediaPlayer) player).isSeekable()
                    : ((Player) player).getPlaybackState() == Player.STATE_READY;
        }

        /**
         * ExoPlayer seeks inside window index 0.
         */
        void seek(Object player, long position) {
            if (player instanceof PlaybackAccess) {
                ((PlaybackAccess) player).playbackSeek(position);
            } else if (vlc) {
                ((MediaPlayer) player).setTime(position);
            } else {
                ((Player) player).seekTo(0, position);
            }
        }

        /**
         * Only positions of at least 1000 ms are written, so a player sitting at 0 never
         * overwrites a stored position. Saving waits until the seek lands, so a pre-seek position
         * cannot replace the target.
         */
        void save() {
            if (!chosen || choosing || pending >= 0) return;
            try {
                Object player = player();
                if (player == null) return;
                long current = position(player);
                if (current < 1000) return;
                store.write(key, current);
                saved = current;
                lastWrite = System.currentTimeMillis();
            } catch (Exception exception) {
                Log.w("TopTvResume", "Progress save failed", exception);
            }
        }

        /**
         * One tick: wait for the player, settle the resume choice, hold playback paused while the
         * dialog is up, and retry a pending seek. Otherwise it saves at most once per second.
         * Every path past the first check reschedules.
         */
        @Override
        public void run() {
            // Returning here ends the chain, and only start posts it again.
            if (!active || activity.isFinishing()) return;
            try {
                Object player = player();
                if (player == null) {
                    scheduleNext();
                    return;
                }
                if (!chosen) {
                    // A saved position under 1000 ms skips the dialog and lets playback continue
                    // wherever the player is.
                    if (saved >= 1000) prompt(player);
                    else chosen = true;
                }
                if (choosing) {
                    play(player, false);
                    scheduleNext();
                    return;
                }
                // Seek and play repeat each tick until the position is within 2500 ms of the
                // target. For example, target 90000 with position 88000 differs by 2000 and clears
                // pending. Resetting lastWrite delays the next save by a second.
                if (pending >= 0) {
                    if (ready(player)) {
                        long target = pending;
                        seek(player, target);
                        play(player, true);
                        if (Math.abs(position(player) - target) < 2500) {
                            pending = -1;
                            lastWrite = System.currentTimeMillis();
                        }
                    }
                    scheduleNext();
                    return;
                }
                if (System.currentTimeMillis() - lastWrite >= 1000) save();
                scheduleNext();
            } catch (Exception exception) {
                Log.w("TopTvResume", "Resume update failed", exception);
                scheduleNext();
            }
        }

        /**
         * Once pause clears active, a tick that is already running does not post again.
         */
        private void scheduleNext() {
            if (active) handler.postDelayed(this, 500);
        }

        /**
         * chosen is set at the end so run never opens a second dialog. choosing keeps the player
         * paused until a button calls choose.
         */
        void prompt(Object player) {
            choosing = true;
            play(player, false);

            // Formats ms as h:mm:ss. For example, 3725000 ms is 3725 s, shown as "1:02:05".
            long totalSeconds = saved / 1000;
            String time = String.format(Locale.US, "%d:%02d:%02d",
                    totalSeconds / 3600,
                    (totalSeconds / 60) % 60,
                    totalSeconds % 60);

            Dialog panel = new Dialog(activity,
                    android.R.style.Theme_DeviceDefault_Dialog_NoActionBar);
            LinearLayout content = new LinearLayout(activity);
            content.setOrientation(LinearLayout.VERTICAL);
            content.setPadding(dp(24), dp(20), dp(24), dp(20));
            content.setBackgroundColor(Color.rgb(20, 24, 33));
            content.setLayoutDirection(View.LAYOUT_DIRECTION_RTL);

            TextView question = new TextView(activity);
            question.setText("متابعة المشاهدة؟");
            question.setTextColor(Color.WHITE);
            question.setTextSize(22);
            question.setGravity(Gravity.CENTER);
            content.addView(question,
                    new LinearLayout.LayoutParams(
                            LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));

            TextView message = new TextView(activity);
            message.setText("موضع المشاهدة المحفوظ: " + time);
            message.setTextColor(Color.WHITE);
            message.setTextSize(18);
            message.setGravity(Gravity.CENTER);
            message.setPadding(0, dp(12), 0, dp(16));
            content.addView(message,
                    new LinearLayout.LayoutParams(
                            LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));

            Button resume = choiceButton(
                    "إكمال المشاهدة",
                    Color.rgb(59, 205, 235));
            Button restart = choiceButton(
                    "البدء من البداية",
                    Color.rgb(218, 224, 234));
            // The focus links need view ids. Up and down each point to the other button, so D-pad
            // focus wraps between the two.
            resume.setId(View.generateViewId());
            restart.setId(View.generateViewId());
            resume.setNextFocusDownId(restart.getId());
            resume.setNextFocusUpId(restart.getId());
            restart.setNextFocusUpId(resume.getId());
            restart.setNextFocusDownId(resume.getId());

            content.addView(resume,
                    new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, dp(56)));
            LinearLayout.LayoutParams buttonSpacing =
                    new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, dp(56));
            buttonSpacing.topMargin = dp(12);
            content.addView(restart, buttonSpacing);

            // Resume keeps the stored position. Restart chooses 0, which also overwrites the
            // stored value with 0.
            resume.setOnClickListener(view -> {
                panel.dismiss();
                choose(saved);
            });
            restart.setOnClickListener(view -> {
                panel.dismiss();
                choose(0);
            });
            panel.setContentView(content);
            // Neither back nor an outside touch closes the dialog, so only a button ends the
            // choosing state.
            panel.setCancelable(false);
            panel.setCanceledOnTouchOutside(false);
            dialog = panel;
            panel.show();

            // The size is set after show. Width is capped at 560 dp and leaves 16 dp per side on
            // narrow screens.
            Window window = panel.getWindow();
            if (window != null) {
                int screenWidth = activity.getResources()
                        .getDisplayMetrics().widthPixels;
                int maxWidth = Math.min(
                        dp(560), screenWidth - dp(32));
                window.setLayout(maxWidth, ViewGroup.LayoutParams.WRAP_CONTENT);
                window.setGravity(Gravity.CENTER);
            }
            resume.requestFocus();
            chosen = true;
        }

        /**
         * The choice is stored before playback resumes. The next tick then runs the seek branch,
         * because choosing is now false. A store failure is logged and leaves saved unchanged.
         */
        void choose(long position) {
            pending = position;
            choosing = false;
            dialog = null;
            try {
                store.write(key, position);
                saved = position;
            } catch (Exception exception) {
                Log.w("TopTvResume", "Choice save failed", exception);
            }
            try {
                Object player = player();
                if (player != null) play(player, true);
            } catch (Exception exception) {
                Log.w("TopTvResume",
                        "Cannot start selected playback", exception);
            }
        }

        /**
         * State order matters because StateListDrawable uses the first state that matches, and the
         * empty set matches everything. Clearing the tint stops the theme from recoloring these
         * drawables.
         */
        Button choiceButton(String label, int color) {
            Button button = new Button(activity);
            button.setText(label);
            button.setTextColor(Color.BLACK);
            button.setTextSize(18);
            button.setAllCaps(false);
            button.setGravity(Gravity.CENTER);
            button.setVisibility(View.VISIBLE);
            button.setEnabled(true);
            button.setFocusable(true);
            button.setFocusableInTouchMode(true);
            button.setMinHeight(dp(56));
            button.setPadding(dp(8), 0, dp(8), 0);

            StateListDrawable states = new StateListDrawable();
            states.addState(new int[] { android.R.attr.state_pressed },
                    surface(Color.rgb(255, 199, 74)));
            states.addState(new int[] { android.R.attr.state_focused },
                    surface(Color.rgb(255, 218, 112)));
            states.addState(new int[] { }, surface(color));
            button.setBackground(states);
            button.setBackgroundTintList(null);
            return button;
        }

        GradientDrawable surface(int color) {
            GradientDrawable drawable = new GradientDrawable();
            drawable.setColor(color);
            drawable.setCornerRadius(dp(10));
            return drawable;
        }

        /**
         * Rounds to the nearest pixel. For example, 24 dp at density 2.0 gives 48 px.
         */
        int dp(int value) {
            return Math.round(value *
                    activity.getResources().getDisplayMetrics().density);
        }
    }
}
