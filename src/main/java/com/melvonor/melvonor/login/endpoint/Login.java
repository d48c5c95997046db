/*
 * Retrofit interface for a single GET to login that sends the id, the password and the school as
 * request headers.
 */
package com.melvonor.melvonor.login.endpoint;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Header;

public interface Login {

    @GET("login")
    Call<LoginModel> getLogin(@Header("X-Melvonor-Id") String id, @Header("X-Melvonor-Token") String password, @Header("X-Melvonor-School") String school);

}
