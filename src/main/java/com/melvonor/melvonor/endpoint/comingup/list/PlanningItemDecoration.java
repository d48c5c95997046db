/*
 * Draws day headers on top of the list rows without reserving space for them. onDrawOver paints
 * the header view that StickyHeaderHelper supplies at the top of each row that begins a group. In
 * sticky mode the topmost visible row also gets its group's header, pinned to the top edge and
 * pushed up as the next header scrolls into it. The inner observer forwards every adapter change
 * event to the helper, so its cached flags and views stay aligned with the data.
 */
package com.melvonor.melvonor.endpoint.comingup.list;

import android.graphics.Canvas;
import android.graphics.Rect;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

public class PlanningItemDecoration extends RecyclerView.ItemDecoration {
    private final StickyHeaderHelper helper;
    private final HeaderDataObserver observer;

    public PlanningItemDecoration(StickyHeaderHelper helper) {
        this.helper = helper;
        this.observer = new HeaderDataObserver();
    }

    @Override
    public void getItemOffsets(@NonNull Rect outRect, @NonNull View view, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
        // No space is reserved, so each header is painted over the top part of the row that starts
        // its group.
        outRect.set(0, 0, 0, 0);
    }

    @Override
    public void onDrawOver(@NonNull Canvas c, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
        drawHeaders(c, parent);
    }

    private void drawHeaders(Canvas c, RecyclerView parent) {
        int childCount = parent.getChildCount();
        RecyclerView.LayoutManager layoutManager = parent.getLayoutManager();

        Float lastHeaderY = null;
        // Walks from the bottom child upward so lastHeaderY holds the top of the header drawn just
        // below, which the push-up check needs. Example: with height 60, the lower header at y 40
        // and the pinned one at 0, 40 < 0 + 60, so the pinned header is drawn at 40 - 60 = -20.
        for (int layoutPos = childCount - 1; layoutPos >= 0; layoutPos--) {

            View child = parent.getChildAt(layoutPos);
            RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) child.getLayoutParams();
            RecyclerView.ViewHolder viewHolder = parent.getChildViewHolder(child);

            // Rows being removed or invalidated during an animation no longer match the adapter
            // data, so they get no header.
            if (params.isItemRemoved() || params.isViewInvalid()) {
                continue;
            }

            float childTranslationY = child.getTranslationY();

            // Parsed as (layoutPos == 0 && sticky) || isHeader, so in sticky mode the topmost
            // visible row gets its group's header even in the middle of a group.
            boolean isHeader = layoutPos == 0 && helper.isSticky() || helper.isHeader(viewHolder);
            if (!isHeader) {
                continue;
            }

            View headerView = helper.getHeaderView(viewHolder);
            // Null when the holder has lost its adapter position.
            if (headerView == null || headerView.getVisibility() != View.VISIBLE) {
                continue;
            }

            int headerHeight = helper.getHeaderHeight(viewHolder);
            float headerY = getHeaderTop(child, layoutManager) + childTranslationY;
            // push the header up when it would overlap the header drawn below it
            if (helper.isSticky() && lastHeaderY != null && lastHeaderY < headerY + headerHeight) {
                headerY = lastHeaderY - headerHeight;
            }
            lastHeaderY = headerY;

            // save and restore keep this translation from shifting anything drawn after this
            // header.
            c.save();
            c.translate(0, headerY);
            headerView.setTranslationX(0);
            headerView.setTranslationY(headerY);
            headerView.draw(c);
            c.restore();
        }
    }

    private float getHeaderTop(View child, RecyclerView.LayoutManager layoutManager) {
        // In sticky mode a negative getDecoratedTop(child) is clamped to 0, so the pinned header stays at the
        // top edge.
        if (helper.isSticky() && layoutManager.getDecoratedTop(child) < 0) {
            return 0;
        }
        return layoutManager.getDecoratedTop(child);
    }

    void attachTo(RecyclerView.Adapter adapter) {
        adapter.registerAdapterDataObserver(observer);
    }

    private class HeaderDataObserver extends RecyclerView.AdapterDataObserver {
        HeaderDataObserver() {}

        @Override
        public void onChanged() {
            // Drops the cached header views and flags; the next draw rebuilds them lazily.
            helper.invalidate();
        }

        @Override
        public void onItemRangeInserted(int positionStart, int itemCount) {
            helper.onItemRangeInserted(positionStart, itemCount);
        }

        @Override
        public void onItemRangeRemoved(int positionStart, int itemCount) {
            helper.onItemRangeRemoved(positionStart, itemCount);
        }

        @Override
        public void onItemRangeChanged(int positionStart, int itemCount) {
            helper.onItemRangeChanged(positionStart, itemCount);
        }

        @Override
        public void onItemRangeMoved(int fromPosition, int toPosition, int itemCount) {
            // itemCount is not passed on; the helper rechecks flags only around the two positions.
            helper.onItemRangeMoved(fromPosition, toPosition);
        }
    }
}
