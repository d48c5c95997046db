/*
 * Contract for a host of the terms-of-use dialog: availability checks taking a context or fragment
 * manager, and calls that show the dialog.
 */
package com.melvonor.melvonor.utils;

import android.content.Context;

import androidx.fragment.app.FragmentManager;

/**
 * Host of the terms-of-use (CGU) dialog; see CguHelper.
 */
public interface FragmentStateListener {

    void showFragment(FragmentManager fragmentManager);

    boolean canShow(Context context);

    boolean canShowIn(FragmentManager fragmentManager, Context context);

    void showIn(FragmentManager fragmentManager, Context context);

    boolean isAvailable(Context context);
}
