/*
 * Supplies the planning screen's module list, a new list holding only a PlanningEndpoint, which
 * Config returns for the planning drawer item.
 */
package com.melvonor.melvonor.utils.config;

import com.melvonor.melvonor.endpoint.ModuleEntry;
import com.melvonor.melvonor.endpoint.planning.PlanningEndpoint;

import java.util.ArrayList;

public class PlanningConfig {

    public static ArrayList<ModuleEntry<?>> getPlanningEndpoints() {
        ArrayList<ModuleEntry<?>> endpointList = new ArrayList<>();

        endpointList.add(new PlanningEndpoint());

        return endpointList;
    }
}
