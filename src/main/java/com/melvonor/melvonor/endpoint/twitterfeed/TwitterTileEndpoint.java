package com.melvonor.melvonor.endpoint.twitterfeed;

import android.content.Context;
import android.content.SharedPreferences;
import android.view.View;
import android.widget.ImageView;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.fragment.app.Fragment;

import com.melvonor.melvonor.PrivateActivity;
import com.melvonor.melvonor.endpoint.EndpointHelper;
import com.melvonor.melvonor.endpoint.EndpointInterface;
import com.melvonor.melvonor.endpoint.ModuleEntry;
import com.melvonor.melvonor.endpoint.twitter.adapter.TwitterResponse;
import com.melvonor.melvonor.utils.HttpClients;
import com.melvonor.melvonor.utils.config.Config;
import com.melvonor.melvonor.utils.helpers.DefaultAppConfigProvider;
import com.melvonor.melvonor.utils.helpers.DefaultEndpointProvider;
import com.melvonor.melvonor.utils.helpers.SocialTabNavigator;
import com.melvonor.melvonor.utils.image.glide.ColorFilterTransformation;
import com.melvonor.melvonor.utils.image.glide.ImageLoader;
import com.melvonor.appschov2.escrennes.R;

import java.util.ArrayList;
import java.util.List;

import ly.count.android.sdk.Countly;

import okhttp3.HttpUrl;
import okhttp3.OkHttpClient;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * Dashboard tile of the Twitter feed.
 *
 * @see ModuleEntry
 */
public class TwitterTileEndpoint implements ModuleEntry<TwitterEndpoint> {

    private AppCompatImageView tileImage;
    private AppCompatTextView tileText;
    private Context context;

    /**
     * Each showTiles call replaces these lists with the posts it is given.
     */
    private List<String> pictures = new ArrayList<>();
    private List<String> contents = new ArrayList<>();

    @Override
    public String getAnalyticsName(Context context) {
        return null;
    }

    @Override
    public String getSubtitle(Context context) {
        return context.getString(R.string.section_twitter);
    }

    /**
     * Saves the selected tab in SharedPreferences.
     *
     * @param tabIndex the tab to save
     */
    private static void saveTab(Context context, int tabIndex) {
        // The file is private to the app; the file name and the key are both "tab_twitter".
        SharedPreferences preferences = context.getSharedPreferences("tab_twitter", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putInt("tab_twitter", tabIndex);
        editor.apply();
    }

    /**
     * Fetch the tab chosen by the user which is stored in SharedPreferences with the saveTab method
     *
     * @return tab chosen by the user
     */
    private static int getSavedTab(Context context) {
        SharedPreferences preferences = context.getSharedPreferences("tab_twitter", Context.MODE_PRIVATE);
        // Tab 0 is the default until saveTab stores another value.
        return preferences.getInt("tab_twitter", 0);
    }

    @Override
    public String getTitleAt(Context context, int position) {
        return context.getString(R.string.section_twitter);
    }

    /**
     * Creates the callback that fills the tile with the received or cached posts.
     *
     * @param view the tile view
     * @return the callback
     */
    public Callback<TwitterEndpoint> createCallback(View view) {
        return new Callback<TwitterEndpoint>() {
            @Override
            public void onFailure(Call<TwitterEndpoint> call, Throwable t) {
                // On network failure the tile falls back to the posts cached for the same request
                // URL.
                List<TwitterResponse> responses = TwitterEndpoint.loadCached(view.getContext(), call.request().url()).getResponses();
                showTiles(view, responses);
            }

            @Override
            public void onResponse(Call<TwitterEndpoint> call, Response<TwitterEndpoint> response) {
                // A success with an empty post list is not shown and falls through to the status
                // check, which does nothing for a 200.
                if (response.isSuccessful() && !response.body().getResponses().isEmpty()) {
                    showTiles(view, response.body().getResponses());
                } else if (response.code() == 404 || response.code() == 500) {
                    if (getSavedTab(view.getContext()) == 1) {
                        bindTile(view);
                    } else saveTab(view.getContext(), 1);
                }
            }
        };
    }

    @Override
    public Boolean isEnabled() {
        // Returns false, unlike TwitterEndpoint, which returns true.
        return false;
    }

    /**
     * Builds the call for the posts of the saved tab.
     *
     * @param context           the context
     * @param endpointInterface the retrofit interface
     * @return the call
     */
    public Call<TwitterEndpoint> fetchPosts(Context context, EndpointInterface endpointInterface) {
        // The saved tab picks which posts call is built, so a tab saved after a server error
        // changes the next request.
        return SocialTabNavigator.twitterPostsCall(context, endpointInterface, getSavedTab(context));
    }

    /**
     * Binds the tile click and image without any picture.
     *
     * @param view the tile view
     */
    private void bindTile(View view) {
        tileImage = view.findViewById(R.id.tile_img);
        tileText = view.findViewById(R.id.tile_text);
        view.setOnClickListener(v -> {
            SocialTabNavigator.openTwitterTab((PrivateActivity) view.getContext(), getSavedTab(view.getContext()));
        });
        tileImage.setScaleType(ImageView.ScaleType.CENTER_CROP);
        // Keeps the application context so the image listener does not hold the view's Activity.
        this.context = view.getContext().getApplicationContext();

        // Same setup as showTiles, but with an empty URL
        new ImageLoader(context, "", false, ImageLoader.RequestListeners.createListener(context, tileImage, new ColorFilterTransformation(context, Integer.MIN_VALUE), tileText, pictures, contents))
                .load(tileImage);
    }

    /**
     * Call to the API for place the tile.
     *
     * @param view             the view
     * @param config           config file of module
     * @param fragment         the fragment
     * @param twitterPostCall  ignored; replaced by the new call
     * @see Config
     */
    @Override
    public Call buildCall(View view, Config config, Fragment fragment, Call twitterPostCall) {
        DefaultEndpointProvider defaultEndpointProvider = new DefaultEndpointProvider();
        // The simple class name serves both as the path key and as the client name.
        String url = defaultEndpointProvider.resolvePath(TwitterEndpoint.class.getSimpleName());
        OkHttpClient client = HttpClients.createClient(view.getContext().getApplicationContext(),
                TwitterEndpoint.class.getSimpleName());

        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl(url)
                .addConverterFactory(GsonConverterFactory.create())
                .client(client)
                .build();

        EndpointInterface endpointInterface = retrofit.create(EndpointInterface.class);
        // The passed-in call is overwritten; the caller gets back the new, already enqueued call.
        twitterPostCall = fetchPosts(view.getContext().getApplicationContext(), endpointInterface);
        twitterPostCall.enqueue(createCallback(view));
        return twitterPostCall;
    }

    /**
     * Shows the tile from the cached posts.
     *
     * @param view the view
     */
    @Override
    public void bindView(View view) {
        DefaultEndpointProvider defaultEndpointProvider = new DefaultEndpointProvider();
        // Appends the request path to the resolved base so the URL matches the key the cache was
        // stored under.
        HttpUrl twitterUrl = HttpUrl.parse(defaultEndpointProvider
                .resolvePath(TwitterEndpoint.class.getSimpleName())
                + "twitter");

        TwitterEndpoint currentEndpoint = TwitterEndpoint.loadCached(view.getContext(), twitterUrl);
        List<TwitterResponse> responses = currentEndpoint.getResponses();
        showTiles(view, responses);
    }

    /**
     * Collects the posts with a picture and shows the first one on the tile.
     *
     * @param view      the tile view
     * @param responses the posts
     */
    private void showTiles(View view, List<TwitterResponse> responses) {
        pictures = new ArrayList<>();
        contents = new ArrayList<>();
        for (TwitterResponse response : responses) {
            // Only posts with a picture are kept, pictures and contents staying index-aligned; a
            // null picture would throw here.
            if (!response.getPicture().isEmpty()) {
                pictures.add(response.getPicture());
                contents.add(response.getContent());
            }
        }
        tileImage = view.findViewById(R.id.tile_img);
        tileText = view.findViewById(R.id.tile_text);
        view.setOnClickListener(v -> {
            if (new DefaultAppConfigProvider().isEnabled(v.getContext())) {
                Countly.sharedInstance().recordEvent(v.getContext().getString(R.string.countly_dashboard_twitter));
            }
            SocialTabNavigator.openTwitterTab((PrivateActivity) view.getContext(), getSavedTab(view.getContext()));
        });
        tileImage.setScaleType(ImageView.ScaleType.CENTER_CROP);
        // With no picture the tile image stays unloaded and no image listener is attached.
        if (!pictures.isEmpty()) {
            this.context = view.getContext().getApplicationContext();
            new ImageLoader(context, pictures.get(0), false, ImageLoader.RequestListeners.createListener(context, tileImage, new ColorFilterTransformation(context, Integer.MIN_VALUE), tileText, pictures, contents))
                    .load(tileImage);
        }
    }

    @Override
    public void handleWithContext(Object data, Context callerContext) {
        EndpointHelper.dispatchWithContext(this, data, callerContext);
    }

    @Override
    public void handle(String search) {
        EndpointHelper.dispatch(this, search);
    }
}
