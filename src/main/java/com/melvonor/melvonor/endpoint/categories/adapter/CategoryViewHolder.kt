/*
 * Row holder for the categories list that looks up its five child views once, so binding a row
 * only touches these fields.
 */
package com.melvonor.melvonor.endpoint.categories.adapter

import android.view.View
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import androidx.cardview.widget.CardView
import androidx.recyclerview.widget.RecyclerView
import com.melvonor.appschov2.escrennes.R

class CategoryViewHolder(view: View) : RecyclerView.ViewHolder(view) {
    /**
     * Each id must exist in the row layout, since a missing view fails as soon as the holder is
     * constructed.
     */
    val titleText : AppCompatTextView = itemView.findViewById(R.id.title_text)
    val pictureForeground : AppCompatImageView = itemView.findViewById(R.id.categories_picture_foreground)
    val collapsingImage : AppCompatImageView = itemView.findViewById(R.id.collapsing_image)
    val contentText : AppCompatTextView = itemView.findViewById(R.id.categories_content)
    val card: CardView = itemView.findViewById(R.id.categories_card)

    companion object {

    }
}
