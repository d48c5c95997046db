/*
 * Asks the user to confirm logout in an alert dialog and, on yes, wipes the session and restarts
 * the app.
 */
package com.melvonor.melvonor.utils.helpers;

import android.content.Context;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import com.melvonor.melvonor.utils.CacheMarker;
import com.melvonor.appschov2.escrennes.R;

public class LogoutDialogPresenter implements CacheMarker {

    public void showLogoutDialog(final Context context,
                                 final AppCompatActivity activity) {
        // The builder takes the activity so the dialog uses its window and theme, while context
        // only supplies the strings.
        final AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setMessage(context.getString(R.string.logout_msg))
                .setTitle(context.getString(R.string.action_logout));

        builder.setPositiveButton(R.string.yes,
                (dialogInterface, which) -> {
                    // Session data is cleared and MainActivity is started in a fresh task before
                    // finishAffinity closes this activity and those below it in its task.
                    new SessionNavigator().resetAndRestart(context, true);
                    activity.finishAffinity();
                })
                .setNegativeButton(android.R.string.cancel,
                        (dialogInterface, which) -> dialogInterface.cancel());

        final AlertDialog dialog = builder.create();
        dialog.show();
    }
}
