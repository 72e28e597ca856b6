/*
 * Binds the navigation layout, whose one variable is a NavigationPresenter stored by setPresenter.
 * No view takes a value from the presenter and no observable is registered. So onFieldChange
 * always returns false and executeBindings only clears dirtyFlags. The binding's work is done in
 * the constructor, which passes the mapped views to the base class.
 */
package app.databinding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import com.google.android.material.navigation.NavigationView;
import com.quanotec.intro.independent.R;

import settings.NavigationPresenter;

public class NavigationBinding extends NavigationBindingBase {
    private static final SparseIntArray viewIds = new SparseIntArray();
    private long dirtyFlags = -1L;
    private final ConstraintLayout rootLayout;

    static {
        viewIds.put(R.id.frameLayout, 1 );
        viewIds.put(R.id.background_image, 2 );
        viewIds.put(R.id.settings_navigation, 3 );
        viewIds.put(R.id.fragment_container, 4 );
    }

    public NavigationBinding( DataBindingComponent bindingComponent, View view) {
        // mapBindings fills 5 slots: the root at 0 and the four viewIds entries at 1 to 4.
        this(bindingComponent, view, ViewDataBinding.mapBindings( bindingComponent, view, 5, null, viewIds));
    }

    private NavigationBinding( DataBindingComponent bindingComponent, View view, Object[] objArr) {
        // The 0 means no observed-field slots are reserved.
        super(bindingComponent, view, 0, ( ImageView) objArr[2], (FrameLayout) objArr[4],  (FrameLayout) objArr[1], (NavigationView) objArr[3]);
        this.rootLayout = (ConstraintLayout) objArr[0];
        this.rootLayout.setTag(null);
        setRootTag(view);
        invalidateAll();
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
        return false;
    }

    @Override
    public  boolean setVariable(int variableId, Object variable) {
        if (1 != variableId) {
            return false;
        }
        setPresenter((NavigationPresenter) variable);
        return true;
    }

    public void invalidateAll() {
        synchronized (this) {
            // Bit 2 is the full-rebind bit; it keeps hasPendingBindings true until the next pass
            // clears it.
            this.dirtyFlags = 2;
        }
        requestRebind();
    }

    public void setPresenter( NavigationPresenter navigationPresenter) {
        // Only the field is set; no flag or rebind follows, since no view depends on it.
        this.viewModel = navigationPresenter;
    }

    @Override
    protected void executeBindings() {
        synchronized (this) {
            this.dirtyFlags = 0;
        }
    }
}
