/*
 * Loads the YouTube video list from the network, falls back to a JSON disk cache, and renders the
 * list into a RecyclerView with title filtering. buildCall with a View builds a Retrofit service
 * on the path and HTTP client resolved for "youtube", enqueues the request and hands the result to
 * createCallback. A successful body goes to showResponse; a failed call or an error status reads
 * the cache through fromCache and goes to showList. bindView renders the cached copy without a
 * request. Both render methods store the shown list in items and replace adapter, which handle
 * then filters, so handle needs one render to have run first.
 */
package com.melvonor.melvonor.endpoint.videos;

import android.app.Activity;
import android.content.Context;
import android.util.Log;
import android.view.View;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.melvonor.melvonor.endpoint.EndpointInterface;
import com.melvonor.melvonor.endpoint.EndpointHelper;
import com.melvonor.melvonor.endpoint.ModuleEntry;
import com.melvonor.melvonor.endpoint.youtube.adapter.YoutubeAdapter;
import com.melvonor.melvonor.endpoint.youtube.adapter.YoutubeResponse;
import com.melvonor.melvonor.login.utils.SessionPrefs;
import com.melvonor.melvonor.utils.AppUtils;
import com.melvonor.melvonor.utils.HttpClients;
import com.melvonor.melvonor.utils.cache.JsonDiskCache;
import com.melvonor.melvonor.utils.config.Config;
import com.melvonor.melvonor.utils.helpers.DefaultAppConfigProvider;
import com.melvonor.melvonor.utils.helpers.DefaultEndpointProvider;
import com.melvonor.melvonor.utils.helpers.EndpointFragmentFactory;
import com.melvonor.appschov2.escrennes.R;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Pattern;

import okhttp3.HttpUrl;
import okhttp3.OkHttpClient;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * Watch Youtube list endpoint.
 */

public class YoutubeEndpoint implements ModuleEntry<YoutubeEndpoint> {
    /**
     * These three exposed fields are the JSON payload; the Retrofit converter and fromCache fill
     * them, and equals compares only these.
     */
    @Expose
    @SerializedName("response")
    public List<YoutubeResponse> response;

    @Expose
    @SerializedName("state")
    public String state;

    @Expose
    @SerializedName("timestamp")
    public String timestamp;

    /**
     * Transient, so Gson and Java serialization skip it; it is rebuilt on every render and is null
     * until the first one.
     */
    private transient YoutubeAdapter adapter;

    // Items currently shown, used for filtering.
    private List<YoutubeResponse> items = new ArrayList<>();

    /**
     * Gets Youtube list endpoint timestamp.
     *
     * @return timestamp
     */
    public String getTimestamp() {
        return (timestamp == null) ? "" : timestamp;
    }

    /**
     * Equality method.
     *
     * @param o other object.
     * @return If the objects are equal.
     */
    @Override
    public boolean equals(final Object o) {
        if (this == o) {
            return true;
        }
        if (o == null || getClass() != o.getClass()) {
            return false;
        }
        final YoutubeEndpoint that = (YoutubeEndpoint) o;
        // Each field check treats two nulls as equal and null versus non-null as different.
        if (state != null ? !state.equals(that.state) : that.state != null) {
            return false;
        }
        if (timestamp != null ? !timestamp.equals(that.timestamp) : that.timestamp != null) {
            return false;
        }

        // List.equals compares the videos element by element in order.
        return (response != null) ? response.equals(that.response) : that.response == null;
    }

    /**
     * String representation.
     *
     * @return text.
     */
    @Override
    public String toString() {
        return "YoutubeEndpoint{" +
                "title='" + state + '\'' +
                ", uuid='" + timestamp + '\'' +
                ", response=" + response +
                '}';
    }

    /**
     * Create enclosing callback for the endpoint call.
     *
     * @param view endpoint view.
     * @return callback.
     */
    public Callback<YoutubeEndpoint> createCallback(final View view) {
        return new Callback<YoutubeEndpoint>() {

            /**
             * Shows the cached list when the call fails.
             */
            @Override
            public void onFailure(final Call<YoutubeEndpoint> call, final Throwable t) {
                // The cache is keyed by the failed request's URL; each fromCache call reads and
                // parses it anew.
                final String timestamp = YoutubeEndpoint.fromCache(view.getContext(), call.request().url()).getTimestamp();
                final List<YoutubeResponse> cachedItems = YoutubeEndpoint.fromCache(view.getContext(),
                        call.request().url()).getResponse();
                // showList draws the cached list in the offline or empty state, never as live
                // data.
                showList(view, cachedItems, timestamp);

                final SwipeRefreshLayout swipeLayout = view.findViewById(R.id.swipe_to_refresh);
                new EndpointFragmentFactory().stopRefreshing(swipeLayout, false);
            }

            @Override
            public void onResponse(final Call<YoutubeEndpoint> call, final Response<YoutubeEndpoint> response) {
                final SwipeRefreshLayout swipeLayout = view.findViewById(R.id.swipe_to_refresh);
                // Stops the refresh spinner; swipe-to-refresh stays enabled for the next pull.
                new EndpointFragmentFactory().stopRefreshing(swipeLayout, false);
                // isSuccessful covers 2xx codes; any other code, such as 404 or 500, takes the
                // cache branch below, just as a network failure does.
                if (response.isSuccessful()) {
                    Log.d("YoutubeEndpoint", "onResponse youtube: success");
                    // The body is drawn as live data, but showResponse still marks it offline if
                    // the device has no network by then.
                    showResponse(view, response.body());
                } else {
                    Log.d("YoutubeEndpoint", "onResponse youtube: " + response.message());
                    final String timestamp = YoutubeEndpoint.fromCache(view.getContext(), call.request().url()).getTimestamp();
                    final List<YoutubeResponse> cachedItems = YoutubeEndpoint.fromCache(view.getContext(),
                            call.request().url()).getResponse();
                    showList(view, cachedItems, timestamp);
                }
            }
        };
    }

    /**
     * Load Youtube response from cache.
     *
     * @param context caller context.
     * @param url     endpoint url.
     * @return response.
     */
    public static YoutubeEndpoint fromCache(final Context context, final HttpUrl url) {
        // A missing entry gives null and malformed JSON throws JsonSyntaxException; both cases
        // produce an empty endpoint, so callers get an object whose getResponse is an empty list.
        final String jsonString = JsonDiskCache.fetchCachedJson(context, url, "youtube");
        YoutubeEndpoint response;
        try {
            response = jsonString != null ? new Gson().fromJson(jsonString, YoutubeEndpoint.class) : new YoutubeEndpoint();
        } catch (final JsonSyntaxException jse) {
            response = new YoutubeEndpoint();
        }

        return response;
    }

    /**
     * Gets response.
     *
     * @return response.
     */
    public List<YoutubeResponse> getResponse() {
        // A null field gives a new empty list, so callers can iterate or call isEmpty without a
        // null check.
        return (response == null) ? (new ArrayList<>()) : response;
    }

    /**
     * Gets title for card.
     *
     * @param context context.
     * @param pos     call index.
     * @return title.
     */
    @Override
    public String getTitleAt(final Context context, final int pos) {
        // The same string is returned for every pos, so all cards share one title.
        return context.getString(R.string.section_youtube);
    }

    /**
     * Gets subtitle for card.
     *
     * @param context context.
     * @return subtitle.
     */
    @Override
    public String getSubtitle(final Context context) {
        return (context.getString(R.string.section_youtube));
    }

    @Override
    public Boolean isEnabled() {
        return true;
    }

    @Override
    public String getAnalyticsName(final Context context) {
        // DefaultAppConfigProvider picks one of two analytics names; which one depends on its own
        // configuration.
        return new DefaultAppConfigProvider().pickValue(context, context.getString(R.string.countly_youtube), context.getString(R.string.countly_youtube_user));
    }

    /**
     * Build the endpoint.
     *
     * @return endpoint
     */
    public Call<YoutubeEndpoint> buildCall(final Context context, final EndpointInterface endpointInterface) {
        // Always asks for the "PUBLIC" listing and sends the login token that SessionPrefs holds
        // for "youtube".
        return (endpointInterface.getYoutubeVideos("PUBLIC", SessionPrefs.getLoginToken(context, "youtube")));
    }

    @Override
    public Call buildCall(final View view, final Config config, final Fragment fragment, final Call call) {
        // The resolved path becomes the Retrofit base URL, and Retrofit rejects a base URL whose
        // path does not end with a slash.
        final String apiRoot = new DefaultEndpointProvider().resolvePath("youtube");
        final OkHttpClient http = HttpClients.createClient(view.getContext().getApplicationContext(), "youtube");
        final EndpointInterface service = new Retrofit.Builder()
                .baseUrl(apiRoot)
                .addConverterFactory(GsonConverterFactory.create())
                .client(http)
                .build()
                .create(EndpointInterface.class);
        final Call<YoutubeEndpoint> videosCall = buildCall(view.getContext().getApplicationContext(), service);
        // enqueue runs the request asynchronously; the returned Call lets the caller cancel it,
        // and the callback draws into the view passed here.
        videosCall.enqueue(createCallback(view));

        return videosCall;
    }

    @Override
    public void bindView(final View view) {
        // The cache is looked up at the base path plus "youtube" and drawn through showResponse,
        // so a non-empty cache with network available looks like live data.
        final HttpUrl cacheUrl = HttpUrl
                .parse(new DefaultEndpointProvider().resolvePath("youtube") + "youtube");
        final YoutubeEndpoint endpoint = YoutubeEndpoint.fromCache(view.getContext(), cacheUrl);
        showResponse(view, endpoint);
    }

    /**
     * The query is treated as a literal search text: quoting escapes regex characters, so "a.b"
     * matches only "a.b", in any case. An empty query matches every title.
     */
    @Override
    public void handle(final String searchQuery) {
        // Example: with titles "Intro" and "Outro" shown and query "in", only "Intro" is kept,
        // because the match is case-insensitive and may occur anywhere in the title.
        final List<YoutubeResponse> filteredItems = new ArrayList<YoutubeResponse>();
        // A null items list gives an empty filtered list.
        if (items != null) {
            for (final YoutubeResponse item : items) {
                if (Pattern.compile(Pattern.quote(searchQuery), Pattern.CASE_INSENSITIVE).matcher(
                        item.getTitle()).find()) {
                    filteredItems.add(item);
                }
            }
        }
        // adapter must already exist, so handle only works after showResponse or showList has run;
        // the query is passed along with the results.
        adapter.updateItems(filteredItems, searchQuery);
    }

    @Override
    public void handleWithContext(final Object args, final Context context) {
        EndpointHelper.dispatchWithContext(this, args, context);
    }

    /**
     * Render the response in the specified view.
     *
     * @param view     view to render.
     * @param response Youtube response.
     */
    private void showResponse(final View view, final YoutubeEndpoint response) {
        // The cast requires the view's context to be an Activity; otherwise a ClassCastException
        // is thrown before anything is posted.
        final RecyclerView recyclerView = view.findViewById(R.id.recycler_view);
        ((Activity) view.getContext()).runOnUiThread(() -> {
            // Without a recycler_view nothing is drawn and items keeps its old value, so handle
            // still filters the previous list.
            if (recyclerView != null) {
                final Context context = view.getContext();
                items = response.getResponse();
                // An empty list shows the no_youtube message. A non-empty list with no network,
                // such as 12 cached videos offline, shows the offline state with the timestamp.
                // Otherwise the plain adapter shows the list as live data.
                if (response.getResponse().isEmpty()) {
                    adapter = new YoutubeAdapter(response.getResponse(), context, AppUtils.EMPTY_STATE, view.getContext().getString(R.string.no_youtube));
                } else if (!HttpClients.isNetworkAvailable(view.getContext())) {
                    adapter = new YoutubeAdapter(response.getResponse(), context, AppUtils.OFFLINE_STATE, response.getTimestamp());
                } else {
                    adapter = new YoutubeAdapter(response.getResponse(), context);
                }
                recyclerView.setAdapter(adapter);
            }
        });
    }

    /**
     * Render the list in the specified view.
     *
     * @param view      view to render.
     * @param timestamp timestamp for displaying.
     */
    private void showList(final View view, final List<YoutubeResponse> cachedItems, final String timestamp) {
        final RecyclerView recyclerView = view.findViewById(R.id.recycler_view);
        ((Activity) view.getContext()).runOnUiThread(() -> {
            if (recyclerView != null) {
                // Replacing items keeps handle filtering the list that is on screen.
                items = cachedItems;
                if (items.isEmpty()) {
                    final String error = view.getContext().getString(R.string.no_youtube);
                    adapter = new YoutubeAdapter(items, view.getContext(), AppUtils.EMPTY_STATE, error);
                } else {
                    // Any non-empty list reaching here is cache data, so it is marked offline with
                    // its timestamp whatever the network state.
                    adapter = new YoutubeAdapter(items, view.getContext(), AppUtils.OFFLINE_STATE, timestamp);
                }
                recyclerView.setAdapter(adapter);
            }
        });
    }
}
