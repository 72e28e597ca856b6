/*
 * Plays live TV channels full-screen with either ExoPlayer or LibVLC, chosen once in onCreate from
 * the "id" intent extra. Over the video it shows a category list, a channel list, a search panel,
 * an info bar with programme text and a per-channel popup menu. The view model supplies
 * categories, channels and programme data through observers, the adapters hold them, and
 * selectedCategory and selectedChannel index into the adapters. Channel switches go through
 * playChannel, which checks the lock flag, starts the matching player and shows the info bar.
 * Remote keys are handled in dispatchKeyEvent, and a single Handler runs the info-bar timeout, the
 * programme fetch delay and the typed-number commit.
 */
package com.britetro.dhiptvvip.ui.live;

import android.annotation.TargetApi;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.SystemClock;
import android.util.Base64;
import android.util.Pair;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.SearchView;
import androidx.lifecycle.ViewModelProviders;

import base.BaseActivity;

import com.bumptech.glide.Glide;
import com.google.android.exoplayer2.C;
import com.google.android.exoplayer2.ExoPlaybackException;
import com.google.android.exoplayer2.Format;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.RenderersFactory;
import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.exoplayer2.decoder.DecoderCounters;
import com.google.android.exoplayer2.mediacodec.MediaCodecInfo;
import com.google.android.exoplayer2.mediacodec.MediaCodecRenderer;
import com.google.android.exoplayer2.mediacodec.MediaCodecUtil;
import com.google.android.exoplayer2.offline.DownloadHelper;
import com.google.android.exoplayer2.offline.DownloadRequest;
import com.google.android.exoplayer2.source.MediaSource;
import com.google.android.exoplayer2.source.ProgressiveMediaSource;
import com.google.android.exoplayer2.source.dash.DashMediaSource;
import com.google.android.exoplayer2.source.hls.HlsMediaSource;
import com.google.android.exoplayer2.source.smoothstreaming.SsMediaSource;
import com.google.android.exoplayer2.trackselection.AdaptiveTrackSelection;
import com.google.android.exoplayer2.trackselection.DefaultTrackSelector;
import com.google.android.exoplayer2.ui.AspectRatioFrameLayout;
import com.google.android.exoplayer2.upstream.DataSource;
import com.google.android.exoplayer2.upstream.DefaultDataSourceFactory;
import com.google.android.exoplayer2.util.ErrorMessageProvider;
import com.google.android.exoplayer2.util.Util;
import com.britetro.dhiptvvip.QuickPlayerApp;
import com.britetro.dhiptvvip.adapter.LiveAdapter;
import com.britetro.dhiptvvip.adapter.LiveCatAdapter;
import com.britetro.dhiptvvip.utils.TrackSelectionDialog;
import com.quanotec.fixes.LiveVlcOutput;
import com.quanotec.fixes.ModernDispatch;
import com.quanotec.fixes.ModernLive;
import com.quanotec.intro.independent.R;
import com.quanotec.playerupgrade.PlaybackUiFix;
import com.quanotec.playerupgrade.VlcCompat;

import data.ItemFlag;

import app.databinding.LiveViewDataBinding;

import epg.EpgResponse;

import factory.ViewModelFactory;

import java.net.CookieHandler;
import java.net.CookieManager;
import java.net.CookiePolicy;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;
import java.util.regex.Pattern;

import model.CategoryItem;
import model.Channel;

import org.videolan.libvlc.LibVLC;
import org.videolan.libvlc.Media;
import org.videolan.libvlc.MediaPlayer;
import org.videolan.libvlc.interfaces.IVLCVout;
import org.videolan.libvlc.util.DisplayManager;

public class LiveActivity extends BaseActivity<LiveViewDataBinding, LiveViewModel>
        implements LiveView {


    private static final String TAG = LiveActivity.class.getName();
    /**
     * Counts the one-second re-runs of commitNumberInput since the last accepted digit.
     * startNumberDelay sets it to 0, scheduleNumberCommit adds 1, and the switch happens once it
     * passes 3.
     */
    private int numberDelayTicks;
    private LiveViewDataBinding binding;
    private GestureDetector gestureDetector;
    Button favoriteButton;
    Button lockButton;
    Button archiveButton;
    /**
     * pendingTask holds either the info-bar hide runnable or the number-commit runnable. Because
     * both share the field, removeCallbacks(pendingTask) cancels whichever of the two was
     * scheduled last. descriptionTask holds the delayed programme fetch started by
     * showChannelInfo.
     */
    private Runnable pendingTask, descriptionTask;
    EditText searchEditText;
    /**
     * Built with the activity, so it posts to the thread that created the activity. Every delayed
     * UI step in this class goes through it, and onDestroy clears all of its callbacks.
     */
    private Handler handler = new Handler();
    ViewModelFactory viewModelFactory;
    private LiveViewModel viewModel;
    private LiveAdapter channelAdapter;
    private LiveCatAdapter categoryAdapter;
    /**
     * Position in channelAdapter's current list, not a stream id. The first list to arrive
     * autoplays this index, which starts at 0.
     */
    private int selectedChannel = 0;
    /**
     * Position in categoryAdapter, starting at 1. The info bar's category name, onCategoryRefresh
     * and the empty-search reload all read it.
     */
    private int selectedCategory = 1;
    private PopupWindow channelMenu;
    private LibVLC libVlc = null;
    /**
     * Holds "EXOPlayer" or "VLC Player", set in onCreate. Every check compares it against
     * "EXOPlayer", so any other value takes the VLC branch.
     */
    private String playerType = "EXOPlayer";
    private MediaPlayer vlcPlayer = null;
    private IVLCVout vlcVout;
    private Media media;
    public DisplayManager displayManager;
    /**
     * One manager shared by every instance of this activity. The static block sets it up and
     * onCreate installs it as the process-wide default.
     */
    private static final CookieManager cookieManager;
    /**
     * Stops a second track dialog opening while one is showing. onTrackDialogDismiss clears it.
     */
    private boolean trackDialogShown;
    private SimpleExoPlayer player;
    private DefaultTrackSelector trackSelector;
    /**
     * Carries track-selection choices across player rebuilds. saveTrackParams stores the
     * selector's parameters before each release, and playExoChannel applies them to the next
     * selector.
     */
    private DefaultTrackSelector.Parameters trackParams;
    private MediaSource mediaSource;
    static {
        cookieManager = new CookieManager();
        // ACCEPT_ORIGINAL_SERVER keeps only cookies whose domain matches the server that sent
        // them.
        cookieManager.setCookiePolicy(CookiePolicy.ACCEPT_ORIGINAL_SERVER);
    }
    @Override
    public LiveViewModel createViewModel() {
        // This is the only assignment of viewModel. onCreate uses the field right after
        // super.onCreate returns.
        viewModel = ViewModelProviders.of(this, viewModelFactory).get(LiveViewModel.class);
        return viewModel;
    }

    /**
     * True until the first channel list arrives. onChannelsLoaded plays selectedChannel once and
     * then clears it, so later category loads fill the list without starting playback.
     */
    private boolean autoPlayPending = true;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        binding = getViewDataBinding();
        viewModel.setNavigator(this);

        // Installs the handler only when it is not already the default. A recreated activity
        // therefore reuses the same static manager.
        if (CookieHandler.getDefault() != cookieManager) {
            CookieHandler.setDefault(cookieManager);
        }
        // Changes the JVM default time zone for the whole process, which affects every later date
        // formatting that uses the default zone.
        setTimeZone(this);
        // The "id" extra is required because equals is called on it directly. Only the exact text
        // "EXOPlayer" selects ExoPlayer, and any other value selects VLC. Neither init method
        // starts playback; that waits for the first channel list.
        if (getIntent().getStringExtra("id").equals("EXOPlayer")) {
            binding.playerView.setVisibility(View.VISIBLE);
            playerType = "EXOPlayer";
            initExoPlayer();
        } else {
            binding.vlcVideoLayout.setVisibility(View.VISIBLE);
            playerType = "VLC Player";
            initVlcPlayer();
        }

    }

    @Override
    public void onDestroy() {
        ModernLive.destroy(this);
        // Removes the info-bar, programme and number-commit runnables so that none of them touches
        // views after destruction.
        handler.removeCallbacksAndMessages(null);
        super.onDestroy();
        // In ExoPlayer mode the player was already released in onPause or onStop. In VLC mode the
        // output is detached, then the player is released before the LibVLC instance it was built
        // from.
        if (!playerType.equals("EXOPlayer")) {
            if (vlcPlayer != null) {
                LiveVlcOutput.detach(vlcPlayer);
                vlcPlayer.release();
                libVlc.release();
            }
        }
    }


    @Override
    public int getBindingVariable() {
        return 1;
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_live;
    }

    @Override
    public void onBackPressed() {
        // Back closes one layer per press: the search panel first, then the channel list, and only
        // then playback stops and the activity finishes.
        if (isSearchVisible()) {
            hideSearch();
        } else if (isChannelListVisible()) {
            hideChannelList();
        } else {
            // ExoPlayer is fully released here. VLC is only stopped, and its release is left to
            // onDestroy.
            if (playerType.equals("EXOPlayer")) {
                if (binding.playerView != null) {
                    releasePlayer();
                }
            } else {
                if (vlcPlayer != null) {
                    vlcPlayer.stop();
                }
            }
            finish();
        }
    }


    @Override
    public void onPause() {
        ModernLive.pause(this);
        super.onPause();
        if (playerType.equals("EXOPlayer")) {
            // Exactly one of onPause and onStop releases the ExoPlayer, chosen by the same SDK_INT
            // test against 23. onStart resumes the view only on the onStop side.
            if (Util.SDK_INT <= 23) {
                if (binding.playerView != null) {
                    binding.playerView.onPause();
                }
                releasePlayer();
            }
        }
        else {
            // This is the VLC branch, where initVlcPlayer has already created vlcPlayer. Output is
            // detached only while playing, so a paused player keeps its views attached and
            // attachVlcOutput later returns early.
            if (vlcPlayer.isPlaying()) {
                vlcPlayer.pause();
                LiveVlcOutput.detach(vlcPlayer);
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // In ExoPlayer mode vlcPlayer stays null and the method returns at once. In VLC mode the
        // output is reattached and play restarts the media that was set, including after onStop
        // stopped it.
        ModernLive.resume(this);
        if (vlcPlayer == null || vlcPlayer.isReleased())
            return;
        attachVlcOutput();
        vlcPlayer.play();
    }

    @Override
    public void onStart() {
        ModernLive.resume(this);
        super.onStart();
        if (playerType.equals("EXOPlayer")) {
            if (Util.SDK_INT > 23) {
                if (binding.playerView != null) {
                    binding.playerView.onResume();
                }
            }
        }

    }

    @Override
    public void onStop() {
        super.onStop();
        if (playerType.equals("EXOPlayer")) {
            if (Util.SDK_INT > 23) {
                if (binding.playerView != null) {
                    binding.playerView.onPause();
                }
                releasePlayer();
            }
        } else {
            // VLC is stopped rather than paused, so the stream connection closes while the
            // activity is hidden. onResume starts it again.
            vlcPlayer.stop();
            LiveVlcOutput.detach(vlcPlayer);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // GestureListener.onDown returns true, so the detector claims every touch sequence. Single
        // taps then open or close the channel list.
        if (gestureDetector.onTouchEvent(event))
            return true;
        return super.onTouchEvent(event);
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // Only ACTION_DOWN events are handled here. Key-up events, and any key-down not consumed
        // below, go to super.
        if (event.getAction() == KeyEvent.ACTION_DOWN) {
            // Mirrors onBackPressed. On the last branch it finishes without returning true, so the
            // event still reaches super. releasePlayer runs in both modes, but in VLC mode player
            // is null and only ModernLive.release acts.
            if (KeyEvent.KEYCODE_BACK == event.getKeyCode()) {
                if (isSearchVisible()) {
                    hideSearch();
                    return true;
                } else if (isChannelListVisible()) {
                    hideChannelList();
                    return true;
                } else {
                    if (binding.playerView != null) {
                        releasePlayer();
                    }
                    finish();
                }
            }

            // When the list is already open, Enter and center are not consumed here, so the
            // focused list view receives the click.
            if ((KeyEvent.KEYCODE_ENTER == event.getKeyCode() || KeyEvent.KEYCODE_DPAD_CENTER == event.getKeyCode())) {
                if (!isChannelListVisible()) {
                    showChannelList();
                    return true;
                }
            }

            // Moves focus from the channel list to the category list. The event is not consumed,
            // so super handles it as well.
            if (KeyEvent.KEYCODE_DPAD_LEFT == event.getKeyCode()) {
                if (binding.channelsListView.isFocused()) {
                    binding.categoriesListView.requestFocus();
                }
            }
            // Shows the info bar for 8 seconds if it is hidden. Replacing pendingTask cancels
            // whatever that field held, including a pending number commit.
            if (KeyEvent.KEYCODE_DPAD_RIGHT == event.getKeyCode()) {
                if (!isChannelListVisible()) {
                    if (binding.channelInfoLayout.getVisibility() == View.GONE) {
                        binding.channelInfoLayout.setVisibility(View.VISIBLE);
                        handler.removeCallbacks(pendingTask);
                        pendingTask = () -> hideInfoBar();
                        handler.postDelayed(pendingTask, 8000);
                    }
                }
            }
            if (KeyEvent.KEYCODE_DPAD_DOWN == event.getKeyCode()) {
                if (!isChannelListVisible()) {
                    // DOWN steps to the previous index and wraps. With 50 channels, 0 becomes 49,
                    // and 10 becomes 9.
                    selectedChannel = selectedChannel == 0 ? channelAdapter.getCount() - 1 : selectedChannel - 1;
                    playChannel(selectedChannel);
                    return true;
                }
            }
            if (KeyEvent.KEYCODE_DPAD_UP == event.getKeyCode()) {
                if (!isChannelListVisible()) {
                    // UP steps to the next index and wraps. With 50 channels, 49 becomes 0.
                    selectedChannel = selectedChannel == channelAdapter.getCount() - 1 ? 0 : selectedChannel + 1;
                    playChannel(selectedChannel);
                    return true;
                }
            }
            if (KeyEvent.KEYCODE_0 == event.getKeyCode() && !isChannelListVisible()) {
                if (binding.numberInputText.getVisibility() == View.GONE) {
                    binding.numberInputText.setVisibility(View.VISIBLE);
                }
                numberInput += "0";
                binding.numberInputText.setText(numberInput);

                // Typed numbers are 1-based. With 50 channels, "12" maps to index 11 and is
                // accepted, while "60" gives 59 > 49, shows the message, clears the typed input and
                // schedules no commit.
                if (Integer.parseInt(numberInput) - 1 > channelAdapter.getCount() - 1) {
                    binding.numberInputText.setText("No exist data");
                    numberInput = "";
                } else {
                    startNumberDelay();
                }
                return true;
            }
            // Digits 1 to 9 repeat the branch for 0 with their own character. All ten append to
            // the same numberInput, so pressing 1 and then 2 builds "12", and each accepted digit
            // restarts the commit timer.
            if (KeyEvent.KEYCODE_1 == event.getKeyCode() && !isChannelListVisible()) {
                if (binding.numberInputText.getVisibility() == View.GONE) {
                    binding.numberInputText.setVisibility(View.VISIBLE);
                }
                numberInput += "1";
                binding.numberInputText.setText(numberInput);

                if (Integer.parseInt(numberInput) - 1 > channelAdapter.getCount() - 1) {
                    binding.numberInputText.setText("No exist data");
                    numberInput = "";
                } else {
                    startNumberDelay();
                }
                return true;
            }
            if (KeyEvent.KEYCODE_2 == event.getKeyCode() && !isChannelListVisible()) {
                if (binding.numberInputText.getVisibility() == View.GONE) {
                    binding.numberInputText.setVisibility(View.VISIBLE);
                }
                numberInput += "2";
                binding.numberInputText.setText(numberInput);

                if (Integer.parseInt(numberInput) - 1 > channelAdapter.getCount() - 1) {
                    binding.numberInputText.setText("No exist data");
                    numberInput = "";
                } else {
                    startNumberDelay();
                }
                return true;
            }
            if (KeyEvent.KEYCODE_3 == event.getKeyCode() && !isChannelListVisible()) {
                if (binding.numberInputText.getVisibility() == View.GONE) {
                    binding.numberInputText.setVisibility(View.VISIBLE);
                }
                numberInput += "3";
                binding.numberInputText.setText(numberInput);

                if (Integer.parseInt(numberInput) - 1 > channelAdapter.getCount() - 1) {
                    binding.numberInputText.setText("No exist data");
                    numberInput = "";
                } else {
                    startNumberDelay();
                }
                return true;
            }
            if (KeyEvent.KEYCODE_4 == event.getKeyCode() && !isChannelListVisible()) {
                if (binding.numberInputText.getVisibility() == View.GONE) {
                    binding.numberInputText.setVisibility(View.VISIBLE);
                }
                numberInput += "4";
                binding.numberInputText.setText(numberInput);

                if (Integer.parseInt(numberInput) - 1 > channelAdapter.getCount() - 1) {
                    binding.numberInputText.setText("No exist data");
                    numberInput = "";
                } else {
                    startNumberDelay();
                }
                return true;
            }
            if (KeyEvent.KEYCODE_5 == event.getKeyCode() && !isChannelListVisible()) {
                if (binding.numberInputText.getVisibility() == View.GONE) {
                    binding.numberInputText.setVisibility(View.VISIBLE);
                }
                numberInput += "5";
                binding.numberInputText.setText(numberInput);

                if (Integer.parseInt(numberInput) - 1 > channelAdapter.getCount() - 1) {
                    binding.numberInputText.setText("No exist data");
                    numberInput = "";
                } else {
                    startNumberDelay();
                }
                return true;
            }
            if (KeyEvent.KEYCODE_6 == event.getKeyCode() && !isChannelListVisible()) {
                if (binding.numberInputText.getVisibility() == View.GONE) {
                    binding.numberInputText.setVisibility(View.VISIBLE);
                }
                numberInput += "6";
                binding.numberInputText.setText(numberInput);

                if (Integer.parseInt(numberInput) - 1 > channelAdapter.getCount() - 1) {
                    binding.numberInputText.setText("No exist data");
                    numberInput = "";
                } else {
                    startNumberDelay();
                }
                return true;
            }
            if (KeyEvent.KEYCODE_7 == event.getKeyCode() && !isChannelListVisible()) {
                if (binding.numberInputText.getVisibility() == View.GONE) {
                    binding.numberInputText.setVisibility(View.VISIBLE);
                }
                numberInput += "7";
                binding.numberInputText.setText(numberInput);

                if (Integer.parseInt(numberInput) - 1 > channelAdapter.getCount() - 1) {
                    binding.numberInputText.setText("No exist data");
                    numberInput = "";
                } else {
                    startNumberDelay();
                }
                return true;
            }
            if (KeyEvent.KEYCODE_8 == event.getKeyCode() && !isChannelListVisible()) {
                if (binding.numberInputText.getVisibility() == View.GONE) {
                    binding.numberInputText.setVisibility(View.VISIBLE);
                }
                numberInput += "8";
                binding.numberInputText.setText(numberInput);
                if (Integer.parseInt(numberInput) - 1 > channelAdapter.getCount() - 1) {
                    binding.numberInputText.setText("No exist data");
                    numberInput = "";
                } else {
                    startNumberDelay();
                }
                return true;
            }
            if (KeyEvent.KEYCODE_9 == event.getKeyCode() && !isChannelListVisible()) {
                if (binding.numberInputText.getVisibility() == View.GONE) {
                    binding.numberInputText.setVisibility(View.VISIBLE);
                }
                numberInput += "9";
                binding.numberInputText.setText(numberInput);
                if (Integer.parseInt(numberInput) - 1 > channelAdapter.getCount() - 1) {
                    binding.numberInputText.setText("No exist data");
                    numberInput = "";
                } else {
                    startNumberDelay();
                }
                return true;
            }
        }
        return super.dispatchKeyEvent(event);
    }

    @Override
    public void onReload() {
        // Passes straight to the view model's reloadData.
        viewModel.reloadData();
    }

    @Override
    public void onSearchClick() {
        showSearchPanel();
    }

    @Override
    public void onCategoryRefresh() {
        // Reloads the channels of the category at selectedCategory. The id "-1" becomes a load of
        // all channels.
        loadChannelsForCategory(categoryAdapter.getCategory(selectedCategory).getId());
    }

    @Override
    public void onResizeClick() {
        // When ModernLive.resize returns true it has handled the press, and the built-in cycling
        // is skipped.
        if (ModernLive.resize(this)) {
            return;
        }
        if (playerType.equals("EXOPlayer")) {
            // ExoPlayer resize modes step through their integer order and wrap from ZOOM to FIT.
            // playExoChannel starts each player at FILL, so the first press gives ZOOM and the
            // next gives FIT.
            int resizeMode = binding.playerView.getResizeMode();

            if (resizeMode == AspectRatioFrameLayout.RESIZE_MODE_ZOOM) {
                // Last resize mode reached, start over
                binding.playerView.setResizeMode(AspectRatioFrameLayout.RESIZE_MODE_FIT);
            } else {
                // Increment to next resize mode
                binding.playerView.setResizeMode(++resizeMode);
            }
        } else {
            // VLC scale types cycle by ordinal. With N scale types, ordinal k moves to k+1, and
            // ordinal N-1 wraps to 0.
            int scale = (LiveVlcOutput.getScale(vlcPlayer).ordinal() + 1) % MediaPlayer.SURFACE_SCALES_COUNT;
            setVlcScale(MediaPlayer.ScaleType.values()[scale]);
        }
    }

    @Override
    public void onTrackSelect() {
        if (ModernLive.tracks(this)) {
            return;
        }
        // The dialog opens only when none is showing and the selector reports selectable tracks.
        // The dismiss callback clears the flag again.
        if (!trackDialogShown && TrackSelectionDialog.isTrackSelectionAvailable(trackSelector)) {
            trackDialogShown = true;
            TrackSelectionDialog.newInstance(
                            trackSelector,
                            dismissedDialog -> onTrackDialogDismiss(dismissedDialog))
                    .show(getSupportFragmentManager(), null);
        }
    }

    private void onTrackDialogDismiss(DialogInterface dialogInterface) {
        trackDialogShown = false;
    }

    private boolean isChannelListVisible() {
        return binding.channelListLayout.getVisibility() == View.VISIBLE;
    }

    /**
     * The type argument is 1 wherever this class passes a channel and 2 wherever it passes a
     * category.
     */
    private boolean isFavorite(String id, int type) {
        return viewModel.getDataManager().isFavorite(id, type);
    }

    private boolean isLocked(String id, int type) {
        return viewModel.getDataManager().isLocked(id, type);
    }

    /**
     * An empty stored password means none has been created yet. Callers then show the
     * create-password dialog instead of asking for a password.
     */
    private boolean isParentalPasswordEmpty() {
        return viewModel.getDataManager().getParentalPassword().isEmpty();
    }

    private boolean isSearchVisible() {
        return binding.searchView.getVisibility() == View.VISIBLE;
    }

    /**
     * Timeout target after a channel switch. It also hides the navigation bar and the status bar
     * again.
     */
    private void hideInfoAndSystemUi() {
        binding.channelInfoLayout.setVisibility(View.GONE);
        hideSystemUi();
    }

    private void hideSystemUi() {
        getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_FULLSCREEN);
    }

    /**
     * Timeout target after the right key. Unlike hideInfoAndSystemUi, it leaves the system bars
     * alone.
     */
    private void hideInfoBar() {
        binding.channelInfoLayout.setVisibility(View.GONE);
    }

    private void hideSearch() {
        binding.searchView.setVisibility(View.GONE);
        // If a query was typed, clearing the text fires onQueryTextChange with an empty query,
        // which reloads selectedCategory's channels. The category list comes back because
        // showSearchPanel hid it.
        searchEditText.setText("");
        binding.searchView.clearFocus();
        binding.categoriesListView.setVisibility(View.VISIBLE);
    }

    private void hideChannelList() {
        binding.channelListLayout.setVisibility(View.GONE);
        binding.channelListOverlay.setVisibility(View.GONE);
    }


    private void playVlcChannel(Channel channel) {
        ModernLive.release(this);
        // The {user} and {pass} placeholders are replaced with the stored credentials.
        // Pattern.quote makes the braces match literally instead of as regex syntax.
        Uri uri = Uri.parse(channel.getStreamUrl().replaceAll(Pattern.quote("{user}"), viewModel.getDataManager().getUsername()).
                replaceAll(Pattern.quote("{pass}"), viewModel.getDataManager().getPassword()));
        // Detaches the output before the new media is set. attachVlcOutput attaches it again after
        // the layout size is scheduled.
        LiveVlcOutput.detach(vlcPlayer);

        {
            // The listener goes on the object that PlaybackUiFix.replaceLivePlayer returns. Only
            // EncounteredError acts, stopping vlcPlayer and showing a long toast. Buffering and
            // playing events are ignored.
            PlaybackUiFix.replaceLivePlayer(LiveActivity.this)
                    .setEventListener(event -> {
                        switch (event.type) {
                            case MediaPlayer.Event.Buffering:
                                break;
                            case MediaPlayer.Event.Playing:
                                break;
                            case MediaPlayer.Event.EncounteredError:
                                vlcPlayer.stop();
                                Toast.makeText(LiveActivity.this, "Play error\uff01", Toast.LENGTH_LONG).show();
                                break;
                            default:
                                break;
                        }
                    });
            // The Media is built from the shared LibVLC instance. After setMedia the player holds
            // its own reference, so the local one is released at once.
            media = new Media(libVlc, uri);
            LiveVlcOutput.configureDecoder(media, true, false, LiveActivity.this);
            vlcPlayer.setMedia(media);
            media.release();
            // Order matters. Sizing is scheduled for the next draw, then the output is attached,
            // then playback starts.
            handleVlcLayout();
            attachVlcOutput();
            vlcPlayer.play();
        }
    }

    private void handleVlcLayout() {
        final ViewTreeObserver.OnPreDrawListener preDrawListener = new ViewTreeObserver.OnPreDrawListener() {
            @Override
            public boolean onPreDraw() {
                // The listener removes itself first, so each handleVlcLayout call sizes the output
                // once, on the next draw after registration. Returning true lets that draw proceed.
                binding.vlcVideoLayout.getViewTreeObserver().removeOnPreDrawListener(this);

                setVlcWindowSize(binding.vlcVideoLayout.getWidth(), binding.vlcVideoLayout.getHeight());
                return true;
            }
        };


        binding.vlcVideoLayout.getViewTreeObserver().addOnPreDrawListener(preDrawListener);
    }


    /**
     * Sets the output window to the layout's size, sets scale 0 so LibVLC fits the video to that
     * window, and forces the aspect ratio to the view's shape. A 1920x1080 layout gives
     * "1920:1080", which stretches the video to fill it.
     */
    private void setVlcWindowSize(int displayW, int displayH) {
        vlcPlayer.getVLCVout().setWindowSize(displayW, displayH);
        vlcPlayer.setScale(0);
        vlcPlayer.setAspectRatio(displayW + ":" + displayH);
    }


    @TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR1)
    private void attachVlcOutput() {
        // Returns early when views are already attached. This also happens after onPause if the
        // player was not playing.
        if (vlcVout.areViewsAttached()) {
            return;
        }

        // Detaches before attaching so the output is never attached twice. Every attach resets the
        // scale to SURFACE_FILL, which replaces any scale chosen with the resize button.
        LiveVlcOutput.detach(vlcPlayer);
        LiveVlcOutput.attach(vlcPlayer, binding.vlcVideoLayout, displayManager, true, false);
        setVlcScale(MediaPlayer.ScaleType.SURFACE_FILL);
    }


    private void setVlcScale(MediaPlayer.ScaleType scaleType) {
        LiveVlcOutput.setScale(vlcPlayer, scaleType);
    }

    /**
     * Locking a category needs only a confirmation, not a password. Yes stores the LOCK flag and
     * updates the adapter row, and cancel just closes the dialog.
     */
    private void showLockDialog(CategoryItem category, int type) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        LayoutInflater inflater = getLayoutInflater();
        View dialogView = inflater.inflate(R.layout.dialog_message, null);
        Button yesButton = dialogView.findViewById(R.id.yes_button);
        Button cancelButton = dialogView.findViewById(R.id.cancel_button);
        TextView dialogTitle = dialogView.findViewById(R.id.dialog_title);
        TextView dialogText = dialogView.findViewById(R.id.dialog_text);

        yesButton.setText(getResources().getString(R.string.add_lock));
        dialogText.setText(getResources().getString(R.string.lock_message));
        dialogTitle.setText(getResources().getString(R.string.lock_group_title));

        builder.setView(dialogView);
        AlertDialog dialog = builder.create();
        // A transparent window background leaves the inflated layout's own background as the only
        // one shown. The same setup is used by every dialog in this class.
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.show();

        yesButton.setOnClickListener(view -> {
            dialog.dismiss();
            viewModel.setItemFlag(ItemFlag.LOCK, true, category.getId(), type);
            categoryAdapter.setLocked(category, true);
        });
        cancelButton.setOnClickListener(view -> {
            dialog.dismiss();
        });
    }


    public void showCreatePasswordDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        LayoutInflater inflater = getLayoutInflater();
        View dialogView = inflater.inflate(R.layout.dialog_new_password, null);

        TextView dialogTitle = dialogView.findViewById(R.id.dialog_title);
        dialogTitle.setText(getResources().getString(R.string.create_pass));

        EditText passwordEditText = dialogView.findViewById(R.id.password);
        EditText passwordConfirmEditText = dialogView.findViewById(R.id.confirm_password);
        // The soft keyboard does not open on focus, so moving focus with the D-pad does not bring
        // it up. A click on a field opens it explicitly through showSoftInput.
        passwordEditText.setShowSoftInputOnFocus(false);
        passwordConfirmEditText.setShowSoftInputOnFocus(false);

        passwordEditText.setOnClickListener(view -> showSoftInput(view));

        passwordConfirmEditText.setOnClickListener(view -> showSoftInput(view));

        Button saveButton = dialogView.findViewById(R.id.save_password);

        builder.setView(dialogView);
        AlertDialog dialog = builder.create();
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        dialog.show();
        passwordEditText.requestFocus();

        saveButton.setOnClickListener(view -> {
            String password = passwordEditText.getText().toString();
            String confPassword = passwordConfirmEditText.getText().toString();

            // Checks run in a fixed order: both fields filled, both at least 5 characters, then
            // equal. "1234"/"1234" fails on length, "12345"/"12346" fails on match, and
            // "12345"/"12345" is saved. The dialog stays open on any failure.
            if (!password.isEmpty() && !confPassword.isEmpty()) {
                if (password.length() >= 5 && confPassword.length() >= 5) {
                    if (password.equals(confPassword)) {
                        showToast(getString(R.string.password_saved));
                        viewModel.getDataManager().setParentalPassword(password);
                        dialog.dismiss();
                    } else {
                        showToast(getString(R.string.pass_must_be_same));
                    }
                } else {
                    showToast(getString(R.string.pass_only_5_digits));
                }
            } else {
                showToast(getString(R.string.pass_not_empty));
            }
        });
    }


    protected final void refreshStreamInfo() {
        // Writes getStreamInfo's result into the stream info text. PlayerListener calls this on
        // every state change and position discontinuity.
        binding.streamInfoText.setText(getStreamInfo());
    }


    /**
     * The input is epoch seconds as a decimal string, multiplied by 1000 for Date. With a stored
     * zone of "UTC", "3600" and "HH:mm" give "01:00". With no stored zone, the JVM default zone is
     * used. Non-numeric input throws NumberFormatException, which showEpg catches.
     */
    public String formatTime(String input, String format) {
        DateFormat df = new SimpleDateFormat(format, Locale.ENGLISH);
        if (viewModel.getDataManager().getTimeZone() != null)
            df.setTimeZone(TimeZone.getTimeZone(viewModel.getDataManager().getTimeZone()));
        return df.format(new Date(Long.parseLong(input) * 1000));
    }


    /**
     * Static so it needs only a Context to reach the application's data manager. A null or empty
     * stored zone leaves the default unchanged. An id Java does not recognise resolves to GMT.
     */
    public static void setTimeZone(Context context) {
        String timeZone = ((QuickPlayerApp) context.getApplicationContext()).getDataManager().getTimeZone();
        if (timeZone != null && !timeZone.isEmpty()) TimeZone.setDefault(TimeZone.getTimeZone(timeZone));
    }


    /**
     * A non-null text from ModernLive.info takes precedence. Otherwise it reports width/height,
     * for example "1920/1080", but only when both the video format and the decoder counters exist;
     * in all other cases it returns "".
     */
    protected String getStreamInfo() {
        String info = ModernLive.info(this);
        if (info != null) return info;
        Format videoFormat = player.getVideoFormat();
        DecoderCounters decoderCounters = player.getVideoDecoderCounters();
        if (videoFormat != null && decoderCounters != null) {
            return videoFormat.width + "/" + videoFormat.height;
        }
        return "";
    }


    private void updateTracksButton() {
        // The track button is enabled only while a player exists and its selector has selectable
        // tracks.
        boolean pickerEnabled =
                player != null && TrackSelectionDialog.isTrackSelectionAvailable(trackSelector);
        binding.tracksButton.setEnabled(pickerEnabled);
    }

    public void showToast(String message) {
        Toast.makeText(this, message, Toast.LENGTH_SHORT).show();
    }

    private void showDescription(Channel channel) {
        // Requests programme data for the channel's stream id. showChannelInfo calls this 1.5
        // seconds after a switch.
        loadEpg(channel.getStreamId().toString());
    }

    private void openArchive(Channel channel, View view) {
        // The archive link is an m3u8 URL that the view model builds for the stream id. The target
        // activity receives the channel name and that link as extras.
        String url = viewModel.buildStreamUrl(channel.getStreamId().toString(), "m3u8");
        Intent intent = new Intent(LiveActivity.this, ModernDispatch.target());
        intent.putExtra("stream_name", channel.getName());
        intent.putExtra("stream_link", url);
        LiveActivity.this.startActivity(intent);
    }

    private void toggleFavorite(Channel channel, View view) {
        // Toggles the favorite flag as a channel (type 1) and closes the popup menu.
        toggleFavoriteChannel(channel, 1);
        channelMenu.dismiss();
    }

    private void toggleLock(Channel channel, View view) {
        // With no parental password yet, the create dialog opens and the popup stays open.
        // Otherwise the lock toggles and the popup closes.
        if (isParentalPasswordEmpty()) {
            showCreatePasswordDialog();
        } else {
            toggleChannelLock(channel, 1);
            channelMenu.dismiss();
        }
    }

    // Switches to the typed channel once four one-second ticks have passed
    private void commitNumberInput() {
        if (numberDelayTicks > 3 && !numberInput.isEmpty()) {
            int newSelected = Integer.parseInt(numberInput) - 1;
            // The range is checked again at commit time. An out-of-range number, or 0, clears the
            // typed input instead of switching.
            if (newSelected >= 0 && newSelected < channelAdapter.getCount()) {
                binding.numberInputText.setVisibility(View.GONE);
                selectedChannel = newSelected;
                playChannel(selectedChannel);
            } else {
                numberInput = "";
                binding.numberInputText.setVisibility(View.GONE);
            }
        } else if (!numberInput.isEmpty()) {
            // While ticks are 3 or fewer and input remains, the same check runs again in one
            // second. If numberInput was cleared, for example by playChannel, the chain stops
            // here.
            scheduleNumberCommit();
        }
    }

    private void toggleFavoriteChannel(Channel channel, int type) {
        // Reads the current flag from storage, writes the opposite value, and mirrors it into the
        // adapter row as 0 or 1.
        if (isFavorite(channel.getStreamId().toString(), type)) {
            viewModel.setItemFlag(ItemFlag.FAVORITE, false, channel.getStreamId().toString(), type);
            channelAdapter.setFavorite(channel, 0);
        } else {
            viewModel.setItemFlag(ItemFlag.FAVORITE, true, channel.getStreamId().toString(), type);
            channelAdapter.setFavorite(channel, 1);
        }
    }


    private void onCategoriesLoaded(List<CategoryItem> categories) {
        // Observer target for the category data. It only replaces the adapter's list.
        categoryAdapter.setCategories(categories);
    }


    private void onChannelsLoaded(List<Channel> channels) {
        // Each delivered list moves focus to the channel list and selects its first row, whichever
        // load produced the list.
        channelAdapter.setChannels(channels);
        binding.channelsListView.requestFocus();
        binding.channelsListView.setSelection(0);

        binding.channelsListView.setSelectionAfterHeaderView();
        binding.channelsListView.setNextFocusLeftId(selectedCategory);
        // Runs only for the first list. The ExoPlayer path goes through playChannel, with its lock
        // check and info bar. The VLC path plays the channel directly, with no lock check and no
        // info bar.
        if (autoPlayPending) {
            {
                if (playerType.equals("EXOPlayer")) {
                    playChannel(selectedChannel);
                } else {
                    playVlcChannel(channelAdapter.getChannel(selectedChannel));
                }
                autoPlayPending = false;
            }
        }
    }

    private void observeCategories() {
        // Observes the categories for the activity's lifetime. Unlike channels and programmes, it
        // is registered only once, from initListViews.
        viewModel.getCategoriesData().observe(this, this::onCategoriesLoaded);
    }

    /**
     * Builds in order: options, LibVLC, then the MediaPlayer on top of it, then audio settings.
     * vlcVout is kept for attachVlcOutput's attached check. The track button is hidden because the
     * track dialog works only with ExoPlayer's selector.
     */
    private void initVlcPlayer() {
        ArrayList<String> options = new ArrayList<>();
        options.add("--verbose=0");
        LiveVlcOutput.configureOptions(this, options);
        displayManager = new DisplayManager(this, null, false, false, false);
        libVlc = new LibVLC(this, options);
        // The same stored string is used both as the app name and as the HTTP user agent.
        libVlc.setUserAgent(viewModel.getDataManager().getUserAgent(), viewModel.getDataManager().getUserAgent());
        vlcPlayer = new MediaPlayer(libVlc);
        vlcPlayer.setAudioOutput(VlcCompat.audioOutput());
        vlcPlayer.setAudioOutputDevice("stereo");
        vlcVout = vlcPlayer.getVLCVout();
        initListViews();
        binding.tracksButton.setVisibility(View.GONE);
        binding.playerControls.setVisibility(View.VISIBLE);

    }

    /**
     * Builds only default track parameters here. playExoChannel creates a new player for each
     * channel.
     */
    private void initExoPlayer() {
        trackParams = new DefaultTrackSelector.ParametersBuilder(this).build();
        initListViews();
        binding.tracksButton.setVisibility(View.VISIBLE);
        binding.playerControls.setVisibility(View.VISIBLE);
    }

    private void initPopup() {
        View view = getLayoutInflater().inflate(R.layout.channel_settings, null, false);
        // The popup is created once and focusable (last argument), so it takes remote key focus
        // while shown. Its buttons are kept in fields and get new listeners on every show.
        channelMenu = new PopupWindow(view, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        channelMenu.setOutsideTouchable(true);
        channelMenu.setTouchable(true);
        channelMenu.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        favoriteButton = view.findViewById(R.id.btn_favorite);
        lockButton = view.findViewById(R.id.btn_lock);
        archiveButton = view.findViewById(R.id.btn_archive);
    }

    private void showChannelMenu(Channel channel) {
        // Always centered over playerView, also in VLC mode, where playerView serves only as the
        // window anchor.
        channelMenu.showAtLocation(binding.playerView, Gravity.CENTER, 0, 0);

        // The archive button is shown only when the channel's archive flag equals 1.
        if (channel.getTvArchive() == 1) {
            archiveButton.setVisibility(View.VISIBLE);
        } else {
            archiveButton.setVisibility(View.GONE);
        }
        if (isFavorite(channel.getStreamId().toString(), 1)) {
            favoriteButton.setText(getResources().getString(R.string.remove_fav));
        } else {
            favoriteButton.setText(getResources().getString(R.string.add_fav));
        }

        if (isLocked(channel.getStreamId().toString(), 1)) {
            lockButton.setText(getResources().getString(R.string.remove_lock));
        } else {
            lockButton.setText(getResources().getString(R.string.add_lock));
        }

        // Listeners are set again on every show so that they capture the channel the menu was
        // opened for.
        archiveButton.setOnClickListener(btn -> {
            openArchive(channel, btn);
        });

        favoriteButton.setOnClickListener(btn -> {
            toggleFavorite(channel, btn);
        });

        lockButton.setOnClickListener(btn -> {
            toggleLock(channel, btn);
        });
    }

    /**
     * Digits typed so far. playChannel clears it, and so do both range checks when a number is out
     * of range.
     */
    private String numberInput = "";

    /**
     * On a correct password, selectedCategory becomes the category's list position, and
     * selectedChannel resets to 0. The dialog closes either way.
     */
    private void showPasswordForCategory(CategoryItem category, int position) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        LayoutInflater inflater = getLayoutInflater();
        View dialogView = inflater.inflate(R.layout.dialog_enter_password, null);

        EditText passwordEditText = dialogView.findViewById(R.id.password);
        passwordEditText.setShowSoftInputOnFocus(false);
        passwordEditText.setOnClickListener(view -> showSoftInput(view));

        Button enterPasswordButton = dialogView.findViewById(R.id.enter_password);

        builder.setView(dialogView);
        AlertDialog dialog = builder.create();
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        dialog.show();

        enterPasswordButton.setOnClickListener(view -> {
            String enteredPassword = passwordEditText.getText().toString();
            String correctPassword = viewModel.getDataManager().getParentalPassword();
            if (!enteredPassword.isEmpty()) {
                if (enteredPassword.equals(correctPassword)) {
                    selectedCategory = position;
                    selectedChannel = 0;
                    loadChannelsForCategory(category.getId());
                    binding.channelsListView.requestFocus();
                    binding.channelsListView.setSelection(0);
                } else {
                    showToast(getString(R.string.wrong_password));
                }
            } else {
                showToast(getString(R.string.wrong_password));
            }
            // The dialog closes after every press. An empty password and a wrong one give the same
            // toast.
            dialog.dismiss();
        });
    }

    /**
     * A correct password repeats playChannel's unlocked steps for this position but leaves the
     * LOCK flag set, so the channel asks again next time.
     */
    private void showPasswordForChannel(int position) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        LayoutInflater inflater = getLayoutInflater();
        View dialogView = inflater.inflate(R.layout.dialog_enter_password, null);

        EditText passwordEditText = dialogView.findViewById(R.id.password);
        passwordEditText.setShowSoftInputOnFocus(false);
        passwordEditText.setOnClickListener(view -> showSoftInput(view));

        Button enterPasswordButton = dialogView.findViewById(R.id.enter_password);

        builder.setView(dialogView);
        AlertDialog dialog = builder.create();
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        dialog.show();

        enterPasswordButton.setOnClickListener(view -> {
            String enteredPassword = passwordEditText.getText().toString();
            String correctPassword = viewModel.getDataManager().getParentalPassword();
            if (!enteredPassword.isEmpty()) {
                if (enteredPassword.equals(correctPassword)) {
                    Channel channel = channelAdapter.getChannel(position);
                    // A null channel at this position makes the correct password do nothing.
                    if (channel != null) {
                        if (playerType.equals("EXOPlayer")) {
                            playExoChannel(channel);
                        } else {
                            playVlcChannelOnly(channel);
                        }
                        showChannelInfo(position);
                        hideChannelList();
                        numberInput = "";
                        if (isSearchVisible()) {
                            hideSearch();
                            loadChannelsForCategory(channel.getCategoryId().toString());
                        }
                    }
                } else {
                    showToast(getString(R.string.wrong_password));
                }
            } else {
                showToast(getString(R.string.wrong_password));
            }
            dialog.dismiss();
        });
    }

    /**
     * Clears a category's LOCK flag after a matching password. This dialog does not set
     * SOFT_INPUT_STATE_ALWAYS_HIDDEN, unlike the dialogs that only grant access.
     */
    private void showPasswordForCategoryUnlock(CategoryItem category, int type) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        LayoutInflater inflater = getLayoutInflater();
        View dialogView = inflater.inflate(R.layout.dialog_enter_password, null);

        EditText passwordEditText = dialogView.findViewById(R.id.password);
        passwordEditText.setShowSoftInputOnFocus(false);
        passwordEditText.setOnClickListener(view -> showSoftInput(view));

        Button enterPasswordButton = dialogView.findViewById(R.id.enter_password);

        builder.setView(dialogView);
        AlertDialog dialog = builder.create();
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.show();

        enterPasswordButton.setOnClickListener(view -> {
            String enteredPassword = passwordEditText.getText().toString();
            String correctPassword = viewModel.getDataManager().getParentalPassword();
            if (!enteredPassword.isEmpty()) {
                if (enteredPassword.equals(correctPassword)) {
                    viewModel.setItemFlag(ItemFlag.LOCK, false, category.getId(), type);
                    categoryAdapter.setLocked(category, false);
                } else {
                    showToast(getString(R.string.wrong_password));
                }
            } else {
                showToast(getString(R.string.wrong_password));
            }
            dialog.dismiss();
        });
    }

    private void toggleCategoryLock(CategoryItem category, int type) {
        // Locking goes through the confirmation dialog and unlocking through the password dialog,
        // based on the flag in storage.
        if (isLocked(category.getId(), type)) {
            showPasswordForCategoryUnlock(category, type);
        } else {
            showLockDialog(category, type);
        }
    }

    /**
     * Clears a channel's LOCK flag after a matching password and shows the row as unlocked (0). A
     * wrong or empty password leaves it locked.
     */
    private void showPasswordForChannelUnlock(Channel channel, int type) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        LayoutInflater inflater = getLayoutInflater();
        View dialogView = inflater.inflate(R.layout.dialog_enter_password, null);

        EditText passwordEditText = dialogView.findViewById(R.id.password);
        passwordEditText.setShowSoftInputOnFocus(false);
        passwordEditText.setOnClickListener(view -> showSoftInput(view));

        Button enterPasswordButton = dialogView.findViewById(R.id.enter_password);

        builder.setView(dialogView);
        AlertDialog dialog = builder.create();
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.show();

        enterPasswordButton.setOnClickListener(view -> {
            String enteredPassword = passwordEditText.getText().toString();
            String correctPassword = viewModel.getDataManager().getParentalPassword();
            if (!enteredPassword.isEmpty()) {
                if (enteredPassword.equals(correctPassword)) {
                    viewModel.setItemFlag(ItemFlag.LOCK, false, channel.getStreamId().toString(), type);
                    channelAdapter.setLocked(channel, 0);
                } else {
                    showToast(getString(R.string.wrong_password));
                }
            } else {
                showToast(getString(R.string.wrong_password));
            }
            dialog.dismiss();
        });
    }

    /**
     * Locking a channel needs no password. Unlocking goes through showPasswordForChannelUnlock,
     * which clears the LOCK flag after a matching password.
     */
    private void toggleChannelLock(Channel channel, int type) {
        if (isLocked(channel.getStreamId().toString(), type)) {
            showPasswordForChannelUnlock(channel, type);
        } else {
            viewModel.setItemFlag(ItemFlag.LOCK, true, channel.getStreamId().toString(), type);
            channelAdapter.setLocked(channel, 1);
        }
    }

    private void loadChannelsForCategory(String id) {
        // "-1" is the id that loads every channel. Any other id loads that one category.
        if (id.equals("-1")) {
            viewModel.loadAllChannels();
        } else {
            viewModel.loadChannels(id);
        }
        // The old observer is removed before the new one is added, so onChannelsLoaded stays
        // registered once however often categories change.
        viewModel.getChannelsData().removeObservers(this);
        viewModel.getChannelsData().observe(this, this::onChannelsLoaded);
    }

    private void loadEpg(String streamId) {
        // The old programme text is cleared before the fetch, so a previous channel's programme
        // does not show while the new data loads. The observer is replaced the same way as in
        // loadChannelsForCategory.
        binding.currentProgramText.setText("");
        binding.nextProgramText.setText("");
        viewModel.fetchEpg(streamId);
        viewModel.getEpgData().removeObservers(this);
        viewModel.getEpgData().observe(this, this::showEpg);
    }

    private void showEpg(EpgResponse epgResponse) {
        // Entry 0 is the current programme and entry 1 the next. Each has its own try block, so a
        // bad current entry still lets the next one show. A failed entry leaves its text empty, as
        // cleared earlier. Both entries read the epoch-second timestamp getters.
        if (epgResponse.getEpgList() != null) {
            try {
                if (epgResponse.getEpgList().size() > 0) {
                    String currentTime = formatTime(epgResponse.getEpgList().get(0).getStartTimestamp(), "HH:mm");
                    String endCurrent = formatTime(epgResponse.getEpgList().get(0).getStopTimestamp(), "HH:mm");
                    // Titles arrive Base64-encoded. new String decodes the bytes with the platform
                    // default charset, which is UTF-8 on Android.
                    byte[] valueDecoded = Base64.decode(epgResponse.getEpgList().get(0).getTitle(), Base64.DEFAULT);
                    // With a stored zone of "UTC", start "3600" and stop "7200" give "01:00 :
                    // 02:00 - " followed by the decoded title.
                    String fullTitle = String.format("%s : %s - %s", currentTime, endCurrent, new String(valueDecoded));
                    binding.currentProgramText.setText(fullTitle);
                }
            } catch (Exception e) {
            }
            try {
                if (epgResponse.getEpgList().size() > 1) {
                    String nextTime = formatTime(epgResponse.getEpgList().get(1).getStartTimestamp(), "HH:mm");
                    String endNext = formatTime(epgResponse.getEpgList().get(1).getStopTimestamp(), "HH:mm");
                    byte[] valueDecoded = Base64.decode(epgResponse.getEpgList().get(1).getTitle(), Base64.DEFAULT);
                    String fullTitle = String.format("%s : %s - %s", nextTime, endNext, new String(valueDecoded));
                    binding.nextProgramText.setText(fullTitle);
                }
            } catch (Exception e) {
            }
        }
    }

    private void showChannelInfo(int position) {
        Channel channel = channelAdapter.getChannel(position);
        binding.channelInfoLayout.setVisibility(View.GONE);
        // Both timers are cancelled first. During fast channel changes, only the last channel's
        // programme fetch and hide timeout run.
        handler.removeCallbacks(pendingTask);
        handler.removeCallbacks(descriptionTask);
        // Shows the 1-based position padded to three digits. Position 4 gives "005 |", and
        // position 999 gives "1000 |".
        binding.channelNumberText.setText(String.format(Locale.ENGLISH, "%03d |", position + 1));
        binding.channelNameText.setText(channel.getName());
        // The category name comes from selectedCategory, not from the channel's own category id.
        binding.categoryNameText.setText(categoryAdapter.getCategory(selectedCategory).getName());
        // The app logo shows while the icon loads and stays if loading fails.
        Glide.with(getApplicationContext())
                .load(channel.getIcon())
                .fitCenter()
                .placeholder(R.drawable.app_logo)
                .error(R.drawable.app_logo)
                .into(binding.channelLogo);
        binding.channelInfoLayout.setVisibility(View.VISIBLE);
        pendingTask = () -> hideInfoAndSystemUi();

        binding.currentProgramText.setText("");
        binding.nextProgramText.setText("");

        // Programme data is fetched after 1.5 seconds, and only for channels whose epgAvailable
        // flag is 1. The info bar and the system bars hide after 8 seconds.
        if (channel.epgAvailable == 1) {
            descriptionTask = () -> showDescription(channel);
            handler.postDelayed(descriptionTask, 1500);
        }
        handler.postDelayed(pendingTask, 8000);
    }

    private void showChannelList() {
        binding.channelListLayout.setVisibility(View.VISIBLE);
        binding.channelListOverlay.setVisibility(View.VISIBLE);
        binding.channelsListView.requestFocus();
        // Selects and scrolls to the playing channel so the list opens on it.
        binding.channelsListView.setSelection(selectedChannel);
        binding.channelsListView.smoothScrollToPosition(selectedChannel);

    }

    private void showSearchPanel() {
        binding.searchView.setVisibility(View.VISIBLE);
        binding.searchView.requestFocus();
        // The category list is hidden while search is open, and hideSearch shows it again.
        binding.categoriesListView.setVisibility(View.GONE);

    }

    /**
     * Called for every digit that keeps the number in range. It cancels the earlier digit's timer,
     * resets the tick count and runs the check at once. That first run always reschedules, so the
     * switch happens about four seconds after the last accepted digit (ticks 1, 2, 3, 4).
     */
    private void startNumberDelay() {
        handler.removeCallbacks(pendingTask);
        numberDelayTicks = 0;
        pendingTask = () -> commitNumberInput();
        pendingTask.run();
    }

    private void scheduleNumberCommit() {
        // postAtTime at uptime plus 1000 ms runs pendingTask one second later, which is the commit
        // runnable set by startNumberDelay.
        numberDelayTicks++;
        long timeout = SystemClock.uptimeMillis() + 1000;
        handler.postAtTime(pendingTask, timeout);
    }

    private void playExoChannel(Channel channel) {
        // When ModernLive.play returns true it has handled the channel, and ExoPlayer is not
        // touched.
        if (ModernLive.play(this, channel)) {
            return;
        }
        releasePlayer();
        // releasePlayer always leaves player null, so every channel gets a newly built player.
        if (player == null) {
            Uri uri = Uri.parse(channel.getStreamUrl().replaceAll(Pattern.quote("{user}"), viewModel.getDataManager().getUsername()).
                    replaceAll(Pattern.quote("{pass}"), viewModel.getDataManager().getPassword()));
            // createMediaSource reads this field, so it must be set before createMediaSource runs.
            dataSourceFactory = new DefaultDataSourceFactory(this, Util.getUserAgent(this, viewModel.getDataManager().getUserAgent()));
            RenderersFactory renderersFactory = ((QuickPlayerApp) getApplication()).buildRenderersFactory(true);
            AdaptiveTrackSelection.Factory trackSelectionFactory = new AdaptiveTrackSelection.Factory();
            trackSelector = new DefaultTrackSelector(this, trackSelectionFactory);
            // Applies the parameters saved from the previous player, so track choices carry over
            // between channels.
            trackSelector.setParameters(trackParams);

            player = new SimpleExoPlayer.Builder(this, renderersFactory).setTrackSelector(trackSelector).build();
            player.addListener(new PlayerListener());
            player.setPlayWhenReady(true);
            binding.playerView.setPlayer(player);
            // The built-in controller is off. The activity's own buttons and keys control
            // playback.
            binding.playerView.setUseController(false);
            binding.playerView.setErrorMessageProvider(new PlayerErrorProvider());
            binding.playerView.setKeepScreenOn(true);
            binding.playerView.setResizeMode(AspectRatioFrameLayout.RESIZE_MODE_FILL);

            // REPEAT_MODE_ONE replays the same source when it reaches its end.
            player.setRepeatMode(Player.REPEAT_MODE_ONE);
            mediaSource = createMediaSource(uri);
            player.prepare(mediaSource);

            updateTracksButton();
        }
    }

    private void playChannel(int position) {
        // A null channel at the position does nothing.
        Channel channel = channelAdapter.getChannel(position);
        if (channel != null) {
            // A locked channel (type 1) opens the password prompt instead of playing.
            if (!isLocked(channel.getStreamId().toString(), 1)) {
                if (playerType.equals("EXOPlayer")) {
                    playExoChannel(channel);
                } else {
                    playVlcChannelOnly(channel);
                }
                showChannelInfo(position);
                hideChannelList();
                // Clearing numberInput ends a pending commit chain on its next tick.
                numberInput = "";
                // When the switch came from search, the search panel closes and the channel's own
                // category is loaded. selectedCategory is not changed here.
                if (isSearchVisible()) {
                    hideSearch();
                    loadChannelsForCategory(channel.getCategoryId().toString());
                }
            } else {
                showPasswordForChannel(position);
            }
        }
    }

    private void playVlcChannelOnly(Channel channel) {
        // Delegates unchanged to playVlcChannel.
        playVlcChannel(channel);
    }

    private void releasePlayer() {
        // ModernLive.release runs on every call. Track parameters are saved before release so that
        // the next player can restore them.
        ModernLive.release(this);
        if (player != null) {
            saveTrackParams();
            player.release();
            player = null;
            mediaSource = null;
            trackSelector = null;
        }
    }

    private void saveTrackParams() {
        if (trackSelector != null) {
            trackParams = trackSelector.getParameters();
        }
    }

    DataSource.Factory dataSourceFactory;
    private MediaSource createMediaSource(Uri uri) {
        // A stored download request for this URI takes precedence over streaming.
        DownloadRequest downloadRequest = ((QuickPlayerApp) getApplication()).getDownloadTracker().getDownloadRequest(uri);
        if (downloadRequest != null) {
            return DownloadHelper.createMediaSource(downloadRequest, dataSourceFactory);
        }
        // The type is inferred from the URI. For example, a path ending in ".m3u8" gives HLS,
        // ".mpd" gives DASH and ".ism" gives SmoothStreaming. RTSP goes to the progressive
        // factory.
        int type = Util.inferContentType(uri);
        switch (type) {
            case C.TYPE_DASH:
                return new DashMediaSource.Factory(dataSourceFactory).createMediaSource(uri);
            case C.TYPE_SS:
                return new SsMediaSource.Factory(dataSourceFactory).createMediaSource(uri);
            case C.TYPE_HLS:
                return new HlsMediaSource.Factory(dataSourceFactory).createMediaSource(uri);
            case C.TYPE_RTSP:
                return new ProgressiveMediaSource.Factory(dataSourceFactory).createMediaSource(uri);
            default:
                // Any other type, C.TYPE_OTHER included, throws IllegalStateException, which
                // escapes playExoChannel.
                throw new IllegalStateException("Unsupported type: " + type);
        }
    }

    /**
     * Supplies the text PlayerView shows for a playback error. Only decoder initialization
     * failures in a renderer get a specific message, and every other error gets the generic one.
     */
    private class PlayerErrorProvider implements ErrorMessageProvider<ExoPlaybackException> {
        @Override
        public Pair<Integer, String> getErrorMessage(ExoPlaybackException e) {
            String errorString = getString(R.string.error_generic);
            if (e.type == ExoPlaybackException.TYPE_RENDERER) {
                Exception cause = e.getRendererException();

                if (cause instanceof MediaCodecRenderer.DecoderInitializationException) {
                    // Special case for decoder initialization failures.
                    MediaCodecRenderer.DecoderInitializationException decoderInitializationException =
                            (MediaCodecRenderer.DecoderInitializationException) cause;
                    MediaCodecInfo decoderInfo = decoderInitializationException.codecInfo;
                    // A null codecInfo means no decoder was created. The cause is then a failed
                    // decoder query, a missing secure decoder, or no decoder for the mime type,
                    // checked in that order.
                    if (decoderInfo == null) {
                        if (decoderInitializationException.getCause() instanceof MediaCodecUtil.DecoderQueryException) {
                            errorString = getString(R.string.error_querying_decoders);
                        } else if (decoderInitializationException.secureDecoderRequired) {
                            errorString =
                                    getString(
                                            R.string.error_no_secure_decoder, decoderInitializationException.mimeType);
                        } else {
                            errorString =
                                    getString(R.string.error_no_decoder, decoderInitializationException.mimeType);
                        }
                    } else {
                        errorString =
                                getString(
                                        R.string.error_instantiating_decoder, decoderInfo.name);
                    }
                }
            }
            // The first element of the pair is always 0. Only the message varies.
            return Pair.create(0, errorString);
        }
    }

    /**
     * Both player init paths call this. It creates the adapters, gesture detector, popup and
     * search panel, wires the list clicks, and then starts observing categories.
     */
    private void initListViews() {
        channelAdapter = new LiveAdapter(this);
        categoryAdapter = new LiveCatAdapter(this);

        binding.channelsListView.setAdapter(channelAdapter);
        binding.categoriesListView.setAdapter(categoryAdapter);
        gestureDetector = new GestureDetector(this, new GestureListener());

        initPopup();
        initSearch();

        binding.channelsListView.setOnItemClickListener((AdapterView<?> parent, View view, int position, long id) -> {
            // selectedChannel is set before playing, so the info bar number and later up and down
            // presses continue from this row.
            selectedChannel = position;
            playChannel(position);
        });
        binding.channelsListView.setOnItemLongClickListener((AdapterView<?> parent, View view, int position, long id) -> {
            Channel channel = channelAdapter.getChannel(position);
            showChannelMenu(channel);
            return true;
        });
        binding.categoriesListView.setOnItemClickListener((AdapterView<?> parent, View view, int position, long id) -> {
            CategoryItem category = categoryAdapter.getCategory(position);
            // Reads the lock state stored on the category item, not the flag in storage. Locked
            // categories ask for a password, or for a new one if none is set.
            if (!category.isLocked()) {
                loadChannelsForCategory(category.getId());
                selectedCategory = position;
                selectedChannel = 0;
            } else {
                if (!isParentalPasswordEmpty()) {
                    showPasswordForCategory(category, position);
                } else {
                    showCreatePasswordDialog();
                }
            }
        });

        binding.categoriesListView.setOnItemLongClickListener((AdapterView<?> parent, View view, int position, long id) -> {
            CategoryItem category = categoryAdapter.getCategory(position);
            // A long press toggles the category's lock as type 2.
            toggleCategoryLock(category, 2);
            return true;
        });
        observeCategories();
    }

    private void initSearch() {
        // Finds SearchView's internal text, close and search views by their view ids to restyle
        // them. The keyboard opens only when the field is clicked.
        searchEditText = binding.searchView.findViewById(R.id.search_src_text);
        searchEditText.setTextColor(getResources().getColor(R.color.white_color));
        searchEditText.setHintTextColor(getResources().getColor(R.color.grey_light));
        searchEditText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                searchEditText.setShowSoftInputOnFocus(true);
                showSoftInput(view);
            }
        });
        ImageView searchCloseButton = binding.searchView.findViewById(R.id.search_close_btn);
        searchCloseButton.setImageResource(R.drawable.ic_close_white_24dp);
        ImageView searchButton = binding.searchView.findViewById(R.id.search_button);
        searchButton.setImageResource(R.drawable.ic_search_white);

        // setIconified(false) keeps the field expanded, and clearFocus stops it taking focus on
        // startup.
        binding.searchView.setIconified(false);
        binding.searchView.clearFocus();

        binding.searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {
                return false;
            }

            @Override
            public boolean onQueryTextChange(String query) {
                // Queries of one or two characters do nothing, and three or more start a search.
                // An empty query passes the selected category's id straight to loadChannels,
                // without the "-1" check in loadChannelsForCategory. Returning false leaves
                // SearchView's default handling in place.
                if (!query.isEmpty()) {
                    if (query.length() >= 3) {
                        viewModel.searchChannels(query);
                    }
                } else if (query.length() == 0) {
                    viewModel.loadChannels(categoryAdapter.getCategory(selectedCategory).getId());
                }
                return false;
            }
        });
    }

    private void showSoftInput(View view) {
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            // Flag 0 asks for the keyboard with no extra options. Nothing happens if the service
            // is unavailable.
            imm.showSoftInput(view, 0);
        }
    }

    private final class GestureListener extends GestureDetector.SimpleOnGestureListener {
        @Override
        public boolean onDown(MotionEvent e) {
            // GestureDetector delivers the later events of a gesture only when onDown returns
            // true.
            return true;
        }

        @Override
        public boolean onSingleTapUp(MotionEvent e) {
            if (!isChannelListVisible()) {
                showChannelList();
            } else {
                hideChannelList();
            }
            return true;
        }

        @Override
        public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
            // Reports a fling when the dominant axis moves more than 100 px at more than 100 px/s.
            // Only the return value depends on this, and no action is taken.
            boolean result = false;
            try {
                float diffY = e2.getY() - e1.getY();
                float diffX = e2.getX() - e1.getX();
                if (Math.abs(diffX) > Math.abs(diffY)) {
                    if (Math.abs(diffX) > 100 && Math.abs(velocityX) > 100) {
                        result = true;
                    }
                } else if (Math.abs(diffY) > 100 && Math.abs(velocityY) > 100) {
                    result = true;
                }
            } catch (Exception exception) {
                exception.printStackTrace();
            }
            return result;
        }
    }

    /**
     * On every state change the track button and resolution text are updated. After a
     * discontinuity with a stored error, and on every player error, it calls retry, so each
     * repeated failure shows the toast again.
     */
    private class PlayerListener implements Player.EventListener {
        @Override
        public void onPlayerStateChanged(boolean playWhenReady, int playbackState) {
            updateTracksButton();
            refreshStreamInfo();
        }

        @Override
        public void onPositionDiscontinuity(int reason) {
            if (player.getPlayerError() != null) {
                player.retry();
            }
            refreshStreamInfo();
        }

        @Override
        public void onPlayerError(ExoPlaybackException e) {
            showToast(getString(R.string.unable_to_play));
            player.retry();
        }
    }
}
