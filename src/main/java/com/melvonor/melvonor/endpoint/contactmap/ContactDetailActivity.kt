/*
 * Detail screen for one contact, the entry of ContactConfig's contacts at the inherited layoutMode
 * index. It sets the floating button's icon to a phone, renders each of that contact's rows into
 * the info layout and loads the contact's image into collapsingImage.
 */
package com.melvonor.melvonor.endpoint.contactmap

import androidx.appcompat.widget.LinearLayoutCompat
import androidx.core.view.ViewCompat
import com.melvonor.melvonor.BaseDetailActivity
import com.melvonor.melvonor.endpoint.contactmap.adapter.ContactModel
import com.melvonor.melvonor.utils.config.ContactConfig
import com.melvonor.melvonor.utils.image.glide.ImageLoader
import com.melvonor.appschov2.escrennes.R

class ContactDetailActivity : BaseDetailActivity() {
    override fun getLayoutId(): Int = R.layout.activity_detail_contact

    override fun setupContent() {
        fab.setImageResource(R.drawable.ic_contact_phone_white_24dp)

        val infoLayout = findViewById<LinearLayoutCompat>(R.id.linear_contact_info)

        // If the layout has no info container, the rows are skipped instead of failing.
        infoLayout?.let { layout ->
            val rows: MutableList<ContactModel.ContactRowModel> =
                ContactConfig(this).contacts[layoutMode]
                    .contactRows
            for (row in rows) {
                layout.addView(row.render(this))
            }
        }

        // The tint 0x50000000 is ARGB black at alpha 0x50, 80 of 255, which darkens the image by
        // roughly 31 percent.
        ImageLoader(this, "")
            .loadIntoTarget(
                ImageLoader.TargetFactory.createTarget(this,
                    collapsingImage,
                    false,
                    0x50000000),
                ContactConfig(this).contacts[layoutMode].img
            )

        ViewCompat.setTransitionName(collapsingImage, getString(R.string.animation_scrolling_activity_img))
    }

    companion object {

    }
}
