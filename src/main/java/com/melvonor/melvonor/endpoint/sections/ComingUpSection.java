/*
 * Fills the dashboard coming-up tab with the lessons whose end is still ahead. bindView shows the
 * cached planning at once. buildCall then fetches the planning and shows the fresh body as a plain
 * list, or, on an error or failure, the cached copy with OFFLINE_STATE. Fetching, cache lookup,
 * parsing, sorting and list display all come from PlanningEndpoint's static helpers; showUpcoming
 * only filters and picks the mode.
 */
package com.melvonor.melvonor.endpoint.sections;

import android.content.Context;
import android.view.View;

import androidx.fragment.app.Fragment;

import com.melvonor.melvonor.endpoint.EndpointHelper;
import com.melvonor.melvonor.endpoint.ModuleEntry;
import com.melvonor.melvonor.endpoint.planning.PlanningEndpoint;
import com.melvonor.melvonor.endpoint.planning.adapter.PlanningResponse;
import com.melvonor.melvonor.utils.AppUtils;
import com.melvonor.melvonor.utils.config.Config;
import com.melvonor.melvonor.utils.helpers.EndpointFragmentFactory;
import com.melvonor.appschov2.escrennes.R;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Dashboard "coming up" tab: the lessons not yet over, soonest first, under sticky day headers.
 * They come from GET planning, or from its cached copy marked with the last update.
 */
public class ComingUpSection implements ModuleEntry<PlanningEndpoint> {

    @Override
    public String getTitleAt(Context context, int position) {
        return context.getString(R.string.section_comingup);
    }

    @Override
    public String getAnalyticsName(Context context) {
        return context.getString(R.string.countly_dashboard_planning);
    }

    @Override
    public String getSubtitle(Context context) {
        return context.getString(R.string.section_comingup);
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

    @Override
    public Call buildCall(View root, Config config, Fragment fragment, Call call) {
        Call<PlanningEndpoint> planningCall = PlanningEndpoint.createCall(root.getContext().getApplicationContext());
        planningCall.enqueue(new Callback<PlanningEndpoint>() {
            @Override
            public void onResponse(Call<PlanningEndpoint> call, Response<PlanningEndpoint> response) {
                // Stops the tab's own swipe_to_refresh spinner, a different id from the planning
                // screen's.
                new EndpointFragmentFactory().stopRefreshing(root.findViewById(R.id.swipe_to_refresh), false);
                if (response.isSuccessful() && response.body() != null) {
                    showUpcoming(root, response.body(), 0);
                } else {
                    // A non-2xx code or empty body falls back to the cached copy stored for the
                    // request's URL.
                    showUpcoming(root, PlanningEndpoint.loadPlanning(root.getContext(), call.request().url()), AppUtils.OFFLINE_STATE);
                }
            }

            @Override
            public void onFailure(Call<PlanningEndpoint> call, Throwable t) {
                // A cancelled call changes nothing on screen, not even the spinner.
                if (call.isCanceled()) {
                    return;
                }
                new EndpointFragmentFactory().stopRefreshing(root.findViewById(R.id.swipe_to_refresh), false);
                showUpcoming(root, PlanningEndpoint.loadPlanning(root.getContext(), call.request().url()), AppUtils.OFFLINE_STATE);
            }
        });
        return planningCall;
    }

    @Override
    public void bindView(View root) {
        showUpcoming(root, PlanningEndpoint.loadPlanning(root.getContext(), PlanningEndpoint.getCacheUrl()), 0);
    }

    /**
     * With OFFLINE_STATE the list starts with a status row giving the planning's timestamp.
     */
    private void showUpcoming(View root, PlanningEndpoint planning, Integer viewMode) {
        Date now = new Date();
        List<PlanningResponse> upcoming = new ArrayList<>();
        // Filtering the sorted list keeps the soonest lesson first.
        for (PlanningResponse lesson : PlanningEndpoint.sortByStart(planning.getPlanningList())) {
            Date end = PlanningEndpoint.parseDate(lesson.getDtend());
            // A lesson with an unreadable end is dropped, and so is one ending exactly now,
            // because after is strict.
            if (end != null && end.after(now)) {
                upcoming.add(lesson);
            }
        }
        // Nothing left to show gives the no_planning row even when offline, so the timestamp row
        // does not appear then.
        if (upcoming.isEmpty()) {
            PlanningEndpoint.showList(root, upcoming, AppUtils.EMPTY_STATE, root.getContext().getString(R.string.no_planning));
        } else {
            // With mode 0 the timestamp text is passed but not shown; with OFFLINE_STATE it heads
            // the list.
            PlanningEndpoint.showList(root, upcoming, viewMode, planning.getTimestamp());
        }
    }
}
