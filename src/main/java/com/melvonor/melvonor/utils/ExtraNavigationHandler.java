/*
 * Selects the dashboard entry of a NavigationView: it checks the item, runs the item's menu action
 * as if it were tapped, then posts setCheckedItem so the highlight is applied again after the
 * current pass.
 */
package com.melvonor.melvonor.utils;

import android.app.Activity;
import android.content.ContextWrapper;
import android.os.Bundle;

import com.melvonor.appschov2.escrennes.R;
import com.google.android.material.navigation.NavigationView;

public class ExtraNavigationHandler extends ContextWrapper {

    protected ExtraNavigationHandler() {
        super(null);
    }

    public static void selectDashboard(Activity activity, Bundle savedInstanceState, NavigationView navigationView) {
        navigationView.getMenu().findItem(R.id.nav_dashboard).setChecked(true);
        navigationView.getMenu().performIdentifierAction(R.id.nav_dashboard, 0);
        navigationView.post(() -> navigationView.setCheckedItem(R.id.nav_dashboard));
    }
}
