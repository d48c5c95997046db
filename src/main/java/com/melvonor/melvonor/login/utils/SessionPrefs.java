/*
 * Static helpers around four private SharedPreferences files: PREF_LOGIN for credentials and
 * tokens, PREF_USER for profile and whoami fields, PREF_FCM for push-topic groups and followed
 * knowledge bases, and CGU for a stored version code. Each getter returns "" when its key was
 * never written, except the version code, which returns Integer.MIN_VALUE. Each writer uses apply,
 * so later reads see the new value at once while the disk write runs in the background. The group
 * helpers also drive Firebase topic subscriptions, and the clear helpers wipe whole files rather
 * than single keys.
 */
package com.melvonor.melvonor.login.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import androidx.collection.ArraySet;

import com.melvonor.melvonor.utils.AppUtils;
import com.melvonor.melvonor.utils.config.EndpointsConfig;
import com.bumptech.glide.Glide;
import com.google.firebase.messaging.FirebaseMessaging;

import java.io.File;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Set;

public class SessionPrefs {

    /**
     * Stores the login name and the password together in PREF_LOGIN with one apply; getLogin and
     * getPassword read them back.
     */
    public static void saveCredentials(Context context, String login, String password) {
        SharedPreferences prefs = context.getSharedPreferences("PREF_LOGIN", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();

        editor.putString("PREF_LOGIN_LOGIN", login);
        editor.putString("PREF_LOGIN_PASSWORD", password);
        editor.apply();
    }

    public static void saveLoginId(Context context, String id) {
        SharedPreferences prefs = context.getSharedPreferences("PREF_LOGIN", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();

        editor.putString("PREF_LOGIN_ID", id);
        editor.apply();
    }

    public static void saveLoginToken(Context context, String token) {
        SharedPreferences prefs = context.getSharedPreferences("PREF_LOGIN", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();

        editor.putString("PREF_LOGIN_TOKEN", token);
        editor.apply();
    }

    /**
     * Profile fields go to PREF_USER, which clearUser wipes without touching the credentials in
     * PREF_LOGIN.
     */
    public static void saveUserProfile(Context context, String firstname, String lastname, String program, String picture) {
        SharedPreferences prefs = context.getSharedPreferences("PREF_USER", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();

        editor.putString("PREF_USER_FIRSTNAME", firstname);
        editor.putString("PREF_USER_LASTNAME", lastname);
        editor.putString("PREF_USER_PROGRAM", program);
        editor.putString("PREF_USER_PICTURE", picture);
        editor.apply();
    }

    public static String getLogin(Context context) {
        SharedPreferences prefs = context.getSharedPreferences("PREF_LOGIN", Context.MODE_PRIVATE);
        return prefs.getString("PREF_LOGIN_LOGIN", "");
    }

    public static String getLoginId(Context context) {
        SharedPreferences prefs = context.getSharedPreferences("PREF_LOGIN", Context.MODE_PRIVATE);
        return prefs.getString("PREF_LOGIN_ID", "");
    }

    public static String getLoginToken(Context context, String unused) {
        SharedPreferences prefs = context.getSharedPreferences("PREF_LOGIN", Context.MODE_PRIVATE);
        // Falls back to PREF_LOGIN_OAUTH_ACCESS_TOKEN only when PREF_LOGIN_TOKEN is absent; a
        // stored empty token returns "" with no fallback. Example: with only the oauth key set to
        // x, this returns x.
        return prefs.getString("PREF_LOGIN_TOKEN", prefs.getString("PREF_LOGIN_OAUTH_ACCESS_TOKEN", ""));
    }

    public static String getFirstname(Context context) {
        SharedPreferences prefs = context.getSharedPreferences("PREF_USER", Context.MODE_PRIVATE);
        return prefs.getString("PREF_USER_FIRSTNAME", "");
    }

    public static String getLastname(Context context) {
        SharedPreferences prefs = context.getSharedPreferences("PREF_USER", Context.MODE_PRIVATE);
        return prefs.getString("PREF_USER_LASTNAME", "");
    }

    public static String getProgram(Context context) {
        SharedPreferences prefs = context.getSharedPreferences("PREF_USER", Context.MODE_PRIVATE);
        return prefs.getString("PREF_USER_PROGRAM", "");
    }

    public static String getPicture(Context context) {
        SharedPreferences prefs = context.getSharedPreferences("PREF_USER", Context.MODE_PRIVATE);
        return prefs.getString("PREF_USER_PICTURE", "");
    }

    public static String getPassword(Context context) {
        SharedPreferences prefs = context.getSharedPreferences("PREF_LOGIN", Context.MODE_PRIVATE);
        return prefs.getString("PREF_LOGIN_PASSWORD", "");
    }

    /**
     * Nothing in this class writes PREF_USER_PROMOTION, so this returns "" unless it is stored
     * from elsewhere.
     */
    public static String getPromotion(Context context) {
        SharedPreferences prefs = context.getSharedPreferences("PREF_USER", Context.MODE_PRIVATE);
        return prefs.getString("PREF_USER_PROMOTION", "");
    }

    /**
     * The id token lives in PREF_USER, not PREF_LOGIN, so clearUser removes it while clearLogin
     * keeps it.
     */
    public static void saveIdToken(Context context, String token) {
        SharedPreferences prefs = context.getSharedPreferences("PREF_USER", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();

        editor.putString("PREF_USER_ID_TOKEN", token);
        editor.apply();
    }

    public static String getIdToken(Context context) {
        SharedPreferences prefs = context.getSharedPreferences("PREF_USER", Context.MODE_PRIVATE);
        return prefs.getString("PREF_USER_ID_TOKEN", "");
    }

    public static void saveCampus(Context context, String campus) {
        SharedPreferences prefs = context.getSharedPreferences("PREF_USER", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();

        editor.putString("PREF_USER_CAMPUS", campus);
        editor.apply();
    }

    public static String getCampus(Context context) {
        SharedPreferences prefs = context.getSharedPreferences("PREF_USER", Context.MODE_PRIVATE);
        return prefs.getString("PREF_USER_CAMPUS", "");
    }

    public static void saveSchool(Context context, String school) {
        SharedPreferences prefs = context.getSharedPreferences("PREF_USER", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();

        editor.putString("PREF_USER_SCHOOL", school);
        editor.apply();
    }

    public static String getSchool(Context context) {
        SharedPreferences prefs = context.getSharedPreferences("PREF_USER", Context.MODE_PRIVATE);
        return prefs.getString("PREF_USER_SCHOOL", "");
    }

    public static void saveServerId(Context context, String serverId) {
        SharedPreferences prefs = context.getSharedPreferences("PREF_USER", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();

        editor.putString("PREF_USER_SERVER_ID", serverId);
        editor.apply();
    }

    public static String getServerId(Context context) {
        SharedPreferences prefs = context.getSharedPreferences("PREF_USER", Context.MODE_PRIVATE);
        return prefs.getString("PREF_USER_SERVER_ID", "");
    }

    public static boolean isLoggedIn(Context context) {
        // Logged in means a first name or a login token is stored; clearing only one of PREF_USER
        // or PREF_LOGIN can leave this true. Example: an empty first name with token t gives true.
        return !getFirstname(context).isEmpty() || !getLoginToken(context, null).isEmpty();
    }

    /**
     * Saves the set first so unsubscribeGroups can later find the same topics, then subscribes to
     * each topic named by the fixed prefix plus the group. Example: {all, x} subscribes to
     * prefix+all and prefix+x.
     */
    public static void subscribeGroups(Context context, Set<String> groups) {
        SharedPreferences prefs = context.getSharedPreferences("PREF_FCM", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();

        editor.putStringSet("PREF_FCM_GROUPS", groups);
        editor.apply();

        for (String group : groups) {
            FirebaseMessaging.getInstance().subscribeToTopic("android-escrennes-" + group);
        }
    }

    public static void unsubscribeGroups(Context context) {
        SharedPreferences prefs = context.getSharedPreferences("PREF_FCM", Context.MODE_PRIVATE);
        // The default is an empty ArraySet, so on a first login the loop does nothing.
        final Set<String> groups = prefs.getStringSet("PREF_FCM_GROUPS", new ArraySet<>(0));

        for (String group : groups) {
            FirebaseMessaging.getInstance().unsubscribeFromTopic("android-escrennes-" + group);
        }
        // clear() removes every key in PREF_FCM: the stored groups and also the followed knowledge
        // bases that saveKnowledgeBase keeps there.
        prefs.edit().clear().apply();
    }

    public static void saveKnowledgeBase(Context context, String id, boolean followed) {
        SharedPreferences prefs = context.getSharedPreferences("PREF_FCM", Context.MODE_PRIVATE);
        // Copies the set because the instance returned by getStringSet must not be modified.
        // Adding an id already present, or removing one that is absent, leaves the set unchanged.
        // Example: {a} with b followed becomes {a, b}.
        Set<String> ids = new HashSet<>(prefs.getStringSet("PREF_FCM_KNOWLEDGEBASE", new HashSet<>()));
        if (followed) {
            ids.add(id);
        } else {
            ids.remove(id);
        }
        prefs.edit().putStringSet("PREF_FCM_KNOWLEDGEBASE", ids).apply();
    }

    public static String getKnowledgeBases(Context context) {
        SharedPreferences prefs = context.getSharedPreferences("PREF_FCM", Context.MODE_PRIVATE);
        // Joins the ids with commas in the set's iteration order, which is unspecified; no ids
        // gives "". Example: {a, b} can give a,b or b,a.
        return TextUtils.join(",", new ArrayList(prefs.getStringSet("PREF_FCM_KNOWLEDGEBASE", new HashSet())));
    }

    public static void clearUser(Context context) {
        SharedPreferences prefs = context.getSharedPreferences("PREF_USER", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        editor.clear();
        editor.apply();
    }

    public static void clearLogin(Context context) {
        SharedPreferences prefs = context.getSharedPreferences("PREF_LOGIN", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        editor.clear();
        editor.apply();
    }

    public static void clearAppData(Context context) {
        // Clearing CGU also drops VERSION_CODE, so getVersionCode returns Integer.MIN_VALUE
        // afterwards.
        SharedPreferences prefsCgu = context.getSharedPreferences("CGU", 0);
        prefsCgu.edit().clear().apply();

        // Clear Glide
        new Thread(() -> {
            // Glide's disk cache must be cleared off the main thread, hence the separate thread;
            // the clearing may still be running when this method returns.
            Glide.get(context).clearDiskCache();
        }).start();

        // Delete Cache
        final File[] files = context.getApplicationContext().getCacheDir().listFiles((fileCache) -> {
            // Keeps only cache entries named after a configured endpoint; other cache files stay.
            return EndpointsConfig.getEndpointNames().contains(fileCache.getName());
        });

        for (File cacheDir : files) {
            // Deletes each matched entry together with all its contents.
            AppUtils.deleteRecursively(cacheDir);
        }
    }

    public static void saveVersionCode(Context context, int versionCode) {
        // Mode 0 is MODE_PRIVATE, matching the other files.
        SharedPreferences prefs = context.getSharedPreferences("CGU", 0);
        SharedPreferences.Editor editor = prefs.edit();

        editor.putInt("VERSION_CODE", versionCode);
        editor.apply();
    }

    public static int getVersionCode(Context context) {
        SharedPreferences prefs = context.getSharedPreferences("CGU", 0);
        // Integer.MIN_VALUE marks a version that was never saved, so any real version code
        // compares greater than it.
        return prefs.getInt("VERSION_CODE", Integer.MIN_VALUE);
    }

}
