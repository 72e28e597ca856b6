/*
 * Lets SeriesViewModel fill the category list, the series list and the search view from the
 * "series_categories" request, and opens SeriesInfoActivity with the tapped series' id. No
 * navigator is set in createViewModel, so taps come back only through the openSeries callback.
 */
package com.britetro.dhiptvvip.ui.series;

import android.content.Intent;
import android.os.Bundle;

import androidx.lifecycle.ViewModelProviders;

import app.databinding.SeriesBindingBase;

import base.BaseActivity;

import com.britetro.dhiptvvip.ui.series_info.SeriesInfoActivity;
import com.quanotec.intro.independent.R;

import e6.Series;

/** Series categories beside a poster grid of the selected category; a series opens its seasons. */
public class SeriesActivity extends BaseActivity<SeriesBindingBase, SeriesViewModel> {
    SeriesViewModel viewModel;
    SeriesBindingBase binding;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        binding = getViewDataBinding();
        // The series go into binding.listView, where the movies screen uses a recycler.
        viewModel.attach(this, binding.categoriesListView, binding.listView, binding.searchView,
                this::openSeries);
        viewModel.loadCategories("series_categories");
    }

    private void openSeries(Series series) {
        // Only the series id is passed, as the "id" extra.
        startActivity(new Intent(this, SeriesInfoActivity.class).putExtra("id", series.getSeriesId()));
    }

    @Override
    public int getBindingVariable() {
        return 1;
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_series;
    }

    @Override
    public SeriesViewModel createViewModel() {
        viewModel = ViewModelProviders.of(this).get(SeriesViewModel.class);
        return viewModel;
    }
}
