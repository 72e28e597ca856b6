/*
 * Binds the movie details screen to its view model through two observables. isLoading switches
 * between a loading layout and the content layout, and the MovieDetails value fills the texts, the
 * rating bar, the cover and a backdrop image. The play, trailer and favorite buttons forward
 * clicks to the view model. Bits in mDirtyFlags record why a rebind is needed: 0x1 means isLoading
 * changed, 0x2 the details value changed, 0x4 a new view model, and 0x8 a full refresh.
 * executeBindings takes and clears these bits and updates only the views whose mask matches; bits
 * 0x10 to 0x200 exist only in its local copy during one pass.
 */
package app.databinding;

import android.util.SparseIntArray;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.quanotec.intro.independent.R;

public class MovieInfoViewDataBindingImpl extends MovieInfoViewDataBinding implements app.callback.ClickCallbackListener.ClickHandler {

    /**
     * Views found only by id get slots 16 to 25 of the bindings array from this map; slots 0 to 15
     * come from views that carry binding tags.
     */
    @Nullable
    private static final SparseIntArray viewIdMap = new SparseIntArray();

    static {
        viewIdMap.put(R.id.frameLayout, 16);
        viewIdMap.put(R.id.movie_image_card, 17);
        viewIdMap.put(R.id.view, 18);
        viewIdMap.put(R.id.view4, 19);
        viewIdMap.put(R.id.linearLayout3, 20);
        viewIdMap.put(R.id.linearLayout5, 21);
        viewIdMap.put(R.id.view2, 22);
        viewIdMap.put(R.id.view3, 23);
        viewIdMap.put(R.id.guideline3, 24);
        viewIdMap.put(R.id.guideline2, 25);
    }

    // views
    @NonNull
    private final ConstraintLayout rootLayout;
    /**
     * Filled from bindings[15] and bindings[2] in the constructor. executeBindings toggles their
     * visibility.
     */
    @NonNull
    private final ConstraintLayout loadingLayout;
    @NonNull
    private final ConstraintLayout contentLayout;

    // listeners
    private final android.view.View.OnClickListener playCallback;
    /**
     * Each of the three listeners has a number, which is the sourceId that onClick switches on: 1
     * is play, 2 trailer and 3 favorite.
     */
    private final android.view.View.OnClickListener trailerCallback;
    private final android.view.View.OnClickListener favoriteCallback;
    /**
     * Starts with every bit set; the constructor's invalidateAll replaces it with 0x8. Each later
     * read and write happens inside synchronized(this).
     */
    private long mDirtyFlags = -1L;

    public MovieInfoViewDataBindingImpl(@Nullable androidx.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
        // The 26 slots run from index 0, the root layout, through 25, the highest slot in the id
        // map.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 26, null, viewIdMap));
    }

    private MovieInfoViewDataBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // The 2 is the count of observable slots: slot 0 is isLoading and slot 1 is the movie
        // details field.
        super(bindingComponent, root, 2
                , (android.widget.ImageView) bindings[1]
                , (android.widget.FrameLayout) bindings[16]
                , (androidx.constraintlayout.widget.Guideline) bindings[25]
                , (androidx.constraintlayout.widget.Guideline) bindings[24]
                , (android.widget.ImageView) bindings[3]
                , (android.widget.LinearLayout) bindings[20]
                , (android.widget.LinearLayout) bindings[21]
                , (android.widget.Button) bindings[5]
                , (android.widget.TextView) bindings[8]
                , (android.widget.TextView) bindings[13]
                , (android.widget.TextView) bindings[12]
                , (android.widget.TextView) bindings[11]
                , (android.widget.TextView) bindings[7]
                , (android.widget.TextView) bindings[14]
                , (me.zhanghai.android.materialratingbar.MaterialRatingBar) bindings[10]
                , (android.widget.TextView) bindings[9]
                , (android.widget.Button) bindings[4]
                , (android.widget.Button) bindings[6]
                , (androidx.cardview.widget.CardView) bindings[17]
                , (android.view.View) bindings[18]
                , (android.view.View) bindings[22]
                , (android.view.View) bindings[23]
                , (android.view.View) bindings[19]
        );
        // Clears the tags that mapBindings used to find these views.
        this.backdropImage.setTag(null);
        this.coverImage.setTag(null);
        this.rootLayout = (androidx.constraintlayout.widget.ConstraintLayout) bindings[0];
        this.rootLayout.setTag(null);
        this.loadingLayout = (androidx.constraintlayout.widget.ConstraintLayout) bindings[15];
        this.loadingLayout.setTag(null);
        this.contentLayout = (androidx.constraintlayout.widget.ConstraintLayout) bindings[2];
        this.contentLayout.setTag(null);
        this.trailerButton.setTag(null);
        this.imageUrlText.setTag(null);
        this.genreText.setTag(null);
        this.nameText.setTag(null);
        this.releaseDateText.setTag(null);
        this.directorText.setTag(null);
        this.durationText.setTag(null);
        this.ratingBar.setTag(null);
        this.titleText.setTag(null);
        this.playButton.setTag(null);
        this.favoriteButton.setTag(null);
        setRootTag(root);
        // listeners
        playCallback = new app.callback.ClickCallbackListener(this, 1);
        trailerCallback = new app.callback.ClickCallbackListener(this, 2);
        favoriteCallback = new app.callback.ClickCallbackListener(this, 3);
        // Invalidate all
        invalidateAll();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized (this) {
            // True from construction until the first pass, and again after each setter call or
            // observed change.
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // The slot number says which observable fired: 0 is isLoading and 1 is the movie details
        // field. Any other slot returns false.
        switch (localFieldId) {
            case 0 :
                return onChangeViewModelState((androidx.databinding.ObservableBoolean) object, fieldId);
            case 1 :
                return onChangeMovieDetails((androidx.databinding.ObservableField<app.model.MovieDetails>) object, fieldId);
        }
        return false;
    }
    private boolean onChangeViewModelState(androidx.databinding.ObservableBoolean ViewModelState, int fieldId) {
        // Field id 0 means the whole value changed; other ids are ignored.
        if (fieldId == 0) {
            synchronized(this) {
                mDirtyFlags |= 0x1L;
            }
            return true;
        }
        return false;
    }
    private boolean onChangeMovieDetails(androidx.databinding.ObservableField<app.model.MovieDetails> MovieDetails, int fieldId) {
        // Same rule for the details field: a change with id 0 marks bit 0x2 so the next pass
        // re-reads every detail.
        if (fieldId == 0) {
            synchronized(this) {
                mDirtyFlags |= 0x2L;
            }
            return true;
        }
        return false;
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable) {
        boolean variableSet = true;
        // Only variable id 1 is accepted; other ids return false and change nothing.
        if (1 == variableId) {
            setViewModel((com.britetro.dhiptvvip.ui.movie_info.MovieInfoViewModel) variable);
        }
        else {
            variableSet = false;
        }
        return variableSet;
    }

    public void invalidateAll() {
        synchronized (this) {
            // Assigned, not ORed: 0x8 alone passes masks 0xd, 0xe and 0x8, so the first pass reads
            // both observables and attaches the listeners.
            mDirtyFlags = 0x8L;
        }
        requestRebind();
    }

    public void setViewModel(@Nullable com.britetro.dhiptvvip.ui.movie_info.MovieInfoViewModel ViewModel) {
        // Bit 0x4 makes the next pass read and re-register both observables from the new model.
        this.mViewModel = ViewModel;
        synchronized(this) {
            mDirtyFlags |= 0x4L;
        }
        notifyPropertyChanged(1);
        super.requestRebind();
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        // The flags are copied and cleared under the lock, so bits set during the pass schedule
        // another pass.
        synchronized(this) {
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        int viewModelMoreInfoVisible = 0;
        int viewModelLoadingVisible = 0;
        boolean viewModelStateIsLoading = false;
        java.util.List<java.lang.String> movieDetailsBackdrops = null;
        boolean movieDetailsHasBackdrops = false;
        java.lang.String movieDetailsImageUrl = null;
        java.lang.String movieDetailsCover = null;
        java.lang.String movieDetailsGenre = null;
        java.lang.String movieDetailsReleaseDate = null;
        java.lang.String movieDetailsDuration = null;
        java.lang.String movieDetailsDirector = null;
        java.lang.String movieDetailsName = null;
        java.lang.String movieDetailsRating = null;
        java.lang.String backdropImageUrl = null;
        // The view model is read once and used for the whole pass.
        com.britetro.dhiptvvip.ui.movie_info.MovieInfoViewModel viewModel = mViewModel;
        app.model.MovieDetails movieDetails = null;
        androidx.databinding.ObservableBoolean viewModelStateIsLoading1 = null;
        androidx.databinding.ObservableField<app.model.MovieDetails> viewModelMovieDetails = null;

        // Mask 0xf covers every cause. 0xd (isLoading, view model, refresh) guards the visibility
        // pair, and 0xe (details, view model, refresh) guards the content. Example: a bare
        // isLoading change, 0x1, skips the details block and leaves the texts and images as they
        // are.
        if ((dirtyFlags & 0xfL) != 0) {
            if ((dirtyFlags & 0xdL) != 0) {


                    if (viewModel != null) {
                        // read viewModel.isLoading
                        viewModelStateIsLoading1 = viewModel.getIsLoading();
                    }
                // Moves slot 0 to the current isLoading object, so a flag from an earlier view
                // model no longer triggers passes here.
                updateRegistration(0, viewModelStateIsLoading1);


                    // Example: no view model or no observable leaves isLoading false, so the
                    // content shows and the loading layout is GONE.
                    if (viewModelStateIsLoading1 != null) {
                        // read viewModel.isLoading.get()
                        viewModelStateIsLoading = viewModelStateIsLoading1.get();
                    }
                if((dirtyFlags & 0xdL) != 0) {
                    if(viewModelStateIsLoading) {
                            dirtyFlags |= 0x80L;
                            dirtyFlags |= 0x20L;
                    }
                    else {
                            dirtyFlags |= 0x40L;
                            dirtyFlags |= 0x10L;
                    }
                }


                    // read viewModel.isLoading.get() ? View.VISIBLE : View.GONE
                    viewModelLoadingVisible = (viewModelStateIsLoading) ? (android.view.View.VISIBLE) : (android.view.View.GONE);


                    // read viewModel.isLoading.get() ? View.GONE : View.VISIBLE
                    viewModelMoreInfoVisible = (viewModelStateIsLoading) ? (android.view.View.GONE) : (android.view.View.VISIBLE);
            }
            if ((dirtyFlags & 0xeL) != 0) {


                    if (viewModel != null) {
                        // read viewModel.movieDetails
                        viewModelMovieDetails = viewModel.getMovieDetails();
                    }
                // Registers slot 1 on the details field, so setting a new MovieDetails marks bit
                // 0x2.
                updateRegistration(1, viewModelMovieDetails);


                    if (viewModelMovieDetails != null) {
                        // read viewModel.movieDetails.get()
                        movieDetails = viewModelMovieDetails.get();
                    }


                    // With a null MovieDetails every value stays null. Each text is then set to
                    // null, and both images get a null URL because the cover fallback is null too.
                    if (movieDetails != null) {
                        movieDetailsBackdrops = movieDetails.getBackdrops();
                        movieDetailsGenre = movieDetails.getGenre();
                        movieDetailsImageUrl = movieDetails.imageUrl;
                        movieDetailsName = movieDetails.getName();
                        movieDetailsDirector = movieDetails.getDirector();
                        movieDetailsDuration = movieDetails.getDuration();
                        movieDetailsCover = movieDetails.getCoverUrl();
                        movieDetailsRating = movieDetails.getRating();
                        movieDetailsReleaseDate = movieDetails.getReleaseDate();
                    }


                    // A null backdrop list counts as size 0. Example: a two-item list gives true,
                    // while a null or empty list gives false and the cover is used instead.
                    movieDetailsHasBackdrops = (movieDetailsBackdrops != null ? movieDetailsBackdrops.size() : 0) > 0;
                if((dirtyFlags & 0xeL) != 0) {
                    if(movieDetailsHasBackdrops) {
                            dirtyFlags |= 0x200L;
                    }
                    else {
                            dirtyFlags |= 0x100L;
                    }
                }
            }
        }
        // Bit 0x200 is set above only when the list has at least one entry, so get(0) cannot go
        // out of range.
        if ((dirtyFlags & 0x200L) != 0) {

                if (movieDetailsBackdrops != null) {
                    // read movieDetails.backdrops.get(0)
                    backdropImageUrl = movieDetailsBackdrops.get(0);
            }
        }
        if ((dirtyFlags & 0xeL) != 0) {
                // the first backdrop, or the cover when there is none
                backdropImageUrl = (movieDetailsHasBackdrops) ? (backdropImageUrl) : (movieDetailsCover);
        }
        // nameText and titleText both show the same name value. The cover URL feeds coverImage and
        // also serves as the backdrop fallback.
        if ((dirtyFlags & 0xeL) != 0) {
            app.update.ImageBindingAdapter.loadImage(this.backdropImage, backdropImageUrl);
            app.update.ImageBindingAdapter.loadImage(this.coverImage, movieDetailsCover);
            androidx.databinding.adapters.TextViewBindingAdapter.setText(this.imageUrlText, movieDetailsImageUrl);
            androidx.databinding.adapters.TextViewBindingAdapter.setText(this.genreText, movieDetailsGenre);
            androidx.databinding.adapters.TextViewBindingAdapter.setText(this.nameText, movieDetailsName);
            androidx.databinding.adapters.TextViewBindingAdapter.setText(this.releaseDateText, movieDetailsReleaseDate);
            androidx.databinding.adapters.TextViewBindingAdapter.setText(this.directorText, movieDetailsDirector);
            androidx.databinding.adapters.TextViewBindingAdapter.setText(this.durationText, movieDetailsDuration);
            app.update.ImageBindingAdapter.setRating(this.ratingBar, movieDetailsRating);
            androidx.databinding.adapters.TextViewBindingAdapter.setText(this.titleText, movieDetailsName);
        }
        if ((dirtyFlags & 0xdL) != 0) {
            // Both visibilities come from the same flag, so exactly one of loadingLayout and
            // contentLayout is VISIBLE. loadingLayout is the one shown while loading.
            this.loadingLayout.setVisibility(viewModelLoadingVisible);
            this.contentLayout.setVisibility(viewModelMoreInfoVisible);
        }
        // Listeners are attached only on a full refresh. onClick reads mViewModel at click time,
        // so a new view model needs no reattachment.
        if ((dirtyFlags & 0x8L) != 0) {
            this.trailerButton.setOnClickListener(trailerCallback);
            this.playButton.setOnClickListener(playCallback);
            this.favoriteButton.setOnClickListener(favoriteCallback);
        }
    }
    // callback impls
    @Override
    public final void onClick(int sourceId, android.view.View callbackArg_0) {
        // localize variables for thread safety
        // viewModel
        com.britetro.dhiptvvip.ui.movie_info.MovieInfoViewModel viewModel = mViewModel;
        // viewModel != null

        switch(sourceId) {
            // Cases match the ids given in the constructor: 1 play, 2 trailer, 3 favorite. Other ids
            // are ignored, as is any click while the view model is null.
            case 1: {

                // mViewModel was read once into a local, so each check and its call use the same
                // object even if setViewModel runs during the click.
                boolean viewModelJavaLangObjectNull = (viewModel) != (null);
                if (viewModelJavaLangObjectNull) {


                    viewModel.onPlayClick();
                }
                break;
            }
            case 2: {

                boolean viewModelJavaLangObjectNull1 = (viewModel) != (null);
                if (viewModelJavaLangObjectNull1) {


                    viewModel.onTrailerClick();
                }
                break;
            }
            case 3: {

                boolean viewModelJavaLangObjectNull2 = (viewModel) != (null);
                if (viewModelJavaLangObjectNull2) {


                    viewModel.onFavoriteClick();
                }
                break;
            }
        }
    }
}
