package com.britetro.dhiptvvip;

import android.app.Application;

import app.remote.AppDataSource;
import app.remote.AppRepository;

import b6.LocalDataStore;

import o6.RemoteService;

import settings.SharedPrefsStore;

/** The application: it builds the one data manager that every screen reads through. */
public class QuickPlayerApp extends Application {
    private AppDataSource dataManager;

    @Override
    public void onCreate() {
        super.onCreate();
        SharedPrefsStore settings = new SharedPrefsStore(this, "app_settings");
        dataManager = new AppRepository(
                new RemoteService(settings), this, new LocalDataStore(this, settings), settings, settings);
    }

    public AppDataSource getDataManager() {
        return dataManager;
    }
}
