/*
 * Exposes the series details screen's views as public final fields set once by a subclass: poster
 * and background images, detail texts, a rating bar, play and seasons buttons, and season and
 * episode lists. The SeriesInfoViewModel variable sits in a protected field. Nothing here fills
 * the lists or texts.
 */
package app.databinding;

import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.constraintlayout.widget.Guideline;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import com.britetro.dhiptvvip.ui.series_info.SeriesInfoViewModel;

import me.zhanghai.android.materialratingbar.MaterialRatingBar;

/** The views of activity_series_info and the view model variable that SeriesInfoBinding binds. */
public abstract class SeriesInfoBindingBase extends ViewDataBinding {
    public final ImageView posterImage;
    /**
     * episodes is a LinearLayout container, separate from the episodesList ListView that follows
     * it.
     */
    public final LinearLayout episodes;
    /**
     * episodesList and seasonsList are both ListViews. This class gives neither an adapter, so
     * each shows nothing until a caller sets one.
     */
    public final ListView episodesList;
    public final FrameLayout frameLayout;
    public final Guideline guideline2;
    public final Guideline guideline3;
    public final ImageView backgroundImage;
    public final LinearLayout linearLayout3;
    public final LinearLayout linearLayout5;
    public final Button playButton;
    public final TextView directorText;
    /**
     * directorLabel and directorText are separate TextViews, so updating one leaves the other as
     * it is.
     */
    public final TextView directorLabel;
    public final TextView genreText;
    public final TextView titleText;
    public final TextView durationText;
    /**
     * The rating bar comes from a third-party library, and this class sets neither its range nor
     * its value.
     */
    public final MaterialRatingBar ratingBar;
    public final TextView yearText;
    public final Button seasonsButton;
    public final CardView movieImageCard;
    public final ListView seasonsList;
    /**
     * These are plain Views. There is no field named view here, unlike MovieInfoViewDataBinding,
     * so the two classes' parameter lists do not line up.
     */
    public final View view2;
    public final View view3;
    public final View view4;
    /**
     * Null until a subclass assigns it; this class has no setter.
     */
    protected SeriesInfoViewModel viewModel;

    protected SeriesInfoBindingBase(DataBindingComponent bindingComponent, View root,
            int localFieldCount, ImageView posterImage, LinearLayout episodes, ListView episodesList,
            FrameLayout frameLayout, Guideline guideline2, Guideline guideline3,
            ImageView backgroundImage, LinearLayout linearLayout3, LinearLayout linearLayout5,
            Button playButton, TextView directorText, TextView directorLabel, TextView genreText,
            TextView titleText, TextView durationText, MaterialRatingBar ratingBar, TextView yearText,
            Button seasonsButton, CardView movieImageCard, ListView seasonsList, View view2,
            View view3, View view4) {
        // Must run first; it hands the root view and the observable-field count to
        // ViewDataBinding.
        super(bindingComponent, root, localFieldCount);
        // Fields take arguments by position. posterImage and backgroundImage are both ImageViews,
        // and directorText through durationText are five TextViews in a row, so a swapped argument
        // compiles but binds the wrong view.
        this.posterImage = posterImage;
        this.episodes = episodes;
        this.episodesList = episodesList;
        this.frameLayout = frameLayout;
        this.guideline2 = guideline2;
        this.guideline3 = guideline3;
        this.backgroundImage = backgroundImage;
        this.linearLayout3 = linearLayout3;
        this.linearLayout5 = linearLayout5;
        this.playButton = playButton;
        this.directorText = directorText;
        this.directorLabel = directorLabel;
        this.genreText = genreText;
        this.titleText = titleText;
        this.durationText = durationText;
        this.ratingBar = ratingBar;
        this.yearText = yearText;
        this.seasonsButton = seasonsButton;
        this.movieImageCard = movieImageCard;
        this.seasonsList = seasonsList;
        this.view2 = view2;
        this.view3 = view3;
        this.view4 = view4;
    }
}
