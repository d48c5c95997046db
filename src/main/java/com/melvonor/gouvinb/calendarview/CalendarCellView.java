package com.melvonor.gouvinb.calendarview;

import android.content.Context;
import android.widget.FrameLayout;
import android.widget.TextView;

/**
 * One day cell of a month page. Its day-of-month text view is made by the CalendarDayView; the
 * selected state is the View's own.
 */
public class CalendarCellView extends FrameLayout {
    /**
     * Set by CalendarDayView.makeCellView; null until that runs.
     */
    private TextView dayOfMonthTextView;
    private boolean currentMonth;
    private boolean today;

    public CalendarCellView(Context context) {
        super(context);
    }

    public TextView getDayOfMonthTextView() {
        return dayOfMonthTextView;
    }

    public void setDayOfMonthTextView(TextView dayOfMonthTextView) {
        this.dayOfMonthTextView = dayOfMonthTextView;
    }

    public boolean isToday() {
        return today;
    }

    /**
     * False for the days of the previous and next months that fill the first and last weeks.
     */
    public boolean isCurrentMonth() {
        return currentMonth;
    }

    /**
     * Called once per cell by the pager while it builds a month page, before the cell is first
     * decorated.
     */
    void setState(boolean currentMonth, boolean today) {
        this.currentMonth = currentMonth;
        this.today = today;
    }
}
