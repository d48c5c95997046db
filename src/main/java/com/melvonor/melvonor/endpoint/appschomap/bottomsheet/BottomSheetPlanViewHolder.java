/*
 * Holds the views of one bottom sheet plan row, looked up once when the holder is built so that
 * each bind in BottomSheetPlanAdapter reuses them.
 */
package com.melvonor.melvonor.endpoint.appschomap.bottomsheet;

import android.view.View;

import androidx.appcompat.widget.AppCompatTextView;
import androidx.appcompat.widget.LinearLayoutCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.melvonor.appschov2.escrennes.R;

public class BottomSheetPlanViewHolder extends RecyclerView.ViewHolder {

    /**
     * The tappable container that BottomSheetPlanAdapter attaches its click listener to.
     */
    private final LinearLayoutCompat locationContainer;

    private final AppCompatTextView titleView;
    private final AppCompatTextView descriptionView;


    public BottomSheetPlanViewHolder(final View view) {
        super(view);

        locationContainer = view.findViewById(R.id.linear_location);
        titleView = view.findViewById(R.id.title_plan);
        descriptionView = view.findViewById(R.id.desc_plan);
    }

    public AppCompatTextView getDescriptionView() {
        return descriptionView;
    }

    public LinearLayoutCompat getLocationContainer() {
        return locationContainer;
    }

    public AppCompatTextView getTitleView() {
        return titleView;
    }
}
