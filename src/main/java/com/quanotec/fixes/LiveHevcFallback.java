/*
 * When a registered live ExoPlayer hits a renderer decoding error on a non-DRM H.265 video track
 * from an http or https stream, playback of that URI moves to a LibVLC player with hardware
 * decoding off, drawing into the engine's existing SurfaceView. A static identity map ties each
 * ExoPlayer to its fallback state. handleError starts the switch, and beforeLoad decides on each
 * later load whether VLC stays or is torn down. play, pause and showTracks go to VLC while it is
 * active. detach clears the fields at once and queues the stopping and releasing of VLC objects on
 * one background thread.
 */
package com.quanotec.fixes;

import android.app.AlertDialog;
import android.net.Uri;
import android.util.Log;
import android.view.View;

import androidx.media3.common.Format;
import androidx.media3.common.MediaItem;
import androidx.media3.common.MimeTypes;
import androidx.media3.common.PlaybackException;
import androidx.media3.exoplayer.ExoPlaybackException;
import androidx.media3.exoplayer.ExoPlayer;

import java.util.ArrayList;
import java.util.IdentityHashMap;
import java.util.Map;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

import org.videolan.libvlc.LibVLC;
import org.videolan.libvlc.Media;
import org.videolan.libvlc.MediaPlayer;
import org.videolan.libvlc.interfaces.IVLCVout;

final class LiveHevcFallback {
    private static final String TAG = "TopTvLiveHEVC";

    /**
     * Keyed by ExoPlayer identity, not equals. An entry exists only after register was called with
     * enabled true, and release removes it.
     */
    private static final Map<ExoPlayer, LiveHevcFallback> livePlayers = new IdentityHashMap<>();

    // Stops and releases retired VLC players and libraries off the calling thread.
    private static final Executor retirement = Executors.newSingleThreadExecutor();

    private final ModernEngine engine;
    private final String userAgent;
    /**
     * Derives the new size from the layout bounds, e.g. left 0 and right 1920 give width 1920. It
     * is held in a field so detach can remove this exact instance.
     */
    private final View.OnLayoutChangeListener layoutListener = (view, left, top, right, bottom, oldLeft, oldTop, oldRight, oldBottom) ->
            sizeOutput(right - left, bottom - top);

    private LibVLC library;
    private MediaPlayer softwarePlayer;
    /**
     * Set as soon as a switch is attempted and nulled by detach, so a non-null value makes
     * handleError report later decoder errors as handled instead of starting a second VLC player.
     */
    private Uri stream;
    /**
     * Only keeps the video-output log line to one per switch.
     */
    private boolean videoStarted;
    /**
     * Set by a VLC error event; beforeLoad then tears VLC down even when the same URL is reloaded.
     */
    private boolean failed;

    private LiveHevcFallback(ModernEngine engine, String userAgent) {
        this.engine = engine;
        this.userAgent = userAgent;
    }

    static void register(ModernEngine engine, String userAgent, boolean enabled) {
        if (enabled) livePlayers.put(engine.player, new LiveHevcFallback(engine, userAgent));
    }

    /**
     * Returns true when VLC has taken over or already runs for this player, and false when the
     * error should be dealt with as usual.
     */
    static boolean handleError(ModernEngine engine, PlaybackException error) {
        LiveHevcFallback fallback = livePlayers.get(engine.player);
        if (fallback == null || !(error instanceof ExoPlaybackException)) return false;

        ExoPlaybackException playbackError = (ExoPlaybackException) error;
        Format format = playbackError.rendererFormat;
        // Only renderer errors with a known format, no DRM data and an H.265 sample type qualify.
        if (playbackError.type != ExoPlaybackException.TYPE_RENDERER || format == null
                || format.drmInitData != null || !MimeTypes.VIDEO_H265.equals(format.sampleMimeType)) {
            return false;
        }

        switch (error.errorCode) {
            case PlaybackException.ERROR_CODE_DECODER_INIT_FAILED:
            case PlaybackException.ERROR_CODE_DECODING_FAILED:
            case PlaybackException.ERROR_CODE_DECODING_FORMAT_UNSUPPORTED:
            case PlaybackException.ERROR_CODE_DECODING_FORMAT_EXCEEDS_CAPABILITIES:
                // Already switched: repeated decoder errors are reported as handled without
                // restarting VLC.
                if (fallback.stream != null) return true;
                MediaItem item = engine.player.getCurrentMediaItem();
                if (item == null || item.localConfiguration == null) return false;
                Uri uri = item.localConfiguration.uri;
                String scheme = uri.getScheme();
                // Other schemes, such as content or file URIs, are not handed to VLC.
                if (!"http".equalsIgnoreCase(scheme) && !"https".equalsIgnoreCase(scheme)) return false;
                // Reduced decoding starts at 3840 pixels wide, so a 3840x2160 stream gets the skip
                // options and a 1920x1080 stream does not.
                return fallback.start(uri, format.width >= 3840);
            default:
                return false;
        }
    }

    /**
     * Reads autoplay before anything changes, then takes the surface away from ExoPlayer before
     * VLC attaches to it, so the surface has a single video producer. On any failure it rolls back
     * and returns the surface to ExoPlayer.
     */
    private boolean start(Uri stream, boolean reducedDecoding) {
        this.stream = stream;
        try {
            boolean autoplay = engine.player.getPlayWhenReady();
            engine.player.clearVideoSurfaceView(engine.surface);
            ArrayList<String> options = new ArrayList<>();
            if (reducedDecoding) {
                options.add("--avcodec-skiploopfilter=4");
                options.add("--avcodec-skip-frame=1");
            }
            library = new LibVLC(engine.activity.getApplicationContext(), options);
            softwarePlayer = new MediaPlayer(library);
            IVLCVout output = softwarePlayer.getVLCVout();
            output.setVideoView(engine.surface);
            output.attachViews();
            engine.surface.addOnLayoutChangeListener(layoutListener);
            // The listener fires only on later layout changes, so the current size is applied here
            // once.
            sizeOutput(engine.surface.getWidth(), engine.surface.getHeight());

            // The local copy is captured by the event listener, so onEvent can tell events of this
            // player from those of a later one.
            MediaPlayer player = softwarePlayer;
            Media media = new Media(library, stream);
            try {
                // Hardware decoding is turned off because the platform decoder has just failed on
                // this stream.
                media.setHWDecoderEnabled(false, false);
                if (userAgent != null && !userAgent.isEmpty()) {
                    media.addOption(":http-user-agent=" + userAgent);
                }
                player.setMedia(media);
            } finally {
                // Releases this code's reference to the media once it is handed to the player,
                // also when setMedia throws.
                media.release();
            }
            player.setEventListener(event -> onEvent(player, event));

            // Clears status text and subtitles left on screen by ExoPlayer.
            engine.status.setText("");
            engine.subtitles.setText("");
            engine.imageSubtitle.setImageDrawable(null);
            Log.i(TAG, "Switched live HEVC to VLC software decoding");
            if (autoplay) player.play();
            return true;
        } catch (RuntimeException | LinkageError error) {
            Log.w(TAG, "VLC decoder startup failed: " + error.getClass().getSimpleName());
            detach();
            engine.player.setVideoSurfaceView(engine.surface);
            return false;
        }
    }

    private void sizeOutput(int width, int height) {
        // Ignored before VLC is set up and while the view has no size yet.
        if (softwarePlayer == null || width <= 0 || height <= 0) return;
        softwarePlayer.getVLCVout().setWindowSize(width, height);
    }

    private void onEvent(MediaPlayer player, MediaPlayer.Event event) {
        // After detach, softwarePlayer is null or a newer player, so late events from a retired
        // player are dropped.
        if (player != softwarePlayer) return;
        if (event.type == MediaPlayer.Event.Vout && event.getVoutCount() > 0 && !videoStarted) {
            videoStarted = true;
            Log.i(TAG, "VLC video output is active");
        } else if (event.type == MediaPlayer.Event.EncounteredError) {
            failed = true;
            engine.status.setText("Playback error. Try another channel.");
            Log.w(TAG, "VLC playback failed");
        }
    }

    /**
     * Returns true only while VLC is active, has not failed and the same URL is loaded again, for
     * example a reload of the current channel. A different URL or a failed VLC leads to teardown,
     * the surface going back to ExoPlayer, and false.
     */
    static boolean beforeLoad(ModernEngine engine, String url) {
        LiveHevcFallback fallback = active(engine.player);
        if (fallback == null) return false;
        if (fallback.failed || !fallback.stream.equals(Uri.parse(url))) {
            fallback.detach();
            engine.player.setVideoSurfaceView(engine.surface);
            return false;
        }
        return true;
    }

    /**
     * Nulls the fields first, so active and onEvent stop seeing the player right away. Listener
     * removal and view detachment stay on the calling thread. Stop and release go to the executor,
     * the player before the library, with each step in finally so the library is released even if
     * stopping throws. The surface is not given back to ExoPlayer here; callers do that.
     */
    private void detach() {
        MediaPlayer player = softwarePlayer;
        LibVLC retiringLibrary = library;
        stream = null;
        library = null;
        softwarePlayer = null;
        videoStarted = false;
        failed = false;
        engine.surface.removeOnLayoutChangeListener(layoutListener);
        try {
            if (player != null) {
                player.setEventListener(null);
                player.getVLCVout().detachViews();
            }
        } finally {
            // Nothing is queued when no VLC objects were created.
            if (player != null || retiringLibrary != null) {
                retirement.execute(() -> {
                    try {
                        if (player != null) {
                            try {
                                player.stop();
                            } finally {
                                player.release();
                            }
                        }
                    } finally {
                        if (retiringLibrary != null) retiringLibrary.release();
                    }
                });
            }
        }
    }

    /**
     * Returns null both for unregistered players and for registered ones that have not switched to
     * VLC.
     */
    private static LiveHevcFallback active(ExoPlayer player) {
        LiveHevcFallback fallback = livePlayers.get(player);
        return fallback != null && fallback.softwarePlayer != null ? fallback : null;
    }

    /**
     * Ends the fallback for this player, and the ExoPlayer is released even if detach throws.
     */
    static void release(ExoPlayer player) {
        LiveHevcFallback fallback = livePlayers.remove(player);
        try {
            if (fallback != null) fallback.detach();
        } finally {
            player.release();
        }
    }

    /**
     * Goes to VLC while it is active, otherwise to ExoPlayer.
     */
    static void play(ExoPlayer player) {
        LiveHevcFallback fallback = active(player);
        if (fallback == null) {
            player.play();
        } else {
            fallback.softwarePlayer.play();
        }
    }

    static void pause(ExoPlayer player) {
        LiveHevcFallback fallback = active(player);
        if (fallback == null) {
            player.pause();
        } else {
            fallback.softwarePlayer.pause();
        }
    }

    /**
     * Labels and actions are filled in step, so a dialog item's index selects its matching action.
     * Returns false when VLC is not active.
     */
    static boolean showTracks(ModernEngine engine) {
        LiveHevcFallback fallback = active(engine.player);
        if (fallback == null) return false;
        MediaPlayer player = fallback.softwarePlayer;
        ArrayList<String> labels = new ArrayList<>();
        ArrayList<Runnable> actions = new ArrayList<>();
        MediaPlayer.TrackDescription[] audio = player.getAudioTracks();
        if (audio != null) {
            for (MediaPlayer.TrackDescription track : audio) {
                labels.add("Audio: " + track.name);
                actions.add(() -> player.setAudioTrack(track.id));
            }
        }
        MediaPlayer.TrackDescription[] spu = player.getSpuTracks();
        if (spu != null) {
            for (MediaPlayer.TrackDescription track : spu) {
                labels.add("Subtitles: " + track.name);
                actions.add(() -> player.setSpuTrack(track.id));
            }
        }
        new AlertDialog.Builder(engine.activity)
                .setTitle("Audio and subtitles")
                .setItems(labels.toArray(new String[0]), (dialog, which) -> {
                    // The dialog can outlive a teardown or restart, so the choice is applied only
                    // if the same VLC player is still in use.
                    if (fallback.softwarePlayer == player) actions.get(which).run();
                })
                .setNegativeButton("Close", null)
                .show();
        return true;
    }
}
