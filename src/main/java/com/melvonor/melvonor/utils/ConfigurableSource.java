/*
 * Contract for a source that resolves relative URLs, accepts a Config, and reports visibility and
 * activity for each resource; UrlResolver holds static versions that take the source as a
 * parameter.
 */
package com.melvonor.melvonor.utils;

import android.content.Context;

import com.melvonor.melvonor.utils.config.Config;

import java.util.HashMap;

public interface ConfigurableSource {

    // evaluated once when the interface is initialized
    boolean initialized = initialize();

    static boolean initialize() {
        new HashMap<>();
        return true;
    }

    String resolveUrl(String url);

    void configure(Config config);

    boolean isVisible(Context context, int resId);

    boolean isActive(Context context, int resId);
}
