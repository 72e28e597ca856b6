/*
 * Drives the series screen from a SeriesViewModel, which executeBindings reads as a
 * MoviesViewModel to get its loading ObservableBoolean. setSeries, or a change of that flag, sets
 * a dirtyFlags bit and requests a rebind. The next pass shows the loading layout or listView,
 * whichever the flag selects. On a full rebind it also attaches the button callback that routes
 * clicks to the model's onButtonClick.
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
import com.britetro.dhiptvvip.ui.series.SeriesViewModel;
import com.quanotec.intro.independent.R;

import viewmodel.MoviesViewModel;

/**
 * Binds the series screen to a SeriesViewModel. It switches the loading layout and the list by the
 * loading flag and forwards the button click.
 */
public class SeriesBinding extends SeriesBindingBase implements ClickCallbackListener.ClickHandler {
    private static final SparseIntArray viewIds = new SparseIntArray();
    // 1: loading flag changed, 2: view model set, 4: full rebind
    private long dirtyFlags = -1L;
    private final ConstraintLayout rootLayout;
    private final ConstraintLayout loadingLayout;
    private final View.OnClickListener mCallback29;

    static {
        viewIds.put(R.id.frameLayout, 5 );
        viewIds.put(R.id.background_image, 6 );
        viewIds.put(R.id.rv_packages, 7 );
        viewIds.put(R.id.search_view, 8 );
    }

    public SeriesBinding( DataBindingComponent bindingComponent, View view) {
        // mapBindings returns 9 slots: 0 to 4 are tagged views and 5 to 8 come from viewIds.
        this(bindingComponent, view, ViewDataBinding.mapBindings( bindingComponent, view, 9, null, viewIds));
    }

    private SeriesBinding( DataBindingComponent bindingComponent, View view, Object[] objArr) {
        // The 1 reserves one observed-field slot, used for the loading flag.
        super(bindingComponent, view, 1, ( ImageView) objArr[6], ( Button) objArr[3], (ConstraintLayout) objArr[2], (FrameLayout) objArr[5], (ListView) objArr[7], ( RecyclerView) objArr[1], (SearchView) objArr[8]);
        this.button.setTag(null);
        this.layout.setTag(null);
        this.rootLayout = (ConstraintLayout) objArr[0];
        this.rootLayout.setTag(null);
        this.loadingLayout = (ConstraintLayout) objArr[4];
        this.loadingLayout.setTag(null);
        this.listView.setTag(null);
        setRootTag(view);
        // Created once and reused; its source id 1 reaches onClick, which ignores the id because
        // there is only one button.
        this.mCallback29 = new ClickCallbackListener( this, 1);
        // The full-rebind bit replaces the initial -1, so the first pass rebinds everything.
        invalidateAll();
    }

    private  boolean onChangeState(ObservableBoolean loadingState, int fieldId) {
        // Only field id 0, sent when the ObservableBoolean's value is set, counts; returning true
        // makes the base class schedule a rebind.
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
        // Variable id 1 is the only one; a value of another type fails the cast.
        if (1 != variableId) {
            return false;
        }
        setSeries((SeriesViewModel) variable);
        return true;
    }

    public void invalidateAll() {
        synchronized (this) {
            this.dirtyFlags = 4;
        }
        requestRebind();
    }

    public void setSeries( SeriesViewModel series) {
        this.viewModel = series;
        synchronized (this) {
            this.dirtyFlags |= 2;
        }
        // Property 1 notifies this binding's observers; the rebind then lets bit 2 read the new
        // model's flag.
        notifyPropertyChanged(1);
        super.requestRebind();
    }

    @Override
    public final void onClick(int sourceId, View view) {
        // A click before setSeries finds a null model and does nothing.
        SeriesViewModel viewModel = this.viewModel;
        boolean hasViewModel = viewModel != null;
        if (hasViewModel) {
            viewModel.onButtonClick();
        }
    }

    @Override
    protected void executeBindings() {
        long flags;
        boolean isLoading;
        int listVisibility;
        int loadingVisibility;
        synchronized (this) {
            // Swapping the flags out under the lock means bits set during this pass survive for
            // the next one.
            flags = this.dirtyFlags;
            this.dirtyFlags = 0;
        }
        MoviesViewModel moviesViewModel = this.viewModel;
        if ((flags & 7) != 0) {
            // updateRegistration moves slot 0 to the current flag and stops observing the old one.
            // With no model, isLoading is false, so the loading layout is gone and listView is
            // visible.
            ObservableBoolean loadingState = moviesViewModel != null ? moviesViewModel.getIsLoading() : null;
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
            // Loading true shows the loading layout and hides the list; not loading is
            // the reverse.
            loadingVisibility = isLoading ? View.VISIBLE : View.GONE;
            listVisibility = isLoading ? View.GONE : View.VISIBLE;
        } else {
            // The visibility block below shares mask 7, so these values are never applied.
            listVisibility = View.VISIBLE;
            loadingVisibility = View.VISIBLE;
        }
        if ((flags & 4) != 0) {
            // Only a full rebind sets bit 4, which is enough since the listener never changes.
            this.button.setOnClickListener(this.mCallback29);
        }
        if ((flags & 7) != 0) {
            this.loadingLayout.setVisibility(loadingVisibility);
            this.listView.setVisibility(listVisibility);
        }
    }
}
