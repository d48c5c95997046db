/*
 * Handles a tap on one contact card in the pager by recording an analytics event and dropping taps
 * that come within 300 ms of the last accepted one. Otherwise it opens ContactDetailActivity for
 * the card's position, with a shared-element transition on the card image. The debounce time is
 * kept on the adapter, so all card listeners share one window.
 */
package com.melvonor.melvonor.endpoint.contactmap.adapter

import android.content.Intent
import android.content.res.Configuration
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.AppCompatImageView
import androidx.core.app.ActivityOptionsCompat
import androidx.core.util.Pair
import com.melvonor.melvonor.endpoint.contactmap.ContactDetailActivity
import com.melvonor.melvonor.utils.helpers.DefaultAppConfigProvider
import com.melvonor.appschov2.escrennes.R
import ly.count.android.sdk.Countly

internal class ContactClickListener(
        private val imageView: AppCompatImageView,
        private val adapter: ContactPagerAdapter,
        private val position: Int,
        viewGroup: ViewGroup) : View.OnClickListener {


    override fun onClick(view: View) {
        val configProvider = DefaultAppConfigProvider()
        val analyticsId = configProvider.pickValue(view.context,
                view.context.getString(R.string.countly_contact_public_details),
                view.context.getString(R.string.countly_contact_user_details))
        Countly.sharedInstance().recordEvent(analyticsId)

        val currentClickTime = System.currentTimeMillis()
        // Only accepted taps move lastClickTime. After an accepted tap at 1000 ms, taps at 1200
        // and 1290 are ignored, and one at 1350 opens the screen.
        if (currentClickTime - adapter.lastClickTime < 300) return
        adapter.lastClickTime = currentClickTime


        // Sent as 1 for portrait, 2 for landscape and 0 for any other value.
        val orientation =  when (view.context.resources.configuration.orientation) {
            Configuration.ORIENTATION_PORTRAIT -> 1
            Configuration.ORIENTATION_LANDSCAPE -> 2
            else -> 0
        }

        val context = view.context
        val starterIntent = Intent(context, ContactDetailActivity::class.java)
                .putExtra("id", position)
                .putExtra("orientation", orientation)
                .putExtra("title_window", context.getString(R.string.contact))

        // Throws ClassCastException if the view's context is not an AppCompatActivity.
        val options = ActivityOptionsCompat.makeSceneTransitionAnimation(
                context as AppCompatActivity,
                Pair.create<View, String>(imageView, context.getString(R.string.animation_scrolling_activity_img)))
        context.startActivity(starterIntent, options.toBundle())
    }


}
