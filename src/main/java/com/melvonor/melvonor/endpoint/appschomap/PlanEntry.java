/*
 * Module entry for the plan screen. Its title and subtitle both come from the action_plan string,
 * and it provides no analytics name and no network call. Handled results are forwarded to
 * EndpointHelper, and the module reports itself disabled.
 */
package com.melvonor.melvonor.endpoint.appschomap;

import android.content.Context;
import android.view.View;

import androidx.fragment.app.Fragment;

import com.melvonor.melvonor.endpoint.EndpointHelper;
import com.melvonor.melvonor.endpoint.ModuleEntry;
import com.melvonor.melvonor.utils.config.Config;
import com.melvonor.appschov2.escrennes.R;

import retrofit2.Call;

public class PlanEntry implements ModuleEntry {
    private static final Integer TITLE = R.string.action_plan;

    @Override
    public String getTitleAt(Context context, int position) {
        return context.getString(R.string.action_plan);
    }

    @Override
    public String getAnalyticsName(Context context) {
        return null;
    }

    @Override
    public String getSubtitle(Context context) {
        return context.getString(R.string.action_plan);
    }

    @Override
    public Call buildCall(View view, Config config, Fragment fragmentReceiver, Call call) {
        // Returning null means this module builds no Retrofit request from the view, config and
        // fragment.
        return null;
    }

    @Override
    public void handle(String value) {
        EndpointHelper.dispatch(this, value);
    }

    @Override
    public void handleWithContext(Object value, Context context) {
        EndpointHelper.dispatchWithContext(this, value, context);
    }

    @Override
    public Boolean isEnabled() {
        // Always reports disabled, whatever the caller's state.
        return false;
    }

    @Override
    public void bindView(View view) {
    }
}
