/*
 * Binds the intro login screen to its view model. The view model's isLoading flag switches between
 * a progress bar and the login form, the remember checkbox mirrors the data manager's
 * remember-login value, and a click on the login button calls onLoginClick. Setting the view
 * model, a change in the observed isLoading value, or invalidateAll each set a bit in mDirtyFlags
 * and request a rebind. executeBindings then takes and clears those bits and updates only the
 * views that depend on them: 0x1 means isLoading changed, 0x2 means a new view model, and 0x4
 * means a full refresh that also attaches the click listener.
 */
package app.databinding;

import android.util.SparseIntArray;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.databinding.ViewDataBinding;

import com.quanotec.intro.independent.R;

public class IntroViewDataBindingImpl extends IntroViewDataBinding implements app.callback.ClickCallbackListener.ClickHandler {

    /**
     * Views that carry only an id get slots 5 to 13 of the bindings array from this map; slots 0
     * to 4 come from views that carry binding tags.
     */
    @Nullable
    private static final SparseIntArray viewIdMap = new SparseIntArray();

    static {
        viewIdMap.put(R.id.background_image, 5);
        viewIdMap.put(R.id.app_logo, 6);
        viewIdMap.put(R.id.code_editText, 7);
        viewIdMap.put(R.id.password_editText, 8);
        viewIdMap.put(R.id.show_pass_checkbox, 9);
        viewIdMap.put(R.id.activation_message, 10);
        viewIdMap.put(R.id.mac_address, 11);
        viewIdMap.put(R.id.guideline, 12);
        viewIdMap.put(R.id.guideline2, 13);
    }

    // views
    @NonNull
    private final ConstraintLayout rootLayout;
    // listeners
    private final View.OnClickListener callback;
    /**
     * Starts with every bit set, but the constructor's invalidateAll replaces that with 0x4. Each
     * later read and write happens inside synchronized(this).
     */
    private long mDirtyFlags = -1L;

    public IntroViewDataBindingImpl(@Nullable androidx.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
        this(bindingComponent, root, mapBindings(bindingComponent, root, 14, null, viewIdMap));
    }

    private IntroViewDataBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // The 1 is the count of observable slots; slot 0 holds isLoading, which executeBindings
        // registers. The casts fail if the layout's views have other types.
        super(bindingComponent, root, 1
                , (android.widget.Button) bindings[3]
                , (androidx.constraintlayout.widget.ConstraintLayout) bindings[1]
                , (android.widget.TextView) bindings[10]
                , (android.widget.ImageView) bindings[6]
                , (android.widget.ImageView) bindings[5]
                , (android.widget.EditText) bindings[7]
                , (androidx.constraintlayout.widget.Guideline) bindings[12]
                , (androidx.constraintlayout.widget.Guideline) bindings[13]
                , (android.widget.CheckBox) bindings[2]
                , (android.widget.ProgressBar) bindings[4]
                , (android.widget.TextView) bindings[11]
                , (android.widget.EditText) bindings[8]
                , (android.widget.CheckBox) bindings[9]
        );
        // Clears the tags that mapBindings used to find these views.
        this.loginButton.setTag(null);
        this.loginLayout.setTag(null);
        this.rememberCheckBox.setTag(null);
        this.progressBar.setTag(null);
        this.rootLayout = (androidx.constraintlayout.widget.ConstraintLayout) bindings[0];
        this.rootLayout.setTag(null);
        setRootTag(root);
        // listeners
        callback = new app.callback.ClickCallbackListener(this, 1);
        // Invalidate all
        invalidateAll();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized (this) {
            // This stays true from construction until the first pass, since invalidateAll leaves
            // 0x4 set, and it becomes true again after any setter call or observed change.
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // Slot 0, isLoading, is the only registered observable. The true returned by its handler
        // makes the change schedule a rebind.
        switch (localFieldId) {
            case 0 :
                return onChangeViewModelState((androidx.databinding.ObservableBoolean) object, fieldId);
        }
        return false;
    }
    private boolean onChangeViewModelState(androidx.databinding.ObservableBoolean ViewModelState, int fieldId) {
        // fieldId 0 means the whole value changed; any other id is ignored and causes no rebind.
        if (fieldId == 0) {
            synchronized(this) {
                mDirtyFlags |= 0x1L;
            }
            return true;
        }
        return false;
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable) {
        boolean variableSet = true;
        // Only variable id 1, the view model, is accepted; other ids return false and change
        // nothing.
        if (1 == variableId) {
            setViewModel((com.britetro.dhiptvvip.ui.intro.IntroViewModel) variable);
        }
        else {
            variableSet = false;
        }
        return variableSet;
    }

    public void invalidateAll() {
        synchronized (this) {
            // Assigns rather than ORs, since 0x4 alone passes every mask in executeBindings,
            // including the one that attaches the listener.
            mDirtyFlags = 0x4L;
        }
        requestRebind();
    }

    public void setViewModel(@Nullable com.britetro.dhiptvvip.ui.intro.IntroViewModel ViewModel) {
        this.mViewModel = ViewModel;
        synchronized(this) {
            mDirtyFlags |= 0x2L;
        }
        notifyPropertyChanged(1);
        super.requestRebind();
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        // The flags are copied and cleared under the lock, so bits set while this pass runs start
        // another pass instead of being lost.
        synchronized(this) {
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        int viewModelLoginVisible = 0;
        int viewModelLoadingVisible = 0;
        boolean viewModelStateIsLoading = false;
        boolean viewModelRememberChecked = false;
        app.base.BaseViewModel viewModel = mViewModel;
        androidx.databinding.ObservableBoolean viewModelStateIsLoading1 = null;
        app.remote.AppDataSource viewModelDataManager = null;

        if ((dirtyFlags & 0x7L) != 0) {


                if (viewModel != null) {
                    // read viewModel.isLoading
                    viewModelStateIsLoading1 = viewModel.getIsLoading();
                }
            // Re-registers slot 0 on the current isLoading object, so a replaced view model's flag
            // stops updating this view.
            updateRegistration(0, viewModelStateIsLoading1);


                // With no view model or no observable, isLoading stays false and the login form
                // shows.
                if (viewModelStateIsLoading1 != null) {
                    // read viewModel.isLoading.get()
                    viewModelStateIsLoading = viewModelStateIsLoading1.get();
                }
            if((dirtyFlags & 0x7L) != 0) {
                if(viewModelStateIsLoading) {
                        dirtyFlags |= 0x10L;
                        dirtyFlags |= 0x40L;
                }
                else {
                        dirtyFlags |= 0x8L;
                        dirtyFlags |= 0x20L;
                }
            }


                // progress shows while loading, the login form otherwise
                viewModelLoadingVisible = (viewModelStateIsLoading) ? (android.view.View.VISIBLE) : (android.view.View.GONE);
                viewModelLoginVisible = (viewModelStateIsLoading) ? (android.view.View.GONE) : (android.view.View.VISIBLE);
            // The remember value is re-read for 0x2 or 0x4 only. A change that sets just 0x1
            // leaves the checkbox as it was.
            if ((dirtyFlags & 0x6L) != 0) {

                    if (viewModel != null) {
                        // read viewModel.dataManager
                        viewModelDataManager = viewModel.getDataManager();
                    }
                    // A null data manager or a null value unboxes to false, which leaves the box
                    // unchecked.
                    viewModelRememberChecked = ViewDataBinding.safeUnbox(viewModelDataManager != null ? viewModelDataManager.getRememberLogin() : null);
            }
        }
        if ((dirtyFlags & 0x4L) != 0) {
            // The listener is attached only on a full refresh. It still works after a view model
            // change because onClick reads mViewModel at click time.
            this.loginButton.setOnClickListener(callback);
        }
        if ((dirtyFlags & 0x7L) != 0) {
            this.loginLayout.setVisibility(viewModelLoginVisible);
            this.progressBar.setVisibility(viewModelLoadingVisible);
        }
        if ((dirtyFlags & 0x6L) != 0) {
            androidx.databinding.adapters.CompoundButtonBindingAdapter.setChecked(this.rememberCheckBox, viewModelRememberChecked);
        }
    }
    // callback impls
    @Override
    public final void onClick(int sourceId, android.view.View callbackArg_0) {
        // localize variables for thread safety
        // viewModel
        com.britetro.dhiptvvip.ui.intro.IntroViewModel viewModel = mViewModel;
        // viewModel != null
        boolean viewModelJavaLangObjectNull = false;



        // mViewModel is read once, so the check and the call use the same object, and a click with
        // no view model does nothing. sourceId is not checked because this class creates only
        // listener id 1.
        viewModelJavaLangObjectNull = (viewModel) != (null);
        if (viewModelJavaLangObjectNull) {
            viewModel.onLoginClick();
        }
    }
}
