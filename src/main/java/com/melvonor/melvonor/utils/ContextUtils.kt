package com.melvonor.melvonor.utils

import android.app.Activity
import android.content.Context
import android.util.TypedValue
import java.util.Locale

fun wrapContext(context: Context, locale: Locale): Context =
    DeviceIdProvider.createLocalizedContext(context, locale)

/** Height in pixels of the theme's action bar, 0 when the theme has none. */
val Activity.actionBarSize: Int
    get() {
        val value = TypedValue()
        return if (theme.resolveAttribute(android.R.attr.actionBarSize, value, true))
            // The attribute holds a dimension. Converting it with the display metrics gives pixels
            // for this screen's density.
            TypedValue.complexToDimensionPixelSize(value.data, resources.displayMetrics)
        else 0
    }
