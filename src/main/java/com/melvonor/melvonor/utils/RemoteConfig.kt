package com.melvonor.melvonor.utils

import android.content.Context
import com.melvonor.appschov2.escrennes.R
import com.melvonor.melvonor.login.utils.SessionPrefs
import ly.count.android.sdk.Countly

/** Whether analytics can be recorded, i.e. Countly has been initialised. */
fun RemoteConfig.isEnabled(c: Context): Boolean? = Countly.sharedInstance().isInitialized

/** The public value for guests, the user value once logged in. */
fun RemoteConfig.pickValue(c: Context, publicValue: String, userValue: String): String =
    if (SessionPrefs.isLoggedIn(c)) userValue else publicValue

/** The Countly app key. */
fun RemoteConfig.getVersionHash(c: Context): String = c.getString(R.string.countly_app_key)
