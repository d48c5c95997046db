/*
 * Binds a list of FacebookResponse posts into RecyclerView rows. When loadState is nonzero it also
 * adds one status row that shows the last update time or a no-internet message. getItemCount and
 * getItemViewType decide how many rows there are and which kind each one is. onCreateViewHolder
 * inflates the matching layout, and onBindViewHolder fills it, shifting the list index past the
 * status row. setData swaps the list and the search text, and a non-empty search text switches
 * titles and content to highlighted matches. Links found in the content and external-link text are
 * rewrapped as ClickableLinkSpan spans built with the context cast to Activity.
 */
package com.melvonor.melvonor.endpoint.facebook.adapter;

import android.app.Activity;
import android.content.Context;
import android.text.SpannableString;
import android.text.style.URLSpan;
import android.text.util.Linkify;
import android.util.Patterns;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.URLUtil;

import androidx.appcompat.widget.AppCompatTextView;
import androidx.core.text.util.LinkifyCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.melvonor.melvonor.utils.AppUtils;
import com.melvonor.melvonor.utils.ClickableLinkSpan;
import com.melvonor.melvonor.utils.HttpClients;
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
import java.util.regex.Pattern;

public class FacebookAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private final Context context;
    /**
     * Indexed directly by row position, minus one when a status row leads; setData replaces the
     * whole reference.
     */
    private List<FacebookResponse> responses;
    /**
     * Shared parser for the lastUpdate string in the constructor and for each post's start string.
     * Text that does not fit this pattern raises ParseException, which each call site handles.
     */
    private final SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss Z", Locale.getDefault());
    /**
     * Holds either the reformatted day-and-month text or, when parsing failed, the caller's raw
     * string; status rows display it.
     */
    private String lastUpdate;
    /**
     * 0 means no status row; any other value adds one row in getItemCount and lets getItemViewType
     * pick status layouts.
     */
    private Integer loadState = 0;
    /**
     * Empty means plain binding; otherwise onBindViewHolder highlights matches of this text. It
     * must not be null, since isEmpty is called on it.
     */
    private String filterText = "";

    /**
     * Sets only the list and context, so loadState stays 0 and no status row is counted.
     */
    public FacebookAdapter(List<FacebookResponse> responses, Context context) {
        this.responses = responses;
        this.context = context;
    }

    public FacebookAdapter(List<FacebookResponse> responses, Context context,Integer loadState,String lastUpdate) {
        this.responses = responses;
        this.context = context;
        this.loadState = loadState;
        // Reformats the incoming timestamp to day plus abbreviated month in the device locale. If
        // it does not match dateFormat's pattern, the text is kept unchanged.
        try {
            Date date = dateFormat.parse(lastUpdate);
            SimpleDateFormat displayDateFormat = new SimpleDateFormat("d MMM", Locale.getDefault());
            this.lastUpdate = displayDateFormat.format(date);
        } catch (ParseException e) {
            this.lastUpdate = lastUpdate;
        }
    }

    /**
     * Replaces the list and filter and rebinds every row through notifyDataSetChanged; loadState
     * and lastUpdate are kept.
     */
    public void setData(List<FacebookResponse> responses,String filterText) {
        this.responses = responses;
        this.filterText = filterText;
        notifyDataSetChanged();
    }



    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Each view type gets its own holder class, and onBindViewHolder casts the holder by the
        // same type test, so the two must stay in step.
        if (viewType == AppUtils.VIEW_TYPE_STATUS_TEXT){
            View v = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.row_internet_failure, parent, false);
            return new InternetTextHolder(v);
        }
        else if (viewType == AppUtils.VIEW_TYPE_STATUS_CARD){
            View v = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.row_internet_card_failure, parent, false);
            return new InternetCardHolder(v);
        }else {
            View v = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.row_facebook_item, parent, false);
            return new FacebookViewHolder(v);
        }
    }

    /**
     * Swaps every URLSpan in the view's text for a ClickableLinkSpan with the same URL, start and
     * end. It only finds spans that Linkify has already added, so it must run after addLinks. The
     * span array is collected before any span is removed, so editing inside the loop does not
     * disturb the iteration.
     */
    private void replaceUrlSpans(AppCompatTextView tv) {
        try {
            SpannableString current = (SpannableString) tv.getText();
            URLSpan[] spans = current.getSpans(0, current.length(), URLSpan.class);

            for (URLSpan span : spans) {
                int start = current.getSpanStart(span);
                int end = current.getSpanEnd(span);
                current.removeSpan(span);
                current.setSpan(new ClickableLinkSpan(span.getURL(),(Activity)context), start, end,0);
            }
        } catch (ClassCastException e) {
            // text without links or context that is not an Activity: leave the spans as they are
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (getItemViewType(position) == AppUtils.VIEW_TYPE_ITEM){
            // Item rows are shifted when a status row exists. Example: OFFLINE_STATE with 3 posts
            // gives 4 rows; row 0 is the card, and rows 1 to 3 read posts 0 to 2.
            if (!loadState.equals(0)){
                position--;
            }
            FacebookViewHolder viewHolder = (FacebookViewHolder) holder;

            // getPicture returns an empty string for a missing picture. An empty or invalid URL
            // hides the image, and only a valid URL is loaded, with the placeholder shown first.
            if(responses.get(position).getPicture().equals("")){
                viewHolder.getPictureView().setVisibility(View.GONE);
            }
            else if (!responses.get(position).getPicture().isEmpty() && URLUtil.isValidUrl(responses.get(position).getPicture())){
                new ImageLoader(context, responses.get(position).getPicture(), 
                        false, ImageLoader.RequestListeners.createDefaultListener(viewHolder.getPictureView())).loadWithPlaceholder(viewHolder.getPictureView(), R.drawable.placeholder);
            }
            else {
                viewHolder.getPictureView().setVisibility(View.GONE);
            }

            viewHolder.getTypeView().setText(responses.get(position).getType());
            viewHolder.getUrlView().setText(responses.get(position).getUrl());
            if (!responses.get(position).getExternalLink().equals("")){
                String externalLink = responses.get(position).getExternalLink();
                viewHolder.getExternalLinkView().setText(externalLink);
                viewHolder.getExternalLinkView().setVisibility(View.VISIBLE);
                AppCompatTextView tv = viewHolder.getExternalLinkView();
                // Returns the whole match, so each link's URL is exactly the text found, with no
                // scheme added.
                Linkify.TransformFilter transformFilter = (match, url) ->  match.group(0);
                Linkify.addLinks(tv, Patterns.WEB_URL, null, null, transformFilter);
                replaceUrlSpans(tv);
            }
            else {
                viewHolder.getExternalLinkView().setVisibility(View.GONE);
            }

            if(filterText.isEmpty()){
                viewHolder.getTitleView().setText(responses.get(position).getTitle());
                if (!responses.get(position).getContent().isEmpty()){
                    viewHolder.getContentView().setText(responses.get(position).getContent());
                }
            }
            else {
                // toSpanned followed by toString drops any span styling, so highlightMatches
                // receives plain text; empty content is passed as null.
                String title = AppUtils.toSpanned(context,responses.get(position).getTitle()).toString();
                String content = (!responses.get(position).getContent().isEmpty()) ? AppUtils.toSpanned(context,responses.get(position).getContent()).toString() : null;
                AppUtils.highlightMatches(context, viewHolder.getTitleView(), viewHolder.getContentView(),null, filterText, title, content, null);
            }

            // Runs after the text is set, so the title view is hidden for posts whose own title is
            // empty, whether or not a filter is active.
            if (responses.get(position).getTitle().isEmpty()){
                viewHolder.getTitleView().setVisibility(View.GONE);
            }
            else {
                viewHolder.getTitleView().setVisibility(View.VISIBLE);
            }

            // An empty or missing start (getStart returns an empty string) fails to parse and
            // hides the date view rather than leaving earlier text visible.
            try {
                Date date = dateFormat.parse(responses.get(position).getStart());
                DateFormat longDateFormat = DateFormat.getDateInstance(DateFormat.LONG, Locale.getDefault());
                String time = longDateFormat.format(date);
                viewHolder.getStartView().setText(AppUtils.toSpanned(context, time));
                viewHolder.getStartView().setVisibility(View.VISIBLE);
            } catch (ParseException e) {
                e.printStackTrace();
                viewHolder.getStartView().setVisibility(View.GONE);
            }

            if (responses.get(position).getContent().isEmpty()){
                viewHolder.getContentView().setVisibility(View.GONE);
            }
            else {
                viewHolder.getContentView().setVisibility(View.VISIBLE);
                AppCompatTextView contentView =viewHolder.getContentView();
                String hashtag = "https://www.facebook.com/hashtag/";
                // Example: "#news_1" matches with group 1 "news_1", and tagFilter makes the link
                // the hashtag base followed by news_1. Any character outside letters, digits,
                // underscore and hyphen ends the tag.
                Pattern pattern = Pattern.compile("#([A-Za-z0-9_-]+)");
                Linkify.TransformFilter tagFilter = (match, url) -> match.group(1);
                LinkifyCompat.addLinks(contentView, pattern, hashtag, null, tagFilter);
                // Web addresses in the same text also get URLSpans, and replaceUrlSpans then
                // converts both kinds of link.
                LinkifyCompat.addLinks(contentView, Patterns.WEB_URL, null, null, tagFilter);
                replaceUrlSpans(contentView);
            }

            // A missing count comes from the getter as -1 and is shown as "-1".
            String likeCount = String.valueOf(responses.get(position).getLikeCount());
            String shareCount = String.valueOf(responses.get(position).getShareCount());

            viewHolder.getLikeCountView().setText(likeCount);
            viewHolder.getShareCountView().setText(shareCount);
        }
        else {
            if ((getItemViewType(position) == AppUtils.VIEW_TYPE_STATUS_TEXT)){
                ((InternetTextHolder)holder).getInternetTextView().setText(lastUpdate);
            }
            else {
                // Starts empty, so with no lastUpdate text the card shows only the no-internet
                // message, or nothing when the network is available.
                String lastUpdateString = "";
                if(lastUpdate.length()>0){
                    lastUpdateString = context.getText(R.string.last_update)+ " "+ lastUpdate;
                }
                // When offline, the last-update line is passed into the no_internet_text resource
                // as a format argument, on its own line.
                if (!HttpClients.isNetworkAvailable(context)){
                    lastUpdateString = context.getString(R.string.no_internet_text,"\n"+lastUpdateString);
                }
                ((InternetCardHolder)holder).getInternetCardText().setText(lastUpdateString);
            }
        }
    }

    @Override
    public int getItemViewType(int position) {
        int type = AppUtils.VIEW_TYPE_ITEM;
        // EMPTY_STATE and CACHED_STATE make every row a text status row; OFFLINE_STATE puts a card status row
        // only at position 0.
        if (loadState.equals(AppUtils.EMPTY_STATE) || loadState.equals(AppUtils.CACHED_STATE)){
            type = AppUtils.VIEW_TYPE_STATUS_TEXT;
        }
        else if (loadState.equals(AppUtils.OFFLINE_STATE) && position == 0){
            type = AppUtils.VIEW_TYPE_STATUS_CARD;
        }
        return type;
    }

    @Override
    public int getItemCount() {
        // Adds one row for the status row whenever loadState is nonzero, matching the index shift
        // in onBindViewHolder.
        if (loadState==0){
            return responses.size();
        }
        return responses.size() + 1;
    }
}
