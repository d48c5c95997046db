/*
 * Drawer toggle that, after the standard open or close handling, posts an optional Runnable to the
 * current thread's queue, so the callback runs after the drawer event has finished dispatching
 * rather than inside it.
 */
package com.melvonor.melvonor.utils;

import android.app.Activity;
import android.os.Handler;
import android.view.View;

import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.widget.Toolbar;
import androidx.drawerlayout.widget.DrawerLayout;

public class DrawerToggle extends ActionBarDrawerToggle {

    private Runnable openCallback;

    private Runnable closeCallback;

    public DrawerToggle(Activity activity, DrawerLayout drawerLayout, Toolbar toolbar,
                        int openDrawerContentDescRes,
                        int closeDrawerContentDescRes) {
        super(activity, drawerLayout, toolbar, openDrawerContentDescRes, closeDrawerContentDescRes);
    }

    @Override
    public void onDrawerOpened(View drawerView) {
        super.onDrawerOpened(drawerView);
        if (openCallback != null) {
            // A new Handler binds to the calling thread's Looper; drawer callbacks arrive on the
            // main thread, so the Runnable runs there.
            new Handler().post(openCallback);
        }
    }

    @Override
    public void onDrawerClosed(View drawerView) {
        super.onDrawerClosed(drawerView);
        if (closeCallback != null) {
            new Handler().post(closeCallback);
        }
    }

    public void setCloseCallback(Runnable closeCallback) {
        this.closeCallback = closeCallback;
    }
}
