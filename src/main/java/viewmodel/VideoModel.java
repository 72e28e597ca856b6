/*
 * The player activity registers through setActivity, which only stores it as the base view model's
 * navigator.
 */
package viewmodel;

import android.app.Activity;
import android.app.Application;

import app.base.BaseViewModel;

/** View model of the VLC movie player. It keeps the player activity, weakly, as its navigator. */
public class VideoModel extends BaseViewModel<Activity> {
    public VideoModel(Application application) {
        super(application);
    }

    public void setActivity(Activity activity) {
        setNavigator(activity);
    }
}
