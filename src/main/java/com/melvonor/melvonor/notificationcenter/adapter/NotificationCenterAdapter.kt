/*
 * Shows notifications in a RecyclerView, or a single "no notifications" row when the list is null
 * or empty. The choice between the two row kinds depends only on whether the list has items, not
 * on the row position. Binding formats each entry's epoch-millisecond date with one shared
 * Calendar and two formatters. Each bound row gets its own click listener, which may log an
 * analytics event and then opens a dialog built from the entry's type and tag.
 */
package com.melvonor.melvonor.notificationcenter.adapter

import android.annotation.SuppressLint
import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.melvonor.melvonor.notificationcenter.NotificationCenterActivity
import com.melvonor.melvonor.utils.AppUtils.RESPONSE_NULL
import com.melvonor.melvonor.utils.AppUtils.TYPE_DATA
import com.melvonor.melvonor.utils.helpers.DefaultAppConfigProvider
import com.melvonor.melvonor.utils.helpers.EndpointFragmentFactory
import com.melvonor.melvonor.utils.helpers.NotificationDialogLauncher
import com.melvonor.melvonor.utils.viewholder.InternetTextHolder
import com.melvonor.appschov2.escrennes.R
import ly.count.android.sdk.Countly
import java.text.SimpleDateFormat
import java.util.ArrayList
import java.util.Calendar
import java.util.Locale

/**
 * The context must be a NotificationCenterActivity, because the click handler casts it to one.
 */
class NotificationCenterAdapter(
    private val context: Context,
    private var notifications: ArrayList<NotificationCenterModel>?
) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    /**
     * Reused for every row: each bind sets its time before formatting, so no value carries over
     * from one row to the next.
     */
    private val calendar: Calendar = Calendar.getInstance()

    /**
     * Gives a two-digit day, the full month name in the device language and a four-digit year.
     */
    private val dateFormat: SimpleDateFormat =
        SimpleDateFormat("dd MMMM yyyy", Locale.getDefault())

    /**
     * Uses a 24-hour clock with a two-digit hour and minute.
     */
    private val timeFormat: SimpleDateFormat =
        SimpleDateFormat("HH:mm", Locale.getDefault())

    /**
     * Any view type other than TYPE_DATA, including RESPONSE_NULL, gets the failure layout, which
     * is then used as the placeholder row.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder =
        when (viewType) {
            TYPE_DATA -> {
                NotificationViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.row_notification, parent, false))
            }
            else -> {
                InternetTextHolder(LayoutInflater.from(parent.context).inflate(R.layout.row_internet_failure, parent, false))
            }
        }

    /**
     * Nothing here tells the RecyclerView about the change, so the caller must trigger a refresh
     * before the placeholder row appears.
     */
    fun clearNotifications() {
        notifications = ArrayList()
    }

    @SuppressLint("DefaultLocale")
    override fun onBindViewHolder(
        holder: RecyclerView.ViewHolder,
        position: Int
    ) {
        // getItemViewType ignores its argument, so this branch follows the current state of the
        // list and not the holder's stored type.
        when (getItemViewType(holder.itemViewType)) {
            TYPE_DATA -> {
                val notificationHolder = holder as NotificationViewHolder
                // If the list is null, nothing is bound in the data branch.
                notifications?.let {
                    // Null fields are cleared, so a recycled row keeps no text or icon left over
                    // from an earlier binding.
                    it[position].getType()?.let {type ->
                        notificationHolder.typeView.text = type.capitalize()
                        notificationHolder.iconView.setImageResource(EndpointFragmentFactory().getIconResource(context, type))
                    } ?: run {
                        notificationHolder.typeView.text = null
                        notificationHolder.iconView.setImageDrawable(null)
                    }
                    it[position].getDate()?.let { date ->
                        calendar.timeInMillis = date
                        notificationHolder.dateView.text = dateFormat.format(calendar.time)
                        notificationHolder.timeView.text = timeFormat.format(calendar.time)
                    } ?: run {
                        notificationHolder.dateView.text = null
                        notificationHolder.timeView.text = null
                    }
                    notificationHolder.titleView.text = it[position].getTitle()
                    notificationHolder.descriptionView.text = it[position].getDescription()
                    // A new listener is created on each bind and captures the current list and
                    // position, so it keeps pointing at that list even after clearNotifications
                    // replaces it.
                    notificationHolder.itemView.setOnClickListener(
                        ItemClickListener(
                            it,
                            notificationHolder,
                            this,
                            position
                        )
                    )
                }
            }
            else -> {
                val internetTextHolder = holder as InternetTextHolder
                internetTextHolder.internetTextView.setText(R.string.no_notifications)
            }
        }
    }

    /**
     * Every position gets the same type: TYPE_DATA when the list has at least one item, otherwise
     * RESPONSE_NULL.
     */
    override fun getItemViewType(position: Int): Int =
        if (notifications?.let { it.isNotEmpty() } == true) {
            TYPE_DATA
        } else {
            RESPONSE_NULL
        }

    /**
     * For example, three notifications give a count of 3, and a null or empty list gives 1 for the
     * placeholder row.
     */
    override fun getItemCount(): Int =
        if (notifications?.let { it.isNotEmpty() } == true) {
            notifications?.size ?: 0
        } else 1

    private class ItemClickListener(
        private val list: ArrayList<NotificationCenterModel>,
        holder: NotificationViewHolder,
        private val adapter: NotificationCenterAdapter,
        private val position: Int
    ) : View.OnClickListener {
        override fun onClick(view: View) {
            // The setting is read on every click, so a change takes effect at the next tap.
            val isCountlyEnabled: Boolean = DefaultAppConfigProvider().isEnabled(adapter.context)

            if (isCountlyEnabled) {
                Countly.sharedInstance().recordEvent(adapter.context.getString(R.string.countly_dashboard_notification_details))
            }

            // The entry is read by the captured position when the user taps, not when the row was
            // bound.
            NotificationDialogLauncher().showDialogFromPayload(
                adapter.context as NotificationCenterActivity,
                list[position].getType(),
                list[position].getTag()
            )
        }
    }

    companion object {
        /**
         * IntRange is inclusive, so this keeps the first 24 characters of the class name.
         */
        private val TAG = NotificationCenterAdapter::class.java.simpleName.slice(IntRange(0, 23))
    }
}
