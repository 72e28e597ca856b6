/*
 * Adds nothing to the platform AndroidViewModelFactory: it builds view models whose constructor
 * takes only the Application.
 */
package factory;

import android.app.Application;

import androidx.annotation.NonNull;
import androidx.lifecycle.ViewModelProvider;

/** The type of the screens' view-model factory fields; it makes view models that take the Application. */
public class ViewModelFactory extends ViewModelProvider.AndroidViewModelFactory {
    public ViewModelFactory(@NonNull Application application) {
        super(application);
    }
}
