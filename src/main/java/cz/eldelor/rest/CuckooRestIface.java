/*
 * Declares the HTTP calls as a Retrofit interface that Retrofit turns into an implementation from
 * the annotations. Each method returns a parsed result rather than taking a callback, so each call
 * blocks its caller, such as a loader's worker thread. Most bodies go through the configured
 * converter via Body, while register, VOD purchase and the watching report are sent as form
 * fields. DELETEWithBody lets deleteSeriesFavorite send a body with its DELETE.
 */
package cz.eldelor.rest;

import cz.eldelor.model.rest.request.DELETESeriesFavorite;
import cz.eldelor.model.rest.request.POSTAddDeviceRequest;
import cz.eldelor.model.rest.request.POSTChannelOrder;
import cz.eldelor.model.rest.request.POSTCheckPasswordRequest;
import cz.eldelor.model.rest.request.POSTLastSelectedEpisode;
import cz.eldelor.model.rest.request.POSTLogin;
import cz.eldelor.model.rest.request.POSTPlayTokenRequest;
import cz.eldelor.model.rest.request.POSTRemote;
import cz.eldelor.model.rest.request.POSTSeriesFavorite;
import cz.eldelor.model.rest.request.POSTUpdateDevice;
import cz.eldelor.model.rest.response.GETCarousel;
import cz.eldelor.model.rest.response.GETChannel;
import cz.eldelor.model.rest.response.GETContract;
import cz.eldelor.model.rest.response.GETDevice;
import cz.eldelor.model.rest.response.GETDeviceState;
import cz.eldelor.model.rest.response.GETEpg;
import cz.eldelor.model.rest.response.GETEpisode;
import cz.eldelor.model.rest.response.GETGenres;
import cz.eldelor.model.rest.response.GETLocationInfo;
import cz.eldelor.model.rest.response.GETNews;
import cz.eldelor.model.rest.response.GETRecording;
import cz.eldelor.model.rest.response.GETRecordingStats;
import cz.eldelor.model.rest.response.GETTvSerie;
import cz.eldelor.model.rest.response.GETVod;
import cz.eldelor.model.rest.response.GETWatching;
import cz.eldelor.model.rest.response.POSTAddDevice;
import cz.eldelor.model.rest.response.POSTDevice;
import cz.eldelor.model.rest.response.POSTLoginResponse;
import cz.eldelor.model.rest.response.POSTPlayToken;
import cz.eldelor.model.rest.response.POSTRegister;
import cz.eldelor.model.rest.response.POSTVodBuy;
import cz.eldelor.model.rest.response.POSTWatching;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;
import java.util.List;
import java.util.Map;

import retrofit.client.Response;
import retrofit.http.Body;
import retrofit.http.DELETE;
import retrofit.http.Field;
import retrofit.http.FieldMap;
import retrofit.http.FormUrlEncoded;
import retrofit.http.GET;
import retrofit.http.POST;
import retrofit.http.Path;
import retrofit.http.Query;
import retrofit.http.RestMethod;

/**
 * The REST API, one method per call the loaders make. Paths are relative to ApiConfig.API_URL.
 * Error bodies are read as the declared return type (RetrofitError.getBody), so the types of
 * postLogin, postPlayToken and updateDevice also fix how their error bodies are parsed.
 */
public interface CuckooRestIface {

    /**
     * DELETE that carries a JSON body; Retrofit's own DELETE may not have one.
     */
    @Target(ElementType.METHOD)
    @Retention(RetentionPolicy.RUNTIME)
    @RestMethod(value = "DELETE", hasBody = true)
    @interface DELETEWithBody {
        /**
         * Relative path of the call, read the same way as the value of Retrofit's own method
         * annotations.
         */
        String value();
    }

    // session and devices
    @FormUrlEncoded
    @POST("/register")
    POSTRegister postRegister(@Field("sn") String deviceId, @Field("model") String model, @Field("os_version") String osVersion,
                              @Field("app_version") String appVersion, @Field("device_type") String deviceType, @Field("serial") String serial);

    /**
     * The login object becomes the request body through the configured converter.
     */
    @POST("/login")
    POSTLoginResponse postLogin(@Body POSTLogin login);

    @GET("/contracts")
    List<GETContract> getContractList();

    @POST("/devices")
    POSTAddDevice postAddDevice(@Body POSTAddDeviceRequest request);

    @GET("/devices")
    GETDevice[] getDevices();

    /**
     * The id fills the {id} path segment; the device update is sent as a POST with a body.
     */
    @POST("/devices/{id}")
    POSTDevice updateDevice(@Path("id") long deviceId, @Body POSTUpdateDevice device);

    @DELETE("/devices/{id}")
    String deleteDevice(@Path("id") long deviceId);

    @GET("/devices/{id}/state")
    GETDeviceState getDeviceState(@Path("id") long deviceId);

    /**
     * The Void return type means no result is read from the response body.
     */
    @POST("/devices/{id}/remote")
    Void postRemote(@Path("id") long deviceId, @Body POSTRemote remote);

    // channels and EPG
    @GET("/channels")
    GETChannel[] getChannels();

    @POST("/channels/order")
    POSTChannelOrder channelOrder(@Body POSTChannelOrder order);

    /**
     * channelIds are joined with commas; start and end are Unix seconds.
     */
    @GET("/epg")
    GETEpg[] getEpg(@Query("channels") String channelIds, @Query("start") long start, @Query("end") long end);

    @GET("/epg/{id}")
    GETEpg getEpgDetail(@Path("id") long epgId);

    @GET("/carousel/tv")
    GETCarousel[] getCarouselTV();

    @GET("/carousel/kino")
    GETCarousel[] getCarouselKino();

    // recordings, keyed by the EPG program id
    @GET("/recordings")
    GETRecording[] getRecordings();

    @GET("/recordings/stats")
    GETRecordingStats getRecordingStats();

    /**
     * The path id is the EPG program id, the same kind of id that getEpgDetail takes.
     */
    @POST("/recordings/{id}")
    String postRecording(@Path("id") int epgId);

    @DELETE("/recordings/{id}")
    String deleteRecording(@Path("id") int epgId);

    // playback
    @POST("/playtoken")
    POSTPlayToken postPlayToken(@Body POSTPlayTokenRequest request);

    /**
     * Returns the raw Response, so no body is converted; the caller only uses the outcome of the
     * request.
     */
    @POST("/password/check")
    Response checkPassword(@Body POSTCheckPasswordRequest request);

    // cinema
    @GET("/vod")
    List<GETVod> getVod(@Query("category") String category, @Query("subcategory") String subcategory, @Query("adult") Boolean adultFilter);

    @GET("/vod/recommended")
    GETVod[] getVodRecomended();

    @GET("/vod/genres")
    GETGenres[] getGenres();

    @FormUrlEncoded
    @POST("/vod/{id}/buy")
    POSTVodBuy postVodBuy(@Path("id") int vodId, @Field("ticket") String ticket);

    // series
    @GET("/series")
    GETTvSerie[] getSeries();

    @GET("/series/{id}")
    GETTvSerie getSerie(@Path("id") int serieId);

    @GET("/series/{id}/episodes")
    List<GETEpisode> getEpisodes(@Path("id") int seriesId);

    @POST("/series/favorite")
    POSTSeriesFavorite postSeriesFavorite(@Body POSTSeriesFavorite favorite);

    /**
     * Uses DELETEWithBody rather than Retrofit's DELETE so the favorite object can travel as the
     * request body.
     */
    @DELETEWithBody("/series/favorite")
    DELETESeriesFavorite deleteSeriesFavorite(@Body DELETESeriesFavorite favorite);

    @POST("/series/last-selected-episode")
    POSTLastSelectedEpisode postLastSelectedEpisode(@Body POSTLastSelectedEpisode episode);

    // home
    @GET("/watching")
    GETWatching[] getWatching();

    @FormUrlEncoded
    @POST("/watching")
    POSTWatching postWatching(@FieldMap Map<String, String> watching);

    @GET("/news")
    GETNews[] getNews();

    @GET("/location/current")
    GETLocationInfo getCurrentLocationInfo();

    /**
     * The response body is read as a plain String.
     */
    @GET("/location/current/dayname")
    String getCurrentDayname();
}
