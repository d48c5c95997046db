/*
 * Supplies the contact-map module entry and the contact data it displays. The companion builds the
 * module list without any context. The contacts property resolves its strings and drawable through
 * the wrapped context, so the instance needs a usable base context before contacts is read.
 */
package com.melvonor.melvonor.utils.config

import android.content.Context
import android.content.ContextWrapper
import androidx.core.content.res.ResourcesCompat
import com.melvonor.melvonor.endpoint.ModuleEntry
import com.melvonor.melvonor.endpoint.contactmap.ContactMapAction
import com.melvonor.melvonor.endpoint.contactmap.adapter.ContactModel
import com.melvonor.appschov2.escrennes.R
import com.google.android.gms.maps.model.LatLng

class ContactConfig(base: Context) : ContextWrapper(base) {

    companion object {
        @JvmStatic
        fun getEndpoints() : java.util.ArrayList<ModuleEntry<*>> {

            // Delegates to createDefaultEndpoints, which returns a new list on each call, so a
            // caller may change it without affecting later calls.
            return  createDefaultEndpoints()
        }

        fun createDefaultEndpoints() : java.util.ArrayList<ModuleEntry<*>> {

            val endpoints = arrayListOf<ModuleEntry<*>>()

            endpoints.add(ContactMapAction())

            return endpoints
        }
    }

    /**
     * This is a getter, not a stored value: every read rebuilds the single entry and reloads its
     * strings and drawable.
     */
    val contacts: java.util.ArrayList<ContactModel> get() {

        val result = arrayListOf<ContactModel>()

        result.add(
            ContactModel(
                campus = getString(R.string.aloha_square_contact),
                img = ResourcesCompat.getDrawable(
                    this.resources,
                    R.drawable.aloha_square_contact, null
                ),
                latLng = LatLng(48.1280271, -1.6927846),
                contactRows = arrayListOf(
                    ContactModel.ContactRowModel(
                        icon = R.drawable.ic_location_on_black_24dp,
                        text = getString(R.string.contact_floor)
                    ),
                    ContactModel.ContactRowModel(
                        icon = R.drawable.ic_mail_outline_black_24dp,
                        text = "contact@campus.example"
                    ),
                    ContactModel.ContactRowModel(
                        icon = R.drawable.ic_access_time_black_24dp,
                        text = getString(R.string.contact_time)
                    )
                )
            )
        )

        return result
    }
}
