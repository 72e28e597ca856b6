/*
 * Spreads the bound-fragment setup over the lifecycle. onCreate builds the view model once, and
 * onCreateView inflates the layout without attaching it. Subclasses then call createBinding to
 * connect the two.
 */
package p6;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;
import androidx.fragment.app.Fragment;

import app.base.BaseViewModel;

/**
 * Base of the bound fragments: creates the view model, inflates the layout and, once the view
 * exists, binds it with the view model as its variable.
 */
public abstract class BaseFragment<T extends ViewDataBinding, V extends BaseViewModel> extends Fragment {
    private V baseViewModel;

    /** The binding variable id that receives the view model. */
    public abstract int getBindingVariable();

    public abstract int getLayoutId();

    public abstract V createViewModel();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The view model is made before the view exists, so createBinding always finds it set.
        baseViewModel = createViewModel();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(getLayoutId(), container, false);
    }

    /** Binds the created view; call it from onViewCreated. */
    public T createBinding() {
        // getView is null until onCreateView has returned, which is why this call belongs in
        // onViewCreated.
        T binding = DataBindingUtil.bind(getView());
        binding.setVariable(getBindingVariable(), baseViewModel);
        // Applies the variable at once instead of waiting for the next frame.
        binding.executePendingBindings();
        return binding;
    }
}
