/*
 * Implements TabBadgeHost by forwarding to TabBadges with itself as host. addTabBadge passes the
 * tab layout, position, icon, context and id through, and setBadgeCount passes an id and count to
 * updateBadge, so the id links the two calls.
 */
package com.melvonor.melvonor.utils.helpers;

import android.content.Context;
import android.graphics.drawable.Drawable;

import com.melvonor.melvonor.utils.TabBadgeHost;
import com.melvonor.melvonor.utils.TabBadges;
import com.google.android.material.tabs.TabLayout;

public class TabLayoutHelper implements TabBadgeHost {

    @Override
    public void addTabBadge(TabLayout tabLayout,
                            int pos,
                            Drawable iconFilled,
                            Context context,
                            String id) {
        TabBadges.addTabBadge(this,
                tabLayout,
                pos,
                iconFilled,
                context,
                id);
    }

    @Override
    public void setBadgeCount(final String id, int badgeCount) {
        TabBadges.updateBadge(this, id, badgeCount);
    }
}
