/*
 * Plugs series into the shared list-screen logic: a category's items come from a series request
 * for that category id, and each series shows its name under its cover image.
 */
package com.britetro.dhiptvvip.ui.series;

import android.app.Application;

import e6.Series;

import java.util.List;

import viewmodel.MoviesViewModel;
import w7.ApiResult;

/** The series screen: the panel's series categories and the series of the selected one. */
public class SeriesViewModel extends MoviesViewModel<Series> {

    public SeriesViewModel(Application application) {
        super(application);
    }

    @Override
    protected ApiResult<List<Series>> fetchItems(String categoryId) {
        // A failed answer is returned unchanged, and the base class turns it into an empty list.
        return getDataManager().fetchSeries(getDataManager().buildCategoryRequest("series", categoryId));
    }

    @Override
    public String name(Series series) {
        return series.getName();
    }

    @Override
    public String image(Series series) {
        return series.getCover();
    }
}
