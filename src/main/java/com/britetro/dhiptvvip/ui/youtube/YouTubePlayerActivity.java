/*
 * Plays a trailer in an embedded YouTube player: onCreate binds the view, reads the "trailer_link"
 * extra and registers a listener that loads and starts that video once the player reports it is
 * ready. The player view is added as a lifecycle observer so it follows the activity's lifecycle,
 * and onDestroy releases it. The other overrides give BaseActivity its layout, binding variable
 * and view model.
 */
package com.britetro.dhiptvvip.ui.youtube;

import android.content.Intent;
import android.os.Bundle;

import androidx.lifecycle.ViewModelProviders;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.pierfrancescosoffritti.androidyoutubeplayer.core.player.YouTubePlayer;
import com.pierfrancescosoffritti.androidyoutubeplayer.core.player.listeners.AbstractYouTubePlayerListener;
import com.pierfrancescosoffritti.androidyoutubeplayer.core.player.views.YouTubePlayerView;
import com.quanotec.intro.independent.R;

import base.BaseActivity;
import databinding.ActivityYoutubeBinding;
import factory.ViewModelFactory;
import viewmodel.YouTubePlayerViewModel;

public class YouTubePlayerActivity extends BaseActivity<ActivityYoutubeBinding, YouTubePlayerViewModel> {
    @BindView(R.id.youtube_player_view)
    YouTubePlayerView youTubePlayerView;
    YouTubePlayerViewModel viewModel;
    ViewModelFactory factory;
    ActivityYoutubeBinding binding;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        binding = getViewDataBinding();
        // Must run before the player view is used below, because the generated
        // YouTubePlayerActivity_ViewBinding is what fills youTubePlayerView.
        ButterKnife.bind(this);
        Intent intent=getIntent();
        if (intent != null) {
            // Without this extra no listener is registered, so nothing is loaded and the player
            // stays empty.
            if (intent.hasExtra("trailer_link")){
                String trailerLink= intent.getStringExtra("trailer_link");
                getLifecycle().addObserver(youTubePlayerView);
                youTubePlayerView.addYouTubePlayerListener(new AbstractYouTubePlayerListener() {
                    @Override
                    public void onReady(YouTubePlayer youTubePlayer) {
                        if (trailerLink != null) {
                            // The extra is passed as the video id, with a start time of 0 seconds.
                            youTubePlayer.loadVideo(trailerLink, 0);
                            youTubePlayer.play();
                        }
                    }
                });
            }
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Frees the player view's resources after the activity's own teardown; the view is not
        // usable after this.
        youTubePlayerView.release();
    }

    @Override
    public int getBindingVariable() {
        return 1;
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_youtube;
    }

    @Override
    public YouTubePlayerViewModel createViewModel() {
        viewModel = ViewModelProviders.of(this, factory).get(YouTubePlayerViewModel.class);
        return viewModel;
    }
}
