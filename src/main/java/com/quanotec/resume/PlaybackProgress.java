/*
 * Remembers how far each VOD stream was watched and offers to resume it. start creates or reuses a
 * Session for the activity and posts it to a main-thread Handler, which then polls every 500 ms
 * while active. On the first poll that finds a player, a stored position pauses playback and opens
 * a resume-or-restart dialog; the choice sets a pending position that later polls seek to once the
 * player allows it, and otherwise polls save the position at most every 5 seconds. pause,
 * checkpoint and finish save synchronously, and finish also drops the session.
 */
package com.quanotec.resume;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;

import java.lang.ref.WeakReference;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.security.MessageDigest;
import java.util.Locale;
import java.util.WeakHashMap;

import com.google.android.exoplayer2.Player;

import org.videolan.libvlc.MediaPlayer;

/** Persists and restores VOD playback progress per stream link. */
public final class PlaybackProgress {

    /**
     * Positions under one second are not stored, so an earlier stored value stays in place.
     */
    private static final long MINIMUM_POSITION = 1000L;
    /**
     * Within this many milliseconds of the end, the stored progress is removed instead of updated.
     */
    private static final long FINISHED_DISTANCE = 10000L;
    private static final long SAVE_INTERVAL = 5000L;
    /**
     * Keys are held weakly; each activity has at most one session here.
     */
    private static final WeakHashMap<Activity, Session> sessions = new WeakHashMap<>();

    public static void start(Activity activity) {
        Session session = sessions.get(activity);
        if (session == null) {
            session = new Session(activity);
            sessions.put(activity, session);
        }
        // Applies only on a return from pause after the prompt was handled, with no dialog open
        // and no seek outstanding; on the very first start prompted is false, so the dialog path
        // handles the saved position instead.
        if (!session.active && session.prompted && !session.choosing
                && session.pending < 0 && session.saved > 0) {
            // Seek the (possibly recreated) player back to the position saved on pause.
            session.pending = session.saved;
        }
        session.active = true;
        // Removing before posting keeps repeated start calls from running two poll loops.
        session.handler.removeCallbacks(session);
        session.handler.post(session);
    }

    public static void pause(Activity activity) {
        Session session = sessions.get(activity);
        if (session != null) {
            // The final save runs before active is cleared; save itself does not look at active.
            session.save(true);
            session.active = false;
            session.handler.removeCallbacks(session);
        }
    }

    public static void checkpoint(Activity activity) {
        Session session = sessions.get(activity);
        if (session != null) {
            session.save(true);
        }
    }

    public static void finish(Activity activity) {
        pause(activity);
        Session session = sessions.remove(activity);
        if (session != null && session.dialog != null) {
            session.dialog.dismiss();
        }
    }

    private static String mediaKey(String link) {
        if (link == null || link.isEmpty()) {
            return null;
        }
        try {
            Uri url = Uri.parse(link);
            String stable = url.getScheme() + "://" + url.getAuthority() + url.getPath();
            MessageDigest digest = MessageDigest.getInstance("SHA-256");
            byte[] hash = digest.digest(stable.getBytes("UTF-8"));
            StringBuilder value = new StringBuilder();
            for (byte item : hash) {
                // Masking with 0xff turns the signed byte into 0 to 255, so a byte of -1 prints as
                // ff rather than a negative number.
                value.append(String.format(Locale.US, "%02x", item & 0xff));
            }
            return value.toString();
        } catch (Exception e) {
            return null;
        }
    }

    private static final class Session implements Runnable {
        final Handler handler = new Handler(Looper.getMainLooper());
        final WeakReference<Activity> activity;
        final SharedPreferences prefs;
        final String key;
        final boolean vlc;
        /**
         * saved is the last stored position in ms, 0 for none.
         */
        long saved;
        /**
         * pending is a position waiting to be seeked to, -1 for none; while it is set, saving is
         * blocked.
         */
        long pending = -1;
        /**
         * Time in ms of the last save or seek, used to space periodic saves by SAVE_INTERVAL.
         */
        long lastSaved;
        boolean active;
        /**
         * prompted turns true on the first poll that finds a player; choosing stays true while the
         * dialog is open.
         */
        boolean prompted;
        boolean choosing;
        AlertDialog dialog;

        Session(Activity activity) {
            this.activity = new WeakReference<>(activity);
            prefs = activity.getSharedPreferences("playback_progress_v1", Context.MODE_PRIVATE);
            // The engine is picked from the activity class name alone.
            vlc = activity.getClass().getName().contains("vod_vlc");
            key = mediaKey(activity.getIntent().getStringExtra("stream_link"));
            // The stored position is read once here; without a key it is 0, so no dialog appears.
            saved = key == null ? 0 : prefs.getLong(key, 0);
        }

        /**
         * getDeclaredField finds only fields declared on the activity's own class, not inherited
         * ones, and the field name depends on the engine. Returns null once the activity has been
         * collected or while the field still holds null.
         */
        Object player() throws Exception {
            Activity value = activity.get();
            if (value == null) {
                return null;
            }
            Field field = value.getClass().getDeclaredField(vlc ? "mediaPlayer" : "w");
            field.setAccessible(true);
            return field.get(value);
        }

        @Override
        public void run() {
            Activity value = activity.get();
            // Returning here skips the re-post below, so the loop stops until start posts it
            // again.
            if (!active || value == null || value.isFinishing()) {
                return;
            }
            try {
                Object player = player();
                if (player != null) {
                    // prompted is set even with nothing saved, so the dialog shows at most once
                    // per session and saving can begin.
                    if (!prompted) {
                        prompted = true;
                        if (saved > 0) {
                            prompt(value, player);
                        }
                    }
                    // While the dialog is open, each poll pauses the player again, which holds
                    // playback if the player starts on its own.
                    if (choosing) {
                        play(player, false);
                    } else if (pending >= 0) {
                        long duration = number(player, vlc ? "getLength" : "getDuration");
                        Method method = vlc
                                ? player.getClass().getMethod("isSeekable") : null;
                        // ExoPlayer is treated as always seekable; VLC is asked on each poll.
                        boolean seekable = !vlc || Boolean.TRUE.equals(method.invoke(player));
                        if (duration <= 0) {
                            // Without a known duration, ExoPlayer is only seeked once it is ready.
                            if ((vlc || ((Player) player).getPlaybackState() == Player.STATE_READY) && seekable) {
                                seek(player, pending);
                                pending = -1;
                                lastSaved = System.currentTimeMillis();
                            }
                        } else if (seekable) {
                            // A target within one second of the end restarts from 0. Example:
                            // duration 60000 and pending 59500 seeks to 0, while pending 30000
                            // seeks to 30000.
                            seek(player, pending < duration - 1000
                                    ? pending : 0);
                            pending = -1;
                            // Recording the seek time delays the next periodic save by
                            // SAVE_INTERVAL.
                            lastSaved = System.currentTimeMillis();
                        }
                    } else if (System.currentTimeMillis() - lastSaved >= SAVE_INTERVAL) {
                        // Periodic saves use apply, so the disk write does not block the main
                        // thread.
                        save(false);
                    }
                }
            } catch (Exception ignored) {
            }
            if (active) {
                handler.postDelayed(this, 500);
            }
        }

        void prompt(Activity value, Object player) throws Exception {
            choosing = true;
            play(player, false);
            // Example: saved 3725000 ms is 3725 s, shown as 1:02:05.
            long seconds = saved / 1000;
            String time = String.format(Locale.US, "%d:%02d:%02d",
                    seconds / 3600, seconds / 60 % 60, seconds % 60);
            // The dialog cannot be cancelled, so only its two buttons end the choosing state: the
            // positive one resumes at saved and the negative one restarts at 0.
            dialog = new AlertDialog.Builder(value)
                    .setTitle("\u0645\u062a\u0627\u0628\u0639\u0629 \u0627\u0644\u0645\u0634\u0627\u0647\u062f\u0629\u061f")
                    .setMessage("\u0627\u0644\u0625\u0643\u0645\u0627\u0644 \u0645\u0646 "
                            + time + " \u0623\u0648 \u0627\u0644\u0628\u062f\u0621 \u0645\u0646 "
                            + "\u0627\u0644\u0628\u062f\u0627\u064a\u0629.")
                    .setPositiveButton("\u0625\u0643\u0645\u0627\u0644 \u0627\u0644\u0645\u0634\u0627\u0647\u062f\u0629",
                            (choice, which) -> choose(saved))
                    .setNegativeButton("\u0627\u0644\u0628\u062f\u0621 \u0645\u0646 \u0627\u0644\u0628\u062f\u0627\u064a\u0629",
                            (choice, which) -> choose(0))
                    .setCancelable(false)
                    .create();
            dialog.show();
        }

        void choose(long position) {
            // Restarting removes the stored entry synchronously and zeroes saved.
            if (position == 0 && key != null) {
                prefs.edit().remove(key).commit();
                saved = 0;
            }
            // The seek itself is left to the next poll, which waits for a usable duration or a
            // ready state; a choice of 0 also sets pending and is seeked to.
            pending = position;
            choosing = false;
            dialog = null;
            try {
                Object player = player();
                if (player != null) {
                    play(player, true);
                }
            } catch (Exception ignored) {
            }
        }

        void save(boolean commit) {
            // Saving waits until the prompt is handled and any pending seek is done, so the
            // player's start-up position cannot overwrite the stored one.
            if (key == null || choosing || pending >= 0 || !prompted) {
                return;
            }
            try {
                Object player = player();
                if (player == null) {
                    return;
                }
                long position = number(player, vlc ? "getTime" : "getCurrentPosition");
                long duration = number(player, vlc ? "getLength" : "getDuration");
                if (position < 0) {
                    return;
                }
                SharedPreferences.Editor editor = prefs.edit();
                // Example: duration 3600000 and position 3595000 is at least 3590000, so the entry
                // is removed. Durations of 10 s or less, including unknown negative ones, never
                // count as finished.
                if (position >= duration - FINISHED_DISTANCE && duration > FINISHED_DISTANCE) {
                    // Near the end: forget the progress so the next start begins from zero.
                    editor.remove(key);
                    saved = 0;
                } else {
                    if (position < MINIMUM_POSITION) {
                        return;
                    }
                    editor.putLong(key, position);
                    saved = position;
                }
                // pause and checkpoint pass true to write synchronously; polls pass false.
                if (commit) {
                    editor.commit();
                } else {
                    editor.apply();
                }
                lastSaved = System.currentTimeMillis();
            } catch (Exception ignored) {
            }
        }

        /**
         * Only the getter name is compared: for VLC any name other than getTime returns the
         * length, and for ExoPlayer any name other than getCurrentPosition returns the duration.
         */
        long number(Object player, String method) {
            if (vlc) {
                MediaPlayer value = (MediaPlayer) player;
                return "getTime".equals(method) ? value.getTime() : value.getLength();
            }
            Player value = (Player) player;
            return "getCurrentPosition".equals(method)
                    ? value.getCurrentPosition() : value.getDuration();
        }

        /**
         * start true plays and false pauses, on either engine.
         */
        void play(Object player, boolean start) {
            if (vlc) {
                MediaPlayer value = (MediaPlayer) player;
                if (start) value.play(); else value.pause();
            } else {
                ((Player) player).setPlayWhenReady(start);
            }
        }

        /**
         * ExoPlayer seeks within media item index 0 to the given ms.
         */
        void seek(Object player, long position) {
            if (vlc) {
                ((MediaPlayer) player).setTime(position);
            } else {
                ((Player) player).seekTo(0, position);
            }
        }
    }
}
