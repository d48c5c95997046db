/*
 * Implements FragmentStateListener by handing each callback to a CguHelper static method, passing
 * this instance first along with the fragment manager, the context or both.
 */
package com.melvonor.melvonor.utils.helpers;

import android.content.Context;

import androidx.fragment.app.FragmentManager;

import com.melvonor.melvonor.utils.CguHelper;
import com.melvonor.melvonor.utils.FragmentStateListener;

public class DefaultDialogCallbacks implements FragmentStateListener {

    @Override
    public void showFragment(final FragmentManager fragmentManager) {
        CguHelper.showCguFragmentDialog(this, fragmentManager);
    }

    @Override
    public boolean canShow(final Context context) {
        return CguHelper.isCguOutdated(this, context);
    }

    @Override
    public boolean canShowIn(FragmentManager fragmentManager, Context context) {
        // canShowIn forwards both the fragment manager and the context, and its boolean comes
        // straight from CguHelper.checkCguAndShow.
        return CguHelper.checkCguAndShow(this, fragmentManager, context);
    }

    @Override
    public void showIn(FragmentManager fragmentManager, Context context) {
        CguHelper.showCguFragment(this, fragmentManager, context);
    }

    @Override
    public boolean isAvailable(final Context context) {
        return CguHelper.hasCguVersion(this, context);
    }
}
