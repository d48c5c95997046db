/*
 * Fetches the locations list from the web service using the session's id token. Each time
 * loadPlans runs, it builds a fresh Retrofit client for the "locations" endpoint and executes the
 * call synchronously on the calling thread.
 */
package com.melvonor.melvonor.endpoint.appschomap.job;

import android.content.Context;
import android.content.ContextWrapper;

import com.melvonor.melvonor.endpoint.EndpointInterface;
import com.melvonor.melvonor.endpoint.appschomap.model.Plan;
import com.melvonor.melvonor.login.utils.SessionPrefs;
import com.melvonor.melvonor.utils.HttpClients;
import com.melvonor.melvonor.utils.helpers.DefaultEndpointProvider;

import java.io.IOException;
import java.util.List;

import okhttp3.OkHttpClient;

import retrofit2.Call;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

public class PlanLoader extends ContextWrapper {

    public PlanLoader(Context context){
        super(context);
    }

    public void loadPlans() {
        String baseUrl = (new DefaultEndpointProvider()).resolvePath("locations");
        OkHttpClient okClient = HttpClients.createAppClient(getApplicationContext(), "locations");
        Retrofit retrofit = new Retrofit.Builder() //permette di interfacciarsi con i service web.
                .baseUrl(baseUrl) //indirizzo WS
                .client(okClient)
                .addConverterFactory(GsonConverterFactory.create()).build();
        EndpointInterface endpoint = retrofit.create(EndpointInterface.class); //interfaccia wservice

        Call<List<Plan>> call = endpoint.getLocation(SessionPrefs.getIdToken(getApplicationContext()));
        try {
            // execute blocks on the network, so this must not run on the main thread; PlanSyncTask
            // calls it from doInBackground.
            call.execute();
        } catch (IOException | ArrayIndexOutOfBoundsException e){
            e.printStackTrace();
        }
    }

}
