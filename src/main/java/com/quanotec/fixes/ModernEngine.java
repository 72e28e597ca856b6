/*
 * Wraps one ExoPlayer and its on-screen parts inside a host FrameLayout that the caller supplies.
 * The constructor fills the host with a video surface, two subtitle views and a status line, then
 * builds the player with network, buffering and renderer settings chosen by whether the stream is
 * live. Player callbacks feed the aspect ratio into layout(), cue text and bitmaps into the
 * subtitle views, and error text into the status line. LiveHevcFallback is consulted first on
 * errors, loads and the track menu, and may take over those steps. The static field() and call()
 * helpers let other classes read private fields and invoke public methods by reflection.
 */
package com.quanotec.fixes;

import android.app.Activity;
import android.app.AlertDialog;
import android.view.Gravity;
import android.view.SurfaceView;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.OptIn;
import androidx.media3.common.AudioAttributes;
import androidx.media3.common.C;
import androidx.media3.common.Format;
import androidx.media3.common.MediaItem;
import androidx.media3.common.PlaybackException;
import androidx.media3.common.Player;
import androidx.media3.common.TrackSelectionOverride;
import androidx.media3.common.Tracks;
import androidx.media3.common.VideoSize;
import androidx.media3.common.text.Cue;
import androidx.media3.common.text.CueGroup;
import androidx.media3.common.util.UnstableApi;
import androidx.media3.datasource.DefaultDataSource;
import androidx.media3.datasource.DefaultHttpDataSource;
import androidx.media3.exoplayer.DefaultLoadControl;
import androidx.media3.exoplayer.DefaultRenderersFactory;
import androidx.media3.exoplayer.ExoPlayer;
import androidx.media3.exoplayer.source.DefaultMediaSourceFactory;
import androidx.media3.exoplayer.upstream.DefaultLoadErrorHandlingPolicy;

import com.quanotec.quality.QualityMenu;
import com.quanotec.rendering.ColorRendering;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Arrays;

/**
 * The data source, load control and renderer classes used below are marked unstable in Media3, so
 * the whole class opts in.
 */
@OptIn(markerClass = UnstableApi.class)
public final class ModernEngine {
    public final Activity activity;
    public final FrameLayout host;
    public final SurfaceView surface;
    public final TextView subtitles;
    public final ImageView imageSubtitle;
    public final TextView status;
    /**
     * Set to null by release(), so null checks here and in callers mean the engine has been
     * released.
     */
    public ExoPlayer player;
    /**
     * When true, layout() stretches the surface over the whole host instead of letterboxing it to
     * aspect.
     */
    private boolean fill;
    /**
     * Display width over height, starting at 16:9 until the first video size arrives.
     */
    private float aspect = 16f / 9f;
    /**
     * Held in a field so that release() can remove this same listener instance from the host.
     */
    private final View.OnLayoutChangeListener relayout = (v,a,c,e,f,g,h,i,j)->layout();

    /**
     * Delegates with live set to false, so the on-demand buffering thresholds apply.
     */
    public ModernEngine(Activity activity, FrameLayout videoHost, String userAgent) {
        this(activity, videoHost, userAgent, false);
        QualityMenu.attach(this);
    }

    public ModernEngine(Activity activity, FrameLayout videoHost, String userAgent, boolean live) {
        this.activity = activity;
        host = videoHost;
        // Clears whatever the host held so that it contains only this engine's views. Views added
        // later draw on top, so the status line ends up above both subtitle views, which sit above
        // the surface.
        host.removeAllViews();
        host.setBackgroundColor(0xFF000000);
        host.setKeepScreenOn(true);
        surface = new SurfaceView(activity);
        host.addView(surface, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT, Gravity.CENTER));
        subtitles = new TextView(activity);
        subtitles.setTextColor(0xFFFFFFFF); subtitles.setTextSize(23); subtitles.setGravity(Gravity.CENTER); subtitles.setShadowLayer(4,2,2,0xFF000000);
        // Text subtitles sit 48 px above the bottom edge, and their height follows the text.
        FrameLayout.LayoutParams sub = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL); sub.bottomMargin = 48; host.addView(subtitles, sub);
        // Bitmap subtitles are drawn in a full-width strip 200 px tall at the bottom.
        imageSubtitle = new ImageView(activity); imageSubtitle.setScaleType(ImageView.ScaleType.FIT_CENTER); host.addView(imageSubtitle, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,200,Gravity.BOTTOM));
        status = new TextView(activity); status.setTextColor(0xFFFFFFFF); status.setTextSize(16); status.setGravity(Gravity.CENTER); host.addView(status, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,FrameLayout.LayoutParams.WRAP_CONTENT,Gravity.CENTER));
        // A null or empty user agent falls back to a fixed default. Redirects between http and
        // https are followed.
        DefaultHttpDataSource.Factory http = new DefaultHttpDataSource.Factory().setUserAgent(userAgent == null || userAgent.isEmpty() ? "TopTV/3.7 Media3/1.11.1" : userAgent).setConnectTimeoutMs(15000).setReadTimeoutMs(20000).setAllowCrossProtocolRedirects(true);
        DefaultDataSource.Factory data = new DefaultDataSource.Factory(activity, http);
        // Each failed load is retried up to 4 times before it becomes a player error.
        DefaultMediaSourceFactory media = new DefaultMediaSourceFactory(data).setLoadErrorHandlingPolicy(new DefaultLoadErrorHandlingPolicy(4));
        // Buffers 15 to 50 s. Live streams start playing after 250 ms and resume after 1 s of
        // rebuffering, against 5 s for both on demand, so live starts sooner at a higher risk of
        // stalls.
        DefaultLoadControl load = new DefaultLoadControl.Builder().setBufferDurationsMs(15000, 50000, live ? 250 : 5000, live ? 1000 : 5000).setPrioritizeTimeOverSizeThresholds(true).build();
        // Extension decoders are preferred over platform ones, and if one decoder fails to
        // initialise the next one is tried.
        DefaultRenderersFactory renderers = new DefaultRenderersFactory(activity).setExtensionRendererMode(DefaultRenderersFactory.EXTENSION_RENDERER_MODE_PREFER).setEnableDecoderFallback(true);
        player = new ExoPlayer.Builder(activity).setRenderersFactory(renderers).setMediaSourceFactory(media).setLoadControl(load).build();
        LiveHevcFallback.register(this, userAgent, live);
        player.setVideoSurfaceView(surface);
        // Passing true lets the player handle audio focus itself.
        player.setAudioAttributes(new AudioAttributes.Builder().setUsage(C.USAGE_MEDIA).setContentType(C.AUDIO_CONTENT_TYPE_MOVIE).build(), true);
        player.addListener(new Player.Listener() {
            // Height 0 is skipped to avoid a division by zero. For example, 1440×1080 with a pixel
            // ratio of 4/3 gives 1440 × 1.333 / 1080 ≈ 1.78.
            @Override public void onVideoSizeChanged(VideoSize size) { if (size.height > 0) { aspect = size.width * size.pixelWidthHeightRatio / size.height; layout(); } }
            // The status line is cleared on every state except idle, so an error message stays
            // visible while the player sits idle after the error.
            @Override public void onPlaybackStateChanged(int state) { if (state != Player.STATE_IDLE) status.setText(""); }
            // If the fallback reports that it handled the error, no message is shown.
            @Override public void onPlayerError(PlaybackException error) { if (LiveHevcFallback.handleError(ModernEngine.this, error)) return; status.setText("Playback error: " + error.getErrorCodeName() + "\nCheck the stream or try another channel."); }
            // Each group replaces the previous one. Text cues are joined with newlines, the last
            // bitmap cue wins, and an empty group clears both views.
            @Override public void onCues(CueGroup group) { StringBuilder text = new StringBuilder(); imageSubtitle.setImageDrawable(null); for (Cue cue : group.cues) { if (cue.text != null) { if (text.length() > 0) text.append('\n'); text.append(cue.text); } if (cue.bitmap != null) imageSubtitle.setImageBitmap(cue.bitmap); } subtitles.setText(text); }
        });
        // Any change to the host's size runs layout() again.
        host.addOnLayoutChangeListener(relayout);
        QualityMenu.attach(this);
        ColorRendering.exo(this);
    }
    /**
     * If the fallback takes over the load, nothing else happens. Otherwise old status and
     * subtitles are cleared before the new item is prepared and started.
     */
    public void load(String url) { if (LiveHevcFallback.beforeLoad(this, url)) return; status.setText(""); subtitles.setText(""); imageSubtitle.setImageDrawable(null); player.setMediaItem(MediaItem.fromUri(url)); player.prepare(); player.play(); }
    /**
     * This letterboxes the surface inside the host unless fill is set. For example, with a
     * 1920×1200 host at 16/9, 1920/1200 = 1.6 is below 1.78, so the height becomes round(1920 /
     * 1.778) = 1080. It returns early until the host has been measured. The surface is only resized
     * when its size changes, since resizing it lays the host out again and calls this once more.
     */
    public void layout() { int width=host.getWidth(), height=host.getHeight(); if(width<=0||height<=0) return; int targetWidth = width, targetHeight = height; if (!fill) { if ((float)width / height > aspect) targetWidth = Math.round(height * aspect); else targetHeight = Math.round(width / aspect); } if (surface.getLayoutParams().width != targetWidth || surface.getLayoutParams().height != targetHeight) surface.setLayoutParams(new FrameLayout.LayoutParams(targetWidth,targetHeight,Gravity.CENTER)); QualityMenu.sync(this); }
    /**
     * player is nulled so that info() and null checks elsewhere see a released engine. A second
     * call only clears keep-screen-on. The host stops laying out this engine's surface.
     */
    public void release() { if (player != null) { LiveHevcFallback.release(player); player = null; } host.removeOnLayoutChangeListener(relayout); host.setKeepScreenOn(false); }
    /**
     * Fills two parallel lists, so dialog position w runs actions.get(w). The first entry is
     * always "Subtitles: off" and the last is always "Video: automatic". In between come the
     * supported audio, text and video tracks. Each is labelled by its label, then its language,
     * then its height (for example 720p), then a 1-based "Track n", and a check mark shows the
     * current selection. Picking a track re-enables its type and overrides that group with the
     * single track.
     */
    public void tracks() { if (LiveHevcFallback.showTracks(this)) return; final ArrayList<String> labels = new ArrayList<>(); final ArrayList<Runnable> actions = new ArrayList<>(); labels.add("Subtitles: off"); actions.add(()-> player.setTrackSelectionParameters(player.getTrackSelectionParameters().buildUpon().setTrackTypeDisabled(C.TRACK_TYPE_TEXT, true).build())); for (Tracks.Group group : player.getCurrentTracks().getGroups()) { int type = group.getType(); if (type != C.TRACK_TYPE_AUDIO && type != C.TRACK_TYPE_TEXT && type != C.TRACK_TYPE_VIDEO) continue; for (int i=0;i<group.length;i++) { if (!group.isTrackSupported(i)) continue; Format format = group.getTrackFormat(i); String top = type == C.TRACK_TYPE_AUDIO ? "Audio" : type == C.TRACK_TYPE_TEXT ? "Subtitles" : "Video"; String label = format.label != null ? format.label : format.language != null ? format.language : format.height > 0 ? format.height + "p" : "Track " + (i + 1); labels.add(top + ": " + label + (group.isTrackSelected(i) ? " ✓" : "")); int index = i; actions.add(()-> player.setTrackSelectionParameters(player.getTrackSelectionParameters().buildUpon().setTrackTypeDisabled(type, false).setOverrideForType(new TrackSelectionOverride(group.getMediaTrackGroup(), Arrays.asList(index))).build())); } } labels.add("Video: automatic"); actions.add(()-> player.setTrackSelectionParameters(player.getTrackSelectionParameters().buildUpon().clearOverridesOfType(C.TRACK_TYPE_VIDEO).build())); new AlertDialog.Builder(activity, android.R.style.Theme_DeviceDefault_Dialog_Alert).setTitle("Audio, subtitles & quality").setItems(labels.toArray(new String[0]), (d,w)->actions.get(w).run()).setNegativeButton("Close", null).show(); }
    /**
     * Null-safe after release. Without a video format it returns only the library name.
     */
    public String info() { Format f = player == null ? null : player.getVideoFormat(); return f == null ? "Media3 1.11.1" : f.width + " × " + f.height + " · Media3 1.11.1"; }
    /**
     * Walks up from the runtime class through every superclass, so private fields that are
     * declared in a parent are also found. NoSuchFieldException is thrown only after Object has
     * been passed.
     */
    static Object field(Object value, String name) throws Exception { Class<?> type = value.getClass(); while (type != null) { try { Field f=type.getDeclaredField(name); f.setAccessible(true); return f.get(value); }catch(NoSuchFieldException ignored){ type=type.getSuperclass(); } } throw new NoSuchFieldException(name); }
    /**
     * getMethod finds only public no-argument methods, including inherited ones. Exceptions from
     * the invoked method propagate wrapped by reflection.
     */
    static Object call(Object value, String name) throws Exception { Method m=value.getClass().getMethod(name); m.setAccessible(true); return m.invoke(value); }

    /**
     * The aspect control opens the quality menu rather than toggling fill here.
     */
    public void resize() { QualityMenu.open(this); }
}
