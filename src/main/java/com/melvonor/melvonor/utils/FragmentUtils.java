/*
 * Static entry point that passes the activity to AppUtils.findVisibleFragment and returns its
 * result unchanged.
 */
package com.melvonor.melvonor.utils;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;

public final class FragmentUtils {

    public static Fragment findVisibleFragment(AppCompatActivity activity) {
        return AppUtils.findVisibleFragment(activity);
    }
}
