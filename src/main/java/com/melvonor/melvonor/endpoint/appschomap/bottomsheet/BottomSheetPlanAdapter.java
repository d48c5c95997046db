/*
 * Fills the bottom sheet list with one row per plan, showing its title with a sublocation count
 * and its description rendered as spanned text. Tapping a row records a Countly event and asks the
 * map fragment to select the plan at the row's current adapter position. A single click timestamp
 * is shared by all rows and throttles their taps, and each holder is marked non-recyclable when it
 * attaches.
 */
package com.melvonor.melvonor.endpoint.appschomap.bottomsheet;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.melvonor.melvonor.endpoint.appschomap.MelvonorMapFragment;
import com.melvonor.melvonor.endpoint.appschomap.model.Plan;
import com.melvonor.melvonor.utils.AppUtils;
import com.melvonor.melvonor.utils.helpers.DefaultAppConfigProvider;
import com.melvonor.appschov2.escrennes.R;

import java.util.List;

import ly.count.android.sdk.Countly;

public class BottomSheetPlanAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private MelvonorMapFragment mapFragment;

    /**
     * Taken from the first inflated row and reused in every bind to render descriptions.
     * RecyclerView always creates a holder before binding it, so this is set by the time
     * onBindViewHolder reads it.
     */
    private Context context;
    private List<Plan> plans;

    /**
     * Shared by every row, so a tap on one row also blocks taps on any other row for the next 300
     * ms.
     */
    private long lastClickTime;

    public BottomSheetPlanAdapter(final List<Plan> plans, final MelvonorMapFragment mapFragment) {
        // Starting the timestamp at construction means a tap within 300 ms of creating the adapter
        // is ignored too.
        this.lastClickTime = System.currentTimeMillis();

        this.mapFragment = mapFragment;
        this.plans = plans;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(final ViewGroup parent, final int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(
                R.layout.recycler_bottom_view_item, parent, false);
        context = view.getContext();

        return new BottomSheetPlanViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, final int position) {
        BottomSheetPlanViewHolder viewHolder = (BottomSheetPlanViewHolder) holder;
        final StringBuilder title = new StringBuilder(plans.get(position).getTitle());
        // A plan titled Harbour with three sublocations shows as Harbour (3); with none, the title
        // is shown bare.
        if (!plans.get(position).getSublocations().isEmpty()) {
            title.append(" (");
            title.append(plans.get(position).getSublocations().size());
            title.append(')');
        }
        viewHolder.getTitleView().setText(title.toString());

        if (plans.get(position).getDescription().isEmpty()) {
            viewHolder.getDescriptionView().setVisibility(View.GONE);
        } else {
            viewHolder.getDescriptionView().setVisibility(View.VISIBLE);
            viewHolder.getDescriptionView().setText(
                    AppUtils.toSpanned(context, plans.get(position).getDescription())
            );
        }

        viewHolder.getLocationContainer().setOnClickListener(v -> {
            long timeNowMs = System.currentTimeMillis();
            // Ignore clicks that come within 300 ms of the last handled one
            if (timeNowMs - lastClickTime >= 300) {
                Countly.sharedInstance().recordEvent(
                        new DefaultAppConfigProvider().pickValue(v.getContext(),
                                v.getContext().getString(R.string.countly_map_public_place),
                                v.getContext().getString(R.string.countly_map_user_place)
                        )
                );
                lastClickTime = timeNowMs;
                // The position is read when the row is tapped, not captured at bind time, so it
                // follows the row if items have moved.
                mapFragment.selectPlan(viewHolder.getAdapterPosition(), true);
            }
        });
    }


    /**
     * Only swaps the reference. RecyclerView redraws from the new list once the caller sends a
     * notify call.
     */
    public void setPlans(final List<Plan> plans) {
        this.plans = plans;
    }

    @Override
    public int getItemCount() {
        return plans.size();
    }

    @Override
    public void onViewAttachedToWindow(final RecyclerView.ViewHolder holder) {
        // A holder marked non-recyclable is not returned to RecyclerView's pool while the flag is
        // set.
        holder.setIsRecyclable(false);
        super.onViewAttachedToWindow(holder);
    }
}
