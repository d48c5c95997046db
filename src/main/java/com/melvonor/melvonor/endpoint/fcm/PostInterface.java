/*
 * Declares the Retrofit calls posted under a per-message base URL, each sending the session token
 * in a header.
 */
package com.melvonor.melvonor.endpoint.fcm;

import com.google.gson.JsonObject;

import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.Header;
import retrofit2.http.Headers;
import retrofit2.http.POST;

public interface PostInterface {

    @Headers("Content-Type: application/json")
    @POST("./")
    Call<ResponseBody> postResponse(@Header("X-Melvonor-IdToken") String idToken, @Body JsonObject body);

    /**
     * Resolved relative to the base URL, which must end in "/" so this segment is appended rather
     * than replacing the last one.
     */
    @POST("received")
    Call<ResponseBody> postReceived(@Header("X-Melvonor-IdToken") String idToken);

    @POST("read")
    Call<ResponseBody> postRead(@Header("X-Melvonor-IdToken") String idToken);

}
