/*
 * Shows one movie's details. onCreate asks MovieInfoViewModel to load the movie named by the
 * intent's "id", and the view model's buttons read the other extras from this screen.
 * createViewModel registers the screen as navigator so those buttons can reach its intent.
 */
package com.britetro.dhiptvvip.ui.movie_info;

import android.os.Bundle;

import androidx.lifecycle.ViewModelProviders;

import app.databinding.MovieInfoViewDataBinding;

import base.BaseActivity;

import com.quanotec.intro.independent.R;

/** A movie's details with its play, trailer and favourite buttons; the intent's "id" names it. */
public class MovieInfoActivity extends BaseActivity<MovieInfoViewDataBinding, MovieInfoViewModel> {
    /** PersistentPlayback reads the user agent through this field. */
    MovieInfoViewModel viewModel;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        viewModel.load(getIntent().getStringExtra("id"));
    }

    @Override
    public int getBindingVariable() {
        return 1;
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_movie_info;
    }

    @Override
    public MovieInfoViewModel createViewModel() {
        viewModel = ViewModelProviders.of(this).get(MovieInfoViewModel.class);
        viewModel.setNavigator(this);
        return viewModel;
    }
}
