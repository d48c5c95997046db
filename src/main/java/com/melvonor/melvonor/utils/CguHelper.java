/*
 * Compares the version in the cgu_version string resource, parsed as an int, with the version code
 * stored in SessionPrefs, and shows CguDialogFragment under the tag "CguFragment". If the resource
 * is not an integer, these checks throw NumberFormatException.
 */
package com.melvonor.melvonor.utils;

import android.content.Context;

import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.melvonor.melvonor.cgu.CguDialogFragment;
import com.melvonor.melvonor.login.utils.SessionPrefs;
import com.melvonor.appschov2.escrennes.R;

public final class CguHelper {

    public static void showCguFragment(final FragmentStateListener host, FragmentManager fragmentManager, Context ctx) {
        FragmentTransaction ft = fragmentManager.beginTransaction();
        // commit schedules the add asynchronously, so the dialog is not yet attached when this
        // returns.
        ft.add(CguDialogFragment.Companion.newInstance(), "CguFragment");
        ft.commit();
    }

    /**
     * Returns true when the two versions match. Otherwise it hands display to host.showIn and
     * returns false; e.g. resource 3 against a stored 2 gives false.
     */
    public static boolean checkCguAndShow(final FragmentStateListener host, FragmentManager fragmentManager, Context ctx) {
        if (Integer.parseInt(ctx.getString(R.string.cgu_version)) != SessionPrefs.getVersionCode(ctx)) {
            host.showIn(fragmentManager, ctx);
            return false;
        }
        return true;
    }

    public static void showCguFragmentDialog(FragmentStateListener host, FragmentManager fragmentManager) {
        CguDialogFragment.Companion.newInstance().show(fragmentManager, "CguFragment");
    }

    public static boolean hasCguVersion(FragmentStateListener host, Context ctx) {
        return Integer.parseInt(ctx.getString(R.string.cgu_version)) > 0;
    }

    public static boolean isCguOutdated(FragmentStateListener host, Context ctx) {
        final int cguVersion = Integer.valueOf(ctx.getString(R.string.cgu_version));
        return cguVersion != SessionPrefs.getVersionCode(ctx);
    }
}
