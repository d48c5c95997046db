/*
 * Picks the Fragment to show for a module entry and offers static helpers that set app themes on a
 * Context. createFragment compares the entry's subtitle with localized section titles to choose
 * the planning, map or contact screens. It then compares endpoint keys to pick the dashboard, and
 * otherwise falls back to a generic section fragment. createFragmentWithData changes only the
 * planning case, passing extra data along. getIconResource maps an id to a drawable.
 */
package com.melvonor.melvonor.utils.helpers

import android.content.Context
import androidx.appcompat.widget.AppCompatImageView
import androidx.fragment.app.Fragment
import com.melvonor.melvonor.SectionFragment
import com.melvonor.melvonor.endpoint.ModuleEntry
import com.melvonor.melvonor.endpoint.appschomap.MelvonorMapFragment
import com.melvonor.melvonor.endpoint.contactmap.ContactMapFragment
import com.melvonor.melvonor.endpoint.dashboard.DashboardFragment
import com.melvonor.melvonor.endpoint.planning.PlanningEndpoint
import com.melvonor.melvonor.endpoint.planning.PlanningFragment
import com.melvonor.melvonor.utils.ToolbarHelper
import com.melvonor.melvonor.utils.config.EndpointsConfig
import com.melvonor.appschov2.escrennes.R

class EndpointFragmentFactory : ToolbarHelper{
    companion object {
        fun bindIcon(imageView: AppCompatImageView) {}


        /**
         * setTheme affects only views inflated afterwards, so these helpers must run before
         * content is inflated.
         */
        @JvmStatic
        fun applyAppTheme(context: Context) = context.setTheme(R.style.AppTheme)

        @JvmStatic
        fun applyDialogTheme(context: Context) = context.setTheme(R.style.AppThemeDialog)



        @JvmStatic
        fun applyNoActionBarTheme(context: Context) = context.setTheme(R.style.AppTheme_NoActionBar)



        @JvmStatic
        fun applyPreferencesTheme(context: Context) = context.setTheme(R.style.AppTheme_Preferences)

    }


    /**
     * Branches are tried in order, so planning wins over any later match. position must index into
     * entries or the lookup throws. The dashboard test passes the whole entries list, not the
     * single entry, to getEndpointKeys.
     */
    fun createFragment(position: Int, entries: ArrayList<ModuleEntry<*>>, context: Context): Fragment = when {
        // Matching is by displayed text, so the subtitle must equal the resolved string resource
        // exactly.
        entries[position].getSubtitle(context) == context.getString(PlanningEndpoint.sectionTitleRes) -> PlanningFragment.newInstance(entries, position)
        entries[position].getSubtitle(context) == context.getString(R.string.action_plan) -> {
            MelvonorMapFragment.newInstance()
        }
        entries[position].getSubtitle(context) == context.getString(R.string.action_contact) -> {
            ContactMapFragment.newInstance()

        }
        // entries matching the configured category endpoints open the dashboard
        DefaultEndpointProvider().getEndpointKeys(entries, context) == DefaultEndpointProvider().getEndpointKeys(EndpointsConfig.getCategoryEndpoints(),context) -> DashboardFragment.newInstance(entries, position)
        else -> SectionFragment.newInstance(entries, position)
    }

    /**
     * data is cast to String only on the planning branch, where a non-String throws
     * ClassCastException. Every other subtitle ignores data.
     */
    fun createFragmentWithData(position: Int, entries: ArrayList<ModuleEntry<*>>, context: Context, data: Any): Fragment = when {
        entries[position].getSubtitle(context) == context.getString(PlanningEndpoint.sectionTitleRes) -> PlanningFragment.newInstance(entries, position, data as String)
        else -> createFragment(position, entries, context)
    }

    fun onFragmentSelected(selectedFragment: Fragment, position: Int) {

    }

    /**
     * context is unused here. Only the planning key gets the event icon; every other id gets the
     * info icon.
     */
    fun getIconResource(context: Context, id: String): Int = when {
        id == PlanningTabHelper.getPlanningKey() -> R.drawable.ic_event_black_24dp
        else ->R.drawable.ic_info_outline_black_24dp
    }
}
