/*
 * Fills the series detail screen from a SeriesInfoViewModel, which offers two observables: a
 * loading ObservableBoolean and an ObservableField of MovieInfo. Each has its own local slot and
 * dirty bit, so executeBindings recomputes only what changed. A loading change just toggles
 * loadingLayout against contentLayout, while a series-info change reloads the poster, background,
 * texts and rating from the info's SeriesDetail. Setting the view model or a full rebind refreshes
 * both. A full rebind also attaches the play and seasons callbacks, which onClick routes to the
 * model by source id.
 */
package app.databinding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.Guideline;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ObservableBoolean;
import androidx.databinding.ObservableField;
import androidx.databinding.ViewDataBinding;

import app.update.ImageBindingAdapter;

import app.callback.ClickCallbackListener;
import com.britetro.dhiptvvip.ui.series_info.SeriesInfoViewModel;
import com.quanotec.intro.independent.R;

import model.MovieInfo;
import model.SeriesDetail;

import java.util.List;

import me.zhanghai.android.materialratingbar.MaterialRatingBar;
import androidx.databinding.adapters.TextViewBindingAdapter;

public class SeriesInfoBinding extends SeriesInfoBindingBase implements ClickCallbackListener.ClickHandler {
    /**
     * Ids 13 to 25 are the slots for views without binding expressions; they come after the tagged
     * views at 0 to 12.
     */
    private static final SparseIntArray viewIds = new SparseIntArray();
    // 1: loading flag changed, 2: series info changed, 4: view model set, 8: full rebind
    private long dirtyFlags = -1L;
    private final ConstraintLayout rootLayout;
    private final ConstraintLayout loadingLayout;
    private final ConstraintLayout contentLayout;
    private final View.OnClickListener mCallback19;
    private final View.OnClickListener mCallback20;

    static {
        viewIds.put(R.id.frameLayout, 13 );
        viewIds.put(R.id.movie_image_card, 14 );
        viewIds.put(R.id.episodes, 15 );
        viewIds.put(R.id.seasons_list, 16 );
        viewIds.put(R.id.episodes_list, 17 );
        viewIds.put(R.id.view4, 18 );
        viewIds.put(R.id.linearLayout3, 19 );
        viewIds.put(R.id.linearLayout5, 20 );
        viewIds.put(R.id.md_movie_director, 21 );
        viewIds.put(R.id.view2, 22 );
        viewIds.put(R.id.view3, 23 );
        viewIds.put(R.id.guideline3, 24 );
        viewIds.put(R.id.guideline2, 25 );
    }

    public SeriesInfoBinding( DataBindingComponent bindingComponent, View view) {
        // There are 26 slots: the root, content and loading layouts at 0, 2 and 12, the bound
        // views between them, and the viewIds entries from 13.
        this(bindingComponent, view, ViewDataBinding.mapBindings( bindingComponent, view, 26, null, viewIds));
    }

    private SeriesInfoBinding( DataBindingComponent bindingComponent, View view, Object[] objArr) {
        // The 2 reserves two observed-field slots: 0 for the loading flag and 1 for the series
        // info.
        super(bindingComponent, view, 2, ( ImageView) objArr[1], (LinearLayout) objArr[15], (ListView) objArr[17], (FrameLayout) objArr[13], (Guideline) objArr[25], (Guideline) objArr[24], ( ImageView) objArr[3], (LinearLayout) objArr[19], (LinearLayout) objArr[20], ( Button) objArr[4], ( TextView) objArr[10], ( TextView) objArr[21], ( TextView) objArr[9], ( TextView) objArr[6], ( TextView) objArr[11], ( MaterialRatingBar) objArr[8], ( TextView) objArr[7], ( Button) objArr[5], ( CardView) objArr[14], ( ListView) objArr[16], ( View) objArr[22], ( View) objArr[23], ( View) objArr[18]);
        this.posterImage.setTag(null);
        this.backgroundImage.setTag(null);
        this.rootLayout = (ConstraintLayout) objArr[0];
        this.rootLayout.setTag(null);
        this.loadingLayout = (ConstraintLayout) objArr[12];
        this.loadingLayout.setTag(null);
        this.contentLayout = (ConstraintLayout) objArr[2];
        this.contentLayout.setTag(null);
        this.playButton.setTag(null);
        this.titleText.setTag(null);
        this.yearText.setTag(null);
        this.genreText.setTag(null);
        this.directorText.setTag(null);
        this.ratingBar.setTag(null);
        this.durationText.setTag(null);
        this.seasonsButton.setTag(null);
        setRootTag(view);
        // Source id 1 marks the play button and 2 the seasons button in onClick.
        this.mCallback19 = new ClickCallbackListener( this, 1);
        this.mCallback20 = new ClickCallbackListener( this, 2);
        // The full-rebind bit 8 replaces the initial -1, so the first pass fills every view and
        // attaches both listeners.
        invalidateAll();
    }

    private  boolean onChangeState(ObservableBoolean loadingState, int fieldId) {
        if (fieldId != 0) {
            return false;
        }
        synchronized (this) {
            this.dirtyFlags |= 1;
        }
        return true;
    }

    /**
     * Field id 0 is what an ObservableField sends when it is set; only then is bit 2 marked and
     * true returned to request a rebind.
     */
    private  boolean onChangeSeriesInfo(ObservableField<MovieInfo> seriesInfo, int fieldId) {
        if (fieldId != 0) {
            return false;
        }
        synchronized (this) {
            this.dirtyFlags |= 2;
        }
        return true;
    }

    @Override
    public  boolean hasPendingBindings() {
        synchronized (this) {
            if (this.dirtyFlags != 0) {
                return true;
            }
            return false;
        }
    }

    @Override
    protected  boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        if (localFieldId != 0) {
            // Slot 0 is the loading flag and slot 1 the series info; any other slot returns false.
            return localFieldId != 1 ? false : onChangeSeriesInfo((ObservableField<MovieInfo>) object, fieldId);
        }
        return onChangeState((ObservableBoolean) object, fieldId);
    }

    @Override
    public  boolean setVariable(int variableId, Object variable) {
        // Only variable id 1 is accepted; other ids return false so the caller knows the variable
        // was not taken.
        if (1 != variableId) {
            return false;
        }
        setViewModel((SeriesInfoViewModel) variable);
        return true;
    }

    public void invalidateAll() {
        synchronized (this) {
            this.dirtyFlags = 8;
        }
        requestRebind();
    }

    public void setViewModel( SeriesInfoViewModel seriesInfoViewModel) {
        this.viewModel = seriesInfoViewModel;
        synchronized (this) {
            this.dirtyFlags |= 4;
        }
        // After property 1 is notified, the rebind lets bit 4 re-read both observables from the
        // new model.
        notifyPropertyChanged(1);
        super.requestRebind();
    }

    @Override
    public final void onClick(int sourceId, View view) {
        // Source 1 calls onPlayClick and source 2 calls onSeasonsClick; other ids do nothing, and
        // so does either click before a view model is set.
        if (sourceId != 1) {
            if (sourceId == 2) {
                SeriesInfoViewModel seriesInfoViewModel = this.viewModel;
                boolean hasViewModel = seriesInfoViewModel != null;
                if (hasViewModel) {
                    seriesInfoViewModel.onSeasonsClick();
                }
            }
        } else {
            SeriesInfoViewModel seriesInfoViewModel = this.viewModel;
            boolean hasViewModel = seriesInfoViewModel != null;
            if (hasViewModel) {
                seriesInfoViewModel.onPlayClick();
            }
        }
    }

    @Override
    protected void executeBindings() {
        long flags;
        int loadingVisibility;
        int contentVisibility;
        boolean hasBackdrops;
        List<String> backdropPaths;
        String director;
        String title;
        String rating;
        String cover;
        String genre;
        String duration;
        String year;
        boolean isLoading;
        synchronized (this) {
            // Reading and clearing the flags together under the lock keeps bits set mid-pass for
            // another pass.
            flags = this.dirtyFlags;
            this.dirtyFlags = 0;
        }
        SeriesInfoViewModel seriesInfoViewModel = this.viewModel;
        // Mask 15 is any bit at all. Within it, 13 (loading, model, full) drives the visibilities
        // and 14 (info, model, full) drives the content, so a loading change alone leaves the
        // texts untouched.
        if ((flags & 15) != 0) {
            if ((flags & 13) != 0) {
                ObservableBoolean loadingState = seriesInfoViewModel != null ? seriesInfoViewModel.getIsLoading() : null;
                // Moves slot 0 to the current model's flag and stops observing the old one; a null
                // model or flag reads as not loading.
                updateRegistration(0, loadingState);
                if (loadingState != null) {
                    isLoading = loadingState.get();
                } else {
                    isLoading = false;
                }
                if ((flags & 13) != 0) {
                    if (isLoading) {
                        flags |= 32 | 128;
                    } else {
                        flags |= 16 | 64;
                    }
                }
                // Loading true shows loadingLayout and hides contentLayout. Not
                // loading does the reverse.
                loadingVisibility = isLoading ? View.VISIBLE : View.GONE;
                contentVisibility = isLoading ? View.GONE : View.VISIBLE;
            } else {
                // These values are not applied, because the visibility block uses the same mask
                // 13.
                loadingVisibility = View.VISIBLE;
                contentVisibility = View.VISIBLE;
            }
            if ((flags & 14) != 0) {
                ObservableField<MovieInfo> seriesInfo = seriesInfoViewModel != null ? seriesInfoViewModel.getSeriesInfo() : null;
                // Slot 1 now follows the current model's info field, so a later set of that field
                // marks bit 2.
                updateRegistration(1, seriesInfo);
                MovieInfo movieInfo = seriesInfo != null ? seriesInfo.get() : null;
                // Any null along the model, field, info or detail leaves all strings and the
                // backdrop list null.
                SeriesDetail detail = movieInfo != null ? movieInfo.getDetail() : null;
                if (detail != null) {
                    backdropPaths = detail.getBackdropPaths();
                    year = detail.getYear();
                    genre = detail.getGenre();
                    title = detail.getTitle();
                    duration = detail.getDuration();
                    cover = detail.getCover();
                    director = detail.getDirector();
                    rating = detail.getRating();
                } else {
                    backdropPaths = null;
                    director = null;
                    title = null;
                    rating = null;
                    cover = null;
                    genre = null;
                    year = null;
                    duration = null;
                }
                // A null list counts as size 0. For example, two backdrops give true and set bit
                // 512; an empty or null list gives false.
                hasBackdrops = (backdropPaths != null ? backdropPaths.size() : 0) > 0;
                if ((flags & 14) != 0) {
                    if (hasBackdrops) {
                        flags |= 512;
                    } else {
                        flags |= 256;
                    }
                }
            } else {
                // These defaults are not applied, because the content block below uses the same
                // mask 14.
                backdropPaths = null;
                cover = null;
                rating = null;
                title = null;
                director = null;
                genre = null;
                duration = null;
                year = null;
                hasBackdrops = false;
            }
        } else {
            loadingVisibility = View.VISIBLE;
            contentVisibility = View.VISIBLE;
            backdropPaths = null;
            cover = null;
            rating = null;
            title = null;
            director = null;
            genre = null;
            duration = null;
            year = null;
            hasBackdrops = false;
        }
        // Bit 512 is set only when the list has at least one entry, so get(0) cannot go out of
        // range. Example: backdrops [b1, b2] with cover c give poster b1, while an empty list
        // gives poster c; the background is c either way.
        String firstBackdrop = (flags & 512) != 0 && backdropPaths != null ? backdropPaths.get(0) : null;
        // the poster prefers the first backdrop and falls back to the cover
        String posterUrl = (flags & 14) != 0 ? hasBackdrops ? firstBackdrop : cover : null;
        if ((flags & 14) != 0) {
            // Runs for an info change, a new model or a full rebind; when the detail is null, the
            // null values are passed through as they are.
            ImageBindingAdapter.loadImage(this.posterImage, posterUrl);
            ImageBindingAdapter.loadImage(this.backgroundImage, cover);
            TextViewBindingAdapter.setText(this.titleText, title);
            TextViewBindingAdapter.setText(this.yearText, year);
            TextViewBindingAdapter.setText(this.genreText, genre);
            TextViewBindingAdapter.setText(this.directorText, director);
            ImageBindingAdapter.setRating(this.ratingBar, rating);
            TextViewBindingAdapter.setText(this.durationText, duration);
        }
        if ((flags & 13) != 0) {
            // After this, exactly one of the two layouts is visible.
            this.loadingLayout.setVisibility(loadingVisibility);
            this.contentLayout.setVisibility(contentVisibility);
        }
        if ((flags & 8) != 0) {
            // Bit 8 comes only from invalidateAll; the listeners never change, so attaching them
            // on full rebinds is enough.
            this.playButton.setOnClickListener(this.mCallback19);
            this.seasonsButton.setOnClickListener(this.mCallback20);
        }
    }
}
