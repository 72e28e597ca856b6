/*
 * Relays the settings layout's save-password and reset-app clicks to the attached
 * UserSettingsView, which BaseViewModel holds as its navigator.
 */
package app.presenter;

import android.app.Application;

import androidx.annotation.NonNull;

import app.base.BaseViewModel;

/** Presenter of the user settings: forwards the two buttons of its layout to the view. */
public class PasswordPresenter extends BaseViewModel<UserSettingsView> {
  public PasswordPresenter(@NonNull Application application) {
    super(application);
  }

  /**
   * Must run before either click handler, since both go through getNavigator().
   */
  public void attach(UserSettingsView view) {
    setNavigator(view);
  }

  public void onSavePasswordClick() {
    getNavigator().onSavePasswordClicked();
  }

  public void onResetAppClick() {
    getNavigator().onResetAppClicked();
  }
}
