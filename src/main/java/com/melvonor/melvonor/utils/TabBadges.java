/*
 * Puts a numeric badge on a TabLayout tab and updates it by id. addTabBadge replaces the tab's
 * content with an icon inside a FrameLayout that carries a BadgeView, and records the badge weakly
 * in the shared TabBadgeHost.badges map. updateBadge later finds the badge there, hides it for a
 * count of 0 and otherwise shows the number. Ids that were never added, or whose badge has been
 * collected, are ignored.
 */
package com.melvonor.melvonor.utils;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;

import androidx.appcompat.widget.AppCompatImageView;

import com.melvonor.appschov2.escrennes.R;
import com.google.android.material.tabs.TabLayout;

import androidx.core.content.ContextCompat;

import java.lang.ref.WeakReference;

public final class TabBadges {

    public static void updateBadge(TabBadgeHost host, String id, int badgeCount) {
        if (TabBadgeHost.badges.containsKey(id)) {
            BadgeView badge = TabBadgeHost.badges.get(id).get();
            if (badge != null) {
                if (badgeCount == 0) {
                    badge.hide();
                } else {
                    badge.setText(String.valueOf(badgeCount));
                    badge.show();
                }
            }
        }
    }

    /**
     * pos must be an existing tab index, since getTabAt returns null otherwise; reusing an id
     * replaces the earlier map entry.
     */
    public static void addTabBadge(TabBadgeHost host, TabLayout tabLayout, int pos, Drawable iconFilled, Context context, String id) {
        tabLayout.getTabAt(pos).setText("");
        // setTint changes the passed drawable itself, so any other user of the same instance also
        // turns white.
        iconFilled.setTint(ContextCompat.getColor(context, android.R.color.white));

        FrameLayout badgeContainer = new FrameLayout(context);

        AppCompatImageView imageView = new AppCompatImageView(context);
        imageView.setImageDrawable(iconFilled);
        imageView.setPadding(30, 12, 30, 12);

        badgeContainer.addView(imageView);

        BadgeView badge = new BadgeView(context, badgeContainer);
        badge.setBadgeBackgroundColor(ContextCompat.getColor(context, R.color.badgeColor));
        badge.setBadgeMargin(5, 0);
        badge.setBadgePosition(BadgeView.POSITION_TOP_RIGHT);

        ViewTreeObserver viewTreeObserver = badgeContainer.getViewTreeObserver();
        if (viewTreeObserver.isAlive()) {
            viewTreeObserver.addOnGlobalLayoutListener(() -> {
                // Padding values are in pixels and are dropped when the container measures under
                // 100 px wide. The listener stays registered, so this check repeats on every
                // layout pass.
                if (badgeContainer.getMeasuredWidth() < 100) {
                    imageView.setPadding(0, 0, 0, 0);
                }
            });
        }

        tabLayout.getTabAt(pos).setTag(badge);
        badge.show();

        tabLayout.getTabAt(pos).setCustomView(badgeContainer);
        TabBadgeHost.badges.put(id, new WeakReference<>(badge));
    }
}
