/*
 * Declares every operation the screens use for settings, cached content and panel requests, served
 * by the single instance QuickPlayerApp builds. The build methods produce JSONObject bodies or a
 * query map, which the matching fetch methods then take, so a caller builds the request first and
 * passes it on. Fetches return ApiResult, some checks return BooleanResult and others a plain
 * Boolean. Most settings are get and set in pairs by name, while saveCredentials sets the login
 * values in one call.
 */
package app.remote;

import app.account.AccountInfo;

import app.model.MovieDetails;

import data.ItemFlag;

import e6.Favorite;
import e6.Movie;
import e6.PlaylistItem;
import e6.Series;
import e6.SeriesInfo;

import epg.EpgResponse;

import model.CategoryItem;
import model.Channel;
import model.MovieInfo;

import w7.ApiResult;
import w7.BooleanResult;

import java.util.List;
import java.util.Map;

import org.json.JSONObject;

/**
 * The app's data manager: settings, the local cache and the panel API behind one interface.
 * Player choices are 1 for the Media3 player (through ModernDispatch.target()) and anything else
 * for VLC. Item flags and the flag checks take the item id and its type (1 channel, 2 category).
 */
public interface AppDataSource {
  /**
   * Takes the stream id plus the archive window's duration, start and output format, all as
   * strings, and returns the URL to play.
   */
  String buildTimeshiftUrl(String streamId, String duration, String start, String output);
  /**
   * These builders return the JSONObject bodies that the fetch methods taking a JSONObject accept.
   */
  JSONObject buildModeRequest(String mode);
  JSONObject buildActionRequest(String action, String param, String value);
  JSONObject buildCategoryRequest(String mode, String categoryId);
  JSONObject buildSeriesRequest(String mode, String seriesId);
  JSONObject buildMovieRequest(String mode, String movieId);
  /**
   * Query parameters for fetchShortEpg, which also takes the URL to send them to.
   */
  Map<String, String> buildShortEpgParams(String streamId);
  boolean isTestBuild();
  String getServerUrl();
  void setUsername(String username);
  /**
   * The parameter order differs from the order of the matching setters, so check each argument's
   * position. For example, token is fourth and password sixth.
   */
  void saveCredentials(
      String host,
      String deviceName,
      String deviceModel,
      String token,
      String serverUrl,
      String password,
      String username,
      String mac,
      String deviceKey,
      String deviceId);
  void clearSession();
  void setMacAddress(String mac);
  String getDeviceId();
  /**
   * Times and the session id are boxed Long, so they can be null where a long would read 0.
   */
  void setExpiryTime(Long expiryTime);
  String getBaseUrl();
  void setLayoutMode(int layoutMode);
  void setSortOrder(String sortOrder);
  int getLayoutMode();
  void setAutoPlay(Boolean autoPlay);
  String getSortOrder();
  int getVersionCode();
  Long getLastSync();
  /**
   * Boxed Boolean, so an unset value can come back as null rather than false.
   */
  Boolean isLoggedInWithCode();
  void setNotifications(Boolean notifications);
  Boolean isAutoPlay();
  Long getExpiryTime();
  String getUsername();
  void setPin(String pin);
  void setDeviceModel(String deviceModel);
  String getCode();
  void setHost(String host);
  void setCacheKey(String cacheKey);
  Long getSessionId();
  String getToken();
  String getServerName();
  /**
   * Network timeout and retry count as plain ints, written through setTimeout and setRetryCount.
   */
  int getTimeout();
  int getRetryCount();
  void setTimeout(int timeout);
  void setLastLogin(Long lastLogin);
  void setDeviceId(String deviceId);
  String getPin();
  void setVersionCode(int versionCode);
  void setLastSync(Long lastSync);
  void setPassword(String password);
  void setToken(String token);
  void setServerUrl(String serverUrl);
  void setSecret(String secret);
  void setDeviceKey(String deviceKey);
  String getPassword();
  String getMacAddress();
  void setRetryCount(int retries);
  void setDeviceName(String deviceName);
  /**
   * The username form reads any account's favourites. In LocalDataStore the no-argument form uses
   * the stored user name instead.
   */
  ApiResult<List<CategoryItem>> fetchFavorites(String username);
  ApiResult<List<CategoryItem>> fetchFavorites();
  ApiResult<List<PlaylistItem>> fetchAllEpg();
  ApiResult<List<Channel>> fetchChannels(JSONObject data);
  ApiResult<List<Favorite>> fetchTvGuide(JSONObject data);
  ApiResult<List<MovieDetails>> fetchMovieInfo(JSONObject data);
  ApiResult<List<CategoryItem>> fetchVodCategories(JSONObject data);
  ApiResult<List<SeriesInfo>> fetchSeasons(JSONObject data);
  ApiResult<List<Series>> fetchSeries(JSONObject data);
  ApiResult<List<CategoryItem>> fetchLiveCategories(JSONObject data);
  ApiResult<MovieInfo> fetchSeriesInfo(JSONObject data);
  ApiResult<List<Channel>> fetchLiveStreams(String categoryId);
  ApiResult<List<Channel>> fetchVod(String categoryId);
  ApiResult<List<CategoryItem>> fetchCategories();
  ApiResult<List<Channel>> fetchRecent();
  /**
   * isValid and hasEntry take an id with no type. LocalDataStore answers both the same way: true
   * when any flag of any type carries that id.
   */
  Boolean isValid(String id);
  Boolean hasEntry(String id);
  void refreshCache();
  void clearCache();
  /**
   * checkEntry, checkStatus and checkFlag take the id with its type, since a flag key pairs the
   * two.
   */
  Boolean checkEntry(String id, int type);
  /**
   * Returns a BooleanResult rather than a plain Boolean, as checkPin and clearAll also do.
   */
  BooleanResult<Boolean> checkFavorite(String favoriteId);
  BooleanResult<Boolean> checkPin(String pinCode);
  ApiResult<List<PlaylistItem>> fetchEpg(String streamId);
  /**
   * Unlike the other fetches, the caller passes the URL along with the query map from
   * buildShortEpgParams.
   */
  ApiResult<EpgResponse> fetchShortEpg(Map<String, String> queryParams, String url);
  ApiResult<List<PlaylistItem>> fetchPlaylist(JSONObject data);
  ApiResult<AccountInfo> fetchAccountInfo(JSONObject data);
  Boolean checkStatus(String id, int type);
  /**
   * In LocalDataStore the type is ignored and an id that was never saved gives an error result.
   */
  ApiResult<Movie> fetchDetail(String id, int type);
  Boolean checkFlag(String id, int type);
  void saveMovie(Movie movie);
  void resetLocalStore();
  void clearEpg();
  void clearFavorites();
  void saveEpgEntries(List<PlaylistItem> epgEntries);
  void saveChannels(List<Channel> channels);
  void saveCategories(List<CategoryItem> categories);
  void saveFavorites(List<CategoryItem> favorites);
  void removeMovie(Movie movie);
  BooleanResult<Boolean> clearAll();
  /**
   * putValue keeps a value already stored for that config type, while setValue overwrites it.
   * LocalDataStore stores both under "config:" plus the type number.
   */
  void putValue(int configType, String configValue);
  void setValue(int configType, String configValue);
  String getUserAgent();
  void setUserAgent(String userAgent);
  String getExpire();
  void setExpire(String expire);
  String getTimeZone();
  void setTimeZone(String timeZone);
  String getPlayerApi();
  void setPlayerApi(String url);
  void setEpgApi(String url);
  Boolean getRememberLogin();
  void setRememberLogin(Boolean remember);
  void setActivationType(Boolean withCode);
  void setActiveCode(String code);
  String getParentalPassword();
  void setParentalPassword(String password);
  /**
   * Four separate player choices, so live, movies, series and TV archive can each use a different
   * player.
   */
  int getPlayerLive();
  int getPlayerMovies();
  int getPlayerSeries();
  int getPlayerTvArchive();
  /**
   * These read the flags that setItemFlag turns on and off for the same id and type.
   */
  Boolean isFavorite(String id, int type);
  Boolean isLocked(String id, int type);
  /**
   * on=true adds the flag and false removes it. In LocalDataStore the flags form a set, so
   * repeating either call changes nothing.
   */
  void setItemFlag(ItemFlag flag, boolean on, String id, int type);
}
