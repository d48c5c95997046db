/*
 * Shows dashboard messages as RecyclerView rows, or one placeholder card when the list is empty.
 * onCreateViewHolder and onBindViewHolder each read the emptiness of the same items list to choose
 * between InternetCardHolder and FcmViewHolder, so a list that goes from empty to non-empty, or
 * back, needs a new adapter rather than a notify call. Each message row shows the first payload's
 * title and content, a reformatted received date, the received time, and an icon for the message
 * type, and it is dimmed once answered. Tapping a row records an analytics event and opens
 * FcmDialogFragment with its second argument set to true.
 */
package com.melvonor.melvonor.endpoint.fcm.dashboard;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.melvonor.melvonor.endpoint.fcm.FcmDialogFragment;
import com.melvonor.melvonor.endpoint.fcm.FcmObject;
import com.melvonor.melvonor.endpoint.fcm.messages.FcmViewHolder;
import com.melvonor.melvonor.utils.viewholder.InternetCardHolder;
import com.melvonor.appschov2.escrennes.R;

import androidx.core.content.ContextCompat;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import ly.count.android.sdk.Countly;

/**
 * Package-private, so only code in the dashboard package can create it.
 */
class FcmDashboardAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * The list is stored by reference, not copied, so a caller that edits its own list changes
     * what the next bind shows. setItems swaps in a different list.
     */
    private List<FcmObject> items;
    /**
     * Used to resolve the analytics event name and the type icons.
     */
    private final transient Context context;

    FcmDashboardAdapter(List<FcmObject> items, Context context) {
        this.items = items;
        this.context = context;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // viewType is ignored and the holder type depends only on the list state when the holder
        // is created. After an empty-to-full change, holders created earlier would still be
        // InternetCardHolder, and the cast in onBindViewHolder would fail.
        if (items.isEmpty()) {
            View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.row_internet_card_failure, parent, false);
            return new InternetCardHolder(v);
        } else {
            View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.row_fcm_item, parent, false);
            return new FcmViewHolder(v);
        }
    }

    public List<FcmObject> getItems() {
        return items;
    }

    public void setItems(List<FcmObject> items) {
        this.items = items;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        if (this.items.isEmpty()) {
            ((InternetCardHolder) holder).getInternetCardText().setText(R.string.no_new_message);
        } else {
            FcmViewHolder viewHolder = (FcmViewHolder) holder;

            // The cast needs the row's context to be an AppCompatActivity, because the dialog is
            // shown through its support fragment manager. The event is recorded before the dialog
            // opens.
            viewHolder.getContainer().setOnClickListener(v -> {
                Countly.sharedInstance().recordEvent(context.getString(R.string.countly_dashboard_messaging_open));
                FcmDialogFragment.newInstance(items.get(position), true).show(((AppCompatActivity) v.getContext()).getSupportFragmentManager(), "FcmDashboardAdapter");
            });

            // Only the first payload entry is read, so each message needs at least one payload.
            viewHolder.getTitleView().setText(items.get(position).getPayload().get(0).getTitle());
            // Hidden first on every bind because holders are recycled. Only a multiple-choice
            // message with a response shows it again below.
            viewHolder.getResponseView().setVisibility(View.GONE);
            viewHolder.bind(items.get(position));

            try {
                // dateReceived holds "yyyy-MM-dd <time>"
                final String[] regDate = items.get(position).getDateReceived().split(" ");

                final SimpleDateFormat dfCurrent = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
                final SimpleDateFormat dfNew = new SimpleDateFormat("d MMM yyyy", Locale.getDefault());
                // Only the date part is parsed. On ParseException the date and time views keep
                // whatever text the recycled holder last had.
                final Date date = dfCurrent.parse(regDate[0]);

                viewHolder.getDateView().setText(dfNew.format(date));
                // The time part is shown as received, without parsing.
                viewHolder.getTimeView().setText(regDate[1]);

            } catch (ParseException e) {
                e.printStackTrace();
            }

            // Both branches set every alpha, so a recycled row from an answered message does not
            // stay at half opacity.
            if (items.get(position).getAnswered()) {
                viewHolder.getTitleView().setAlpha(0.5f);
                viewHolder.getResponseView().setAlpha(0.5f);
                viewHolder.getContentView().setAlpha(0.5f);
                viewHolder.getDateView().setAlpha(0.5f);
                viewHolder.getTimeView().setAlpha(0.5f);
                viewHolder.getCardView().setAlpha(0.5f);
                viewHolder.getColorCircle().setAlpha(0.5f);
            } else {
                viewHolder.getTitleView().setAlpha(1.0f);
                viewHolder.getResponseView().setAlpha(1.0f);
                viewHolder.getContentView().setAlpha(1.0f);
                viewHolder.getDateView().setAlpha(1.0f);
                viewHolder.getTimeView().setAlpha(1.0f);
                viewHolder.getCardView().setAlpha(1.0f);
                viewHolder.getColorCircle().setAlpha(1.0f);
            }

            switch (items.get(position).getType()) {
                case "multiplechoice":
                    viewHolder.getColorCircle().setImageDrawable(ContextCompat.getDrawable(context, R.drawable.ic_format_list_bulleted_black_24dp));
                    if (!items.get(position).getResponse().isEmpty()) {
                        viewHolder.getResponseView().setVisibility(View.VISIBLE);
                        // The response holds a choice index as text. For example, "2" gives index
                        // 2 through parseInt and shows the third choice's text.
                        viewHolder.getResponseView().setText((items.get(position).getPayload().get(0).getChoices().get(Integer.parseInt(items.get(position).getResponse()))).getText());
                    }
                    break;
                case "openquestion":
                    viewHolder.getColorCircle().setImageDrawable(ContextCompat.getDrawable(context, R.drawable.ic_mode_edit_black_24dp));
                    break;
                default:
                    viewHolder.getColorCircle().setImageDrawable(ContextCompat.getDrawable(context, R.drawable.ic_message_black_24dp));
                    break;
            }

            // Content is hidden when empty, and otherwise set and made visible again, because a
            // recycled row may have been hidden for an earlier message.
            if (items.get(position).getPayload().get(0).getContent().isEmpty()) {
                viewHolder.getContentView().setVisibility(View.GONE);
            } else {
                viewHolder.getContentView().setText(items.get(position).getPayload().get(0).getContent());
                viewHolder.getContentView().setVisibility(View.VISIBLE);
            }
        }
    }

    @Override
    public int getItemCount() {
        // an empty list still shows one placeholder row
        return items.isEmpty() ? 1 : items.size();
    }
}
