/*
 * Static versions of the ConfigurableSource operations. resolveUrl keeps any string that URLUtil
 * accepts as a URL and otherwise appends it to the base returned by ServerSetting.apply, so a bare
 * path becomes base plus path. The visibility and activity checks return false for every resource.
 */
package com.melvonor.melvonor.utils;

import com.melvonor.melvonor.utils.config.ServerSetting;
import android.content.Context;
import android.webkit.URLUtil;

import com.melvonor.melvonor.utils.config.Config;

public final class UrlResolver {

    public static String resolveUrl(final ConfigurableSource source, final String url) {
        if (!URLUtil.isValidUrl(url)) {
            return ServerSetting.apply("https://my.campus.example") + url;
        }

        return url;
    }

    public static void configure(final ConfigurableSource source, final Config config) {
    }

    public static boolean isVisible(final ConfigurableSource source, final Context context, final int resId) {
        return false;
    }

    public static boolean isActive(final ConfigurableSource source, final Context context, final int resId) {
        return false;
    }
}
