/*
 * Contract that each app module implements: it gives the UI its titles, subtitle and analytics
 * name, may build a Retrofit call, takes results as a string or object, and reports whether it is
 * enabled.
 */
package com.melvonor.melvonor.endpoint;

import android.content.Context;
import android.view.View;

import androidx.fragment.app.Fragment;

import com.melvonor.melvonor.utils.config.Config;

import retrofit2.Call;

public interface ModuleEntry<T> {

    String getTitleAt(Context context, int position);

    String getAnalyticsName(Context context);

    String getSubtitle(Context context);

    Call buildCall(View view, Config config, Fragment fragment, Call call);

    void handle(String value);

    void handleWithContext(Object value, Context context);

    Boolean isEnabled();

    void bindView(View view);
}
