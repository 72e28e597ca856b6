/*
 * Holds an account response read by Gson. Each field maps a snake_case JSON key through
 * @SerializedName, and @Expose marks it for Gson instances built to skip unannotated fields. The
 * getters return the parsed values unchanged, except for the two noted below.
 */
package app.account;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class AccountInfo {

    @SerializedName("status")
    @Expose
    public Integer status;
    @SerializedName("message")
    @Expose
    public String message;
    @Expose
    @SerializedName("update_url")
    public String updateUrl;
    /**
     * Unlike the other fields, token is private, so getToken is the only way to read it.
     */
    @SerializedName("token")
    @Expose
    private String token;
    @Expose
    @SerializedName("apk_ver_code")
    public String apkVerCode;
    @Expose
    @SerializedName("user_agent")
    public String userAgent;
    @Expose
    @SerializedName("host")
    public String host;

    @Expose
    @SerializedName("username")
    public String username;
    @Expose
    @SerializedName("password")
    public String password;
    @Expose
    @SerializedName("player_api")
    public String playerApi;
    @Expose
    @SerializedName("epg_api")
    public String epgApi;
    @Expose
    @SerializedName("expire")
    public String expire;
    @Expose
    @SerializedName("timezone")
    public String timezone;

    public String getApkVerCode() {
        // A missing or empty version code falls back to "1", so callers always get a non-empty
        // string. A value such as "0" passes through unchanged.
        if (apkVerCode == null || apkVerCode.isEmpty())
            return "1";

        return apkVerCode;
    }

    public String getEpgApi() {
        return epgApi;
    }

    public String getExpire() {
        return expire;
    }

    public String getHost() {
        return host;
    }

    public String getMessage() {
        return message;
    }

    public String getPassword() {
        return password;
    }

    public String getPlayerApi() {
        return playerApi;
    }

    public Integer getStatus() {
        return status;
    }

    public String getTimezone() {
        return timezone;
    }

    public String getToken() {
        return token;
    }

    public String getUpdateUrl() {
        return updateUrl;
    }

    /**
     * Returns a fixed name, not a value from the parsed response.
     */
    public String getAppName() {
        return "TopTv V2";
    }

    public String getUsername() {
        return username;
    }
}
