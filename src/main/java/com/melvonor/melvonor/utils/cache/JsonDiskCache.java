/*
 * Stores Gson-serialized objects as strings in a DiskLruCache directory under the app's cache
 * directory and reads them back as typed objects. Each read or write opens the cache with the
 * current app version, the value count and the maximum size from the application's Config. It then
 * works on the last value slot of one entry and closes the cache again, so setAppVersion and
 * configure only take effect if called before the read or write. fetchCachedJson reads an entry
 * stored under an OkHttp URL key, and deleteCacheFiles removes cache-directory files by name.
 */
package com.melvonor.melvonor.utils.cache;

import android.content.Context;

import com.melvonor.melvonor.utils.AppUtils;
import com.melvonor.melvonor.utils.config.Config;
import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonIOException;
import com.google.gson.JsonSyntaxException;
import com.jakewharton.disklrucache.DiskLruCache;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Type;
import java.util.Locale;

import okhttp3.Cache;
import okhttp3.HttpUrl;

public class JsonDiskCache {

    /**
     * Gives the cache directory and the application object, which must be a Config because every
     * open casts it.
     */
    private final transient Context context;
    private final transient File cacheFile;
    private transient boolean flushOnRead;
    private transient Gson gson;
    /**
     * Number of values per entry; reads and writes use index valueCount - 1, the last one, so with
     * 2 the JSON sits at index 1.
     */
    private transient int valueCount = 1;
    private transient int appVersion = 1;

    public JsonDiskCache(final Context context, final String cacheName, final boolean lruCache) {
        this(context, cacheName, lruCache, new Gson());
    }

    public static void deleteCacheFiles(final Context context, final String startsWith) {
        // Matches any file whose name contains the given text anywhere, not only at its start;
        // listFiles returns null when the directory cannot be listed, which the check below
        // covers.
        File[] cacheFiles = context.getCacheDir().listFiles(pathname -> pathname.getName().contains(startsWith));

        if (cacheFiles != null) {
            for (File file : cacheFiles) {
                discardEntry(file.getName(), AppUtils.deleteRecursively(file));
            }
        }
    }

    public JsonDiskCache(final Context context, final String cacheName, final boolean lruCache, final Gson gson) {
        this.context = context;
        // With lruCache the name gets a "lruCache_" prefix; the leading slash stays inside the
        // cache directory because File(parent, child) resolves the child under parent.
        String cacheCustomName = (lruCache ? "/lruCache_" : "") + cacheName;
        final int limitStringLength = 120;
        // Names longer than 120 characters, prefix included, keep their first 119, so a
        // 130-character name becomes 119 characters and two long names sharing those characters
        // use the same directory.
        this.cacheFile = new File(context.getCacheDir(), cacheCustomName.length() > limitStringLength ?
                cacheCustomName.substring(0, limitStringLength - 1) :
                cacheCustomName);

        this.gson = gson;
    }

    public static String fetchCachedJson(final Context context,
                                         final HttpUrl url,
                                         final String cacheDirectory) {
        try {
            JsonDiskCache jsonDiskCache = new JsonDiskCache(context, cacheDirectory, false);
            // Version 201105 with two values per entry matches the journal header OkHttp's Cache
            // writes, and the key comes from Cache.key(url), so read takes the second value of
            // OkHttp's entry.
            jsonDiskCache.setAppVersion(201105);
            jsonDiskCache.configure(2, true);
            // A missing or unparsable entry makes read return null, so toString throws
            // NullPointerException, which the catch turns into a null result like an I/O error.
            return jsonDiskCache.read(Cache.key(url), JsonElement.class).toString();
        } catch (final IOException | NullPointerException e) {
            e.printStackTrace();
            return null;
        }
    }

    @SuppressWarnings("SameParameterValue")
    public JsonDiskCache setAppVersion(final int appVersion) {
        this.appVersion = appVersion;
        return this;
    }

    public JsonDiskCache configure(final int valueCount, final boolean flushOnRead) {
        this.valueCount = valueCount;
        this.flushOnRead = flushOnRead;
        return this;
    }

    public <T> T read(String key, final Class<T> type) throws IOException {
        // DiskLruCache checks the app version and value count against its journal header, so they
        // must equal the values the entries were written with or those entries are not found.
        DiskLruCache cache = DiskLruCache
                .open(cacheFile,
                        appVersion,
                        valueCount,
                        ((Config) context.getApplicationContext()).getMaxCacheSize());
        if (flushOnRead) {
            cache.flush();
        }

        // Keys are lowercased in read and write alike, so "UserList" and "userlist" reach the same
        // entry; DiskLruCache only accepts lowercase letters, digits, "_" and "-" in keys.
        DiskLruCache.Snapshot snapshot = cache.get(key.toLowerCase(Locale.getDefault()));
        // A miss yields the empty string, which Gson turns into null instead of throwing, so a
        // missing key returns null.
        String json = snapshot != null ? snapshot.getString(valueCount - 1) : "";
        T object = null;
        try {
            object = gson.fromJson(json, type);
        } catch (JsonSyntaxException | JsonIOException e) {
            e.printStackTrace();
        }
        cache.close();
        return object;
    }

    /**
     * Same steps as the Class overload, for generic types such as those built with a TypeToken.
     */
    public <T> T read(String key, final Type type) throws IOException {
        DiskLruCache cache = DiskLruCache
                .open(cacheFile,
                        appVersion,
                        valueCount,
                        ((Config) context.getApplicationContext()).getMaxCacheSize());
        if (flushOnRead) {
            cache.flush();
        }

        DiskLruCache.Snapshot snapshot = cache.get(key.toLowerCase(Locale.getDefault()));
        String json = snapshot != null ? snapshot.getString(valueCount - 1) : "";
        T object = null;
        try {
            object = gson.fromJson(json, type);
        } catch (JsonSyntaxException | JsonIOException e) {
            e.printStackTrace();
        }
        cache.close();
        return object;
    }

    public void write(final String key, Object data) throws IOException {
        write(key, data, null, false);
    }

    /**
     * With type null Gson serializes by the runtime class of data; a given type, for example a
     * List of items, decides which fields are written.
     */
    public void write(final String key, Object data, final Type type, boolean asTree) throws IOException {
        DiskLruCache cache = DiskLruCache.open(cacheFile,
                appVersion,
                valueCount,
                ((Config) context.getApplicationContext()).getMaxCacheSize());
        DiskLruCache.Editor cacheEditor = cache.edit(key.toLowerCase(Locale.getDefault()));

        // Serialize either through a JSON tree or directly to a JSON string
        String json = asTree
                ? type != null ? gson.toJsonTree(data, type).toString() : gson.toJsonTree(data).toString()
                : type != null ? gson.toJson(data, type) : gson.toJson(data);

        try {
            // Writes the last slot, the same one read takes; close in finally runs even when set
            // or commit throws.
            cacheEditor.set(valueCount - 1, json);
            cacheEditor.commit();
        } finally {
            cache.close();
        }
    }

    private static void discardEntry(final String name, final boolean deleteResult) {
    }
}
