/*
 * Gives a plain FragmentActivity AppCompat behaviour by forwarding content views, menu inflation,
 * the action bar, the title and lifecycle events to one AppCompatDelegate. Every override goes
 * through ensureDelegate, so the delegate is created on first use and shared afterwards. Content
 * set through setContentView or addContentView lands inside the delegate's layout rather than
 * directly in the window.
 */
package com.melvonor.melvonor.utils;

import android.content.res.Configuration;
import android.os.Bundle;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.app.AppCompatDelegate;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.FragmentActivity;

public abstract class BaseActivity extends FragmentActivity {

    private transient AppCompatDelegate delegate;

    /**
     * Creates the delegate lazily with no callback, so it exists even when one of these methods
     * runs before onCreate.
     */
    private AppCompatDelegate ensureDelegate() {
        if (null == delegate) {
            delegate = AppCompatDelegate.create(this, null);
        }
        return delegate;
    }

    public void setToolbar(final Toolbar toolbar) {
        ensureDelegate().setSupportActionBar(toolbar);
    }

    @Override
    public void addContentView(final View view, final ViewGroup.LayoutParams params) {
        ensureDelegate().addContentView(view, params);
    }

    @Override
    public MenuInflater getMenuInflater() {
        return ensureDelegate().getMenuInflater();
    }

    @Override
    public void invalidateOptionsMenu() {
        ensureDelegate().invalidateOptionsMenu();
    }

    public androidx.appcompat.app.ActionBar getActionBarCompat() {
        return ensureDelegate().getSupportActionBar();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        ensureDelegate().onConfigurationChanged(newConfig);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The view factory must be installed before super.onCreate so that views inflated later
        // become AppCompat widgets. For that reason the delegate is driven before the base call
        // here, while the later lifecycle hooks forward after it.
        ensureDelegate().installViewFactory();
        ensureDelegate().onCreate(savedInstanceState);
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        ensureDelegate().onDestroy();
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        ensureDelegate().onPostCreate(savedInstanceState);
    }

    @Override
    protected void onPostResume() {
        super.onPostResume();
        ensureDelegate().onPostResume();
    }

    @Override
    protected void onStop() {
        super.onStop();
        ensureDelegate().onStop();
    }

    @Override
    protected void onTitleChanged(final CharSequence title, final int color) {
        super.onTitleChanged(title, color);
        // Keeps the support action bar's title in step with the activity title.
        ensureDelegate().setTitle(title);
    }

    @Override
    public void setContentView(final int layoutResID) {
        ensureDelegate().setContentView(layoutResID);
    }

    @Override
    public void setContentView(final View view) {
        ensureDelegate().setContentView(view);
    }

    @Override
    public void setContentView(final View view, final ViewGroup.LayoutParams params) {
        ensureDelegate().setContentView(view, params);
    }
}
