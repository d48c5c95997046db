/*
 * RecyclerView holder that looks up the row's internet_text view once, when the holder is built.
 */
package com.melvonor.melvonor.utils.viewholder

import android.view.View
import androidx.appcompat.widget.AppCompatTextView
import androidx.recyclerview.widget.RecyclerView
import com.melvonor.appschov2.escrennes.R

class InternetTextHolder (view: View) : RecyclerView.ViewHolder(view) {

        val internetTextView: AppCompatTextView = itemView.findViewById(R.id.internet_text)

}
