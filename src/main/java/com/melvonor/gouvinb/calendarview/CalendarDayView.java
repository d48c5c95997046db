package com.melvonor.gouvinb.calendarview;

import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

/**
 * Makes the content of a day cell: a centred text view filling the cell.
 */
public class CalendarDayView {

    /**
     * Must call setDayOfMonthTextView, because the pager's decorate sets text on that view without
     * a null check.
     */
    public void makeCellView(CalendarCellView parent) {
        TextView textView = new TextView(parent.getContext());
        textView.setGravity(Gravity.CENTER);
        parent.addView(textView, new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        parent.setDayOfMonthTextView(textView);
    }
}
