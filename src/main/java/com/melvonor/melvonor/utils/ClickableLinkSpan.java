/*
 * Turns a link tap into a Custom Tab: the span's URL opens with the toolbar in the app's primary
 * colour and the page title shown.
 */
package com.melvonor.melvonor.utils;

import android.app.Activity;
import android.net.Uri;
import android.text.style.URLSpan;
import android.view.View;

import androidx.browser.customtabs.CustomTabsIntent;
import androidx.core.content.ContextCompat;

import com.melvonor.appschov2.escrennes.R;

/**
 * Link span that opens its url in a Custom Tab in the app's colours.
 */
public class ClickableLinkSpan extends URLSpan {

    /**
     * Both the colour lookup and the launch use this activity, so the span needs it at
     * construction.
     */
    private final Activity activity;

    public ClickableLinkSpan(String url, Activity activity) {
        super(url);
        this.activity = activity;
    }

    @Override
    public void onClick(View widget) {
        new CustomTabsIntent.Builder()
                .setToolbarColor(ContextCompat.getColor(activity, R.color.colorAppThemePrimary))
                .setShowTitle(true)
                .build()
                .launchUrl(activity, Uri.parse(getURL()));
    }
}
