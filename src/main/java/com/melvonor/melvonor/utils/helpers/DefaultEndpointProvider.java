/*
 * Resolves API base paths by endpoint type and feeds configuration into the pager fragments and
 * the navigation header. resolvePath picks one of two base URLs and passes it through
 * ServerSetting.apply. applyConfigToFragment gives whichever supported fragment type sits at a
 * pager position the endpoints configured for the selected navigation item. bindNavigation hands a
 * Retrofit call to the header loader, and the EndpointResolver methods forward to
 * EndpointServiceKt with this instance as receiver.
 */
package com.melvonor.melvonor.utils.helpers;

import com.melvonor.melvonor.utils.config.ServerSetting;
import android.app.Activity;
import android.app.Service;
import android.content.Context;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import com.melvonor.melvonor.SectionFragment;
import com.melvonor.melvonor.SectionPagerAdapter;
import com.melvonor.melvonor.endpoint.ModuleEntry;
import com.melvonor.melvonor.endpoint.dashboard.DashboardFragment;
import com.melvonor.melvonor.endpoint.headerwhoami.HeaderWhoamiEndpoint;
import com.melvonor.melvonor.endpoint.planning.PlanningFragment;
import com.melvonor.melvonor.utils.EndpointResolver;
import com.melvonor.melvonor.utils.EndpointServiceKt;
import com.melvonor.melvonor.utils.config.Config;
import com.melvonor.appschov2.escrennes.R;
import com.google.android.material.navigation.NavigationView;

import java.util.ArrayList;
import java.util.List;

import retrofit2.Call;

public class DefaultEndpointProvider implements EndpointResolver {

    @Override
    public String resolvePath(String type) {
        // Only "knowledgebase" and "locations" get the first base; any other type, e.g.
        // "planning", gets the second. Matching is case-sensitive, and a null type throws
        // NullPointerException because equals is called on it.
        if (type.equals("knowledgebase") || type.equals("locations")) {
            return ServerSetting.apply("https://my.campus.example/api/school/");
        } else {
            return ServerSetting.apply("https://api.campus.example/school/");
        }
    }

    /**
     * Only SectionFragment, PlanningFragment and DashboardFragment receive
     * config.getEndpointsForItem; other fragment types are left unchanged. The navigation item id
     * is read from bundle under sectionKey and falls back to R.id.nav_home when absent. The same
     * adapter is returned for chaining.
     */
    public SectionPagerAdapter applyConfigToFragment(SectionPagerAdapter adapter, Config config, String sectionKey, int position, Bundle bundle, Activity activity) throws IllegalAccessException {
        if (adapter.getItem(position) instanceof SectionFragment) {
            ((SectionFragment) adapter.getItem(position))
                    .setSections(config.getEndpointsForItem(bundle.getInt(sectionKey, R.id.nav_home), activity));
        } else if (adapter.getItem(position) instanceof PlanningFragment) {
            ((PlanningFragment) adapter.getItem(position))
                    .setItems(config.getEndpointsForItem(bundle.getInt(sectionKey, R.id.nav_home), activity));
        } else if (adapter.getItem(position) instanceof DashboardFragment) {
            ((DashboardFragment) adapter.getItem(position))
                    .setItems(config.getEndpointsForItem(bundle.getInt(sectionKey, R.id.nav_home), activity));
        }
        return adapter;
    }

    /**
     * Starts the header load through a new HeaderWhoamiEndpoint with the caller's call, then
     * returns that same call object unchanged.
     */
    public Call bindNavigation(Call call, NavigationView navigationView, Config config, AppCompatActivity activity) {
        new HeaderWhoamiEndpoint().loadHeader(navigationView, config, activity, call);
        return call;
    }

    public void stopService(Service service) {
        // stopSelf stops the service whether or not start requests are still pending.
        service.stopSelf();
    }

    @Override
    public String resolveUrl(Context context, String type) {
        // Forwards to EndpointServiceKt with this as receiver, the same pattern used by
        // getEndpointKeys and initialize.
        return EndpointServiceKt.resolveUrl(this, context, type);
    }

    @Override
    public List<String> getEndpointKeys(ArrayList<ModuleEntry<?>> entries, Context context) {
        return EndpointServiceKt.getEndpointKeys(this, entries, context);
    }

    @Override
    public void initialize(Context context) {
        EndpointServiceKt.initialize(this, context);
    }
}
