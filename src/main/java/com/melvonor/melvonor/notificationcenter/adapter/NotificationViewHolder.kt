/*
 * Looks up the six views of a notification row once, when the holder is created, so that each bind
 * reuses them without searching again.
 */
package com.melvonor.melvonor.notificationcenter.adapter

import android.view.View
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import androidx.recyclerview.widget.RecyclerView
import com.melvonor.appschov2.escrennes.R

class NotificationViewHolder(view: View) : RecyclerView.ViewHolder(view) {

    /**
     * If row_notification lacks one of these IDs, the non-null property fails when the holder is
     * built, not later during binding.
     */
    val iconView: AppCompatImageView = itemView.findViewById(R.id.notification_center_type_icon)
    val typeView: AppCompatTextView = itemView.findViewById(R.id.notification_center_type)
    val dateView: AppCompatTextView = itemView.findViewById(R.id.notification_center_date)
    val timeView: AppCompatTextView = itemView.findViewById(R.id.notification_center_hour)
    val titleView: AppCompatTextView = itemView.findViewById(R.id.notification_center_title)
    val descriptionView: AppCompatTextView = itemView.findViewById(R.id.notification_center_description)
}
