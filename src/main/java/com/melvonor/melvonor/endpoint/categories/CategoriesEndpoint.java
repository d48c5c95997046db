/*
 * Loads knowledge-base categories through Retrofit and shows them in a RecyclerView, falling back
 * to a JSON disk cache when the request fails or the server answers with a non-success status.
 * buildCall stores the fragment manager and activity, builds the service for the "knowledgebase"
 * endpoint, picks the request in fetchCategories and enqueues it with the callback from
 * createCallback. That callback passes live data to showCategories or cached data to
 * showOfflineCategories. Both filter through CategoryFilter, store the result in the categories
 * field and replace the adapter. handle later searches that stored list and pushes matches into
 * the current adapter, so it depends on a load having created the adapter first.
 */
package com.melvonor.melvonor.endpoint.categories;

import android.app.Activity;
import android.content.Context;
import android.view.View;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.melvonor.melvonor.AppDefaults;
import com.melvonor.melvonor.PrivateActivity;
import com.melvonor.melvonor.endpoint.EndpointHelper;
import com.melvonor.melvonor.endpoint.EndpointInterface;
import com.melvonor.melvonor.endpoint.ModuleEntry;
import com.melvonor.melvonor.endpoint.categories.adapter.CategoriesAdapter;
import com.melvonor.melvonor.endpoint.categories.adapter.CategoriesResponse;
import com.melvonor.melvonor.login.utils.SessionPrefs;
import com.melvonor.melvonor.utils.AppUtils;
import com.melvonor.melvonor.utils.CategoryFilter;
import com.melvonor.melvonor.utils.HttpClients;
import com.melvonor.melvonor.utils.LoadingDialogFragment;
import com.melvonor.melvonor.utils.cache.JsonDiskCache;
import com.melvonor.melvonor.utils.config.Config;
import com.melvonor.melvonor.utils.helpers.DefaultAppConfigProvider;
import com.melvonor.melvonor.utils.helpers.DefaultEndpointProvider;
import com.melvonor.melvonor.utils.helpers.EndpointFragmentFactory;
import com.melvonor.appschov2.escrennes.R;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.google.gson.reflect.TypeToken;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.regex.Pattern;

import okhttp3.HttpUrl;
import okhttp3.OkHttpClient;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

public class CategoriesEndpoint implements ModuleEntry<List<CategoriesResponse>> {
    /**
     * Read by both getSubtitle and getTitleAt; it is public, static and not final, so assigning it
     * changes both titles for every instance.
     */
    public static Integer titleResId = R.string.action_about;
    private CategoriesAdapter adapter;
    /**
     * Holds the filtered list last shown; each display replaces it, and handle searches it.
     */
    private List<CategoriesResponse> categories = new ArrayList<>();
    /**
     * These three are set by buildCall; loadingDialog and fragmentManager are used only by
     * setLoading.
     */
    private transient LoadingDialogFragment loadingDialog;
    private transient FragmentManager fragmentManager;
    private transient Activity activity;
    /**
     * Set to true when buildCall finds a PrivateActivity host and never set back to false, so once
     * true it stays true for this instance.
     */
    private boolean privateMode = false;

    static {
        Integer.valueOf(R.string.section_categories);
    }

    @Override
    public String getSubtitle(Context context) {
        return context.getString(titleResId);
    }

    /**
     * Both paths close the loading dialog only when an adapter already exists, matching buildCall,
     * which opens it only in that case.
     */
    public Callback<List<CategoriesResponse>> createCallback(final View root) {
        return new Callback<List<CategoriesResponse>>() {
            @Override
            public void onFailure(Call<List<CategoriesResponse>> call, Throwable t) {
                if (adapter != null) {
                    setLoading(false);
                }
                // The cache lookup uses this call's request URL, so it reads back the entry stored
                // for that exact URL.
                List<CategoriesResponse> categoriesResponses =
                        loadCachedCategories(root.getContext(), call.request().url());
                String message = buildLastUpdateText(root.getContext(), categoriesResponses);
                showOfflineCategories(root, categoriesResponses, message);
                SwipeRefreshLayout swipeContainer = root.findViewById(R.id.swipe_to_refresh);
                new EndpointFragmentFactory().stopRefreshing(swipeContainer, false);
            }

            @Override
            public void onResponse(Call<List<CategoriesResponse>> call, Response<List<CategoriesResponse>> response) {
                if (adapter != null) {
                    setLoading(false);
                }

                // A non-2xx status is handled like a network failure and served from the cache; a
                // 2xx body goes to showCategories as it is.
                if (response.isSuccessful()) {
                    showCategories(root, response.body());
                } else {
                    List<CategoriesResponse> categoriesResponses =
                            loadCachedCategories(root.getContext(), call.request().url());
                    String message = buildLastUpdateText(root.getContext(), categoriesResponses);
                    showOfflineCategories(root, categoriesResponses, message);
                }

                SwipeRefreshLayout swipeContainer = root.findViewById(R.id.swipe_to_refresh);
                // Posted to the view so it runs on the UI thread; setEnabled(false) leaves
                // pull-to-refresh turned off after this load.
                swipeContainer.post(() -> {
                    swipeContainer.setRefreshing(false);
                    swipeContainer.setEnabled(false);
                });
            }
        };
    }

    /**
     * Returns a new empty list when there is no cached entry or the cached text is not valid JSON
     * for a category list, so a cache problem shows an empty list instead of throwing.
     */
    public static List<CategoriesResponse> loadCachedCategories(Context context, HttpUrl url) {
        List<CategoriesResponse> categoriesResponses;
        String response = JsonDiskCache.fetchCachedJson(context, url, "knowledgebase");
        try {
            if (response != null) {
                categoriesResponses = new Gson().fromJson(response, new TypeToken<List<CategoriesResponse>>() {
                }.getType());
            } else {
                categoriesResponses = new ArrayList<>();
            }
        } catch (JsonSyntaxException e) {
            categoriesResponses = new ArrayList<>();
        }
        return categoriesResponses;
    }

    @Override
    public String getTitleAt(Context context, int position) {
        return context.getString(titleResId);
    }

    @Override
    public Boolean isEnabled() {
        return false;
    }

    @Override
    public String getAnalyticsName(Context context) {
        return new DefaultAppConfigProvider()
                .pickValue(context,
                        context.getString(R.string.countly_categories_public),
                        context.getString(R.string.countly_categories_user));
    }

    /**
     * The dialog is shown only if it is not already added, and it is made non-cancellable;
     * otherwise it is dismissed. IllegalStateException and NullPointerException, for example when
     * buildCall has not set the dialog yet, are printed and swallowed.
     */
    private void setLoading(boolean show) {
        try {
            if (show) {
                if (!loadingDialog.isAdded()) {
                    loadingDialog.show(fragmentManager, "tag");
                    loadingDialog.setCancelable(false);
                }
            } else {
                loadingDialog.dismiss();
            }
        } catch (IllegalStateException | NullPointerException ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Casts the root's context to Activity, so the root must have been inflated with an Activity
     * context.
     */
    private void showCategories(final View root, final List<CategoriesResponse> categoriesResponses) {
        final RecyclerView recyclerView = root.findViewById(R.id.recycler_view);
        ((Activity) root.getContext()).runOnUiThread(() -> {
            if (recyclerView != null) {
                final Context context = root.getContext();
                // The filter uses privateMode and a fixed 0, and its result becomes the list that
                // handle searches later.
                categories = CategoryFilter.filter(categoriesResponses, privateMode, 0);
                // When nothing is left after filtering, the adapter gets an empty list plus the
                // no-categories header.
                if (categories.isEmpty()) {
                    // The *_STATE constants pick the adapter's header mode; each such mode here
                    // comes with its own message.
                    adapter = new CategoriesAdapter(new ArrayList<>(), context, AppUtils.EMPTY_STATE,
                            root.getContext().getString(R.string.no_categories), privateMode);
                } else {
                    // With data present, the header depends only on connectivity at this moment.
                    // For example, three categories with the network down show those three under
                    // the no-internet header; with the network up they show with no header.
                    if (!HttpClients.isNetworkAvailable(root.getContext())) {
                        adapter = new CategoriesAdapter(categories, context, AppUtils.OFFLINE_STATE,
                                root.getContext().getString(R.string.no_internet), privateMode);
                    } else {
                        adapter = new CategoriesAdapter(categories, context, privateMode);
                    }
                }
                recyclerView.setAdapter(adapter);
            }
        });
    }

    // The passed message is not shown; the header text is rebuilt from the cache file date.
    private void showOfflineCategories(final View root, final List<CategoriesResponse> categoriesResponses, String message) {
        final RecyclerView recyclerView = root.findViewById(R.id.recycler_view);
        ((Activity) root.getContext()).runOnUiThread(() -> {
            if (recyclerView != null) {
                // The header date is the cache file's modification day and month. A file touched
                // on 5 March reads "5/3", because Calendar months start at zero, hence the +1. A
                // missing file shows the unknown string instead.
                final File file = new File(root.getContext().getCacheDir(), "knowledgebase");
                Calendar calendar = Calendar.getInstance();
                String date;
                if (file.exists()) {
                    calendar.setTimeInMillis(file.lastModified());
                    date = calendar.get(Calendar.DAY_OF_MONTH) + "/" + (calendar.get(Calendar.MONTH) + 1);
                } else {
                    date = root.getContext().getString(R.string.unknown);
                }

                String updateDate = root.getContext().getText(R.string.last_update) + " " + date;

                if (!HttpClients.isNetworkAvailable(root.getContext())) {
                    // When offline, the whole last-update line becomes the format argument of
                    // no_internet_text, with a leading newline.
                    updateDate = root.getContext().getString(R.string.no_internet_text, "\n" + updateDate);
                }

                // Cached data always gets CACHED_STATE, even when the filtered list is empty.
                categories = CategoryFilter.filter(categoriesResponses, privateMode, 0);
                adapter = new CategoriesAdapter(categories, root.getContext(), AppUtils.CACHED_STATE, updateDate, privateMode);
                recyclerView.setAdapter(adapter);
            }
        });
    }

    /**
     * File.lastModified returns 0 for a missing file, so the date then formats as the epoch day.
     * The no-internet line is appended when offline, and the no-categories text is put first when
     * the list is empty.
     */
    private String buildLastUpdateText(Context context, List<CategoriesResponse> categories) {
        final File file = new File(context.getCacheDir(), "knowledgebase");
        Date date = new Date();
        date.setTime(file.lastModified());
        SimpleDateFormat dateFormat = new SimpleDateFormat("d MMM", Locale.getDefault());
        String updateDate = context.getString(R.string.last_update) + " " + dateFormat.format(date);

        if (!HttpClients.isNetworkAvailable(context)) {
            updateDate += "\n" + HttpClients.getNoInternetMessage(context);
        }

        if (categories.isEmpty()) {
            updateDate = context.getString(R.string.no_categories) + "\n" + updateDate;
        }
        return updateDate;
    }

    /**
     * The v2 request sends the login token, defaulting to an empty string, and sends stored
     * knowledge-base ids only for users who are not logged in; logged-in users send an empty id
     * string. The other request sends only the id token.
     */
    public Call<List<CategoriesResponse>> fetchCategories(Context context, EndpointInterface service) {
        if (AppDefaults.useCategoriesV2) {
            String crmToken = SessionPrefs.getLoginToken(context, "");
            String knowledgeBaseIds = !SessionPrefs.isLoggedIn(context)
                    ? SessionPrefs.getKnowledgeBases(context)
                    : "";
            return service.getCategoriesV2(crmToken, knowledgeBaseIds);
        }
        return service.getCategories(SessionPrefs.getIdToken(context));
    }

    @Nullable
    @Override
    public Call buildCall(
            final View root, @Nullable final Config config,
            final Fragment fragment, @Nullable Call currentCall
    ) {
        // A new dialog is created on each call, and setLoading(true) runs only once an adapter
        // exists, so the very first load shows no dialog.
        loadingDialog = new LoadingDialogFragment();
        fragmentManager = fragment.getFragmentManager();
        if (adapter != null) {
            setLoading(true);
        }
        activity = fragment.getActivity();
        if (activity instanceof PrivateActivity) {
            privateMode = true;
        }

        String serverUrl = new DefaultEndpointProvider()
                .resolveUrl(root.getContext().getApplicationContext(), "knowledgebase");
        OkHttpClient client = HttpClients.createClient(root.getContext().getApplicationContext(), "knowledgebase");
        activity = fragment.getActivity();
        if (activity instanceof PrivateActivity) {
            privateMode = true;
        }
        // Retrofit's baseUrl throws IllegalArgumentException if the resolved URL is malformed or
        // its path does not end in '/'.
        EndpointInterface service = new Retrofit.Builder()
                .baseUrl(serverUrl)
                .addConverterFactory(GsonConverterFactory.create())
                .client(client)
                .build()
                .create(EndpointInterface.class);
        Call<List<CategoriesResponse>> call =
                fetchCategories(root.getContext().getApplicationContext(), service);
        // Returns the enqueued call so the caller holds the request that is in flight.
        call.enqueue(createCallback(root));
        return call;
    }

    @Override
    public void bindView(final View root) {
    }

    /**
     * Matches the query as a case-insensitive literal substring of the first translation's title
     * or content; Pattern.quote makes "a.b" match only "a.b", not "axb". An empty query matches
     * every category. Each category needs at least one translation.
     */
    @Override
    public void handle(String query) {
        List<CategoriesResponse> filteredCategories = new ArrayList<>();
        if (this.categories != null) {
            for (CategoriesResponse category : categories) {
                if (Pattern.compile(Pattern.quote(query), Pattern.CASE_INSENSITIVE)
                        .matcher(category.getTranslations().get(0).getTitle())
                        .find()
                        ||
                        Pattern.compile(Pattern.quote(query), Pattern.CASE_INSENSITIVE)
                                .matcher(category.getTranslations().get(0).getContent())
                                .find()
                ) {
                    filteredCategories.add(category);
                }
            }
        }
        adapter.updateCategories(filteredCategories, query);
    }

    @Override
    public void handleWithContext(Object item, Context context) {
        EndpointHelper.dispatchWithContext(this, item, context);
    }
}
