package com.melvonor.gouvinb.calendarview;

import java.util.Date;

/**
 * Styles one day cell; called for every cell each time the calendar is drawn or a day is picked.
 */
public interface CalendarCellDecorator {

    /**
     * Runs after the pager has set the cell's text and selected state, so a decorator can override
     * both.
     */
    void decorate(CalendarCellView cellView, Date date);
}
