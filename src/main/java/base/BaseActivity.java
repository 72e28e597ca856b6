/*
 * Subclasses supply the layout, the binding variable id and a view model. onCreate creates the
 * view model before inflating the layout, so the binding can receive it immediately. showLoading
 * and hideLoading set the view model's loading flag only when LoadingUi.skip is false for this
 * activity.
 */
package base;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import app.base.BaseViewModel;

import com.quanotec.fixes.LoadingUi;

/**
 * Base of the bound screens: creates the view model, inflates the layout through data binding and
 * hands the view model to the binding's variable.
 */
public abstract class BaseActivity<T extends ViewDataBinding, V extends BaseViewModel> extends AppCompatActivity {
    private T viewDataBinding;
    private V baseViewModel;

    /** The binding variable id that receives the view model. */
    public abstract int getBindingVariable();

    public abstract int getLayoutId();

    public abstract V createViewModel();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Created before the layout so that setVariable below has a value to bind.
        baseViewModel = createViewModel();
        viewDataBinding = DataBindingUtil.setContentView(this, getLayoutId());
        viewDataBinding.setVariable(getBindingVariable(), baseViewModel);
        // Runs the bindings now rather than at the next frame, so the views hold their bound
        // values by the time onCreate returns.
        viewDataBinding.executePendingBindings();
    }

    /**
     * Null until onCreate has run.
     */
    public T getViewDataBinding() {
        return viewDataBinding;
    }

    /** Raises the view model's loading flag; the player screens keep no loading UI. */
    public void showLoading() {
        if (!LoadingUi.skip(this)) {
            baseViewModel.setIsLoading(true);
        }
    }

    public void hideLoading() {
        if (!LoadingUi.skip(this)) {
            baseViewModel.setIsLoading(false);
        }
    }
}
