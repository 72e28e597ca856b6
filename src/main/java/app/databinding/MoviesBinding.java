/*
 * Keeps the movies screen in step with a view model. setMovie, or a change of the model's loading
 * ObservableBoolean, sets a bit in dirtyFlags and requests a rebind. executeBindings then takes
 * and clears the bits and shows either the loading layout or the RecyclerView. On a full rebind it
 * also attaches the button's click callback, which leads to the model's onButtonClick.
 */
package app.databinding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListView;

import androidx.appcompat.widget.SearchView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ObservableBoolean;
import androidx.databinding.ViewDataBinding;
import androidx.recyclerview.widget.RecyclerView;

import app.callback.ClickCallbackListener;
import com.britetro.dhiptvvip.ui.movies.MoviesViewModelImpl;
import com.quanotec.intro.independent.R;

import viewmodel.MoviesViewModel;

/**
 * Binds the movies screen to a MoviesViewModelImpl. It switches loading and list visibility from
 * the loading flag and forwards the button click.
 */
public class MoviesBinding extends MoviesBindingBase implements ClickCallbackListener.ClickHandler {
    private static final SparseIntArray viewIds = new SparseIntArray();
    // 1: loading flag changed, 2: view model set, 4: full rebind
    private long dirtyFlags = -1L;
    private final ConstraintLayout rootLayout;
    private final ConstraintLayout loadingLayout;
    private final View.OnClickListener mCallback24;

    static {
        viewIds.put(R.id.frameLayout, 5 );
        viewIds.put(R.id.background_image, 6 );
        viewIds.put(R.id.rv_packages, 7 );
        viewIds.put(R.id.search_view, 8 );
    }

    public MoviesBinding( DataBindingComponent bindingComponent, View view) {
        // mapBindings returns 9 slots, matching the casts in the constructor below: tagged views
        // at 0 to 4 and the viewIds entries at 5 to 8.
        this(bindingComponent, view, ViewDataBinding.mapBindings( bindingComponent, view, 9, null, viewIds));
    }

    private MoviesBinding( DataBindingComponent bindingComponent, View view, Object[] objArr) {
        // The 1 reserves one observed-field slot, used for the loading flag.
        super(bindingComponent, view, 1, ( ImageView) objArr[6], ( Button) objArr[3], (ConstraintLayout) objArr[2], (FrameLayout) objArr[5],
                (RecyclerView) objArr[1],
                (ListView) objArr[7],
                (SearchView) objArr[8]);
        this.button.setTag(null);
        this.layout.setTag(null);
        this.rootLayout = (ConstraintLayout) objArr[0];
        this.rootLayout.setTag(null);
        this.loadingLayout = (ConstraintLayout) objArr[4];
        this.loadingLayout.setTag(null);
        this.recyclerView.setTag(null);
        setRootTag(view);
        this.mCallback24 = new ClickCallbackListener( this, 1);
        // Replaces the initial -1 with the full-rebind bit and schedules the first pass.
        invalidateAll();
    }

    /**
     * Field id 0 is the whole-value notification an ObservableBoolean sends; returning true makes
     * the base class request a rebind.
     */
    private  boolean onChangeState(ObservableBoolean loadingState, int fieldId) {
        if (fieldId != 0) {
            return false;
        }
        synchronized (this) {
            this.dirtyFlags |= 1;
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
            return false;
        }
        return onChangeState((ObservableBoolean) object, fieldId);
    }

    @Override
    public  boolean setVariable(int variableId, Object variable) {
        // Other ids return false so the caller knows the variable was not taken.
        if (1 != variableId) {
            return false;
        }
        setMovie((MoviesViewModelImpl) variable);
        return true;
    }

    public void invalidateAll() {
        synchronized (this) {
            this.dirtyFlags = 4;
        }
        requestRebind();
    }

    public void setMovie( MoviesViewModelImpl movie) {
        this.viewModel = movie;
        synchronized (this) {
            this.dirtyFlags |= 2;
        }
        notifyPropertyChanged(1);
        super.requestRebind();
    }

    @Override
    public final void onClick(int sourceId, View view) {
        // Read once into a local, so a click before setMovie does nothing.
        MoviesViewModelImpl viewModel = this.viewModel;
        boolean hasViewModel = viewModel != null;
        if (hasViewModel) {
            viewModel.onButtonClick();
        }
    }

    @Override
    protected void executeBindings() {
        boolean isLoading;
        long flags;
        int listVisibility;
        int loadingVisibility;
        synchronized (this) {
            // Taking and zeroing the flags under the lock means a change that arrives mid-pass
            // sets fresh bits for another pass instead of being lost.
            flags = this.dirtyFlags;
            this.dirtyFlags = 0;
        }
        MoviesViewModel moviesViewModel = this.viewModel;
        // Mask 7 is any of a loading change, a new model or a full rebind. Example: setMovie with
        // a model whose flag is true gives flags 2, so the loading layout shows and the list
        // hides; when the flag later turns false, bit 1 is added and the next pass swaps them.
        if ((flags & 7) != 0) {
            ObservableBoolean loadingState = moviesViewModel != null ? moviesViewModel.getIsLoading() : null;
            // Points slot 0 at the current model's flag and drops an earlier model's; a null model
            // or flag counts as not loading.
            updateRegistration(0, loadingState);
            if (loadingState != null) {
                isLoading = loadingState.get();
            } else {
                isLoading = false;
            }
            if ((flags & 7) != 0) {
                if (isLoading) {
                    flags |= 16 | 64;
                } else {
                    flags |= 8 | 32;
                }
            }
            // Loading true shows the loading layout and hides the list; false gives the reverse.
            loadingVisibility = isLoading ? View.VISIBLE : View.GONE;
            listVisibility = isLoading ? View.GONE : View.VISIBLE;
        } else {
            // The block that applies visibility uses the same mask, so these values only give the
            // locals a definite value.
            listVisibility = View.VISIBLE;
            loadingVisibility = View.VISIBLE;
        }
        if ((flags & 4) != 0) {
            // Bit 4 comes only from invalidateAll, so the unchanging listener is set once per full
            // rebind.
            this.button.setOnClickListener(this.mCallback24);
        }
        if ((flags & 7) != 0) {
            this.loadingLayout.setVisibility(loadingVisibility);
            this.recyclerView.setVisibility(listVisibility);
        }
    }
}
