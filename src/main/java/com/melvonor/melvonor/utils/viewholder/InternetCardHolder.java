/*
 * Holds the internet_card text view from a recycler item, looked up once in the constructor, so
 * binding code can reach it without searching again.
 */
package com.melvonor.melvonor.utils.viewholder;

import android.view.View;

import androidx.appcompat.widget.AppCompatTextView;
import androidx.recyclerview.widget.RecyclerView;

import com.melvonor.appschov2.escrennes.R;

public class InternetCardHolder extends RecyclerView.ViewHolder {

    private final AppCompatTextView internetCardText;

    public InternetCardHolder(View itemView) {
        super(itemView);
        internetCardText = itemView.findViewById(R.id.internet_card);
    }

    public AppCompatTextView getInternetCardText() {
        return internetCardText;
    }
}
