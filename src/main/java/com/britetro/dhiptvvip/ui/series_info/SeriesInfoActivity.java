/*
 * Shows one series, identified by the "id" extra of the launching intent. onCreate wires the two
 * lists, subscribes to the view model's series field and starts the load. When the series arrives,
 * show fills the seasons list and opens the first season. Picking a season swaps in its episodes,
 * and picking an episode or pressing the play button starts the player. The season field holds the
 * season on display, and both episode clicks and playFirstEpisode index into it.
 */
package com.britetro.dhiptvvip.ui.series_info;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ArrayAdapter;

import androidx.databinding.Observable;
import androidx.lifecycle.ViewModelProviders;

import app.databinding.SeriesInfoBindingBase;

import base.BaseActivity;

import com.britetro.dhiptvvip.ui.vod_vlc.VodVlcActivity;
import com.quanotec.autoplay.AutoNext;
import com.quanotec.fixes.ModernDispatch;
import com.quanotec.fixes.PersistentPlayback;
import com.quanotec.intro.independent.R;

import e6.Movie;
import e6.SeriesInfo;

import java.util.ArrayList;
import java.util.List;

import model.MovieInfo;

/**
 * A series' details, its seasons and the selected season's episodes (the first season at start).
 * An episode plays with its resume key and a queue of the episodes after it.
 */
public class SeriesInfoActivity extends BaseActivity<SeriesInfoBindingBase, SeriesInfoViewModel> {
    /** PersistentPlayback reads the user agent through this field. */
    SeriesInfoViewModel viewModel;
    /** The loaded series: PersistentPlayback and AutoNext read its seasons from this field. */
    MovieInfo seriesInfo;
    SeriesInfoBindingBase binding;
    /**
     * Null until a series with at least one season has arrived, which is why playFirstEpisode
     * checks it.
     */
    private SeriesInfo season;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        binding = getViewDataBinding();
        binding.seasonsList.setOnItemClickListener((parent, view, position, id) ->
                showSeason(seriesInfo.seasons.get(position)));
        binding.episodesList.setOnItemClickListener((parent, view, position, id) ->
                play(season.episodes.get(position)));
        // The field is set on the loader thread, and the callback fires on that same thread, so
        // the screen update is posted to the UI thread.
        viewModel.getSeriesInfo().addOnPropertyChangedCallback(new Observable.OnPropertyChangedCallback() {
            @Override
            public void onPropertyChanged(Observable sender, int propertyId) {
                runOnUiThread(() -> show(viewModel.getSeriesInfo().get()));
            }
        });
        // The callback is registered before the load starts, so even a fast answer is not missed.
        viewModel.load(getIntent().getStringExtra("id"));
    }

    private void show(MovieInfo info) {
        seriesInfo = info;
        List<String> names = new ArrayList<>();
        // Rows follow the order of seasons, so a clicked position indexes seasons directly; each
        // row is the season number put into the catalogue_season string.
        for (SeriesInfo each : info.seasons) names.add(getString(R.string.catalogue_season, each.id));
        binding.seasonsList.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, names));
        // With no seasons, the episode list and season keep their previous content, so on a first
        // load playFirstEpisode does nothing.
        if (!info.seasons.isEmpty()) showSeason(info.seasons.get(0));
    }

    private void showSeason(SeriesInfo selected) {
        season = selected;
        List<String> titles = new ArrayList<>();
        for (Movie episode : selected.episodes) titles.add(episode.title);
        binding.episodesList.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, titles));
        binding.seasonsList.setVisibility(View.GONE);
    }

    /** Shows the seasons list, where picking a season shows its episodes. */
    public void showSeasons() {
        binding.seasonsList.setVisibility(View.VISIBLE);
        binding.seasonsList.requestFocus();
    }

    public void playFirstEpisode() {
        if (season != null && !season.episodes.isEmpty()) play(season.episodes.get(0));
    }

    /** Plays an episode in the player chosen in the settings; AutoNext then queues the following ones. */
    void play(Movie episode) {
        // A player setting of 1 opens ModernDispatch's target; any other value opens the VLC
        // activity.
        Intent intent = new Intent(this, viewModel.getDataManager().getPlayerSeries() == 1
                ? ModernDispatch.target() : VodVlcActivity.class);
        intent.putExtra("stream_link", episode.link);
        intent.putExtra("stream_name", episode.title);
        intent.putExtra("id", getIntent().getStringExtra("id"));
        // Both helpers add their data to the intent, so they have to run before startActivity.
        PersistentPlayback.identifyEpisode(this, intent, episode);
        AutoNext.capture(this, intent, episode);
        startActivity(intent);
    }

    @Override
    public int getBindingVariable() {
        return 1;
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_series_info;
    }

    @Override
    public SeriesInfoViewModel createViewModel() {
        viewModel = ViewModelProviders.of(this).get(SeriesInfoViewModel.class);
        viewModel.setNavigator(this);
        return viewModel;
    }
}
