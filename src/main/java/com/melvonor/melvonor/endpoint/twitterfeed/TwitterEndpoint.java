package com.melvonor.melvonor.endpoint.twitterfeed;

import android.app.Activity;
import android.content.Context;
import android.util.Log;
import android.view.View;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.melvonor.melvonor.endpoint.EndpointHelper;
import com.melvonor.melvonor.endpoint.EndpointInterface;
import com.melvonor.melvonor.endpoint.ModuleEntry;
import com.melvonor.melvonor.endpoint.twitter.adapter.TwitterAdapter;
import com.melvonor.melvonor.endpoint.twitter.adapter.TwitterResponse;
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
 * The type Twitter endpoint.
 *
 * @see ModuleEntry
 */
public class TwitterEndpoint implements ModuleEntry<TwitterEndpoint> {

    @Expose
    @SerializedName("state")
    public String state;

    @Expose
    @SerializedName("timestamp")
    public String timestamp;

    @Expose
    @SerializedName("response")
    public List<TwitterResponse> responses;

    private transient TwitterAdapter adapter;
    private List<TwitterResponse> cachedPosts = new ArrayList<>();

    @Override
    public String getTitle2(Context context) {
        DefaultAppConfigProvider defaultAppConfigProvider = new DefaultAppConfigProvider();

        return defaultAppConfigProvider.pickValue(context, context.getString(R.string.countly_twitter),
                context.getString(R.string.countly_twitter_user));
    }

    @Override
    public String getSubtitle(Context context) {
        return context.getString(R.string.section_twitter);
    }

    /**
     * Gets timestamp.
     *
     * @return the timestamp
     */
    public String getTimestamp() {
        return timestamp == null ? "" : timestamp;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || TwitterEndpoint.class != o.getClass()) return false;

        TwitterEndpoint that = (TwitterEndpoint) o;

        if (state != null ? !state.equals(that.state) : that.state != null) return false;
        if (timestamp != null ? !timestamp.equals(that.timestamp) : that.timestamp != null)
            return false;
        return responses != null ? responses.equals(that.responses) : that.responses == null;
    }

    @Override
    public String toString() {
        return "TwitterEndpoint{" +
                "title='" + state + '\'' +
                ", uuid='" + timestamp + '\'' +
                ", response=" + responses +
                '}';
    }

    /**
     * Creates the callback that shows the received posts, or the cached ones on failure.
     *
     * @param view the view
     * @return the callback
     */
    public Callback<TwitterEndpoint> createCallback(View view) {
        return new Callback<TwitterEndpoint>() {
            @Override
            public void onFailure(Call<TwitterEndpoint> call, Throwable t) {
                // The cache is read and parsed twice, once for the timestamp and once for the
                // posts.
                String currentTimestamp = TwitterEndpoint.loadCached(view.getContext(), call.request().url()).getTimestamp();
                List<TwitterResponse> responses = TwitterEndpoint.loadCached(view.getContext(), call.request().url()).getResponses();
                showCachedPosts(view, responses, currentTimestamp);
                SwipeRefreshLayout refreshLayout = view.findViewById(R.id.swipe_to_refresh);
                // Passes false so the refresh indicator reflects the failed request.
                new EndpointFragmentFactory().stopRefreshing(refreshLayout, false);
            }

            @Override
            public void onResponse(Call<TwitterEndpoint> call, Response<TwitterEndpoint> response) {
                SwipeRefreshLayout refreshLayout = view.findViewById(R.id.swipe_to_refresh);
                new EndpointFragmentFactory().stopRefreshing(refreshLayout, false);
                if (response.isSuccessful()) {
                    Log.d("TwitterEndpoint", "onResponse twitter: success");
                    showResult(view, response.body());
                } else {
                    Log.d("TwitterEndpoint", "onResponse twitter: " + response.message());
                    String currentTimestamp = TwitterEndpoint.loadCached(view.getContext(), call.request().url()).getTimestamp();
                    List<TwitterResponse> responses = TwitterEndpoint.loadCached(view.getContext(), call.request().url()).getResponses();
                    showCachedPosts(view, responses, currentTimestamp);
                }
            }
        };
    }

    /**
     * Never returns null: a missing entry or unparseable JSON gives an empty endpoint whose
     * getters return empty values.
     */
    public static TwitterEndpoint loadCached(Context context, HttpUrl url) {
        String jsonString = JsonDiskCache.fetchCachedJson(context, url, "twitter");
        TwitterEndpoint response;
        try {
            if (jsonString != null) {
                response = new Gson().fromJson(jsonString, TwitterEndpoint.class);
            } else {
                response = new TwitterEndpoint();
            }
            return response;
        } catch (JsonSyntaxException e) {
            return new TwitterEndpoint();
        }
    }

    /**
     * Gets responses.
     *
     * @return the responses
     */
    public List<TwitterResponse> getResponses() {
        // Returns a fresh empty list when absent, so callers can iterate without null checks.
        return responses == null ? new ArrayList<>() : responses;
    }

    @Override
    public String getTitleAt(Context context, int position) {
        return context.getString(R.string.section_twitter);
    }

    @Override
    public Boolean isEnabled() {
        return true;
    }

    /**
     * Builds the call for the public posts.
     *
     * @param context           the context
     * @param endpointInterface the retrofit interface
     * @return the call
     */
    public Call<TwitterEndpoint> fetchPosts(Context context, EndpointInterface endpointInterface) {
        // The posts request always asks for "PUBLIC" and sends the stored "twitter" login token.
        return endpointInterface.getTwitterPosts("PUBLIC",
                SessionPrefs.getLoginToken(context, "twitter"));
    }

    /**
     * Call to the API for retrieve the posts.
     *
     * @param view            the view
     * @param config          config file of module
     * @param fragment        the fragment
     * @param twitterPostCall ignored; replaced by the new call
     * @see Config
     */
    @Override
    public Call buildCall(View view, Config config, Fragment fragment, Call twitterPostCall) {
        DefaultEndpointProvider defaultEndpointProvider = new DefaultEndpointProvider();
        String url = defaultEndpointProvider.resolvePath("twitter");
        OkHttpClient client = HttpClients.createClient(view.getContext().getApplicationContext(), "twitter");

        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl(url)
                .addConverterFactory(GsonConverterFactory.create())
                .client(client)
                .build();

        EndpointInterface endpointInterface = retrofit.create(EndpointInterface.class);
        twitterPostCall = fetchPosts(view.getContext().getApplicationContext(), endpointInterface);
        twitterPostCall.enqueue(createCallback(view));
        return twitterPostCall;
    }

    /**
     * Display the cached data about posts
     *
     * @param view the view
     */
    @Override
    public void bindView(View view) {
        DefaultEndpointProvider defaultEndpointProvider = new DefaultEndpointProvider();
        // The base path plus "twitter" must equal the request URL used in buildCall, or bindView
        // finds no cached data.
        HttpUrl twitterUrl = HttpUrl.parse(defaultEndpointProvider
                .resolvePath("twitter")
                + "twitter");

        TwitterEndpoint currentEndpoint = TwitterEndpoint.loadCached(view.getContext(), twitterUrl);
        showResult(view, currentEndpoint);
    }

    @Override
    public void handle(String searchQuery) {
        // Filters the last shown posts. The query is quoted, so regex characters match literally,
        // and it is case-insensitive; e.g. "c++" matches "C++".
        List<TwitterResponse> result = new ArrayList<>();

        if (cachedPosts != null) {
            for (TwitterResponse post : cachedPosts) {
                if (Pattern.compile(Pattern.quote(searchQuery), Pattern.CASE_INSENSITIVE)
                        .matcher(post.getTitle()).find()
                        || Pattern.compile(Pattern.quote(searchQuery), Pattern.CASE_INSENSITIVE)
                        .matcher(post.getContent()).find())
                    result.add(post);
            }
        }
        // Throws if no result has been shown yet, because the adapter is only created by
        // showResult or showCachedPosts.
        adapter.setData(result, searchQuery);
    }

    /**
     * Display the data received about posts
     *
     * @param view   the view
     * @param result the result object from 'twitter' endpoint
     * @see TwitterResponse
     */
    private void showResult(View view, TwitterEndpoint result) {
        RecyclerView recyclerView = view.findViewById(R.id.recycler_view);
        ((Activity) view.getContext()).runOnUiThread(() -> {
            // The recycler view is looked up before the UI-thread hop; a layout without one skips
            // display and leaves cachedPosts unchanged.
            if (recyclerView != null) {
                Context context = view.getContext();
                // Search reads this list, so it is replaced before the adapter is built.
                cachedPosts = result.getResponses();
                // EMPTY_STATE shows the empty message and OFFLINE_STATE shows the data with its timestamp; a
                // non-empty result while offline is marked as stale.
                if (result.getResponses().isEmpty()) {
                    String message = view.getContext().getString(R.string.no_twitter);
                    adapter = new TwitterAdapter(result.getResponses(), context, AppUtils.EMPTY_STATE, message);
                } else if (!HttpClients.isNetworkAvailable(view.getContext())) {
                    adapter = new TwitterAdapter(result.getResponses(), context, AppUtils.OFFLINE_STATE, result.getTimestamp());
                } else {
                    adapter = new TwitterAdapter(result.getResponses(), context);
                }
                recyclerView.setAdapter(adapter);
            }
        });
    }

    /**
     * Display the cached posts after a failed request
     *
     * @param view         the view
     * @param response     the cached posts from 'twitter' endpoint
     * @param lastRegister to display the timestamp of data
     * @see TwitterResponse
     */
    private void showCachedPosts(View view, List<TwitterResponse> response, String lastRegister) {
        RecyclerView recyclerView = view.findViewById(R.id.recycler_view);
        ((Activity) view.getContext()).runOnUiThread(() -> {
            if (recyclerView != null) {
                cachedPosts = response;
                if (cachedPosts.isEmpty()) {
                    String message = view.getContext().getString(R.string.no_twitter);
                    adapter = new TwitterAdapter(cachedPosts, view.getContext(), AppUtils.EMPTY_STATE, message);
                } else adapter = new TwitterAdapter(cachedPosts, view.getContext(), AppUtils.OFFLINE_STATE, lastRegister);
                recyclerView.setAdapter(adapter);
            }
        });
    }

    @Override
    public void handleWithContext(Object data, Context callerContext) {
        EndpointHelper.dispatchWithContext(this, data, callerContext);
    }
}
