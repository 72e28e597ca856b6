/*
 * Hosts the home menu whose clicks HomeViewModel handles, and gives that view model two ways back
 * to the screen: an account dialog and a short toast. createViewModel registers the activity as
 * navigator, and the view model's getNavigator calls depend on that.
 */
package com.britetro.dhiptvvip.ui.home;

import android.app.AlertDialog;
import android.os.Bundle;
import android.widget.Toast;

import androidx.databinding.DataBindingUtil;
import androidx.lifecycle.ViewModelProviders;

import app.databinding.DialogBindingBase;
import app.databinding.LayoutBindingBase;
import app.dialog.DialogData;

import base.BaseActivity;

import com.quanotec.intro.independent.R;

/** The home menu. ExpiryReminder reads the data manager through the viewModel field. */
public class HomeActivity extends BaseActivity<LayoutBindingBase, HomeViewModel> {
    HomeViewModel viewModel;
    LayoutBindingBase binding;

    @Override
    public int getBindingVariable() {
        return 1;
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_home;
    }

    @Override
    public HomeViewModel createViewModel() {
        viewModel = ViewModelProviders.of(this).get(HomeViewModel.class);
        // Without this, every menu handler that calls getNavigator would have no screen to start
        // activities from.
        viewModel.setNavigator(this);
        return viewModel;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        binding = getViewDataBinding();
    }

    /** The account dialog; its layout binds no expression, so the values are set here. */
    void showAccountDialog(DialogData data) {
        // Inflated with no parent and without attaching, because the AlertDialog takes its root
        // view below.
        DialogBindingBase dialog = DataBindingUtil.inflate(getLayoutInflater(), R.layout.dialog_account_info, null, false);
        // Id 1 is the same variable id that getBindingVariable returns for the screens.
        dialog.setVariable(1, data);
        // Each field goes through a format string, so the label comes from the resources and the
        // value from DialogData.
        dialog.tvUserCode.setText(getString(R.string.account_user, data.getUserCode()));
        dialog.tvExpireDate.setText(getString(R.string.account_expire, data.getExpireDate()));
        dialog.tvMacAddress.setText(getString(R.string.account_mac, data.getMacAddress()));
        dialog.tvVersion.setText(getString(R.string.account_version, data.getVersion()));
        new AlertDialog.Builder(this).setView(dialog.getRoot()).show();
    }

    void showToast(String message) {
        Toast.makeText(this, message, Toast.LENGTH_SHORT).show();
    }
}
