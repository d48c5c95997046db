/*
 * Handles each incoming push message. The data map is parsed into an FcmObject, and the payload is
 * narrowed by language. A message is kept only if it has a payload and its id is not already in
 * the on-disk message list. A new message is time-stamped, shown as a notification, appended to
 * the list and written back. A receipt is then posted to the server; if that request fails, a
 * pending "received" entry is saved so it can be sent later. Finally, the visible fragment of the
 * current activity is refreshed with the updated list.
 */
package com.melvonor.melvonor.endpoint.fcm;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;

import com.melvonor.melvonor.DialogActivity;
import com.melvonor.melvonor.login.utils.SessionPrefs;
import com.melvonor.melvonor.utils.AppUtils;
import com.melvonor.melvonor.utils.CategoryFilter;
import com.melvonor.melvonor.utils.cache.JsonDiskCache;
import com.melvonor.melvonor.utils.config.Config;
import com.melvonor.melvonor.utils.helpers.FcmMessageStore;
import com.melvonor.melvonor.utils.helpers.NavigationHelper;
import com.melvonor.melvonor.utils.notification.NotificationHelper;
import com.melvonor.melvonor.utils.notification.NotificationModel;
import com.melvonor.appschov2.escrennes.R;
import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.google.gson.reflect.TypeToken;

import java.io.IOException;
import java.lang.reflect.Type;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * Service qui reçois les notifications du FCM
 */
public class MyFcmListenerService extends FirebaseMessagingService {

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        Map data = remoteMessage.getData();
        FcmObject fcmObject;
        try {
            Gson gson = new Gson();
            // Gson parses the string form of the data map; a syntax error falls back to an empty
            // object whose payload is empty, so nothing further happens.
            fcmObject = gson.fromJson(data.toString(), FcmObject.class);
        } catch (JsonSyntaxException e) {
            fcmObject = new FcmObject();
        }

        // Runs before the payload check, so whatever it leaves in the payload list decides whether
        // the message is stored and shown.
        CategoryFilter.applyLanguage(fcmObject, Locale.getDefault().getLanguage(), getApplicationContext().getString(R.string.trad_default_lang));

        List<FcmObject> fcmObjectList = null;
        // A message with no payload entries is dropped entirely: it is not stored, not shown and
        // not acknowledged.
        if (fcmObject.getPayload().size() > 0) {
            Type listType = new TypeToken<List<FcmObject>>() {
            }.getType();

            try {
                // A read failure is only logged and leaves the list null, which the next step
                // turns into an empty list, so the message is then treated as new.
                fcmObjectList = new JsonDiskCache(getApplicationContext(), FcmMessageStore.getFcmKey(), true).read(FcmMessageStore.getFcmKey(), listType);
            } catch (IOException e) {
                e.printStackTrace();
            }

            if (fcmObjectList == null)
                fcmObjectList = new ArrayList<>();

            boolean alreadyStored = false;

            // Matches on getId, so a message with no id (-1) counts as already stored whenever a
            // stored entry also lacks an id.
            for (FcmObject object : fcmObjectList) {
                if (object.getId().equals(fcmObject.getId())) {
                    alreadyStored = true;
                    break;
                }
            }

            if (!alreadyStored) {

                // Fetched here so the asynchronous failure callback below can capture it.
                SharedPreferences prefs = getApplicationContext().getSharedPreferences("messaging", Context.MODE_PRIVATE);

                SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());

                // The date and received flag are set before the notification is built and before
                // the message is stored, so both carry them.
                fcmObject.setDateReceived(simpleDateFormat.format(new Date()));
                fcmObject.setReceived(true);

                NotificationHelper helper = new NotificationHelper(getApplicationContext());
                NotificationModel model = buildNotification(fcmObject);
                helper.showNotification(model);

                fcmObjectList.add(fcmObject);

                // The list is reassigned because the prepared result is the one written to disk
                // and passed to the fragment refresh.
                fcmObjectList = CategoryFilter.prepareForStorage(fcmObjectList);

                try {
                    new JsonDiskCache(getApplicationContext(), FcmMessageStore.getFcmKey(), true).write(FcmMessageStore.getFcmKey(), fcmObjectList);
                } catch (IOException e) {
                    e.printStackTrace();
                }

                // Copied to a final local so the callback can record the pending receipt.
                final int id = fcmObject.getId();
                // For example, with a store name S and id 7, the base is S/receipt/7/ and the
                // "received" path resolves to S/receipt/7/received.
                String baseUrl = new FcmMessageStore().getStoreName(getApplicationContext()) + "/receipt/" + fcmObject.getId() + "/";

                final PostInterface postInterface = new Retrofit.Builder().baseUrl(baseUrl).addConverterFactory(GsonConverterFactory.create()).build().create(PostInterface.class);
                Call<ResponseBody> call = postInterface.postReceived(SessionPrefs.getIdToken(getApplicationContext()));
                // Runs asynchronously after the disk write. An HTTP error status still arrives in
                // onResponse, which does nothing, so only a failure reported through onFailure is
                // queued.
                call.enqueue(new Callback<ResponseBody>() {
                    @Override
                    public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                    }

                    @Override
                    public void onFailure(Call<ResponseBody> call, Throwable t) {
                        FcmPendingStore.addPending(prefs, "received", id, null);
                    }
                });

                // Assumes the application object is a Config and that its current activity, when
                // one exists, is an AppCompatActivity.
                Config config = (Config) getApplicationContext();
                AppCompatActivity activity = (AppCompatActivity) config.getCurrentActivity();
                if (activity != null) {
                    Fragment fragment = AppUtils.findVisibleFragment(activity);
                    if (fragment != null) {
                        new NavigationHelper().updateFragmentsWithList(fragment, activity, getApplicationContext(), fcmObjectList);
                    }
                }
            }
        }
    }

    /**
     * Requires a payload with at least one entry, because the title and content come from entry 0;
     * onMessageReceived calls it only after checking that the payload is not empty.
     */
    private NotificationModel buildNotification(FcmObject fcmObject) {
        int drawable;
        // Any type other than the two named ones, including the empty string from a missing type,
        // gets the message icon.
        switch (fcmObject.getType()) {

            case "multiplechoice":

                // Android N and later use the vector drawable, and older versions use the other
                // icon.
                drawable = (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) ? R.drawable.ic_list_white_vector_24dp : R.drawable.ic_list_white_24dp;

                break;

            case "openquestion":
                drawable = (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) ? R.drawable.ic_mode_edit_white_vector_24dp : R.drawable.ic_mode_edit_white_24dp;
                break;

            case "simple":
            default:
                drawable = (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) ? R.drawable.ic_message_white_vector_24dp : R.drawable.ic_message_white_24dp;
        }

        Intent intent = new Intent(getApplicationContext(), DialogActivity.class);
        intent.putExtra(FcmMessageStore.getFcmTag(), fcmObject);

        // The request code and the notification id are both the message id plus 4; for example, id
        // 7 gives 11 and a missing id gives 3. FLAG_UPDATE_CURRENT replaces the extras of an
        // existing matching pending intent.
        PendingIntent pendingIntent = PendingIntent.getActivity(getApplicationContext(), fcmObject.getId() + 4, intent, PendingIntent.FLAG_UPDATE_CURRENT);

        NotificationModel model = new NotificationModel();
        model.setId(fcmObject.getId() + 4);
        model.setObject(fcmObject);
        model.setTitle(fcmObject.getPayload().get(0).getTitle());
        model.setContent(fcmObject.getPayload().get(0).getContent());
        model.setDrawable(drawable);
        model.setType(fcmObject.getType());
        model.setChannelId("Messaging");
        model.setChannelName("Messaging");
        model.setPendingIntent(pendingIntent);

        return model;
    }
}
