/*
 * Lets MoviesViewModelImpl fill the category list, the poster grid and the search view, and opens
 * MovieInfoActivity for a tapped movie. The extras put here ("id", "stream_name", "stream_link")
 * are the ones the movie screen reads for playing and for favourites.
 */
package com.britetro.dhiptvvip.ui.movies;

import android.content.Intent;
import android.os.Bundle;

import androidx.lifecycle.ViewModelProviders;

import app.databinding.MoviesBindingBase;

import base.BaseActivity;

import com.britetro.dhiptvvip.ui.movie_info.MovieInfoActivity;
import com.quanotec.intro.independent.R;

import model.Channel;

/** Movie categories beside a poster grid of the selected category; a poster opens its details. */
public class MoviesActivity extends BaseActivity<MoviesBindingBase, MoviesViewModelImpl> {
    MoviesViewModelImpl viewModel;
    MoviesBindingBase binding;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        binding = getViewDataBinding();
        viewModel.attach(this, binding.categoriesListView, binding.recyclerView, binding.searchView,
                this::openMovie);
        viewModel.loadCategories("vod_categories");
    }

    private void openMovie(Channel movie) {
        Intent intent = new Intent(this, MovieInfoActivity.class);
        // The stream id is turned into a string because the movie screen reads it back with
        // getStringExtra.
        intent.putExtra("id", String.valueOf(movie.getStreamId()));
        intent.putExtra("stream_name", movie.getName());
        // The link already has the user name and password filled in.
        intent.putExtra("stream_link", viewModel.streamLink(movie));
        startActivity(intent);
    }

    @Override
    public int getBindingVariable() {
        return 1;
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_movies;
    }

    @Override
    public MoviesViewModelImpl createViewModel() {
        viewModel = ViewModelProviders.of(this).get(MoviesViewModelImpl.class);
        return viewModel;
    }
}
