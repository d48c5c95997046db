/*
 * Holds the dashboard's module lists: the category sections, a planning header with its planning
 * item, and the Facebook, Twitter and YouTube tiles, plus a fixed list of endpoint names. The
 * static lists need no instance. The tab list and the index lookup need an instance built on a
 * context.
 */
package com.melvonor.melvonor.utils.config;

import android.content.Context;
import android.content.ContextWrapper;

import com.melvonor.melvonor.endpoint.ModuleEntry;
import com.melvonor.melvonor.endpoint.dashboard.DashboardHeaderItem;
import com.melvonor.melvonor.endpoint.facebookfeed.FacebookTile;
import com.melvonor.melvonor.endpoint.fcm.dashboard.FcmDashboardSection;
import com.melvonor.melvonor.endpoint.planning.PlanningDashboardItem;
import com.melvonor.melvonor.endpoint.sections.ComingUpSection;
import com.melvonor.melvonor.endpoint.twitterfeed.TwitterTileEndpoint;
import com.melvonor.melvonor.endpoint.videos.YoutubeTileEndpoint;

import java.util.ArrayList;

public class EndpointsConfig extends ContextWrapper {

    public static ArrayList<ModuleEntry<?>> getCategoryEndpoints() {
        ArrayList<ModuleEntry<?>> endpointList = new ArrayList<>();

        endpointList.add(new ComingUpSection());

        endpointList.add(new FcmDashboardSection());

        return endpointList;
    }

    public static ArrayList<ModuleEntry<?>> getPlanningEndpoints() {
        ArrayList<ModuleEntry<?>> endpointList = new ArrayList<>();

        endpointList.add(new DashboardHeaderItem());

        endpointList.add(new PlanningDashboardItem());

        return endpointList;
    }

    /**
     * Returns a new list on each call, so a caller can change it without affecting later calls.
     */
    public static ArrayList<String> getEndpointNames() {
        ArrayList<String> endpointList = new ArrayList<>();

        endpointList.add("planning");
        endpointList.add("whoami");
        endpointList.add("facebook");
        endpointList.add("youtube");
        endpointList.add("twitter");

        return endpointList;
    }

    public EndpointsConfig(Context base) {
        super(base);
    }

    /**
     * Returns 0 for every name and context, so every lookup maps to the first position.
     */
    public int getIndexForName(String name, Context context) {
        return 0;
    }

    /**
     * Unlike the static lists, this needs an instance. It returns three tiles in Facebook,
     * Twitter, YouTube order.
     */
    public ArrayList<ModuleEntry<?>> getTabEndpoints() {
        ArrayList<ModuleEntry<?>> tabEndpoints = new ArrayList<>();

        tabEndpoints.add(new FacebookTile());
        tabEndpoints.add(new TwitterTileEndpoint());
        tabEndpoints.add(new YoutubeTileEndpoint());

        return tabEndpoints;
    }

}
