/*
 * Binds a list of TwitterResponse entries to RecyclerView rows, picking one of three row kinds
 * from loadState and position: a tweet row, a text status row or a status card. onCreateViewHolder
 * inflates a layout per view type, and onBindViewHolder fills it. For tweet rows, the list index
 * is moved down by one whenever loadState is non-zero. setData swaps the list along with a search
 * term; a non-empty term sends titles and content through AppUtils.highlightMatches. Content gets
 * mention, hashtag and web links via Linkify, and applyUrlClickHandler then swaps the resulting
 * URLSpans for ClickableLinkSpan objects built on the Activity context.
 */
package com.melvonor.melvonor.endpoint.twitter.adapter;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.os.Build;
import android.text.SpannableString;
import android.text.style.URLSpan;
import android.text.util.Linkify;
import android.util.Patterns;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.URLUtil;

import androidx.appcompat.widget.AppCompatTextView;
import androidx.recyclerview.widget.RecyclerView;

import com.melvonor.melvonor.utils.AppUtils;
import com.melvonor.melvonor.utils.HttpClients;
import com.melvonor.melvonor.utils.ClickableLinkSpan;
import com.melvonor.melvonor.utils.image.glide.ImageLoader;
import com.melvonor.melvonor.utils.viewholder.InternetCardHolder;
import com.melvonor.melvonor.utils.viewholder.InternetTextHolder;
import com.melvonor.appschov2.escrennes.R;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Adapter for the feed list. A non-zero loadState adds one row to the item count. Which row is
 * the header, and whether every row is a failure message, depends on the value of loadState.
 */
public class TwitterAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Used for image loading, string resources and AppUtils calls. It is also cast to Activity in
     * applyUrlClickHandler, so click spans are only swapped in when it is an Activity.
     */
    private final Context context;
    /**
     * Shared parser for the lastUpdate constructor argument and every item's start value; input
     * must match this pattern, including a trailing numeric zone offset such as +0000, or parse
     * throws ParseException.
     */
    private final SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss Z", Locale.getDefault());
    private List<TwitterResponse> responses;
    /**
     * Zero means a plain list with no status row; it is compared against the AppUtils state
     * constants with equals.
     */
    private Integer loadState = 0;
    /**
     * Set only by the four-argument constructor, either as a short day-and-month display form or
     * as the raw input when parsing fails.
     */
    private String lastUpdate;
    /**
     * Empty means plain binding; any other value switches titled rows to
     * AppUtils.highlightMatches.
     */
    private String highlight = "";

    /**
     * Constructor
     *
     * @param responses {@link List<TwitterResponse>} list of the twitters
     * @param context   Context of the app
     */
    public TwitterAdapter(List<TwitterResponse> responses, Context context) {
        this.responses = responses;
        this.context = context;
    }

    /**
     * Constructor
     *
     * @param responses    {@link List<TwitterResponse>} list of the twitters
     * @param context      Context of the app
     * @param loadState    the load state
     * @param lastUpdate   the last update
     */
    public TwitterAdapter(List<TwitterResponse> responses, Context context, Integer loadState, String lastUpdate) {
        this.responses = responses;
        this.context = context;
        this.loadState = loadState;
        // Parses the full timestamp and reformats it as day number plus abbreviated month; on
        // ParseException the raw string is kept so the status rows still have text to show.
        try {
            Date date = dateFormat.parse(lastUpdate);
            SimpleDateFormat displayFormat = new SimpleDateFormat("d MMM", Locale.getDefault());
            this.lastUpdate = displayFormat.format(date);
        } catch (ParseException e) {
            this.lastUpdate = lastUpdate;
        }
    }

    /**
     * Replaces the list and highlight term, then rebinds every row; loadState is left as is, so
     * the status-row offset still applies.
     */
    public void setData(List<TwitterResponse> responses, String highlight) {
        this.responses = responses;
        this.highlight = highlight;
        notifyDataSetChanged();
    }

    /**
     * The two status view types get their own holder classes; any other viewType falls through to
     * the tweet row layout.
     */
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        View v;

        if (viewType == AppUtils.VIEW_TYPE_STATUS_TEXT) {
            v = LayoutInflater.from(parent.getContext()).inflate(R.layout.row_internet_failure, parent, false);
            return new InternetTextHolder(v);
        }

        if (viewType == AppUtils.VIEW_TYPE_STATUS_CARD) {
            v = LayoutInflater.from(parent.getContext()).inflate(R.layout.row_internet_card_failure, parent, false);
            return new InternetCardHolder(v);
        }

        v = LayoutInflater.from(parent.getContext()).inflate(R.layout.row_twitter_item, parent, false);
        return new TwitterViewHolder(v);
    }

    /**
     * Casts the text to SpannableString; if the text is another Spanned type, or context is not an
     * Activity, the ClassCastException is swallowed and the plain URLSpans stay in place.
     */
    private void applyUrlClickHandler(AppCompatTextView tv) {
        try {
            // Extract spans from text
            final SpannableString text = (SpannableString) tv.getText();
            final URLSpan[] spans = text.getSpans(0, text.length(), URLSpan.class);

            // Replace each URL span with a clickable link span
            for (URLSpan span : spans) {
                // Start and end are read before removeSpan, because a removed span no longer
                // reports its range; the replacement then covers exactly the same characters.
                int start = text.getSpanStart(span);
                int end = text.getSpanEnd(span);
                text.removeSpan(span);
                text.setSpan(new ClickableLinkSpan(span.getURL(), ((Activity) context)), start, end, 0);
            }
        } catch (final ClassCastException ignored) {

        }
    }

    @Override
    @TargetApi(Build.VERSION_CODES.N)
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, int position) {

        if (getItemViewType(position) == AppUtils.VIEW_TYPE_ITEM) {

            // Adapter position 0 is the status row when loadState is non-zero, so list entries
            // start at position 1; for example, with OFFLINE_STATE, position 1 binds
            // responses.get(0).
            if (loadState != 0) {
                position = position - 1;
            }

            TwitterViewHolder twitterViewHolder = (TwitterViewHolder) holder;

            // getPicture returns "" for null, so a missing picture also lands here. Visibility is
            // set on every path because recycled holders keep the previous row's state.
            if(responses.get(position).getPicture().equals("")){
                twitterViewHolder.getPictureView().setVisibility(View.GONE);
            }else{
                // Only a string URLUtil accepts as a valid URL is loaded, with the placeholder
                // drawable shown until the image arrives; anything else hides the image.
                if (!responses.get(position).getPicture().isEmpty() && URLUtil.isValidUrl(responses.get(position).getPicture())) {
                    twitterViewHolder.getPictureView().setVisibility(View.VISIBLE);
                    ImageLoader imageLoader = new ImageLoader(context, responses.get(position).getPicture());
                    imageLoader.loadWithPlaceholder(twitterViewHolder.getPictureView(), R.drawable.placeholder);
                } else {
                    twitterViewHolder.getPictureView().setVisibility(View.GONE);
                }
            }


            twitterViewHolder.getTypeView().setText(responses.get(position).getType());
            // The tweet URL is kept in a hidden view so TwitterViewHolder.onClick can read it back
            // to build the link it opens.
            twitterViewHolder.getUrlView().setText(responses.get(position).getUrl());
            twitterViewHolder.getUrlView().setVisibility(View.GONE);

            if (!responses.get(position).getEntityUrl().isEmpty()) {
                String entityUrl = responses.get(position).getEntityUrl();
                twitterViewHolder.getEntityUrlView().setText(entityUrl);
                twitterViewHolder.getEntityUrlView().setVisibility(View.VISIBLE);
                AppCompatTextView view = twitterViewHolder.getEntityUrlView();
                // The transform filter returns the matched text unchanged, so each link target is
                // exactly the URL as written.
                Linkify.addLinks(view, Patterns.WEB_URL, null, null, (match, url) -> match.group());
                applyUrlClickHandler(view);
            }else{
                twitterViewHolder.getEntityUrlView().setVisibility(View.GONE);
            }

            if (responses.get(position).getTitle().isEmpty()) {
                twitterViewHolder.getTitleView().setVisibility(View.GONE);
                // With no title, only the content is bound here; its visibility is decided later,
                // in the content block.
                twitterViewHolder.getContentView().setText(AppUtils.toSpanned(context, responses.get(position).getContent()));
            } else {

                if (highlight.isEmpty()) {
                    twitterViewHolder.getTitleView().setText(AppUtils.toSpanned(context, responses.get(position).getTitle()));
                    // Content is only set when non-empty; an empty content view is hidden further
                    // down, so its old text is never shown.
                    if (!responses.get(position).getContent().isEmpty()) {
                        twitterViewHolder.getContentView().setText(AppUtils.toSpanned(context, responses.get(position).getContent()));
                    }
                } else {
                    // Converts the spanned title and content to plain strings before handing them
                    // over; content stays null when empty, so highlightMatches receives no content
                    // text.
                    String title = AppUtils.toSpanned(context, responses.get(position).getTitle()).toString();
                    String content = null;
                    if (!responses.get(position).getContent().isEmpty()) {
                        content = AppUtils.toSpanned(context, responses.get(position).getContent()).toString();
                    }

                    AppUtils.highlightMatches(
                            context,
                            twitterViewHolder.getTitleView(),
                            twitterViewHolder.getContentView(),
                            null,
                            highlight,
                            title,
                            content,
                            null
                    );

                }
                // Both titled branches reach here, so a recycled row whose title was hidden gets
                // it back.
                twitterViewHolder.getTitleView().setVisibility(View.VISIBLE);
            }

            try {
                // Uses the same pattern as lastUpdate; an empty start, which is what a null start
                // comes back as, fails to parse and hides the date view.
                Date date = dateFormat.parse(responses.get(position).getStart());
                DateFormat formatter = DateFormat.getDateInstance(DateFormat.LONG, Locale.getDefault());
                twitterViewHolder.getStartView().setText(AppUtils.toSpanned(context, formatter.format(date)));
                twitterViewHolder.getStartView().setVisibility(View.VISIBLE);
            } catch (ParseException e) {
                twitterViewHolder.getStartView().setVisibility(View.GONE);
                e.printStackTrace();
            }

            if (responses.get(position).getContent().isEmpty()) {
                twitterViewHolder.getContentView().setVisibility(View.GONE);
            } else {
                twitterViewHolder.getContentView().setVisibility(View.VISIBLE);

                // A hashtag match drops its leading '#', so "#news" becomes "news" after the
                // hashtag prefix. Mentions keep their '@', and web URLs pass through unchanged.
                Linkify.TransformFilter filter = new Linkify.TransformFilter() {
                    @Override
                    public String transformUrl(Matcher match, String url) {

                        char firstLetter = match.group().charAt(0);

                        if (firstLetter == '#') {
                            return match.group().substring(1);
                        } else {
                            return match.group();
                        }
                    }
                };

                AppCompatTextView view = twitterViewHolder.getContentView();
                // Three passes add mention, hashtag and plain web links in turn;
                // applyUrlClickHandler runs after all three so every URLSpan they produced is
                // swapped.
                Linkify.addLinks(view, Pattern.compile("@([A-Za-z0-9_-]+)"), "http://www.twitter.com/", null, filter);
                Linkify.addLinks(view, Pattern.compile("#([A-Za-z0-9_-]+)"), "http://www.twitter.com/hashtag/", null, filter);
                Linkify.addLinks(view, Patterns.WEB_URL, null, null, filter);
                applyUrlClickHandler(view);
            }

            // String.valueOf is needed because setText with an Integer would unbox to
            // setText(int), which treats the number as a string resource id. The getters return 0
            // for missing counts.
            twitterViewHolder.getRetweetCountView().setText(String.valueOf(responses.get(position).getRetweetCount()));
            twitterViewHolder.getFavoriteCountView().setText(String.valueOf(responses.get(position).getFavoriteCount()));

        } else if (getItemViewType(position) == AppUtils.VIEW_TYPE_STATUS_TEXT) {
            InternetTextHolder internetTextHolder = (InternetTextHolder) holder;

            // The text status row shows only lastUpdate, either the short date or the raw string
            // kept by the constructor.
            internetTextHolder.getInternetTextView().setText(lastUpdate);
        } else {

            // Starts empty, gains the last_update label plus the date when one is known, and, with
            // no network, is passed as the argument of the no_internet_text format string. With no
            // date and no network, the result is no_internet_text formatted with "".
            CharSequence message = "";

            if (lastUpdate.length() > 0) {
                message = context.getText(R.string.last_update) + " " + lastUpdate;
            }

            if (!HttpClients.isNetworkAvailable(context)) {
                message = context.getString(R.string.no_internet_text, message);
            }

            InternetCardHolder internetCardHolder = (InternetCardHolder) holder;

            internetCardHolder.getInternetCardText().setText(message);
        }
    }

    @Override
    public int getItemViewType(int position) {
        // Negative loadState values: EMPTY_STATE or CACHED_STATE make every row a text failure row.
        // OFFLINE_STATE puts a failure card only at position 0. Anything else gives tweet rows.
        if (loadState.equals(AppUtils.EMPTY_STATE) || loadState.equals(AppUtils.CACHED_STATE)) { // always a failure message
            return AppUtils.VIEW_TYPE_STATUS_TEXT;
        } else if (loadState.equals(AppUtils.OFFLINE_STATE) && position == 0) {
            return AppUtils.VIEW_TYPE_STATUS_CARD;
        } else {
            return AppUtils.VIEW_TYPE_ITEM;
        }
    }

    @Override
    public int getItemCount() {
        // Adds one slot for any non-zero loadState. That count includes the header row, which is
        // why binding subtracts 1.
        return loadState == 0 ? responses.size() : responses.size() + 1;
    }
}
