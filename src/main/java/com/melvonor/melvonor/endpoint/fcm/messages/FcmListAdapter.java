/*
 * Lists messages as RecyclerView rows, falling back to one text placeholder row with the
 * no-message string when the list is empty. Emptiness of the items list decides both the holder
 * type in onCreateViewHolder and the cast in onBindViewHolder, so switching between empty and
 * non-empty lists needs a fresh adapter. Message rows show the first payload's title and content,
 * the received date reformatted and the time as stored, a type icon and a response line for
 * answered multiple-choice messages, at half opacity once answered. A tap records an analytics
 * event chosen by DefaultAppConfigProvider and opens FcmDialogFragment with false as its second
 * argument.
 */
package com.melvonor.melvonor.endpoint.fcm.messages;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.melvonor.melvonor.endpoint.fcm.FcmDialogFragment;
import com.melvonor.melvonor.endpoint.fcm.FcmObject;
import com.melvonor.melvonor.utils.helpers.DefaultAppConfigProvider;
import com.melvonor.melvonor.utils.viewholder.InternetTextHolder;
import com.melvonor.appschov2.escrennes.R;

import androidx.core.content.ContextCompat;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import ly.count.android.sdk.Countly;

public class FcmListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * The reference is kept as given, so outside edits to the same list appear at the next bind.
     */
    private List<FcmObject> items;
    private final transient Context context;

    public FcmListAdapter(List<FcmObject> items, Context context) {
        this.items = items;
        this.context = context;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // The holder type follows the list state at creation time, not viewType. Holders made for
        // an empty list stay InternetTextHolder.
        if (items.isEmpty()) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.row_internet_failure, parent, false);
            return new InternetTextHolder(view);
        } else {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.row_fcm_item, parent, false);
            return new FcmViewHolder(view);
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
            ((InternetTextHolder) holder).getInternetTextView().setText(R.string.no_message);
        } else {
            FcmViewHolder viewHolder = (FcmViewHolder) holder;

            viewHolder.getContainer().setOnClickListener(v -> {
                // pickValue receives the public-messaging and the user-messaging event names, and
                // the value it returns is the event recorded.
                Countly.sharedInstance().recordEvent(new DefaultAppConfigProvider().pickValue(context, context.getString(R.string.countly_messaging_public_open), context.getString(R.string.countly_messaging_user_open)));
                // The row's context must be an AppCompatActivity for the fragment manager cast to
                // succeed.
                FcmDialogFragment.newInstance(items.get(position), false).show(((AppCompatActivity) v.getContext()).getSupportFragmentManager(), "FcmAdapter");
            });

            // Reads payload index 0, so every message needs a non-empty payload.
            viewHolder.getTitleView().setText(items.get(position).getPayload().get(0).getTitle());
            // Reset on each bind because holders are reused. Only the multiple-choice branch makes
            // it visible again.
            viewHolder.getResponseView().setVisibility(View.GONE);
            viewHolder.bind(items.get(position));

            try {
                // dateReceived holds "yyyy-MM-dd <time>"
                final String[] regDate = items.get(position).getDateReceived().split(" ");

                final SimpleDateFormat dfCurrent = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
                final SimpleDateFormat dfNew = new SimpleDateFormat("d MMM yyyy", Locale.getDefault());
                // The date portion alone is parsed and then formatted as day, short month name and
                // year in the default locale. A ParseException leaves the date and time views
                // unchanged.
                final Date date = dfCurrent.parse(regDate[0]);

                viewHolder.getDateView().setText(dfNew.format(date));
                viewHolder.getTimeView().setText(regDate[1]);

            } catch (ParseException e) {
                e.printStackTrace();
            }

            // Setting alpha in both branches undoes the dimming when a holder from an answered
            // message is rebound to an unanswered one.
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

            // Any type other than the two named ones gets the plain message icon.
            switch (items.get(position).getType()) {
                case "multiplechoice":
                    viewHolder.getColorCircle().setImageDrawable(ContextCompat.getDrawable(context, R.drawable.ic_format_list_bulleted_black_24dp));
                    if (!items.get(position).getResponse().isEmpty()) {
                        viewHolder.getResponseView().setVisibility(View.VISIBLE);
                        // The stored response is a choice index in text form. For example, "0"
                        // selects the first choice, whose text is then shown.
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

            // Both the empty and the non-empty branches set visibility, since the recycled view
            // may carry the previous message's state.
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
