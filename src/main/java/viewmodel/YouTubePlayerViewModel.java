/*
 * Supplies the trailer screen's view model, which only hands the application to the base class and
 * holds no typed data of its own.
 */
package viewmodel;

import android.app.Application;

import app.base.BaseViewModel;

/** View model of the trailer screen; the player view keeps the trailer's state itself. */
public class YouTubePlayerViewModel extends BaseViewModel<Object> {

    public YouTubePlayerViewModel(Application application) {
        super(application);
    }
}
