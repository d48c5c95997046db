package com.melvonor.melvonor.utils

import android.content.Context

/** Where message receipts and answers go. */
interface FcmStore {
    fun getStoreName(context: Context): String
}

/** Messaging base URL (no trailing slash; callers append "/receipt/<id>/" or "/response/<id>/"). */
fun FcmStore.getStoreName(context: Context): String = "https://api.campus.example/school/messaging"
