package com.melvonor.melvonor.endpoint.facebookfeed;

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
import com.melvonor.melvonor.endpoint.facebook.adapter.FacebookAdapter;
import com.melvonor.melvonor.endpoint.facebook.adapter.FacebookResponse;
import com.melvonor.melvonor.login.utils.SessionPrefs;
import com.melvonor.melvonor.utils.AppUtils;
import com.melvonor.melvonor.utils.cache.JsonDiskCache;
import com.melvonor.melvonor.utils.config.Config;
import com.melvonor.melvonor.utils.HttpClients;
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
 * Gson model of the Facebook feed response ("state", "timestamp", "response"). It is also the
 * screen module that lists the posts with search and pull-to-refresh.
 */
public class FacebookEndpoint implements ModuleEntry<FacebookEndpoint> {

    @SerializedName("state")
    @Expose
    public String state;
    @SerializedName("timestamp")
    @Expose
    public String timestamp;
    @SerializedName("response")
    @Expose
    public List<FacebookResponse> response;
    /**
     * adapter is null until showResponse or showList has run on the UI thread. posts holds the
     * list currently shown and is the source for search.
     */
    private transient FacebookAdapter adapter;
    private List<FacebookResponse> posts = new ArrayList<>();

    @Override
    public String getTitleAt(Context context, int index) {
        return context.getString(R.string.section_facebook);
    }

    @Override
    public String getSubtitle(Context context) {
        return context.getString(R.string.section_facebook);
    }

    @Override
    public String getTitle2(Context context) {
        DefaultAppConfigProvider configProvider = new DefaultAppConfigProvider();
        return configProvider.pickValue(context,
                context.getString(R.string.countly_facebook),
                context.getString(R.string.countly_facebook_user));
    }

    /**
     * Filters the displayed posts by a case-insensitive literal match of the query in the title or
     * content. Pattern.quote keeps regex characters in the query literal. Because adapter is set
     * asynchronously, calling this before the first display would dereference null.
     */
    @Override
    public void handle(String searchQuery) {
        List<FacebookResponse> searchList = new ArrayList<>();
        if (posts != null) {
            for (FacebookResponse post : posts) {
                if (Pattern.compile(Pattern.quote(searchQuery),
                        Pattern.CASE_INSENSITIVE).matcher(post.getTitle()).find() ||
                        Pattern.compile(Pattern.quote(searchQuery),
                                Pattern.CASE_INSENSITIVE).matcher(post.getContent()).find()) {
                    searchList.add(post);
                }
            }
        }

        adapter.setData(searchList, searchQuery);
    }

    @Override
    public void handleWithContext(Object searchQuery, Context context) {
        EndpointHelper.dispatchWithContext(this, searchQuery, context);
    }

    @Override
    public Boolean isEnabled() {
        return true;
    }

    /**
     * Same flow as the tile, but uses the "facebook" endpoint key and the "facebook" login token.
     */
    @Override
    public Call buildCall(View root, Config config, Fragment fragment, Call call) {
        DefaultEndpointProvider endpointProvider = new DefaultEndpointProvider();
        String baseUrl = endpointProvider.resolvePath("facebook");
        OkHttpClient okHttpClient = HttpClients.createClient(root.getContext().getApplicationContext(), "facebook");

        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl(baseUrl)
                .addConverterFactory(GsonConverterFactory.create())
                .client(okHttpClient)
                .build();

        EndpointInterface endpointInterface = retrofit.create(EndpointInterface.class);
        Call<FacebookEndpoint> endPointCall = createCall(root.getContext().getApplicationContext(), endpointInterface);
        endPointCall.enqueue(createCallback(root));
        return endPointCall;
    }

    public Callback<FacebookEndpoint> createCallback(View root) {
        return new Callback<FacebookEndpoint>() {
            @Override
            public void onResponse(Call<FacebookEndpoint> call, Response<FacebookEndpoint> response) {
                // Calculate updating state for current view.
                SwipeRefreshLayout swipe = (SwipeRefreshLayout) root.findViewById(R.id.swipe_to_refresh);
                // Stops the refresh spinner; swipe-to-refresh stays enabled for the next pull.
                new EndpointFragmentFactory().stopRefreshing(swipe, false);

                // If completed read remote JSON, otherwise load a cached JSON.
                if (response.isSuccessful()) {
                    Log.d("FacebookEndpoint", "onResponse facebook: success" + response.body().toString());
                    // Rebuilds the adapter only when the fetched posts differ from those already
                    // shown, which avoids resetting the list and scroll position on an identical
                    // refresh.
                    if (!posts.equals(response.body().getPosts())) {
                        showResponse(root, response.body());
                    }
                } else {
                    // On a non-2xx response, the cached copy for this URL is shown with its
                    // timestamp as an offline marker. Its loadCached calls read and parse the
                    // cache twice.
                    Log.d("FacebookEndpoint", "should call adapting else");
                    HttpUrl httpUrl = call.request().url();
                    List<FacebookResponse> cachedPosts =
                            FacebookEndpoint.loadCached(root.getContext(), httpUrl).getPosts();
                    FacebookEndpoint entry = FacebookEndpoint.loadCached(root.getContext(), httpUrl);
                    showList(root, cachedPosts, entry.getTimestamp());
                }
            }

            @Override
            public void onFailure(Call<FacebookEndpoint> call, Throwable t) {
                HttpUrl httpUrl = call.request().url();
                List<FacebookResponse> posts =
                        FacebookEndpoint.loadCached(root.getContext(), httpUrl).getPosts();
                // Reads the cache again only to get its timestamp. The spinner is stopped after
                // the list is scheduled.
                FacebookEndpoint e = FacebookEndpoint.loadCached(root.getContext(), httpUrl);
                showList(root, posts, e.getTimestamp());
                SwipeRefreshLayout swipe = (SwipeRefreshLayout) root.findViewById(R.id.swipe_to_refresh);
                new EndpointFragmentFactory().stopRefreshing(swipe, false);
            }
        };
    }

    /**
     * Requests the "PUBLIC" posts using the stored login token for "facebook". The token may be
     * absent if the user is not logged in.
     */
    public Call<FacebookEndpoint> createCall(Context context, EndpointInterface endpointInterface) {
        String token = SessionPrefs.getLoginToken(context, "facebook");
        return endpointInterface.getFacebookPosts("PUBLIC", token);
    }

    @Override
    public void bindView(View root) {
        DefaultEndpointProvider endpointProvider = new DefaultEndpointProvider();
        // The cache key URL is the base path followed by "facebook". It must match the URL that
        // network responses are cached under, or the cached list will be empty.
        String path = endpointProvider.resolvePath("facebook") + "facebook";

        HttpUrl httpUrl = HttpUrl.parse(path);
        FacebookEndpoint entry = FacebookEndpoint.loadCached(root.getContext(), httpUrl);
        showResponse(root, entry);
    }

    public FacebookEndpoint() {
    }

    /**
     * Never returns null. A missing timestamp becomes "".
     */
    public String getTimestamp() {
        return timestamp == null ? "" : timestamp;
    }

    /**
     * Never returns null. A missing "response" becomes a new empty list, so callers can iterate
     * without checks.
     */
    public List<FacebookResponse> getPosts() {
        return response == null ? new ArrayList<>() : response;
    }

    /**
     * Returns the parsed cached JSON for the URL. A missing cache entry or malformed JSON yields
     * an empty instance with no posts and an empty timestamp, never null.
     */
    public static FacebookEndpoint loadCached(Context context, HttpUrl url) {
        //noinspection HardCodedStringLiteral
        String cached = JsonDiskCache.fetchCachedJson(context, url, "facebook");

        try {
            if (cached != null) {
                return new Gson().fromJson(cached, FacebookEndpoint.class);
            }
            else return new FacebookEndpoint();
        } catch (JsonSyntaxException je) {
            return new FacebookEndpoint();
        }
    }

    @Override
    public boolean equals(Object other) {
        if (this == other) return true;
        if (other == null || FacebookEndpoint.class != other.getClass()) return false;

        FacebookEndpoint entry = (FacebookEndpoint) other;

        // State, timestamp and response must all be equal; a null matches only a null.
        return (state != null ? state.equals(entry.state) : entry.state == null) && (timestamp != null ? timestamp.equals(entry.timestamp) : entry.timestamp == null) && (response != null ? response.equals(entry.response) : entry.response == null);
    }

    @Override
    public String toString() {
        return "FacebookEndpoint{" +
                "title='" + state + '\'' +
                ", uuid='" + timestamp + '\'' +
                ", response=" + response +
                '}';
    }

    /**
     * Shows the posts of the given entry.
     */
    private void showResponse(View root, FacebookEndpoint entry) {
        RecyclerView recyclerView = (RecyclerView) root.findViewById(R.id.recycler_view);
        ((Activity) root.getContext()).runOnUiThread(() -> {
            Context context = root.getContext();
            if (recyclerView != null) {
                posts = entry.getPosts();
                if (entry.getPosts().isEmpty()) {
                    adapter = new FacebookAdapter(entry.getPosts(), context, AppUtils.EMPTY_STATE, root.getContext().getString(R.string.no_facebook));
                } else {
                    if (!HttpClients.isNetworkAvailable(root.getContext())) {
                        adapter = new FacebookAdapter(entry.getPosts(), context, AppUtils.OFFLINE_STATE, entry.getTimestamp());
                    } else {
                        adapter = new FacebookAdapter(entry.getPosts(), context);
                    }
                }
                recyclerView.setAdapter(adapter);
            }
        });
    }

    /**
     * Displays posts from the cache. A non-empty list is always marked stale (OFFLINE_STATE) with the
     * given timestamp, whatever the network state.
     */
    private void showList(View root, List<FacebookResponse> entry, String timestamp) {
        RecyclerView recyclerView = (RecyclerView) root.findViewById(R.id.recycler_view);
        ((Activity) root.getContext()).runOnUiThread(() -> {
            if (recyclerView != null) {
                posts = entry;
                if (entry.isEmpty()) {
                    String text = root.getContext().getString(R.string.no_facebook);
                    adapter = new FacebookAdapter(entry, root.getContext(), AppUtils.EMPTY_STATE, text);
                } else {
                    adapter = new FacebookAdapter(entry, root.getContext(), AppUtils.OFFLINE_STATE, timestamp);
                }
                recyclerView.setAdapter(adapter);
            }
        });
    }
}
