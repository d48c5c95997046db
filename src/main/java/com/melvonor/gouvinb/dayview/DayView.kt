package com.melvonor.gouvinb.dayview

import android.content.Context
import android.util.AttributeSet
import android.view.View

/**
 * Day schedule view. Its look (hour range and format, colours, sizes, paddings, the hour and
 * half-hour drawables and the event layout) is read from the DayView attributes by applyAttributes.
 */
class DayView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : View(context, attrs) {
    var showNowLine = false
    var colorNowLine = 0
    var colorTextHour = 0
    var colorTextEventTitle = 0
    var colorTextEventContent = 0
    var heightHourPart = 0f
    var paddingHour = 0f
    var paddingStartHour = 0f
    var paddingEndHour = 0f
    var paddingEventTitle = 0f
    var paddingStartEventTitle = 0f
    var paddingTopEventTitle = 0f
    var paddingEndEventTitle = 0f
    var paddingBottomEventTitle = 0f
    var paddingEventContent = 0f
    var paddingStartEventContent = 0f
    var paddingTopEventContent = 0f
    var paddingEndEventContent = 0f
    var paddingBottomEventContent = 0f
    var sizeNowLine = 0f
    var sizeTextHour = 0f
    var sizeTextEventTitle = 0f
    var sizeTextEventContent = 0f
    var drawableHour = 0
    var drawableHalf = 0
    var layoutEvent = 0
    var startHour = 0
    /**
     * By default the range is the whole day, 0 to 24.
     */
    var endHour = 24
    var formatHour: String? = null

    /**
     * Runs after the property initialisers above, so attribute values replace these defaults.
     */
    init {
        applyAttributes(attrs)
    }
}
