/*
 * Shows a swipeable month calendar whose pages are built on demand. init turns the min and max
 * dates into day keys, finds the first month, counts the pages and sets an adapter that builds
 * each month page when it is needed. Each page stores its list of cells as its tag, and each cell
 * stores its Date. That lets redecorate walk the attached pages and restyle every cell when the
 * selection or the highlighted days change. A day is selected by selectDate, which tells no
 * listener, or by tapping an in-range cell, which also calls the listener. init must run first,
 * because month indices are counted from firstMonth.
 */
package com.melvonor.gouvinb.calendarview;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;

/**
 * Month calendar, one page per month from init's min date to its max date. Each page is a title
 * and a grid of six weeks of CalendarCellView; the decorators style every cell again whenever the
 * selection or the highlighted days change.
 */
public class CalendarPickerViewPager extends ViewPager {

    public enum SelectionMode {
        SINGLE
    }

    public interface OnDateSelectedListener {
        void onDateSelected(Date date);
    }

    /**
     * Inner, non-static class, so its setters write this pager's fields; init returns one for
     * chained setup.
     */
    public class Initializer {

        public Initializer setSelectionMode(SelectionMode mode) {
            selectionMode = mode;
            return this;
        }

        /**
         * Goes through selectDate, so the pager also jumps to that month and restyles the cells.
         */
        public Initializer setSelectedDate(Date date) {
            selectDate(date);
            return this;
        }
    }

    /**
     * Days are compared through this key, so the time of day never matters.
     */
    private final SimpleDateFormat dayKey = new SimpleDateFormat("yyyyMMdd", Locale.US);
    /**
     * Starts empty so decorate can loop over it without a null check.
     */
    private List<CalendarCellDecorator> decorators = Collections.emptyList();
    private CalendarDayView dayView = new CalendarDayView();
    private SelectionMode selectionMode = SelectionMode.SINGLE;
    private OnDateSelectedListener listener;
    /**
     * Holds yyyyMMdd keys rather than Dates, so a lookup ignores the time of day.
     */
    private Set<String> highlightedDays = new HashSet<>();
    /**
     * The 1st of the min date's month, keeping the min date's time of day; page 0 shows this
     * month.
     */
    private Calendar firstMonth;
    private int monthCount;
    /**
     * Fixed-width yyyyMMdd keys, so comparing them as strings orders them as days (for four-digit
     * years).
     */
    private String minDay;
    private String maxDay;
    private Date selectedDate;

    public CalendarPickerViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setDecorators(List<CalendarCellDecorator> decorators) {
        this.decorators = decorators;
    }

    public void setCustomDayView(CalendarDayView dayView) {
        this.dayView = dayView;
    }

    public void setOnDateSelectedListener(OnDateSelectedListener listener) {
        this.listener = listener;
    }

    public Initializer init(Date minDate, Date maxDate) {
        minDay = dayKey.format(minDate);
        maxDay = dayKey.format(maxDate);
        firstMonth = Calendar.getInstance();
        firstMonth.setTime(minDate);
        firstMonth.set(Calendar.DAY_OF_MONTH, 1);
        Calendar last = Calendar.getInstance();
        last.setTime(maxDate);
        // Month numbers are 0-based: with a min in November (10) and a max in February (1) of the
        // next year, 1 * 12 + 1 - 10 + 1 = 4 pages: Nov, Dec, Jan, Feb.
        monthCount = (last.get(Calendar.YEAR) - firstMonth.get(Calendar.YEAR)) * 12
                + last.get(Calendar.MONTH) - firstMonth.get(Calendar.MONTH) + 1;
        // Replaces any earlier adapter, so calling init again rebuilds the pages for the new
        // range.
        setAdapter(new MonthAdapter());
        return new Initializer();
    }

    /**
     * Selects the day and shows its month when it is in range; the listener is not told.
     */
    public void selectDate(Date date) {
        selectedDate = date;
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);
        // Page index relative to firstMonth; a date outside the range stays selected but the pager
        // does not move.
        int month = (calendar.get(Calendar.YEAR) - firstMonth.get(Calendar.YEAR)) * 12
                + calendar.get(Calendar.MONTH) - firstMonth.get(Calendar.MONTH);
        if (month >= 0 && month < monthCount) {
            setCurrentItem(month, false);
        }
        // Only restyles pages that already exist; pages built later pick up the selection in
        // createMonthView's own decorate call.
        redecorate();
    }

    /**
     * Highlighted days show a dot under their number.
     */
    public void highlightDates(Collection<Date> dates) {
        // A fresh set, so days highlighted by an earlier call are dropped.
        highlightedDays = new HashSet<>();
        for (Date date : dates) {
            highlightedDays.add(dayKey.format(date));
        }
        redecorate();
    }

    /**
     * The pager's children are the pages added in instantiateItem, and the cast relies on each one
     * carrying the cell list tag set in createMonthView.
     */
    private void redecorate() {
        for (int i = 0; i < getChildCount(); i++) {
            for (CalendarCellView cell : (List<CalendarCellView>) getChildAt(i).getTag()) {
                decorate(cell);
            }
        }
    }

    /**
     * The base styling runs first and the decorators run after it, so a decorator can override the
     * text or the selected state.
     */
    private void decorate(CalendarCellView cell) {
        Date date = (Date) cell.getTag();
        String key = dayKey.format(date);
        String day = new SimpleDateFormat("d", Locale.getDefault()).format(date);
        cell.getDayOfMonthTextView().setText(highlightedDays.contains(key) ? day + "\n•" : day);
        // Compares day keys, so a selectedDate with any time of day selects its whole day.
        cell.setSelected(selectedDate != null && key.equals(dayKey.format(selectedDate)));
        for (CalendarCellDecorator decorator : decorators) {
            decorator.decorate(cell, date);
        }
    }

    /**
     * A month page is a title, a weekday header and 6 rows of 7 cells. 42 cells cover any month,
     * because even a 31-day month that starts on the last column fits in 6 weeks.
     */
    private View createMonthView(int position) {
        Context context = getContext();
        Calendar month = (Calendar) firstMonth.clone();
        month.add(Calendar.MONTH, position);

        LinearLayout page = new LinearLayout(context);
        page.setOrientation(LinearLayout.VERTICAL);
        TextView title = new TextView(context);
        title.setText(new SimpleDateFormat("MMMM yyyy", Locale.getDefault()).format(month.getTime()));
        title.setGravity(Gravity.CENTER);
        title.setTextColor(Color.WHITE);
        page.addView(title);

        // The grid starts on the first day of the week that holds the 1st of the month.
        Calendar day = (Calendar) month.clone();
        // Moves back to the locale's first day of the week. With Monday first (2) and the 1st on a
        // Thursday (5), (5 - 2 + 7) % 7 = 3, so the grid starts 3 days earlier. A 1st that already
        // falls on the first weekday gives 0.
        day.add(Calendar.DAY_OF_MONTH, -((day.get(Calendar.DAY_OF_WEEK) - day.getFirstDayOfWeek() + 7) % 7));
        // Read once per page build, so the today flag reflects the moment the page was created.
        String today = dayKey.format(new Date());

        LinearLayout weekDays = new LinearLayout(context);
        SimpleDateFormat weekDayFormat = new SimpleDateFormat("EEE", Locale.getDefault());
        // The labels are taken from the grid's first week, so they follow the same column order as
        // the cells.
        Calendar weekDay = (Calendar) day.clone();
        for (int i = 0; i < 7; i++) {
            TextView name = new TextView(context);
            name.setText(weekDayFormat.format(weekDay.getTime()));
            name.setGravity(Gravity.CENTER);
            name.setTextColor(Color.parseColor("#aaffffff"));
            weekDays.addView(name, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
            weekDay.add(Calendar.DAY_OF_MONTH, 1);
        }
        page.addView(weekDays);

        List<CalendarCellView> cells = new ArrayList<>();
        for (int week = 0; week < 6; week++) {
            LinearLayout row = new LinearLayout(context);
            for (int i = 0; i < 7; i++) {
                CalendarCellView cell = new CalendarCellView(context);
                dayView.makeCellView(cell);
                Date date = day.getTime();
                String key = dayKey.format(date);
                cell.setTag(date);
                // Only the month number is compared; a 42-day grid cannot reach the same month
                // number in another year.
                cell.setState(day.get(Calendar.MONTH) == month.get(Calendar.MONTH), key.equals(today));
                // Only in-month days within min..max get a click listener; other cells are shown
                // but cannot be picked.
                if (cell.isCurrentMonth() && key.compareTo(minDay) >= 0 && key.compareTo(maxDay) <= 0) {
                    cell.setOnClickListener(v -> onDayClicked(date));
                }
                // Styling the cell at build time lets a page created after a selection or
                // highlight change still show it.
                decorate(cell);
                row.addView(cell, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT, 1));
                cells.add(cell);
                day.add(Calendar.DAY_OF_MONTH, 1);
            }
            // A height of 0 with weight 1 makes the six rows share the height left after the title
            // and weekday header.
            page.addView(row, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1));
        }
        page.setTag(cells);
        return page;
    }

    /**
     * Updates the selection and restyles the cells before the listener runs, without changing the
     * page.
     */
    private void onDayClicked(Date date) {
        selectedDate = date;
        redecorate();
        if (listener != null) {
            listener.onDateSelected(date);
        }
    }

    private class MonthAdapter extends PagerAdapter {

        @Override
        public int getCount() {
            return monthCount;
        }

        @Override
        public boolean isViewFromObject(@NonNull View view, @NonNull Object object) {
            // Each page view is its own key object, so pages are matched by identity.
            return view == object;
        }

        @NonNull
        @Override
        public Object instantiateItem(@NonNull ViewGroup container, int position) {
            View page = createMonthView(position);
            container.addView(page);
            return page;
        }

        @Override
        public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
            // A removed page is no longer a child, so redecorate stops visiting its cells.
            container.removeView((View) object);
        }
    }
}
