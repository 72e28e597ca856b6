/*
 * Runs a full-screen on-demand player built entirely in code around a ModernEngine. The address,
 * user agent and title come from intent extras. A control panel with a title, a clock, a seek bar
 * and a button row sits over the video. A task repeating every 500 ms refreshes the clock, the
 * seek position and the play label, and hides the panel after 10 s without input. Lifecycle calls
 * forward to PersistentPlayback and AutoNext, and the PlaybackAccess methods expose position, play
 * state, readiness and seeking to them.
 */
package com.quanotec.fixes;

import android.app.Activity;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.StateListDrawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.media3.common.Player;
import androidx.media3.exoplayer.ExoPlayer;
import androidx.media3.exoplayer.SeekParameters;

import com.quanotec.autoplay.AutoNext;
import com.quanotec.controls.WhiteSeekBar;

import java.util.Locale;

public final class ModernVodActivity extends Activity implements PlaybackAccess {
    private ModernEngine engine; private LinearLayout controls; private TextView clock; private SeekBar seek; private Button toggle;
    /**
     * dragging is true while the seek thumb is held, which stops the refresh from moving it and
     * the panel from hiding.
     */
    private String uri; private boolean dragging;
    private final Handler handler = new Handler(Looper.getMainLooper());
    /**
     * Progress is in thousandths of the duration: 30 min into 60 min gives 1800000 × 1000 /
     * 3600000 = 500. An unknown duration shows "LIVE" and leaves the bar alone. The task reposts
     * itself until its callbacks are removed.
     */
    private final Runnable update = new Runnable() { @Override public void run() { checkControlTimeout(); if (engine != null && engine.player != null) { long position = engine.player.getCurrentPosition(), duration = engine.player.getDuration(); clock.setText(time(position) + " / " + (duration > 0 ? time(duration) : "LIVE")); if (!dragging && duration > 0) seek.setProgress((int)(position * 1000 / duration)); toggle.setText(engine.player.isPlaying() ? "Pause" : "Play"); } handler.postDelayed(this, 500); } };
    /**
     * Set only after onCreate succeeds, so the lifecycle methods do nothing when onCreate finishes
     * early.
     */
    private boolean started;
    /**
     * Time of the last input in elapsedRealtime milliseconds, compared by checkControlTimeout().
     */
    private long lastControlInput;

    /**
     * Picks the screen to launch: this one on API 23 and later, otherwise the older player loaded
     * by name.
     */
    public static Class<?> target() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.M ? ModernVodActivity.class : legacy();
    }

    /**
     * A missing class becomes an IllegalStateException.
     */
    private static Class<?> legacy() {
        try { return Class.forName("com.britetro.dhiptvvip.ui.vod_exo.VodActivity"); }
        catch (Exception error) { throw new IllegalStateException(error); }
    }
    @Override protected void onCreate(Bundle state) {
        super.onCreate(state);
        getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY | View.SYSTEM_UI_FLAG_FULLSCREEN | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        uri = getIntent().getStringExtra("stream_link");
        // Without an address the activity closes and started stays false.
        if (uri == null || uri.isEmpty()) { Toast.makeText(this, "No stream address", Toast.LENGTH_LONG).show(); finish(); return; }
        FrameLayout root = new FrameLayout(this), videoHost = new FrameLayout(this);
        root.addView(videoHost, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT)); setContentView(root);
        // The three-argument constructor builds an on-demand, not live, engine.
        engine = new ModernEngine(this, videoHost, getIntent().getStringExtra("stream_user_agent"));
        engine.player.addListener(new Player.Listener() { @Override public void onPlaybackStateChanged(int state) { AutoNext.state(ModernVodActivity.this, state); } });
        controls = new LinearLayout(this); controls.setOrientation(LinearLayout.VERTICAL); controls.setPadding(16,12,16,12); controls.setBackgroundColor(0xC0101822);
        TextView name = new TextView(this); name.setText(getIntent().getStringExtra("stream_name")); name.setTextColor(Color.WHITE); name.setTextSize(20); controls.addView(name);
        clock = new TextView(this); clock.setTextColor(Color.WHITE); controls.addView(clock);
        // A maximum of 1000 makes the progress value a permille of the duration.
        seek = new WhiteSeekBar(this); seek.setMax(1000);
        controls.addView(seek, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 42));
        seek.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override public void onStartTrackingTouch(SeekBar bar) { dragging = true; }
            // The seek target scales the progress: 250 of 600000 ms gives 150000. Closest-sync is
            // set for this seek and exact is restored for later ones. Unknown durations skip the
            // seek.
            @Override public void onStopTrackingTouch(SeekBar bar) { long duration = engine.player.getDuration(); if (duration > 0) { ExoPlayer player = engine.player; long target = duration * bar.getProgress() / 1000; player.setSeekParameters(SeekParameters.CLOSEST_SYNC); player.seekTo(target); player.setSeekParameters(SeekParameters.EXACT); } dragging = false; }
            // Changes made without a touch drag, such as D-pad steps, seek at once.
            @Override public void onProgressChanged(SeekBar bar, int progress, boolean fromUser) { if (fromUser && !dragging) onStopTrackingTouch(bar); }
        });
        LinearLayout actions = new LinearLayout(this);
        // Clamped so that it never seeks below 0.
        add(actions, "−10 sec", ()-> engine.player.seekTo(Math.max(0, engine.player.getCurrentPosition()-10000)));
        toggle = add(actions, "Pause", ()->{ if (engine.player.isPlaying()) engine.player.pause(); else engine.player.play(); });
        add(actions, "+10 sec", ()-> engine.player.seekTo(engine.player.getCurrentPosition()+10000));
        add(actions, "Audio / CC", ()-> engine.tracks()); add(actions, "Aspect", ()-> engine.resize()); add(actions, "Back", ()-> finish());
        controls.addView(actions); root.addView(controls, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM));
        // A tap toggles the panel and gives focus to the play button when the panel appears.
        videoHost.setOnClickListener(v->{ controls.setVisibility(controls.getVisibility()==View.VISIBLE?View.GONE:View.VISIBLE); if(controls.getVisibility()==View.VISIBLE) toggle.requestFocusFromTouch(); controlInput(); });
        engine.load(uri); started = true; toggle.requestFocus(); controlInput();
    }
    /**
     * Creates a styled button with an equal share of the row and returns it, so the caller can
     * keep a reference.
     */
    private Button add(LinearLayout row, String text, Runnable action) {
        Button button = new Button(this); button.setText(text); button.setAllCaps(false);
        int white = 0xFFFFFFFF;
        // The first matching state wins, so focused and pressed come before the empty default
        // state. That gives black text on gold when focused or pressed, and white text on blue
        // otherwise.
        button.setTextColor(new ColorStateList(new int[][]{{android.R.attr.state_focused},{android.R.attr.state_pressed},{}},new int[]{0xFF000000,0xFF000000,white}));
        StateListDrawable background=new StateListDrawable();
        int[] colors={0xFFFFD95C,0xFFFFD95C,0xFF284A65}; int[][] states={{android.R.attr.state_focused},{android.R.attr.state_pressed},{}};
        for(int i=0;i<3;i++){ GradientDrawable drawable=new GradientDrawable(); drawable.setColor(colors[i]); drawable.setCornerRadius(8); background.addState(states[i],drawable); }
        button.setBackground(background); button.setBackgroundTintList(null); button.setFocusable(true); button.setOnClickListener(v->action.run());
        // Width 0 with weight 1 shares the row equally. The height is 52 dp, for example 104 px at
        // density 2.
        LinearLayout.LayoutParams params=new LinearLayout.LayoutParams(0,Math.round(52*getResources().getDisplayMetrics().density),1); row.addView(button,params); return button;
    }
    /**
     * Negative values count as 0. For example, 3725000 ms gives 1:02:05.
     */
    private static String time(long value) { long s=Math.max(0,value)/1000; return String.format(Locale.US,"%d:%02d:%02d",s/3600,s/60%60,s%60); }
    /**
     * Starts the refresh loop only once the player exists.
     */
    @Override protected void onResume() { super.onResume(); if (started) { PersistentPlayback.start(this); handler.post(update); } }
    /**
     * Pauses playback and stops the loop when the screen is hidden.
     */
    @Override protected void onPause() { if (started) { PersistentPlayback.pause(this); engine.player.pause(); handler.removeCallbacks(update); } super.onPause(); }
    /**
     * Removes every pending callback before the engine is released.
     */
    @Override protected void onDestroy() { if (started) { PersistentPlayback.finish(this); handler.removeCallbacksAndMessages(null); engine.release(); } super.onDestroy(); }
    @Override public long playbackPosition() { return engine == null || engine.player == null ? 0 : engine.player.getCurrentPosition(); }
    @Override public void playbackPlay(boolean play) { if (engine != null && engine.player != null) { if (play) engine.player.play(); else engine.player.pause(); } }
    @Override public boolean playbackReady() { return engine != null && engine.player != null && engine.player.getPlaybackState() == Player.STATE_READY; }
    /**
     * Unlike the other accessors, this one assumes that the engine and player exist.
     */
    @Override public void playbackSeek(long position) { engine.player.seekTo(position); }

    @Override public boolean onKeyDown(int code, KeyEvent event) {
        // The media key toggles playback whether or not the panel is shown.
        if (code == KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE) { playbackPlay(!engine.player.isPlaying()); return true; }
        // While the panel is hidden, select or enter only reveals it instead of acting on a
        // button.
        if (controls.getVisibility()!=View.VISIBLE && (code==KeyEvent.KEYCODE_DPAD_CENTER||code==KeyEvent.KEYCODE_ENTER)) { controls.setVisibility(View.VISIBLE); controlInput(); toggle.requestFocus(); return true; }
        return super.onKeyDown(code,event);
    }
    @Override public void onUserInteraction() {
        // Any key or touch restarts the 10 s hide timer.
        super.onUserInteraction(); controlInput();
    }
    /**
     * Does nothing before the panel exists or while the seek bar is being dragged.
     */
    public void checkControlTimeout() { if (controls == null || dragging) return; if (SystemClock.elapsedRealtime() - lastControlInput >= 10000) controls.setVisibility(View.GONE); }
    public void controlInput() { lastControlInput = SystemClock.elapsedRealtime(); }
}
