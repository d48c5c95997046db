package com.melvonor.melvonor.endpoint.fcm;

import android.content.SharedPreferences;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.List;

/**
 * Storage for messages still to send, so that they can be resent when sending failed.
 */
class FcmPendingStore {

    /**
     * Add an acknowledgement to send to shared preference.
     *
     * @param sharedPreferences SharedPreferences
     * @param typeOfAction      "read" or "response"
     * @param id                Id of the FCM object
     * @param data              Optional JSON payload
     */
    public static void addPending(SharedPreferences sharedPreferences,
                           String typeOfAction,
                           int id,
                           JsonObject data) {
        FcmSharedModel entry = new FcmSharedModel(typeOfAction, id, data);
        Gson gson = new Gson();
        // The whole queue is one JSON array under the key "FCM"; an empty string means no queue
        // yet.
        String json = sharedPreferences.getString("FCM", "");

        List<FcmSharedModel> queue;
        if (!json.isEmpty()) {
            queue = gson.fromJson(json, new TypeToken<List<FcmSharedModel>>() {
            }.getType());
        } else {
            queue = new ArrayList<>();
        }

        // Entries are only appended; the same id can be queued more than once.
        queue.add(entry);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        json = gson.toJson(queue);

        editor.putString("FCM", json);
        editor.apply();
    }

    /**
     * Remove the acknowledgement from shared preference after it has been sent.
     *
     * @param sharedPreferences SharedPreferences
     * @param fcmSharedModel    FcmSharedModel that was sent
     */
    public static void removePending(SharedPreferences sharedPreferences,
                              FcmSharedModel fcmSharedModel) {
        Gson gson = new Gson();
        String json = sharedPreferences.getString("FCM", "");
        // Throws on an absent or empty queue, since fromJson of "" returns null.
        List<FcmSharedModel> queue = gson.fromJson(json, new TypeToken<List<FcmSharedModel>>() {
        }.getType());

        for (int i = 0; i < queue.size(); i++) {
            // Matches by id only, so a read and a response for one message are removed together.
            if (queue.get(i).getId() == fcmSharedModel.getId()) {
                // The index steps back, so the entry that moves into slot i is checked too.
                queue.remove(i--);
            }
        }

        SharedPreferences.Editor editor = sharedPreferences.edit();
        json = gson.toJson(queue);

        editor.putString("FCM", json);
        editor.apply();
    }
}
