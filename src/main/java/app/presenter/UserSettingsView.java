/*
 * Callbacks a settings screen implements to receive its presenter's button clicks.
 */
package app.presenter;

/** The settings screen as its presenter sees it: the two button actions. */
public interface UserSettingsView {
  void onSavePasswordClicked();

  void onResetAppClicked();
}
