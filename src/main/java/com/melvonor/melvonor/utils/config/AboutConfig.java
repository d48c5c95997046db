/*
 * Supplies the module list for the about screen, which Config returns for the home drawer item: a
 * new list holding a single categories endpoint, built on each call.
 */
package com.melvonor.melvonor.utils.config;

import android.content.ContextWrapper;

import com.melvonor.melvonor.endpoint.ModuleEntry;
import com.melvonor.melvonor.endpoint.categories.CategoriesEndpoint;

import java.util.ArrayList;

public class AboutConfig extends ContextWrapper{
    public static ArrayList<ModuleEntry<?>> getEndpoints() {
        ArrayList<ModuleEntry<?>> endpointList = new ArrayList<>();

        endpointList.add(new CategoriesEndpoint());

        return endpointList;
    }

    protected AboutConfig() {
        super(null);
    }
}
