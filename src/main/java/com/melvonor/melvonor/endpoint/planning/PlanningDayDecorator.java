package com.melvonor.melvonor.endpoint.planning;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.util.TypedValue;
import android.view.Gravity;

import com.melvonor.appschov2.escrennes.R;
import com.melvonor.gouvinb.calendarview.CalendarCellView;
import com.melvonor.gouvinb.calendarview.CalendarCellDecorator;

import java.util.Date;

/**
 * Styles a calendar day cell according to its selected, today and month state.
 */
public class PlanningDayDecorator implements CalendarCellDecorator {

    /**
     * Theme primary colour, read once in the constructor and used for the selected day's text.
     */
    private int selectedColor;

    public PlanningDayDecorator(Context context) {
        TypedValue typedValue = new TypedValue();
        context.getTheme().resolveAttribute(R.attr.colorPrimary, typedValue, true);

        selectedColor = typedValue.data;
    }

    @SuppressLint("SetTextI18n")
    @Override
    public void decorate(CalendarCellView cellView, Date date) {
        // Size, weight, gravity and spacing are reset on every call, so each cell gets the same
        // text layout whatever its state.
        cellView.getDayOfMonthTextView().setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
        cellView.getDayOfMonthTextView().setTypeface(Typeface.DEFAULT_BOLD);
        cellView.getDayOfMonthTextView().setGravity(Gravity.CENTER);
        // A 0.625 multiplier keeps two-line labels (day plus a second line) inside the cell.
        cellView.getDayOfMonthTextView().setLineSpacing(1, 0.625f);

        if (cellView.isSelected()) {
            cellView.setBackgroundResource(R.drawable.day_select_decorator_24dp);
            cellView.getDayOfMonthTextView().setTextColor(selectedColor);
        } else {
            // The today background applies only when the cell is not selected; otherwise the
            // selection drawable wins.
            if (cellView.isToday()) {
                cellView.setBackgroundResource(R.drawable.day_today_decorator_24dp);
            } else {
                cellView.setBackgroundColor(Color.TRANSPARENT);
            }

            // Text with a line break is drawn fully opaque white, taking precedence over the flag
            // checked by isCurrentMonth().
            if (cellView.getDayOfMonthTextView().getText().toString().contains("\n")) {
                cellView.getDayOfMonthTextView().setTextColor(Color.parseColor("#ffffff"));
            } else if (cellView.isCurrentMonth()) {
                // These two whites differ only in alpha: 0xaa (about 67% opaque) in the current month,
                // 0x55 (about 33%) otherwise.
                cellView.getDayOfMonthTextView().setTextColor(Color.parseColor("#aaffffff"));
            } else {
                cellView.getDayOfMonthTextView().setTextColor(Color.parseColor("#55ffffff"));
            }
        }

    }

}
