/*
 * Implements RemoteConfig by forwarding each method to the matching RemoteConfigKt function,
 * passing this instance as the receiver along with the caller's context and arguments.
 */
package com.melvonor.melvonor.utils.helpers;

import android.content.Context;

import com.melvonor.melvonor.utils.RemoteConfig;
import com.melvonor.melvonor.utils.RemoteConfigKt;

public class DefaultAppConfigProvider implements RemoteConfig {

    @Override
    public Boolean isEnabled(Context c) {
        return RemoteConfigKt.isEnabled(this, c);
    }

    @Override
    public String pickValue(Context c, String publicValue, String userValue) {
        // The argument order is kept as received: the public value goes before the user value.
        return RemoteConfigKt.pickValue(this, c, publicValue, userValue);
    }

    @Override
    public String getVersionHash(Context c) {
        return RemoteConfigKt.getVersionHash(this, c);
    }
}
