/*
 * Binds the detail row's text view and directions button. A tap on the button sends an ACTION_VIEW
 * intent with a Google Maps directions request for the coordinates that the adapter stored as the
 * button's tag.
 */
package com.melvonor.melvonor.endpoint.appschomap.bottomsheet.detail;

import android.content.Intent;
import android.net.Uri;
import android.view.View;

import androidx.appcompat.widget.AppCompatButton;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.recyclerview.widget.RecyclerView;

import com.melvonor.appschov2.escrennes.R;

public class DetailViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

    private final AppCompatTextView detailView;

    private final AppCompatButton directionButton;

    public DetailViewHolder(final View view) {
        super(view);

        detailView = view.findViewById(R.id.detail);
        directionButton = view.findViewById(R.id.direction);
        // The listener is registered once here and reads the tag only when the button is tapped,
        // so it always sees the latest bind.
        directionButton.setOnClickListener(this);
    }

    public AppCompatTextView getDetailView() {
        return detailView;
    }

    public AppCompatButton getDirectionButton() {
        return directionButton;
    }

    @Override
    public void onClick(final View view) {
        // The destination is whatever tag the adapter set, encoded as one query value (commas kept).
        Intent myIntent = new Intent(
                Intent.ACTION_VIEW, Uri.parse("http://maps.google.com/maps?daddr="
                        + Uri.encode(String.valueOf(directionButton.getTag()), ","))
        );
        // Started from the tapped view's context, so the holder keeps no context of its own.
        view.getContext().startActivity(myIntent);
    }
}
