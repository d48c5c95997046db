/*
 * Provides the messaging section, whose messages come from the local disk cache and not from the
 * network. buildCall sets up the toolbar, fills the list through loadList and returns null, so no
 * request is made. handleWithContext shows new content after filtering it through CategoryFilter.
 * It reuses the recyclerView and adapter that loadList sets, so loadList must run first. isEnabled
 * always returns false.
 */
package com.melvonor.melvonor.endpoint.fcm;

import android.content.Context;
import android.view.View;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.melvonor.melvonor.endpoint.EndpointHelper;
import com.melvonor.melvonor.endpoint.ModuleEntry;
import com.melvonor.melvonor.endpoint.fcm.messages.FcmListAdapter;
import com.melvonor.melvonor.utils.CategoryFilter;
import com.melvonor.melvonor.utils.AppUtils;
import com.melvonor.melvonor.utils.cache.JsonDiskCache;
import com.melvonor.melvonor.utils.config.Config;
import com.melvonor.melvonor.utils.helpers.DefaultAppConfigProvider;
import com.melvonor.melvonor.utils.helpers.FcmMessageStore;
import com.melvonor.appschov2.escrennes.R;
import com.google.gson.reflect.TypeToken;

import java.io.IOException;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import retrofit2.Call;

/**
 * Messaging section: lists the cached FCM messages.
 */
public class FcmSection implements ModuleEntry<FcmSection> {

    private transient RecyclerView recyclerView;
    private transient FcmListAdapter adapter;

    static {
        Integer.valueOf(R.string.section_messaging);
    }

    /**
     * The same title is returned for every index.
     */
    @Override
    public String getTitleAt(Context context, int index) {
        return context.getString(R.string.section_messaging);
    }

    @Override
    public void bindView(View view) {

    }

    @Override
    public String getSubtitle(Context context) {
        return context.getString(R.string.section_messaging);
    }

    @Override
    public void handle(String uri) {
        EndpointHelper.dispatch(this, uri);
    }

    @Override
    public Boolean isEnabled() {
        return false;
    }

    public void loadList(View view) {
        recyclerView = view.findViewById(R.id.recycler_view);
        final SwipeRefreshLayout swipeRefreshLayout = view.findViewById(R.id.swipe_to_refresh);
        final Type listType = new TypeToken<List<FcmObject>>() {
        }.getType();
        List<FcmObject> results = null;
        try {
            // FcmMessageStore.getFcmKey names both the cache and the entry read from it.
            JsonDiskCache cache = new JsonDiskCache(view.getContext(),
                    FcmMessageStore.getFcmKey(), true);
            results = cache.read(FcmMessageStore.getFcmKey(),
                    listType);
            // Only the messages that CategoryFilter keeps are shown.
            results = CategoryFilter.filter(results);
            adapter = new FcmListAdapter(results,
                    view.getContext());
        } catch (IOException | NullPointerException ignored) {
            // Nothing could be read from the cache, use an empty list
            adapter = new FcmListAdapter(new ArrayList(),
                    view.getContext());
        }

        recyclerView.setAdapter(adapter);
        // Posted to the view's queue so that the refresh indicator is turned off after layout.
        swipeRefreshLayout.post(
                () -> swipeRefreshLayout.setRefreshing(false));
    }

    @Override
    public Call buildCall(View view, Config config, Fragment fragment, Call cached) {
        AppUtils.configureToolbar(fragment);

        loadList(view);

        // Returns no call, because the list was already filled from the cache.
        return null;
    }

    @Override
    public String getAnalyticsName(Context context) {
        return new DefaultAppConfigProvider().pickValue(
                context,
                context.getString(R.string.countly_messaging_public),
                context.getString(R.string.countly_messaging_user));
    }

    @Override
    public void handleWithContext(Object content, Context context) {
        final List<FcmObject> results = CategoryFilter.filter((List<FcmObject>) content);
        // When the current list is empty, a new adapter is built and attached. Otherwise the items
        // of the existing adapter are replaced in place.
        if (adapter.getItems().isEmpty()) {
            adapter = new FcmListAdapter(results,
                    context);
            recyclerView.setAdapter(adapter);
            adapter.notifyDataSetChanged();
        } else {
            adapter.setItems(results);
            adapter.notifyDataSetChanged();
        }
    }
}
