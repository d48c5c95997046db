package com.melvonor.melvonor.utils

import com.melvonor.melvonor.utils.config.ServerSetting
import android.content.Context

/** Where message receipts and answers go. */
interface FcmStore {
    /**
     * The default passes the URL through ServerSetting, so tests can point messaging at a local
     * server.
     */
    fun getStoreName(context: Context): String
}

/** Messaging base URL (no trailing slash; callers append "/receipt/<id>/" or "/response/<id>/"). */
fun FcmStore.getStoreName(context: Context): String = ServerSetting.apply("https://api.campus.example/school/messaging")
