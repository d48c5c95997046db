/*
 * Static getters and setters, one pair per key, over the version-check preferences. A getter
 * returns 0, or "STATE_NOTHING" for the state, when its key was never written. Setters use
 * apply(), which updates the in-memory values at once and writes them to disk in the background.
 */
package com.melvonor.melvonor.versioning;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Stores version-check timestamps, the last notified version code and the state in one private
 * preferences file; the "VERSIONNIG" spelling is part of the stored keys, so changing it loses
 * saved values.
 */
public class VersionPreferences {
	public static long getLastCallTime(Context ctx) {
		SharedPreferences prefs = ctx.getSharedPreferences("PREF_VERSIONNIG", Context.MODE_PRIVATE);
		return prefs.getLong("PREF_VERSIONNIG_LAST_CALL", 0);
	}

	public static long getLastDialogTime(Context ctx) {
		SharedPreferences prefs = ctx.getSharedPreferences("PREF_VERSIONNIG", Context.MODE_PRIVATE);
		return prefs.getLong("PREF_VERSIONNIG_LAST_DIALOG", 0);
	}

	/**
	 * The version code is stored here as a long, while VersionResponse.versionCode is a string.
	 */
	public static long getLastNotifiedVersion(Context ctx) {
		SharedPreferences prefs = ctx.getSharedPreferences("PREF_VERSIONNIG", Context.MODE_PRIVATE);
		return prefs.getLong("PREF_VERSIONNIG_LAST_NOTIFICATION", 0);
	}

	public static String getLastState(Context ctx) {
		SharedPreferences prefs = ctx.getSharedPreferences("PREF_VERSIONNIG", Context.MODE_PRIVATE);
		// STATE_NOTHING is returned until a state has been saved.
		return prefs.getString("PREF_VERSIONNIG_LAST_STATE", "STATE_NOTHING");
	}

	public static void setLastCallTime(Context ctx, long time) {
		ctx.getSharedPreferences("PREF_VERSIONNIG", Context.MODE_PRIVATE).edit().putLong("PREF_VERSIONNIG_LAST_CALL", time).apply();
	}

	public static void setLastDialogTime(Context ctx, long time) {
		ctx.getSharedPreferences("PREF_VERSIONNIG", Context.MODE_PRIVATE).edit().putLong("PREF_VERSIONNIG_LAST_DIALOG", time).apply();
	}

	public static void setLastNotifiedVersion(Context ctx, long versionCode) {
		ctx.getSharedPreferences("PREF_VERSIONNIG", Context.MODE_PRIVATE).edit().putLong("PREF_VERSIONNIG_LAST_NOTIFICATION", versionCode).apply();
	}

	public static void setLastState(Context ctx, String versionState) {
		ctx.getSharedPreferences("PREF_VERSIONNIG", Context.MODE_PRIVATE).edit().putString("PREF_VERSIONNIG_LAST_STATE", versionState).apply();
	}
}
