/*
 * Static hooks that module entries forward handled responses to; both method bodies are empty.
 */
package com.melvonor.melvonor.endpoint;

import android.content.Context;

public final class EndpointHelper {

    public static void dispatchWithContext(ModuleEntry entry, Object response, Context mContext) {

    }

    public static void dispatch(ModuleEntry entry, String response) {

    }
}
