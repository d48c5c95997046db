/*
 * Runs the messaging dashboard section: buildCall keeps the given view and fills its RecyclerView
 * from messages read from a JSON disk cache and filtered by CategoryFilter, with no network call.
 * handle passes raw string events to EndpointHelper.dispatch. handleWithContext accepts either one
 * FcmObject, which removes or marks the matching entry, or a whole list, which replaces the shown
 * items. The items list is shared with the adapter, and after each change the tab badge for the
 * messaging tag is set to the list size. handleWithContext does nothing until buildCall has
 * created the views.
 */
package com.melvonor.melvonor.endpoint.fcm.dashboard;

import android.content.Context;
import android.view.View;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.melvonor.melvonor.endpoint.EndpointHelper;
import com.melvonor.melvonor.endpoint.ModuleEntry;
import com.melvonor.melvonor.endpoint.fcm.FcmObject;
import com.melvonor.melvonor.endpoint.fcm.FcmSection;
import com.melvonor.melvonor.utils.CategoryFilter;
import com.melvonor.melvonor.utils.cache.JsonDiskCache;
import com.melvonor.melvonor.utils.config.Config;
import com.melvonor.melvonor.utils.helpers.DefaultAppConfigProvider;
import com.melvonor.melvonor.utils.helpers.FcmMessageStore;
import com.melvonor.melvonor.utils.helpers.TabLayoutHelper;
import com.melvonor.appschov2.escrennes.R;
import com.google.gson.reflect.TypeToken;

import java.io.IOException;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import retrofit2.Call;

public class FcmDashboardSection implements ModuleEntry<FcmSection> {
    private transient FcmDashboardAdapter adapter;
    private transient RecyclerView recyclerView;
    private transient View rootView;
    /**
     * Shared by reference with the adapter, so edits here show in the list after a notify.
     */
    private transient List<FcmObject> items = new ArrayList<>();

    /**
     * A string resource id, returned for every tab index.
     */
    private static final int title = R.string.section_messaging_dashboard;

    /**
     * Reads the cached list stored under the FcmMessageStore key, then filters it. If an
     * IOException or NullPointerException occurs, a fresh empty list is returned instead.
     */
    public static List<FcmObject> loadItems(Context context) {
        // The anonymous TypeToken subclass keeps the generic element type, so Gson can build
        // FcmObject items instead of plain maps.
        final Type type = new TypeToken<List<FcmObject>>() {
        }.getType();

        List<FcmObject> fcmObjects = new ArrayList<>();

        try {
            JsonDiskCache jsonDiskCache = new JsonDiskCache(context, FcmMessageStore.getFcmKey(), true);
            fcmObjects = jsonDiskCache.read(FcmMessageStore.getFcmKey(), type);
            fcmObjects = CategoryFilter.filter(fcmObjects);
        } catch (IOException | NullPointerException ignored) {
            fcmObjects = new ArrayList<>();
        }

        return fcmObjects;
    }

    @Override
    public String getTitleAt(Context context, int index) {
        return context.getString(title);
    }

    @Override
    public String getSubtitle(Context context) {
        return context.getString(R.string.section_messaging_dashboard);
    }

    @Override
    public Boolean isEnabled() {
        return false;
    }


    /**
     * Does nothing while rootView is null, so buildCall must set rootView before calling this.
     */
    public void initViews() {
        if (this.rootView != null) {
            this.recyclerView = rootView.findViewById(R.id.recycler_view);
            final SwipeRefreshLayout swiper = rootView.findViewById(R.id.swipe_to_refresh);

            this.items = loadItems(rootView.getContext());
            this.adapter = new FcmDashboardAdapter(this.items, rootView.getContext());

            // The badge counts the filtered items that were loaded.
            new TabLayoutHelper().setBadgeCount(FcmMessageStore.getFcmTag(), this.items.size());

            recyclerView.setAdapter(adapter);

            // Posted to the refresh layout's queue so it runs after the current work, turning the
            // refresh spinner off.
            swiper.post(() -> swiper.setRefreshing(false));
        }
    }

    @Override
    public Call buildCall(View view, Config config, Fragment fragment, Call previousCall) {
        this.rootView = view;
        initViews();
        return null;
    }

    @Override
    public void handleWithContext(Object event, Context context) {

        // Events that arrive before the views exist are dropped.
        if (recyclerView != null) {
            try {
                // An event that is not an FcmObject throws ClassCastException here and is handled
                // as a full list in the catch block.
                FcmObject object = (FcmObject) event;

                // Entries are matched by id. The simple and answered cases remove the entry, the
                // read case sets the read flag, and every path ends in a break. Without that
                // break, continuing a for-each over the list after remove would throw
                // ConcurrentModificationException.
                for (FcmObject item : items) {
                    if (item.getId().equals(object.getId())) {
                        if (object.getType().equals("simple")) {
                            items.remove(item);
                            break;
                        } else if (object.getAnswered()) {
                            items.remove(item);
                        } else if (object.getRead()) {
                            item.setRead(true);
                            break;
                        }
                        break;
                    }
                }

                // A new adapter on a fresh empty list makes onCreateViewHolder produce the
                // placeholder holder. Notifying the old adapter would reuse message holders.
                if (items.isEmpty()) {
                    adapter = new FcmDashboardAdapter(new ArrayList<>(), context);
                    recyclerView.invalidate();
                    recyclerView.setAdapter(adapter);
                } else {
                    // Same list object, so setItems only confirms it. The notify makes every row
                    // bind again.
                    adapter.setItems(items);
                    adapter.notifyDataSetChanged();
                }

                new TabLayoutHelper().setBadgeCount(FcmMessageStore.getFcmTag(), items.size());

            } catch (ClassCastException e) {
                // the event carries the whole message list instead of a single message
                List<FcmObject> updateItems = CategoryFilter.filter((List<FcmObject>) event);
                // Kept, so a later single-message event edits the list shown.
                items = updateItems;

                // When the old or the new list is empty, the adapter is rebuilt so rows get the
                // holder type of the new list.
                if (adapter.getItems().isEmpty() || updateItems.isEmpty()){
                    adapter = new FcmDashboardAdapter(updateItems, context);
                    recyclerView.setAdapter(adapter);
                    adapter.notifyDataSetChanged();
                } else {
                    adapter.setItems(updateItems);
                    adapter.notifyDataSetChanged();
                }

                // The badge takes the size of the new filtered list.
                new TabLayoutHelper().setBadgeCount(FcmMessageStore.getFcmTag(), updateItems.size());
            }
        }
    }

    @Override
    public void handle(String event) {
        // Raw string events go through EndpointHelper.dispatch.
        EndpointHelper.dispatch(this, event);
    }

    @Nullable
    @Override
    public String getAnalyticsName(Context context) {
        // Returns the dashboard analytics name only when DefaultAppConfigProvider reports the
        // configuration as enabled for this context.
        if (new DefaultAppConfigProvider().isEnabled(context)) {
            return context.getString(R.string.countly_dashboard_messaging);
        }
        return null;
    }

    /**
     * Left empty; the section builds its views in buildCall.
     */
    @Override
    public void bindView(View itemView) {
    }
}
