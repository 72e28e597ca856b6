/*
 * Settings screen that toggles autoplay, changes the stored PIN through an old/new/confirm form,
 * and resets the app by clearing stored credentials and opening IntroActivity. The fragment gets
 * its PasswordPresenter from a ViewModelProvider built with viewModelFactory and attaches itself
 * to it in onCreate. Every handler then reads and writes settings through the presenter's data
 * manager. When a non-empty PIN is stored, reset first goes through showPasswordDialog, and only a
 * matching entry opens showResetDialog. onViewCreated must assign binding before
 * bindSettingsToggle runs, because the toggle code reads the binding's switch and focus view.
 */
package app.presenter;

import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.lifecycle.ViewModelProviders;

import com.britetro.dhiptvvip.ui.intro.IntroActivity;
import com.quanotec.intro.independent.R;

import app.databinding.PasswordBindingBase;

import factory.ViewModelFactory;

import p6.BaseFragment;

public class UserSettingsFragment
    extends BaseFragment<PasswordBindingBase, PasswordPresenter>
    implements UserSettingsView {

  @Override
  public int getBindingVariable() {
    return 1;
  }

  @Override
  public int getLayoutId() {
    return R.layout.fragment_user_settings;
  }

  @Override
  public PasswordPresenter createViewModel() {
    // The provider keeps one PasswordPresenter per fragment across configuration changes. The
    // result is also stored in the viewModel field that every handler below reads.
    viewModel = ViewModelProviders.of(this, viewModelFactory).get(PasswordPresenter.class);
    return viewModel;
  }

  @Override
  public void onViewCreated(View view, Bundle savedInstanceState) {
    super.onViewCreated(view, savedInstanceState);
    // This must come before bindSettingsToggle, which dereferences binding.autoPlaySwitch and
    // binding.focusView; reversing the two calls would fail on a null binding.
    binding = createBinding();
    bindSettingsToggle();
  }

  /**
   * Builds a custom dialog from dialog_message and relabels its yes button, title and text for the
   * reset case. Confirming nulls the stored password, username, secret and PIN and then starts
   * IntroActivity; cancelling only dismisses the dialog.
   */
  public void showResetDialog() {
    final AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
    final View dialogView = getLayoutInflater().inflate(R.layout.dialog_message, null);
    final Button yesButton = dialogView.findViewById(R.id.yes_button);
    final Button cancelButton = dialogView.findViewById(R.id.cancel_button);
    final TextView dialogTitle = dialogView.findViewById(R.id.dialog_title);
    final TextView dialogText = dialogView.findViewById(R.id.dialog_text);
    yesButton.setText(getResources().getString(R.string.reset));
    dialogText.setText(getResources().getString(R.string.reset_text));
    dialogTitle.setText(getResources().getString(R.string.reset_app));
    builder.setView(dialogView);
    final AlertDialog dialog = builder.create();
    // A transparent window background lets the inflated layout's own shape show instead of the
    // default dialog frame.
    dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
    dialog.show();
    yesButton.setOnClickListener(
        new View.OnClickListener() {
          @Override
          public void onClick(View view) {
            // All four values are cleared before the intro screen starts, so it begins with no
            // credentials and no PIN. This fragment's activity is not finished here.
            viewModel.getDataManager().setPassword(null);
            viewModel.getDataManager().setUsername(null);
            viewModel.getDataManager().setSecret(null);
            viewModel.getDataManager().setPin(null);
            dialog.dismiss();
            final Intent intent = new Intent(getActivity(), IntroActivity.class);
            startActivity(intent);
          }
        });

    cancelButton.setOnClickListener(
        new View.OnClickListener() {
          @Override
          public void onClick(View view) {
            dialog.dismiss();
          }
        });
  }

  /**
   * isChecked is read inside the click listener, after CompoundButton has already toggled its
   * state, so the value written is the switch's new state.
   */
  public void bindSettingsToggle() {
    binding.autoPlaySwitch.setChecked(viewModel.getDataManager().isAutoPlay());
    binding.autoPlaySwitch.setOnClickListener(
        new View.OnClickListener() {
          @Override
          public void onClick(View view) {
            viewModel.getDataManager().setAutoPlay(binding.autoPlaySwitch.isChecked());
          }
        });
    binding.focusView.requestFocus();
  }

  public void showToast(String message) {
    Toast.makeText(getActivity(), message, Toast.LENGTH_LONG).show();
  }

  /**
   * For example, with a stored PIN "12345" the user is sent to showPasswordDialog and must type
   * "12345" before the reset dialog appears.
   */
  @Override
  public void onResetAppClicked() {
    // The check value comes from getPin. When it is empty there is nothing to verify, so
    // the reset dialog opens directly.
    if (viewModel.getDataManager().getPin().isEmpty()) {
      showResetDialog();
    } else {
      showPasswordDialog();
    }
  }

  /**
   * The old-password field must equal the stored PIN before anything else is checked. After that
   * come emptiness, minimum length and match, in that order, and the PIN is replaced only when all
   * three pass. For example, "1234" in both new fields fails with pass_only_5_digits, while
   * "12345" in both saves it and clears all three inputs.
   */
  @Override
  public void onSavePasswordClicked() {
    final String newPass = binding.newPasswordInput.getText().toString();
    final String confirmPass = binding.confirmPasswordInput.getText().toString();
    final String currentPw = binding.oldPasswordInput.getText().toString();
    if (!viewModel.getDataManager().getPin().equals(currentPw)) {
      showToast(getString(R.string.wrong_old_password));
    } else {
      if (newPass.isEmpty() || confirmPass.isEmpty()) {
        showToast(getString(R.string.pass_not_empty));
      } else if (newPass.length() < 5 || confirmPass.length() < 5) {
        showToast(getString(R.string.pass_only_5_digits));
      } else {
        if (newPass.equals(confirmPass)) {
          showToast(getString(R.string.password_saved));
          binding.oldPasswordInput.setText("");
          binding.newPasswordInput.setText("");
          binding.confirmPasswordInput.setText("");
          viewModel.getDataManager().setPin(newPass);
        } else {
          showToast(getString(R.string.pass_must_be_same));
        }
      }
    }
  }

  /**
   * An empty entry is rejected even when the stored PIN is empty. The dialog is dismissed after
   * either outcome, so a wrong entry means starting again from the reset action.
   */
  private void showPasswordDialog() {
    final AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
    final View dialogView = getLayoutInflater().inflate(R.layout.dialog_enter_password, null);
    final EditText passwordInput = dialogView.findViewById(R.id.password);
    final Button enterButton = dialogView.findViewById(R.id.enter_password);
    builder.setView(dialogView);
    final AlertDialog dialog = builder.create();
    dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
    dialog.show();

    enterButton.setOnClickListener(
        new View.OnClickListener() {
          @Override
          public void onClick(View view) {
            final String enteredCode = passwordInput.getText().toString();
            final String devicePin = viewModel.getDataManager().getPin();
            if (!enteredCode.isEmpty() && enteredCode.equals(devicePin)) {
              showResetDialog();
            } else {
              showToast(getString(R.string.wrong_password));
            }
            dialog.dismiss();
          }
        });
  }

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    // viewModel must already be non-null when onCreate runs, since attach is called on it
    // directly.
    viewModel.attach(this);
  }

  /**
   * Factory handed to ViewModelProviders in createViewModel; it must be set before that call.
   */
  ViewModelFactory viewModelFactory;
  /**
   * Presenter whose data manager is the store every handler here reads and writes for PIN,
   * credentials and autoplay.
   */
  PasswordPresenter viewModel;
  PasswordBindingBase binding;
}
