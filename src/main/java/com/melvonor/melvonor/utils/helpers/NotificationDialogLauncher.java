/*
 * Turns a notification payload into a dialog shown over the given activity, or finishes the
 * activity when there is nothing to show. Both methods use the tag DialogActivityWrapper for the
 * fragment transaction.
 */
package com.melvonor.melvonor.utils.helpers;

import androidx.appcompat.app.AppCompatActivity;

import com.melvonor.melvonor.endpoint.fcm.FcmDialogFragment;
import com.melvonor.melvonor.endpoint.fcm.FcmObject;
import com.melvonor.melvonor.endpoint.planning.job.ObjectPlanningUpdate;
import com.melvonor.melvonor.endpoint.planning.job.PlanningDialogFragment;
import com.melvonor.melvonor.utils.ActivityDialogHandler;
import com.google.gson.Gson;

import java.util.Objects;

public class NotificationDialogLauncher implements ActivityDialogHandler {

    public void showPendingDialog(final AppCompatActivity activity) {
        // Intent extras are checked in order: an FcmObject under the fcm tag is shown before any
        // ObjectPlanningUpdate under the planning key, and with neither the activity finishes.
        if (activity.getIntent().getSerializableExtra(FcmMessageStore.getFcmTag()) != null) {
            FcmDialogFragment.newInstance((FcmObject) activity.getIntent().getSerializableExtra(FcmMessageStore.getFcmTag()), false)
                    .show(activity.getSupportFragmentManager(), "DialogActivityWrapper");
        } else if (activity.getIntent().getSerializableExtra(PlanningTabHelper.getPlanningKey()) != null) {
            PlanningDialogFragment.newInstance((ObjectPlanningUpdate) activity.getIntent().getSerializableExtra(PlanningTabHelper.getPlanningKey()))
                    .show(activity.getSupportFragmentManager(), "DialogActivityWrapper");
        } else {
            activity.finish();
        }
    }

    /**
     * Only a listId equal to the planning key shows a dialog, with data parsed by Gson as
     * ObjectPlanningUpdate JSON. Any other listId, including null because Objects.equals accepts
     * it, finishes the activity.
     */
    public void showDialogFromPayload(final AppCompatActivity activity, final String listId, final String data) {
        final Gson gson = new Gson();
        if (Objects.equals(listId, PlanningTabHelper.getPlanningKey())) {
            PlanningDialogFragment.newInstance(gson.fromJson(data, ObjectPlanningUpdate.class))
                    .show(activity.getSupportFragmentManager(), "DialogActivityWrapper");
        } else {
            activity.finish();
        }
    }
}
