package com.melvonor.melvonor.utils;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import com.google.android.material.bottomsheet.BottomSheetBehavior;

/**
 * Bottom sheet with an anchor state between collapsed and expanded: states 3 expanded,
 * 4 collapsed, 6 anchor (material's half-expanded state, placed by setAnchorOffset).
 */
public class AnchorSheetBehavior<V extends View> extends BottomSheetBehavior<V> {

    public AnchorSheetBehavior() {
        super();
    }

    public AnchorSheetBehavior(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @SuppressWarnings("unchecked")
    public static <V extends View> AnchorSheetBehavior<V> from(V view) {
        // The cast throws ClassCastException if the view's behavior is a plain
        // BottomSheetBehavior, so the layout must declare this class.
        return (AnchorSheetBehavior<V>) BottomSheetBehavior.from(view);
    }

    /**
     * Anchors the sheet top at this fraction (0..1) of the parent height from its top; at 0 the
     * anchor falls on the expanded state.
     */
    public void setAnchorOffset(float anchorOffset) {
        // The half-expanded ratio must lie strictly between 0 and 1. Offset 0.3 gives 0.7, and
        // offset 0 is capped just below 1. An offset of 1 or more gives 0 or less, which is
        // rejected.
        setHalfExpandedRatio(Math.min(1f - anchorOffset, Math.nextDown(1f)));
    }

    public void setAnchorSheetCallback(AnchorSheetCallback callback) {
        setBottomSheetCallback(callback);
    }

    public abstract static class AnchorSheetCallback extends BottomSheetCallback {
    }
}
