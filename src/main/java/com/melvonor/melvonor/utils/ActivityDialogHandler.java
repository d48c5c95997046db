package com.melvonor.melvonor.utils;

import androidx.appcompat.app.AppCompatActivity;

/**
 * Shows the dialog a notification carries, over the given activity.
 */
public interface ActivityDialogHandler {

    void showPendingDialog(AppCompatActivity activity);

    void showDialogFromPayload(AppCompatActivity activity, String listId, String data);
}
