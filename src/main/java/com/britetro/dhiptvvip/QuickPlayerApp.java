/*
 * Wires the app's long-lived objects in onCreate. One SharedPrefsStore is shared by the remote
 * service, the local store and the AppRepository, which is exposed as the AppDataSource. The
 * download manager and its tracker are built lazily and together, on the first call to either
 * getter. buildRenderersFactory makes a new ExoPlayer renderers factory on every call.
 */
package com.britetro.dhiptvvip;

import android.app.Application;

import app.remote.AppDataSource;
import app.remote.AppRepository;

import b6.LocalDataStore;

import com.google.android.exoplayer2.DefaultRenderersFactory;
import com.google.android.exoplayer2.RenderersFactory;
import com.google.android.exoplayer2.database.DatabaseProvider;
import com.google.android.exoplayer2.database.ExoDatabaseProvider;
import com.google.android.exoplayer2.offline.DownloadManager;
import com.google.android.exoplayer2.upstream.DefaultDataSourceFactory;
import com.google.android.exoplayer2.upstream.cache.Cache;
import com.google.android.exoplayer2.upstream.cache.NoOpCacheEvictor;
import com.google.android.exoplayer2.upstream.cache.SimpleCache;
import com.quanotec.fixes.ExpiryReminder;
import com.quanotec.panel.PanelClient;

import o6.RemoteService;

import settings.SharedPrefsStore;

import java.io.File;

/** The application: it builds the one data manager that every screen reads through. */
public class QuickPlayerApp extends Application {
    private AppDataSource dataManager;
    private DownloadManager downloadManager;
    private DownloadTracker downloadTracker;

    @Override
    public void onCreate() {
        super.onCreate();
        // Before the data manager, whose constructor binds itself to the reminder.
        ExpiryReminder.install(this);
        PanelClient.install(this);
        // One settings instance goes to all three objects, so they read and write the same values,
        // such as the user name LocalDataStore uses for favourites.
        SharedPrefsStore settings = new SharedPrefsStore(this, "app_settings");
        dataManager = new AppRepository(
                new RemoteService(settings), this, new LocalDataStore(this, settings), settings);
    }

    public AppDataSource getDataManager() {
        return dataManager;
    }

    /** The ExoPlayer download manager over a cache in the app's files, made on first use. */
    public synchronized DownloadManager getDownloadManager() {
        if (downloadManager == null) {
            DatabaseProvider database = new ExoDatabaseProvider(this);
            // NoOpCacheEvictor never evicts, so downloaded data stays until the download is
            // removed.
            Cache cache = new SimpleCache(new File(getFilesDir(), "downloads"), new NoOpCacheEvictor(), database);
            downloadManager = new DownloadManager(this, database, cache, new DefaultDataSourceFactory(this));
            // Created in the same block, so the tracker always exists once the manager does.
            downloadTracker = new DownloadTracker(downloadManager);
        }
        return downloadManager;
    }

    public DownloadTracker getDownloadTracker() {
        // Called for its side effect: it guarantees downloadTracker is set before it is returned.
        getDownloadManager();
        return downloadTracker;
    }

    /** Extension renderers, where the app has any, come first when preferred, else after the built-in ones. */
    public RenderersFactory buildRenderersFactory(boolean preferExtensionRenderer) {
        return new DefaultRenderersFactory(this).setExtensionRendererMode(preferExtensionRenderer
                ? DefaultRenderersFactory.EXTENSION_RENDERER_MODE_PREFER
                : DefaultRenderersFactory.EXTENSION_RENDERER_MODE_ON);
    }
}
