/*
 * Implements SettingsStore on one private SharedPreferences file chosen by the caller. Apart from
 * getAppName, each getter reads a single key with a fixed default and each setter writes a single
 * key with apply, which updates the in-memory copy at once and writes to disk in the background.
 * Some accessor pairs share a key, so a value written through one is read back through the other.
 * The constructor seeds the player-type settings once per file, guarded by a marker flag.
 */
package settings;

import android.content.Context;
import android.content.SharedPreferences;

public class SharedPrefsStore implements SettingsStore {
    /**
     * Context.getSharedPreferences hands out one instance per file name within a process, so
     * stores built on the same name see each other's writes at once.
     */
    private final SharedPreferences prefs;

    public SharedPrefsStore(Context context, String fileName) {
        prefs = context.getSharedPreferences(fileName, Context.MODE_PRIVATE);
        // The marker makes the seeding run once per file. Example: on a fresh file live, movies
        // and series are set to 1 and the marker to true; if the user later stores 2 for live, the
        // next construction finds the marker and leaves the 2 in place. Values stored before the
        // marker existed are overwritten once.
        if (!prefs.getBoolean("TOPTV_EXO_DEFAULTS_V1", false)) {
            SharedPreferences.Editor editor = prefs.edit();
            editor.putInt("PREF_KEY_PLAYER_LIVE", 1);
            editor.putInt("PREF_KEY_PLAYER_MOVIES", 1);
            editor.putInt("PREF_KEY_PLAYER_SERIES", 1);
            editor.putBoolean("TOPTV_EXO_DEFAULTS_V1", true);
            // The marker and the three values go through one editor, so they are applied together.
            editor.apply();
        }
    }

    @Override
    public String getAppName() {
        // A constant; nothing is read from the file.
        return "TopTv V2";
    }

    @Override
    public String getHost() {
        // Null until setHost runs; the same key backs getBaseUrl.
        return prefs.getString("PREF_KEY_HOST", null);
    }

    @Override
    public void setHost(String host) {
        // Passing null to putString removes the key, so a later read gives the default again; the
        // other String setters behave the same way.
        prefs.edit().putString("PREF_KEY_HOST", host).apply();
    }

    @Override
    public String getMacAddress() {
        return prefs.getString("PREF_KEY_MAC_ADDRESS", null);
    }

    @Override
    public String getUsername() {
        return prefs.getString("PREF_KEY_USERNAME", null);
    }

    @Override
    public void setUsername(String username) {
        prefs.edit().putString("PREF_KEY_USERNAME", username).apply();
    }

    @Override
    public String getPassword() {
        return prefs.getString("PREF_KEY_PASSWORD", null);
    }

    @Override
    public void setPassword(String password) {
        prefs.edit().putString("PREF_KEY_PASSWORD", password).apply();
    }

    @Override
    public String getParentalPassword() {
        // With nothing stored, a fixed default password is returned rather than null.
        return prefs.getString("PREF_KEY_USER_PASSWORD", "12345");
    }

    @Override
    public void setParentalPassword(String password) {
        prefs.edit().putString("PREF_KEY_USER_PASSWORD", password).apply();
    }

    @Override
    public String getActiveCode() {
        return prefs.getString("PREF_KEY_ACTIVE_CODE", null);
    }

    @Override
    public void setActiveCode(String code) {
        // The same key is read by getCode.
        prefs.edit().putString("PREF_KEY_ACTIVE_CODE", code).apply();
    }

    @Override
    public String getExpire() {
        return prefs.getString("PREF_KEY_EXPIRE", null);
    }

    @Override
    public void setExpire(String expire) {
        prefs.edit().putString("PREF_KEY_EXPIRE", expire).apply();
    }

    @Override
    public String getTimeZone() {
        return prefs.getString("PREF_KEY_TIME_ZONE", null);
    }

    @Override
    public void setTimeZone(String timeZone) {
        prefs.edit().putString("PREF_KEY_TIME_ZONE", timeZone).apply();
    }

    @Override
    public String getPlayerApi() {
        return prefs.getString("PREF_KEY_PLAYER_API", null);
    }

    @Override
    public void setPlayerApi(String url) {
        prefs.edit().putString("PREF_KEY_PLAYER_API", url).apply();
    }

    @Override
    public void setEpgApi(String url) {
        prefs.edit().putString("PREF_KEY_EPG_API", url).apply();
    }

    @Override
    public void setToken(String token) {
        prefs.edit().putString("PREF_KEY_TOKEN", token).apply();
    }

    @Override
    public String getToken() {
        return prefs.getString("PREF_KEY_TOKEN", null);
    }

    @Override
    public void setUserAgent(String userAgent) {
        prefs.edit().putString("PREF_KEY_USER_AGENT", userAgent).apply();
    }

    @Override
    public int getPlayerLive() {
        // The default 1 matches the value the constructor seeds.
        return prefs.getInt("PREF_KEY_PLAYER_LIVE", 1);
    }

    @Override
    public void setPlayerLive(int type) {
        prefs.edit().putInt("PREF_KEY_PLAYER_LIVE", type).apply();
    }

    @Override
    public int getPlayerTvArchive() {
        // The TV archive type is not seeded by the constructor, but its default is also 1.
        return prefs.getInt("PREF_KEY_PLAYER_TV_ARCHIVE", 1);
    }

    @Override
    public void setPlayerTvArchive(int type) {
        prefs.edit().putInt("PREF_KEY_PLAYER_TV_ARCHIVE", type).apply();
    }

    @Override
    public int getPlayerMovies() {
        return prefs.getInt("PREF_KEY_PLAYER_MOVIES", 1);
    }

    @Override
    public void setPlayerMovies(int type) {
        prefs.edit().putInt("PREF_KEY_PLAYER_MOVIES", type).apply();
    }

    @Override
    public int getPlayerSeries() {
        return prefs.getInt("PREF_KEY_PLAYER_SERIES", 1);
    }

    @Override
    public void setPlayerSeries(int type) {
        prefs.edit().putInt("PREF_KEY_PLAYER_SERIES", type).apply();
    }

    @Override
    public Long getLiveUpdate() {
        // The stored long is boxed, so this never returns null; 0 means nothing was stored.
        return prefs.getLong("PREF_KEY_LIVE_UPDATE", 0L);
    }

    @Override
    public void setLiveUpdate(Long time) {
        // A null argument throws NullPointerException when unboxed for putLong; the same holds for
        // the other Long and Boolean setters.
        prefs.edit().putLong("PREF_KEY_LIVE_UPDATE", time).apply();
    }

    @Override
    public Long getMoviesUpdate() {
        return prefs.getLong("PREF_KEY_MOVIES_UPDATE", 0L);
    }

    @Override
    public void setMoviesUpdate(Long time) {
        prefs.edit().putLong("PREF_KEY_MOVIES_UPDATE", time).apply();
    }

    @Override
    public Long getSeriesUpdate() {
        return prefs.getLong("PREF_KEY_SERIES_UPDATE", 0L);
    }

    @Override
    public void setSeriesUpdate(Long time) {
        prefs.edit().putLong("PREF_KEY_SERIES_UPDATE", time).apply();
    }

    @Override
    public Boolean getActivationType() {
        // True when nothing is stored; isLoggedInWithCode reads the same key.
        return prefs.getBoolean("PREF_KEY_ACTIVATION_TYPE", true);
    }

    @Override
    public void setActivationType(Boolean withCode) {
        prefs.edit().putBoolean("PREF_KEY_ACTIVATION_TYPE", withCode).apply();
    }

    @Override
    public void setMacAddress(String mac) {
        prefs.edit().putString("PREF_KEY_MAC_ADDRESS", mac).apply();
    }

    @Override
    public void setSerialNumber(String serial) {
        prefs.edit().putString("PREF_KEY_SERIAL_NUMBER", serial).apply();
    }

    @Override
    public void setMessage(String message) {
        prefs.edit().putString("PREF_KEY_MESSAGE", message).apply();
    }

    @Override
    public Boolean getRunOnStartup() {
        // False when nothing is stored.
        return prefs.getBoolean("PREF_KEY_RUN_ON_STARTUP", false);
    }

    @Override
    public void setRunOnStartup(Boolean status) {
        prefs.edit().putBoolean("PREF_KEY_RUN_ON_STARTUP", status).apply();
    }

    @Override
    public String getUserAgent() {
        // Null until setUserAgent stores a value.
        return prefs.getString("PREF_KEY_USER_AGENT", null);
    }

    @Override
    public String getBaseUrl() {
        // The stream host that the login answer gave, the same value as getHost.
        return prefs.getString("PREF_KEY_HOST", null);
    }

    @Override
    public String getServerUrl() {
        // The panel API URL, set with setServerUrl. Null until one is set.
        return prefs.getString("PREF_KEY_SERVER_URL", null);
    }

    @Override
    public void setServerUrl(String serverUrl) {
        prefs.edit().putString("PREF_KEY_SERVER_URL", serverUrl).apply();
    }

    @Override
    public String getCode() {
        // The activation code, the same value as getActiveCode.
        return prefs.getString("PREF_KEY_ACTIVE_CODE", null);
    }

    @Override
    public Boolean isLoggedInWithCode() {
        // The activation type: true (also when nothing was stored) for a code login.
        return prefs.getBoolean("PREF_KEY_ACTIVATION_TYPE", true);
    }

    @Override
    public String getPin() {
        // The settings PIN that setPin stores; empty when none is set.
        return prefs.getString("PREF_KEY_PIN", "");
    }

    @Override
    public void setDeviceName(String deviceName) {
        prefs.edit().putString("PREF_KEY_PIN", deviceName).apply();
    }

    @Override
    public void setPin(String pin) {
        prefs.edit().putString("PREF_KEY_PIN", pin).apply();
    }

    @Override
    public Boolean getRememberLogin() {
        // False when nothing is stored, like the auto-play flag below.
        return prefs.getBoolean("PREF_KEY_REMEMBER_LOGIN", false);
    }

    @Override
    public void setRememberLogin(Boolean remember) {
        prefs.edit().putBoolean("PREF_KEY_REMEMBER_LOGIN", remember).apply();
    }

    @Override
    public Boolean isAutoPlay() {
        return prefs.getBoolean("PREF_KEY_AUTO_PLAY", false);
    }

    @Override
    public void setAutoPlay(Boolean autoPlay) {
        prefs.edit().putBoolean("PREF_KEY_AUTO_PLAY", autoPlay).apply();
    }

    @Override
    public String getDeviceId() {
        // Null until setDeviceId runs.
        return prefs.getString("PREF_KEY_DEVICE_ID", null);
    }

    @Override
    public void setDeviceId(String deviceId) {
        prefs.edit().putString("PREF_KEY_DEVICE_ID", deviceId).apply();
    }

    @Override
    public Long getExpiryTime() {
        // 0 when no expiry time is stored, as with the other Long getters.
        return prefs.getLong("PREF_KEY_EXPIRY_TIME", 0L);
    }

    @Override
    public void setExpiryTime(Long expiryTime) {
        prefs.edit().putLong("PREF_KEY_EXPIRY_TIME", expiryTime).apply();
    }

    @Override
    public Long getLastSync() {
        return prefs.getLong("PREF_KEY_LAST_SYNC", 0L);
    }

    @Override
    public void setLastSync(Long lastSync) {
        prefs.edit().putLong("PREF_KEY_LAST_SYNC", lastSync).apply();
    }

    @Override
    public Long getSessionId() {
        // 0 when nothing is stored under this key.
        return prefs.getLong("PREF_KEY_SESSION_ID", 0L);
    }

    @Override
    public int getLayoutMode() {
        // The int getters from here on default to 0 rather than 1.
        return prefs.getInt("PREF_KEY_LAYOUT_MODE", 0);
    }

    @Override
    public void setLayoutMode(int layoutMode) {
        prefs.edit().putInt("PREF_KEY_LAYOUT_MODE", layoutMode).apply();
    }

    @Override
    public int getRetryCount() {
        return prefs.getInt("PREF_KEY_RETRY_COUNT", 0);
    }

    @Override
    public void setRetryCount(int retries) {
        prefs.edit().putInt("PREF_KEY_RETRY_COUNT", retries).apply();
    }

    @Override
    public int getTimeout() {
        return prefs.getInt("PREF_KEY_TIMEOUT", 0);
    }

    @Override
    public void setTimeout(int timeout) {
        // The value is stored unchanged; no range is checked, so 0 or negative values are kept as
        // given.
        prefs.edit().putInt("PREF_KEY_TIMEOUT", timeout).apply();
    }

    @Override
    public int getVersionCode() {
        return prefs.getInt("PREF_KEY_VERSION_CODE", 0);
    }

    @Override
    public void setVersionCode(int versionCode) {
        prefs.edit().putInt("PREF_KEY_VERSION_CODE", versionCode).apply();
    }

    @Override
    public String getSortOrder() {
        // Null until a sort order is stored.
        return prefs.getString("PREF_KEY_SORT_ORDER", null);
    }

    @Override
    public void setSortOrder(String sortOrder) {
        prefs.edit().putString("PREF_KEY_SORT_ORDER", sortOrder).apply();
    }

    @Override
    public String getServerName() {
        // Null when no server name is stored.
        return prefs.getString("PREF_KEY_SERVER_NAME", null);
    }

    @Override
    public void setCacheKey(String cacheKey) {
        prefs.edit().putString("PREF_KEY_CACHE_KEY", cacheKey).apply();
    }

    @Override
    public void setDeviceKey(String deviceKey) {
        prefs.edit().putString("PREF_KEY_DEVICE_KEY", deviceKey).apply();
    }

    @Override
    public void setDeviceModel(String deviceModel) {
        prefs.edit().putString("PREF_KEY_DEVICE_MODEL", deviceModel).apply();
    }

    @Override
    public void setSecret(String secret) {
        prefs.edit().putString("PREF_KEY_SECRET", secret).apply();
    }

    @Override
    public void setLastLogin(Long lastLogin) {
        prefs.edit().putLong("PREF_KEY_LAST_LOGIN", lastLogin).apply();
    }

    @Override
    public void setNotifications(Boolean notifications) {
        // Written with apply like every other setter, so the disk write may finish after this
        // returns.
        prefs.edit().putBoolean("PREF_KEY_NOTIFICATIONS", notifications).apply();
    }
}
