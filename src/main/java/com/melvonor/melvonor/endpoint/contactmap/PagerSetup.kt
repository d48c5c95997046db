/*
 * Runnable that sets up the contact pager: it configures the toolbar, attaches the fragment's
 * adapter and lays out the pages so that their neighbours show.
 */
package com.melvonor.melvonor.endpoint.contactmap

import android.os.Bundle
import androidx.viewpager.widget.ViewPager
import com.melvonor.melvonor.utils.AppUtils

class PagerSetup(
    private val pager: ViewPager,
    private val fragment: ContactMapFragment,
    savedInstanceState: Bundle?
) : Runnable {
    override fun run() {
        AppUtils.configureToolbar(fragment)

        val paddingPixel = 70
        pager.setPadding(paddingPixel, 0, paddingPixel, 0)

        val pageMarginPixel = 20
        pager.pageMargin = pageMarginPixel
        pager.adapter = fragment.adapter
        // With clipping turned off, the neighbouring pages show inside the 70-pixel side padding,
        // 20 pixels apart.
        pager.clipToPadding = false
    }
}
