/*
 * Acts both as the Gson shape of the planning response and as the planning screen module. bindView
 * fills the screen from the cached planning and connects the calendar in the collapsing toolbar.
 * buildCall then fetches the planning: it shows the fresh body, or, on an error, the cached copy
 * with an offline snackbar. Every display passes through showPlanning, which stores the lessons
 * and highlights their days, and then showDay, which keeps the lessons of the selected day. The
 * static helpers for the call, cache lookup, date parsing, sorting and list display are also used
 * by the coming-up tab.
 */
package com.melvonor.melvonor.endpoint.planning;

import android.app.Activity;
import android.content.Context;
import android.view.View;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.melvonor.melvonor.endpoint.EndpointHelper;
import com.melvonor.melvonor.endpoint.EndpointInterface;
import com.melvonor.melvonor.endpoint.ModuleEntry;
import com.melvonor.melvonor.endpoint.comingup.list.DecorationBuilder;
import com.melvonor.melvonor.endpoint.comingup.list.PlanningListAdapter;
import com.melvonor.melvonor.endpoint.comingup.list.PlanningRecyclerAdapter;
import com.melvonor.melvonor.endpoint.planning.adapter.PlanningResponse;
import com.melvonor.melvonor.utils.AppUtils;
import com.melvonor.melvonor.utils.HttpClients;
import com.melvonor.melvonor.utils.cache.JsonDiskCache;
import com.melvonor.melvonor.utils.config.Config;
import com.melvonor.melvonor.utils.helpers.DefaultEndpointProvider;
import com.melvonor.melvonor.utils.helpers.EndpointFragmentFactory;
import com.melvonor.melvonor.utils.helpers.PlanningTabHelper;
import com.melvonor.appschov2.escrennes.R;
import com.melvonor.gouvinb.calendarview.CalendarPickerViewPager;
import com.google.android.material.appbar.CollapsingToolbarLayout;
import com.google.android.material.snackbar.Snackbar;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import okhttp3.HttpUrl;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * Gson model of the planning response ("state", "timestamp", "response"). It is also the planning
 * screen module: the lessons of the day picked in the calendar, with pull-to-refresh.
 */
public class PlanningEndpoint implements ModuleEntry<PlanningEndpoint> {

    @SerializedName("state")
    @Expose
    public String state;
    @SerializedName("timestamp")
    @Expose
    public String timestamp;
    /**
     * May be absent in the JSON and so null; read it through getPlanningList.
     */
    @SerializedName("response")
    @Expose
    public List<PlanningResponse> response;

    /**
     * Offline notice of the planning screen; PlanningFragment dismisses it with its view.
     */
    public static Snackbar snackbar;
    /**
     * The planning screen opens for the entry whose subtitle is this text.
     */
    public static final int sectionTitleRes = R.string.section_planning;

    /**
     * Transient, so Gson neither fills nor writes these; they are the screen's state, with today
     * as the default day.
     */
    private transient Date selectedDate = new Date();
    private transient List<PlanningResponse> lessons = new ArrayList<>();
    /**
     * Set only when bindView finds the calendar; while it is null, showPlanning skips
     * highlighting.
     */
    private transient CalendarPickerViewPager calendarPager;

    public PlanningEndpoint() {
    }

    @Override
    public String getTitleAt(Context context, int position) {
        return context.getString(sectionTitleRes);
    }

    @Override
    public String getAnalyticsName(Context context) {
        return null;
    }

    @Override
    public String getSubtitle(Context context) {
        return context.getString(sectionTitleRes);
    }

    @Override
    public void handle(String value) {
        EndpointHelper.dispatch(this, value);
    }

    @Override
    public void handleWithContext(Object value, Context context) {
        EndpointHelper.dispatchWithContext(this, value, context);
    }

    @Override
    public Boolean isEnabled() {
        return false;
    }

    /**
     * The day is a lesson's dtstart ("yyyy-MM-dd HH:mm:ss Z") when opened from the dashboard; ""
     * selects today.
     */
    public void setSelectedDate(String day) {
        // parseDate also catches a null text, so both null and unreadable text fall back to today.
        Date date = parseDate(day);
        selectedDate = date != null ? date : new Date();
    }

    /**
     * Shows the cached planning and links the calendar that PlanningFragment put first in the
     * collapsing toolbar: picking a day there shows that day's lessons.
     */
    @Override
    public void bindView(View root) {
        // Looked up through the Activity because the calendar lives in the toolbar outside root;
        // root's context must be that Activity.
        CollapsingToolbarLayout toolbarLayout = ((Activity) root.getContext()).findViewById(R.id.collapsing_toolbar_layout);
        if (toolbarLayout != null && toolbarLayout.getChildAt(0) instanceof CalendarPickerViewPager) {
            calendarPager = (CalendarPickerViewPager) toolbarLayout.getChildAt(0);
            calendarPager.selectDate(selectedDate);
            // Each pick refilters the lessons already stored, with no new request.
            calendarPager.setOnDateSelectedListener(date -> {
                selectedDate = date;
                showDay(root);
            });
        }
        // The cached copy fills the screen before any network answer arrives.
        showPlanning(root, loadPlanning(root.getContext(), getCacheUrl()));
    }

    @Override
    public Call buildCall(View root, Config config, Fragment fragment, Call call) {
        SwipeRefreshLayout swipe = root.findViewById(R.id.swipe_to_refresh_planning);
        // A pull starts a fresh request; each call sets this same listener again.
        swipe.setOnRefreshListener(() -> buildCall(root, config, fragment, null));

        Call<PlanningEndpoint> planningCall = createCall(root.getContext().getApplicationContext());
        planningCall.enqueue(new Callback<PlanningEndpoint>() {
            @Override
            public void onResponse(Call<PlanningEndpoint> call, Response<PlanningEndpoint> response) {
                // The spinner is stopped on both paths, before the list is refreshed.
                new EndpointFragmentFactory().stopRefreshing(swipe, false);
                if (response.isSuccessful() && response.body() != null) {
                    showPlanning(root, response.body());
                } else {
                    // A non-2xx code or empty body is handled like a failure: cached copy plus the
                    // offline notice.
                    showOffline(root, call.request().url());
                }
            }

            @Override
            public void onFailure(Call<PlanningEndpoint> call, Throwable t) {
                new EndpointFragmentFactory().stopRefreshing(swipe, false);
                showOffline(root, call.request().url());
            }
        });
        return planningCall;
    }

    /**
     * GET planning through the "planning" OkHttp cache, whose copy loadPlanning reads back. The
     * context must be the application (Config).
     */
    public static Call<PlanningEndpoint> createCall(Context context) {
        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl(new DefaultEndpointProvider().resolvePath("planning"))
                .addConverterFactory(GsonConverterFactory.create())
                .client(HttpClients.createClient(context, "planning"))
                .build();
        // PlanningTabHelper builds the actual request from the Retrofit interface.
        return PlanningTabHelper.getPlanningCall(context, retrofit.create(EndpointInterface.class));
    }

    public static HttpUrl getCacheUrl() {
        // Base planning path plus "planning"; it is the cache key bindView uses before any
        // request. HttpUrl.parse gives null for text that is not a valid URL.
        return HttpUrl.parse(new DefaultEndpointProvider().resolvePath("planning") + "planning");
    }

    /**
     * The copy of GET planning cached for the URL; an empty planning when none is stored or it
     * does not parse.
     */
    public static PlanningEndpoint loadPlanning(Context context, HttpUrl url) {
        // The copy is stored under the "planning" cache name, the same name createCall gives the
        // client.
        String cached = JsonDiskCache.fetchCachedJson(context, url, "planning");
        try {
            if (cached != null) {
                return new Gson().fromJson(cached, PlanningEndpoint.class);
            }
        } catch (JsonSyntaxException ignored) {
        }
        return new PlanningEndpoint();
    }

    /**
     * Never null: a missing "response" gives an empty list.
     */
    public List<PlanningResponse> getPlanningList() {
        // When present, the model's own list is returned, so changes to it change this planning.
        return response == null ? new ArrayList<>() : response;
    }

    public String getTimestamp() {
        // "" keeps the offline status row of the coming-up tab from showing null.
        return timestamp == null ? "" : timestamp;
    }

    /**
     * Null when the text is not a "yyyy-MM-dd HH:mm:ss Z" date.
     */
    public static Date parseDate(String text) {
        try {
            return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss Z", Locale.getDefault()).parse(text);
        } catch (ParseException | NullPointerException e) {
            return null;
        }
    }

    /**
     * A sorted copy, earliest start first; unreadable starts come first.
     */
    public static List<PlanningResponse> sortByStart(List<PlanningResponse> lessons) {
        List<PlanningResponse> sorted = new ArrayList<>(lessons);
        // Collections.sort is stable, so lessons with equal starts keep their input order.
        Collections.sort(sorted, (first, second) -> Long.compare(startMillis(first), startMillis(second)));
        return sorted;
    }

    private static long startMillis(PlanningResponse lesson) {
        Date start = parseDate(lesson.getDtstart());
        return start == null ? 0 : start.getTime();
    }

    /**
     * Shows the lessons in recycler_view under sticky day headers. viewMode and text are those of
     * PlanningRecyclerAdapter: 0 for a plain list, else a status row showing text.
     */
    public static void showList(View root, List<PlanningResponse> items, Integer viewMode, String text) {
        RecyclerView recyclerView = root.findViewById(R.id.recycler_view);
        Context context = root.getContext();
        // The layout manager is set only once, and later calls reuse it.
        if (recyclerView.getLayoutManager() == null) {
            recyclerView.setLayoutManager(new LinearLayoutManager(context));
        }
        // viewMode 0 uses the plain-list constructor; any other mode also passes the status text.
        PlanningRecyclerAdapter adapter = viewMode == 0
                ? new PlanningRecyclerAdapter(items, context)
                : new PlanningRecyclerAdapter(items, viewMode, text, context);
        recyclerView.setAdapter(adapter);

        // Clears the headers of the previous call, which would otherwise stack up on the same
        // view.
        while (recyclerView.getItemDecorationCount() > 0) {
            recyclerView.removeItemDecorationAt(0);
        }
        // An empty list gets no header decoration, so only the status row shows.
        if (!items.isEmpty()) {
            SimpleDateFormat dateFormat = new SimpleDateFormat("d MMMM yyyy", Locale.getDefault());
            SimpleDateFormat dayFormat = new SimpleDateFormat("EEEE", Locale.getDefault());
            List<String> headers = new ArrayList<>();
            List<String> days = new ArrayList<>();
            // headers and days line up with items by index. An unreadable start shows its raw
            // dtstart as the header, with an empty weekday.
            for (PlanningResponse item : items) {
                Date start = parseDate(item.getDtstart());
                headers.add(start == null ? item.getDtstart() : dateFormat.format(start));
                days.add(start == null ? "" : AppUtils.toTitleCase(dayFormat.format(start)));
            }
            recyclerView.addItemDecoration(new DecorationBuilder()
                    .setRecyclerView(recyclerView)
                    .setAdapter(adapter)
                    .setHeaderAdapter(new PlanningListAdapter(headers, days, viewMode))
                    .build());
        }
    }

    /**
     * Keeps the planning's lessons, marks their days in the calendar and shows the selected day.
     */
    private void showPlanning(View root, PlanningEndpoint planning) {
        // Kept so that later calendar picks can refilter without reloading.
        lessons = planning.getPlanningList();
        if (calendarPager != null) {
            List<Date> days = new ArrayList<>();
            for (PlanningResponse lesson : lessons) {
                Date start = parseDate(lesson.getDtstart());
                // Lessons with unreadable starts are left out of the highlights, but still sorted
                // first in lists.
                if (start != null) {
                    days.add(start);
                }
            }
            calendarPager.highlightDates(days);
        }
        showDay(root);
    }

    private void showDay(View root) {
        SimpleDateFormat dayKey = new SimpleDateFormat("yyyyMMdd", Locale.US);
        // Both sides are compared as yyyyMMdd keys in the default time zone. Lessons at 08:00 and
        // 17:30 on the selected day both match, while one just past midnight belongs to the next
        // day.
        String selectedDay = dayKey.format(selectedDate);
        List<PlanningResponse> dayLessons = new ArrayList<>();
        // Filtering the sorted copy keeps the day's lessons in start order.
        for (PlanningResponse lesson : sortByStart(lessons)) {
            Date start = parseDate(lesson.getDtstart());
            if (start != null && dayKey.format(start).equals(selectedDay)) {
                dayLessons.add(lesson);
            }
        }
        // An empty day shows the no_planning status row; otherwise viewMode 0 gives a plain list
        // and the text is not shown.
        showList(root, dayLessons, dayLessons.isEmpty() ? AppUtils.EMPTY_STATE : 0,
                root.getContext().getString(R.string.no_planning));
    }

    /**
     * Shows the cached copy and tells that the planning could not be updated.
     */
    private void showOffline(View root, HttpUrl url) {
        // The URL of the failed request is used as the cache key.
        showPlanning(root, loadPlanning(root.getContext(), url));
        // The notice is shown only while root is still attached to a parent; it is stored in the
        // static field so PlanningFragment can dismiss it.
        if (root.getParent() != null) {
            snackbar = Snackbar.make(root, HttpClients.getNoInternetMessage(root.getContext()), Snackbar.LENGTH_LONG);
            snackbar.show();
        }
    }
}
