/*
 * Caches what PlanningItemDecoration needs to draw headers: one measured header view per header
 * id, a flag per position telling whether it starts a new header group, and header heights per
 * item id. Entries are computed lazily from the StickyHeaderAdapter on first request. The change
 * callbacks clear or shift the caches so that cached positions keep matching the adapter's.
 */
package com.melvonor.melvonor.endpoint.comingup.list;

import android.view.View;

import androidx.collection.LongSparseArray;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;

class StickyHeaderHelper {

    private final RecyclerView recyclerView;
    private final StickyHeaderAdapter adapter;
    private final LongSparseArray<View> headerViews;
    /**
     * Filled by onItemRangeRemoved with the flags of removed items, keyed by item id; invalidate
     * clears it.
     */
    private final LongSparseArray<Boolean> pendingFlags;
    /**
     * One entry per adapter position: true when that item starts a header group, false when it
     * does not, and null when not yet computed.
     */
    private final ArrayList<Boolean> headerStarts;
    /**
     * Keyed by item id; with PlanningRecyclerAdapter the item id equals the position.
     */
    private final LongSparseArray<Integer> headerHeights;
    private boolean sticky;

    StickyHeaderHelper(RecyclerView recyclerView, StickyHeaderAdapter adapter, boolean sticky) {
        this.recyclerView = recyclerView;
        this.adapter = adapter;
        this.sticky = sticky;
        headerViews = new LongSparseArray<>();
        pendingFlags = new LongSparseArray<>();
        headerStarts = new ArrayList<>();
        headerHeights = new LongSparseArray<>();
    }

    /**
     * The height is cached under viewHolder.getItemId() after the first lookup. A GONE header counts as 0,
     * and so does a holder without an adapter position.
     */
    int getHeaderHeight(RecyclerView.ViewHolder viewHolder) {
        if (headerHeights.get(viewHolder.getItemId()) == null) {
            View headerView = getHeaderView(viewHolder);
            if (headerView == null) {
                // Nothing is cached in this case, so a later call tries again.
                return 0;
            }
            headerHeights.put(viewHolder.getItemId(),
                    headerView.getVisibility() == View.GONE ? 0 : headerView.getMeasuredHeight());
        }

        return headerHeights.get(viewHolder.getItemId());
    }

    /**
     * One header view is built per header id and reused for every item sharing that id. Returns
     * null when the holder's getAdapterPosition() is NO_POSITION.
     */
    View getHeaderView(RecyclerView.ViewHolder viewHolder) {
        int position = viewHolder.getAdapterPosition();
        if (position == RecyclerView.NO_POSITION) {
            return null;
        }

        long headerId = adapter.getHeaderId(position);
        if (headerViews.get(headerId) == null) {
            // The header is never attached to the RecyclerView. It is inflated against it for
            // layout params, bound with the first position that asks for this id, and measured
            // here because nothing else lays it out.
            RecyclerView.ViewHolder headerHolder = adapter.onCreateHeaderViewHolder(recyclerView);
            adapter.onBindHeaderViewHolder(headerHolder, position);
            View headerView = headerHolder.itemView;
            measureAndLayout(headerView);
            headerViews.put(headerId, headerView);
        }

        return headerViews.get(headerId);
    }

    private void measureAndLayout(View header) {
        // The width is the RecyclerView's exact width and the height is unspecified, so the header
        // takes its natural height. Before the list is laid out, its width is 0.
        header.measure(View.MeasureSpec.makeMeasureSpec(recyclerView.getWidth(), View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        header.layout(0, 0, header.getMeasuredWidth(), header.getMeasuredHeight());
    }

    boolean isHeader(RecyclerView.ViewHolder viewHolder) {
        int position = viewHolder.getAdapterPosition();
        if (position == RecyclerView.NO_POSITION) {
            return false;
        }

        // Pads the list with nulls up to position. Example: size 2 and position 5 add four nulls
        // at indexes 2 to 5.
        if (headerStarts.size() <= position) {
            headerStarts.ensureCapacity(position + 1);
            for (int i = headerStarts.size(); i <= position; i++) {
                headerStarts.add(null);
            }
        }

        // an item starts a header when its header id differs from the previous item's
        if (headerStarts.get(position) == null) {
            headerStarts.set(position, position == 0 || adapter.getHeaderId(position) != adapter.getHeaderId(position - 1));
        }

        return headerStarts.get(position);
    }

    /**
     * Header heights are kept; the other caches refill lazily.
     */
    void invalidate() {
        headerViews.clear();
        headerStarts.clear();
        pendingFlags.clear();
    }

    void onItemRangeChanged(int positionStart, int itemCount) {
        headerViews.clear();
        if (positionStart >= headerStarts.size()) {
            return;
        }
        // Clears through one past the range, because the next item's flag depends on the last
        // changed item's id. Example: start 2 and count 3 clear indexes 2 to 5.
        for (int i = Math.min(positionStart, headerStarts.size()); i < Math.min(positionStart + itemCount + 1, headerStarts.size()); i++) {
            headerStarts.set(i, null);
        }
    }

    void onItemRangeInserted(int positionStart, int itemCount) {
        headerViews.clear();
        // Nulls are inserted only when the cache already reaches positionStart; positions beyond
        // it are computed lazily anyway.
        if (headerStarts.size() > positionStart) {
            for (int i = 0; i < itemCount; i++) {
                headerStarts.add(positionStart, null);
            }
        }
        // The item that was at positionStart now sits after the inserted block, and its
        // predecessor has changed. Example: inserting 2 items at 1 moves old index 1 to 3, which
        // is then reset.
        if (headerStarts.size() > positionStart + itemCount) {
            headerStarts.set(positionStart + itemCount, null);
        }
    }

    /**
     * For each removed holder still found, its old flag is kept in pendingFlags under getItemId(). The
     * item that will follow the gap is reset before the removed entries are dropped. A range that
     * reaches past the cache drops every cached entry from its start.
     */
    void onItemRangeRemoved(int positionStart, int itemCount) {
        headerViews.clear();
        if (headerStarts.size() > positionStart + itemCount) {
            for (int i = 0; i < itemCount; i++) {
                RecyclerView.ViewHolder viewHolder = recyclerView.findViewHolderForAdapterPosition(positionStart + i);
                if (viewHolder != null) {
                    pendingFlags.put(viewHolder.getItemId(), headerStarts.get(positionStart + i));
                }
            }
            // Example: removing 2 items at 3 resets index 5, then drops index 3 twice, leaving the
            // old item 5 at index 3 with no flag.
            headerStarts.set(positionStart + itemCount, null);
            for (int i = 0; i < itemCount; i++) {
                headerStarts.remove(positionStart);
            }
        } else if (headerStarts.size() > positionStart) {
            headerStarts.subList(positionStart, headerStarts.size()).clear();
        }
    }

    /**
     * Drops every header view, then recomputes flags from the adapter's current ids for the
     * moved-from and moved-to positions and the item after each.
     */
    void onItemRangeMoved(int fromPosition, int toPosition) {
        headerViews.clear();

        int minPosition = Math.min(fromPosition, toPosition);
        int maxPosition = Math.max(fromPosition, toPosition);

        // Appends one null for each position from min to max that is at or past the cache size at
        // that moment.
        for (int i = minPosition; i <= maxPosition; i++) {
            if (i >= headerStarts.size()) {
                headerStarts.add(null);
            }
        }

        if (fromPosition < toPosition) {
            // Position 0 always starts a group.
            if (fromPosition == 0) {
                headerStarts.set(0, true);
            } else {
                // After a downward move, the items from fromPosition to toPosition shift up by
                // one, so the item now at fromPosition and the one after it are rechecked.
                long fromId = adapter.getHeaderId(fromPosition);
                long fromIdPrev = adapter.getHeaderId(fromPosition - 1);
                long fromIdNext = adapter.getHeaderId(fromPosition + 1);
                headerStarts.set(fromPosition, fromId != fromIdPrev);
                headerStarts.set(fromPosition + 1, fromId != fromIdNext);
            }

            long toId = adapter.getHeaderId(toPosition);
            long toIdPrev = adapter.getHeaderId(toPosition - 1);
            headerStarts.set(toPosition, toId != toIdPrev);

            // The item after toPosition is rechecked only when the cache holds that index.
            if (toPosition < headerStarts.size() - 1) {
                long toIdNext = adapter.getHeaderId(toPosition + 1);
                headerStarts.set(toPosition + 1, toId != toIdNext);
            }
        } else if (fromPosition > toPosition) {
            // The moved item becomes the first row, so it starts a group and row 1 is compared
            // against it.
            if (toPosition == 0) {
                headerStarts.set(0, true);
                headerStarts.set(1, adapter.getHeaderId(0) != adapter.getHeaderId(1));
            } else {
                long toId = adapter.getHeaderId(toPosition);
                long toIdPrev = adapter.getHeaderId(toPosition - 1);
                long toIdNext = adapter.getHeaderId(toPosition + 1);
                headerStarts.set(toPosition, toId != toIdPrev);
                headerStarts.set(toPosition + 1, toId != toIdNext);
            }

            long fromId = adapter.getHeaderId(fromPosition);
            long fromIdPrev = adapter.getHeaderId(fromPosition - 1);
            headerStarts.set(fromPosition, fromId != fromIdPrev);

            if (fromPosition < headerStarts.size() - 1) {
                long fromIdNext = adapter.getHeaderId(fromPosition + 1);
                headerStarts.set(fromPosition + 1, fromId != fromIdNext);
            }
        } else {
            // With equal positions, only that item and the one after it are refreshed.
            if (fromPosition == 0) {
                headerStarts.set(0, true);
            } else {
                long fromId = adapter.getHeaderId(fromPosition);
                long fromIdPrev = adapter.getHeaderId(fromPosition - 1);
                headerStarts.set(fromPosition, fromId != fromIdPrev);

                if (fromPosition < headerStarts.size() - 1) {
                    long fromIdNext = adapter.getHeaderId(fromPosition + 1);
                    headerStarts.set(fromPosition + 1, fromId != fromIdNext);
                }
            }
        }
    }

    /**
     * Fixed at construction; DecorationBuilder always passes true.
     */
    boolean isSticky() {
        return sticky;
    }
}
