/*
 * Persists cached content and per-item marks in one SharedPreferences file. Each list or map is
 * stored as a Gson string under a fixed key and parsed again in full on every call. A save is
 * read-modify-write: it loads the stored value, merges or edits it in memory, then writes it back
 * with apply(). SettingsStore supplies the current user name, which selects the favourites key,
 * and the PIN that checkPin compares against.
 */
package b6;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import data.ItemFlag;

import e6.Movie;
import e6.PlaylistItem;

import model.CategoryItem;
import model.Channel;

import settings.SettingsStore;

import w7.ApiResult;
import w7.BooleanResult;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.function.Function;

/**
 * The local cache, one preferences file: the stream, category and EPG lists and the saved titles
 * as Gson JSON, the item flags as sets of "type:id", and config values. Favourite categories are
 * kept per account, under the user name that was current when they were saved.
 */
public class LocalDataStore {
    private static final String STREAMS = "streams";
    private static final String CATEGORIES = "categories";
    private static final String EPG = "epg";
    private static final String SAVED = "saved_titles";
    /**
     * Key prefix: the user name is appended, so "favorites:user1" holds one account's list, and
     * clearFavorites finds every account by this prefix.
     */
    private static final String FAVORITES = "favorites:";
    /**
     * Built once because category reads and favourites reads use the same list type.
     */
    private static final Type CATEGORY_LIST = new TypeToken<List<CategoryItem>>() {}.getType();

    private final SharedPreferences prefs;
    private final SettingsStore settings;
    private final Gson gson = new Gson();

    public LocalDataStore(Context context, SettingsStore settings) {
        // Every instance asking for this name shares the same preferences file, so separate stores
        // see each other's writes.
        prefs = context.getSharedPreferences("local_store", Context.MODE_PRIVATE);
        this.settings = settings;
    }

    /**
     * The defaults "[]" and "{}" parse to an empty list or map, so a key never written gives an
     * empty collection rather than null.
     */
    private <T> T read(String key, Type type, String empty) {
        return gson.fromJson(prefs.getString(key, empty), type);
    }

    private List<Channel> streams() {
        return read(STREAMS, new TypeToken<List<Channel>>() {}.getType(), "[]");
    }

    private List<PlaylistItem> epg() {
        return read(EPG, new TypeToken<List<PlaylistItem>>() {}.getType(), "[]");
    }

    /**
     * LinkedHashMap keeps saved titles in the order they appear in the stored JSON, so earlier
     * saves come first.
     */
    private Map<String, Movie> saved() {
        return read(SAVED, new TypeToken<LinkedHashMap<String, Movie>>() {}.getType(), "{}");
    }

    private void write(String key, Object value) {
        // apply() updates the in-memory preferences at once and writes to disk in the background,
        // so a read straight after already sees the new value.
        prefs.edit().putString(key, gson.toJson(value)).apply();
    }

    /** Replaces the cached items of each group that the fresh list has, and keeps the others. */
    private <T> List<T> merge(List<T> cached, List<T> fresh, Function<T, String> group) {
        // Example: cached live A, live B and movie C, with fresh live D, gives groups {live}, so
        // only C is kept and the result is C, D. An empty fresh list keeps everything cached.
        Set<String> groups = new HashSet<>();
        for (T item : fresh) groups.add(group.apply(item));
        List<T> merged = new ArrayList<>();
        for (T item : cached) if (!groups.contains(group.apply(item))) merged.add(item);
        // Fresh items go after the kept ones, whatever their original position.
        merged.addAll(fresh);
        return merged;
    }

    /** Saving the live streams keeps the cached movies, and the other way round. */
    public void saveChannels(List<Channel> channels) {
        // Grouping by streamType means a fresh list of live channels replaces every cached live
        // channel, including those of other categories.
        write(STREAMS, merge(streams(), channels, channel -> channel.streamType));
    }

    public ApiResult<List<Channel>> fetchLiveStreams(String categoryId) {
        return streams("live", categoryId);
    }

    public ApiResult<List<Channel>> fetchVod(String categoryId) {
        return streams("movie", categoryId);
    }

    /** The cached streams of that type and category; the category "-1" stands for all. */
    private ApiResult<List<Channel>> streams(String type, String categoryId) {
        List<Channel> found = new ArrayList<>();
        // Categories are compared as text after String.valueOf, so a request for "05" does not
        // match a stored 5.
        for (Channel channel : streams())
            if (type.equals(channel.streamType)
                    && ("-1".equals(categoryId)
                            || String.valueOf(channel.categoryId).equals(categoryId)))
                found.add(channel);
        return ApiResult.success(found);
    }

    /** Every cached stream, the most recently added first. */
    public ApiResult<List<Channel>> fetchRecent() {
        // streams() returns a freshly parsed list, so sorting it in place leaves the stored JSON
        // unchanged.
        List<Channel> recent = streams();
        // The arguments are swapped to sort newest first: added "200" comes before "100".
        Collections.sort(recent, (left, right) -> Long.compare(added(right), added(left)));
        return ApiResult.success(recent);
    }

    /**
     * parseLong throws NumberFormatException on null as well as on non-numeric text, so both count
     * as 0 and sort last.
     */
    private static long added(Channel channel) {
        try {
            return Long.parseLong(channel.added);
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    public void saveCategories(List<CategoryItem> categories) {
        write(CATEGORIES, categories);
    }

    public ApiResult<List<CategoryItem>> fetchCategories() {
        return ApiResult.success(read(CATEGORIES, CATEGORY_LIST, "[]"));
    }

    public void saveFavorites(List<CategoryItem> favorites) {
        // The user name is read at save time, so favourites saved before a change of user stay
        // under the old name.
        write(FAVORITES + settings.getUsername(), favorites);
    }

    public ApiResult<List<CategoryItem>> fetchFavorites() {
        return fetchFavorites(settings.getUsername());
    }

    /** The favourite categories saved while that account was logged in. */
    public ApiResult<List<CategoryItem>> fetchFavorites(String username) {
        return ApiResult.success(read(FAVORITES + username, CATEGORY_LIST, "[]"));
    }

    /** Saving a stream's entries replaces those cached for that stream. */
    public void saveEpgEntries(List<PlaylistItem> epgEntries) {
        // Grouped by streamId: saving entries for stream 7 drops all cached entries of 7 and keeps
        // those of other streams.
        write(EPG, merge(epg(), epgEntries, entry -> entry.streamId));
    }

    public ApiResult<List<PlaylistItem>> fetchEpg(String streamId) {
        List<PlaylistItem> found = new ArrayList<>();
        for (PlaylistItem entry : epg())
            if (Objects.equals(streamId, entry.streamId)) found.add(entry);
        return ApiResult.success(found);
    }

    /** Every cached EPG entry. */
    public ApiResult<List<PlaylistItem>> fetchAllEpg() {
        return ApiResult.success(epg());
    }

    public void saveMovie(Movie movie) {
        Map<String, Movie> saved = saved();
        // put replaces any title already saved under that id, so saving twice keeps one copy.
        // Removing an id that is not there changes nothing.
        saved.put(movie.id, movie);
        write(SAVED, saved);
    }

    public void removeMovie(Movie movie) {
        Map<String, Movie> saved = saved();
        saved.remove(movie.id);
        write(SAVED, saved);
    }

    public BooleanResult<Boolean> checkFavorite(String favoriteId) {
        // Checks the saved titles by id, not the FAVORITE flag set.
        return BooleanResult.success(saved().containsKey(favoriteId));
    }

    /** The saved title of that id. Saved titles are keyed by id alone, whatever the type. */
    public ApiResult<Movie> fetchDetail(String id, int type) {
        Movie movie = saved().get(id);
        return movie != null
                ? ApiResult.success(movie) : ApiResult.error("Title " + id + " is not saved");
    }

    private Set<String> flags(ItemFlag flag) {
        return prefs.getStringSet(flag.name(), Collections.emptySet());
    }

    public void setItemFlag(ItemFlag flag, boolean on, String id, int type) {
        // Copied into a new HashSet because a set returned by getStringSet must not be modified.
        Set<String> flags = new HashSet<>(flags(flag));
        // Entries are "type:id", so channel 42 is "1:42", and the same id under another type is a
        // separate flag.
        if (on) flags.add(type + ":" + id);
        else flags.remove(type + ":" + id);
        prefs.edit().putStringSet(flag.name(), flags).apply();
    }

    /** Whether the item is a favourite. */
    public Boolean isFavorite(String id, int type) {
        return flags(ItemFlag.FAVORITE).contains(type + ":" + id);
    }

    /** Whether the item is locked. */
    public Boolean isLocked(String id, int type) {
        return flags(ItemFlag.LOCK).contains(type + ":" + id);
    }

    /** Whether the item has any flag. */
    public Boolean checkEntry(String id, int type) {
        // Short-circuits, so an item that is a favourite never has the lock set read.
        return isFavorite(id, type) || isLocked(id, type);
    }

    /** Whether an item of that id, of any type, has any flag. */
    public Boolean isValid(String id) {
        for (ItemFlag flag : ItemFlag.values())
            for (String entry : flags(flag)) if (entry.endsWith(":" + id)) return true;
        return false;
    }

    public Boolean hasEntry(String id) {
        return isValid(id);
    }

    /** Stores a config value unless one of that type is already stored. */
    public void putValue(int configType, String configValue) {
        // The first putValue for a type wins, and later ones are ignored until setValue overwrites
        // it.
        if (!prefs.contains("config:" + configType)) setValue(configType, configValue);
    }

    public void setValue(int configType, String configValue) {
        prefs.edit().putString("config:" + configType, configValue).apply();
    }

    /** Compares with the PIN stored through setPin. */
    public BooleanResult<Boolean> checkPin(String pinCode) {
        // An exact string match, so "0123" and "123" are different PINs.
        return BooleanResult.success(settings.getPin().equals(pinCode));
    }

    public void clearEpg() {
        prefs.edit().remove(EPG).apply();
    }

    /** Drops the favourite categories of every account and the favourite marks. */
    public void clearFavorites() {
        SharedPreferences.Editor editor = prefs.edit().remove(ItemFlag.FAVORITE.name());
        // Walks every stored key to catch each account's favourites list. The removals and the
        // FAVORITE flag set are written in one apply().
        for (String key : prefs.getAll().keySet())
            if (key.startsWith(FAVORITES)) editor.remove(key);
        editor.apply();
    }

    /** Drops the cached stream and category lists, so the next read fetches them again. */
    public void refreshCache() {
        prefs.edit().remove(STREAMS).remove(CATEGORIES).apply();
    }

    public void clearCache() {
        // Like refreshCache but also drops the EPG list. Favourites, flags, saved titles and
        // config values stay.
        prefs.edit().remove(STREAMS).remove(CATEGORIES).remove(EPG).apply();
    }

    /** Drops the marks and saved titles of the session. */
    public void clearSession() {
        // Each account's favourites list and the config values are kept.
        prefs.edit().remove(ItemFlag.FAVORITE.name()).remove(ItemFlag.LOCK.name()).remove(SAVED)
                .apply();
    }

    public void resetLocalStore() {
        // Wipes every key in this file, including config values and every account's favourites.
        prefs.edit().clear().apply();
    }

    public BooleanResult<Boolean> clearAll() {
        // Always reports true, because clear() is applied without a result to check.
        resetLocalStore();
        return BooleanResult.success(true);
    }
}
