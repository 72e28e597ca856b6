/*
 * Gives each screen's view model, typed by its navigator N, three shared pieces: the data manager
 * read from the application, a loading flag that bound layouts observe, and a callback target. The
 * screen registers that target with setNavigator before the view model calls getNavigator.
 */
package app.base;

import android.app.Application;

import androidx.annotation.NonNull;
import androidx.databinding.ObservableBoolean;
import androidx.lifecycle.AndroidViewModel;

import app.remote.AppDataSource;

import com.britetro.dhiptvvip.QuickPlayerApp;

import java.lang.ref.WeakReference;

/**
 * Base of the screens' view models: the app's data manager, the loading flag that the layouts
 * bind, and the screen (navigator) that the view model calls back, held weakly.
 */
public abstract class BaseViewModel<N> extends AndroidViewModel {
    private final ObservableBoolean isLoading = new ObservableBoolean();
    private WeakReference<N> navigator;

    public BaseViewModel(@NonNull Application application) {
        super(application);
    }

    public AppDataSource getDataManager() {
        // Throws ClassCastException if the app's Application is not a QuickPlayerApp.
        return ((QuickPlayerApp) getApplication()).getDataManager();
    }

    public ObservableBoolean getIsLoading() {
        return isLoading;
    }

    public void setIsLoading(boolean loading) {
        isLoading.set(loading);
    }

    public N getNavigator() {
        // Null before setNavigator runs and after the screen has been collected, so callers must
        // check.
        return navigator == null ? null : navigator.get();
    }

    public void setNavigator(N navigator) {
        // Held weakly so that a view model which outlives its screen does not keep that screen in
        // memory; each call replaces the previous reference.
        this.navigator = new WeakReference<>(navigator);
    }
}
