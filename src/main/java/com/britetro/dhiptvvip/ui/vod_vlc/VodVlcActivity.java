/*
 * Plays one video stream full screen with LibVLC and drives a custom control bar over it. onCreate
 * installs a process-wide cookie manager and binds the views, then setupPlayer reads the
 * "stream_link" and "stream_name" extras and builds LibVLC and the MediaPlayer. startPlayback then
 * sets the media, attaches the video layout and starts playing. Player events pass through a
 * chained listener: the seek bar listener, installed last, forwards each event to the playback
 * listener before it refreshes the seek bar and time labels. Lifecycle callbacks pause, stop,
 * detach and release the player and report to PersistentPlayback, while a handler hides the
 * controls after eight seconds without input.
 */
package com.britetro.dhiptvvip.ui.vod_vlc;

import android.annotation.TargetApi;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.Button;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.lifecycle.ViewModelProviders;

import app.databinding.ActivityComponent;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.quanotec.autoplay.AutoNext;
import com.quanotec.fixes.PersistentPlayback;
import com.quanotec.intro.independent.R;
import com.quanotec.playerupgrade.PlaybackUiFix;
import com.quanotec.playerupgrade.VlcCompat;

import viewmodel.VideoModel;

import factory.ViewModelFactory;

import java.net.CookieHandler;
import java.net.CookieManager;
import java.net.CookiePolicy;
import java.util.ArrayList;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

import org.videolan.libvlc.LibVLC;
import org.videolan.libvlc.Media;
import org.videolan.libvlc.MediaPlayer;
import org.videolan.libvlc.interfaces.IVLCVout;
import org.videolan.libvlc.util.DisplayManager;
import org.videolan.libvlc.util.VLCVideoLayout;

import base.BaseActivity;

public class VodVlcActivity extends BaseActivity<ActivityComponent, VideoModel> {
    private static final String TAG = VodVlcActivity.class.getName();
    /**
     * One manager shared by every instance of this activity; onCreate makes it the process-wide
     * CookieHandler default that java.net connections consult.
     */
    private static final CookieManager cookieManager = new CookieManager();
    ViewModelFactory viewModelFactory;
    VideoModel viewModel;
    /**
     * Kept so that showControls can cancel the pending hide before it posts a new one.
     */
    private Runnable hideControlsRunnable;
    /**
     * Kept so that a new drag position can cancel the seek that is still pending.
     */
    private Runnable seekRunnable;
    /**
     * Kept so that the wrapper listener installed by setupSeekBar can forward every event to it.
     */
    private MediaPlayer.EventListener playbackListener;

    @BindView(R.id.control_bar)
    ConstraintLayout controlLayout;
    @BindView(R.id.exo_pause)
    Button btnPause;
    @BindView(R.id.exo_play)
    Button btnPlay;
    @BindView(R.id.md_movie_name)
    TextView movieNameTxtView;
    @BindView(R.id.seekbar)
    SeekBar seekPlayerProgress;
    @BindView(R.id.exo_duration)
    TextView txtDuration;
    @BindView(R.id.exo_position)
    TextView txtPosition;
    @BindView(R.id.video_layout)
    VLCVideoLayout mVideoLayout;
    @BindView(R.id.player_root)
    View mRootView;
    ActivityComponent component;
    private LibVLC libVlc = null;
    private MediaPlayer mediaPlayer = null;
    public DisplayManager displayManager;
    private IVLCVout vlcVout;
    /**
     * Runs the delayed hide and seek runnables; onDestroy clears it before the player is released.
     */
    private Handler handler = new Handler();

    static {
        // Cookies are accepted only from the server that set them.
        cookieManager.setCookiePolicy(CookiePolicy.ACCEPT_ORIGINAL_SERVER);
    }

    /**
     * These flags are not immersive, so the system clears them on the next touch; hideControls
     * reapplies them each time the bar hides.
     */
    private void hideSystemUi() {
        View v = getWindow().getDecorView();
        v.setSystemUiVisibility(View.SYSTEM_UI_FLAG_HIDE_NAVIGATION |
                View.SYSTEM_UI_FLAG_FULLSCREEN);
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_vlc_vod;
    }

    @OnClick(R.id.exo_ffwd)
    public void onffwdClicked() {
        // Skips forward only if the target still lies before the end: at 95 s of a 100 s video
        // nothing happens, at 80 s it jumps to 90 s.
        if (mediaPlayer.getTime() + 10 * 1000L < mediaPlayer.getLength()) {
            mediaPlayer.setTime(mediaPlayer.getTime() + (10 * 1000L));
        }
    }

    @OnClick(R.id.exo_rew)
    public void onRewClicked() {
        // Allowed whenever the media is longer than 10 s, and moves back 10000 ms from the current
        // time.
        if (mediaPlayer.getLength() > 10 * 1000L) {
            mediaPlayer.setTime(mediaPlayer.getTime() - (10 * 1000L));
        }
    }

    @Override
    public int getBindingVariable() {
        return 1;
    }

    // Reads the intent extras and creates the VLC player
    private void setupPlayer() {
        final Intent intent = getIntent();
        // Without the extra the URI is null, and it is passed on unchanged to startPlayback.
        Uri uri = intent.getStringExtra("stream_link") != null ?
                Uri.parse(intent.getStringExtra("stream_link")) : null;
        if (intent.getStringExtra("stream_name") != null) {
            movieNameTxtView.setText(intent.getStringExtra("stream_name"));
        }

        ArrayList<String> options = new ArrayList<>();
        // Keeps LibVLC logging to a minimum.
        options.add("--verbose=0");

        displayManager = new DisplayManager(this, null, false, false, false);

        libVlc = new LibVLC(this, options);
        // The data manager's user agent is passed both as the application name and as the HTTP
        // user agent.
        libVlc.setUserAgent(viewModel.getDataManager().getUserAgent(), viewModel.getDataManager().getUserAgent());
        mediaPlayer = new MediaPlayer(libVlc);
        mediaPlayer.setAudioOutput(VlcCompat.audioOutput());
        // Cached so that onPause and onResume can detach and reattach the views.
        vlcVout = mediaPlayer.getVLCVout();

        // Must come last because startPlayback uses mediaPlayer and libVlc, which are created
        // above.
        startPlayback(uri);
    }

    // Seek bar
    private void setupSeekBar() {
        // setEventListener keeps a single listener, so this one takes over from the listener
        // installed in startPlayback and hands it every event first, so that AutoNext, the loading
        // indicator and the error handling keep receiving them.
        mediaPlayer.setEventListener(event -> {
            // Forwarded first, so AutoNext, buffering and error handling run even for events that
            // are not seekable.
            playbackListener.onEvent(event);
            // Time labels and the seek bar change only for events that report a seekable stream.
            if (event.getSeekable()) {
                long position = mediaPlayer.getTime();
                long durationMs = mediaPlayer.getLength();

                // Splits milliseconds into hours, minutes and seconds joined by dots: for example
                // 3725000 ms gives 1 h, 62 − 60 = 2 min and 3725 − 3720 = 5 s, shown as
                // "01.02.05".
                String time_total = String.format(Locale.US, "%02d.%02d.%02d",
                        TimeUnit.MILLISECONDS.toHours(durationMs),
                        TimeUnit.MILLISECONDS.toMinutes(durationMs) -
                                TimeUnit.HOURS.toMinutes(
                                        TimeUnit.MILLISECONDS.toHours(durationMs)),
                        TimeUnit.MILLISECONDS.toSeconds(durationMs) -
                                TimeUnit.MINUTES.toSeconds(
                                        TimeUnit.MILLISECONDS.toMinutes(durationMs)));

                String time_current = String.format(Locale.US, "%02d.%02d.%02d",
                        TimeUnit.MILLISECONDS.toHours(position),
                        TimeUnit.MILLISECONDS.toMinutes(position) -
                                TimeUnit.HOURS.toMinutes(
                                        TimeUnit.MILLISECONDS.toHours(position)),
                        TimeUnit.MILLISECONDS.toSeconds(position) -
                                TimeUnit.MINUTES.toSeconds(
                                        TimeUnit.MILLISECONDS.toMinutes(position)));

                // Update the UI with the time_total and time_current strings
                seekPlayerProgress.setMax((int) durationMs);
                // The bar works in milliseconds: its maximum is the duration and its progress is
                // the position, so a drag value can go straight to setTime.
                seekPlayerProgress.setProgress((int) position);
                txtDuration.setText(time_total);
                txtPosition.setText(time_current);
            }
        });
        PlaybackUiFix.styleSeekBar(seekPlayerProgress);
        seekPlayerProgress.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Ignores the programmatic setProgress calls made by the event listener, so
                // refreshing the bar never triggers a seek.
                if (!fromUser) {
                    return;
                }

                // Handle seek with a delay
                handler.removeCallbacks(seekRunnable);
                // Each drag step cancels the earlier pending seek and schedules a new one 1000 ms
                // later, so only the position held for a second is applied.
                seekRunnable = () -> seekToPosition(progress);
                handler.postDelayed(seekRunnable, 1000L);
            }

            private void seekToPosition(int progress) {
                // Perform the seek operation here
                mediaPlayer.setTime(progress);

            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                // This method is called when the user starts dragging the seek bar
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                // This method is called when the user stops dragging the seek bar
            }

        });

        // Initialise the seek bar from the player's current state
        long durationMs = mediaPlayer.getLength(); // Get the duration
        // Sets the range from whatever the player reports right now; the event listener above
        // keeps it current afterwards.
        int progress = (int) mediaPlayer.getTime();
        seekPlayerProgress.setMax((int) durationMs);
        seekPlayerProgress.setProgress(progress);
    }

    private void setupRootClickListener() {
        // A tap anywhere on the root shows the controls and restarts the eight-second hide timer.
        mRootView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showControls();
            }
        });
    }

    private void startPlayback(Uri uri) {
        // Assigns the field and installs the listener in one step; setupSeekBar later replaces it
        // with a wrapper that still calls it.
        mediaPlayer.setEventListener(playbackListener = new MediaPlayer.EventListener() {
            @Override
            public void onEvent(MediaPlayer.Event event) {
                // AutoNext sees every event type before the switch handles buffering and errors.
                AutoNext.vlc(VodVlcActivity.this, event.type);
                switch (event.type) {
                    case MediaPlayer.Event.Buffering:
                        float percentage = event.getBuffering();
                        // Full buffering hides the spinner and calls play again; any lower
                        // percentage shows it.
                        if (percentage >= 100.0f) {
                            hideLoading();
                            mediaPlayer.play();
                        } else {
                            showLoading();
                        }
                        break;
                    case MediaPlayer.Event.EncounteredError:
                        // On an error the player stops, the spinner hides and a long toast
                        // appears.
                        mediaPlayer.stop();
                        hideLoading();
                        Toast.makeText(VodVlcActivity.this, "Play error！", Toast.LENGTH_LONG).show();
                        break;
                }
            }
        });

        final Media media = new Media(libVlc, uri);
        mediaPlayer.setMedia(media);
        // setMedia keeps its own reference to the media, so the local one is released at once.
        media.release();

        attachViews();
        // Start playing the media
        mediaPlayer.play();

        // Set Focus On Player Controller
        btnPause.requestFocus();
        // Controls, seek bar and root click handling
        showControls();
        // Must run after the listener above is installed: the wrapper calls playbackListener, and
        // installing it first would leave that field null and let startPlayback's listener replace
        // it.
        setupSeekBar();
        setupRootClickListener();
    }


    private void hideControls() {
        controlLayout.setVisibility(View.GONE);
        hideSystemUi();
    }

    private void attachLayoutListener() {
        // Set up an OnPreDrawListener to size the video output to the layout
        ViewTreeObserver.OnPreDrawListener preDrawListener = new ViewTreeObserver.OnPreDrawListener() {
            @Override
            public boolean onPreDraw() {
                // Removes itself so that the resize runs once per attach; attachViews registers it
                // again on each attach.
                mVideoLayout.getViewTreeObserver().removeOnPreDrawListener(this);

                // Apply the layout's size to the video output
                updateAspectRatio(mVideoLayout.getWidth(), mVideoLayout.getHeight());
                // Returning true lets the current frame draw.
                return true;
            }
        };

        mVideoLayout.getViewTreeObserver().addOnPreDrawListener(preDrawListener);
    }

    /**
     * Sizes the video output to the layout; scale 0 lets LibVLC fit the video, and the ratio
     * string matches the layout, for example "1920:1080".
     */
    private void updateAspectRatio(int width, int height) {
        mediaPlayer.getVLCVout().setWindowSize(width, height);
        mediaPlayer.setScale(0);
        mediaPlayer.setAspectRatio(width + ":" + height);
    }

    private void setVideoScale(MediaPlayer.ScaleType scaleType) {
        mediaPlayer.setVideoScale(scaleType);
    }


    // Override onDestroy to release the VLC player and LibVLC when the activity is destroyed
    @Override
    protected void onDestroy() {
        // The handler is cleared and PersistentPlayback notified before the player and LibVLC are
        // released.
        PersistentPlayback.finish(this);
        // A pending seek or hide must not run on the released player.
        handler.removeCallbacksAndMessages(null);
        super.onDestroy();
        // The player is released before the LibVLC instance that created it.
        if (mediaPlayer != null) {
            mediaPlayer.release();
            libVlc.release();
        }
        finish();
    }

    @Override
    protected void onPause() {
        PersistentPlayback.pause(this);
        super.onPause();
        // Only a playing player is paused and detached; a player that is already paused keeps its
        // views attached.
        if (mediaPlayer.isPlaying()) {
            mediaPlayer.pause();
            vlcVout.detachViews();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // This also runs on the first resume, after setupPlayer has already called play. Views that
        // onPause or onStop detached are attached again first.
        if (!vlcVout.areViewsAttached()) attachViews();
        // Playback resumes on every resume, including the first, and PersistentPlayback is told
        // after play is called.
        mediaPlayer.play();
        PersistentPlayback.start(this);
    }

    @Override
    protected void onStop() {
        super.onStop();
        // The checkpoint is taken before stop, while the player still holds its current position.
        PersistentPlayback.checkpoint(this);
        mediaPlayer.stop();
        mediaPlayer.getVLCVout().detachViews();
    }

    private void showControls() {
        // Focus moves only when the bar was hidden, to whichever of play or pause is showing.
        if (controlLayout.getVisibility() == View.GONE) {
            controlLayout.setVisibility(View.VISIBLE);
            // Request focus on the appropriate button
            if (btnPlay.getVisibility() == View.VISIBLE) {
                btnPlay.requestFocus();
            } else {
                btnPause.requestFocus();
            }
        }
        // Reset the hideControlsRunnable to hide controls again after 8 seconds of inactivity
        handler.removeCallbacks(hideControlsRunnable);
        // Every call pushes the hide back to a full 8000 ms from now.
        hideControlsRunnable = () -> hideControls();
        handler.postDelayed(hideControlsRunnable, 1000 * 8);
    }


    @TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR1)
    private void attachViews() {
        // Attaches with subtitles enabled and without a TextureView.
        mediaPlayer.attachViews(mVideoLayout, displayManager, true, false);
        // Keeps the screen awake while video is attached.
        mRootView.setKeepScreenOn(true);
        attachLayoutListener();
    }


    // Pause on Click
    @OnClick(R.id.exo_pause)
    public void onPauseClick() {
        // Swaps the buttons so that play is visible and focused, then records a checkpoint for the
        // paused position.
        mediaPlayer.pause();
        btnPause.setVisibility(View.GONE);
        btnPlay.setVisibility(View.VISIBLE);
        btnPlay.requestFocus();
        PersistentPlayback.checkpoint(this);
    }

    // play on click
    @OnClick(R.id.exo_play)
    public void onPlayClick() {
        mediaPlayer.play();
        btnPlay.setVisibility(View.GONE);
        btnPause.setVisibility(View.VISIBLE);
        btnPause.requestFocus();
    }

    @OnClick(R.id.aspect_ratio)
    public void setVideoAspectSize() {
        // Cycles through the scale types by ordinal; the last type wraps to index 0 through the
        // modulo.
        int currentScaleIndex = mediaPlayer.getVideoScale().ordinal(); // Get the index of the current scale type
        int nextScaleIndex = (currentScaleIndex + 1) % MediaPlayer.SURFACE_SCALES_COUNT; // Increment the index and wrap around if necessary
        MediaPlayer.ScaleType nextScaleType = MediaPlayer.ScaleType.values()[nextScaleIndex]; // Get the next scale type
        setVideoScale(nextScaleType); // Set the video scale to the next scale type
    }


    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // Every key-down, handled or not, shows the controls and restarts the hide timer; keys not
        // listed here go to super, so D-pad navigation still works.
        if (event.getAction() == KeyEvent.ACTION_DOWN) {
            showControls();
            if (KeyEvent.KEYCODE_BACK == event.getKeyCode()) {
                onBackPressed();
                return true;
            } else if (KeyEvent.KEYCODE_MEDIA_FAST_FORWARD == event.getKeyCode()) {
                onffwdClicked();
                return true;
            } else if (KeyEvent.KEYCODE_MEDIA_REWIND == event.getKeyCode()) {
                onRewClicked();
                return true;
            } else if (KeyEvent.KEYCODE_MEDIA_PAUSE == event.getKeyCode()) {
                onPauseClick();
                return true;
            } else if (KeyEvent.KEYCODE_MEDIA_PLAY == event.getKeyCode()) {
                onPlayClick();
                return true;
            } else if (KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE == event.getKeyCode()) {
                togglePlayPause();
                return true;
            }
        }
        return super.dispatchKeyEvent(event);
    }

    private void togglePlayPause() {
        // Decides from the player's state rather than from which button is visible.
        if (mediaPlayer.isPlaying()) {
            onPauseClick();
        } else {
            onPlayClick();
        }
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        component = getViewDataBinding();
        viewModel.setActivity(this);
        // Views must be bound before setupPlayer, which writes to the title view and the buttons.
        ButterKnife.bind(this);
        CookieHandler currentHandler = CookieHandler.getDefault();
        // The shared manager is set as the default only when it is not already installed.
        if (currentHandler != cookieManager) {
            CookieHandler.setDefault(cookieManager);
        }
        setupPlayer();
        hideSystemUi();
    }

    @Override
    public VideoModel createViewModel() {
        viewModel = ViewModelProviders.of(this, viewModelFactory).get(VideoModel.class);
        return viewModel;
    }

    @Override
    public void onBackPressed() {
        // Back does nothing while no player exists; otherwise it checkpoints, stops, detaches and
        // closes the activity.
        if (mediaPlayer != null) {
            PersistentPlayback.checkpoint(this);
            mediaPlayer.stop();
            mediaPlayer.getVLCVout().detachViews();
            finish();
        }
    }
}
