/*
 * Supplies the messaging screen's module list, a new list holding one FcmSection, which Config
 * returns for the messaging item.
 */
package com.melvonor.melvonor.utils.config;

import com.melvonor.melvonor.endpoint.ModuleEntry;
import com.melvonor.melvonor.endpoint.fcm.FcmSection;

import java.util.ArrayList;

public class MessagingConfig {
    public static ArrayList<ModuleEntry<?>> getMessagingEndpoints() {
        ArrayList<ModuleEntry<?>> endpointList = new ArrayList<>();

        endpointList.add(new FcmSection());

        return endpointList;
    }
}
