/*
 * Holds the views of one message row, looked up by id once when the holder is created, so both
 * message adapters can fill them on each bind without searching the layout again. container is the
 * row's root view and is where the adapters attach the click listener. bind is an empty hook that
 * the adapters call after setting the title and hiding the response, and before the date, opacity,
 * icon and content steps.
 */
package com.melvonor.melvonor.endpoint.fcm.messages;

import android.view.View;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.recyclerview.widget.RecyclerView;

import com.melvonor.melvonor.endpoint.fcm.FcmObject;
import com.melvonor.appschov2.escrennes.R;

public class FcmViewHolder extends RecyclerView.ViewHolder {
    private final AppCompatTextView titleView;
    private final AppCompatTextView dateView;
    private final AppCompatImageView colorCircle;
    private final AppCompatTextView contentView;
    private final AppCompatTextView responseView;
    private final AppCompatTextView timeView;
    private final View container;
    private final View cardView;

    public FcmViewHolder(View v) {
        super(v);

        // The root itself serves as the click target, so a tap anywhere on the row counts.
        this.container = v;
        titleView = v.findViewById(R.id.fcm_title);
        dateView = v.findViewById(R.id.fcm_date);
        colorCircle = v.findViewById(R.id.fcm_circle_color);
        contentView = v.findViewById(R.id.fcm_content);
        timeView = v.findViewById(R.id.fcm_time);
        responseView = v.findViewById(R.id.fcm_response);
        // Held as a plain View, so callers can change only generic properties such as alpha.
        cardView = v.findViewById(R.id.fcm_view);

    }

    public AppCompatTextView getContentView() {
        return contentView;
    }

    public AppCompatTextView getDateView() {
        return dateView;
    }

    public AppCompatImageView getColorCircle() {
        return colorCircle;
    }

    public View getContainer() {
        return container;
    }

    public AppCompatTextView getResponseView() {
        return responseView;
    }

    public AppCompatTextView getTimeView() {
        return timeView;
    }

    public AppCompatTextView getTitleView() {
        return titleView;
    }

    public View getCardView() {
        return cardView;
    }

    /**
     * Does nothing here. The adapters set date, alpha, icon and content after calling it, so an
     * override's changes to those views would be overwritten.
     */
    public void bind(FcmObject item) {
        // override at will
    }
}
