/*
 * Exposes the settings screen's views as public final fields set once by a subclass: a
 * NavigationView, a background image and two FrameLayouts. A NavigationPresenter variable sits in
 * a protected field.
 */
package app.databinding;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import com.google.android.material.navigation.NavigationView;

import settings.NavigationPresenter;

/**
 * Views of the settings layout, activity_settings, and its presenter variable.
 */
public abstract class NavigationBindingBase extends ViewDataBinding {
    public final ImageView backgroundImage;
    /**
     * fragmentContainer and frameLayout are adjacent FrameLayout parameters, so swapping them in
     * the subclass's call compiles but binds the wrong view.
     */
    public final FrameLayout fragmentContainer;
    public final FrameLayout frameLayout;
    public final NavigationView settingsNavigation;

    /**
     * Holds a presenter despite the name viewModel; it is null until a subclass assigns it.
     */
    protected NavigationPresenter viewModel;

    protected NavigationBindingBase(DataBindingComponent bindingComponent, View root, int localFieldCount,
            ImageView backgroundImage, FrameLayout fragmentContainer, FrameLayout frameLayout,
            NavigationView settingsNavigation) {
        super(bindingComponent, root, localFieldCount);
        this.backgroundImage = backgroundImage;
        this.fragmentContainer = fragmentContainer;
        this.frameLayout = frameLayout;
        this.settingsNavigation = settingsNavigation;
    }
}
