/*
 * Handles the home menu clicks by starting the matching screen through the HomeActivity navigator,
 * which must be set before any click. The account dialog and the update check read the data
 * manager. The update check queries the panel on a new thread and hands its result to the main
 * thread through the handler before it touches the screen. Log out clears the stored session and
 * returns to the login screen.
 */
package com.britetro.dhiptvvip.ui.home;

import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.os.Looper;

import androidx.annotation.NonNull;
import androidx.databinding.ObservableBoolean;

import app.account.AccountInfo;
import app.base.BaseViewModel;
import app.dialog.DialogData;
import app.remote.AppDataSource;
import app.update.UpdateDownloader;

import com.britetro.dhiptvvip.ui.archive.ArchiveActivity;
import com.britetro.dhiptvvip.ui.intro.IntroActivity;
import com.britetro.dhiptvvip.ui.intro.IntroViewModel;
import com.britetro.dhiptvvip.ui.live.LiveActivity;
import com.britetro.dhiptvvip.ui.movies.MoviesActivity;
import com.britetro.dhiptvvip.ui.series.SeriesActivity;
import com.britetro.dhiptvvip.ui.settings.SettingsActivity;
import com.quanotec.fixes.ExpiryPolicy;
import com.quanotec.intro.independent.R;

import java.util.TimeZone;

import w7.ApiResult;

/**
 * The home menu: its ten items in layout order (Live TV, Movies, Series, TV archive, Account,
 * Settings, Refresh, Update check, Log out, Exit) and whether the account expires soon.
 */
public class HomeViewModel extends BaseViewModel<HomeActivity> {
    private final ObservableBoolean account = new ObservableBoolean();
    /**
     * Posts background results back onto the main thread, where the screen may be touched.
     */
    private final Handler main = new Handler(Looper.getMainLooper());

    public HomeViewModel(@NonNull Application application) {
        super(application);
        // The expiry flag is computed once here from the stored expiry, the current time and the
        // device time zone; nothing recomputes it while this view model lives.
        long expiry = ExpiryPolicy.parse(getDataManager().getExpire());
        account.set(ExpiryPolicy.due(ExpiryPolicy.remaining(expiry, System.currentTimeMillis(), TimeZone.getDefault())));
    }

    /** True while the stored expiry is within the reminder's window (five days or less). */
    public ObservableBoolean getAccount() {
        return account;
    }

    private void open(Class<?> screen) {
        HomeActivity activity = getNavigator();
        activity.startActivity(new Intent(activity, screen));
    }

    public void onLiveTvMenuItemClick() {
        // The live player setting picks the "id" extra: 1 gives "EXOPlayer" and any other value
        // gives "VLC Player".
        HomeActivity activity = getNavigator();
        activity.startActivity(new Intent(activity, LiveActivity.class)
            .putExtra("id", getDataManager().getPlayerLive() == 1 ? "EXOPlayer" : "VLC Player"));
    }

    public void onMoviesMenuItemClick() {
        open(MoviesActivity.class);
    }

    public void onSeriesMenuItemClick() {
        open(SeriesActivity.class);
    }

    public void onArchiveMenuItemClick() {
        open(ArchiveActivity.class);
    }

    public void onAccountMenuItemClick() {
        AppDataSource data = getDataManager();
        String version;
        try {
            // The installed version name; if the package cannot be found, it is left empty.
            version = getApplication().getPackageManager().getPackageInfo(getApplication().getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            version = "";
        }
        long expiry = ExpiryPolicy.parse(data.getExpire());
        // Code logins show the code and other logins the user name. A parsed expiry below zero
        // shows the stored text as it is; otherwise the formatted date is shown. A missing MAC
        // shows as empty.
        getNavigator().showAccountDialog(new DialogData(data.isLoggedInWithCode() ? data.getCode() : data.getUsername(),
            expiry < 0 ? data.getExpire() : ExpiryPolicy.date(expiry),
            data.getMacAddress() == null ? "" : data.getMacAddress(), version));
    }

    public void onSettingsMenuItemClick() {
        open(SettingsActivity.class);
    }

    public void onRefreshMenuItemClick() {
        getDataManager().refreshCache();
        getNavigator().showToast(getApplication().getString(R.string.lists_refreshed));
    }

    /** Asks the panel for the current version; a newer one is downloaded and installed. */
    public void onUpdateCheckMenuItemClick() {
        AppDataSource data = getDataManager();
        new Thread(() -> {
            ApiResult<AccountInfo> result = data.fetchAccountInfo(data.buildModeRequest("login"));
            main.post(() -> {
                HomeActivity activity = getNavigator();
                // The screen may have been closed while the request ran on the background thread.
                if (activity == null) return;
                if (!result.isSuccess()) {
                    activity.showToast(result.getError());
                } else if (IntroViewModel.hasUpdate(activity, result.getData())) {
                    new UpdateDownloader(activity).downloadUpdate(result.getData().getUpdateUrl());
                } else {
                    activity.showToast(activity.getString(R.string.no_update));
                }
            });
        }).start();
    }

    public void onLogOutMenuItemClick() {
        // The session, the cache and the stored password are all cleared before the login screen
        // is opened.
        getDataManager().clearSession();
        getDataManager().clearCache();
        getDataManager().setPassword(null);
        open(IntroActivity.class);
        // The home screen finishes after starting IntroActivity, so back does not return to it.
        getNavigator().finish();
    }

    public void onExitMenuItemClick() {
        // finishAffinity closes this screen and every screen below it in the same task.
        getNavigator().finishAffinity();
    }
}
