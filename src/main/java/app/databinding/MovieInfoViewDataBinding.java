/*
 * Exposes the movie details screen's views as public final fields set once by a subclass, with the
 * MovieInfoViewModel variable in a protected field. It only carries references: nothing here fills
 * the texts, images or rating bar, or wires the play, trailer and favorite buttons.
 */
package app.databinding;

import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.constraintlayout.widget.Guideline;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import com.britetro.dhiptvvip.ui.movie_info.MovieInfoViewModel;

import me.zhanghai.android.materialratingbar.MaterialRatingBar;

/** The views of activity_movie_info and the view model variable that its Impl binds. */
public abstract class MovieInfoViewDataBinding extends ViewDataBinding {
    public final ImageView backdropImage;
    public final FrameLayout frameLayout;
    public final Guideline guideline2;
    public final Guideline guideline3;
    public final ImageView coverImage;
    public final LinearLayout linearLayout3;
    public final LinearLayout linearLayout5;
    public final Button trailerButton;
    public final TextView imageUrlText;
    public final TextView genreText;
    public final TextView nameText;
    public final TextView releaseDateText;
    public final TextView directorText;
    public final TextView durationText;
    /**
     * The rating bar comes from a third-party library, and this class sets neither its range nor
     * its value.
     */
    public final MaterialRatingBar ratingBar;
    public final TextView titleText;
    public final Button playButton;
    public final Button favoriteButton;
    public final CardView movieImageCard;
    /**
     * These four fields are typed only as View, so using one as a more specific widget needs a
     * cast.
     */
    public final View view;
    public final View view2;
    public final View view3;
    public final View view4;
    /**
     * Null until a subclass assigns it; no setter is defined here.
     */
    protected MovieInfoViewModel mViewModel;

    protected MovieInfoViewDataBinding(DataBindingComponent bindingComponent, View root,
            int localFieldCount, ImageView backdropImage, FrameLayout frameLayout, Guideline guideline2,
            Guideline guideline3, ImageView coverImage, LinearLayout linearLayout3,
            LinearLayout linearLayout5, Button trailerButton, TextView imageUrlText, TextView genreText,
            TextView nameText, TextView releaseDateText, TextView directorText, TextView durationText,
            MaterialRatingBar ratingBar, TextView titleText, Button playButton, Button favoriteButton,
            CardView movieImageCard, View view, View view2, View view3, View view4) {
        // Must run first; it hands the root view and the observable-field count to
        // ViewDataBinding.
        super(bindingComponent, root, localFieldCount);
        // Fields take arguments by position. The six TextViews from imageUrlText to durationText,
        // the playButton and favoriteButton pair, and the four trailing Views are runs of one
        // type, where a swap compiles but wires the wrong view.
        this.backdropImage = backdropImage;
        this.frameLayout = frameLayout;
        this.guideline2 = guideline2;
        this.guideline3 = guideline3;
        this.coverImage = coverImage;
        this.linearLayout3 = linearLayout3;
        this.linearLayout5 = linearLayout5;
        this.trailerButton = trailerButton;
        this.imageUrlText = imageUrlText;
        this.genreText = genreText;
        this.nameText = nameText;
        this.releaseDateText = releaseDateText;
        this.directorText = directorText;
        this.durationText = durationText;
        this.ratingBar = ratingBar;
        this.titleText = titleText;
        this.playButton = playButton;
        this.favoriteButton = favoriteButton;
        this.movieImageCard = movieImageCard;
        this.view = view;
        this.view2 = view2;
        this.view3 = view3;
        this.view4 = view4;
    }
}
