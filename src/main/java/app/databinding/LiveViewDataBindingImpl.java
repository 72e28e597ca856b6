/*
 * Binds the live playback screen to its view model. The progress layout is VISIBLE while the view
 * model's isLoading flag is true and GONE otherwise, and four buttons forward clicks to the view
 * model's search, reload, track and resize handlers. setViewModel, a change in the observed
 * isLoading value, and invalidateAll set bits 0x2, 0x1 and 0x4 in mDirtyFlags and request a
 * rebind. executeBindings takes and clears those bits before it touches the views. The click
 * listeners are attached only when bit 0x4 is present, and the constructor's invalidateAll call
 * makes sure it is present for the first pass.
 */
package app.databinding;

import android.util.SparseIntArray;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.quanotec.intro.independent.R;

public class LiveViewDataBindingImpl extends LiveViewDataBinding implements app.callback.ClickCallbackListener.ClickHandler {

    /**
     * Views found only by id get slots 6 to 25 of the bindings array from this map; slots 0 to 5
     * come from views that carry binding tags.
     */
    @Nullable
    private static final SparseIntArray viewIdMap = new SparseIntArray();

    static {
        viewIdMap.put(R.id.player_view, 6);
        viewIdMap.put(R.id.video_layout, 7);
        viewIdMap.put(R.id.menu_layout, 8);
        viewIdMap.put(R.id.channel_search_view, 9);
        viewIdMap.put(R.id.rv_packages, 10);
        viewIdMap.put(R.id.rv_channels, 11);
        viewIdMap.put(R.id.channel_details_layout, 12);
        viewIdMap.put(R.id.iv_channel_image, 13);
        viewIdMap.put(R.id.channelNumber, 14);
        viewIdMap.put(R.id.view5, 15);
        viewIdMap.put(R.id.channelName, 16);
        viewIdMap.put(R.id.channelGroup, 17);
        viewIdMap.put(R.id.channelResolution, 18);
        viewIdMap.put(R.id.time_now, 19);
        viewIdMap.put(R.id.epg_now, 20);
        viewIdMap.put(R.id.egp_title_now, 21);
        viewIdMap.put(R.id.epg_next, 22);
        viewIdMap.put(R.id.egp_title_next, 23);
        viewIdMap.put(R.id.tools_layout, 24);
        viewIdMap.put(R.id.input_key, 25);
    }

    // views
    @NonNull
    private final ConstraintLayout rootLayout;
    // listeners
    private final android.view.View.OnClickListener callbackTwo;
    /**
     * Each button gets its own listener. The number given to each listener is the sourceId that
     * onClick switches on: 1 is search, 2 reload, 3 tracks and 4 resize.
     */
    private final android.view.View.OnClickListener callbackFour;
    private final android.view.View.OnClickListener callbackOne;
    private final android.view.View.OnClickListener callbackThree;
    /**
     * Starts with every bit set; the constructor's invalidateAll replaces it with 0x4. Each later
     * read and write happens inside synchronized(this).
     */
    private long mDirtyFlags = -1L;

    public LiveViewDataBindingImpl(@Nullable androidx.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
        // The 26 slots run from index 0, the root layout, through 25, the highest slot in the id
        // map.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 26, null, viewIdMap));
    }

    private LiveViewDataBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // The 1 is the count of observable slots; only isLoading, in slot 0, is observed.
        super(bindingComponent, root, 1
                , (android.widget.Button) bindings[4]
                , (android.widget.Button) bindings[2]
                , (android.widget.Button) bindings[1]
                , (androidx.constraintlayout.widget.ConstraintLayout) bindings[12]
                , (android.widget.TextView) bindings[17]
                , (android.widget.TextView) bindings[16]
                , (android.widget.TextView) bindings[14]
                , (android.widget.TextView) bindings[18]
                , (androidx.appcompat.widget.SearchView) bindings[9]
                , (android.widget.TextView) bindings[23]
                , (android.widget.TextView) bindings[21]
                , (android.widget.TextView) bindings[22]
                , (android.widget.TextView) bindings[20]
                , (android.widget.TextView) bindings[25]
                , (android.widget.ImageView) bindings[13]
                , (androidx.constraintlayout.widget.ConstraintLayout) bindings[8]
                , (com.google.android.exoplayer2.ui.PlayerView) bindings[6]
                , (androidx.constraintlayout.widget.ConstraintLayout) bindings[5]
                , (android.widget.ListView) bindings[11]
                , (android.widget.ListView) bindings[10]
                , (android.widget.TextClock) bindings[19]
                , (androidx.constraintlayout.widget.ConstraintLayout) bindings[24]
                , (android.widget.Button) bindings[3]
                , (org.videolan.libvlc.util.VLCVideoLayout) bindings[7]
                , (android.view.View) bindings[15]
        );
        // Clears the tags that mapBindings used to find these views, before the root tag is set.
        this.resizeButton.setTag(null);
        this.reloadButton.setTag(null);
        this.searchButton.setTag(null);
        this.rootLayout = (androidx.constraintlayout.widget.ConstraintLayout) bindings[0];
        this.rootLayout.setTag(null);
        this.progressLayout.setTag(null);
        this.tracksButton.setTag(null);
        setRootTag(root);
        // listeners
        callbackTwo = new app.callback.ClickCallbackListener(this, 2);
        callbackFour = new app.callback.ClickCallbackListener(this, 4);
        callbackOne = new app.callback.ClickCallbackListener(this, 1);
        callbackThree = new app.callback.ClickCallbackListener(this, 3);
        // Invalidate all
        invalidateAll();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized (this) {
            // Stays true until a pass clears the bits, which includes the time right after
            // construction.
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // Only slot 0 exists. Returning true from its handler lets the change schedule a rebind.
        switch (localFieldId) {
            case 0 :
                return onChangeViewModelState((androidx.databinding.ObservableBoolean) object, fieldId);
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

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable) {
        boolean variableSet = true;
        // Only variable id 1 is accepted. The cast fails for an object that is not the live
        // screen's view model type.
        if (1 == variableId) {
            setViewModel((com.britetro.dhiptvvip.ui.live.LiveViewModel) variable);
        }
        else {
            variableSet = false;
        }
        return variableSet;
    }

    public void invalidateAll() {
        synchronized (this) {
            // Assigned, not ORed: 0x4 alone passes both masks in executeBindings, so one refresh
            // redoes the visibility and the listeners.
            mDirtyFlags = 0x4L;
        }
        requestRebind();
    }

    public void setViewModel(@Nullable com.britetro.dhiptvvip.ui.live.LiveViewModel ViewModel) {
        // The new model takes effect on the next pass, where bit 0x2 makes it read isLoading and
        // register on it.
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
        synchronized(this) {
            // The flags are copied and cleared under the lock, so bits set during the pass
            // schedule another pass.
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        int viewModelLoadingVisible = 0;
        boolean viewModelStateIsLoading = false;
        app.base.BaseViewModel viewModel = mViewModel;

        androidx.databinding.ObservableBoolean viewModelStateIsLoading1 = null;

        if ((dirtyFlags & 0x7L) != 0) {


                if (viewModel != null) {
                    // read viewModel.isLoading
                    viewModelStateIsLoading1 = viewModel.getIsLoading();
                }
            // Moves the slot-0 registration to the current isLoading object and drops any object
            // that belonged to an earlier view model.
            updateRegistration(0, viewModelStateIsLoading1);


                // Example: with no view model, isLoading stays false, so the progress layout ends
                // up GONE.
                if (viewModelStateIsLoading1 != null) {
                    // read viewModel.isLoading.get()
                    viewModelStateIsLoading = viewModelStateIsLoading1.get();
                }
            if((dirtyFlags & 0x7L) != 0) {
                if(viewModelStateIsLoading) {
                        dirtyFlags |= 0x10L;
                }
                else {
                        dirtyFlags |= 0x8L;
                }
            }


                // read viewModel.isLoading.get() ? View.VISIBLE : View.GONE
                viewModelLoadingVisible = (viewModelStateIsLoading) ? (android.view.View.VISIBLE) : (android.view.View.GONE);
        }
        // Listeners are attached on a full refresh only. They read mViewModel at click time, so a
        // new view model needs no reattachment.
        if ((dirtyFlags & 0x4L) != 0) {
            this.resizeButton.setOnClickListener(callbackFour);
            this.reloadButton.setOnClickListener(callbackTwo);
            this.searchButton.setOnClickListener(callbackOne);
            this.tracksButton.setOnClickListener(callbackThree);
        }
        if ((dirtyFlags & 0x7L) != 0) {
            this.progressLayout.setVisibility(viewModelLoadingVisible);
        }
    }
    // callback impls
    @Override
    public final void onClick(int sourceId, android.view.View callbackArg_0) {
        // localize variables for thread safety
        // viewModel
        com.britetro.dhiptvvip.ui.live.LiveViewModel viewModel = mViewModel;
        // viewModel != null
        boolean viewModelJavaLangObjectNull = false;

        // mViewModel is read once, so each check and call use one object. Example: sourceId 3 from
        // the tracks button calls onTrackClick, while an id outside 1 to 4, or a null view model,
        // does nothing.
        switch(sourceId) {
            case 1: {

                viewModelJavaLangObjectNull = (viewModel) != (null);
                if (viewModelJavaLangObjectNull) {


                    viewModel.onSearchClick();
                }
                break;
            }
            case 2: {

                viewModelJavaLangObjectNull = (viewModel) != (null);
                if (viewModelJavaLangObjectNull) {


                    viewModel.onReloadClick();
                }
                break;
            }
            case 3: {

                viewModelJavaLangObjectNull = (viewModel) != (null);
                if (viewModelJavaLangObjectNull) {


                    viewModel.onTrackClick();
                }
                break;
            }
            case 4: {

                viewModelJavaLangObjectNull = (viewModel) != (null);
                if (viewModelJavaLangObjectNull) {


                    viewModel.onResizeClick();
                }
                break;
            }
        }
    }
}
