/*
 * Drives a dashboard tile that shows a picture from a Facebook post and opens the Facebook tab
 * when tapped. bindView fills the tile from the disk cache. buildCall then fetches posts with a
 * request chosen from a tab index stored in SharedPreferences. On a 404 or 500 the callback
 * switches that stored index to 1, and if it is already 1 it binds the tile with no picture.
 * Network failures reuse the cached posts. The stored index is shared by createCall, the error
 * path and both click handlers.
 */
package com.melvonor.melvonor.endpoint.facebookfeed;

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
import com.melvonor.melvonor.endpoint.facebook.adapter.FacebookResponse;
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

public class FacebookTile implements ModuleEntry<FacebookEndpoint> {

    /**
     * Both views are looked up again on every bind, because root may differ between calls.
     */
    private AppCompatImageView tileImage;
    private AppCompatTextView tileText;
    /**
     * The same string serves as both the preferences file name and the key inside it.
     */
    private static final String PREF_NAME = "tab_facebook";
    private static final String PREF_TAB = "tab_facebook";
    private Context context;
    /**
     * Index-aligned lists: contents.get(i) is the text of the post whose picture is
     * pictures.get(i). They are replaced as a pair in showPosts and handed to the image listener.
     */
    private List<String> pictures = new ArrayList<>();
    private List<String> contents = new ArrayList<>();

    private static int getTabIndex(Context context) {
        // Returns 0 until an index has been saved.
        return context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE).getInt(PREF_TAB, 0);
    }

    private static void saveTabIndex(Context context, int tabIndex) {
        SharedPreferences preferences = context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putInt(PREF_TAB, tabIndex);
        // apply() writes to disk in the background, but the in-memory value is visible to
        // getTabIndex at once, so the next createCall already sees it.
        editor.apply();
    }

    @Override
    public String getTitleAt(Context context, int index) {
        return context.getString(R.string.section_facebook);
    }

    @Override
    public String getSubtitle(Context context) {
        return context.getString(R.string.section_facebook);
    }

    @Override
    public String getAnalyticsName(Context context) {
        // The tile supplies no analytics name; its tap event is recorded in the showPosts click
        // handler instead.
        return null;
    }

    @Override
    public void handle(String searchQuery) {
        EndpointHelper.dispatch(this, searchQuery);
    }

    @Override
    public void handleWithContext(Object searchQuery, Context context) {
        EndpointHelper.dispatchWithContext(this, searchQuery, context);
    }

    @Override
    public Boolean isEnabled() {
        return false;
    }

    @Override
    public Call buildCall(View root, Config config, Fragment fragment, Call call) {
        DefaultEndpointProvider endpointProvider = new DefaultEndpointProvider();
        // The key "FacebookEndpoint" differs from the feed module's "facebook", and bindView uses
        // the same key so that its cache URL matches this request.
        String baseUrl = endpointProvider.resolvePath("FacebookEndpoint");
        OkHttpClient okHttpClient = HttpClients.createClient(root.getContext().getApplicationContext(), "FacebookEndpoint");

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
                // A successful response with no posts, or another error code such as 403, takes
                // neither branch and leaves whatever bindView showed.
                if (response.isSuccessful() && !response.body().getPosts().isEmpty()) {
                    showPosts(root, response.body().getPosts());
                } else if (response.code() == 404 || response.code() == 500) {
                    int tabIndex = getTabIndex(root.getContext());
                    if (tabIndex == 1) {
                        bindTile(root);
                    } else {
                        saveTabIndex(root.getContext(), 1);
                    }
                }
            }

            @Override
            public void onFailure(Call<FacebookEndpoint> call, Throwable t) {
                HttpUrl httpUrl = call.request().url();
                // With no cache entry this is an empty list, so showPosts sets the click handler
                // but loads no image.
                List<FacebookResponse> posts =
                        FacebookEndpoint.loadCached(root.getContext(), httpUrl).getPosts();
                showPosts(root, posts);
            }
        };
    }

    public Call<FacebookEndpoint> createCall(Context context, EndpointInterface endpointInterface) {
        // The request is chosen from the stored tab index, so a 404 or 500 that saved index 1
        // changes the next request.
        int tabIndex = getTabIndex(context);
        return SocialTabNavigator.facebookPostsCall(context, endpointInterface, tabIndex);
    }

    /**
     * Fills the tile from the disk cache before any network call, using the resolved base path
     * plus the "facebook" request path as the cache URL.
     */
    @Override
    public void bindView(View root) {
        DefaultEndpointProvider endpointProvider = new DefaultEndpointProvider();
        String path = endpointProvider.resolvePath("FacebookEndpoint") + "facebook";

        HttpUrl httpUrl = HttpUrl.parse(path);
        FacebookEndpoint entry = FacebookEndpoint.loadCached(root.getContext(), httpUrl);
        List<FacebookResponse> posts = entry.getPosts();
        showPosts(root, posts);
    }

    /**
     * Collects every post that has a picture into fresh pictures and contents lists, keeping the
     * two lists index-aligned, so each call shows only the posts it is given. Only
     * pictures.get(0) is loaded first.
     */
    private void showPosts(View root, List<FacebookResponse> posts) {
        pictures = new ArrayList<>();
        contents = new ArrayList<>();
        // Posts with an empty picture are skipped entirely, so their text never reaches contents.
        for (FacebookResponse post : posts) {
            if (!post.getPicture().isEmpty()) {
                pictures.add(post.getPicture());
                contents.add(post.getContent());
            }
        }
        tileImage = root.findViewById(R.id.tile_img);
        tileText = root.findViewById(R.id.tile_text);
        // The tab index is read at tap time, not at bind time, so an index saved after binding is
        // honoured.
        root.setOnClickListener(v -> {
            DefaultAppConfigProvider configProvider = new DefaultAppConfigProvider();
            // The analytics event is recorded only when the config provider reports analytics as
            // enabled.
            if (configProvider.isEnabled(v.getContext())) {
                Countly.sharedInstance().recordEvent(v.getContext().getString(R.string.countly_dashboard_facebook));
            }
            int tabIndexHome = getTabIndex(root.getContext());
            // The cast requires root to belong to a PrivateActivity.
            SocialTabNavigator.openFacebookTab((PrivateActivity) root.getContext(), tabIndexHome);
        });
        tileImage.setScaleType(ImageView.ScaleType.CENTER_CROP);
        if (!pictures.isEmpty()) {
            context = root.getContext().getApplicationContext();
            // Only the first picture is requested here; the listener receives the full pictures
            // and contents lists.
            new ImageLoader(context, pictures.get(0), false,
                    ImageLoader.RequestListeners.createListener(context, tileImage, new ColorFilterTransformation(context, Integer.MIN_VALUE), tileText, pictures, contents)
            ).load(tileImage);
        }
    }

    /**
     * Binds the tile without a picture URL.
     */
    private void bindTile(View root) {
        tileImage = root.findViewById(R.id.tile_img);
        tileText = root.findViewById(R.id.tile_text);

        // Same tap behaviour as in showPosts, but no analytics event is recorded.
        root.setOnClickListener(v -> {
            int tabIndexHome = getTabIndex(root.getContext());
            SocialTabNavigator.openFacebookTab((PrivateActivity) root.getContext(), tabIndexHome);
        });
        tileImage.setScaleType(ImageView.ScaleType.CENTER_CROP);
        context = root.getContext().getApplicationContext();
        // No picture URL is given; the listener receives the pictures and contents left by the
        // last showPosts call, or the initial empty lists.
        new ImageLoader(context, "", false,
                ImageLoader.RequestListeners.createListener(context, tileImage, new ColorFilterTransformation(context, Integer.MIN_VALUE), tileText, pictures, contents)
        ).load(tileImage);
    }
}
