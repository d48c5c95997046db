/*
 * Module entry for the contact screen that uses the action_contact string as its title for every
 * index and as its subtitle. It provides no analytics name and no network call, and isEnabled
 * reports false because isAvailable returns a constant false.
 */
package com.melvonor.melvonor.endpoint.contactmap

import android.content.Context
import android.view.View
import androidx.fragment.app.Fragment
import com.melvonor.melvonor.endpoint.EndpointHelper
import com.melvonor.melvonor.endpoint.ModuleEntry
import com.melvonor.melvonor.utils.config.Config
import com.melvonor.appschov2.escrennes.R
import retrofit2.Call

class ContactMapAction : ModuleEntry<Any> {

    override fun getTitleAt(context: Context, index: Int): String = context.getString(R.string.action_contact)

    override fun getSubtitle(context: Context): String {
        return context.getString(R.string.action_contact)
    }

    override fun getAnalyticsName(context: Context): Nothing? = null

    override fun buildCall(
        view: View,
        config: Config,
        fragment: Fragment,
        call: Call<*>
    ): Nothing? = null

    override fun isEnabled(): Boolean = isAvailable()

    override fun bindView(view: View) {

    }

    /**
     * Both handlers pass this entry to EndpointHelper, which does the actual dispatch.
     */
    override fun handleWithContext(value: Any, context: Context) {
        EndpointHelper.dispatchWithContext(this, value, context)
    }

    override fun handle(value: String) {
        EndpointHelper.dispatch(this, value)
    }

    fun isAvailable(): Boolean {
        return false
    }

    companion object {

    }
}
