/*
 * Shows either a loading layout or a RecyclerView, following the loading ObservableBoolean of the
 * PlayerModel set through setPlayer, which is read as a MoviesViewModel. Setting the player, or a
 * change of that flag, ORs a bit into dirtyFlags and requests a rebind. executeBindings takes and
 * clears the bits, re-registers its single observed slot on the current flag and applies the two
 * visibilities. There is no click handling here.
 */
package app.databinding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ObservableBoolean;
import androidx.databinding.ViewDataBinding;
import androidx.recyclerview.widget.RecyclerView;

import com.quanotec.intro.independent.R;

import player.PlayerModel;
import viewmodel.MoviesViewModel;

/**
 * Binds a list layout to the player model's loading flag, switching the loading layout against the
 * RecyclerView.
 */
public class RecyclerBinding extends RecyclerBindingBase {
    private static final SparseIntArray viewIds = new SparseIntArray();
    // 1: loading flag changed, 2: view model set, 4: full rebind
    private long dirtyFlags = -1L;
    private final ConstraintLayout rootLayout;
    private final ConstraintLayout loadingLayout;

    static {
        viewIds.put(R.id.frameLayout, 3 );
        viewIds.put(R.id.background_image, 4 );
    }

    public RecyclerBinding( DataBindingComponent bindingComponent, View view) {
        // The 5 slots hold the root at 0, the RecyclerView at 1, the loading layout at 2 and the
        // two viewIds entries at 3 and 4.
        this(bindingComponent, view, ViewDataBinding.mapBindings( bindingComponent, view, 5, null, viewIds));
    }

    private RecyclerBinding( DataBindingComponent bindingComponent, View view, Object[] objArr) {
        super(bindingComponent, view, 1, ( ImageView) objArr[4],  (FrameLayout) objArr[3],  (RecyclerView) objArr[1]);
        this.rootLayout = (ConstraintLayout) objArr[0];
        this.rootLayout.setTag(null);
        this.loadingLayout = (ConstraintLayout) objArr[2];
        this.loadingLayout.setTag(null);
        this.recyclerView.setTag(null);
        setRootTag(view);
        invalidateAll();
    }

    /**
     * Only field id 0, the ObservableBoolean's value-changed notice, marks bit 1; returning true
     * tells the base class to schedule a rebind.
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
        // Local slot 0 is the loading flag registered in executeBindings; nothing else is
        // observed.
        return onChangeState((ObservableBoolean) object, fieldId);
    }

    @Override
    public  boolean setVariable(int variableId, Object variable) {
        if (1 != variableId) {
            return false;
        }
        setPlayer((PlayerModel) variable);
        return true;
    }

    public void invalidateAll() {
        synchronized (this) {
            // Assigning rather than ORing is enough, because bit 4 alone falls in mask 7 and
            // recomputes everything.
            this.dirtyFlags = 4;
        }
        requestRebind();
    }

    public void setPlayer( PlayerModel playerModel) {
        this.player = playerModel;
        synchronized (this) {
            this.dirtyFlags |= 2;
        }
        // After property 1 is notified, the rebind lets bit 2 re-read the flag from the new
        // player.
        notifyPropertyChanged(1);
        super.requestRebind();
    }

    @Override
    protected void executeBindings() {
        boolean isLoading;
        long flags;
        int listVisibility;
        int loadingVisibility;
        // Reading and zeroing together under the lock keeps a change made mid-pass for the next
        // pass.
        synchronized (this) {
            flags = this.dirtyFlags;
            this.dirtyFlags = 0;
        }
        MoviesViewModel moviesViewModel = this.player;
        if ((flags & 7) != 0) {
            // A null player or flag leaves slot 0 unregistered and counts as not loading, so the
            // list is shown and the loading layout hidden.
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
            // Loading true shows the loading layout and hides the list; false swaps them.
            loadingVisibility = isLoading ? View.VISIBLE : View.GONE;
            listVisibility = isLoading ? View.GONE : View.VISIBLE;

        } else {
            // These values are not applied, because the visibility block uses the same mask 7.
            listVisibility = View.VISIBLE;
            loadingVisibility = View.VISIBLE;
        }
        if ((flags & 7) != 0) {
            this.loadingLayout.setVisibility(loadingVisibility);
            this.recyclerView.setVisibility(listVisibility);
        }
    }
}
