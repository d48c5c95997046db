/*
 * Describes one campus contact card: its campus name, image, map position and the rows shown on
 * its detail screen. Each ContactRowModel renders itself from
 * R.layout.activity_detail_contact_row. Any ContactRowDecorator attached to the row then adjusts
 * the resulting layout, icon and text.
 */
package com.melvonor.melvonor.endpoint.contactmap.adapter

import android.content.Context
import android.graphics.drawable.Drawable
import android.view.LayoutInflater
import android.view.View
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import androidx.appcompat.widget.LinearLayoutCompat
import com.melvonor.appschov2.escrennes.R
import com.google.android.gms.maps.model.LatLng
import java.io.Serializable

data class ContactModel(
    val campus: String?,
    var img: Drawable?,
    var latLng: LatLng?,
    var contactRows: ArrayList<ContactRowModel> = arrayListOf()
) : Serializable {

    data class ContactRowModel(
        var icon: Int = NO_ICON,
        var text: String? = "",
        var decorators: ArrayList<ContactRowDecorator> = arrayListOf(),
        var isLocation: Boolean = false
    ) : Serializable {

        /**
         * Applied by render after the default icon and text are set, so a decorator can change or
         * override them. Decorators run in list order.
         */
        interface ContactRowDecorator {
            fun decorate(
                linearLayout: LinearLayoutCompat?,
                icon: AppCompatImageView?,
                textView: AppCompatTextView?
            )
        }

        fun render(context: Context): LinearLayoutCompat? {
            val layoutInflater = LayoutInflater.from(context)
            if (layoutInflater != null) {
                // Inflated with no parent, so the caller must add the returned view to its own
                // container.
                val view = layoutInflater.inflate(
                    R.layout.activity_detail_contact_row,
                    null
                )

                if (view != null) {
                    // These casts throw if the row layout lacks the ids. The returned view is
                    // whichever one has contact_linear, which need not be the inflated root.
                    val linearLayout = view.findViewById(
                        R.id.contact_linear
                    ) as LinearLayoutCompat

                    val iconView = view.findViewById(
                        R.id.contact_icon
                    ) as AppCompatImageView

                    // NO_ICON (-1) hides the icon with GONE, so the text takes its space. Any
                    // other value is used as a drawable resource id.
                    if (this.icon == NO_ICON) {
                        iconView.visibility = View.GONE
                    } else {
                        iconView.setImageResource(this.icon)
                    }
                    val textView = view.findViewById(
                        R.id.contact_text
                    ) as AppCompatTextView

                    textView.text = this.text

                    for (decorator in this.decorators) {
                        decorator.decorate(
                            linearLayout,
                            iconView,
                            textView
                        )
                    }
                    return linearLayout
                }

            }
            // Reached only when the inflater or the inflated view is null; callers must handle a
            // missing row.
            return null
        }

        companion object {
            private const val TAG = "ContactModel"

            /**
             * Constant to define that the [ContactRowModel] has no icon.
             */
            const val NO_ICON = -1
        }

    }

}
