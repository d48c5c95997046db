package com.melvonor.melvonor.endpoint.contact.adapter;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.appcompat.widget.LinearLayoutCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.melvonor.appschov2.escrennes.R;

/**
 * Looks up every child view of row_contact_item once, so binding does not repeat findViewById.
 */
public class ContactViewHolder extends RecyclerView.ViewHolder {
    private final AppCompatTextView nameView;
    private final AppCompatTextView addressView;
    private final AppCompatTextView mailView;
    private final AppCompatTextView timeView;
    private final AppCompatTextView infoView;
    private final AppCompatImageView imageView;
    private final LinearLayoutCompat infoLayout;
    private final LinearLayoutCompat timeLayout;
    private final LinearLayoutCompat mailLayout;

    /**
     * Each id must exist in the inflated layout; a missing one is stored as null and fails only
     * when the adapter uses it.
     */
    public ContactViewHolder(@NonNull View itemView) {
        super(itemView);
        AppCompatTextView nameView = itemView.findViewById(R.id.contact_name);
        AppCompatTextView addressView = itemView.findViewById(R.id.contact_address);
        AppCompatTextView mailView = itemView.findViewById(R.id.contact_mail);
        AppCompatTextView timeView = itemView.findViewById(R.id.contact_time);
        AppCompatImageView imageView = itemView.findViewById(R.id.contact_img);
        AppCompatTextView infoView = itemView.findViewById(R.id.contact_info);
        LinearLayoutCompat infoLayout = itemView.findViewById(R.id.linear_contact_info);
        LinearLayoutCompat timeLayout = itemView.findViewById(R.id.linear_contact_time);
        LinearLayoutCompat mailLayout = itemView.findViewById(R.id.linear_contact_mail);

        this.nameView = nameView;
        this.addressView = addressView;
        this.mailView = mailView;
        this.timeView = timeView;
        this.imageView = imageView;
        this.infoView = infoView;
        this.infoLayout = infoLayout;
        this.timeLayout = timeLayout;
        this.mailLayout = mailLayout;
    }

    public AppCompatTextView getAddressText() {
        return addressView;
    }

    public AppCompatImageView getImageView() {
        return imageView;
    }

    public AppCompatTextView getInfoText() {
        return infoView;
    }

    public LinearLayoutCompat getInfoLayout() {
        return infoLayout;
    }

    public LinearLayoutCompat getMailLayout() {
        return mailLayout;
    }

    public LinearLayoutCompat getTimeLayout() {
        return timeLayout;
    }

    public AppCompatTextView getMailText() {
        return mailView;
    }

    public AppCompatTextView getNameText() {
        return nameView;
    }

    public AppCompatTextView getTimeText() {
        return timeView;
    }
}
