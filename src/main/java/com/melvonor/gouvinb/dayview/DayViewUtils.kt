/*
 * Extension functions on DayView that read its styling from XML attributes and convert between dp
 * and pixels. applyAttributes reads the DayView styleable through the theme. It assigns every
 * drawing and layout property on the view, each with a fixed fallback, and then releases the
 * TypedArray. dpToPx and pxToDp are inverses scaled by the display density.
 */
package com.melvonor.gouvinb.dayview

import android.content.Context
import android.graphics.Color
import android.util.AttributeSet

fun DayView.applyAttributes(attrs: AttributeSet?) {

    // Both default-style arguments are 0, so no default style resource supplies values. Only the
    // XML attributes, the theme and the fallbacks below decide each property.
    val typedArray = context.theme.obtainStyledAttributes(
            attrs,
            R.styleable.DayView,
            0, 0
    )

    showNowLine = typedArray.getBoolean(R.styleable.DayView_showNowLine, false)
    isClickable = typedArray.getBoolean(R.styleable.DayView_isClickable, false)
    colorNowLine = typedArray.getColor(R.styleable.DayView_colorNowLine, Color.RED)
    colorTextHour = typedArray.getColor(R.styleable.DayView_colorTextHour, Color.BLACK)
    colorTextEventTitle = typedArray.getColor(R.styleable.DayView_colorTextEventTitle, Color.WHITE)
    colorTextEventContent = typedArray.getColor(R.styleable.DayView_colorTextEventContent, Color.WHITE)
    // getDimension converts XML dimensions to pixels. A fallback such as 32f is returned as is, so
    // it counts as raw pixels, not dp.
    heightHourPart = typedArray.getDimension(R.styleable.DayView_heightHourPart, 32f)
    paddingHour = typedArray.getDimension(R.styleable.DayView_paddingHour, 0f)
    paddingStartHour = typedArray.getDimension(R.styleable.DayView_paddingStartHour, 0f)
    paddingEndHour = typedArray.getDimension(R.styleable.DayView_paddingEndHour, 0f)
    paddingEventTitle = typedArray.getDimension(R.styleable.DayView_paddingEventTitle, 0f)
    paddingStartEventTitle = typedArray.getDimension(R.styleable.DayView_paddingStartEventTitle, 0f)
    paddingTopEventTitle = typedArray.getDimension(R.styleable.DayView_paddingTopEventTitle, 0f)
    paddingEndEventTitle = typedArray.getDimension(R.styleable.DayView_paddingEndEventTitle, 0f)
    paddingBottomEventTitle = typedArray.getDimension(R.styleable.DayView_paddingBottomEventTitle, 0f)
    paddingEventContent = typedArray.getDimension(R.styleable.DayView_paddingEventContent, 0f)
    paddingStartEventContent = typedArray.getDimension(R.styleable.DayView_paddingStartEventContent, 0f)
    paddingTopEventContent = typedArray.getDimension(R.styleable.DayView_paddingTopEventContent, 0f)
    paddingEndEventContent = typedArray.getDimension(R.styleable.DayView_paddingEndEventContent, 0f)
    paddingBottomEventContent = typedArray.getDimension(R.styleable.DayView_paddingBottomEventContent, 0f)
    sizeNowLine = typedArray.getDimension(R.styleable.DayView_sizeNowLine, 1f)
    sizeTextHour = typedArray.getDimension(R.styleable.DayView_sizeTextHour, 12f)
    sizeTextEventTitle = typedArray.getDimension(R.styleable.DayView_sizeTextEventTitle, 12f)
    sizeTextEventContent = typedArray.getDimension(R.styleable.DayView_sizeTextEventContent, 12f)
    // Missing resource attributes fall back to the library's own hour and half drawables and its
    // event layout.
    drawableHour = typedArray.getResourceId(R.styleable.DayView_drawableHour, R.drawable.hour)
    drawableHalf = typedArray.getResourceId(R.styleable.DayView_drawableHalf, R.drawable.half)
    layoutEvent = typedArray.getResourceId(R.styleable.DayView_layoutEvent, R.layout.event)
    // With no attributes the range is the full day, 0 to 24. Nothing here checks that startHour is
    // below endHour.
    startHour = typedArray.getInteger(R.styleable.DayView_startHour, 0)
    endHour = typedArray.getInteger(R.styleable.DayView_endHour, 24)
    // getString takes no fallback, so formatHour is null when the attribute is absent.
    formatHour = typedArray.getString(R.styleable.DayView_formatHour)

    // Recycling must come after every read above, because the TypedArray cannot be used once
    // released.
    typedArray.recycle()
}

/**
 * Uses the context passed in rather than the view's own. Example: 16 at density 2.0 gives 32 px.
 */
fun DayView.dpToPx(context: Context, value: Float): Float {
    return value * context.resources.displayMetrics.density
}

/**
 * Inverse of dpToPx. Example: 48 px at density 3.0 gives 16 dp.
 */
fun DayView.pxToDp(context: Context, value: Float): Float {
    return value / context.resources.displayMetrics.density
}
