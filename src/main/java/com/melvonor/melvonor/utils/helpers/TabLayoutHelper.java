package com.melvonor.melvonor.utils.helpers;

import android.content.Context;
import android.graphics.drawable.Drawable;

import com.melvonor.melvonor.utils.TabBadgeHost;
import com.melvonor.melvonor.utils.TabBadges;
import com.google.android.material.tabs.TabLayout;

/**
 * Forwards badge calls to TabBadges with this host.
 */
public class TabLayoutHelper implements TabBadgeHost {

    @Override
    public void addTabBadge(TabLayout tabs,
                            int tabIndex,
                            Drawable wrapDrawable,
                            Context baseContext,
                            String badgeContent) {
        TabBadges.addTabBadge(this,
                tabs,
                tabIndex,
                wrapDrawable,
                baseContext,
                badgeContent);
    }

    @Override
    public void setBadgeCount(final String link, int initialCount) {
        TabBadges.updateBadge(this, link, initialCount);
    }
}
