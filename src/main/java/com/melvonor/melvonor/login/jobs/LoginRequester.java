/*
 * Sends the stored credentials to the login endpoint again and, on success, writes the returned
 * whoami fields to SessionPrefs and re-subscribes the push topics for the user's groups.
 * performLogin builds Retrofit on the app's HTTP client, reads the id and password from
 * SessionPrefs and the school from AppDefaults, then enqueues the call, so the result arrives
 * later in the callback and not before performLogin returns. Extending ContextWrapper gives it the
 * application context of the context it was built with.
 */
package com.melvonor.melvonor.login.jobs;

import android.content.Context;
import android.content.ContextWrapper;

import com.melvonor.melvonor.AppDefaults;
import com.melvonor.melvonor.login.endpoint.Login;
import com.melvonor.melvonor.login.endpoint.LoginModel;
import com.melvonor.melvonor.login.utils.SessionPrefs;
import com.melvonor.melvonor.utils.HttpClients;
import com.melvonor.melvonor.utils.helpers.DefaultEndpointProvider;
import com.melvonor.melvonor.utils.helpers.SessionNavigator;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Set;

import okhttp3.Interceptor;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

public class LoginRequester extends ContextWrapper {

    private static final Integer LOGIN_ON_401 = 2;

    public LoginRequester(Context context) {
        super(context);
    }

    public void performLogin() {

        // Init Retrofit
        String URL = new DefaultEndpointProvider().resolvePath("");

        // Add OkHttpClient
        final Interceptor loginInterceptor = chain -> chain.proceed(chain.request());

        // Retrofit client
        final Retrofit retrofit = new Retrofit.Builder()
                .client(HttpClients.createAppClient(getApplicationContext(), "whoami").newBuilder().addInterceptor(loginInterceptor).build())
                .baseUrl(URL)
                .addConverterFactory(GsonConverterFactory.create())
                .build();
        final Login loginService = retrofit.create(Login.class);

        String id = SessionPrefs.getLoginId(getApplicationContext());
        String password = SessionPrefs.getPassword(getApplicationContext());
        String school = AppDefaults.school;

        loginService.getLogin(id, password, school).enqueue(new Callback<LoginModel>() {
            @Override
            public void onResponse(Call<LoginModel> call, Response<LoginModel> response) {
                // Only a 2xx response saves; among failures only 401 acts, so a 403 or a 500
                // changes nothing stored.
                if (response.isSuccessful()) {
                    saveSession(response);
                } else {
                    if (response.code() == 401) {
                        // Credentials rejected: reset the session
                        new SessionNavigator().resetAndRestart(getApplicationContext(), false);
                    }
                }
            }

            @Override
            public void onFailure(Call<LoginModel> call, Throwable throwable) {
                // This code would be executed in case of failure. For example, if user not connected to internet
            }
        });

    }

    /**
     * Stores the whoami fields of a successful login and subscribes the push topics of its groups.
     */
    public void saveSession(Response<LoginModel> response) {
        SessionPrefs.saveIdToken(getApplicationContext(), response.body().getResponse().getIdToken());
        SessionPrefs.saveCampus(getApplicationContext(), response.body().getResponse().getCampus());
        SessionPrefs.saveServerId(getApplicationContext(), response.body().getResponse().getServerId());
        SessionPrefs.saveSchool(getApplicationContext(), response.body().getResponse().getSchool());

        // Unsubscribing must come first because it reads the old stored groups and then clears the
        // whole PREF_FCM file; running it after subscribeGroups would erase the new set.
        SessionPrefs.unsubscribeGroups(getApplicationContext());
        Set<String> groups = new HashSet<>();
        // getGroups turns a missing list into an empty one, so both a missing and an empty list
        // skip addAll. Example: ["a","a"] becomes {a, all}, and an empty list becomes {all}.
        if (!response.body().getResponse().getGroups().equals(new ArrayList<>())) {
            groups.addAll(response.body().getResponse().getGroups());
        }
        // Every session subscribes to the all topic, even when the server sends no groups.
        groups.add("all");
        SessionPrefs.subscribeGroups(getApplicationContext(), groups);
    }

}
