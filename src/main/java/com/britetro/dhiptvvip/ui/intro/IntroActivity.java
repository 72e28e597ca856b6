/*
 * Prefills the login form from stored data, makes sure a MAC address is stored and shown, and
 * exposes the form's values to IntroViewModel through package-private getters. The view model
 * drives the login: it reads the code, password and remember box from here, reports failures
 * through showMessage and calls openHome on success.
 */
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

import java.net.NetworkInterface;
import java.net.SocketException;
import java.util.Collections;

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
        // A code login refills only the code field; a user-name login refills both the user name
        // and the password.
        if (data.getRememberLogin()) {
            boolean withCode = data.isLoggedInWithCode();
            binding.codeEditText.setText(withCode ? data.getCode() : data.getUsername());
            if (!withCode) binding.passwordEditText.setText(data.getPassword());
        }
        // A missing or empty stored MAC is replaced by the device's own; when none is found, null
        // is stored.
        if (data.getMacAddress() == null || data.getMacAddress().isEmpty()) data.setMacAddress(deviceMac());
        binding.macAddress.setText(data.getMacAddress());
        // Checking the box shows the password in plain text by removing the transformation;
        // unchecking it masks the password again.
        binding.showPassCheckbox.setOnCheckedChangeListener((box, shown) ->
            binding.passwordEditText.setTransformationMethod(shown ? null : PasswordTransformationMethod.getInstance()));
    }

    /** The hardware address of the first network interface that is up and has one: aa:bb:cc:dd:ee:ff. */
    private static String deviceMac() {
        try {
            for (NetworkInterface network : Collections.list(NetworkInterface.getNetworkInterfaces())) {
                byte[] address = network.getHardwareAddress();
                // Skips loopback interfaces, interfaces that are down, and interfaces without a
                // six-byte hardware address.
                if (network.isLoopback() || !network.isUp() || address == null || address.length != 6)
                    continue;
                StringBuilder mac = new StringBuilder();
                // Each byte becomes two lower-case hex digits, with a colon before every byte but
                // the first; a byte of -1 gives "ff", so {0, 26, -1, ...} starts with "00:1a:ff".
                for (byte part : address) mac.append(mac.length() > 0 ? ":" : "").append(String.format("%02x", part));
                return mac.toString();
            }
        } catch (SocketException e) {
            // no interface can be read: the MAC stays unknown
        }
        // Reached when no interface qualifies or the interface list cannot be read.
        return null;
    }

    String getCode() {
        // The code is trimmed, unlike the password, which is read exactly as typed.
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
        // finish removes the login screen, so back from home does not return to it.
        finish();
    }
}
