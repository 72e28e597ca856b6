/*
 * Implements AppDataSource by building JSON request payloads and forwarding reads and writes to
 * three collaborators. Account, device and player preferences go straight to the settings store.
 * Fetches that take a JSONObject request, plus fetchShortEpg, go to the remote service, while id-
 * or category-keyed lookups, item flags, saves and clears go to the local store. Each JSON builder
 * starts from buildBaseRequest, which reads code, username, password, MAC address and token from
 * settings at call time, so values stored by saveCredentials appear in the next request built.
 */
package app.remote;

import android.content.Context;
import android.os.Build;

import b6.LocalDataStore;

import com.quanotec.fixes.ExpiryReminder;

import settings.SettingsStore;

import model.CategoryItem;
import model.Channel;
import e6.Favorite;
import e6.Movie;
import app.model.MovieDetails;
import e6.PlaylistItem;
import e6.Series;
import e6.SeriesInfo;

import app.account.AccountInfo;

import epg.EpgResponse;
import model.MovieInfo;

import o6.RemoteService;

import data.ItemFlag;

import w7.ApiResult;
import w7.BooleanResult;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class AppRepository implements AppDataSource {

  /**
   * Backend client used for the JSONObject-driven fetches and the short EPG request.
   */
  private final RemoteService remoteApi;
  private final Context context;
  /**
   * Local store for cached favorites, channels, categories, EPG entries, movies and per-item
   * favorite and lock flags.
   */
  private final LocalDataStore localStore;
  /**
   * Persisted settings; the source of every credential the request builders and the timeshift URL
   * embed.
   */
  private final SettingsStore settings;

  public AppRepository(
      RemoteService remoteApi,
      Context context,
      LocalDataStore localStore,
      SettingsStore settings) {
    this.remoteApi = remoteApi;
    this.context = context;
    this.localStore = localStore;

    this.settings = settings;

    // bind receives this instance as the last constructor step, after all final fields are
    // assigned, so any call it makes back into the repository finds them set.
    ExpiryReminder.bind(this);
  }

  /**
   * Returns a fixed package string that isTestBuild checks for a substring.
   */
  private String appPackage() {
    return "com.example.tvvip";
  }

  @Override
  public String buildTimeshiftUrl(String streamId, String duration, String start, String output) {
    return getBaseUrl()
        + "/timeshift/"
        + getUsername()
        + "/"
        + getPassword()
        + "/"
        + start
        + "/"
        + duration
        + "/"
        + streamId
        + "."
        + output;
  }

  @Override
  public JSONObject buildModeRequest(String mode) {
    JSONObject requestData = buildBaseRequest();
    try {
      requestData.put("mode", mode);
    } catch (JSONException e) {
      e.printStackTrace();
    }
    return requestData;
  }

  @Override
  public JSONObject buildActionRequest(String action, String param, String value) {
    JSONObject requestData = buildBaseRequest();
    try {
      requestData.put(param, value);
      requestData.put("mode", action);
    } catch (JSONException e) {
      e.printStackTrace();
    }
    return requestData;
  }

  /**
   * With code login only the stored code is sent; otherwise a fixed eight-character code is sent
   * together with the stored username and password. The MAC address fills both mac and sn, model
   * is Build.DEVICE, group is the constant 6, and token comes from settings. Android's org.json
   * drops a key when put is given a null value, so any unset setting is simply absent from the
   * request.
   */
  public JSONObject buildBaseRequest() {
    JSONObject requestData = new JSONObject();
    try {
      if (isLoggedInWithCode()) {
        requestData.put("code", getCode());
      } else {
        requestData.put("code", "00000000");
        requestData.put("user", getUsername());
        requestData.put("pass", getPassword());
      }

      requestData.put("mac", getMacAddress());
      requestData.put("sn", getMacAddress());
      requestData.put("model", Build.DEVICE);
      requestData.put("group", 6);
      requestData.put("token", getToken());

    } catch (JSONException e) {
      e.printStackTrace();
    }
    return requestData;
  }

  @Override
  public JSONObject buildCategoryRequest(String mode, String categoryId) {
    JSONObject requestData = buildBaseRequest();
    try {
      requestData.put("mode", mode);
      requestData.put("catid", categoryId);
    } catch (JSONException e) {
      e.printStackTrace();
    }
    return requestData;
  }

  @Override
  public JSONObject buildSeriesRequest(String mode, String seriesId) {
    JSONObject requestData = buildBaseRequest();
    try {
      requestData.put("mode", mode);
      requestData.put("series_id", seriesId);
    } catch (JSONException e) {
      e.printStackTrace();
    }
    return requestData;
  }

  @Override
  public JSONObject buildMovieRequest(String mode, String movieId) {
    JSONObject requestData = buildBaseRequest();
    try {
      requestData.put("mode", mode);
      requestData.put("movie_id", movieId);
    } catch (JSONException e) {
      e.printStackTrace();
    }
    return requestData;
  }

  @Override
  public Map<String, String> buildShortEpgParams(String streamId) {
    Map<String, String> params = new HashMap<>();
    params.put("username", getUsername());
    params.put("password", getPassword());
    params.put("action", "get_short_epg");
    params.put("stream_id", streamId);
    return params;
  }

  @Override
  public boolean isTestBuild() {
    return appPackage().contains("tvvi");
  }

  @Override
  public String getServerUrl() {
    return settings.getServerUrl();
  }

  @Override
  public void setUsername(String username) {
    settings.setUsername(username);
  }

  @Override
  public void saveCredentials(
      String host,
      String deviceName,
      String deviceModel,
      String token,
      String serverUrl,
      String password,
      String username,
      String mac,
      String deviceKey,
      String deviceId) {
    setHost(host);
    setDeviceName(deviceName);
    setDeviceModel(deviceModel);
    setPassword(password);
    setUsername(username);
    setToken(token);
    setServerUrl(serverUrl);
    setMacAddress(mac);
    setDeviceKey(deviceKey);
    setDeviceId(deviceId);
  }

  @Override
  public void clearSession() {
    // Clearing is delegated to the local store; credentials and other values in settings are not
    // touched here.
    localStore.clearSession();
  }

  @Override
  public void setMacAddress(String mac) {
    settings.setMacAddress(mac);
  }

  @Override
  public String getDeviceId() {
    return settings.getDeviceId();
  }

  @Override
  public void setExpiryTime(Long expiryTime) {
    // Expiry is forwarded both as a Long here and as a String through setExpire; this class
    // neither converts between the two nor updates one from the other.
    settings.setExpiryTime(expiryTime);
  }

  @Override
  public String getBaseUrl() {
    return settings.getBaseUrl();
  }

  @Override
  public void setLayoutMode(int layoutMode) {
    settings.setLayoutMode(layoutMode);
  }

  @Override
  public void setSortOrder(String sortOrder) {
    settings.setSortOrder(sortOrder);
  }

  @Override
  public int getLayoutMode() {
    return settings.getLayoutMode();
  }

  @Override
  public void setAutoPlay(Boolean autoPlay) {
    settings.setAutoPlay(autoPlay);
  }

  @Override
  public String getSortOrder() {
    return settings.getSortOrder();
  }

  @Override
  public int getVersionCode() {
    return settings.getVersionCode();
  }

  @Override
  public Long getLastSync() {
    return settings.getLastSync();
  }

  @Override
  public Boolean isLoggedInWithCode() {
    return settings.isLoggedInWithCode();
  }

  @Override
  public void setNotifications(Boolean notifications) {
    settings.setNotifications(notifications);
  }

  @Override
  public Boolean isAutoPlay() {
    return settings.isAutoPlay();
  }

  @Override
  public Long getExpiryTime() {
    return settings.getExpiryTime();
  }

  @Override
  public String getUsername() {
    return settings.getUsername();
  }

  @Override
  public void setPin(String pin) {
    settings.setPin(pin);
  }

  @Override
  public void setDeviceModel(String deviceModel) {
    settings.setDeviceModel(deviceModel);
  }

  @Override
  public String getCode() {
    return settings.getCode();
  }

  @Override
  public void setHost(String host) {
    settings.setHost(host);
  }

  @Override
  public void setCacheKey(String cacheKey) {
    settings.setCacheKey(cacheKey);
  }

  @Override
  public Long getSessionId() {
    return settings.getSessionId();
  }

  @Override
  public String getToken() {
    return settings.getToken();
  }

  @Override
  public String getServerName() {
    return settings.getServerName();
  }

  @Override
  public int getTimeout() {
    return settings.getTimeout();
  }

  @Override
  public int getRetryCount() {
    return settings.getRetryCount();
  }

  @Override
  public void setTimeout(int timeout) {
    settings.setTimeout(timeout);
  }

  @Override
  public void setLastLogin(Long lastLogin) {
    settings.setLastLogin(lastLogin);
  }

  @Override
  public void setDeviceId(String deviceId) {
    settings.setDeviceId(deviceId);
  }

  @Override
  public String getPin() {
    return settings.getPin();
  }

  @Override
  public void setVersionCode(int versionCode) {
    settings.setVersionCode(versionCode);
  }

  @Override
  public void setLastSync(Long lastSync) {
    settings.setLastSync(lastSync);
  }

  @Override
  public void setPassword(String password) {
    settings.setPassword(password);
  }

  @Override
  public void setToken(String token) {
    settings.setToken(token);
  }

  @Override
  public void setServerUrl(String serverUrl) {
    settings.setServerUrl(serverUrl);
  }

  @Override
  public void setSecret(String secret) {
    settings.setSecret(secret);
  }

  @Override
  public void setDeviceKey(String deviceKey) {
    settings.setDeviceKey(deviceKey);
  }

  @Override
  public String getPassword() {
    return settings.getPassword();
  }

  @Override
  public String getMacAddress() {
    return settings.getMacAddress();
  }

  @Override
  public void setRetryCount(int retries) {
    settings.setRetryCount(retries);
  }

  @Override
  public void setDeviceName(String deviceName) {
    settings.setDeviceName(deviceName);
  }

  @Override
  public ApiResult<List<CategoryItem>> fetchFavorites(String username) {
    return localStore.fetchFavorites(username);
  }

  @Override
  public ApiResult<List<CategoryItem>> fetchFavorites() {
    return localStore.fetchFavorites();
  }

  @Override
  public ApiResult<List<PlaylistItem>> fetchAllEpg() {
    return localStore.fetchAllEpg();
  }

  @Override
  public ApiResult<List<Channel>> fetchChannels(JSONObject data) {
    return remoteApi.fetchChannels(data);
  }

  @Override
  public ApiResult<List<Favorite>> fetchTvGuide(JSONObject data) {
    return remoteApi.fetchTvGuide(data);
  }

  @Override
  public ApiResult<List<MovieDetails>> fetchMovieInfo(JSONObject data) {
    return remoteApi.fetchMovieInfo(data);
  }

  @Override
  public ApiResult<List<CategoryItem>> fetchVodCategories(JSONObject data) {
    return remoteApi.fetchVodCategories(data);
  }

  @Override
  public ApiResult<List<SeriesInfo>> fetchSeasons(JSONObject data) {
    return remoteApi.fetchSeasons(data);
  }

  @Override
  public ApiResult<List<Series>> fetchSeries(JSONObject data) {
    return remoteApi.fetchSeries(data);
  }

  @Override
  public ApiResult<List<CategoryItem>> fetchLiveCategories(JSONObject data) {
    return remoteApi.fetchLiveCategories(data);
  }

  @Override
  public ApiResult<MovieInfo> fetchSeriesInfo(JSONObject data) {
    return remoteApi.fetchSeriesInfo(data);
  }

  @Override
  public ApiResult<List<Channel>> fetchLiveStreams(String categoryId) {
    return localStore.fetchLiveStreams(categoryId);
  }

  @Override
  public ApiResult<List<Channel>> fetchVod(String categoryId) {
    return localStore.fetchVod(categoryId);
  }

  @Override
  public ApiResult<List<CategoryItem>> fetchCategories() {
    return localStore.fetchCategories();
  }

  @Override
  public ApiResult<List<Channel>> fetchRecent() {
    return localStore.fetchRecent();
  }

  @Override
  public Boolean isValid(String id) {
    return localStore.isValid(id);
  }

  @Override
  public Boolean hasEntry(String id) {
    return localStore.hasEntry(id);
  }

  @Override
  public void refreshCache() {
    localStore.refreshCache();
  }

  @Override
  public void clearCache() {
    localStore.clearCache();
  }

  @Override
  public Boolean checkEntry(String id, int type) {
    return localStore.checkEntry(id, type);
  }

  @Override
  public BooleanResult<Boolean> checkFavorite(String favoriteId) {
    return localStore.checkFavorite(favoriteId);
  }

  @Override
  public BooleanResult<Boolean> checkPin(String pinCode) {
    return localStore.checkPin(pinCode);
  }

  @Override
  public ApiResult<List<PlaylistItem>> fetchEpg(String streamId) {
    return localStore.fetchEpg(streamId);
  }

  @Override
  public ApiResult<EpgResponse> fetchShortEpg(Map<String, String> queryParams, String url) {
    return remoteApi.fetchShortEpg(queryParams, url);
  }

  @Override
  public ApiResult<List<PlaylistItem>> fetchPlaylist(JSONObject data) {
    return remoteApi.fetchPlaylist(data);
  }

  @Override
  public ApiResult<AccountInfo> fetchAccountInfo(JSONObject data) {
    return remoteApi.fetchAccountInfo(data);
  }

  @Override
  public Boolean checkStatus(String id, int type) {
    return localStore.isLocked(id, type);
  }

  @Override
  public ApiResult<Movie> fetchDetail(String id, int type) {
    return localStore.fetchDetail(id, type);
  }

  @Override
  public Boolean checkFlag(String id, int type) {
    return localStore.isFavorite(id, type);
  }

  @Override
  public void saveMovie(Movie movie) {
    localStore.saveMovie(movie);
  }

  @Override
  public void resetLocalStore() {
    localStore.resetLocalStore();
  }

  @Override
  public void clearEpg() {
    localStore.clearEpg();
  }

  @Override
  public void clearFavorites() {
    localStore.clearFavorites();
  }

  @Override
  public void saveEpgEntries(List<PlaylistItem> epgEntries) {
    localStore.saveEpgEntries(epgEntries);
  }

  @Override
  public void saveChannels(List<Channel> channels) {
    localStore.saveChannels(channels);
  }

  @Override
  public void saveCategories(List<CategoryItem> categories) {
    localStore.saveCategories(categories);
  }

  @Override
  public void saveFavorites(List<CategoryItem> favorites) {
    localStore.saveFavorites(favorites);
  }

  @Override
  public void removeMovie(Movie movie) {
    localStore.removeMovie(movie);
  }

  @Override
  public BooleanResult<Boolean> clearAll() {
    return localStore.clearAll();
  }

  @Override
  public void putValue(int configType, String configValue) {
    localStore.putValue(configType, configValue);
  }

  @Override
  public void setValue(int configType, String configValue) {
    localStore.setValue(configType, configValue);
  }

  @Override
  public String getUserAgent() {
    return settings.getUserAgent();
  }

  @Override
  public void setUserAgent(String userAgent) {
    settings.setUserAgent(userAgent);
  }

  @Override
  public String getExpire() {
    return settings.getExpire();
  }

  @Override
  public void setExpire(String expire) {
    settings.setExpire(expire);
  }

  @Override
  public String getTimeZone() {
    return settings.getTimeZone();
  }

  @Override
  public void setTimeZone(String timeZone) {
    settings.setTimeZone(timeZone);
  }

  @Override
  public String getPlayerApi() {
    return settings.getPlayerApi();
  }

  @Override
  public void setPlayerApi(String url) {
    settings.setPlayerApi(url);
  }

  @Override
  public void setEpgApi(String url) {
    settings.setEpgApi(url);
  }

  @Override
  public Boolean getRememberLogin() {
    return settings.getRememberLogin();
  }

  @Override
  public void setRememberLogin(Boolean remember) {
    settings.setRememberLogin(remember);
  }

  @Override
  public void setActivationType(Boolean withCode) {
    settings.setActivationType(withCode);
  }

  @Override
  public void setActiveCode(String code) {
    settings.setActiveCode(code);
  }

  @Override
  public String getParentalPassword() {
    return settings.getParentalPassword();
  }

  @Override
  public void setParentalPassword(String password) {
    settings.setParentalPassword(password);
  }

  @Override
  public int getPlayerLive() {
    return settings.getPlayerLive();
  }

  @Override
  public int getPlayerMovies() {
    return settings.getPlayerMovies();
  }

  @Override
  public int getPlayerSeries() {
    return settings.getPlayerSeries();
  }

  @Override
  public int getPlayerTvArchive() {
    return settings.getPlayerTvArchive();
  }

  @Override
  public Boolean isFavorite(String id, int type) {
    return localStore.isFavorite(id, type);
  }

  @Override
  public Boolean isLocked(String id, int type) {
    return localStore.isLocked(id, type);
  }

  @Override
  public void setItemFlag(ItemFlag flag, boolean on, String id, int type) {
    localStore.setItemFlag(flag, on, id, type);
  }
}
