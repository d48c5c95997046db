/*
 * Keeps the cached list of FCM messages in step with user actions and refreshes the view that
 * shows them. updateFcmObject reads the list from a JsonDiskCache named and keyed by getFcmKey and
 * updates entries with a matching id. It writes the list back, then pushes either the updated
 * message to the dashboard's FCM section or the reread list to the current FcmSection. getFcmTag
 * is the intent extra key NotificationDialogLauncher reads, and SessionNavigator uses getFcmKey to
 * delete this cache on reset.
 */
package com.melvonor.melvonor.utils.helpers;

import android.content.Context;

import com.melvonor.melvonor.SectionFragment;
import com.melvonor.melvonor.endpoint.ModuleEntry;
import com.melvonor.melvonor.endpoint.dashboard.DashboardFragment;
import com.melvonor.melvonor.endpoint.fcm.FcmObject;
import com.melvonor.melvonor.endpoint.fcm.FcmSection;
import com.melvonor.melvonor.endpoint.fcm.dashboard.FcmDashboardSection;
import com.melvonor.melvonor.utils.FcmStore;
import com.melvonor.melvonor.utils.FcmStoreKt;
import com.melvonor.melvonor.utils.cache.JsonDiskCache;
import com.google.gson.reflect.TypeToken;

import java.io.IOException;
import java.lang.reflect.Type;
import java.util.List;

public class FcmMessageStore implements FcmStore {

    public void updateFcmObject(final Context context, FcmObject fcmObject, final boolean reloadView, final boolean newResponse, final String response) {
        // The TypeToken keeps the generic List<FcmObject> type so the cache can rebuild FcmObject
        // elements rather than untyped values.
        final Type type = new TypeToken<List<FcmObject>>() {}.getType();

        try {
            List<FcmObject> fcmList = new JsonDiskCache(context, getFcmKey(), true).read(getFcmKey(), type);

            for (FcmObject fcm : fcmList) {
                if (fcm.getId().equals(fcmObject.getId())) {
                    // newResponse true only marks the message read; false also stores the response
                    // text and marks it answered.
                    if (newResponse) {
                        fcm.setRead(true);
                    } else {
                        fcm.setResponse(response);
                        fcm.setAnswered(true);
                        fcm.setRead(true);
                    }
                    // The caller's object is replaced by the cached instance, so the dashboard
                    // refresh below receives the updated copy; with duplicate ids the last match
                    // wins.
                    fcmObject = fcm;
                }
            }

            new JsonDiskCache(context, getFcmKey(), true).write(getFcmKey(), fcmList);
            // The list is read back after writing, and this fresh copy is what the FcmSection
            // branch receives.
            final List<FcmObject> fcmResponse = new JsonDiskCache(context, getFcmKey(), true).read(getFcmKey(), type);

            if (reloadView) {
                // Only the first FcmDashboardSection in the shared dashboard items is refreshed,
                // because the loop stops there.
                for (ModuleEntry item : DashboardFragment.getSharedItems()) {
                    if (item instanceof FcmDashboardSection) {
                        item.handleWithContext(fcmObject, context);
                        break;
                    }
                }
            } else {
                if (SectionFragment.getCurrentSection() instanceof FcmSection) {
                    SectionFragment.getCurrentSection()
                            .handleWithContext(fcmResponse, context);
                }
            }
        } catch (NullPointerException | IOException e) {
            e.printStackTrace();
        }
    }

    public static String getFcmKey() {
        return "FCM";
    }

    public static String getFcmTag() {
        return "fcm";
    }

    @Override
    public String getStoreName(Context context) {
        return FcmStoreKt.getStoreName(this, context);
    }
}
