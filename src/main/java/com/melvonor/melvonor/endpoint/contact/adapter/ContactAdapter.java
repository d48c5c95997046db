/*
 * Binds each ContactModel to a row_contact_item row. The optional mail, info and time blocks are
 * collapsed with GONE when the model returns an empty string, which it also does for null fields,
 * so a missing value hides its whole block, label included.
 */
package com.melvonor.melvonor.endpoint.contact.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.melvonor.appschov2.escrennes.R;

import java.util.ArrayList;

public class ContactAdapter extends RecyclerView.Adapter<ContactViewHolder> {
    /**
     * Kept by reference, not copied, and getItemCount reads its current size; the context argument
     * is not stored.
     */
    private final transient ArrayList<ContactModel> contacts;

    public ContactAdapter(ArrayList<ContactModel> contacts, Context context) {
        this.contacts = contacts;
    }

    @Override
    public ContactViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater layoutInflater = LayoutInflater.from(parent.getContext());
        View itemView = layoutInflater.inflate(R.layout.row_contact_item, parent, false);
        return new ContactViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(final ContactViewHolder holder, final int position) {

        holder.getAddressText().setText(contacts.get(position).getAddress());
        holder.getNameText().setText(contacts.get(position).getName());

        // Visibility is set in both branches because holders are recycled: a row that hid mail for
        // one contact must show it again when it is rebound to a contact that has mail.
        if (contacts.get(position).getMail().isEmpty()) {
            holder.getMailLayout().setVisibility(View.GONE);
        } else {
            holder.getMailLayout().setVisibility(View.VISIBLE);
            holder.getMailText().setText(contacts.get(position).getMail());
        }

        if (contacts.get(position).getInfo().isEmpty()) {
            holder.getInfoLayout().setVisibility(View.GONE);
        } else {
            holder.getInfoLayout().setVisibility(View.VISIBLE);
            holder.getInfoText().setText(contacts.get(position).getInfo());
        }

        if (contacts.get(position).getTime().isEmpty()) {
            holder.getTimeLayout().setVisibility(View.GONE);
        } else {
            holder.getTimeLayout().setVisibility(View.VISIBLE);
            holder.getTimeText().setText(contacts.get(position).getTime());
        }

        // Set in a post, so it runs after the current pass. getImage returns a transparent
        // drawable for a null image, which replaces any image left on a recycled row.
        holder.getImageView().post(() -> holder.getImageView().setImageDrawable(
                contacts.get(position).getImage()
        ));

    }

    @Override
    public int getItemCount() {
        return contacts.size();
    }
}
