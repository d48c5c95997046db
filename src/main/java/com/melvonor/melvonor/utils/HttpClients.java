/*
 * Builds OkHttp clients from one recipe: 15-second connect, read and write timeouts, a disk cache
 * in a named subdirectory of the context's cache dir sized by Config, three application
 * interceptors and an authenticator. The two factories differ only in where they get the Config.
 * The remaining helpers check connectivity, clear notifications together with scheduled jobs, and
 * fetch the offline message.
 */
package com.melvonor.melvonor.utils;

import android.app.NotificationManager;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkCapabilities;
import android.net.NetworkInfo;
import android.os.Build;

import com.melvonor.melvonor.jobs.JobSchedule;
import com.melvonor.melvonor.login.utils.MelvonorAuthenticator;
import com.melvonor.melvonor.utils.config.Config;
import com.melvonor.appschov2.escrennes.R;

import java.io.File;
import java.util.concurrent.TimeUnit;

import okhttp3.Cache;
import okhttp3.OkHttpClient;

public class HttpClients {

    /**
     * Overwritten by each factory call, so it holds the builder of the most recently created
     * client and is shared by every caller.
     */
    public static OkHttpClient.Builder clientBuilder;

    /**
     * Create Okhttp Client with a disk cache, interceptors and authenticator
     *
     * @param context Context that is itself the Config application
     * @param dirName Name of the cache directory
     * @return OkHttp Client
     */
    public static OkHttpClient createClient(Context context, String dirName) {
        clientBuilder = new OkHttpClient.Builder()
                .connectTimeout(15, TimeUnit.SECONDS)
                .readTimeout(15, TimeUnit.SECONDS)
                .writeTimeout(15, TimeUnit.SECONDS);

        // The passed context must itself implement Config, or this cast throws ClassCastException;
        // createAppClient casts the application context instead.
        Config configSettings = (Config) context;
        File dir = new File(context.getCacheDir(), dirName);
        Cache cache = new Cache(dir, configSettings.getMaxCacheSize());

        // Interceptors run in the order they are added, so the stale interceptor and the header
        // sanitizer act on a request before the logging interceptor sees it. OkHttp consults the
        // authenticator when a response demands authentication.
        return clientBuilder
                .cache(cache)
                .addInterceptor(AppUtils.createStaleInterceptor(context))
                .addInterceptor(AppUtils.createHeaderSanitizer())
                .addInterceptor(AppUtils.createLoggingInterceptor())
                .authenticator(MelvonorAuthenticator.Companion.create(context, true))
                .build();
    }

    /**
     * Create Okhttp Client with application context
     *
     * @param context Context whose application is the Config
     * @param dirName Name of the cache directory
     * @return OkHttp Client
     */
    public static OkHttpClient createAppClient(Context context, String dirName) {
        clientBuilder = new OkHttpClient.Builder()
                .connectTimeout(15, TimeUnit.SECONDS)
                .readTimeout(15, TimeUnit.SECONDS)
                .writeTimeout(15, TimeUnit.SECONDS);

        Config configSettings = (Config) context.getApplicationContext();
        File dir = new File(context.getCacheDir(), dirName);
        Cache cache = new Cache(dir, configSettings.getMaxCacheSize());

        return clientBuilder
                .cache(cache)
                .addInterceptor(AppUtils.createStaleInterceptor(context))
                .addInterceptor(AppUtils.createHeaderSanitizer())
                .addInterceptor(AppUtils.createLoggingInterceptor())
                .authenticator(MelvonorAuthenticator.Companion.create(context, true))
                .build();
    }

    /**
     * Returns false when the connectivity service is missing or no network is active.
     */
    public static boolean isNetworkAvailable(Context context) {
        ConnectivityManager connectivityManager = (ConnectivityManager)
                context.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (connectivityManager != null) {
            // From API 23, the active network counts only if it has a Wi-Fi, cellular or Ethernet
            // transport; any other transport yields false.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                final Network network = connectivityManager.getActiveNetwork();
                if (network != null) {
                    NetworkCapabilities nc = connectivityManager.getNetworkCapabilities(network);
                    return nc != null && (
                            nc.hasTransport(NetworkCapabilities.TRANSPORT_WIFI)
                                    || nc.hasTransport(NetworkCapabilities.TRANSPORT_CELLULAR)
                                    || nc.hasTransport(NetworkCapabilities.TRANSPORT_ETHERNET)
                    );
                }
            } else {
                // Older devices use NetworkInfo, which also counts a network that is still
                // connecting.
                NetworkInfo activeNetwork = connectivityManager.getActiveNetworkInfo();
                if (activeNetwork != null) {
                    return activeNetwork.isConnectedOrConnecting();
                }
            }
        }
        return false;
    }

    /**
     * Cancels every notification this app has posted, then cancels the scheduled jobs through
     * JobSchedule.
     */
    public static void clearNotifications(Context context) {
        NotificationManager notificationManager = (NotificationManager)
                context.getSystemService(Context.NOTIFICATION_SERVICE);
        notificationManager.cancelAll();
        JobSchedule.cancelJobs(context);
    }

    /**
     * Return message to use when no internet connection provided
     *
     * @return String
     */
    public static String getNoInternetMessage(Context context) {
        return context.getString(R.string.no_internet);
    }
}
