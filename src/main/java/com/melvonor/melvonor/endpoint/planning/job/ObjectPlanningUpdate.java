/*
 * Groups planning events into per-day entries for three kinds of change: updated, added and
 * deleted. The constructor runs shortEventByDate once per input list, and each run fills its own
 * list of ShortedEventByDate. Every day entry holds four parallel lists (summary, location, start,
 * end) with one slot per event. Start dates are parsed from text with a zone offset and bucketed
 * by day of year and year in the event's own time zone. The result is one Serializable object that
 * equals and toString treat through its three lists.
 */
package com.melvonor.melvonor.endpoint.planning.job;

import com.melvonor.melvonor.endpoint.planning.adapter.PlanningResponse;

import java.io.Serializable;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

/**
 * The notifier passes this object as an intent extra and turns it into Gson JSON, and the dialog
 * reads it from a Bundle as a Serializable, so every field must stay serializable both ways.
 */
public class ObjectPlanningUpdate implements Serializable {

    /**
     * Holds one entry per distinct calendar day, in the order that day's first event appears in
     * the input; an empty list means no change of that kind.
     */
    public List<ShortedEventByDate> shortedEventUpdateByDateList = new ArrayList<>();
    public List<ShortedEventByDate> shortedEventAddByDateList = new ArrayList<>();
    public List<ShortedEventByDate> shortedEventDeletedByDateList = new ArrayList<>();

    /**
     * Each list must be non-null; an empty one leaves the matching field empty, and the input
     * lists themselves are not kept.
     */
    public ObjectPlanningUpdate(List<PlanningResponse> planningListToUpdate,
                                List<PlanningResponse> planningListAdded,
                                List<PlanningResponse> planningListDeleted) {

        shortEventByDate(planningListToUpdate, shortedEventUpdateByDateList);
        shortEventByDate(planningListAdded, shortedEventAddByDateList);
        shortEventByDate(planningListDeleted, shortedEventDeletedByDateList);

    }

    /**
     * Appends each event to the entry for its day of year and year, creating that entry on first use;
     * entries keep first-seen order and the four lists inside an entry stay index-aligned.
     */
    private void shortEventByDate(List<PlanningResponse> planningList, List<ShortedEventByDate> shortEventList) {

        // The pattern needs a four-digit year, month, day, 24-hour time and a numeric zone offset
        // such as +0100; text in any other shape throws ParseException. The formatter is created
        // per call, so its parse state stays local to this method.
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss Z", Locale.getDefault());

        for (PlanningResponse planning : planningList) {
            try {

                boolean found = false;

                // Day and year are read in the event's own time zone, not the device's. An event
                // stored as 23:30 at offset +0000 whose zone is two hours ahead falls on the next
                // day here. An unknown zone id gives GMT, as TimeZone.getTimeZone does.
                Calendar time = Calendar.getInstance(TimeZone.getTimeZone(planning.getTimezone()));
                time.setTimeInMillis(dateFormat.parse(planning.getDtstart()).getTime());
                // Parsed before anything is added, so an event that fails to parse is skipped
                // whole and the lists stay index-aligned.
                Date timeEnd = dateFormat.parse(planning.getDtend());

                for (ShortedEventByDate shortEvent : shortEventList) {

                    // Matching on both day of year and year keeps day 40 of one year apart from
                    // day 40 of the next.
                    if (shortEvent.dayOfYear == time.get(Calendar.DAY_OF_YEAR) && shortEvent.year == time.get(Calendar.YEAR)) {
                        shortEvent.summary.add(planning.getSummary());
                        shortEvent.time.add(time.getTime());
                        shortEvent.timeEnd.add(timeEnd);
                        shortEvent.locations.add(planning.getLocation());
                        found = true;

                        break;
                    }
                }

                if (!found) {
                    ShortedEventByDate shortedEventByDate = new ShortedEventByDate();
                    shortedEventByDate.dayOfYear = time.get(Calendar.DAY_OF_YEAR);
                    shortedEventByDate.year = time.get(Calendar.YEAR);

                    shortedEventByDate.summary.add(planning.getSummary());
                    shortedEventByDate.locations.add(planning.getLocation());
                    shortedEventByDate.time.add(time.getTime());
                    shortedEventByDate.timeEnd.add(timeEnd);

                    shortEventList.add(shortedEventByDate);

                }
            } catch (ParseException e) {
                // A failure only skips this event; the remaining events are still grouped and
                // nothing reaches the constructor.
                e.printStackTrace();
            }
        }
    }

    /**
     * This is an inner, non-static class, so every entry holds a reference to its enclosing
     * ObjectPlanningUpdate and is serialized along with it; the outer class must therefore stay
     * Serializable too.
     */
    public class ShortedEventByDate implements Serializable {
        public int dayOfYear;
        public int year;
        /**
         * summary, locations, time and timeEnd are parallel: index i in each describes the same
         * event, and the dialog reads all four by one index.
         */
        public List<String> summary = new ArrayList<>();
        public List<String> locations = new ArrayList<>();
        public List<Date> time = new ArrayList<>();
        public List<Date> timeEnd = new ArrayList<>();

        /**
         * Lists are compared element by element in order, so the same events in another order make
         * two entries unequal.
         */
        @Override
        public boolean equals(Object o) {
            if (this == o) return true;
            if (o == null || ShortedEventByDate.class != o.getClass()) return false;
            ShortedEventByDate that = (ShortedEventByDate) o;
            if (dayOfYear != that.dayOfYear) return false;
            if (summary != null ? !summary.equals(that.summary) : that.summary != null)
                return false;
            if (locations != null ? !locations.equals(that.locations) : that.locations != null)
                return false;
            if (timeEnd != null ? !timeEnd.equals(that.timeEnd) : that.timeEnd != null)
                return false;
            return time != null ? time.equals(that.time) : that.time == null;
        }

        @Override
        public String toString() {
            return "ShortedEventByDate{" +
                    "dayOfYear=" + dayOfYear +
                    ", summary=" + summary +
                    ", locations=" + locations +
                    ", time=" + time +
                    ", timeEnd=" + timeEnd +
                    '}';
        }
    }

    /**
     * Two updates are equal only if all three day lists hold equal entries in the same order.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || ObjectPlanningUpdate.class != o.getClass()) return false;
        ObjectPlanningUpdate that = (ObjectPlanningUpdate) o;
        if (shortedEventUpdateByDateList != null ? !shortedEventUpdateByDateList.equals(that.shortedEventUpdateByDateList) : that.shortedEventUpdateByDateList != null)
            return false;
        if (shortedEventDeletedByDateList != null ? !shortedEventDeletedByDateList.equals(that.shortedEventDeletedByDateList) : that.shortedEventDeletedByDateList != null)
            return false;
        return shortedEventAddByDateList != null ? shortedEventAddByDateList.equals(that.shortedEventAddByDateList) : that.shortedEventAddByDateList == null;
    }

    @Override
    public String toString() {
        return "ObjectPlanningUpdate{" +
                "shortedEventUpdateByDateList=" + shortedEventUpdateByDateList +
                ", shortedEventAddByDateList=" + shortedEventAddByDateList +
                ", shortedEventDeletedByDateList=" + shortedEventDeletedByDateList +
                '}';
    }
}
