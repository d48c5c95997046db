/*
 * Navigates a PrivateActivity to the planning screen and builds the Retrofit call that fetches
 * planning data from the stored session values.
 */
package com.melvonor.melvonor.utils.helpers;

import android.content.Context;
import android.os.Handler;
import android.view.Menu;

import com.melvonor.melvonor.PrivateActivity;
import com.melvonor.melvonor.endpoint.EndpointInterface;
import com.melvonor.melvonor.endpoint.planning.PlanningEndpoint;
import com.melvonor.melvonor.login.utils.SessionPrefs;
import com.melvonor.appschov2.escrennes.R;

import retrofit2.Call;

public class PlanningTabHelper {

    public static void openPlanning(PrivateActivity parentActivity) {
        openPlanningWithData(parentActivity, null);
    }

    /**
     * The data is stored on the activity before the menu action runs; openPlanning passes null
     * here.
     */
    public static void openPlanningWithData(PrivateActivity parentActivity, Object data) {
        parentActivity.setPendingData(data);
        Menu navMenu = parentActivity.getNavigationMenu();
        navMenu.findItem(R.id.nav_planning).setChecked(true);
        navMenu.performIdentifierAction(R.id.nav_planning, 0);


        // Tab setup waits for the platform's medium animation duration. new Handler() binds to the
        // calling thread's Looper, so this must run on a thread that has one, such as the main
        // thread.
        new Handler().postDelayed(parentActivity.tabSetupTask(),
                parentActivity.getResources().getInteger(android.R.integer.config_mediumAnimTime));
    }

    public static Call<PlanningEndpoint> getPlanningCall(Context ctx, EndpointInterface endpoints) {
        // The login token is requested for the planning key, and the other arguments come straight
        // from SessionPrefs.
        return endpoints.getPlanning(SessionPrefs.getLogin(ctx),
                SessionPrefs.getLoginToken(ctx, getPlanningKey()),
                SessionPrefs.getSchool(ctx),
                SessionPrefs.getCampus(ctx),
                SessionPrefs.getServerId(ctx));
    }

    public static String getPlanningKey() {
        return "planning";
    }
}
