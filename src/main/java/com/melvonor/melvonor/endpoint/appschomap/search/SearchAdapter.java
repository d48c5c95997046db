/*
 * Lists search results on the map screen, one row per matching plan, showing its title and a line
 * of text from the titles list. Four parallel lists share each row's index: plans, titles,
 * sublocation index paths and coordinate lists, and updateData replaces all four together before
 * notifying. Tapping a row records a Countly event, then passes the fragment's restoreSelection a
 * copy of that row's index path, prefixed with -1, together with the row's coordinates.
 */
package com.melvonor.melvonor.endpoint.appschomap.search;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.melvonor.melvonor.endpoint.appschomap.MelvonorMapFragment;
import com.melvonor.melvonor.endpoint.appschomap.model.Plan;
import com.melvonor.melvonor.utils.AnchorSheetBehavior;
import com.melvonor.melvonor.utils.helpers.DefaultAppConfigProvider;
import com.melvonor.appschov2.escrennes.R;
import com.google.android.gms.maps.model.LatLng;

import java.util.ArrayList;
import java.util.List;

import ly.count.android.sdk.Countly;

public class SearchAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Reset to the stored peek height and a zero anchor offset each time a row attaches.
     */
    private AnchorSheetBehavior sheetBehavior;
    private int peekHeight;

    private List<Plan> plans;
    private List<String> titles;
    /**
     * One index path per result, matched to plans by position. Each path must hold at least one
     * entry, because the click handler reads its first element.
     */
    private List<List<Integer>> sublocationIndices;
    private List<List<LatLng>> coordinates;
    private MelvonorMapFragment fragment;

    public SearchAdapter(final List<Plan> plans, final AnchorSheetBehavior sheetBehavior,
                         final int peekHeight, final MelvonorMapFragment fragment,
                         final List<List<Integer>> sublocationIndices, final List<String> titles,
                         final List<List<LatLng>> coordinates) {
        this.plans = new ArrayList<>();

        this.sheetBehavior = sheetBehavior;
        this.peekHeight = peekHeight;
        this.plans = plans;
        this.fragment = fragment;
        this.sublocationIndices = sublocationIndices;
        this.titles = titles;
        this.coordinates = coordinates;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(final ViewGroup parent, final int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(
                R.layout.row_search_map, parent, false);

        return new SearchViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, final int position) {
        SearchViewHolder viewHolder = (SearchViewHolder) holder;
        // This one position indexes all four lists, so the other lists must be at least as long as
        // plans.
        final int index = holder.getAdapterPosition();

        viewHolder.getTitleView().setText(plans.get(index).getTitle());
        viewHolder.getHierarchyView().setText(titles.get(index));

        viewHolder.getLocationContainer().setOnClickListener(v -> {
            Countly.sharedInstance().recordEvent(new DefaultAppConfigProvider().pickValue(v.getContext(),
                    v.getContext().getString(R.string.countly_map_public_search),
                    v.getContext().getString(R.string.countly_map_user_search)
            ));
            // A copy is passed, so the -1 prefix below leaves the stored path as it is; it must be
            // non-empty.
            final List<Integer> path = new ArrayList<>(sublocationIndices.get(index));
            // Prefix the index path with -1 unless it already starts with it
            if (path.get(0) != -1)
                path.add(0, -1);
            // A stored path [2, 0] reaches the fragment as [-1, 2, 0], while a path [-1, 3] passes
            // unchanged. The comparison unboxes the Integer, so it compares by value.
            fragment.restoreSelection(path, coordinates.get(index));
        });
    }

    @Override
    public int getItemCount() {
        return plans.size();
    }

    public void updateData(final List<Plan> data, final List<List<Integer>> sublocationIndices,
                           final List<String> titles, final List<List<LatLng>> coordinates) {
        // All four lists are replaced together so their indices stay aligned; notifyDataSetChanged
        // then rebinds every visible row.
        this.plans = data;
        this.sublocationIndices = sublocationIndices;
        this.titles = titles;
        this.coordinates = coordinates;
        notifyDataSetChanged();
    }

    @Override
    public void onViewAttachedToWindow(final RecyclerView.ViewHolder holder) {
        super.onViewAttachedToWindow(holder);

        sheetBehavior.setPeekHeight(peekHeight);
        sheetBehavior.setAnchorOffset(0f);
    }
}
