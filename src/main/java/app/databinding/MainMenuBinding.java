/*
 * Binds the home menu layout to a HomeViewModel. Ten menu items get click listeners that call the
 * matching view-model handler, and two account panels swap visibility from an observable boolean
 * on the view model. Three dirty bits drive executeBindings: 0x1 when that observable changes, 0x2
 * when a new view model is set, and 0x4 for a full rebind. Each pass re-reads the observable and
 * re-registers it in observer slot 0, so its changes flow back through onFieldChange into the next
 * pass.
 */
package app.databinding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.databinding.ViewDataBinding;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ObservableBoolean;
import androidx.recyclerview.widget.RecyclerView;

import app.callback.ClickCallbackListener;
import com.britetro.dhiptvvip.ui.home.HomeViewModel;

public class MainMenuBinding extends LayoutBindingBase implements ClickCallbackListener.ClickHandler {

    /**
     * Ids here take slots 13 to 23. Slots 1 to 12 are the menu items and panels found by their
     * binding tags, and slot 0 is the root.
     */
    private static final SparseIntArray VIEW_IDS = new SparseIntArray();
    private final ConstraintLayout mRoot;
    /**
     * Kept here rather than passed to the base class; it is the panel shown when the account flag
     * is true.
     */
    private final ConstraintLayout mAccountValid;
    private final View.OnClickListener mClickListener1;
    private final View.OnClickListener mClickListener2;
    private final View.OnClickListener mClickListener3;
    private final View.OnClickListener mClickListener4;
    private final View.OnClickListener mClickListener5;
    private final View.OnClickListener mClickListener6;
    private final View.OnClickListener mClickListener7;
    private final View.OnClickListener mClickListener8;
    private final View.OnClickListener mClickListener9;
    private final View.OnClickListener mClickListener10;

    /**
     * All bits are set at first so a pass is pending; the constructor's invalidateAll narrows this
     * to 0x4.
     */
    private long mDirtyFlags = -1L;

    static {
        VIEW_IDS.put(com.quanotec.intro.independent.R.id.frameLayout, 13);
        VIEW_IDS.put(com.quanotec.intro.independent.R.id.background_image, 14);
        VIEW_IDS.put(com.quanotec.intro.independent.R.id.rv_latest_movies_textview, 15);
        VIEW_IDS.put(com.quanotec.intro.independent.R.id.rv_latest_movies, 16);
        VIEW_IDS.put(com.quanotec.intro.independent.R.id.rv_latest_series_textview, 17);
        VIEW_IDS.put(com.quanotec.intro.independent.R.id.rv_latest_series, 18);
        VIEW_IDS.put(com.quanotec.intro.independent.R.id.menu_layout, 19);
        VIEW_IDS.put(com.quanotec.intro.independent.R.id.logo_imageView, 20);
        VIEW_IDS.put(com.quanotec.intro.independent.R.id.icon_settings, 21);
        VIEW_IDS.put(com.quanotec.intro.independent.R.id.text_settings, 22);
        VIEW_IDS.put(com.quanotec.intro.independent.R.id.account_valid, 23);
    }

    public MainMenuBinding(DataBindingComponent bindingComponent,
                           View root) {

        this(bindingComponent, root, ViewDataBinding.mapBindings(bindingComponent, root, 24, null, VIEW_IDS));
    }

    private MainMenuBinding(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // The 1 is the number of observable fields this binding tracks, matching registration slot
        // 0 used in executeBindings. Slot 12 is not passed here because it is kept as
        // mAccountValid.
        super(bindingComponent, root, 1
                , (TextView) bindings[23]
                , (ImageView) bindings[14]
                , (ConstraintLayout) bindings[1]
                , (FrameLayout) bindings[13]
                , (ImageView) bindings[21]
                , (LinearLayout) bindings[2]
                , (LinearLayout) bindings[3]
                , (LinearLayout) bindings[5]
                , (LinearLayout) bindings[7]
                , (LinearLayout) bindings[4]
                , (LinearLayout) bindings[11]
                , (LinearLayout) bindings[8]
                , (LinearLayout) bindings[9]
                , (LinearLayout) bindings[10]
                , (LinearLayout) bindings[6]
                , (ImageView) bindings[20]
                , (ConstraintLayout) bindings[19]
                , (RecyclerView) bindings[16]
                , (TextView) bindings[15]
                , (RecyclerView) bindings[18]
                , (TextView) bindings[17]
                , (TextView) bindings[22]
        );
        // These views were matched by binding tags, so their tags are cleared once the lookup is
        // done.
        this.accountStatusLayout.setTag(null);
        this.liveTvMenuItem.setTag(null);
        this.moviesMenuItem.setTag(null);
        this.archiveMenuItem.setTag(null);
        this.settingsMenuItem.setTag(null);
        this.seriesMenuItem.setTag(null);
        this.exitMenuItem.setTag(null);
        this.refreshMenuItem.setTag(null);
        this.updateCheckMenuItem.setTag(null);
        this.logOutMenuItem.setTag(null);
        this.accountMenuItem.setTag(null);
        this.mRoot = (ConstraintLayout) bindings[0];
        this.mRoot.setTag(null);
        this.mAccountValid = (ConstraintLayout) bindings[12];
        this.mAccountValid.setTag(null);
        setRootTag(root);
        // listeners
        mClickListener8 = new ClickCallbackListener(this, 8);
        mClickListener6 = new ClickCallbackListener(this, 6);
        mClickListener4 = new ClickCallbackListener(this, 4);
        mClickListener2 = new ClickCallbackListener(this, 2);
        mClickListener10 = new ClickCallbackListener(this, 10);
        mClickListener9 = new ClickCallbackListener(this, 9);
        mClickListener7 = new ClickCallbackListener(this, 7);
        mClickListener5 = new ClickCallbackListener(this, 5);
        mClickListener3 = new ClickCallbackListener(this, 3);
        mClickListener1 = new ClickCallbackListener(this, 1);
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
            setHomeViewModel((HomeViewModel) variable);
        } else {
            variableSet = false;
        }
        return variableSet;
    }

    public void setHomeViewModel(HomeViewModel HomeViewModel) {
        this.mViewModel = HomeViewModel;
        synchronized (this) {
            // Marks the view model as changed, so the next pass re-reads its account observable
            // and re-registers it.
            mDirtyFlags |= 0x2L;
        }
        notifyPropertyChanged(1);
        super.requestRebind();
    }

    public void invalidateAll() {
        synchronized (this) {
            mDirtyFlags = 0x4L;
        }
        requestRebind();
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // Slot 0 is the only tracked field, the account observable registered in executeBindings;
        // any other slot is ignored.
        switch (localFieldId) {
            case 0:
                return onAccountFieldChanged((ObservableBoolean) object, fieldId);
        }
        return false;
    }

    private boolean onAccountFieldChanged(ObservableBoolean mViewModelAccount, int
            fieldId) {

        // Field id 0 means the whole observable changed, which is what an ObservableBoolean
        // reports on set. Returning true tells the base class to schedule a rebind, and bit 0x1
        // makes that pass recompute the panels.
        if (fieldId == 0) {
            synchronized (this) {
                mDirtyFlags |= 0x1L;
            }
            return true;
        }
        return false;
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        synchronized (this) {
            // Flags are copied and cleared under the lock, so a change arriving mid-pass sets a
            // fresh bit and triggers another pass instead of being lost.
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        int viewModelAccountExpireDateSoonVISIBLEViewModelAccountExpireDateSoonGONE = 0;
        int viewModelAccountExpireDateSoonGONEViewModelAccountExpireDateSoonVISIBLE = 0;
        HomeViewModel viewModel = mViewModel;
        ObservableBoolean viewModelAccount = null;
        boolean viewModelAccountExpireDateSoon = false;

        // Any of the three bits makes the pass recompute the account panels.
        if ((dirtyFlags & 0x7L) != 0) {
            if (viewModel != null) {
                viewModelAccount = viewModel.getAccount();
            }
            // Registering on every pass moves the observer to the current observable. Passing
            // null, when there is no view model or no observable, drops the old registration.
            updateRegistration(0, viewModelAccount);


            // With no view model or no observable the flag stays false. The status panel then
            // shows and the valid panel is hidden.
            if (viewModelAccount != null) {
                viewModelAccountExpireDateSoon = viewModelAccount.get();
            }
            if ((dirtyFlags & 0x7L) != 0) {
                if (viewModelAccountExpireDateSoon) {
                    dirtyFlags |= 0x10L;
                    dirtyFlags |= 0x40L;
                } else {
                    dirtyFlags |= 0x8L;
                    dirtyFlags |= 0x20L;
                }
            }


            // Example: a true flag gives VISIBLE here and GONE on the next line, so mAccountValid
            // shows and accountStatusLayout hides; false gives the reverse. The two panels are
            // never visible together.
            viewModelAccountExpireDateSoonVISIBLEViewModelAccountExpireDateSoonGONE = (viewModelAccountExpireDateSoon) ? View.VISIBLE : View.GONE;
            viewModelAccountExpireDateSoonGONEViewModelAccountExpireDateSoonVISIBLE = (viewModelAccountExpireDateSoon) ? View.GONE : View.VISIBLE;
        }
        if ((dirtyFlags & 0x7L) != 0) {
            this.accountStatusLayout.setVisibility(viewModelAccountExpireDateSoonGONEViewModelAccountExpireDateSoonVISIBLE);
            this.mAccountValid.setVisibility(viewModelAccountExpireDateSoonVISIBLEViewModelAccountExpireDateSoonGONE);
        }
        // Listeners are attached only on a full rebind, since they are fixed objects that look up
        // the view model when clicked.
        if ((dirtyFlags & 0x4L) != 0) {
            // Item-to-id mapping: live TV 1, movies 2, series 3, archive 4, account 5, settings 6,
            // refresh 7, update check 8, log out 9, exit 10. onClick must use the same numbers.
            this.liveTvMenuItem.setOnClickListener(mClickListener1);
            this.moviesMenuItem.setOnClickListener(mClickListener2);
            this.archiveMenuItem.setOnClickListener(mClickListener4);
            this.settingsMenuItem.setOnClickListener(mClickListener6);
            this.seriesMenuItem.setOnClickListener(mClickListener3);
            this.exitMenuItem.setOnClickListener(mClickListener10);
            this.refreshMenuItem.setOnClickListener(mClickListener7);
            this.updateCheckMenuItem.setOnClickListener(mClickListener8);
            this.logOutMenuItem.setOnClickListener(mClickListener9);
            this.accountMenuItem.setOnClickListener(mClickListener5);
        }
    }

    // Listener Stub Implementations
    @Override
    public final void onClick(int sourceId, View callbackArg) {
        // The view model is read once per click, so the null check and the handler call use the
        // same object. With no view model, every click does nothing.
        HomeViewModel viewModel = mViewModel;

        boolean viewModelNotNull = (viewModel != null);
        switch (sourceId) {
            case 1: {
                if (viewModelNotNull) {
                    viewModel.onLiveTvMenuItemClick();
                }
                break;
            }
            case 2: {
                if (viewModelNotNull) {
                    viewModel.onMoviesMenuItemClick();
                }
                break;
            }
            case 3: {
                if (viewModelNotNull) {
                    viewModel.onSeriesMenuItemClick();
                }
                break;
            }
            case 4: {
                if (viewModelNotNull) {
                    viewModel.onArchiveMenuItemClick();
                }
                break;
            }
            case 5: {
                if (viewModelNotNull) {
                    viewModel.onAccountMenuItemClick();
                }
                break;
            }
            case 6: {
                if (viewModelNotNull) {
                    viewModel.onSettingsMenuItemClick();
                }
                break;
            }
            case 7: {
                if (viewModelNotNull) {
                    viewModel.onRefreshMenuItemClick();
                }
                break;
            }
            case 8: {
                if (viewModelNotNull) {
                    viewModel.onUpdateCheckMenuItemClick();
                }
                break;
            }
            case 9: {
                if (viewModelNotNull) {
                    viewModel.onLogOutMenuItemClick();
                }
                break;
            }
            case 10: {
                if (viewModelNotNull) {
                    viewModel.onExitMenuItemClick();
                }
                break;
            }
        }
    }
}
