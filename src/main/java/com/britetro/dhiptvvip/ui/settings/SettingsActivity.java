/*
 * Hosts the user settings fragment in the fragment container and lets the expiry reminder set up
 * its item in the navigation menu. The view model only serves as the binding variable and the
 * navigator holder.
 */
package com.britetro.dhiptvvip.ui.settings;

import android.os.Bundle;

import androidx.lifecycle.ViewModelProviders;

import app.databinding.NavigationBindingBase;
import app.presenter.UserSettingsFragment;

import base.BaseActivity;

import com.quanotec.fixes.ExpiryReminder;
import com.quanotec.intro.independent.R;

import settings.NavigationPresenter;

/**
 * Settings screen: the user settings fragment beside a navigation menu, which holds the expiry
 * reminder's on/off item.
 */
public class SettingsActivity extends BaseActivity<NavigationBindingBase, NavigationPresenter> {
    NavigationPresenter viewModel;
    NavigationBindingBase binding;

    @Override
    public int getBindingVariable() {
        return 1;
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_settings;
    }

    @Override
    public NavigationPresenter createViewModel() {
        viewModel = ViewModelProviders.of(this).get(NavigationPresenter.class);
        viewModel.setNavigator(this);
        return viewModel;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        binding = getViewDataBinding();
        // This runs only on a first start: after recreation the fragment manager restores the
        // fragment itself, and adding it again would stack a duplicate.
        if (savedInstanceState == null)
            getSupportFragmentManager().beginTransaction()
                .replace(R.id.fragment_container, new UserSettingsFragment()).commit();
        // Reads binding.settingsNavigation, so it runs after the binding is stored.
        ExpiryReminder.settings(this);
    }
}
