package com.melvonor.melvonor.utils;

import android.content.Context;
import android.graphics.drawable.Drawable;

import com.google.android.material.tabs.TabLayout;

import java.lang.ref.WeakReference;
import java.util.HashMap;

public interface TabBadgeHost {

    /**
     * Interface fields are implicitly static and final, so this one map is shared by every host
     * and lives for the whole process. It holds each badge weakly, so it does not keep a destroyed
     * screen's views alive.
     */
    HashMap<String, WeakReference<BadgeView>> badges = new HashMap<>();

    void addTabBadge(TabLayout tabLayout, int pos, Drawable iconFilled, Context context, String id);

    void setBadgeCount(String id, int badgeCount);
}
