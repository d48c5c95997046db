package com.melvonor.melvonor.utils

import android.content.Context
import com.melvonor.melvonor.endpoint.ModuleEntry

/** Server addresses of the modules; the functions below are the defaults. */
interface EndpointResolver {
    fun resolvePath(type: String): String
    fun resolveUrl(context: Context, type: String): String
    /**
     * The default keys are class names. Two lists compare equal when they hold entries of the same
     * classes in the same order, whatever their contents.
     */
    fun getEndpointKeys(entries: ArrayList<ModuleEntry<*>>, context: Context): List<String>
    fun initialize(context: Context)
}

/** Retrofit base URL of the given module. */
fun EndpointResolver.resolveUrl(context: Context, type: String): String = resolvePath(type)

/** One key per entry (its class), so two entry lists can be compared. */
fun EndpointResolver.getEndpointKeys(entries: ArrayList<ModuleEntry<*>>, context: Context): List<String> =
    entries.map { it.javaClass.name }

fun EndpointResolver.initialize(context: Context) {
}
