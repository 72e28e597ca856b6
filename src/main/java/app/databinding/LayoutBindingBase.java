/*
 * Exposes the home menu's views as public final fields set once by a subclass, with the
 * HomeViewModel variable in a protected field. These include ten menu entries, an account status
 * area and two RecyclerViews with their titles. The class attaches no handlers or adapters and
 * only carries the references.
 */
package app.databinding;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;
import androidx.recyclerview.widget.RecyclerView;

import com.britetro.dhiptvvip.ui.home.HomeViewModel;

/**
 * Views of the home menu layout, activity_home, and its view model variable.
 */
public abstract class LayoutBindingBase extends ViewDataBinding {
    public final TextView accountValid;
    public final ImageView backgroundImage;
    public final ConstraintLayout accountStatusLayout;
    public final FrameLayout frameLayout;
    public final ImageView iconSettings;
    /**
     * The ten menu-item parameters, from liveTvMenuItem to accountMenuItem, are consecutive
     * LinearLayouts. Their order in the subclass's call decides which field gets which view, and a
     * swap compiles without warning.
     */
    public final LinearLayout liveTvMenuItem;
    public final LinearLayout moviesMenuItem;
    public final LinearLayout archiveMenuItem;
    public final LinearLayout settingsMenuItem;
    public final LinearLayout seriesMenuItem;
    public final LinearLayout exitMenuItem;
    public final LinearLayout refreshMenuItem;
    public final LinearLayout updateCheckMenuItem;
    public final LinearLayout logOutMenuItem;
    public final LinearLayout accountMenuItem;
    public final ImageView logoImageView;
    public final ConstraintLayout menuLayout;
    /**
     * This class sets no adapter or layout manager, and a RecyclerView lays out nothing until a
     * caller provides both.
     */
    public final RecyclerView latestMovies;
    public final TextView latestMoviesText;
    public final RecyclerView latestSeries;
    public final TextView latestSeriesText;
    public final TextView textSettings;

    /**
     * Null until a subclass assigns it; no setter is defined here.
     */
    protected HomeViewModel mViewModel;

    protected LayoutBindingBase(DataBindingComponent bindingComponent, View root, int localFieldCount,
            TextView accountValid, ImageView backgroundImage, ConstraintLayout accountStatusLayout,
            FrameLayout frameLayout, ImageView iconSettings, LinearLayout liveTvMenuItem,
            LinearLayout moviesMenuItem, LinearLayout archiveMenuItem, LinearLayout settingsMenuItem,
            LinearLayout seriesMenuItem, LinearLayout exitMenuItem, LinearLayout refreshMenuItem,
            LinearLayout updateCheckMenuItem, LinearLayout logOutMenuItem, LinearLayout accountMenuItem,
            ImageView logoImageView, ConstraintLayout menuLayout, RecyclerView latestMovies,
            TextView latestMoviesText, RecyclerView latestSeries, TextView latestSeriesText,
            TextView textSettings) {
        // Runs first, as Java requires, and gives ViewDataBinding the root view and the number of
        // observable fields to track.
        super(bindingComponent, root, localFieldCount);
        // Each field takes the argument at the matching position. backgroundImage, iconSettings
        // and logoImageView are all ImageViews, and TextViews appear at several points in the
        // list, so check the subclass's call against this parameter order after any change.
        this.accountValid = accountValid;
        this.backgroundImage = backgroundImage;
        this.accountStatusLayout = accountStatusLayout;
        this.frameLayout = frameLayout;
        this.iconSettings = iconSettings;
        this.liveTvMenuItem = liveTvMenuItem;
        this.moviesMenuItem = moviesMenuItem;
        this.archiveMenuItem = archiveMenuItem;
        this.settingsMenuItem = settingsMenuItem;
        this.seriesMenuItem = seriesMenuItem;
        this.exitMenuItem = exitMenuItem;
        this.refreshMenuItem = refreshMenuItem;
        this.updateCheckMenuItem = updateCheckMenuItem;
        this.logOutMenuItem = logOutMenuItem;
        this.accountMenuItem = accountMenuItem;
        this.logoImageView = logoImageView;
        this.menuLayout = menuLayout;
        this.latestMovies = latestMovies;
        this.latestMoviesText = latestMoviesText;
        this.latestSeries = latestSeries;
        this.latestSeriesText = latestSeriesText;
        this.textSettings = textSettings;
    }
}
