/*
 * Subclasses supply fetchItems plus an item's name and image. attach then wires a screen's grid,
 * category list and search field to two LiveData values. Loads run on plain threads that post
 * their results, while search runs on the main thread over the last loaded list, which both sides
 * share; that is why it is volatile. The selected category id is remembered so the button can
 * reload it.
 */
package viewmodel;

import android.app.Application;
import android.widget.ListView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.SearchView;
import androidx.lifecycle.MutableLiveData;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.britetro.dhiptvvip.adapter.LiveCatAdapter;
import com.britetro.dhiptvvip.adapter.PosterAdapter;

import app.base.BaseViewModel;
import app.update.ScreenUtils;

import com.quanotec.fixes.CategoryOrder;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import model.CategoryItem;
import w7.ApiResult;

/**
 * Shared logic of the list screens (movies, series, TV archive): the categories of a panel mode,
 * the items of the selected category, loaded off the main thread with the loading flag raised,
 * and a search that narrows the loaded items by name.
 */
public abstract class MoviesViewModel<T> extends BaseViewModel<Object> implements PosterAdapter.Poster<T> {
    private final MutableLiveData<List<CategoryItem>> categories = new MutableLiveData<>();
    private final MutableLiveData<List<T>> items = new MutableLiveData<>();
    /**
     * The full result of the last load. search reads it but never changes it, so clearing the
     * query restores everything.
     */
    private volatile List<T> loaded = new ArrayList<>();
    /**
     * Starts at "-1", so a reload before any category is picked asks for all items.
     */
    private String categoryId = "-1";

    public MoviesViewModel(Application application) {
        super(application);
    }

    /** Asks the panel for the items of a category; "-1" means all of them. */
    protected abstract ApiResult<List<T>> fetchItems(String categoryId);

    /** Loads the categories of a panel mode (such as "vod_categories") in their panel order. */
    public void loadCategories(String mode) {
        new Thread(() -> {
            ApiResult<List<CategoryItem>> result =
                    getDataManager().fetchVodCategories(getDataManager().buildModeRequest(mode));
            List<CategoryItem> list = result.isSuccess() && result.getData() != null
                    ? CategoryOrder.sort(result.getData()) : new ArrayList<>();
            categories.postValue(list);
        }).start();
    }

    /** Loads and shows the items of a category, which becomes the selected one. */
    public void loadItems(String categoryId) {
        // Set at once on the calling thread, so a button press right after a pick reloads the new
        // category.
        this.categoryId = categoryId;
        setIsLoading(true);
        new Thread(() -> {
            ApiResult<List<T>> result = fetchItems(categoryId);
            loaded = result.isSuccess() && result.getData() != null
                    ? result.getData() : new ArrayList<>();
            // postValue is used because this runs off the main thread, where setValue would throw.
            items.postValue(loaded);
            setIsLoading(false);
        }).start();
    }

    /** The screen's button: loads the selected category again. */
    public void onButtonClick() {
        loadItems(categoryId);
    }

    /**
     * Shows the loaded items whose name holds the query, in any case. Queries of one or two
     * characters change nothing; an empty query shows all loaded items again.
     */
    public void search(String query) {
        if (query.isEmpty()) {
            // setValue works here because the search field's listener calls search on the main
            // thread.
            items.setValue(loaded);
        } else if (query.length() >= 3) {
            String part = query.toLowerCase(Locale.ROOT);
            List<T> found = new ArrayList<>();
            for (T item : loaded) {
                String name = name(item);
                if (name != null && name.toLowerCase(Locale.ROOT).contains(part)) found.add(item);
            }
            items.setValue(found);
        }
    }

    /**
     * Wires a list screen to this view model: the poster grid (as many columns as fit beside the
     * category list), and, when the screen has them, the category list, whose first category loads
     * once the categories arrive, and the search field.
     */
    public void attach(AppCompatActivity screen, ListView categoryList, RecyclerView grid,
            SearchView searchView, PosterAdapter.OnOpen<T> open) {
        PosterAdapter<T> posters = new PosterAdapter<>(this, open);
        grid.setLayoutManager(new GridLayoutManager(screen,
                Math.max(1, ScreenUtils.getGridColumnsWithSidebar(screen))));
        grid.setAdapter(posters);
        // Observers are tied to the screen's lifecycle, so they stop when it is destroyed.
        items.observe(screen, posters::setItems);
        if (categoryList != null) {
            LiveCatAdapter categoryAdapter = new LiveCatAdapter(screen);
            categoryList.setAdapter(categoryAdapter);
            categoryList.setOnItemClickListener((parent, view, position, id) ->
                    loadItems(categoryAdapter.getCategory(position).getId()));
            categories.observe(screen, list -> {
                categoryAdapter.setCategories(list);
                // Every new category list loads its first category, replacing whatever was shown.
                if (!list.isEmpty()) loadItems(list.get(0).getId());
            });
        }
        if (searchView != null) {
            searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
                @Override
                public boolean onQueryTextSubmit(String query) {
                    // Returning false leaves submit handling to the SearchView itself; filtering
                    // already happened while typing.
                    return false;
                }

                @Override
                public boolean onQueryTextChange(String query) {
                    search(query);
                    return false;
                }
            });
        }
    }
}
