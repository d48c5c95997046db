/*
 * Fetches the current planning over HTTP, compares it with an earlier copy, and reports changed
 * events as a notification and as an entry in the stored notification list. checkForUpdates builds
 * a Retrofit client, runs the planning call synchronously and hands the old and fresh plannings to
 * compareEvents. compareEvents matches events by uid, keeps only those starting in the future and
 * within thirty days, and sorts them into added, updated and deleted lists. If any list is
 * non-empty, they are grouped into an ObjectPlanningUpdate. buildNotification attaches that update
 * to a notification that opens DialogActivity, and storeInNotificationCenter saves it to the disk
 * cache.
 */
package com.melvonor.melvonor.endpoint.planning.job;

import android.app.PendingIntent;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.os.Build;

import com.melvonor.melvonor.DialogActivity;
import com.melvonor.melvonor.endpoint.EndpointInterface;
import com.melvonor.melvonor.endpoint.planning.adapter.PlanningResponse;
import com.melvonor.melvonor.endpoint.planning.PlanningEndpoint;
import com.melvonor.melvonor.notificationcenter.adapter.NotificationCenterModel;
import com.melvonor.melvonor.utils.HttpClients;
import com.melvonor.melvonor.utils.cache.JsonDiskCache;
import com.melvonor.melvonor.utils.helpers.DefaultEndpointProvider;
import com.melvonor.melvonor.utils.helpers.PlanningTabHelper;
import com.melvonor.melvonor.utils.notification.NotificationHelper;
import com.melvonor.melvonor.utils.notification.NotificationModel;
import com.melvonor.appschov2.escrennes.R;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.io.IOException;
import java.lang.reflect.Type;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

import okhttp3.OkHttpClient;

import retrofit2.Call;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * Extends ContextWrapper so the notifier can read strings, reach the application context and build
 * intents from the context it is given.
 */
public class PlanningUpdateNotifier extends ContextWrapper {

    private static final Integer NOTIFICATION_ID = 1;

    /**
     * Every parse in compareEvents shares this formatter, and SimpleDateFormat keeps state while
     * parsing, so one notifier should not run from two threads at once.
     */
    final SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss Z", Locale.getDefault());

    public PlanningUpdateNotifier(Context base) {
        super(base);
    }


    /**
     * Fetch the current planning and compare it with the given one
     */
    public void checkForUpdates(PlanningEndpoint planning) {

        String baseUrl = new DefaultEndpointProvider().resolvePath("");

        // Create OkHttp client
        OkHttpClient client = HttpClients.createAppClient(this.getApplicationContext(), "planning");

        // create Retrofit instance
        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl(baseUrl)
                .client(client)
                .addConverterFactory(GsonConverterFactory.create())
                .build();

        // get endpoint interface
        EndpointInterface service = retrofit.create(EndpointInterface.class);

        Call<PlanningEndpoint> planningEndpointCall = PlanningTabHelper.getPlanningCall(this, service);

        try {
            // execute blocks until the response arrives, so checkForUpdates must run off the main
            // thread; a network failure lands in the IOException handler and nothing is compared.
            Response<PlanningEndpoint> response = planningEndpointCall.execute();
            // A failed response or an empty old planning skips the comparison, so no notification
            // is raised when there is no earlier planning to compare.
            if (response.isSuccessful() && !planning.getPlanningList().isEmpty()) {
                // compare old and new planning events, showing a notification if necessary
                compareEvents(planning, response.body());
            }

        } catch (IOException e) {
            e.printStackTrace();
        }
    }


    /**
     * Counts whole days from now to calendar, ignoring the time of day; callers only pass a
     * calendar later than now. In the same year it subtracts days of year: day 100 to day 130 is
     * 30 and passes, while day 131 fails. Across a year end it adds the days left in now's year to
     * calendar's day of year: from day 354 of a 365-day year to day 15 gives 11 + 15 = 26, which
     * passes.
     */
    private boolean isWithinThirtyDays(Calendar now, Calendar calendar) {
        if (now.get(Calendar.YEAR) == calendar.get(Calendar.YEAR)) {
            //hours don't matter
            return !(calendar.get(Calendar.DAY_OF_YEAR) - now.get(Calendar.DAY_OF_YEAR) > 30);
        } else {
            // get last day of year
            int nowDay = now.get(Calendar.DAY_OF_YEAR);
            // Moving now to 31 December changes the caller's calendar; each caller builds a fresh
            // one per event and does not use it again afterwards.
            now.set(Calendar.MONTH, Calendar.DECEMBER);
            now.set(Calendar.DAY_OF_MONTH, 31);
            return !(now.get(Calendar.DAY_OF_YEAR) - nowDay + calendar.get(Calendar.DAY_OF_YEAR) > 30);
        }
    }

    /**
     * Compare 2 PlanningEndpoint objects.
     * Update, Add or Remove can be done on object.
     * Show a notification if updates occur.
     *
     * @param oldPlanning previous PlanningEndpoint
     * @param newPlanning PlanningEndpoint with fresh data
     */
    public void compareEvents(PlanningEndpoint oldPlanning, PlanningEndpoint newPlanning) {

        // A ParseException from any dtstart leaves the whole comparison, so one unreadable date
        // means no notification for this run.
        try {
            if (!oldPlanning.getPlanningList().isEmpty()) {

                List<PlanningResponse> newPlanningList = newPlanning.getPlanningList();
                List<PlanningResponse> oldPlanningList = oldPlanning.getPlanningList();
                List<PlanningResponse> planningListAdded = new ArrayList<>();
                // The three lists are passed to ObjectPlanningUpdate in the order updated, added,
                // deleted, which differs from their declaration order here.
                List<PlanningResponse> planningListToUpdate = new ArrayList<>();
                List<PlanningResponse> planningListDeleted = new ArrayList<>();

                //treat added or modified event
                for (PlanningResponse responseNew : newPlanningList) {

                    // Both calendars use the device zone; the future check compares instants,
                    // while the thirty-day count uses device-zone days.
                    Calendar calendarNow = Calendar.getInstance();
                    Calendar calendar = Calendar.getInstance();
                    calendar.setTimeInMillis(dateFormat.parse(responseNew.getDtstart()).getTime());
                    boolean isFound = false;
                    for (PlanningResponse responseOld : oldPlanningList) {
                        // Events are matched only by uid; the first old event with the same uid
                        // decides the outcome.
                        if (responseNew.getUid().equals(responseOld.getUid())) {
                            //only future events
                            if (calendar.getTime().after(calendarNow.getTime())) {
                                if (isWithinThirtyDays(calendarNow, calendar)) {
                                    // Any change in start, end, summary or location counts as an
                                    // update; the dates are compared as text, so the same instant
                                    // written with another offset also counts.
                                    if (!responseNew.getDtend().equals(responseOld.getDtend())
                                            || !responseNew.getDtstart().equals(responseOld.getDtstart())
                                            || !responseNew.getSummary().equals(responseOld.getSummary())
                                            || !responseNew.getLocation().equals(responseOld.getLocation())) {
                                        //update
                                        planningListToUpdate.add(responseNew);
                                    }
                                }
                            }
                            // Marked as found even when the event is past, too far ahead or
                            // unchanged, so it is never also reported as added.
                            isFound = true;
                            break;
                        }
                    }
                    if (!isFound) {
                        //added
                        if (calendar.getTime().after(calendarNow.getTime())) {
                            if (isWithinThirtyDays(calendarNow, calendar))
                                planningListAdded.add(responseNew);
                        }
                    }
                }

                //treat deleted event
                for (PlanningResponse responseOld : oldPlanningList) {

                    Calendar calendarNow = Calendar.getInstance();
                    Calendar calendar = Calendar.getInstance();
                    // Deleted events are dated by their old start, since they have no new one.
                    calendar.setTimeInMillis(dateFormat.parse(responseOld.getDtstart()).getTime());

                    boolean isFound = false;
                    for (PlanningResponse responseNew : newPlanningList) {
                        if (responseNew.getUid().equals(responseOld.getUid())) {
                            isFound = true;
                        }
                    }
                    if (!isFound) {
                        //deleted
                        if (calendar.getTime().after(calendarNow.getTime())) {
                            if (isWithinThirtyDays(calendarNow, calendar))
                                planningListDeleted.add(responseOld);
                        }
                    }
                }

                // With nothing to report the method returns before building an update, so neither
                // a notification nor a stored entry is made.
                if (planningListAdded.isEmpty() && planningListToUpdate.isEmpty() && planningListDeleted.isEmpty()) {
                    // No event has changed
                    return;
                }

                // Build notification based on new and old planning
                ObjectPlanningUpdate planningUpdate = new ObjectPlanningUpdate(
                        planningListToUpdate,
                        planningListAdded,
                        planningListDeleted);
                NotificationHelper notificationHelper = new NotificationHelper(this);
                // buildNotification also saves the update to the notification center before it
                // returns the model.
                notificationHelper.showNotification(buildNotification(planningUpdate));

            }
        } catch (ParseException e) {
            e.printStackTrace();
        }
    }

    private NotificationModel buildNotification(ObjectPlanningUpdate objectPlanningUpdate) {

        NotificationModel notificationModel = new NotificationModel();
        // Every planning notification uses this one id.
        notificationModel.setId(NOTIFICATION_ID);

        notificationModel.setObject(objectPlanningUpdate);

        // Content and title of notification
        String title = getString(R.string.planning_updated);
        notificationModel.setTitle(title);

        String content = getString(R.string.planning_updated_sentence);
        notificationModel.setContent(content);

        // drawable
        int drawable = (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) ?
                R.drawable.ic_event_white_vector_24dp :
                R.drawable.ic_event_white_24dp;
        // The vector icon is used from API 24 (N) on, and the bitmap icon on older versions.
        notificationModel.setDrawable(drawable);

        // Pending intent
        Intent intent = new Intent(this, DialogActivity.class);
        // The whole update travels in the intent as a Serializable extra under the planning key.
        intent.putExtra(PlanningTabHelper.getPlanningKey(), objectPlanningUpdate);
        // Reusing NOTIFICATION_ID as the request code with FLAG_UPDATE_CURRENT makes this the same
        // PendingIntent as any earlier one, with its extras replaced, so a tap opens the latest
        // update.
        notificationModel.setPendingIntent(PendingIntent.getActivity(this, NOTIFICATION_ID, intent, PendingIntent.FLAG_UPDATE_CURRENT));

        // Type
        notificationModel.setType("");

        // Channel id and countly
        notificationModel.setChannelId(getString(R.string.action_planning));
        notificationModel.setRecordCountly(getString(R.string.countly_notification_planning));

        // notification channel
        notificationModel.setChannelName(getString(R.string.action_planning));

        // The stored entry gets the same title and content as the notification, and one is saved
        // for each notification built.
        storeInNotificationCenter(objectPlanningUpdate, title, content);

        return notificationModel;
    }

    private void storeInNotificationCenter(ObjectPlanningUpdate planningObject, String title, String content) {

        // Gson needs the full generic type to read back a list of NotificationCenterModel rather
        // than a list of maps.
        Type notificationListType = new TypeToken<List<NotificationCenterModel>>() {
        }.getType();
        ArrayList<NotificationCenterModel> notificationsCenter = null;

        try {
            // Get stored data
            JsonDiskCache jsonDiskCache = new JsonDiskCache(this.getApplicationContext(), "notification_center", true);
            notificationsCenter = jsonDiskCache.read("notification_center", notificationListType);

        } catch (IOException e) {
            e.printStackTrace();
        }

        // A null result or a failed read starts from an empty list, so the new entry is still
        // saved.
        if (notificationsCenter == null) {
            notificationsCenter = new ArrayList<>();
        }

        // Inserted at index 0 so the list runs newest first; the update itself is kept as Gson
        // JSON in the tag.
        notificationsCenter.add(0, new NotificationCenterModel()
                .setType(PlanningTabHelper.getPlanningKey())
                .setDate(Calendar.getInstance().getTimeInMillis())
                .setTitle(title)
                .setDescription(content)
                .setTag(new Gson().toJson(planningObject)));

        // Because entries run newest first, keeping the first 30 drops the oldest: with 30 stored
        // and one added, the 31st is left out.
        try {
            // Store at most 30 notifications as json in a cache file.
            new JsonDiskCache(this.getApplicationContext(), "notification_center", true)
                    .write("notification_center",
                            notificationsCenter.subList(0, Math.min(notificationsCenter.size(), 30)),
                            new TypeToken<ArrayList<NotificationCenterModel>>() {
                            }.getType(),
                            true);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }
}
