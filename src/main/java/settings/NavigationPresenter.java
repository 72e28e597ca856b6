/*
 * Holds no state or commands; it gives SettingsActivity a BaseViewModel to bind and to register
 * itself with as navigator.
 */
package settings;

import android.app.Application;

import androidx.annotation.NonNull;

import app.base.BaseViewModel;

import com.britetro.dhiptvvip.ui.settings.SettingsActivity;

/** View model of the settings screen, whose layout binds no value. */
public class NavigationPresenter extends BaseViewModel<SettingsActivity> {
    public NavigationPresenter(@NonNull Application application) {
        super(application);
    }
}
