/*
 * Contract that StickyHeaderHelper uses to group positions: adjacent positions with equal
 * getHeaderId values share one header, which is created once and then bound.
 */
package com.melvonor.melvonor.endpoint.comingup.list;

import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

public interface StickyHeaderAdapter<T extends RecyclerView.ViewHolder>{

    long getHeaderId(int position);

    T onCreateHeaderViewHolder(ViewGroup viewGroup);

    void onBindHeaderViewHolder(T viewHolder, int position);

}
