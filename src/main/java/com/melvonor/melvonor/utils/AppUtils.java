package com.melvonor.melvonor.utils;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.res.Resources;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.BackgroundColorSpan;
import android.text.style.URLSpan;
import android.text.util.Linkify;
import android.util.Log;
import android.util.TypedValue;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;
import androidx.core.text.HtmlCompat;
import androidx.fragment.app.Fragment;

import com.melvonor.melvonor.utils.html.HtmlImageGetter;
import com.melvonor.appschov2.escrennes.R;

import java.io.File;
import java.util.Locale;

import okhttp3.CacheControl;
import okhttp3.Interceptor;
import okhttp3.Request;

/**
 * Shared constants (row view types, list load states) and static helpers.
 */
public final class AppUtils {

    /** Row view types: data row, text status row, card status row. */
    public static final int VIEW_TYPE_ITEM = 1;
    public static final int VIEW_TYPE_STATUS_TEXT = 2;
    public static final int VIEW_TYPE_STATUS_CARD = 3;

    /** List load states: offline with cached data, empty list, cached data with an update date. */
    public static final int OFFLINE_STATE = -1;
    public static final int EMPTY_STATE = -2;
    public static final int CACHED_STATE = -3;

    /** Notification center row view types. */
    public static final int TYPE_DATA = 0;
    public static final int RESPONSE_NULL = 1;

    private AppUtils() {
    }

    public static Spanned toSpanned(Context context, String html) {
        // Images in the html are fetched through HtmlImageGetter. The null tag handler leaves
        // unknown tags with the default handling.
        return HtmlCompat.fromHtml(html, HtmlCompat.FROM_HTML_MODE_LEGACY, new HtmlImageGetter(), null);
    }

    /**
     * Html text with Linkify links added; the html's own links are kept, which Linkify would drop.
     */
    public static CharSequence fromHtmlLinkified(String html, int linkifyMask) {
        SpannableString text = new SpannableString(HtmlCompat.fromHtml(html, HtmlCompat.FROM_HTML_MODE_LEGACY));
        URLSpan[] htmlLinks = text.getSpans(0, text.length(), URLSpan.class);
        // Linkify removes existing URLSpans, so each html link's range is saved before addLinks
        // and the same span is put back afterwards.
        int[][] ranges = new int[htmlLinks.length][];
        for (int i = 0; i < htmlLinks.length; i++) {
            ranges[i] = new int[]{text.getSpanStart(htmlLinks[i]), text.getSpanEnd(htmlLinks[i])};
        }
        Linkify.addLinks(text, linkifyMask);
        for (int i = 0; i < htmlLinks.length; i++) {
            // The html link goes back on its original range, even where Linkify found a link in
            // the same text.
            text.setSpan(htmlLinks[i], ranges[i][0], ranges[i][1], Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        return text;
    }

    public static float dpToPx(Resources resources, float dp) {
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, resources.getDisplayMetrics());
    }

    public static float spToPx(Resources resources, float sp) {
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, sp, resources.getDisplayMetrics());
    }

    /**
     * @return the resource id (e.g. a color resource) the theme attribute points to
     */
    public static int resolveThemeColor(Context context, int attr) {
        TypedValue value = new TypedValue();
        context.getTheme().resolveAttribute(attr, value, true);
        // This is 0 when the attribute holds a literal value rather than a reference. getColor(0)
        // in highlightMatches then throws, so the attribute must point to a colour resource.
        return value.resourceId;
    }

    public static int getAttrResId(Context context, int attr) {
        return resolveThemeColor(context, attr);
    }

    /**
     * A single-section screen has no tabs: hides the tab bar wrapper (AppBarHelper shows it again).
     */
    public static void configureToolbar(Fragment fragment) {
        // An activity without this view is left as it is.
        View toolbarWrapper = fragment.requireActivity().findViewById(R.id.toolbar_wrapper);
        if (toolbarWrapper != null) {
            toolbarWrapper.setVisibility(View.GONE);
        }
    }

    /**
     * @return the visible fragment of the activity (the current page when in a pager), or null
     */
    public static Fragment findVisibleFragment(AppCompatActivity activity) {
        for (Fragment fragment : activity.getSupportFragmentManager().getFragments()) {
            // Pager pages that are off screen can still be visible views, but their user visible
            // hint is false. The first match, in the manager's order, is returned.
            if (fragment.isVisible() && fragment.getUserVisibleHint()) {
                return fragment;
            }
        }
        return null;
    }

    public static Activity getActivity(Context context) {
        // Unwraps layers such as a ContextThemeWrapper around an activity. Application and service
        // contexts end at a base context that is not a wrapper, which gives null.
        while (context instanceof ContextWrapper) {
            if (context instanceof Activity) {
                return (Activity) context;
            }
            context = ((ContextWrapper) context).getBaseContext();
        }
        return null;
    }

    public static okhttp3.OkHttpClient createHttpClient(Context context) {
        return HttpClients.createAppClient(context, "messaging");
    }

    /**
     * Without a network the request is answered from the HTTP cache, however old the entry.
     */
    public static Interceptor createStaleInterceptor(Context context) {
        return chain -> {
            Request request = chain.request();
            if (!HttpClients.isNetworkAvailable(context)) {
                // With no cached entry, FORCE_CACHE makes OkHttp answer 504 without touching the
                // network.
                request = request.newBuilder().cacheControl(CacheControl.FORCE_CACHE).build();
            }
            return chain.proceed(request);
        };
    }

    /**
     * Drops request headers with an empty value (unset session values).
     */
    public static Interceptor createHeaderSanitizer() {
        return chain -> {
            Request request = chain.request();
            Request.Builder builder = request.newBuilder();
            for (String name : request.headers().names()) {
                // header() reads the last value, but removeHeader drops every value of that name.
                // A name whose last value is empty loses all its values.
                if (request.header(name).isEmpty()) {
                    builder.removeHeader(name);
                }
            }
            return chain.proceed(builder.build());
        };
    }

    public static Interceptor createLoggingInterceptor() {
        return chain -> {
            Request request = chain.request();
            okhttp3.Response response = chain.proceed(request);
            Log.d("HttpClients", request.method() + " " + request.url() + " -> " + response.code()
                    + (response.cacheResponse() != null ? " (cache)" : ""));
            return response;
        };
    }

    public static boolean deleteRecursively(File file) {
        // listFiles() is null for a plain file or an unreadable directory. Failures on children
        // are ignored, and the result reflects only this file's delete, which fails if a child
        // remains.
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                deleteRecursively(child);
            }
        }
        return file.delete();
    }

    /**
     * Sets each text on its view (views may be null), with every case-insensitive occurrence of
     * query highlighted in the theme's accent colour.
     */
    public static void highlightMatches(Context context, TextView titleView, TextView contentView, TextView otherView,
                                        String query, String title, String content, String other) {
        int color = ContextCompat.getColor(context, resolveThemeColor(context, com.google.android.material.R.attr.colorAccent));
        TextView[] views = {titleView, contentView, otherView};
        String[] texts = {title, content, other};
        String needle = query.toLowerCase(Locale.getDefault());
        for (int i = 0; i < views.length; i++) {
            // A null view or text is skipped and the view keeps its current text.
            if (views[i] == null || texts[i] == null) {
                continue;
            }
            SpannableString text = new SpannableString(texts[i]);
            String haystack = texts[i].toLowerCase(Locale.getDefault());
            // The empty-needle check stops the loop; otherwise indexOf("") would match at the same
            // index forever. Searching resumes after each match, so "aa" in "aaaa" highlights 0
            // and 2.
            for (int start = haystack.indexOf(needle); !needle.isEmpty() && start >= 0;
                 start = haystack.indexOf(needle, start + needle.length())) {
                text.setSpan(new BackgroundColorSpan(color), start, start + needle.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
            views[i].setText(text);
        }
    }

    public static String toTitleCase(String text) {
        StringBuilder result = new StringBuilder(text.length());
        boolean wordStart = true;
        for (char c : text.toCharArray()) {
            // Only the first character and characters after whitespace change case. "hello wORLD"
            // becomes "Hello WORLD".
            result.append(wordStart ? Character.toTitleCase(c) : c);
            wordStart = Character.isWhitespace(c);
        }
        return result.toString();
    }
}
