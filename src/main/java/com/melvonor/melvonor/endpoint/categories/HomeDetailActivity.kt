/*
 * Detail screen for a category that fills the inherited setupContent hook in one of two modes.
 * With a "content" extra it just shows that HTML. Without one it reads a subcategory list, shows
 * the selected item's text and hands the filtered children to AdapterSetup. Both modes then load
 * the inherited url into collapsingImage and give it the shared-element transition name.
 */
package com.melvonor.melvonor.endpoint.categories

import android.graphics.Color
import android.text.method.LinkMovementMethod
import android.text.util.Linkify
import android.view.View
import androidx.appcompat.widget.AppCompatTextView
import androidx.core.view.ViewCompat
import androidx.recyclerview.widget.RecyclerView
import com.melvonor.melvonor.BaseDetailActivity
import com.melvonor.melvonor.endpoint.categories.adapter.CategoriesResponse
import com.melvonor.melvonor.utils.AppUtils
import com.melvonor.melvonor.utils.CategoryFilter
import com.melvonor.melvonor.utils.image.glide.ImageLoader
import com.melvonor.appschov2.escrennes.R
import com.bumptech.glide.load.resource.bitmap.RoundedCorners

class HomeDetailActivity : BaseDetailActivity() {
    override fun getLayoutId(): Int = R.layout.activity_detail_categories

    override fun setupContent() {
        val contentText = findViewById<AppCompatTextView>(R.id.content_row_scrolling_activity)

        val content = intent.getStringExtra("content")

        // In this mode the "subcategories" extra is required and "position" must index into it; a
        // missing list fails at the cast.
        if (content == null) {
            val recyclerView = findViewById<RecyclerView>(R.id.recycler_view_detail)

            val subcategories = intent.getSerializableExtra("subcategories") as ArrayList<CategoriesResponse>
            val position = intent.getIntExtra("position", 0)
            val isPrivate = intent.getBooleanExtra("isPrivate", false)

            if (subcategories[position].translations.isNotEmpty()) {
                contentText.text =
                    AppUtils.fromHtmlLinkified(
                        subcategories[position].translations[0].content, Linkify.ALL)
                contentText.visibility = View.VISIBLE
            } else
                contentText.visibility = View.GONE
            // LinkMovementMethod makes the links created by linkification respond to taps.
            contentText.movementMethod = LinkMovementMethod.getInstance()
            val list = CategoryFilter.filter(subcategories, isPrivate, position)
            // With an empty filtered list the recycler view gets no adapter, which also keeps
            // AdapterSetup from reading list[0] of an empty list.
            if (list.isNotEmpty()) {
                recyclerView?.post(
                    AdapterSetup(
                        recyclerView,
                        recyclerView,
                        list,
                        isPrivate,
                        this,
                        contentText
                    )
                )
            }
        } else {
            contentText.text = AppUtils.fromHtmlLinkified(content, Linkify.ALL)
            contentText.movementMethod = LinkMovementMethod.getInstance()
        }

        // RoundedCorners(45) rounds the image's corners with a 45-pixel radius; heightAnimated
        // comes from the inherited isHolder().
        ImageLoader(this, url)
            .loadIntoTargetTransformed(
                ImageLoader.TargetFactory.createTarget(this,
                    collapsingImage,
                    heightAnimated = isHolder(),
                    tint = Color.TRANSPARENT),
                RoundedCorners(45)
            )

        ViewCompat.setTransitionName(collapsingImage, getString(R.string.animation_scrolling_activity_img))
    }

    companion object {

    }
}
