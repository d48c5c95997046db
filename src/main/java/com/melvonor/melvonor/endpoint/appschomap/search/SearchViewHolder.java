/*
 * Holds the views of one search result row, looked up once when the holder is built: the tappable
 * container that SearchAdapter attaches its click listener to, the plan title, and the text view
 * that SearchAdapter fills from its titles list.
 */
package com.melvonor.melvonor.endpoint.appschomap.search;

import android.view.View;

import androidx.appcompat.widget.AppCompatTextView;
import androidx.appcompat.widget.LinearLayoutCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.melvonor.appschov2.escrennes.R;

public class SearchViewHolder extends RecyclerView.ViewHolder {

    private final LinearLayoutCompat locationContainer;

    private final AppCompatTextView titleView;
    private final AppCompatTextView hierarchyView;


    public SearchViewHolder(final View view) {
        super(view);

        locationContainer = view.findViewById(R.id.linear_location);
        titleView = view.findViewById(R.id.title_plan);
        hierarchyView = view.findViewById(R.id.hierarchy_plan);
    }

    public AppCompatTextView getHierarchyView() {
        return hierarchyView;
    }

    public LinearLayoutCompat getLocationContainer() {
        return locationContainer;
    }

    public AppCompatTextView getTitleView() {
        return titleView;
    }
}
