/*
 * Every load goes through run, which queues it on one background thread with the loading flag
 * raised, so loads run one at a time in the order they were asked for. Results are posted to
 * LiveData that the screen observes, and the category reload also calls the navigator on the main
 * thread. The constructor starts a category reload at once, possibly before any navigator is set.
 */
package com.britetro.dhiptvvip.ui.live;

import android.app.Application;
import android.os.Handler;
import android.os.Looper;

import androidx.annotation.NonNull;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;

import app.base.BaseViewModel;
import app.remote.AppDataSource;

import com.quanotec.fixes.CategoryOrder;

import data.ItemFlag;

import epg.EpgResponse;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import model.CategoryItem;
import model.Channel;

import w7.ApiResult;

/**
 * Loads the live categories, their channels and the short EPG off the main thread and posts them
 * to the screen. Channels come from the local cache, which is filled from the panel when empty.
 */
public class LiveViewModel extends BaseViewModel<LiveView> {
    private final MutableLiveData<List<CategoryItem>> categoriesData = new MutableLiveData<>();
    private final MutableLiveData<List<Channel>> channelsData = new MutableLiveData<>();
    private final MutableLiveData<EpgResponse> epgData = new MutableLiveData<>();
    /**
     * A single thread, so queued loads never overlap and keep their order.
     */
    private final ExecutorService executor = Executors.newSingleThreadExecutor();
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    public LiveViewModel(@NonNull Application application) {
        super(application);
        // Queued before the screen can set its navigator, which is why the callback below checks
        // for null.
        reloadData();
    }

    public LiveData<List<CategoryItem>> getCategoriesData() {
        return categoriesData;
    }

    public LiveData<List<Channel>> getChannelsData() {
        return channelsData;
    }

    public LiveData<EpgResponse> getEpgData() {
        return epgData;
    }

    /**
     * Loads the live categories: "All" (id "-1") first, the rest in the panel's order, each marked
     * when locked. Then the screen loads the selected category's channels.
     */
    public void reloadData() {
        run(() -> {
            AppDataSource dataManager = getDataManager();
            ApiResult<List<CategoryItem>> result = dataManager.fetchLiveCategories(dataManager.buildModeRequest("live_categories"));
            // A failed answer or null data posts nothing and skips onCategoryRefresh, so the last
            // categories stay shown.
            if (!result.isSuccess() || result.getData() == null) {
                return;
            }
            List<CategoryItem> categories = new ArrayList<>();
            CategoryItem all = new CategoryItem();
            all.id = "-1";
            all.name = "All";
            categories.add(all);
            categories.addAll(result.getData());
            for (CategoryItem category : categories) {
                // A category stays locked when the panel marks it, and also becomes locked when
                // the data manager reports it locked for type 2.
                category.locked = category.locked || dataManager.isLocked(category.getId(), 2);
            }
            // Uses postValue because this code runs on the executor thread, not the main thread.
            categoriesData.postValue(CategoryOrder.sort(categories));
            // Posted to the main thread after the list, and skipped when no navigator is set yet.
            mainHandler.post(() -> {
                LiveView navigator = getNavigator();
                if (navigator != null) {
                    navigator.onCategoryRefresh();
                }
            });
        });
    }

    public void loadChannels(String categoryId) {
        run(() -> channelsData.postValue(channels(categoryId)));
    }

    public void loadAllChannels() {
        loadChannels("-1");
    }

    /** Posts the channels whose name contains query, in any case. */
    public void searchChannels(String query) {
        // Both sides are lower-cased with the root locale, so "bbc" matches "BBC One"; an empty
        // query matches every named channel.
        String needle = query.toLowerCase(Locale.ROOT);
        run(() -> {
            List<Channel> found = new ArrayList<>();
            // Searches all channels whatever category is selected; channels without a name never
            // match.
            for (Channel channel : channels("-1")) {
                if (channel.getName() != null && channel.getName().toLowerCase(Locale.ROOT).contains(needle)) {
                    found.add(channel);
                }
            }
            channelsData.postValue(found);
        });
    }

    /** Posts the stream's short EPG from the account's player API. */
    public void fetchEpg(String streamId) {
        run(() -> {
            AppDataSource dataManager = getDataManager();
            ApiResult<EpgResponse> result = dataManager.fetchShortEpg(dataManager.buildShortEpgParams(streamId), dataManager.getPlayerApi());
            // On failure nothing is posted, so the previous EPG stays.
            if (result.isSuccess() && result.getData() != null) {
                epgData.postValue(result.getData());
            }
        });
    }

    public void setItemFlag(ItemFlag flag, boolean on, String id, int type) {
        getDataManager().setItemFlag(flag, on, id, type);
    }

    /** The stream's URL on the account's host: base/live/user/pass/id.ext. */
    public String buildStreamUrl(String streamId, String extension) {
        AppDataSource dataManager = getDataManager();
        // The user name and password are read from the data manager on each call, so a new login
        // changes the URLs built after it.
        return dataManager.getBaseUrl() + "/live/" + dataManager.getUsername() + "/" + dataManager.getPassword()
                + "/" + streamId + "." + extension;
    }

    public void onSearchClick() {
        getNavigator().onSearchClick();
    }

    public void onReloadClick() {
        getNavigator().onReload();
    }

    public void onTrackClick() {
        getNavigator().onTrackSelect();
    }

    public void onResizeClick() {
        getNavigator().onResizeClick();
    }

    /** The cached live channels of a category ("-1" = all), fetched from the panel when none are cached. */
    private List<Channel> channels(String categoryId) {
        AppDataSource dataManager = getDataManager();
        ApiResult<List<Channel>> cached = dataManager.fetchLiveStreams(categoryId);
        // Any cached channel for the category is enough, and then the panel is not asked.
        if (cached.isSuccess() && cached.getData() != null && !cached.getData().isEmpty()) {
            return cached.getData();
        }
        // Always asks for every live stream ("-1"), not just this category, so one fetch fills the
        // cache for all categories.
        ApiResult<List<Channel>> remote = dataManager.fetchChannels(dataManager.buildCategoryRequest("live_streams", "-1"));
        if (!remote.isSuccess() || remote.getData() == null) {
            // A failed panel request gives an empty list, which loadChannels then posts.
            return new ArrayList<>();
        }
        dataManager.saveChannels(remote.getData());
        // Re-read from the cache so the result is filtered by category the same way as a cache
        // hit; a category that is still empty gives an empty list.
        cached = dataManager.fetchLiveStreams(categoryId);
        return cached.getData() == null ? new ArrayList<>() : cached.getData();
    }

    /** Runs work off the main thread with the loading flag raised. */
    private void run(Runnable work) {
        setIsLoading(true);
        executor.execute(() -> {
            try {
                work.run();
            } finally {
                setIsLoading(false);
            }
        });
    }

    @Override
    protected void onCleared() {
        // shutdown lets queued loads finish but refuses new ones.
        executor.shutdown();
    }
}
