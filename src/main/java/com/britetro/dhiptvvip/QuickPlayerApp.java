package com.britetro.dhiptvvip;

import android.app.Application;

import app.remote.AppDataSource;
import app.remote.AppRepository;

import b6.LocalDataStore;

import com.quanotec.fixes.ExpiryReminder;
import com.quanotec.panel.PanelClient;

import o6.RemoteService;

import settings.SharedPrefsStore;

/** The application: it builds the one data manager that every screen reads through. */
public class QuickPlayerApp extends Application {
    private AppDataSource dataManager;

    @Override
    public void onCreate() {
        super.onCreate();
        // Before the data manager, whose constructor binds itself to the reminder.
        ExpiryReminder.install(this);
        PanelClient.install(this);
        SharedPrefsStore settings = new SharedPrefsStore(this, "app_settings");
        dataManager = new AppRepository(
                new RemoteService(settings), this, new LocalDataStore(this, settings), settings, settings);
    }

    public AppDataSource getDataManager() {
        return dataManager;
    }
}
