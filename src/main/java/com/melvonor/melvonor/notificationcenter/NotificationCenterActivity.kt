/*
 * Shows the notification list cached on disk under "notification_center", after applying a saved
 * language and starting Countly analytics. Opening the screen cancels every posted notification
 * and marks each cached entry as seen. markAllSeen rewrites the cache and keeps at most the first
 * 30 entries. The delete menu action removes the cache files, empties the adapter and asks a
 * visible DashboardFragment to reload its badge. Countly start and stop follow onStart and onStop,
 * and an IllegalStateException from the SDK is printed and ignored.
 */
package com.melvonor.melvonor.notificationcenter

import android.content.Context
import android.content.DialogInterface
import android.graphics.drawable.Drawable
import android.os.Build
import android.os.Bundle
import android.view.Menu
import android.view.MenuItem
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import androidx.core.content.ContextCompat
import androidx.preference.PreferenceManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import androidx.vectordrawable.graphics.drawable.VectorDrawableCompat
import com.melvonor.melvonor.endpoint.dashboard.DashboardFragment
import com.melvonor.melvonor.notificationcenter.adapter.NotificationCenterAdapter
import com.melvonor.melvonor.notificationcenter.adapter.NotificationCenterModel
import com.melvonor.melvonor.utils.DeviceIdProvider
import com.melvonor.melvonor.utils.FragmentUtils
import com.melvonor.melvonor.utils.cache.JsonDiskCache
import com.melvonor.melvonor.utils.config.Config
import com.melvonor.melvonor.utils.helpers.DefaultAppConfigProvider
import com.melvonor.melvonor.utils.notification.NotificationHelper
import com.melvonor.appschov2.escrennes.R
import com.google.gson.reflect.TypeToken
import ly.count.android.sdk.Countly
import ly.count.android.sdk.OpenUDIDAdapter
import java.io.IOException
import java.util.Locale

class NotificationCenterActivity : AppCompatActivity() {
    private var adapter: NotificationCenterAdapter? = null

    /**
     * With no stored language, the device language is used, and it is not "default", so a
     * localized context is still built. Only the literal value "default" keeps the base context
     * unchanged.
     */
    override fun attachBaseContext(base: Context) {
        val prefs = PreferenceManager.getDefaultSharedPreferences(base)

        if (prefs.getString("language", Locale.getDefault().language) != "default") {
            val newLocale = Locale(prefs.getString("language", Locale.getDefault().language)!!)
            Locale.setDefault(newLocale)

            super.attachBaseContext(DeviceIdProvider.createLocalizedContext(base, newLocale))
        } else {
            super.attachBaseContext(base)
        }
    }

    /**
     * A single shared instance, DISMISS, serves as the cancel handler for the delete dialog.
     */
    private class DismissListener : DialogInterface.OnClickListener {
        override fun onClick(dialog: DialogInterface, which: Int) {
            dialog.dismiss()
        }

        companion object {
            internal val DISMISS = DismissListener()
        }
    }

    /**
     * The up arrow is routed through the normal back handling.
     */
    override fun onSupportNavigateUp(): Boolean {
        onBackPressed()
        return true
    }

    /**
     * The application context must be a Config; the cast throws otherwise.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        (applicationContext as Config).syncAppState(this)
        super.onCreate(savedInstanceState)

        val apiKey = DefaultAppConfigProvider().getVersionHash(applicationContext)

        var countlyInitialized = false

        try {
            // A non-empty OpenUDID is preferred as the Countly device id; otherwise the id comes
            // from DeviceIdProvider.
            if (OpenUDIDAdapter.getOpenUDID() != null && OpenUDIDAdapter.getOpenUDID().isNotEmpty()) {
                Countly.sharedInstance()
                    .init(this, "https://dashboards.example", apiKey, OpenUDIDAdapter.getOpenUDID())
                countlyInitialized = true
            }

            if (!countlyInitialized) {
                Countly.sharedInstance().init(this, "https://dashboards.example", apiKey, DeviceIdProvider(this).getDeviceId())
            }

            (applicationContext as Config).withKey(apiKey)
        } catch (e: IllegalStateException) {
            // If either init throws, withKey is skipped as well, and the activity goes on without
            // it.
            e.printStackTrace()
        }

        Countly.sharedInstance().setLoggingEnabled(true)

        setContentView(R.layout.activity_notification_center)

        val notificationToolbar = findViewById<Toolbar>(R.id.action_bar)

        notificationToolbar.elevation = 12f
        setSupportActionBar(notificationToolbar)

        val upArrow: Drawable?

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            upArrow = VectorDrawableCompat.create(applicationContext.resources, R.drawable.ic_arrow_back_black_24dp, applicationContext.theme)
        } else {
            upArrow = ContextCompat.getDrawable(this, R.drawable.ic_arrow_back_black_24dp)
        }

        // If the drawable did not resolve, the default up indicator is kept, but up is still
        // enabled below.
        if (upArrow != null) {
            upArrow.setTint(ContextCompat.getColor(applicationContext, android.R.color.white))
            supportActionBar?.setHomeAsUpIndicator(upArrow)
        }

        supportActionBar?.setDisplayHomeAsUpEnabled(true)

        // A read failure and an absent cache both end up as an empty list by the null check below.
        var notificationCenterList: ArrayList<NotificationCenterModel>? =  try {
            JsonDiskCache(applicationContext, "notification_center", true).read("notification_center", object : TypeToken<List<NotificationCenterModel>>() {}.type)
                    as ArrayList<NotificationCenterModel>?
        } catch (e: IOException) {
            e.printStackTrace()
            null
        }

        if (notificationCenterList == null) {
            notificationCenterList = ArrayList()
        }

        NotificationHelper(applicationContext).cancelAll()

        // markAllSeen does its own read and write of the cache instead of using the list read
        // above.
        markAllSeen(applicationContext)

        val recycler = findViewById<RecyclerView>(R.id.recycler_notification)

        // Without the recycler no adapter is created, which is why the delete handler checks
        // adapter for null.
        if (recycler != null) {
            recycler.layoutManager = LinearLayoutManager(applicationContext)
            adapter = NotificationCenterAdapter(this, notificationCenterList)
            recycler.adapter = adapter
        }

        val swipeRefreshLayout = findViewById<SwipeRefreshLayout>(R.id.swipe_to_refresh_notification)
        // Pull to refresh is turned off, so the list only changes when the screen is opened or
        // deleted.
        swipeRefreshLayout?.isEnabled = false
    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        menuInflater.inflate(R.menu.menu_notificationcenter, menu)
        return true
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        // Handle menu item selection
        when (item.itemId) {
            R.id.action_delete -> {
                AlertDialog.Builder(this)
                    .setTitle(R.string.dialog_delete_title)
                    .setMessage(R.string.dialog_delete_content)
                    .setPositiveButton(R.string.delete) { _, _ ->
                        JsonDiskCache.deleteCacheFiles(applicationContext, "notification_center")

                        if (adapter != null) {
                            adapter!!.clearNotifications()
                            adapter!!.notifyDataSetChanged()
                        }

                        val config = applicationContext as Config
                        // Requires the app's current activity to be a non-null AppCompatActivity
                        // when delete is confirmed.
                        val currentActivity = config.currentActivity as AppCompatActivity
                        val visibleFragment = FragmentUtils.findVisibleFragment(currentActivity)

                        if (visibleFragment is DashboardFragment) {
                            visibleFragment.loadNotificationBadge()
                        }
                    }
                    .setNegativeButton(android.R.string.cancel, DismissListener.DISMISS)
                    .create()
                    .show()
            }
        }
        // Every item, delete included, is also passed to the superclass.
        return super.onOptionsItemSelected(item)
    }

    override fun onStart() {
        super.onStart()

        try {
            Countly.sharedInstance().onStart(this)

            if (DefaultAppConfigProvider().isEnabled(applicationContext)) {
                Countly.sharedInstance().recordView(getString(R.string.countly_dashboard_notification))
            }
        } catch (e: IllegalStateException) {
            e.printStackTrace()
        }
    }

    override fun onStop() {
        try {
            Countly.sharedInstance().onStop()
        } catch (e: IllegalStateException) {
            e.printStackTrace()
        }

        super.onStop()
    }

    companion object {
        /**
         * Can be called without this activity, given only a context, and changes only the cache on
         * disk.
         */
        fun markAllSeen(context: Context) {
            val listType = object : TypeToken<List<NotificationCenterModel>>() {}.type

            var notificationCenterList: ArrayList<NotificationCenterModel>? = try {
                JsonDiskCache(context, "notification_center", true).read("notification_center", listType)
                        as ArrayList<NotificationCenterModel>?
            } catch (e: IOException) {
                e.printStackTrace()
                null
            }

            if (notificationCenterList == null) {
                notificationCenterList = ArrayList()
            }

            var write = false

            for (notificationModel: NotificationCenterModel in notificationCenterList) {
                // The != true test also marks entries whose seen flag is null.
                if (notificationModel.isSeen() != true) {
                    notificationModel.setSeen(true)
                    write = true
                }
            }

            // Nothing is written when every entry was already seen. Example: 45 entries with 3
            // unseen are all marked, and only the first 30 are written back, so entries 31 to 45
            // are dropped; with 45 entries all seen, all 45 stay.
            if (write) {
                try {
                    JsonDiskCache(context, "notification_center", true).write("notification_center",
                        // restrict the number of notifications saved to 30 on disk
                        notificationCenterList.subList(0, minOf(notificationCenterList.size, 30)),
                        object : TypeToken<ArrayList<NotificationCenterModel>>() {}.type, true)
                } catch (e: IOException) {
                    // If the write fails, the seen flags stay unchanged on disk and the next call
                    // tries again.
                    e.printStackTrace()
                }
            }
        }
    }
}
