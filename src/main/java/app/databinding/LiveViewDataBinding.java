/*
 * Exposes the live-TV screen's views as public final fields set once by a subclass, with the
 * LiveViewModel variable in a protected field. The layout carries two video surfaces, an ExoPlayer
 * PlayerView and a VLCVideoLayout; this class holds both and decides nothing about which one
 * plays. The channel and category lists, program texts and player controls are plain references,
 * and nothing here fills them.
 */
package app.databinding;

import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextClock;
import android.widget.TextView;

import androidx.appcompat.widget.SearchView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import com.britetro.dhiptvvip.ui.live.LiveViewModel;
import com.google.android.exoplayer2.ui.PlayerView;

import org.videolan.libvlc.util.VLCVideoLayout;

/** The views of activity_live and its view model variable. */
public abstract class LiveViewDataBinding extends ViewDataBinding {
    /**
     * Three Button parameters lead the constructor, so the subclass's call must keep them in the
     * order resize, reload, search.
     */
    public final Button resizeButton;
    public final Button reloadButton;
    public final Button searchButton;
    public final ConstraintLayout channelInfoLayout;
    public final TextView categoryNameText;
    public final TextView channelNameText;
    public final TextView channelNumberText;
    public final TextView streamInfoText;
    /**
     * This is the appcompat SearchView, not android.widget.SearchView. The subclass must pass that
     * class, and code using this field needs the appcompat import.
     */
    public final SearchView searchView;
    public final TextView nextProgramText;
    public final TextView currentProgramText;
    /**
     * epgNext and epgNow are TextViews separate from nextProgramText and currentProgramText, so
     * writing to one pair leaves the other unchanged.
     */
    public final TextView epgNext;
    public final TextView epgNow;
    public final TextView numberInputText;
    public final ImageView channelLogo;
    public final ConstraintLayout channelListLayout;
    public final PlayerView playerView;
    public final ConstraintLayout progressLayout;
    public final ListView channelsListView;
    public final ListView categoriesListView;
    /**
     * A TextClock shows the current time and refreshes itself, so no code needs to update it.
     */
    public final TextClock timeNow;
    public final ConstraintLayout playerControls;
    public final Button tracksButton;
    public final VLCVideoLayout vlcVideoLayout;
    public final View channelListOverlay;

    /**
     * Null until a subclass assigns it; this class defines no setter.
     */
    protected LiveViewModel mViewModel;

    protected LiveViewDataBinding(DataBindingComponent bindingComponent, View root, int localFieldCount,
            Button resizeButton, Button reloadButton, Button searchButton, ConstraintLayout channelInfoLayout,
            TextView categoryNameText, TextView channelNameText, TextView channelNumberText, TextView streamInfoText,
            SearchView searchView, TextView nextProgramText, TextView currentProgramText, TextView epgNext,
            TextView epgNow, TextView numberInputText, ImageView channelLogo, ConstraintLayout channelListLayout,
            PlayerView playerView, ConstraintLayout progressLayout, ListView channelsListView,
            ListView categoriesListView, TextClock timeNow, ConstraintLayout playerControls, Button tracksButton,
            VLCVideoLayout vlcVideoLayout, View channelListOverlay) {
        // Must come first; it gives ViewDataBinding the root view and the count of observable
        // fields before the views are stored.
        super(bindingComponent, root, localFieldCount);
        // Arguments bind by position only, and this list has long runs of one type. For example,
        // ten TextViews run from categoryNameText to numberInputText, broken only by searchView,
        // so a swapped pair compiles and shows text in the wrong place.
        this.resizeButton = resizeButton;
        this.reloadButton = reloadButton;
        this.searchButton = searchButton;
        this.channelInfoLayout = channelInfoLayout;
        this.categoryNameText = categoryNameText;
        this.channelNameText = channelNameText;
        this.channelNumberText = channelNumberText;
        this.streamInfoText = streamInfoText;
        this.searchView = searchView;
        this.nextProgramText = nextProgramText;
        this.currentProgramText = currentProgramText;
        this.epgNext = epgNext;
        this.epgNow = epgNow;
        this.numberInputText = numberInputText;
        this.channelLogo = channelLogo;
        this.channelListLayout = channelListLayout;
        this.playerView = playerView;
        this.progressLayout = progressLayout;
        this.channelsListView = channelsListView;
        this.categoriesListView = categoriesListView;
        this.timeNow = timeNow;
        this.playerControls = playerControls;
        this.tracksButton = tracksButton;
        this.vlcVideoLayout = vlcVideoLayout;
        this.channelListOverlay = channelListOverlay;
    }
}
