/*
 * Mutable, nullable holder for one day-view event that can be written with Java serialization.
 */
package com.melvonor.gouvinb.dayview

import java.io.Serializable
import java.util.Calendar

data class DayViewEvent(var backgroundColor: String? = "",
                   var title: String? = "",
                   var content: String? = "",
                   var dateStart: Calendar? = Calendar.getInstance(),
                   var dateEnd: Calendar? = Calendar.getInstance(),
                   var timeZone: String? = "",
                   var fullTag: Any? = null) : Serializable {

    companion object {

        /**
         * A fixed value keeps serialized instances readable as long as the fields stay compatible.
         */
        private const val serialVersionUID = -6090779381558024269L

    }

}
