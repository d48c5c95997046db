/*
 * Shows one stored message in a dialog and records and reports what the user does with it.
 * onCreateDialog reads the FcmObject and the dashboard flag from the arguments that newInstance
 * sets. If the message is unread, it is marked read locally and a read receipt is posted. The body
 * then depends on the type: a single-choice list, a free-text field, or HTML content. Sending an
 * answer first stores it through FcmMessageStore and then posts it. Any post that fails or gets a
 * non-success status is queued in FcmPendingStore under the "messaging" preferences, for
 * FcmPendingSender to replay later. When an answer already exists, the controls are locked and
 * only OK is offered.
 */
package com.melvonor.melvonor.endpoint.fcm;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.text.method.LinkMovementMethod;
import android.text.util.Linkify;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.core.widget.NestedScrollView;
import androidx.fragment.app.DialogFragment;

import com.melvonor.melvonor.DialogActivity;
import com.melvonor.melvonor.login.utils.SessionPrefs;
import com.melvonor.melvonor.utils.notification.NotificationHelper;
import com.melvonor.melvonor.utils.AppUtils;
import com.melvonor.melvonor.utils.helpers.FcmMessageStore;
import com.melvonor.melvonor.utils.helpers.NavigationHelper;
import com.melvonor.appschov2.escrennes.R;
import com.google.android.material.textfield.TextInputEditText;
import com.google.gson.JsonObject;

import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * Dialog fragment to show a message, opened from a notification or from the dashboard.
 */
public class FcmDialogFragment extends DialogFragment {

    /**
     * The message being shown, read from the "fcm_object" argument in onCreateDialog. The network
     * callbacks still use its id after the dialog has closed, to queue a failed send.
     */
    private transient FcmObject fcmObject;
    /**
     * Passed unchanged to every FcmMessageStore.updateFcmObject call made here.
     */
    private transient boolean fromDashboard;
    /**
     * Kept so that onResume and the text watcher can reach the buttons of the dialog built here.
     */
    private transient AlertDialog dialog;
    /**
     * Starts at -1, so pressing send without touching the list sends nothing.
     */
    private transient int selectedChoice = -1;
    /**
     * The "messaging" preferences, assigned in onCreateDialog. Every send callback hands it to
     * FcmPendingStore, so the send methods must only run after onCreateDialog.
     */
    private transient SharedPreferences preferences;

    /**
     * Send a "read" acknowledgement to the server
     *
     * @param URL URL to use
     */
    private void sendReadReceipt(String URL) {
        // The full receipt URL is the Retrofit base URL, and Retrofit rejects a base URL that does
        // not end in "/", which is why the caller appends a trailing slash. This builder has no
        // client set, so Retrofit's default is used rather than AppUtils.createHttpClient as in
        // the two send methods below.
        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl(URL)
                .addConverterFactory(GsonConverterFactory.create())
                .build();
        PostInterface client = retrofit.create(PostInterface.class);
        Call<ResponseBody> call = client.postRead(SessionPrefs.getIdToken(getContext()));
        call.enqueue(
                new Callback<ResponseBody>() {
                    @Override
                    public void onFailure(
                            Call<ResponseBody> call,
                            Throwable throwable) {
                        // On a network failure, a "read" entry with no body is queued so that
                        // FcmPendingSender can resend the receipt later.
                        FcmPendingStore.addPending(
                                preferences,
                                "read",
                                fcmObject.getId(),
                                null);
                    }

                    @Override
                    public void onResponse(
                            Call<ResponseBody> call,
                            Response<ResponseBody> response) {
                        // A non-success status is queued the same way as a failure. A successful
                        // receipt needs no further action.
                        if (!response.isSuccessful()) {
                            FcmPendingStore.addPending(
                                    preferences,
                                    "read",
                                    fcmObject.getId(),
                                    null);
                        }
                    }
                });
    }

    @Override
    public void onDestroyView() {
        // Simple messages are written back with false and no answer, just as their OK button does.
        // Closing the dialog any other way, such as back or an outside tap, therefore has the same
        // effect.
        if (fcmObject.getType().equals("simple")) {
            new FcmMessageStore().updateFcmObject(
                    getContext(),
                    fcmObject,
                    fromDashboard,
                    false,
                    null);
        }
        // Lets the lists that show messages pick up the new read or answered state.
        new NavigationHelper().refreshFcmFragments(getContext().getApplicationContext());
        // Closing the dialog also finishes a DialogActivity that hosts it.
        if (getActivity() instanceof DialogActivity) {
            getActivity().finish();
        }
        super.onDestroyView();
    }

    @Override
    public void onResume() {
        super.onResume();

        // Only the multiple-choice branch of onCreateDialog puts "lock_items" into the arguments,
        // and only when an answer already exists. The list is therefore disabled, after the dialog
        // has been shown, only for dialogs that have a list.
        if (getArguments().get("lock_items") != null) {
            dialog.getListView().setEnabled(false);
            dialog.getListView().setClickable(false);
        }
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // The arguments must be non-null, so the fragment has to be created through newInstance.
        fcmObject = (FcmObject) getArguments().getSerializable("fcm_object");
        fromDashboard = getArguments().getBoolean("from_dashboard");
        preferences = getContext().getSharedPreferences("messaging", Context.MODE_PRIVATE);
        AppCompatTextView customTitle = (AppCompatTextView) View.inflate(
                getContext(),
                R.layout.dialog_title,
                null);

        // The title and the content come from the first payload entry, so the payload must hold at
        // least one entry.
        customTitle.setText(fcmObject.getPayload().get(0).getTitle());
        // Cancel the notification if there is one
        new NotificationHelper(getContext()).cancelNotification(fcmObject.getId() + 4);

        // Declared final so the button lambdas below can use it.
        final FcmMessageStore fcmMessageStore = new FcmMessageStore();
        // An unread message is marked read locally with true, and then the receipt is sent. A
        // message already marked read skips both steps.
        if (!fcmObject.getRead()) {
            fcmMessageStore.updateFcmObject(getContext(), fcmObject, fromDashboard, true, null);

            // Endpoint is the base from getStoreName plus "/receipt/<id>/"; for id 42 the path ends
            // "/receipt/42/".
            String fcmURL = fcmMessageStore.getStoreName(getContext()) + "/receipt/" + fcmObject.getId() + "/";
            sendReadReceipt(fcmURL);
        }

        AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(getContext())
                .setCustomTitle(customTitle);

        // Compared with the literal first, so a null type falls through to the plain-content
        // branch.
        if ("multiplechoice".equals(fcmObject.getType())) {
            CharSequence[] choiceTexts = new CharSequence[fcmObject.getPayload().get(0).getChoices().size()];
            // A value of -1 leaves every item unchecked, which is the case when no answer is
            // stored.
            int checkedItem = -1;

            for (int i = 0; i < fcmObject.getPayload().get(0).getChoices().size(); i++) {
                choiceTexts[i] = fcmObject.getPayload().get(0).getChoices().get(i).getText();
                // A stored answer is the index as text: the answer "2" checks the third item.
                if (!fcmObject.getResponse().isEmpty()) {
                    // Response exists, lock the items and check the right item.
                    if (fcmObject.getResponse().equals(String.valueOf(i))) {
                        checkedItem = i;
                    }

                    // Once an answer exists the items are locked in onResume; this flag is set again on
                    // every pass of the loop.
                    getArguments().putBoolean("lock_items", true);
                }
            }

            // Tapping an item only records its index; nothing is sent until the send button is
            // pressed.
            dialogBuilder.setSingleChoiceItems(
                    choiceTexts,
                    checkedItem,
                    (dialog, which) -> selectedChoice = which);// which is the index.

            // With an existing answer, only OK is offered, and its null listener just closes the
            // dialog.
            if (!fcmObject.getResponse().isEmpty()) {
                dialogBuilder.setNeutralButton(android.R.string.ok, null);
            } else {
                dialogBuilder.setPositiveButton(
                        R.string.send,
                        (dialog, which) -> {
                            // Sends only if an item was picked and the message is not already
                            // answered. Otherwise the press just closes the dialog, since
                            // AlertDialog buttons dismiss it by themselves.
                            if (selectedChoice != -1 && !fcmObject.getAnswered()) {
                                fcmMessageStore.updateFcmObject(
                                        getContext(),
                                        fcmObject,
                                        fromDashboard,
                                        false,
                                        String.valueOf(selectedChoice));

                                // For id 42, the URL ends in "/response/42/"; the chosen index is
                                // posted as ResponseID.
                                String fcmURL = fcmMessageStore.getStoreName(getContext()) + "/response/" + fcmObject.getId() + "/";
                                sendChoiceResponse(fcmURL, selectedChoice);
                            }
                        })
                        .setNegativeButton(
                                android.R.string.cancel,
                                (dialog, which) -> dialog.dismiss());
            }
        } else if ("openquestion".equals(fcmObject.getType())) {
            NestedScrollView view = (NestedScrollView) View.inflate(getContext(), R.layout.dialog_edittext, null);
            final AppCompatTextView dialogContent = view.findViewById(R.id.dialog_content);
            final AppCompatTextView counter = view.findViewById(R.id.textinput_counter);
            dialogContent.setText(fcmObject.getPayload().get(0).getContent());
            final TextInputEditText dialogEdit = view.findViewById(R.id.dialog_edit);
            // The counter starts at zero characters.
            counter.setText(getString(R.string.fcm_count, 0));
            dialogEdit.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                    counter.setText(getString(R.string.fcm_count, s.length()));
                    // The send button is enabled only while the answer has at most 191 characters:
                    // 191 characters keep it enabled, and 192 turn the counter red and disable it.
                    if (s.length() > 191) {
                        counter.setTextColor(Color.RED);
                        dialog.getButton(DialogInterface.BUTTON_POSITIVE).setEnabled(false);
                    } else {
                        counter.setTextColor(Color.BLACK);
                        // The dialog and its positive button may not exist yet while the dialog is
                        // being built, hence the null checks.
                        if (dialog != null && dialog.getButton(DialogInterface.BUTTON_POSITIVE) != null) {
                            dialog.getButton(DialogInterface.BUTTON_POSITIVE).setEnabled(true);
                        }
                    }
                }

                @Override
                public void afterTextChanged(Editable s) {
                }
            });
            dialogBuilder.setView(view);

            // An existing answer is shown read-only. Its colour is copied from the content view so
            // the disabled field is not greyed out. Setting the text fires the watcher above, so
            // the counter shows the length of that answer.
            if (!fcmObject.getResponse().isEmpty()) {
                dialogEdit.setText(fcmObject.getResponse());
                dialogEdit.setTextColor(dialogContent.getCurrentTextColor());
                dialogEdit.setClickable(false);
                dialogEdit.setEnabled(false);
                dialogBuilder.setNeutralButton(android.R.string.ok, null);
            } else {
                dialogBuilder.setPositiveButton(
                        R.string.send,
                        (dialog, which) -> {
                            // A blank answer, or a message already answered, sends nothing, but
                            // the dialog still closes.
                            if (dialogEdit.getText().toString().trim().equals("")
                                    || fcmObject.getAnswered()) {
                                // The toast shows only when the typed answer is blank.
                                if (dialogEdit.getText().toString().trim().equals("")) {
                                    Toast.makeText(getContext(), getContext().getString(R.string.empty), Toast.LENGTH_SHORT)
                                            .show();
                                }
                            } else {
                                // The trimmed text is stored as the answer and then posted in a
                                // body under "ResponseText".
                                fcmMessageStore.updateFcmObject(
                                        getContext(),
                                        fcmObject,
                                        fromDashboard,
                                        false,
                                        dialogEdit.getText().toString().trim());

                                String fcmURL = fcmMessageStore.getStoreName(getContext()) + "/response/" + fcmObject.getId() + "/";
                                sendTextResponse(
                                        fcmURL,
                                        dialogEdit.getText().toString().trim());
                            }
                        })
                        .setNegativeButton(
                                android.R.string.cancel,
                                (dialog, which) -> dialog.dismiss());
            }
        } else {
            TextView txtContent = (AppCompatTextView) View.inflate(getContext(), R.layout.dialog_content, null);
            txtContent.setText(fcmObject.getPayload().get(0).getContent());
            // Renders the content as HTML with every kind of link made clickable. The
            // LinkMovementMethod on the next line is what makes tapping those links work.
            txtContent.setText(
                    AppUtils.fromHtmlLinkified(fcmObject.getPayload().get(0).getContent(), Linkify.ALL));
            txtContent.setMovementMethod(LinkMovementMethod.getInstance());
            // OK writes the message back through updateFcmObject in the same way that
            // onDestroyView does for simple messages.
            dialogBuilder
                    .setView(txtContent)
                    .setNeutralButton(
                            android.R.string.ok,
                            (dialog, which) ->
                                    fcmMessageStore.updateFcmObject(
                                            getContext(),
                                            fcmObject,
                                            fromDashboard,
                                            false,
                                            null));
        }

        dialog = dialogBuilder.create();
        return dialog;
    }

    /**
     * Returns an instance of the FcmDialogFragment.
     *
     * @param fcmObject     FcmObject
     * @param fromDashboard Whether the call happened actually from the dashboard
     * @return An FcmDialogFragment
     */
    public static FcmDialogFragment newInstance(FcmObject fcmObject, boolean fromDashboard) {
        Bundle args = new Bundle();
        // The object is stored with putSerializable, so FcmObject must be Serializable.
        args.putSerializable("fcm_object", fcmObject);
        args.putBoolean("from_dashboard", fromDashboard);

        FcmDialogFragment fragment = new FcmDialogFragment();
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Send our text answer to our server.
     *
     * @param URL          URL to use
     * @param selectedText Is the text typed by the user in the open question dialog.
     */
    private void sendTextResponse(String URL, String selectedText) {
        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl(URL)
                .addConverterFactory(GsonConverterFactory.create())
                .client(AppUtils.createHttpClient(getContext()))
                .build();
        PostInterface client = retrofit.create(PostInterface.class);
        // Final so that the callbacks can queue the same body unchanged if sending fails.
        final JsonObject body = new JsonObject();
        // For example, the answer "yes" gives the body {"ResponseText":"yes"}.
        body.addProperty("ResponseText", selectedText);
        Call<ResponseBody> call = client.postResponse(SessionPrefs.getIdToken(getContext()), body);
        // The toast is built now, while the fragment still has a context. It is shown only after
        // the server replies, even with an error status, and not on a network failure.
        Toast toast = Toast.makeText(
                getContext(),
                getContext().getString(R.string.send_return_success),
                Toast.LENGTH_SHORT);
        call.enqueue(
                new Callback<ResponseBody>() {
                    @Override
                    public void onFailure(
                            Call<ResponseBody> call,
                            Throwable throwable) {
                        FcmPendingStore.addPending(
                                preferences,
                                "response",
                                fcmObject.getId(),
                                body);
                    }

                    @Override
                    public void onResponse(
                            Call<ResponseBody> call,
                            Response<ResponseBody> response) {
                        if (!response.isSuccessful()) {
                            FcmPendingStore.addPending(
                                    preferences,
                                    "response",
                                    fcmObject.getId(),
                                    body);
                        }

                        toast.show();
                    }
                });
    }

    /**
     * Send our selected choice answer to our server.
     *
     * @param URL      URL to use
     * @param response Is the index of the answer in the multiple choice dialog.
     */
    private void sendChoiceResponse(String URL, Integer response) {
        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl(URL)
                .addConverterFactory(GsonConverterFactory.create())
                .client(AppUtils.createHttpClient(getContext()))
                .build();
        PostInterface client = retrofit.create(PostInterface.class);
        final JsonObject body = new JsonObject();
        // The index is posted as a number: picking the third item gives {"ResponseID":2}.
        body.addProperty("ResponseID", response);
        final Call<ResponseBody> call = client.postResponse(SessionPrefs.getIdToken(getContext()), body);
        final Toast toast = Toast.makeText(
                getContext(),
                getContext().getString(R.string.send_return_success),
                Toast.LENGTH_SHORT);
        call.enqueue(
                new Callback<ResponseBody>() {
                    @Override
                    public void onFailure(
                            Call<ResponseBody> call,
                            Throwable throwable) {
                        FcmPendingStore.addPending(
                                preferences,
                                "response",
                                fcmObject.getId(),
                                body);
                    }

                    @Override
                    public void onResponse(
                            Call<ResponseBody> call,
                            Response<ResponseBody> response) {
                        if (!response.isSuccessful()) {
                            FcmPendingStore.addPending(
                                    preferences,
                                    "response",
                                    fcmObject.getId(),
                                    body);
                        }

                        // As in sendTextResponse, the success toast also shows after a non-success
                        // status, which has just been queued for resending.
                        toast.show();
                    }
                });
    }
}
