/*
 * Shows a planning update as a dialog with a tinted toolbar and three sections for added, updated
 * and deleted events, each listing one row per event. newInstance stores the ObjectPlanningUpdate
 * in the arguments. onCreateDialog reads it back and calls addSection once per kind, and
 * addSection fills a layout from the matching day list or hides the section when that list is
 * empty. When DialogActivity hosts the dialog, the toolbar arrow, the back key and view teardown
 * finish that activity. The retained instance set in onCreateDialog decides which branch
 * onDestroyView takes.
 */
package com.melvonor.melvonor.endpoint.planning.job;

import android.app.Dialog;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.appcompat.widget.LinearLayoutCompat;
import androidx.appcompat.widget.Toolbar;
import androidx.core.widget.NestedScrollView;

import com.melvonor.melvonor.DialogActivity;
import com.melvonor.melvonor.utils.AppUtils;
import com.melvonor.appschov2.escrennes.R;

import androidx.core.content.ContextCompat;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

public class PlanningDialogFragment extends androidx.fragment.app.DialogFragment

{
    /**
     * Holds the three per-day lists; it is kept in a field so addSection can reach them after
     * onCreateDialog assigns it.
     */
    private ObjectPlanningUpdate planningUpdate;

    public static PlanningDialogFragment newInstance(ObjectPlanningUpdate planningUpdate) {
        Bundle args = new Bundle();
        // This key must match the one read back in onCreateDialog.
        args.putSerializable("planning_object", planningUpdate);

        PlanningDialogFragment fragment = new PlanningDialogFragment();
        fragment.setArguments(args);

        return fragment;
    }


    /**
     * Close the full screen DialogActivity when the view is destroyed,
     * unless the dialog is kept
     */
    @Override
    public void onDestroyView() {
        Dialog dialog = getDialog();

        // A retained instance keeps the dialog across a configuration change, and clearing its
        // dismiss message stops the teardown of the view from dismissing it. When there is no
        // dialog or no retained instance, a hosting DialogActivity is finished instead.
        if (null != dialog && getRetainInstance())
            dialog.setDismissMessage(null);
        else {
            if (getActivity() instanceof DialogActivity)
                getActivity().finish();
        }

        super.onDestroyView();
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {

        // Keeps this fragment across configuration changes; onDestroyView checks this flag to
        // decide between keeping the dialog and finishing the activity.
        setRetainInstance(true);

        // toolbar
        Toolbar toolbar = (Toolbar) View.inflate(getContext(), R.layout.dialog_toolbar, null);
        toolbar.setTitleTextColor(ContextCompat.getColor(getContext(), AppUtils.resolveThemeColor(getContext(), R.attr.colorPrimary)));

        Drawable back = ContextCompat.getDrawable(getContext(), R.drawable.ic_arrow_back_black_24dp);
        // Tints the back arrow with the theme's primary colour; SRC_ATOP keeps the arrow's shape
        // and replaces its colour.
        back.setColorFilter(ContextCompat.getColor(getContext(), AppUtils.resolveThemeColor(getContext(), R.attr.colorPrimary)), PorterDuff.Mode.SRC_ATOP);

        toolbar.setTitleTextColor(ContextCompat.getColor(getContext(), AppUtils.resolveThemeColor(getContext(), R.attr.colorPrimary)));
        // back
        toolbar.setNavigationIcon(back);

        // Uses the same rule as the back-key listener below: finish a hosting DialogActivity,
        // otherwise dismiss only this dialog.
        toolbar.setNavigationOnClickListener(view -> {
            if (getActivity() instanceof DialogActivity) {
                getActivity().finish();
            } else {
                dismiss();
            }
        });

        toolbar.setTitle(getString(R.string.section_planning));


        AlertDialog.Builder builder = new AlertDialog.Builder(getContext(), R.style.AppTheme)
                .setCustomTitle(toolbar)
                .setOnKeyListener((dialog, keyCode, event) -> {
                    // Acting only on ACTION_UP handles each press once rather than on both down
                    // and up. Returning false for other keys and hosts leaves the dialog's default
                    // back handling in place.
                    if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_UP) {
                        if (getActivity() instanceof DialogActivity) {
                            getActivity().finish();
                            return true;
                        }
                    }
                    return false;
                });

        // The layout must contain the three heading and list pairs looked up below; a view of
        // another type than addSection expects throws ClassCastException.
        NestedScrollView dialogView = (NestedScrollView) View.inflate(getContext(), R.layout.activity_planning_dialog, null);

        // This must be assigned before the addSection calls, which all read planningUpdate.
        planningUpdate = (ObjectPlanningUpdate) getArguments().getSerializable("planning_object");
        // show good text if one or many events.

        addSection("rule_added",
                dialogView.findViewById(R.id.dialog_event_added),
                dialogView.findViewById(R.id.dialog_event_added_linear_layout)
        );

        addSection("rule_updated",
                dialogView.findViewById(R.id.dialog_event_updated),
                dialogView.findViewById(R.id.dialog_event_updated_linear_layout)
        );

        addSection("rule_deleted",
                dialogView.findViewById(R.id.dialog_event_deleted),
                dialogView.findViewById(R.id.dialog_event_deleted_linear_layout)
        );

        builder.setView(dialogView);

        return builder.create();
    }

    /**
     * mode picks the day list and the heading. "rule_added" and "rule_updated" match by name; any
     * other value, including "rule_deleted", falls to the deleted list. The plural heading depends
     * on the number of day entries, not events: three events on one day give the singular text,
     * while one event on each of two days gives the plural.
     */
    private void addSection(String mode, AppCompatTextView headingView, LinearLayoutCompat eventsLayout) {

        String textSection = "";
        List<ObjectPlanningUpdate.ShortedEventByDate> dayEntries = null;

        switch (mode) {
            case "rule_added":
                dayEntries = planningUpdate.shortedEventAddByDateList;
                if (!dayEntries.isEmpty()) {
                    if (dayEntries.size() < 2) {
                        textSection = getString(R.string.event_added);
                    }

                    else {
                        textSection = getString(R.string.events_added);
                    }
                }
                else {
                    textSection = getString(R.string.event_added);
                }

                break;

            case "rule_updated":
                dayEntries = planningUpdate.shortedEventUpdateByDateList;
                if (!dayEntries.isEmpty()) {
                    if (dayEntries.size() < 2) {
                        textSection = getString(R.string.event_update);
                    }

                    else {
                        textSection = getString(R.string.events_update);
                    }
                }
                else {
                    textSection = getString(R.string.event_update);
                }
                break;

            default:
                dayEntries = planningUpdate.shortedEventDeletedByDateList;
                if (!dayEntries.isEmpty()) {
                    if (dayEntries.size() < 2) {
                        textSection = getString(R.string.event_delete);
                    }

                    else {
                        textSection = getString(R.string.events_delete);
                    }
                }
                else {
                    textSection = getString(R.string.event_delete);
                }

                break;

        }

        // With no day entries both the heading and its list are hidden, so an empty kind takes no
        // space in the dialog.
        if (!dayEntries.isEmpty())
        {

            headingView.setText(textSection);

            for (ObjectPlanningUpdate.ShortedEventByDate shortedEventByDate : dayEntries) {

                // The day title is the date of the day's first event, in the device zone like the
                // times below.
                Calendar cal = Calendar.getInstance();
                cal.setTime(shortedEventByDate.time.get(0));

                // Both formatters use the device locale and zone; dayFormat gives the weekday,
                // day, month name and year, which then pass through AppUtils.toTitleCase.
                SimpleDateFormat dayFormat = new SimpleDateFormat("EEEE, d MMMM yyyy", Locale.getDefault());
                SimpleDateFormat timeFormat = new SimpleDateFormat("HH:mm", Locale.getDefault());
                String title = AppUtils.toTitleCase(dayFormat.format(cal.getTime()));

                // The bound checks summary and time, which ObjectPlanningUpdate keeps at the same
                // length; timeEnd and locations are read at the same index.
                for (int i = 0; i < shortedEventByDate.summary.size() && i < shortedEventByDate.time.size(); i++) {

                    // Inflated with eventsLayout as parent for its layout parameters but not
                    // attached, so the addView call below adds it exactly once.
                    View view = LayoutInflater.from(getContext()).inflate(R.layout.row_planning_dialog, eventsLayout, false);
                    AppCompatTextView titleEventPlanning = view.findViewById(R.id.title_event);
                    titleEventPlanning.setBackgroundColor(ContextCompat.getColor(getContext(), AppUtils.resolveThemeColor(getContext(), R.attr.colorPrimary)));
                    TextView startText = view.findViewById(R.id.start_text);
                    TextView endText = view.findViewById(R.id.end_text);
                    LinearLayoutCompat locationRow = view.findViewById(R.id.location_row);
                    TextView locationText = view.findViewById(R.id.location_text);

                    titleEventPlanning.setText(shortedEventByDate.summary.get(i));

                    // Start and end rows both reuse the day title, so only the clock time differs:
                    // an event from 09:00 to 10:30 shows the title, the at string and 09:00, then
                    // the title, the at string and 10:30.
                    String eventStart = title + " " + getString(R.string.at) + " " + timeFormat.format(shortedEventByDate.time.get(i));
                    String eventEnd = title + " " + getString(R.string.at) + " " + timeFormat.format(shortedEventByDate.timeEnd.get(i));

                    startText.setText(eventStart);
                    endText.setText(eventEnd);

                    // An empty location hides the whole location row instead of showing a blank
                    // line.
                    if (!shortedEventByDate.locations.get(i).isEmpty()) {
                        locationText.setText(shortedEventByDate.locations.get(i));
                    }
                    else {
                        locationRow.setVisibility(View.GONE);
                    }

                    eventsLayout.addView(view);

                }
            }
        }
        else {
            headingView.setVisibility(View.GONE);
            eventsLayout.setVisibility(View.GONE);
        }
    }
}
