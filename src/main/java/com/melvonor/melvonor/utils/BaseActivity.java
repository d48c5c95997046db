package com.melvonor.melvonor.utils;

import android.content.res.Configuration;
import android.os.Bundle;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.app.g_2;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.d_2;

/**
 * Activity that routes content, toolbar, menu and lifecycle calls through a lazily created
 * AppCompat delegate.
 */
public abstract class BaseActivity extends d_2 {

    private transient g_2 delegate;

    /**
     * Created on first use so any method, even one called before onCreate, gets the same delegate.
     */
    private g_2 ensureDelegate() {
        if (null == delegate) {
            delegate = g_2.a(this, null);
        }
        return delegate;
    }

    public void setToolbar(final Toolbar toolbar) {
        ensureDelegate().a(toolbar);
    }

    @Override
    public void addContentView(final View view, final ViewGroup.LayoutParams params) {
        ensureDelegate().a(view, params);
    }

    @Override
    public MenuInflater getMenuInflater() {
        return ensureDelegate().c();
    }

    @Override
    public void invalidateOptionsMenu() {
        ensureDelegate().f();
    }

    public androidx.appcompat.app.a getActionBarCompat() {
        return ensureDelegate().d();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        ensureDelegate().a(newConfig);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Delegate setup runs before super.onCreate so its window features are in place before the
        // base class creates the window.
        ensureDelegate().e();
        ensureDelegate().a(savedInstanceState);
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Delegate teardown runs after the base class has destroyed its state.
        ensureDelegate().g();
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        ensureDelegate().b(savedInstanceState);
    }

    @Override
    protected void onPostResume() {
        super.onPostResume();
        ensureDelegate().h();
    }

    @Override
    protected void onStop() {
        super.onStop();
        ensureDelegate().j();
    }

    @Override
    protected void onTitleChanged(final CharSequence title, final int color) {
        super.onTitleChanged(title, color);
        ensureDelegate().a(title);
    }

    @Override
    public void setContentView(final int layoutResID) {
        // All setContentView overloads go through the delegate so the content lands in its decor,
        // not the raw window.
        ensureDelegate().c(layoutResID);
    }

    @Override
    public void setContentView(final View view) {
        ensureDelegate().a(view);
    }

    @Override
    public void setContentView(final View view, final ViewGroup.LayoutParams params) {
        ensureDelegate().b(view, params);
    }
}
