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
    public final LinearLayout firstMenuItem;
    public final LinearLayout secondMenuItem;
    public final LinearLayout fourthMenuItem;
    public final LinearLayout sixthMenuItem;
    public final LinearLayout thirdMenuItem;
    public final LinearLayout tenthMenuItem;
    public final LinearLayout seventhMenuItem;
    public final LinearLayout eighthMenuItem;
    public final LinearLayout ninthMenuItem;
    public final LinearLayout fifthMenuItem;
    public final ImageView logoImageView;
    public final ConstraintLayout menuLayout;
    public final RecyclerView latestMovies;
    public final TextView latestMoviesText;
    public final RecyclerView latestSeries;
    public final TextView latestSeriesText;
    public final TextView textSettings;

    protected HomeViewModel mViewModel;

    protected LayoutBindingBase(DataBindingComponent bindingComponent, View root, int localFieldCount,
            TextView accountValid, ImageView backgroundImage, ConstraintLayout accountStatusLayout,
            FrameLayout frameLayout, ImageView iconSettings, LinearLayout firstMenuItem,
            LinearLayout secondMenuItem, LinearLayout fourthMenuItem, LinearLayout sixthMenuItem,
            LinearLayout thirdMenuItem, LinearLayout tenthMenuItem, LinearLayout seventhMenuItem,
            LinearLayout eighthMenuItem, LinearLayout ninthMenuItem, LinearLayout fifthMenuItem,
            ImageView logoImageView, ConstraintLayout menuLayout, RecyclerView latestMovies,
            TextView latestMoviesText, RecyclerView latestSeries, TextView latestSeriesText,
            TextView textSettings) {
        super(bindingComponent, root, localFieldCount);
        this.accountValid = accountValid;
        this.backgroundImage = backgroundImage;
        this.accountStatusLayout = accountStatusLayout;
        this.frameLayout = frameLayout;
        this.iconSettings = iconSettings;
        this.firstMenuItem = firstMenuItem;
        this.secondMenuItem = secondMenuItem;
        this.fourthMenuItem = fourthMenuItem;
        this.sixthMenuItem = sixthMenuItem;
        this.thirdMenuItem = thirdMenuItem;
        this.tenthMenuItem = tenthMenuItem;
        this.seventhMenuItem = seventhMenuItem;
        this.eighthMenuItem = eighthMenuItem;
        this.ninthMenuItem = ninthMenuItem;
        this.fifthMenuItem = fifthMenuItem;
        this.logoImageView = logoImageView;
        this.menuLayout = menuLayout;
        this.latestMovies = latestMovies;
        this.latestMoviesText = latestMoviesText;
        this.latestSeries = latestSeries;
        this.latestSeriesText = latestSeriesText;
        this.textSettings = textSettings;
    }
}
