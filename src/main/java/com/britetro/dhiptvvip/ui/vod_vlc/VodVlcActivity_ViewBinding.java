/*
 * Binds VodVlcActivity's views and click handlers by id as a ButterKnife Unbinder. The constructor
 * looks up each required view in source, stores the typed references in the activity's fields and
 * keeps the five clickable views so that unbind can clear their listeners. Each click goes through
 * a DebouncingOnClickListener, which calls the matching activity method. unbind nulls every field
 * and listener and can run only once.
 */
package com.britetro.dhiptvvip.ui.vod_vlc;

import android.view.View;
import android.widget.Button;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import butterknife.Unbinder;

import com.quanotec.intro.independent.R;

import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import org.videolan.libvlc.util.VLCVideoLayout;

public class VodVlcActivity_ViewBinding implements Unbinder {
    /**
     * Set to null by unbind; a null value marks the bindings as already cleared.
     */
    private VodVlcActivity target;

    private View btnPauseView;
    private View btnPlayView;
    private View ffwdView;
    private View rewView;
    private View aspectRatioView;

    public VodVlcActivity_ViewBinding(VodVlcActivity target, View source) {
        this.target = target;
        View view;
        // Throws if the id is absent or the view has another type, naming the field in the
        // message.
        target.controlLayout = Utils.findRequiredViewAsType(source, R.id.control_bar, "field 'controlLayout'", ConstraintLayout.class);
        // The pause view is found once and used both as a field and as a click target, so the
        // description names both.
        view = Utils.findRequiredView(source, R.id.exo_pause, "field 'btnPause' and method 'onPauseClick'");
        target.btnPause = Utils.castView(view, R.id.exo_pause, "field 'btnPause'", Button.class);
        btnPauseView = view;
        // The debouncing listener filters repeated clicks that fire in quick succession before
        // calling the activity.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onPauseClick();
            }
        });
        view = Utils.findRequiredView(source, R.id.exo_play, "field 'btnPlay' and method 'onPlayClick'");
        target.btnPlay = Utils.castView(view, R.id.exo_play, "field 'btnPlay'", Button.class);
        btnPlayView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onPlayClick();
            }
        });
        target.movieNameTxtView = Utils.findRequiredViewAsType(source, R.id.md_movie_name, "field 'movieNameTxtView'", TextView.class);
        target.seekPlayerProgress = Utils.findRequiredViewAsType(source, R.id.seekbar, "field 'seekPlayerProgress'", SeekBar.class);
        target.txtDuration = Utils.findRequiredViewAsType(source, R.id.exo_duration, "field 'txtDuration'", TextView.class);
        target.txtPosition = Utils.findRequiredViewAsType(source, R.id.exo_position, "field 'txtPosition'", TextView.class);
        target.mVideoLayout = Utils.findRequiredViewAsType(source, R.id.video_layout, "field 'mVideoLayout'", VLCVideoLayout.class);
        target.mRootView = Utils.findRequiredView(source, R.id.player_root, "field 'mRootView'");
        // Fast-forward, rewind and aspect ratio are bound only to methods, so no activity field
        // receives these views.
        view = Utils.findRequiredView(source, R.id.exo_ffwd, "method 'onffwdClicked'");
        ffwdView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onffwdClicked();
            }
        });
        view = Utils.findRequiredView(source, R.id.exo_rew, "method 'onRewClicked'");
        rewView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onRewClicked();
            }
        });
        view = Utils.findRequiredView(source, R.id.aspect_ratio, "method 'setVideoAspectSize'");
        aspectRatioView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.setVideoAspectSize();
            }
        });
    }

    @Override
    public void unbind() {
        VodVlcActivity target = this.target;
        if (target == null) {
            // A second unbind fails here instead of acting on null views.
            throw new IllegalStateException("Bindings already cleared.");
        }
        this.target = null;

        target.controlLayout = null;
        target.btnPause = null;
        target.btnPlay = null;
        target.movieNameTxtView = null;
        target.seekPlayerProgress = null;
        target.txtDuration = null;
        target.txtPosition = null;
        target.mVideoLayout = null;
        target.mRootView = null;

        // Listeners are removed so that the views no longer keep the activity reachable.
        btnPauseView.setOnClickListener(null);
        btnPauseView = null;
        btnPlayView.setOnClickListener(null);
        btnPlayView = null;
        ffwdView.setOnClickListener(null);
        ffwdView = null;
        rewView.setOnClickListener(null);
        rewView = null;
        aspectRatioView.setOnClickListener(null);
        aspectRatioView = null;
    }

}
