/*
 * Loads the movie's details into an observable field on a new thread, and answers the screen's
 * buttons by reading the movie's extras from the navigator's intent. Play and trailer start other
 * screens, and favourite toggles the movie in the data manager. The buttons need the navigator
 * set, and the trailer button also needs the details loaded.
 */
package com.britetro.dhiptvvip.ui.movie_info;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.widget.Toast;

import androidx.databinding.ObservableField;

import app.base.BaseViewModel;
import app.model.MovieDetails;

import com.britetro.dhiptvvip.ui.vod_vlc.VodVlcActivity;
import com.britetro.dhiptvvip.ui.youtube.YouTubePlayerActivity;
import com.quanotec.fixes.ModernDispatch;
import com.quanotec.fixes.PersistentPlayback;
import com.quanotec.intro.independent.R;

import e6.Movie;

import java.util.List;

import w7.ApiResult;

/**
 * The movie screen: the movie's details, and its play, trailer and favourite buttons. The
 * navigator is the screen, whose intent names the movie ("id", "stream_name", "stream_link").
 */
public class MovieInfoViewModel extends BaseViewModel<Activity> {
    private final ObservableField<MovieDetails> movieDetails = new ObservableField<>();

    public MovieInfoViewModel(Application application) {
        super(application);
    }

    public ObservableField<MovieDetails> getMovieDetails() {
        return movieDetails;
    }

    /** Loads the panel's details of the movie off the main thread, with the loading flag raised. */
    public void load(String movieId) {
        setIsLoading(true);
        new Thread(() -> {
            ApiResult<List<MovieDetails>> result =
                    getDataManager().fetchMovieInfo(getDataManager().buildMovieRequest("vod_info", movieId));
            // Only the first entry is used; a failed or empty answer leaves any earlier details in
            // place.
            if (result.isSuccess() && result.getData() != null && !result.getData().isEmpty())
                movieDetails.set(result.getData().get(0));
            // Lowered whether or not details arrived.
            setIsLoading(false);
        }).start();
    }

    /** Plays the movie in the player chosen in the settings, under the movie's resume key. */
    public void onPlayClick() {
        Activity screen = getNavigator();
        // Setting 1 for movies starts the class that ModernDispatch.target() returns; other values
        // use VodVlcActivity.
        Intent intent = new Intent(screen, getDataManager().getPlayerMovies() == 1
                ? ModernDispatch.target() : VodVlcActivity.class);
        // The link and the name are passed on from the extras that MoviesActivity put on this
        // screen.
        intent.putExtra("stream_link", screen.getIntent().getStringExtra("stream_link"));
        intent.putExtra("stream_name", screen.getIntent().getStringExtra("stream_name"));
        PersistentPlayback.identifyMovie(screen, intent);
        screen.startActivity(intent);
    }

    /** Opens the trailer; a movie without one says so. */
    public void onTrailerClick() {
        MovieDetails details = movieDetails.get();
        String trailer = details == null ? null : details.getYoutubeTrailer();
        // Also reached when the details have not loaded yet, since details is then null.
        if (trailer == null || trailer.isEmpty()) {
            Toast.makeText(getApplication(), R.string.catalogue_no_trailer, Toast.LENGTH_SHORT).show();
            return;
        }
        Activity screen = getNavigator();
        screen.startActivity(new Intent(screen, YouTubePlayerActivity.class).putExtra("trailer_link", trailer));
    }

    /** Saves the movie as a favourite, or removes it when it is one, and says which. */
    public void onFavoriteClick() {
        Intent intent = getNavigator().getIntent();
        Movie movie = new Movie();
        // The movie is rebuilt from the intent extras rather than from the loaded details, so this
        // works before loading ends.
        movie.id = intent.getStringExtra("id");
        movie.title = intent.getStringExtra("stream_name");
        movie.link = intent.getStringExtra("stream_link");
        // A null answer counts as not a favourite, so the movie is saved.
        boolean favorite = Boolean.TRUE.equals(getDataManager().checkFavorite(movie.id).getData());
        if (favorite) {
            getDataManager().removeMovie(movie);
        } else {
            getDataManager().saveMovie(movie);
        }
        // The message follows the state before the toggle, so a former favourite reports its
        // removal.
        Toast.makeText(getApplication(), favorite ? R.string.catalogue_favorite_removed : R.string.catalogue_favorite_added,
                Toast.LENGTH_SHORT).show();
    }
}
