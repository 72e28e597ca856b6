/*
 * Exposes the movie list screen's views as public final fields set once by a subclass: a category
 * ListView, a RecyclerView, a search box and a button. The MoviesViewModelImpl variable sits in a
 * protected field for that subclass to assign.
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

import com.britetro.dhiptvvip.ui.movies.MoviesViewModelImpl;

/** The views of activity_movies and the view model variable that MoviesBinding binds. */
public abstract class MoviesBindingBase extends ViewDataBinding {
    public final ImageView backgroundImage;
    public final Button button;
    public final ConstraintLayout layout;
    public final FrameLayout frameLayout;
    public final RecyclerView recyclerView;
    public final ListView categoriesListView;
    /**
     * This is the appcompat SearchView, not the platform one, so the subclass must pass that
     * class.
     */
    public final SearchView searchView;
    /**
     * Typed to the concrete MoviesViewModelImpl and named viewModel rather than mViewModel; it is
     * null until a subclass assigns it.
     */
    protected MoviesViewModelImpl viewModel;

    protected MoviesBindingBase(DataBindingComponent bindingComponent, View root, int localFieldCount,
            ImageView backgroundImage, Button button, ConstraintLayout layout, FrameLayout frameLayout,
            RecyclerView recyclerView, ListView categoriesListView, SearchView searchView) {
        // Must run first. After it, fields are set from arguments by position, so the subclass's
        // call must follow this parameter order.
        super(bindingComponent, root, localFieldCount);
        this.backgroundImage = backgroundImage;
        this.button = button;
        this.layout = layout;
        this.frameLayout = frameLayout;
        this.recyclerView = recyclerView;
        this.categoriesListView = categoriesListView;
        this.searchView = searchView;
    }
}
