/*
 * Exposes the series list screen's views as public final fields set once by a subclass: a category
 * ListView, a RecyclerView, a search box and a button. The SeriesViewModel variable sits in a
 * protected field. The class only carries references and fills nothing.
 */
package app.databinding;

import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListView;

import androidx.appcompat.widget.SearchView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;
import androidx.recyclerview.widget.RecyclerView;

import com.britetro.dhiptvvip.ui.series.SeriesViewModel;

/** The views of activity_series and the view model variable that SeriesBinding binds. */
public abstract class SeriesBindingBase extends ViewDataBinding {
    public final ImageView backgroundImage;
    public final Button button;
    public final ConstraintLayout layout;
    public final FrameLayout frameLayout;
    public final ListView categoriesListView;
    /**
     * Declared a RecyclerView despite its name, so it needs a RecyclerView adapter and layout
     * manager, not a ListView adapter.
     */
    public final RecyclerView listView;
    public final SearchView searchView;
    /**
     * Null until a subclass assigns it; no setter is defined here.
     */
    protected SeriesViewModel viewModel;

    protected SeriesBindingBase(DataBindingComponent bindingComponent, View root, int localFieldCount,
            ImageView backgroundImage, Button button, ConstraintLayout layout, FrameLayout frameLayout,
            ListView categoriesListView, RecyclerView listView, SearchView searchView) {
        // Runs first, as Java requires. The fields are then set in parameter order, which the
        // subclass's call must match.
        super(bindingComponent, root, localFieldCount);
        this.backgroundImage = backgroundImage;
        this.button = button;
        this.layout = layout;
        this.frameLayout = frameLayout;
        this.categoriesListView = categoriesListView;
        this.listView = listView;
        this.searchView = searchView;
    }
}
