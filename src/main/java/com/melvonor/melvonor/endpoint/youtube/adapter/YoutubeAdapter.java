package com.melvonor.melvonor.endpoint.youtube.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.melvonor.melvonor.utils.AppUtils;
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

/**
 * Adapter for Android to display various cells in the Youtube CardView.
 * It builds the list of youtube cells and the Internet failure cells.
 */
public class YoutubeAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private final Context                             context;
    /**
     * Start values and lastUpdate must match this pattern, e.g. "2023-05-04 14:30:00 +0200".
     * SimpleDateFormat is not thread safe, so this instance must only be used on the thread that
     * binds views.
     */
    private final SimpleDateFormat                    dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss Z", Locale.getDefault());
    /**
     * A value of 0 shows only items. Any other value adds one leading cell and shifts item
     * positions by one.
     */
    private       Integer                             displayMode = 0;
    private       List<YoutubeResponse>               items;
    private       String                              lastUpdate;
    /**
     * An empty query shows plain titles. A non-empty one switches titles to highlighted matches.
     */
    private       String                              searchQuery = "";

    /**
     * Constructor of YoutubeAdapter
     *
     * @param items List<YoutubeResponse> to set TextView of recycleView items
     * @param context Context to invoke getString
     *
     * @see #YoutubeAdapter(List, Context, Integer, String)
     */
    public YoutubeAdapter(List<YoutubeResponse> items, Context context) {
        this.items   = items;
        this.context = context;
    }

    /**
     * Constructor of YoutubeAdapter for handling Internet connection issues
     *
     * @param items List<YoutubeResponse> to set TextView of recycleView items
     * @param context Context to invoke getString
     * @param displayMode Integer selecting which failure cell is shown, 0 for none
     * @param lastUpdate String date of the last update, shown in the failure cells
     *
     * @see #YoutubeAdapter(List, Context)
     */
    public YoutubeAdapter(final List<YoutubeResponse> items,
                          final Context               context,
                          final Integer               displayMode,
                          final String                lastUpdate) {
        this.items     = items;
        this.context   = context;
        this.displayMode = displayMode;

        // A parsable date is shortened to day and month, e.g. "4 May". Anything else, including an
        // empty string, is kept unchanged. A null lastUpdate is not a ParseException and is not
        // caught here.
        try {
            final Date             date          = dateFormat.parse(lastUpdate);
            final SimpleDateFormat displayFormat = new SimpleDateFormat("d MMM", Locale.getDefault());
            this.lastUpdate = displayFormat.format(date);
        } catch (final ParseException e) {
            this.lastUpdate = lastUpdate;
        }
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull final ViewGroup parent, final int viewType) {
        // The view type numbers must match those returned by getItemViewType.
        if (viewType == AppUtils.VIEW_TYPE_STATUS_TEXT) {
            final View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.row_internet_failure, parent, false);
            return new InternetTextHolder(view);
        }

        if (viewType == AppUtils.VIEW_TYPE_STATUS_CARD) {
            final View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.row_internet_card_failure, parent, false);
            return new InternetCardHolder(view);
        }

        final View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.row_youtube_item, parent, false);
        return new YoutubeViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull final RecyclerView.ViewHolder holder, final int position) {
        if (getItemViewType(position) == AppUtils.VIEW_TYPE_ITEM) {
            // When the extra cell sits at position 0, position 1 maps to item 0.
            final int shiftedPosition = (displayMode == 0) ? position : position - 1;
            YoutubeViewHolder youtubeHolder = (YoutubeViewHolder) holder;

            if (searchQuery.isEmpty()) {
                youtubeHolder.getTitleView().setText(items.get(shiftedPosition).getTitle());
            } else {
                // The title goes through toSpanned and toString first, so any markup is stripped
                // before matches are looked for.
                final String title = AppUtils.toSpanned(context, items.get(shiftedPosition).getTitle()).toString();
                AppUtils.highlightMatches(context,youtubeHolder.getTitleView(),null,null,searchQuery,title,null,null);
            }

            youtubeHolder.getTypeView().setText(items.get(shiftedPosition).getType());

            // A missing or malformed start hides the date view instead of showing raw text.
            try {
                final Date date = dateFormat.parse(items.get(shiftedPosition).getStart());
                final DateFormat longFormat = DateFormat.getDateInstance(DateFormat.LONG, Locale.getDefault());
                youtubeHolder.getStartView().setText(AppUtils.toSpanned(context, longFormat.format(date)));
                youtubeHolder.getStartView().setVisibility(View.VISIBLE);
            } catch (ParseException e) {
                youtubeHolder.getStartView().setVisibility(View.GONE);
                e.printStackTrace();
            }

            new ImageLoader(context, items.get(shiftedPosition).getPicture())
                    .loadWithPlaceholder(youtubeHolder.getPictureView(), R.drawable.placeholder);

            youtubeHolder.getContentView().setText(AppUtils.toSpanned(context, items.get(shiftedPosition).getContent()));
            youtubeHolder.getUrlView().setText(items.get(shiftedPosition).getUrl());

            // The view count layout is hidden when empty and shown again for an item with a count.
            if(items.get(shiftedPosition).getViewcount().isEmpty()) {
                youtubeHolder.getViewcountLayout().setVisibility(View.GONE);
            } else {
                youtubeHolder.getViewcountLayout().setVisibility(View.VISIBLE);
                youtubeHolder.getViewcountView().setText(items.get(shiftedPosition).getViewcount());
            }
        } else if (getItemViewType(position) == AppUtils.VIEW_TYPE_STATUS_TEXT) {
            final InternetTextHolder internetTextHolder = (InternetTextHolder) holder;
            internetTextHolder.getInternetTextView().setText(lastUpdate);
        } else {
            // Builds "<last_update> <date>" when a date is known, then wraps it in the no-internet
            // message when offline.
            String textUpdate = "";

            if (lastUpdate.length() > 0) {
                textUpdate = context.getText(R.string.last_update) + " " + lastUpdate;
            }

            if (!HttpClients.isNetworkAvailable(context)) {
                textUpdate = context.getString(R.string.no_internet_text, textUpdate);
            }

            InternetCardHolder internetCardHolder = (InternetCardHolder) holder;
            internetCardHolder.getInternetCardText().setText(textUpdate);
        }
    }

    @Override
    public int getItemViewType(int position) {
        // Modes -2 and -3 render every row, items included, as a text failure cell.
        if (displayMode.equals(AppUtils.EMPTY_STATE) || displayMode.equals(AppUtils.CACHED_STATE)) {
            return AppUtils.VIEW_TYPE_STATUS_TEXT;
        }

        // Mode -1 puts one card failure cell on top, and the items follow it.
        if (displayMode.equals(AppUtils.OFFLINE_STATE) && position == 0) {
            return AppUtils.VIEW_TYPE_STATUS_CARD;
        }

        return AppUtils.VIEW_TYPE_ITEM;
    }

    @Override
    public int getItemCount() {
        // One extra row is added for any non-zero mode, matching the -1 shift in onBindViewHolder.
        return displayMode == 0 ? items.size() : items.size() + 1;
    }

    /**
     * Rebuild the view on the basis of parameters given
     *
     * @param items List<YoutubeResponse>
     * @param searchQuery String to display youtube item(s) that matching a searchview
     */
    public void updateItems(final List<YoutubeResponse> items, final String searchQuery) {
        this.items = items;
        this.searchQuery = searchQuery;
        notifyDataSetChanged();
    }
}
