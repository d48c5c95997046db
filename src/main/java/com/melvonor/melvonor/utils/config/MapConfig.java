/*
 * Supplies the map screen's module list, a new list holding one PlanEntry, which Config returns
 * for the plan item.
 */
package com.melvonor.melvonor.utils.config;

import com.melvonor.melvonor.endpoint.ModuleEntry;
import com.melvonor.melvonor.endpoint.appschomap.PlanEntry;

import java.util.ArrayList;

public class MapConfig {
    public static ArrayList<ModuleEntry<?>> getMapEndpoints() {
        ArrayList<ModuleEntry<?>> endpointList = new ArrayList<>();

        endpointList.add(new PlanEntry());

        return endpointList;
    }
}
