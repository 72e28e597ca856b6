/*
 * Lets DataBindingUtil turn an inflated layout into its binding class. The static block registers
 * every bound layout once and fills two maps in step: root tag to layout id, and layout id to a
 * constructor reference. A caller resolves a root view's tag with getLayoutId, then passes that id
 * to getDataBinder, which runs the stored constructor on the component and root view. An
 * unregistered tag yields 0 and an unregistered id yields null, so an unlisted layout gets no
 * binding.
 */
package androidx.databinding;

import android.view.View;

import app.databinding.AccountInfoDialogBinding;
import app.databinding.ChangePasswordBinding;
import app.databinding.IntroViewDataBindingImpl;
import app.databinding.LiveViewDataBindingImpl;
import app.databinding.MainMenuBinding;
import app.databinding.MovieInfoViewDataBindingImpl;
import app.databinding.MoviesBinding;
import app.databinding.NavigationBinding;
import app.databinding.RecyclerBinding;
import app.databinding.SeriesBinding;
import app.databinding.SeriesInfoBinding;
import app.databinding.VideoPlayerBinding;

import com.quanotec.intro.independent.R;

import databinding.ActivityYoutubeBinding;

import java.util.HashMap;
import java.util.Map;
import java.util.function.BiFunction;

/**
 * Maps each bound layout to its binding class, as the data binding compiler does for a Gradle
 * build, so that DataBindingUtil can inflate and bind them. The root view of each bound layout
 * carries the tag "layout/&lt;name&gt;_0".
 */
public class DataBinderMapperImpl extends DataBinderMapper {
    /**
     * Maps a layout resource id to the constructor of its binding. Only add writes it, during
     * class initialization, which the JVM finishes before other threads can use the class;
     * afterwards it is only read.
     */
    private static final Map<Integer, BiFunction<DataBindingComponent, View, ViewDataBinding>> BINDERS = new HashMap<>();
    /**
     * Maps a root tag to its layout id, the reverse of BINDERS' keys; for example
     * "layout/activity_home_0" maps to R.layout.activity_home.
     */
    private static final Map<String, Integer> TAGS = new HashMap<>();
    /** Binding variable names by id; each binding that takes a variable has one, id 1. */
    private static final String[] BR_NAMES = {"_all", "viewModel"};

    static {
        // A layout left out of this list gets no binding, because getDataBinder then returns null.
        // Order does not matter, but a repeated name or id replaces the earlier entry, since
        // HashMap.put overwrites.
        add("activity_live", R.layout.activity_live, LiveViewDataBindingImpl::new);
        add("activity_vlc_vod", R.layout.activity_vlc_vod, VideoPlayerBinding::new);
        add("activity_movies", R.layout.activity_movies, MoviesBinding::new);
        add("activity_series", R.layout.activity_series, SeriesBinding::new);
        add("activity_archive", R.layout.activity_archive, RecyclerBinding::new);
        add("activity_movie_info", R.layout.activity_movie_info, MovieInfoViewDataBindingImpl::new);
        add("activity_series_info", R.layout.activity_series_info, SeriesInfoBinding::new);
        add("activity_youtube", R.layout.activity_youtube, ActivityYoutubeBinding::new);
        add("activity_intro", R.layout.activity_intro, IntroViewDataBindingImpl::new);
        add("activity_home", R.layout.activity_home, MainMenuBinding::new);
        add("dialog_account_info", R.layout.dialog_account_info, AccountInfoDialogBinding::new);
        add("activity_settings", R.layout.activity_settings, NavigationBinding::new);
        add("fragment_user_settings", R.layout.fragment_user_settings, ChangePasswordBinding::new);
    }

    /**
     * Updates both maps together so that every tag resolves to an id that has a binder; for the
     * name "activity_live" the tag is "layout/activity_live_0".
     */
    private static void add(String name, int layoutId, BiFunction<DataBindingComponent, View, ViewDataBinding> binder) {
        BINDERS.put(layoutId, binder);
        TAGS.put("layout/" + name + "_0", layoutId);
    }

    @Override
    public ViewDataBinding getDataBinder(DataBindingComponent component, View view, int layoutId) {
        BiFunction<DataBindingComponent, View, ViewDataBinding> binder = BINDERS.get(layoutId);
        return binder == null ? null : binder.apply(component, view);
    }

    @Override
    public ViewDataBinding getDataBinder(DataBindingComponent component, View[] views, int layoutId) {
        // No bound layout has a <merge> root, so none binds several root views.
        return null;
    }

    @Override
    public int getLayoutId(String tag) {
        Integer layoutId = tag == null ? null : TAGS.get(tag);
        // The null check avoids unboxing a missing entry. Android never uses 0 as a valid resource
        // id, so 0 marks an unknown tag.
        return layoutId == null ? 0 : layoutId;
    }

    @Override
    public String convertBrIdToString(int id) {
        // The bounds check means id 0 gives "_all" and id 1 gives "viewModel", while a negative id
        // or any id from 2 up gives null rather than throwing.
        return id >= 0 && id < BR_NAMES.length ? BR_NAMES[id] : null;
    }
}
