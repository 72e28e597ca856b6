/*
 * Exposes the user settings fragment's views as public final fields set once by a subclass: three
 * password inputs, three action buttons, a checkbox and a loading bar. A PasswordPresenter
 * variable sits in a protected field. Nothing here validates input or handles clicks.
 */
package app.databinding;

import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import app.presenter.PasswordPresenter;

/**
 * Views of the user settings layout, fragment_user_settings, and its presenter variable.
 */
public abstract class PasswordBindingBase extends ViewDataBinding {
    public final TextView advancedTitle;
    /**
     * In the constructor, confirmPasswordInput comes before oldPasswordInput and newPasswordInput.
     * All three are EditTexts, so a misordered argument compiles but makes each field read the
     * wrong input.
     */
    public final EditText confirmPasswordInput;
    public final TextView focusView;
    public final ProgressBar loading;
    public final EditText oldPasswordInput;
    public final EditText newPasswordInput;
    public final Button resetAppButton;
    public final Button restoreButton;
    /**
     * Declared as a CheckBox whatever its name, so code must treat it as one.
     */
    public final CheckBox autoPlaySwitch;
    public final Button savePasswordButton;

    /**
     * Null until a subclass assigns it; this class has no setter.
     */
    protected PasswordPresenter mPresenter;

    protected PasswordBindingBase(DataBindingComponent bindingComponent, View root, int localFieldCount,
            TextView advancedTitle, EditText confirmPasswordInput, TextView focusView, ProgressBar loading,
            EditText oldPasswordInput, EditText newPasswordInput, Button resetAppButton, Button restoreButton,
            CheckBox autoPlaySwitch, Button savePasswordButton) {
        // Runs first, giving ViewDataBinding the root view and the observable-field count before
        // the views are stored.
        super(bindingComponent, root, localFieldCount);
        this.advancedTitle = advancedTitle;
        this.confirmPasswordInput = confirmPasswordInput;
        this.focusView = focusView;
        this.loading = loading;
        this.oldPasswordInput = oldPasswordInput;
        this.newPasswordInput = newPasswordInput;
        this.resetAppButton = resetAppButton;
        this.restoreButton = restoreButton;
        this.autoPlaySwitch = autoPlaySwitch;
        this.savePasswordButton = savePasswordButton;
    }
}
