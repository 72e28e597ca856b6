/*
 * Exposes the login screen's views as public final fields set once by a subclass, and keeps the
 * IntroViewModel variable in a protected field for that subclass to assign. Nothing here attaches
 * listeners or reads input; the class only carries references.
 */
package app.databinding;

import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.Guideline;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import com.britetro.dhiptvvip.ui.intro.IntroViewModel;

/**
 * Views of the intro (login) layout, activity_intro, and its view model variable.
 */
public abstract class IntroViewDataBinding extends ViewDataBinding {
    public final Button loginButton;
    public final ConstraintLayout loginLayout;
    public final TextView activationMessage;
    public final ImageView appLogo;
    public final ImageView backgroundImage;
    public final EditText codeEditText;
    /**
     * Guideline is an invisible ConstraintLayout helper, so these two fields give access to
     * positioning anchors, not to visible content.
     */
    public final Guideline guideline;
    public final Guideline guideline2;
    public final CheckBox rememberCheckBox;
    public final ProgressBar progressBar;
    public final TextView macAddress;
    public final EditText passwordEditText;
    public final CheckBox showPassCheckbox;

    /**
     * Null until a subclass assigns it; this class has no setter.
     */
    protected IntroViewModel mViewModel;

    protected IntroViewDataBinding(DataBindingComponent bindingComponent, View root, int localFieldCount,
            Button loginButton, ConstraintLayout loginLayout, TextView activationMessage, ImageView appLogo,
            ImageView backgroundImage, EditText codeEditText, Guideline guideline, Guideline guideline2,
            CheckBox rememberCheckBox, ProgressBar progressBar, TextView macAddress,
            EditText passwordEditText, CheckBox showPassCheckbox) {
        // Must run first; it hands the root view and the observable-field count to
        // ViewDataBinding.
        super(bindingComponent, root, localFieldCount);
        // Arguments map by position only. codeEditText and passwordEditText share a type, as do
        // rememberCheckBox and showPassCheckbox, so a swap in a subclass compiles yet binds the
        // wrong view.
        this.loginButton = loginButton;
        this.loginLayout = loginLayout;
        this.activationMessage = activationMessage;
        this.appLogo = appLogo;
        this.backgroundImage = backgroundImage;
        this.codeEditText = codeEditText;
        this.guideline = guideline;
        this.guideline2 = guideline2;
        this.rememberCheckBox = rememberCheckBox;
        this.progressBar = progressBar;
        this.macAddress = macAddress;
        this.passwordEditText = passwordEditText;
        this.showPassCheckbox = showPassCheckbox;
    }
}
