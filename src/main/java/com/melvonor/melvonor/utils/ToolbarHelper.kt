package com.melvonor.melvonor.utils

import android.content.Context
import androidx.appcompat.widget.Toolbar
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.google.android.material.navigation.NavigationView

interface ToolbarHelper {


    /**
     * Method call when toolbar is attached to the fragment layout
     * @param context context of the fragment who implements [ToolbarHelper]'s delegate
     * @param toolbar toolbar instance
     */
    fun onToolbarAttached(context: Context, toolbar: Toolbar) {}

    /**
     * Method call when toolbar and content are initialized.
     * @param toolbar toolbar instance
     */
    fun onToolbarReady(toolbar: Toolbar?) {}

    /**
     * Called when the view pager changed from his index or an item of the navigation view has been clicked
     * @param position current position of view pager
     * @param view navigation views available
     */
    fun onNavigationChanged(position: Int, view: NavigationView) {}

    /**
     * Stop refreshing, then enable or disable swipe refresh layout
     * @param swipeRefreshLayout swipe refresh layout
     * @param disable when true swipe refresh layout is disabled
     */
    fun stopRefreshing(swipeRefreshLayout: SwipeRefreshLayout?, disable: Boolean = false) {
        // Posted to the layout's queue so the state change runs on the UI thread after pending
        // layout work; nothing happens when the layout is null.
        swipeRefreshLayout?.post {
            swipeRefreshLayout.isRefreshing = false
            // Enabled stays the opposite of disable, so the default false leaves swipe-to-refresh
            // usable.
            swipeRefreshLayout.isEnabled = !disable
        }
    }
}
