/*
 * Runnable that fills a RecyclerView with a vertical list of CategoriesAdapter rows.
 * HomeDetailActivity posts it to the view, so it runs on the UI thread after the work already
 * queued there.
 */
package com.melvonor.melvonor.endpoint.categories

import android.view.View
import androidx.appcompat.widget.AppCompatTextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.melvonor.melvonor.endpoint.categories.adapter.CategoriesAdapter
import com.melvonor.melvonor.endpoint.categories.adapter.CategoriesResponse
import com.melvonor.appschov2.escrennes.R

class AdapterSetup(
    private val recyclerView: RecyclerView,
    private val contextView: RecyclerView,
    private val list: List<CategoriesResponse>,
    private val isPrivate: Boolean,
    private val activity: HomeDetailActivity,
    contentText: AppCompatTextView
) : Runnable {
    /**
     * list must hold at least one item, because the header title passed to the adapter is read
     * from the first translation of list[0]. An empty string is used when that item has no
     * translations.
     */
    override fun run() {
        recyclerView.layoutManager =
            LinearLayoutManager(contextView.context, LinearLayoutManager.VERTICAL, false)
        recyclerView.adapter =
            CategoriesAdapter(
                list, activity.applicationContext,
                true,
                isPrivate,
                if (list[0].translations.isNotEmpty()) list[0].translations[0].title else "")

        recyclerView.findViewById<View>(R.id.nested_scroll_view)?.scrollTo(0, 0)
    }
}
