/*
 * Shows a fixed list of campus contact places, read from CampusConfig, without making a network
 * request. buildCall configures the fragment's toolbar, fills the RecyclerView with a
 * ContactAdapter and returns null because there is no call. showContacts then stops and disables
 * the pull-to-refresh spinner. The title and subtitle both use the campus string, and queries and
 * items are passed on to EndpointHelper.
 */
package com.melvonor.melvonor.endpoint.contact;

import android.content.Context;
import android.view.View;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.melvonor.melvonor.endpoint.EndpointHelper;
import com.melvonor.melvonor.endpoint.ModuleEntry;
import com.melvonor.melvonor.endpoint.contact.adapter.ContactAdapter;
import com.melvonor.melvonor.endpoint.contact.adapter.ContactModel;
import com.melvonor.melvonor.utils.AppUtils;
import com.melvonor.melvonor.utils.config.CampusConfig;
import com.melvonor.melvonor.utils.config.Config;
import com.melvonor.appschov2.escrennes.R;

import java.util.ArrayList;

import retrofit2.Call;

public class ContactEndpoint implements ModuleEntry<ContactEndpoint> {

    static {
        Integer.valueOf(R.string.action_contact);
    }

    /**
     * Static so it can run without an instance. The root must contain recycler_view and
     * swipe_to_refresh. Posting runs the spinner change on the UI thread, and setEnabled(false)
     * stops the list from being pulled to refresh again.
     */
    public static void showContacts(View root, ArrayList<ContactModel> contacts) {
        RecyclerView recyclerView = root.findViewById(R.id.recycler_view);
        SwipeRefreshLayout swipeContainer = root.findViewById(R.id.swipe_to_refresh);
        recyclerView.setAdapter(new ContactAdapter(contacts, root.getContext()));
        swipeContainer.post(() -> {
            swipeContainer.setRefreshing(false);
            swipeContainer.setEnabled(false);
        });
    }

    @Override
    public String getSubtitle(Context context) {
        return context.getString(R.string.action_campus);
    }

    @Override
    public String getTitleAt(Context context, int position) {
        return context.getString(R.string.action_campus);
    }

    @Override
    public void bindView(View root) {

    }

    @Override
    public void handle(String query) {
        EndpointHelper.dispatch(this, query);
    }

    @Override
    public Boolean isEnabled() {
        return false;
    }

    @Override
    public String getAnalyticsName(Context context) {
        return context.getString(R.string.countly_campus);
    }

    @Nullable
    @Override
    public Call buildCall(
            final View root, @Nullable final Config config,
            final Fragment fragment, @Nullable Call currentCall
    ) {
        // The toolbar is configured before the list is filled; the data is local, so there is no
        // call to return.
        AppUtils.configureToolbar(fragment);
        showContacts(root, CampusConfig.getCampusPlaces(root.getContext()));
        return null;
    }

    @Override
    public void handleWithContext(Object item, Context context) {
        EndpointHelper.dispatchWithContext(this, item, context);
    }
}
