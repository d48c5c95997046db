package com.melvonor.melvonor.utils.helpers;

import android.content.Context;

import androidx.fragment.app.FragmentManager;

import com.melvonor.melvonor.utils.CguHelper;
import com.melvonor.melvonor.utils.FragmentStateListener;

/**
 * Routes each dialog callback to CguHelper, passing this listener along.
 */
public class DefaultDialogCallbacks implements FragmentStateListener {

    @Override
    public void showFragment(final FragmentManager fragment) {
        CguHelper.showCguFragmentDialog(this, fragment);
    }

    @Override
    public boolean canShow(final Context context) {
        return CguHelper.isCguOutdated(this, context);
    }

    @Override
    public boolean canShowIn(FragmentManager fragment, Context context) {
        // Name aside, this returns what checkCguAndShow returns, so the check may already show the
        // fragment.
        return CguHelper.checkCguAndShow(this, fragment, context);
    }

    @Override
    public void showIn(FragmentManager fragment, Context context) {
        CguHelper.showCguFragment(this, fragment, context);
    }

    @Override
    public boolean isAvailable(final Context context) {
        return CguHelper.hasCguVersion(this, context);
    }
}
