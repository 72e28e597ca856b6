/*
 * Reads the login form from IntroActivity, stores the credentials in the data manager, runs the
 * panel login on a new thread and hands the result back through the main-thread handler. On
 * success, the panel's account settings replace the stored ones, and then either an update
 * download or the home screen follows. hasUpdate is shared with the home menu's update check.
 */
package com.britetro.dhiptvvip.ui.intro;

import android.app.Application;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.os.Looper;

import androidx.annotation.NonNull;

import app.account.AccountInfo;
import app.base.BaseViewModel;
import app.remote.AppDataSource;
import app.update.UpdateDownloader;

import w7.ApiResult;

/**
 * Logs in against the panel: with the activation code alone, or with the code field as user name
 * and a password. The panel's answer is fetched off the main thread; the loading flag is raised
 * meanwhile.
 */
public class IntroViewModel extends BaseViewModel<IntroActivity> {
    private final Handler main = new Handler(Looper.getMainLooper());

    public IntroViewModel(@NonNull Application application) {
        super(application);
    }

    public void onLoginClick() {
        IntroActivity activity = getNavigator();
        String code = activity.getCode();
        String password = activity.getPassword();
        boolean remember = activity.isRememberChecked();
        AppDataSource data = getDataManager();
        // An empty password chooses the code login; any typed password, even one of spaces,
        // chooses the user-name login.
        boolean withCode = password.isEmpty();
        data.setActivationType(withCode);
        if (withCode) {
            data.setActiveCode(code);
        } else {
            data.setUsername(code);
            data.setPassword(password);
        }
        setIsLoading(true);
        // The entered credentials are stored before this thread builds its request from the data
        // manager.
        new Thread(() -> {
            ApiResult<AccountInfo> result = data.fetchAccountInfo(data.buildModeRequest("login"));
            // The remember choice is read before the thread starts and is passed along with the
            // result.
            main.post(() -> onLoginResult(result, remember));
        }).start();
    }

    /** Status 1 saves the account, then updates the app or opens the home screen. */
    private void onLoginResult(ApiResult<AccountInfo> result, boolean remember) {
        setIsLoading(false);
        IntroActivity activity = getNavigator();
        // The screen may have closed while the request ran; the loading flag has already been
        // lowered at this point.
        if (activity == null) return;
        AccountInfo account = result.getData();
        // A failed request is checked first, so the account's status is read only when the call
        // succeeded.
        if (!result.isSuccess() || account.getStatus() == null || account.getStatus() != 1) {
            activity.showMessage(result.isSuccess() ? account.getMessage() : result.getError());
            return;
        }
        AppDataSource data = getDataManager();
        data.setHost(account.getHost());
        // The user name and password returned by the panel overwrite the ones that were typed in.
        data.setUsername(account.getUsername());
        data.setPassword(account.getPassword());
        data.setUserAgent(account.userAgent);
        data.setToken(account.getToken());
        data.setExpire(account.getExpire());
        data.setTimeZone(account.getTimezone());
        data.setPlayerApi(account.getPlayerApi());
        data.setEpgApi(account.getEpgApi());
        // Remember is stored only after a successful login.
        data.setRememberLogin(remember);
        if (hasUpdate(activity, account)) {
            new UpdateDownloader(activity).downloadUpdate(account.getUpdateUrl());
        } else {
            activity.openHome();
        }
    }

    /** Whether the panel offers an update URL for a version code above the installed one. */
    public static boolean hasUpdate(Context context, AccountInfo account) {
        try {
            int installed = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
            // A version code of "42" against an installed 41, with a non-empty URL, gives true; a
            // code that is missing or not a number falls into the catch and gives false.
            return Integer.parseInt(account.getApkVerCode()) > installed
                && account.getUpdateUrl() != null && !account.getUpdateUrl().isEmpty();
        } catch (PackageManager.NameNotFoundException | NumberFormatException e) {
            return false;
        }
    }
}
