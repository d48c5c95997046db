/*
 * Feeds the YouTube dashboard tile. It fetches the video list, keeps the picture URLs and titles
 * of videos that have a picture, and hands them to an image loader that draws the tile. Which
 * listing is requested depends on a tab index kept in SharedPreferences under "tab_youtube";
 * createCallback sets it to 1 after a first 404. A failed call and bindView draw from the same
 * disk cache that YoutubeEndpoint reads, and a click on the tile opens the YouTube tab at the
 * stored index. The fields pictures, titles, tileImage and tileText are replaced on each draw.
 */
package com.melvonor.melvonor.endpoint.videos;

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
import com.melvonor.melvonor.endpoint.youtube.adapter.YoutubeResponse;
import com.melvonor.melvonor.utils.config.Config;
import com.melvonor.melvonor.utils.helpers.DefaultAppConfigProvider;
import com.melvonor.melvonor.utils.helpers.DefaultEndpointProvider;
import com.melvonor.melvonor.utils.helpers.SocialTabNavigator;
import com.melvonor.melvonor.utils.HttpClients;
import com.melvonor.melvonor.utils.image.glide.ColorFilterTransformation;
import com.melvonor.melvonor.utils.image.glide.ImageLoader;
import com.melvonor.melvonor.utils.image.glide.ImageLoader.RequestListeners;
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
 * Youtube tile shown on the dashboard.
 */
public class YoutubeTileEndpoint implements ModuleEntry<YoutubeEndpoint> {

    /**
     * Set from the tile view by showItems or setupTile; null before either runs.
     */
    private AppCompatImageView tileImage;

    private AppCompatTextView tileText;

    // Picture URLs of the videos that have one.
    private List<String> pictures = new ArrayList<>();

    // Titles associated with the images URL.
    private List<String> titles = new ArrayList<>();

    // Application context used to load the tile image.
    private Context context;

    @Override
    public Boolean isEnabled() {
        return false;
    }

    /**
     * Build the endpoint.
     *
     * @return endpoint
     */
    public Call<YoutubeEndpoint> buildCall(final Context context, final EndpointInterface endpointInterface) {
        // Passes the stored tab index, which is 0 until a 404 has stored 1, so SocialTabNavigator
        // can choose which listing to request.
        return (SocialTabNavigator.youtubeVideosCall(context, endpointInterface, getSavedTabIndex(context)));
    }

    /**
     * The base URL and HTTP client are keyed by "YoutubeEndpoint"; bindView finds the cache by the
     * request URL, the base plus "youtube".
     */
    @Override
    public Call buildCall(final View view, final Config config, final Fragment fragment, final Call call) {
        final String apiRoot = new DefaultEndpointProvider().resolvePath("YoutubeEndpoint");
        final OkHttpClient http = HttpClients.createClient(view.getContext().getApplicationContext(), "YoutubeEndpoint");
        final EndpointInterface service = new Retrofit.Builder()
                .baseUrl(apiRoot)
                .addConverterFactory(GsonConverterFactory.create())
                .client(http)
                .build()
                .create(EndpointInterface.class);
        // Same flow as YoutubeEndpoint's buildCall, but the results go to the tile callback.
        final Call<YoutubeEndpoint> videosCall = buildCall(view.getContext().getApplicationContext(), service);
        videosCall.enqueue(createCallback(view));

        return videosCall;
    }

    /**
     * Create response callback.
     *
     * @return callback
     */
    public Callback<YoutubeEndpoint> createCallback(final View view) {
        return new Callback<YoutubeEndpoint>() {


            // A 404 on the first try stores index 1 for the next call and does not redraw. Once
            // index 1 is stored, a further 404, or any 500, shows the tile without a picture.
            @Override
            public void onResponse(final Call<YoutubeEndpoint> call, final Response<YoutubeEndpoint> response) {
                // A success draws the body's list; getResponse turns a missing list into an empty
                // one, which loads no picture.
                if (response.isSuccessful()) {
                    showItems(view, response.body().getResponse());
                } else if (response.code() == 404 || response.code() == 500) {
                    if (getSavedTabIndex(view.getContext()) == 1 || response.code() == 500) {
                        setupTile(view);
                    } else {
                        saveTabIndex(view.getContext(), 1);
                    }
                }
            }

            @Override
            public void onFailure(final Call<YoutubeEndpoint> call, final Throwable t) {
                // Network failures draw from the cache under the failed request's URL; an absent
                // or malformed cache gives an empty list, so no picture is loaded.
                final List<YoutubeResponse> cachedItems = YoutubeEndpoint.fromCache(view.getContext(),
                        call.request().url()).getResponse();
                showItems(view, cachedItems);
            }
        };
    }

    @Override
    public void bindView(final View view) {
        // The cache URL is the base resolved for "YoutubeEndpoint" plus "youtube"; unlike the call
        // itself, this lookup does not depend on the stored tab index.
        final HttpUrl cacheUrl = HttpUrl
                .parse(new DefaultEndpointProvider().resolvePath("YoutubeEndpoint")
                        + "youtube");
        final YoutubeEndpoint endpoint = YoutubeEndpoint.fromCache(view.getContext(), cacheUrl);
        showItems(view, endpoint.getResponse());

    }

    @Override
    public void handle(final String searchQuery) {
        EndpointHelper.dispatch(this, searchQuery);
    }

    @Override
    public void handleWithContext(final Object args, final Context context) {
        EndpointHelper.dispatchWithContext(this, args, context);
    }

    /**
     * Render all the YoutubeResponse objects in the view.
     *
     * @param view
     * @param items
     */
    private void showItems(final View view, final List<YoutubeResponse> items) {
        // New lists are made on every draw, so a listener built by an earlier draw keeps its own
        // older lists.
        pictures = new ArrayList<>();
        titles = new ArrayList<>();
        // Example: videos A with picture pA, B with none and C with pC give pictures [pA, pC] and
        // titles [A, C]. The two lists stay index-aligned because they grow together.
        for (final YoutubeResponse item : items) {
            if (!item.getPicture().isEmpty()) {
                pictures.add(item.getPicture());
                titles.add(item.getTitle());
            }
        }

        tileImage = view.findViewById(R.id.tile_img);
        tileText = view.findViewById(R.id.tile_text);
        view.setOnClickListener(clicked -> {
            // The analytics event is recorded only when DefaultAppConfigProvider reports it
            // enabled; the tab opens either way.
            if (new DefaultAppConfigProvider().isEnabled(clicked.getContext())) {
                Countly.sharedInstance().recordEvent(clicked.getContext().getString(R.string.countly_youtube_dashboard));
            }
            // The index is read at click time, so a 404 that stores 1 after drawing still changes
            // which tab opens; the cast requires the context to be a PrivateActivity.
            SocialTabNavigator.openYoutubeTab((PrivateActivity) view.getContext(), getSavedTabIndex(view.getContext()));
        });
        tileImage.setScaleType(ImageView.ScaleType.CENTER_CROP);

        // With no pictures the loader is skipped and the image view keeps whatever it showed.
        if (!pictures.isEmpty()) {
            context = view.getContext().getApplicationContext();
            // The loader starts with the first picture, and the listener receives both lists.
            final ImageLoader loader = new ImageLoader(
                    context,
                    pictures.get(0),
                    false,
                    RequestListeners.createListener(context, tileImage, new ColorFilterTransformation(context, Integer.MIN_VALUE),
                            tileText, pictures, titles));
            loader.load(tileImage);
        }
    }

    @Override
    public String getTitleAt(final Context context, final int pos) {
        return context.getString(R.string.section_youtube);
    }

    @Override
    public String getSubtitle(final Context context) {
        return (context.getString(R.string.section_youtube));
    }

    @Override
    public String getAnalyticsName(final Context context) {
        return null;
    }

    /**
     * Render the tile without a picture when the videos can't be loaded.
     *
     * @param view
     */
    private void setupTile(final View view) {
        // Unlike showItems, this click listener records no analytics event.
        tileImage = view.findViewById(R.id.tile_img);
        tileText = view.findViewById(R.id.tile_text);
        // The lists passed below are those of the last showItems draw, or the initial empty lists
        // if none has run.
        view.setOnClickListener(clicked -> SocialTabNavigator.openYoutubeTab((PrivateActivity) view.getContext(), getSavedTabIndex(view.getContext())));
        tileImage.setScaleType(ImageView.ScaleType.CENTER_CROP);
        // The empty URL makes the loader show no remote picture.
        final ImageLoader loader = new ImageLoader(
                view.getContext().getApplicationContext(),
                "",
                false,
                RequestListeners.createListener(view.getContext().getApplicationContext(), tileImage, new ColorFilterTransformation(view.getContext().getApplicationContext(), Integer.MIN_VALUE),
                        tileText, pictures, titles));
        loader.load(tileImage);
    }

    /**
     * Gets the saved index from the SharedPreferences.
     * @param context
     * @return The index saved or 0 (default).
     */
    private static int getSavedTabIndex(final Context context) {
        final SharedPreferences pref = context.getSharedPreferences("tab_youtube", Context.MODE_PRIVATE);
        // Returns 0 when nothing is stored; the preferences file and the key share the name
        // "tab_youtube".
        return pref.getInt("tab_youtube", 0);
    }

    /**
     * Saves the new index in the SharedPreferences.
     * @param context
     * @param tabIndex
     */
    private static void saveTabIndex(final Context context, final int tabIndex) {
        final SharedPreferences pref = context.getSharedPreferences("tab_youtube", Context.MODE_PRIVATE);
        final SharedPreferences.Editor editor = pref.edit();
        editor.putInt("tab_youtube", tabIndex);
        // apply writes to disk in the background but updates the in-memory value at once, so the
        // next getSavedTabIndex already sees the new index.
        editor.apply();
    }
}
