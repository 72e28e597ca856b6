/*
 * Binds a password dialog layout and routes its two buttons to a presenter. Views in slots 3 to 10
 * are found by id, while slots 1 and 2 come from binding tags on the two buttons. Setting the
 * presenter or calling invalidateAll marks bits in mDirtyFlags and requests a rebind.
 * executeBindings then attaches the click listeners, and each click goes through onClick, which
 * reads the presenter at click time.
 */
package app.databinding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.databinding.ViewDataBinding;
import androidx.databinding.DataBindingComponent;

import app.callback.ClickCallbackListener;
import app.presenter.PasswordPresenter;

public class ChangePasswordBinding extends PasswordBindingBase implements ClickCallbackListener.ClickHandler {

    private static final SparseIntArray VIEW_IDS = new SparseIntArray();
    private final ConstraintLayout mRoot;
    private final View.OnClickListener mClickListener1;
    private final View.OnClickListener mClickListener2;

    private long mDirtyFlags = -1L;

    static {
        // Ids start at slot 3 because slots 1 and 2 are filled from the buttons' binding tags
        // rather than from this table.
        VIEW_IDS.put(com.quanotec.intro.independent.R.id.dialog_title, 3);
        VIEW_IDS.put(com.quanotec.intro.independent.R.id.old_password, 4);
        VIEW_IDS.put(com.quanotec.intro.independent.R.id.password, 5);
        VIEW_IDS.put(com.quanotec.intro.independent.R.id.confirm_password, 6);
        VIEW_IDS.put(com.quanotec.intro.independent.R.id.advanced_title, 7);
        VIEW_IDS.put(com.quanotec.intro.independent.R.id.runOnStart, 8);
        VIEW_IDS.put(com.quanotec.intro.independent.R.id.restore_btn, 9);
        VIEW_IDS.put(com.quanotec.intro.independent.R.id.loading, 10);
    }

    public ChangePasswordBinding(DataBindingComponent bindingComponent,
                                 View root) {

        this(bindingComponent, root, ViewDataBinding.mapBindings(bindingComponent, root, 11, null, VIEW_IDS));
    }

    private ChangePasswordBinding(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // No observable fields are tracked (the 0). The casts reorder slots into the base
        // constructor's parameter order, so these indices must stay in step with VIEW_IDS and the
        // tagged buttons.
        super(bindingComponent, root, 0
                , (TextView) bindings[7]
                , (EditText) bindings[6]
                , (TextView) bindings[3]
                , (ProgressBar) bindings[10]
                , (EditText) bindings[4]
                , (EditText) bindings[5]
                , (Button) bindings[2]
                , (Button) bindings[9]
                , (CheckBox) bindings[8]
                , (Button) bindings[1]
        );
        // The two buttons were located by their binding tags, so the tags are cleared once found.
        this.resetAppButton.setTag(null);
        this.savePasswordButton.setTag(null);
        this.mRoot = (ConstraintLayout) bindings[0];
        this.mRoot.setTag(null);
        setRootTag(root);
        // listeners
        mClickListener1 = new ClickCallbackListener(this, 1);
        mClickListener2 = new ClickCallbackListener(this, 2);
        invalidateAll();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized (this) {
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean setVariable(int variableId, Object variable) {
        boolean variableSet = true;
        if (1 == variableId) {
            setPresenter((PasswordPresenter) variable);
        } else {
            variableSet = false;
        }
        return variableSet;
    }

    public void setPresenter(PasswordPresenter Presenter) {
        this.mPresenter = Presenter;
        synchronized (this) {
            // Bit 0x1 records a presenter change; bit 0x2, set by invalidateAll, records a full
            // rebind.
            mDirtyFlags |= 0x1L;
        }
        notifyPropertyChanged(1);
        super.requestRebind();
    }

    public void invalidateAll() {
        synchronized (this) {
            mDirtyFlags = 0x2L;
        }
        requestRebind();
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        return false;
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        synchronized (this) {
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        // Listeners are attached only on a full rebind, not when just the presenter changes.
        // Because onClick reads mPresenter on each click, a new presenter takes effect without
        // touching the buttons.
        if ((dirtyFlags & 0x2L) != 0) {
            this.resetAppButton.setOnClickListener(mClickListener2);
            this.savePasswordButton.setOnClickListener(mClickListener1);
        }
    }

    // Listener Stub Implementations
    @Override
    public final void onClick(int sourceId, View callbackArg) {
        switch (sourceId) {
            case 1: {
                // localize variables for thread safety
                PasswordPresenter presenter = mPresenter;

                // Reading the field once means the null check and the call use the same presenter,
                // even if setPresenter runs in between.
                boolean presenterJavaLangObjectNull = false;

                presenterJavaLangObjectNull = (presenter) != (null);
                // With no presenter set, the click is ignored rather than failing.
                if (presenterJavaLangObjectNull) {


                    presenter.onSavePasswordClick();
                }
                break;
            }
            case 2: {
                // localize variables for thread safety
                PasswordPresenter presenter = mPresenter;

                boolean presenterJavaLangObjectNull = false;

                presenterJavaLangObjectNull = (presenter) != (null);
                if (presenterJavaLangObjectNull) {


                    presenter.onResetAppClick();
                }
                break;
            }
        }
    }
}
