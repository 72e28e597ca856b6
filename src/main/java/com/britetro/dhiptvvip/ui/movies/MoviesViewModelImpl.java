/*
 * Supplies the movie specifics to the generic MoviesViewModel: how to fetch a category's movies,
 * which name and image to show, and the playable link.
 */
package com.britetro.dhiptvvip.ui.movies;

import android.app.Application;

import java.util.List;

import model.Channel;
import viewmodel.MoviesViewModel;
import w7.ApiResult;

/** The movies screen: the panel's movie categories and the movies of the selected one. */
public class MoviesViewModelImpl extends MoviesViewModel<Channel> {

    public MoviesViewModelImpl(Application application) {
        super(application);
    }

    @Override
    protected ApiResult<List<Channel>> fetchItems(String categoryId) {
        return getDataManager().fetchChannels(
                getDataManager().buildCategoryRequest("vod_streams", categoryId));
    }

    @Override
    public String name(Channel movie) {
        return movie.getName();
    }

    @Override
    public String image(Channel movie) {
        return movie.getIcon();
    }

    /** The movie's stream URL with the account's user name and password filled in. */
    public String streamLink(Channel movie) {
        // A URL ending in "/{user}/{pass}/7.mp4", with user "u" and password "p", becomes
        // "/u/p/7.mp4". Every occurrence is replaced, and a URL without the markers stays as it
        // is.
        return movie.getStreamUrl().replace("{user}", getDataManager().getUsername())
                .replace("{pass}", getDataManager().getPassword());
    }
}
