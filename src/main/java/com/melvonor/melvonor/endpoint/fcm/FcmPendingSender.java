/*
 * Replays the queued read receipts, "received" receipts and answers stored as a JSON list under
 * "FCM" in the "messaging" preferences. The list is written there by FcmPendingStore. Each entry
 * is sent with a blocking Retrofit call, so sendPending must not run on the main thread, where
 * Android forbids network access. An entry is removed from storage when the server accepts it, and
 * an entry that fails stays queued for the next call.
 */
package com.melvonor.melvonor.endpoint.fcm;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import com.melvonor.melvonor.login.utils.SessionPrefs;
import com.melvonor.melvonor.utils.AppUtils;
import com.melvonor.melvonor.utils.helpers.FcmMessageStore;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.io.IOException;
import java.util.List;

import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * Synchronously sends pending messages (acknowledgement or replies) using Retrofit
 */
public class FcmPendingSender {

    /**
     * Send pending messages. This method does not use a callback and is therefore used to
     * synchronously send messages to the server.
     *
     * @param context Context
     * @return False if nothing was pending or the last send failed
     */
    public static boolean sendPending(Context context) {
        SharedPreferences sharedPreferences = context.getSharedPreferences("messaging", Context.MODE_PRIVATE);
        Gson gson = new Gson();
        boolean success = false;

        // A missing key yields "", which Gson parses to null. In that case nothing is sent and
        // false is returned.
        String json = sharedPreferences.getString("FCM", "");
        List<FcmSharedModel> queue = gson.fromJson(json, new TypeToken<List<FcmSharedModel>>() {
        }.getType());

        if (queue != null && !queue.isEmpty()) {
            // Set to true once there is work, then overwritten by every entry, so the result
            // reflects only the last entry sent. For example, a failed first entry followed by an
            // accepted second entry returns true.
            success = true;
            for (FcmSharedModel model : queue) {

                Log.d("SendData", String.valueOf(model.getId()));
                Call<ResponseBody> call;
                // Each entry gets its own Retrofit instance whose base URL is the full endpoint.
                // "received" and "read" use the same receipt path but call different PostInterface
                // methods.
                switch (model.getType()) {
                    case "received":
                        String urlReceived = new FcmMessageStore().getStoreName(context) + "/receipt/" + model.getId() + "/";
                        Retrofit retrofitReceived = new Retrofit.Builder()
                                .baseUrl(urlReceived)
                                .addConverterFactory(GsonConverterFactory.create())
                                .client(AppUtils.createHttpClient(context))
                                .build();
                        PostInterface clientReceived = retrofitReceived.create(PostInterface.class);
                        call = clientReceived.postReceived(
                                SessionPrefs.getIdToken(context));
                        break;
                    case "response":
                        String urlResponse = new FcmMessageStore().getStoreName(context) + "/response/" + model.getId() + "/";
                        Retrofit retrofitResponse = new Retrofit.Builder()
                                .baseUrl(urlResponse)
                                .addConverterFactory(GsonConverterFactory.create())
                                .client(AppUtils.createHttpClient(context))
                                .build();
                        PostInterface clientResponse = retrofitResponse.create(PostInterface.class);
                        call = clientResponse.postResponse(
                                SessionPrefs.getIdToken(context),
                                model.getResponse());
                        break;
                    case "read":
                        String urlRead = new FcmMessageStore().getStoreName(context) + "/receipt/" + model.getId() + "/";
                        Retrofit retrofitRead = new Retrofit.Builder()
                                .baseUrl(urlRead)
                                .addConverterFactory(GsonConverterFactory.create())
                                .client(AppUtils.createHttpClient(context))
                                .build();
                        PostInterface clientRead = retrofitRead.create(PostInterface.class);
                        call = clientRead.postRead(
                                SessionPrefs.getIdToken(context));
                        break;
                    default:
                        // An entry of any other type ends the pass at once with true. The entries
                        // after it are not sent this time.
                        return true;
                }

                try {
                    // Blocks until the server replies or the connection fails.
                    Response<ResponseBody> response = call.execute();
                    if (response.isSuccessful()) {
                        // removePending drops every stored entry with this id, whatever its type.
                        // It only changes the stored list, not this in-memory queue, so the loop
                        // still visits every entry read at the start.
                        FcmPendingStore.removePending(
                                sharedPreferences,
                                model);
                    }
                    success = response.isSuccessful();
                } catch (IOException e) {
                    e.printStackTrace();
                    success = false;
                }
            }
        }
        return success;
    }
}
