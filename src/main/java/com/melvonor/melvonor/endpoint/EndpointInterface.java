package com.melvonor.melvonor.endpoint;

import com.melvonor.melvonor.endpoint.appschomap.model.Plan;
import com.melvonor.melvonor.endpoint.categories.adapter.CategoriesResponse;
import com.melvonor.melvonor.endpoint.facebookfeed.FacebookEndpoint;
import com.melvonor.melvonor.endpoint.planning.PlanningEndpoint;
import com.melvonor.melvonor.endpoint.twitterfeed.TwitterEndpoint;
import com.melvonor.melvonor.endpoint.headerwhoami.HeaderWhoamiEndpoint;
import com.melvonor.melvonor.endpoint.videos.YoutubeEndpoint;
import com.google.gson.JsonObject;

import java.util.List;

import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.Header;
import retrofit2.http.Headers;
import retrofit2.http.POST;

/**
 * Retrofit endpoints for the web service; every call sends its credentials and context as
 * X-Melvonor-* headers rather than as query parameters.
 */
public interface EndpointInterface {

    /**
     * The first parameter goes into X-Melvonor-Id and the second into X-Melvonor-Token.
     */
    @GET("twitter")
    Call<TwitterEndpoint> getTwitterPosts(@Header("X-Melvonor-Id") String id, @Header("X-Melvonor-Token") String token);

    @GET("facebook")
    Call<FacebookEndpoint> getFacebookPosts(@Header("X-Melvonor-Id") String id, @Header("X-Melvonor-Token") String token);

    @GET("youtube")
    Call<YoutubeEndpoint> getYoutubeVideos(@Header("X-Melvonor-Id") String id, @Header("X-Melvonor-Token") String token);

    /**
     * The body is sent as JSON; the raw ResponseBody is returned so the caller decides how to read
     * it.
     */
    @Headers("Content-Type: application/json")
    @POST("subscribe")
    Call<ResponseBody> postForm(
            @Header("X-Melvonor-Token") String idToken,
            @Header("X-Melvonor-Timestamp") String timestamp,
            @Body JsonObject jsonObject);

    /**
     * Id and token as in getTwitterPosts; school, campus and serverId select which planning is
     * returned.
     */
    @GET("planning")
    Call<PlanningEndpoint> getPlanning(
            @Header("X-Melvonor-Id") String id,
            @Header("X-Melvonor-Token") String token,
            @Header("X-Melvonor-School") String school,
            @Header("X-Melvonor-Campus") String campus,
            @Header("X-Melvonor-ServerId") String serverId);

    @GET("knowledgebase")
    Call<List<CategoriesResponse>> getCategories(@Header("X-Melvonor-IdToken") String idToken);

    /**
     * Same path as getCategories; the extra X-Melvonor-ProfilesID header narrows the categories to
     * the given profiles.
     */
    @GET("knowledgebase")
    Call<List<CategoriesResponse>> getCategoriesV2(@Header("X-Melvonor-IdToken") String idToken,
                                                   @Header("X-Melvonor-ProfilesID") String categories);

    /**
     * Used by PlanLoader during background sync with the session id token.
     */
    @GET("locations")
    Call<List<Plan>> getLocation(@Header("X-Melvonor-IdToken") String idToken);

    /**
     * Id and token as in getTwitterPosts; the timestamp travels with the token, as in postForm.
     */
    @GET("login")
    Call<HeaderWhoamiEndpoint> getWhoami(@Header("X-Melvonor-Id") String id,
                                         @Header("X-Melvonor-Token") String token,
                                         @Header("X-Melvonor-Timestamp") String timestamp,
                                         @Header("X-Melvonor-Url") String url,
                                         @Header("X-Melvonor-School") String school
    );
}
