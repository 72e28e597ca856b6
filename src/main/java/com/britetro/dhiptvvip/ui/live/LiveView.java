/*
 * LiveViewModel forwards its button clicks here and calls onCategoryRefresh on the main thread
 * after loading categories.
 */
package com.britetro.dhiptvvip.ui.live;

/** What the live view model asks of its screen. */
public interface LiveView {
    void onReload();

    void onSearchClick();

    /** The categories were (re)loaded: load the selected category's channels. */
    void onCategoryRefresh();

    void onResizeClick();

    void onTrackSelect();
}
