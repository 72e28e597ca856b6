/*
 * Loads one series' details and seasons for SeriesInfoActivity and publishes them through an
 * observable field the activity listens to. It also forwards the layout's seasons and play buttons
 * to the activity.
 */
package com.britetro.dhiptvvip.ui.series_info;

import android.app.Application;

import androidx.databinding.ObservableField;

import app.base.BaseViewModel;

import model.MovieInfo;
import w7.ApiResult;

/** The series screen: the series' details and seasons, and its play and seasons buttons. */
public class SeriesInfoViewModel extends BaseViewModel<SeriesInfoActivity> {
    private final ObservableField<MovieInfo> seriesInfo = new ObservableField<>();

    public SeriesInfoViewModel(Application application) {
        super(application);
    }

    public ObservableField<MovieInfo> getSeriesInfo() {
        return seriesInfo;
    }

    /** Loads the panel's details and seasons of the series off the main thread, loading flag raised. */
    public void load(String seriesId) {
        setIsLoading(true);
        new Thread(() -> {
            ApiResult<MovieInfo> result =
                    getDataManager().fetchSeriesInfo(getDataManager().buildSeriesRequest("series_info", seriesId));
            // On a failure or an empty answer the field keeps its old value and no callback fires,
            // so the screen only stops loading.
            if (result.isSuccess() && result.getData() != null) seriesInfo.set(result.getData());
            setIsLoading(false);
        }).start();
    }

    public void onSeasonsClick() {
        getNavigator().showSeasons();
    }

    public void onPlayClick() {
        getNavigator().playFirstEpisode();
    }
}
