/*
 * Feeds the coming-up list. It binds each PlanningResponse to a ComingUpViewHolder row showing
 * location, summary, description and start and end hours, and in the status modes it adds or
 * substitutes status rows built on InternetCardHolder. viewMode sets both the row count (one extra
 * row when non-zero) and, through getItemViewType, which rows are status rows; item rows then
 * shift their position back by one. Tapping a card fades an image into it and opens
 * PlanningDetailActivity with a shared-element transition, passing the event's text as intent
 * extras. Stable ids are turned on so DecorationBuilder accepts this adapter.
 */
package com.melvonor.melvonor.endpoint.comingup.list;

import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.TransitionDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.core.app.ActivityOptionsCompat;
import androidx.core.content.ContextCompat;
import androidx.core.util.Pair;
import androidx.recyclerview.widget.RecyclerView;

import com.melvonor.melvonor.endpoint.planning.PlanningDetailActivity;
import com.melvonor.melvonor.endpoint.planning.adapter.PlanningResponse;
import com.melvonor.melvonor.utils.AppUtils;
import com.melvonor.melvonor.utils.HttpClients;
import com.melvonor.melvonor.utils.config.Config;
import com.melvonor.melvonor.utils.helpers.DefaultAppConfigProvider;
import com.melvonor.melvonor.utils.viewholder.InternetCardHolder;
import com.melvonor.appschov2.escrennes.R;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import ly.count.android.sdk.Countly;

public class PlanningRecyclerAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private List<PlanningResponse> items;
    /**
     * Parses the server's time strings: year-month-day, 24-hour time with seconds, then a zone
     * offset.
     */
    private final SimpleDateFormat timeFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss Z", Locale.getDefault());
    private final SimpleDateFormat hourFormat = new SimpleDateFormat("HH:mm", Locale.getDefault());
    private Context context;
    /**
     * 0 means a plain item list with no status row. Any other value adds one row and selects the
     * status behaviour in getItemViewType.
     */
    private Integer viewMode = 0;
    private String lastUpdated;
    /**
     * Starts at construction time, so a click within 500 ms of creating the adapter is ignored.
     */
    private long lastClickTime = System.currentTimeMillis();

    /**
     * With this constructor lastUpdated stays null and viewMode stays 0.
     */
    public PlanningRecyclerAdapter(final List<PlanningResponse> items, final Context context) {
        this.items = items;
        this.context = context;
        setHasStableIds(true);
    }

    public PlanningRecyclerAdapter(final List<PlanningResponse> items, final Integer viewMode, String lastUpdated, final Context context) {
        this.items = items;
        this.viewMode = viewMode;
        try {
            // A parsable lastUpdated is shortened to the day and abbreviated month. Any other
            // value is shown as given.
            Date date = timeFormat.parse(lastUpdated);
            this.lastUpdated = new SimpleDateFormat("d MMM", Locale.getDefault()).format(date);
        } catch (ParseException e) {
            this.lastUpdated = lastUpdated;
        }
        this.context = context;
        setHasStableIds(true);
    }

    /**
     * TIME becomes the full date on one line and "start - end" hours on the next. On a parse
     * failure the raw strings fill the same shape, with dtstart used twice.
     */
    private void putPlanningExtras(final Intent intent, final PlanningResponse model) {
        intent.putExtra("title", model.getSummary());
        intent.putExtra("DESCRIPTION", model.getDescription());
        final SimpleDateFormat serverDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss Z", Locale.getDefault());
        final SimpleDateFormat fullDateFormat = new SimpleDateFormat("EEEE, d MMMM yyyy", Locale.getDefault());
        final SimpleDateFormat hourDateFormat = new SimpleDateFormat("HH:mm", Locale.getDefault());
        try {
            intent.putExtra("TIME", fullDateFormat.format(serverDateFormat.parse(model.getDtstart())) + "\n" +
                    hourDateFormat.format(serverDateFormat.parse(model.getDtstart())) + " - " + hourDateFormat.format(serverDateFormat.parse(model.getDtend())));

        } catch (ParseException e) {
            intent.putExtra("TIME", model.getDtstart() + "\n" + model.getDtstart() + " - " + model.getDtend());
        }
        intent.putExtra("LOCATIONS", model.getLocation());
    }


    /**
     * Cross-fades the card's background into image over config_mediumAnimTime. After
     * config_shortAnimTime it starts the activity with the card as the shared element, then clears
     * the image after a further config_longAnimTime. The view's context must be an
     * AppCompatActivity, or the cast throws ClassCastException.
     */
    private void startImageTransition(View view, Intent intent, Drawable image) {
        // image_planning is looked up inside the view passed in, which is the card, so the row
        // layout must place it there.
        final AppCompatImageView imgPlaceholder = view.findViewById(R.id.image_planning);
        final TransitionDrawable drawable = new TransitionDrawable(new Drawable[]{
                view.getBackground(), image});
        imgPlaceholder.setImageDrawable(drawable);
        ((TransitionDrawable) imgPlaceholder.getDrawable())
                .startTransition(view.getContext().getResources().getInteger(android.R.integer.config_mediumAnimTime));

        view.postDelayed(() -> {
            view.getContext().startActivity(intent, ActivityOptionsCompat
                    .makeSceneTransitionAnimation((AppCompatActivity) view.getContext(),
                            Pair.create(view, view.getContext()
                                    .getString(R.string.animation_scrolling_activity_img))).toBundle());

            // unset the image after the animation time
            view.postDelayed(() -> imgPlaceholder.setImageDrawable(null),
                    view.getContext().getResources()
                            .getInteger(android.R.integer.config_longAnimTime));
        }, view.getContext().getResources().getInteger(android.R.integer.config_shortAnimTime));
    }


    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull final ViewGroup parent, final int viewType) {

        // Both status types use the same layout and holder; they differ only in how
        // onBindViewHolder fills the text.
        if (viewType == AppUtils.VIEW_TYPE_STATUS_TEXT) {
            View v = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.row_internet_card_failure, parent, false);
            return new InternetCardHolder(v);
        }
        if (viewType == AppUtils.VIEW_TYPE_STATUS_CARD) {
            View v = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.row_internet_card_failure, parent, false);
            return new InternetCardHolder(v);
        }
        View v = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.row_comingup_item, parent, false);
        return new ComingUpViewHolder(v);
    }

    @Override
    public void onBindViewHolder(@NonNull final RecyclerView.ViewHolder holder, int position) {
        if (getItemViewType(position) == AppUtils.VIEW_TYPE_ITEM) {
            // the first row is the status card when a view mode is set
            if (!viewMode.equals(0))
                position -= 1;
            ComingUpViewHolder comingUpViewHolder = ((ComingUpViewHolder) holder);
            comingUpViewHolder.getPlaceView().setText(items.get(position).getLocation());
            comingUpViewHolder.getTitleView().setText(items.get(position).getSummary());
            comingUpViewHolder.getTeacherView().setText(items.get(position).getDescription());
            try {
                Date startDate = timeFormat.parse(items.get(position).getDtstart());
                String start = hourFormat.format(startDate);
                Date endDate = timeFormat.parse(items.get(position).getDtend());
                String end = hourFormat.format(endDate);

                comingUpViewHolder.getStartView().setText(start);
                comingUpViewHolder.getEndView().setText(end);
            } catch (ParseException e) {
                e.printStackTrace();
                // the raw strings, so a recycled card does not keep the previous item's times
                comingUpViewHolder.getStartView().setText(items.get(position).getDtstart());
                comingUpViewHolder.getEndView().setText(items.get(position).getDtend());
            }
            // The shifted position is copied for the lambda. Each rebind replaces the listener, so
            // a recycled card opens its current item.
            final int itemPosition = position;
            comingUpViewHolder.getCard().setOnClickListener(v -> {
                // ignore clicks that follow the previous one within 500 ms
                long now = System.currentTimeMillis();
                if (now - lastClickTime < 500) {
                    return;
                }
                // The analytics event is recorded only when DefaultAppConfigProvider reports it
                // enabled.
                if (new DefaultAppConfigProvider().isEnabled(context))
                    Countly.sharedInstance().recordEvent(v.getContext().getString(R.string.countly_dashboard_planning_details));
                // Updated only after an accepted click, so the 500 ms window counts from the last
                // click that went through.
                lastClickTime = now;
                // Sent as the orientation extra: 1 for portrait, 2 for landscape and 0 for any
                // other orientation.
                int orientation = 0;
                if (v.getContext().getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
                    orientation = 1;
                } else if (v.getContext().getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
                    orientation = 2;
                }

                final Intent intent = new Intent(v.getContext(), PlanningDetailActivity.class);
                putPlanningExtras(intent, items.get(itemPosition));
                intent.putExtra("orientation", orientation);
                intent.putExtra("title_window", v.getContext().getString(R.string.details));
                intent.putExtra("holder", false);
                // The application context must be the Config application class, which supplies the
                // image resource shown during the transition.
                startImageTransition(comingUpViewHolder.getCard(), intent, ContextCompat.getDrawable(v.getContext().getApplicationContext(), (((Config) v.getContext().getApplicationContext()).getPlanningAppBarImage())));
            });
        } else if (getItemViewType(position) == AppUtils.VIEW_TYPE_STATUS_TEXT) {
            ((InternetCardHolder) (holder)).getInternetCardText().setText(lastUpdated);
        } else {
            // For the status card, the last-update line is empty when lastUpdated is empty. With
            // no network, that line is placed into the no_internet_text string after a line break.
            String message = "";
            if (lastUpdated.length() > 0) {
                message = context.getText(R.string.last_update) + " " + lastUpdated;
            }
            String errorMessage = (!HttpClients.isNetworkAvailable(context) ? context.getString(R.string.no_internet_text, "\n" + message) : message);
            ((InternetCardHolder) (holder)).getInternetCardText().setText(errorMessage);
        }
    }

    @Override
    public int getItemViewType(final int position) {
        // EMPTY_STATE and CACHED_STATE render every row as a status card. OFFLINE_STATE shows the status card
        // only at position 0.
        if (viewMode.equals(AppUtils.EMPTY_STATE) || viewMode.equals(AppUtils.CACHED_STATE)) {
            return AppUtils.VIEW_TYPE_STATUS_TEXT;
        } else if (viewMode.equals(AppUtils.OFFLINE_STATE) && position == 0) {
            return AppUtils.VIEW_TYPE_STATUS_CARD;
        }
        return AppUtils.VIEW_TYPE_ITEM;
    }

    /**
     * The stable id is the position; without it every row shares NO_ID and recycled rows would
     * come back unbound.
     */
    @Override
    public long getItemId(final int position) {
        return position;
    }

    @Override
    public int getItemCount() {
        // Example: three items with a non-zero viewMode give four rows. In offline mode row 0 is
        // the status card and rows 1 to 3 show items 0 to 2.
        return viewMode == 0 ? items.size() : items.size() + 1;
    }
}
