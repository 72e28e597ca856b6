package com.britetro.dhiptvvip.ui.intro;

import android.content.Intent;
import android.os.Bundle;
import android.text.method.PasswordTransformationMethod;

import androidx.lifecycle.ViewModelProviders;

import app.databinding.IntroViewDataBinding;
import app.remote.AppDataSource;

import base.BaseActivity;

import com.britetro.dhiptvvip.ui.home.HomeActivity;
import com.quanotec.intro.independent.R;

/**
 * The login screen and the app's entry point. With "remember me" stored, the last code (or user
 * name and password) is filled in again.
 */
public class IntroActivity extends BaseActivity<IntroViewDataBinding, IntroViewModel> {
    IntroViewModel viewModel;
    IntroViewDataBinding binding;

    @Override
    public int getBindingVariable() {
        return 1;
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_intro;
    }

    @Override
    public IntroViewModel createViewModel() {
        viewModel = ViewModelProviders.of(this).get(IntroViewModel.class);
        viewModel.setNavigator(this);
        return viewModel;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        binding = getViewDataBinding();
        AppDataSource data = viewModel.getDataManager();
        if (data.getRememberLogin()) {
            boolean withCode = data.isLoggedInWithCode();
            binding.codeEditText.setText(withCode ? data.getCode() : data.getUsername());
            if (!withCode) binding.passwordEditText.setText(data.getPassword());
        }
        binding.macAddress.setText(data.getMacAddress());
        binding.showPassCheckbox.setOnCheckedChangeListener((box, shown) ->
            binding.passwordEditText.setTransformationMethod(shown ? null : PasswordTransformationMethod.getInstance()));
    }

    String getCode() {
        return binding.codeEditText.getText().toString().trim();
    }

    String getPassword() {
        return binding.passwordEditText.getText().toString();
    }

    boolean isRememberChecked() {
        return binding.rememberCheckBox.isChecked();
    }

    void showMessage(String message) {
        binding.activationMessage.setText(message);
    }

    void openHome() {
        startActivity(new Intent(this, HomeActivity.class));
        finish();
    }
}
