/*
 * Feeds a ViewPager with one card per contact, read from ContactConfig when the adapter is built.
 * instantiateItem inflates a card and fills in its image, campus name and first row text. It then
 * adds the card to the container and attaches a ContactClickListener bound to that position.
 * destroyItem undoes the add, and the card view itself is the page's key object.
 */
package com.melvonor.melvonor.endpoint.contactmap.adapter

import android.util.SparseArray
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import androidx.fragment.app.Fragment
import androidx.viewpager.widget.PagerAdapter
import com.melvonor.melvonor.utils.config.Config
import com.melvonor.melvonor.utils.config.ContactConfig
import com.melvonor.appschov2.escrennes.R

/**
 * Adapter used to inflate the different contact CardView.
 */
class ContactPagerAdapter(config: Config, fragment: Fragment) : PagerAdapter(),
        View.OnClickListener {

    //property used to avoid double click action
    internal var lastClickTime: Long = System.currentTimeMillis()

    //List of all contacts
    private val contacts = ContactConfig(config.baseContext).contacts

    /**
     * Cards currently attached, keyed by page position. Filled in instantiateItem and cleared in
     * destroyItem.
     */
    private var viewsByPosition = SparseArray<View>()

    override fun getCount(): Int = contacts.size

    override fun instantiateItem(container: ViewGroup, position: Int): Any {

        val layout = View.inflate(container.context, R.layout.row_card_contact_map, null)
        val image: AppCompatImageView = layout.findViewById(R.id.img_contact)!!
        image.setImageDrawable(contacts[position].img)

        val name: AppCompatTextView = layout.findViewById(R.id.name_contact)!!
        name.text = contacts[position].campus

        val address: AppCompatTextView = layout.findViewById(R.id.address_contact)!!
        // The first contact row is shown as the address, so every contact needs at least one row
        // or this throws IndexOutOfBoundsException.
        address.text = contacts[position].contactRows[0].text

        container.addView(layout)

        layout.setOnClickListener(ContactClickListener(image, this, position, container))

        viewsByPosition.put(position, layout)

        return layout
    }

    override fun destroyItem(container: ViewGroup, position: Int, `object`: Any) {
        container.removeView(`object` as View)
        viewsByPosition.remove(position)
    }

    /**
     * A page matches only the exact view instance that instantiateItem returned.
     */
    override fun isViewFromObject(view: View, `object`: Any): Boolean = (view == `object`)

    /**
     * Each card fills the pager's full width.
     */
    override fun getPageWidth(position: Int): Float {
        return 1f
    }

    override fun onClick(view: View) {

    }
}
