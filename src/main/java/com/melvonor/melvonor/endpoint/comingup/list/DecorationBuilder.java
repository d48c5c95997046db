/*
 * Collects the RecyclerView, the header adapter and the list adapter. build() then wraps a
 * StickyHeaderHelper in a PlanningItemDecoration and registers that decoration's observer on the
 * list adapter, so the header caches follow data changes. build() does not add the decoration to
 * the RecyclerView itself.
 */
package com.melvonor.melvonor.endpoint.comingup.list;

import androidx.recyclerview.widget.RecyclerView;

public class DecorationBuilder {
    private RecyclerView recyclerView;
    private StickyHeaderAdapter headerAdapter;
    private RecyclerView.Adapter adapter;
    private boolean sticky = true;

    public DecorationBuilder setRecyclerView(RecyclerView recyclerView) {
        this.recyclerView = recyclerView;
        return this;
    }

    public DecorationBuilder setHeaderAdapter(StickyHeaderAdapter headerAdapter) {
        this.headerAdapter = headerAdapter;
        return this;
    }

    /**
     * Stable ids are required because StickyHeaderHelper caches header heights under getItemId().
     */
    public DecorationBuilder setAdapter(RecyclerView.Adapter adapter) {
        if (!adapter.hasStableIds()) {
            throw new IllegalArgumentException("Adapter must have stable ids");
        }

        this.adapter = adapter;
        return this;
    }

    /**
     * setAdapter must run before this, because attachTo on a null adapter throws. sticky is always
     * true here.
     */
    public PlanningItemDecoration build() {
        StickyHeaderHelper helper = new StickyHeaderHelper(recyclerView, headerAdapter, sticky);
        PlanningItemDecoration decoration = new PlanningItemDecoration(helper);
        decoration.attachTo(adapter);
        return decoration;
    }
}
