/*
 * Fills the dashboard's planning tile with the time left until the next lesson. buildCall binds
 * the tile's progress bar and text, builds a Retrofit client on the "planning" base path and
 * enqueues the planning request. The callback from createCallback hides the progress bar and shows
 * the text. It then passes showPlanning either the response body or, on failure or an error
 * status, the stored planning for the request URL. bindView shows only the stored planning, on the
 * UI thread, with no network call; showPlanning sorts the lessons, finds the first one starting
 * after now and writes a short countdown into the tile.
 */
package com.melvonor.melvonor.endpoint.planning;

import android.app.Activity;
import android.content.Context;
import android.os.Build;
import android.view.View;
import android.widget.ProgressBar;

import androidx.appcompat.widget.AppCompatTextView;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.melvonor.melvonor.PrivateActivity;
import com.melvonor.melvonor.endpoint.EndpointHelper;
import com.melvonor.melvonor.endpoint.EndpointInterface;
import com.melvonor.melvonor.endpoint.ModuleEntry;
import com.melvonor.melvonor.endpoint.planning.adapter.PlanningResponse;
import com.melvonor.melvonor.utils.HttpClients;
import com.melvonor.melvonor.utils.config.Config;
import com.melvonor.melvonor.utils.helpers.DefaultEndpointProvider;
import com.melvonor.melvonor.utils.helpers.PlanningTabHelper;
import com.melvonor.appschov2.escrennes.R;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;
import java.util.concurrent.TimeUnit;

import okhttp3.HttpUrl;
import okhttp3.OkHttpClient;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

public class PlanningDashboardItem implements ModuleEntry<PlanningEndpoint> {

    /**
     * Both fields are assigned in buildCall before the request is enqueued, so the callback can
     * use them; showPlanning also reassigns text from the root view it is given.
     */
    private ProgressBar progressBar;
    private AppCompatTextView text;

    @Override
    public void handleWithContext(Object data, Context context) {
        EndpointHelper.dispatchWithContext(this, data, context);
    }

    @Override
    public void handle(String data) {
        EndpointHelper.dispatch(this, data);
    }

    /**
     * The callback hides the progress bar and shows the text whatever the outcome, then picks the
     * data to show. On success that is the response body. Otherwise it is whatever
     * PlanningEndpoint.loadPlanning has stored for the same request URL, shown only when that is
     * not null.
     */
    public Callback<PlanningEndpoint> createCallback(View rootView) {
        return new Callback<PlanningEndpoint>() {
            @Override
            public void onFailure(Call<PlanningEndpoint> call, Throwable t) {
                progressBar.setVisibility(View.GONE);
                text.setVisibility(View.VISIBLE);

                // A network failure falls back to the stored copy looked up by the URL of the
                // request that failed.
                PlanningEndpoint wrapper = PlanningEndpoint.loadPlanning(rootView.getContext(), call.request().url());

                if (wrapper != null) {
                    showPlanning(rootView, wrapper.getPlanningList());
                }
            }

            @Override
            public void onResponse(Call<PlanningEndpoint> call, Response<PlanningEndpoint> response) {
                progressBar.setVisibility(View.GONE);
                text.setVisibility(View.VISIBLE);

                if (response.isSuccessful()) {
                    showPlanning(rootView, response.body().getPlanningList());
                } else {
                    // An HTTP error status is handled the same way as a network failure.
                    PlanningEndpoint wrapper = PlanningEndpoint.loadPlanning(rootView.getContext(), call.request().url());
                    if (wrapper != null) {
                        showPlanning(rootView, wrapper.getPlanningList());
                    }
                }
            }
        };
    }

    @Override
    public String getAnalyticsName(Context context) {
        return null;
    }

    @Override
    public Boolean isEnabled() {
        return false;
    }

    @Override
    public String getSubtitle(Context context) {
        return null;
    }

    @Override
    public String getTitleAt(Context context, int position) {
        return null;
    }

    public Call<PlanningEndpoint> requestPlanning(Context context, EndpointInterface endpointInterface) {
        return PlanningTabHelper.getPlanningCall(context, endpointInterface);
    }

    @Override
    public Call buildCall(View rootView, Config config, Fragment fragment, Call call) {
        progressBar = rootView.findViewById(R.id.progressBar_first_item);
        text = rootView.findViewById(R.id.dashboard_first_item);

        // Retrofit rejects a base URL whose path does not end in a slash, so the resolved path
        // must end in one.
        String baseUrl = new DefaultEndpointProvider().resolvePath("planning");

        OkHttpClient client = HttpClients.createClient(rootView.getContext().getApplicationContext(), "planning");

        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl(baseUrl)
                .addConverterFactory(GsonConverterFactory.create())
                .client(client)
                .build();

        EndpointInterface endpointInterface = retrofit.create(EndpointInterface.class);
        Call<PlanningEndpoint> planningCall = requestPlanning(rootView.getContext().getApplicationContext(), endpointInterface);

        // enqueue runs the request asynchronously; on Android, Retrofit delivers the callback on
        // the main thread, which the view updates in the callback rely on.
        planningCall.enqueue(createCallback(rootView));

        return planningCall;
    }

    @Override
    public void bindView(View rootView) {
        // This URL only serves as the key for the stored planning; no request is made from
        // bindView.
        final String url = new DefaultEndpointProvider().resolvePath("planning") + "planning";
        HttpUrl httpUrl = HttpUrl.parse(url);

        RecyclerView view = rootView.findViewById(R.id.recycler_view);

        ((Activity)rootView.getContext()).runOnUiThread(() -> {
            // If the layout has no recycler_view, nothing is shown.
            if (view != null) {
                PlanningEndpoint data = PlanningEndpoint.loadPlanning(rootView.getContext(), httpUrl);

                // loadPlanning returns an empty planning, never null, when nothing is
                // stored.
                showPlanning(rootView, data.getPlanningList());
            }
        });
    }

    /**
     * Sorts responses in place, so the caller's list is reordered. The tile first gets its title
     * and a "-" placeholder, which stays when no lesson starts after now.
     */
    private void showPlanning(View rootView, List<PlanningResponse> responses) {
        // Dates are expected as "yyyy-MM-dd HH:mm:ss" followed by a numeric zone offset such as
        // +0100; that offset in the string fixes the instant.
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss Z", Locale.getDefault());

        AppCompatTextView title = rootView.findViewById(R.id.dashboard_first_item_title);
        title.setText(rootView.getResources().getText(R.string.dashboard_planning));

        text = rootView.findViewById(R.id.dashboard_first_item);
        text.setText("-");

        if (!responses.isEmpty()) {
            //sort Planning by date
            Collections.sort(responses, (planningResponse1, planningResponse2) -> {
                try {
                    //start of lesson
                    Calendar start1 = Calendar.getInstance(TimeZone.getTimeZone(planningResponse1.getTimezone()));
                    start1.setTimeInMillis(simpleDateFormat.parse(planningResponse1.getDtstart()).getTime());

                    Calendar start2 = Calendar.getInstance(TimeZone.getTimeZone(planningResponse2.getTimezone()));
                    start2.setTimeInMillis(simpleDateFormat.parse(planningResponse2.getDtstart()).getTime());

                    //end of lesson
                    Calendar end1 = Calendar.getInstance(TimeZone.getTimeZone(planningResponse1.getTimezone()));
                    end1.setTimeInMillis(simpleDateFormat.parse(planningResponse1.getDtend()).getTime());

                    Calendar end2 = Calendar.getInstance(TimeZone.getTimeZone(planningResponse2.getTimezone()));
                    end2.setTimeInMillis(simpleDateFormat.parse(planningResponse2.getDtend()).getTime());

                    int compareTo = Long.compare(start1.getTimeInMillis(), start2.getTimeInMillis());

                    if (compareTo == 0) {
                        compareTo = Long.compare(end1.getTimeInMillis(), end2.getTimeInMillis());
                    }

                    return compareTo;

                } catch (ParseException e) {
                    e.printStackTrace();

                    return 0;
                }

            });

            // Current time in the device's default zone; like the lesson starts, it is compared as
            // epoch milliseconds.
            Calendar currentDate = Calendar.getInstance();

            //get next lesson date
            for (PlanningResponse response : responses) {
                try {
                    Calendar lessonStart = Calendar.getInstance(TimeZone.getTimeZone(response.getTimezone()));
                    lessonStart.setTimeInMillis(simpleDateFormat.parse(response.getDtstart()).getTime());

                    if (lessonStart.getTimeInMillis() > currentDate.getTimeInMillis()) {
                        //add difference between dates text on next lesson
                        long timeDiffInMillis = lessonStart.getTimeInMillis() - currentDate.getTimeInMillis();

                        final String dateText;

                        // toMinutes truncates, so any gap under two minutes reads "> 1min". For
                        // example, 45 minutes gives "45min". 150 minutes is under 1440, so it
                        // gives "2h", with the hours truncated. 3000 minutes gives "~2" plus the
                        // day letter.
                        if (TimeUnit.MILLISECONDS.toMinutes(timeDiffInMillis) <= 1L) {
                            dateText = "> 1min";
                        } else if (TimeUnit.MILLISECONDS.toMinutes(timeDiffInMillis) < 60L) {
                            dateText = TimeUnit.MILLISECONDS.toMinutes(timeDiffInMillis) + "min";
                        } else if (TimeUnit.MILLISECONDS.toMinutes(timeDiffInMillis) < 1440L) {
                            dateText = TimeUnit.MILLISECONDS.toHours(timeDiffInMillis) + "h";
                        } else {
                            dateText = "~" + TimeUnit.MILLISECONDS.toDays(timeDiffInMillis) + rootView.getContext().getString(R.string.day_letter);
                        }

                        // Before API 23 (M), only the Context overload of setTextAppearance
                        // exists.
                        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
                            text.setTextAppearance(rootView.getContext(), com.google.android.material.R.style.TextAppearance_AppCompat_Subhead);
                        } else {
                            text.setTextAppearance(com.google.android.material.R.style.TextAppearance_AppCompat_Subhead);
                        }

                        text.setText(dateText);

                        // The click opens the planning at this lesson's raw start string; the cast
                        // requires the context to be a PrivateActivity.
                        text.setOnClickListener(e -> PlanningTabHelper.openPlanningWithData((PrivateActivity) rootView.getContext(), response.getDtstart()));

                        break;
                    }

                } catch (ParseException e) {
                    e.printStackTrace();
                }
            }
        } else {
            // With no lessons at all, the click opens the planning without a date. If there are
            // lessons but none in the future, this branch is not taken and no listener is set
            // here.
            text.setOnClickListener(e -> PlanningTabHelper.openPlanning((PrivateActivity) rootView.getContext()));
        }
    }
}
