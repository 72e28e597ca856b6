/*
 * Puts one OkHttp client with a shared interceptor and one Gson parser in front of the panel's
 * endpoints. Each fetch method posts its JSON body through post; the short EPG instead builds a
 * GET URL. Both paths end in call, which runs the request synchronously and parses the body into
 * the requested type. These methods therefore block, and the view models call them from their own
 * threads.
 */
package o6;

import app.account.AccountInfo;

import app.model.MovieDetails;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.quanotec.panel.PanelClient;

import e6.Favorite;
import e6.PlaylistItem;
import e6.Series;
import e6.SeriesInfo;

import epg.EpgResponse;

import model.CategoryItem;
import model.Channel;
import model.MovieInfo;

import okhttp3.HttpUrl;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import settings.SettingsStore;

import w7.ApiResult;

import java.lang.reflect.Type;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

/**
 * The panel API. Each JSONObject call posts the body to the panel URL of the settings and parses
 * the JSON answer; the short EPG is a GET on the account's player API. Every request goes through
 * PanelClient.decorate and every response to PanelClient.received. A failure comes back as an
 * ApiResult error: the answer's "message" when it has one, else what went wrong.
 */
public class RemoteService {
    private static final MediaType JSON = MediaType.get("application/json; charset=utf-8");

    private final SettingsStore settings;
    private final Gson gson = new Gson();
    /**
     * The interceptor sees every call of this client, so the decorated request is what gets sent,
     * and each response is reported before its body is read.
     */
    private final OkHttpClient client = new OkHttpClient.Builder()
            .addInterceptor(chain -> {
                Response response = chain.proceed(PanelClient.decorate(chain.request()));
                PanelClient.received(response);
                return response;
            })
            .build();

    public RemoteService(SettingsStore settings) {
        this.settings = settings;
    }

    public ApiResult<List<Channel>> fetchChannels(JSONObject data) {
        // The anonymous TypeToken keeps the generic list type at run time, so Gson builds Channel
        // objects rather than maps.
        return post(data, new TypeToken<List<Channel>>() {}.getType());
    }

    public ApiResult<List<Favorite>> fetchTvGuide(JSONObject data) {
        return post(data, new TypeToken<List<Favorite>>() {}.getType());
    }

    public ApiResult<List<MovieDetails>> fetchMovieInfo(JSONObject data) {
        return post(data, new TypeToken<List<MovieDetails>>() {}.getType());
    }

    public ApiResult<List<CategoryItem>> fetchVodCategories(JSONObject data) {
        return post(data, new TypeToken<List<CategoryItem>>() {}.getType());
    }

    public ApiResult<List<SeriesInfo>> fetchSeasons(JSONObject data) {
        return post(data, new TypeToken<List<SeriesInfo>>() {}.getType());
    }

    public ApiResult<List<Series>> fetchSeries(JSONObject data) {
        return post(data, new TypeToken<List<Series>>() {}.getType());
    }

    public ApiResult<List<CategoryItem>> fetchLiveCategories(JSONObject data) {
        return post(data, new TypeToken<List<CategoryItem>>() {}.getType());
    }

    public ApiResult<MovieInfo> fetchSeriesInfo(JSONObject data) {
        return post(data, MovieInfo.class);
    }

    public ApiResult<List<PlaylistItem>> fetchPlaylist(JSONObject data) {
        return post(data, new TypeToken<List<PlaylistItem>>() {}.getType());
    }

    public ApiResult<AccountInfo> fetchAccountInfo(JSONObject data) {
        return post(data, AccountInfo.class);
    }

    /** GETs url (the player API) with the query parameters. */
    public ApiResult<EpgResponse> fetchShortEpg(Map<String, String> queryParams, String url) {
        try {
            // HttpUrl.get throws IllegalArgumentException on a malformed url, and the catch below
            // turns that into an error result.
            HttpUrl.Builder target = HttpUrl.get(url).newBuilder();
            // addQueryParameter encodes each key and value, so callers pass them unencoded.
            for (Map.Entry<String, String> param : queryParams.entrySet())
                target.addQueryParameter(param.getKey(), param.getValue());
            return call(new Request.Builder().url(target.build()).build(), EpgResponse.class);
        } catch (RuntimeException e) {
            return ApiResult.error(e.getMessage());
        }
    }

    private <T> ApiResult<T> post(JSONObject data, Type type) {
        try {
            RequestBody body = RequestBody.create(data.toString(), JSON);
            // The settings are asked for the server URL on every post, not once at construction.
            return call(new Request.Builder().url(settings.getServerUrl()).post(body).build(), type);
        } catch (RuntimeException e) {
            return ApiResult.error(e.getMessage());
        }
    }

    private <T> ApiResult<T> call(Request request, Type type) {
        // try-with-resources closes the response and its body on every path.
        try (Response response = client.newCall(request).execute()) {
            String body = response.body().string();
            // Any 2xx body goes straight to Gson. A syntax error lands in the outer catch, and an
            // empty body parses to null, so a success can carry null data.
            if (response.isSuccessful()) return ApiResult.success(gson.fromJson(body, type));
            try {
                return ApiResult.error(new JSONObject(body).getString("message"));
            } catch (Exception e) {
                // Reached when the error body is not JSON or has no message; for example, a plain
                // 502 page gives "HTTP 502".
                return ApiResult.error("HTTP " + response.code());
            }
        } catch (Exception e) {
            return ApiResult.error(e.getMessage());
        }
    }
}
