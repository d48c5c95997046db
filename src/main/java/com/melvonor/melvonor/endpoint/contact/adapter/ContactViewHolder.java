/*
 * Finds a contact row's child views once, when the holder is created, so binding reuses them
 * without searching the view tree again. The text views receive the values, and the three linear
 * layouts wrap the optional mail, info and time blocks, which the adapter shows or hides as a
 * whole.
 */
package com.melvonor.melvonor.endpoint.contact.adapter;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.appcompat.widget.LinearLayoutCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.melvonor.appschov2.escrennes.R;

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
     * Every id must exist in the inflated layout. findViewById returns null for a missing one, and
     * that fault shows only when the adapter binds the row. RecyclerView.ViewHolder rejects a null
     * itemView.
     */
    public ContactViewHolder(@NonNull View itemView) {
        super(itemView);
        nameView = itemView.findViewById(R.id.contact_name);
        addressView = itemView.findViewById(R.id.contact_address);
        mailView = itemView.findViewById(R.id.contact_mail);
        timeView = itemView.findViewById(R.id.contact_time);
        imageView = itemView.findViewById(R.id.contact_img);
        infoView = itemView.findViewById(R.id.contact_info);
        infoLayout = itemView.findViewById(R.id.linear_contact_info);
        timeLayout = itemView.findViewById(R.id.linear_contact_time);
        mailLayout = itemView.findViewById(R.id.linear_contact_mail);
    }

    /**
     * The getters return the views themselves, and the adapter writes text, visibility and images
     * into them directly.
     */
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
