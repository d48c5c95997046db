/*
 * Reads the two localized strings for the other-settings entry, the summary and the data text,
 * from the context's resources.
 */
package com.melvonor.melvonor.utils.helpers;

import android.content.Context;

import com.melvonor.appschov2.escrennes.R;

public class OtherSettingsText {
    static public String getOtherSummaryText(Context ctx) {
        return ctx.getResources().getString(R.string.summary_other);
    }
    static public String getOtherDataText(Context ctx) {
        return ctx.getResources().getString(R.string.data_other);
    }
}
