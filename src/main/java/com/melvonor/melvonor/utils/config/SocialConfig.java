/*
 * Supplies one module list per social network, each a new single-entry list holding that network's
 * feed endpoint. Config calls the matching method for the Facebook, Twitter and YouTube drawer
 * items. Because each call builds a new list, a caller can change a returned list without
 * affecting later calls.
 */
package com.melvonor.melvonor.utils.config;

import com.melvonor.melvonor.endpoint.ModuleEntry;
import com.melvonor.melvonor.endpoint.facebookfeed.FacebookEndpoint;
import com.melvonor.melvonor.endpoint.twitterfeed.TwitterEndpoint;
import com.melvonor.melvonor.endpoint.videos.YoutubeEndpoint;

import java.util.ArrayList;

public class SocialConfig {

    public static ArrayList<ModuleEntry<?>> getFacebookEndpoints() {
        ArrayList<ModuleEntry<?>> endpointList = new ArrayList<>();

        endpointList.add(new FacebookEndpoint());

        return endpointList;
    }

    public static ArrayList<ModuleEntry<?>> getTwitterEndpoints() {
        ArrayList<ModuleEntry<?>> endpointList = new ArrayList<>();

        endpointList.add(new TwitterEndpoint());

        return endpointList;
    }

    public static ArrayList<ModuleEntry<?>> getYoutubeEndpoints() {
        ArrayList<ModuleEntry<?>> endpointList = new ArrayList<>();

        endpointList.add(new YoutubeEndpoint());

        return endpointList;
    }
}
