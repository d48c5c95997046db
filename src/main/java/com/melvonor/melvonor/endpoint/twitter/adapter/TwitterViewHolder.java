/*
 * Holds the views of one tweet row, found once when the holder is built, and exposes them through
 * getters for the adapter's binding code. The holder is also the click listener for the picture
 * and the more button. A click records an analytics event, then opens the tweet in a Custom Tab;
 * the link comes from the hidden URL text view that the adapter fills during binding.
 */
package com.melvonor.melvonor.endpoint.twitter.adapter;

import android.net.Uri;
import android.view.View;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.recyclerview.widget.RecyclerView;

import com.melvonor.melvonor.utils.helpers.DefaultAppConfigProvider;
import com.melvonor.appschov2.escrennes.R;

import androidx.browser.customtabs.CustomTabsIntent;
import androidx.core.content.ContextCompat;

import ly.count.android.sdk.Countly;

public class TwitterViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

    private final AppCompatTextView titleView;
    private final AppCompatTextView typeView;
    private final AppCompatTextView startView;
    private final AppCompatImageView pictureView;
    private final AppCompatTextView contentView;
    private final AppCompatTextView urlView;
    private final AppCompatTextView retweetCountView;
    private final AppCompatTextView favoriteCountView;
    private final AppCompatTextView entityUrlView;

    /**
     * Constructor
     *
     * @param view the view
     */
    public TwitterViewHolder(View view) {
        super(view);

        // Each lookup runs once per holder, not once per bind; every id must exist in
        // row_twitter_item or the matching field is null.
        titleView = view.findViewById(R.id.twitter_title);
        typeView = view.findViewById(R.id.twitter_type);
        startView = view.findViewById(R.id.twitter_start);
        pictureView = view.findViewById(R.id.twitter_picture);
        contentView = view.findViewById(R.id.twitter_content);
        urlView = view.findViewById(R.id.twitter_url);
        retweetCountView = view.findViewById(R.id.twitter_retweet_count);
        favoriteCountView = view.findViewById(R.id.twitter_favorite_count);
        entityUrlView = view.findViewById(R.id.twitter_entity_url);

        // Picture and more button share this holder's onClick, so both open the same tweet.
        pictureView.setOnClickListener(this);

        view.findViewById(R.id.twitter_more).setOnClickListener(this);

    }

    public AppCompatTextView getContentView() {
        return contentView;
    }

    public AppCompatTextView getEntityUrlView() {
        return entityUrlView;
    }

    public AppCompatTextView getFavoriteCountView() {
        return favoriteCountView;
    }

    public AppCompatImageView getPictureView() {
        return pictureView;
    }

    public AppCompatTextView getRetweetCountView() {
        return retweetCountView;
    }

    public AppCompatTextView getStartView() {
        return startView;
    }

    public AppCompatTextView getTitleView() {
        return titleView;
    }

    public AppCompatTextView getTypeView() {
        return typeView;
    }

    public AppCompatTextView getUrlView() {
        return urlView;
    }

    @Override
    public void onClick(View view) {

        // Picks one of two event names through DefaultAppConfigProvider and records it with
        // Countly before the tab opens.
        DefaultAppConfigProvider configProvider = new DefaultAppConfigProvider();

        Countly.sharedInstance()
                .recordEvent(configProvider.pickValue(view.getContext(),
                        view.getContext().getString(R.string.countly_twitter_link),
                        view.getContext().getString(R.string.countly_twitter_user_link)));

        // Open the tweet in a custom tab
        CustomTabsIntent.Builder builder = new CustomTabsIntent.Builder();

        // Toolbar colours come from the app theme, with sliding animations for entering and
        // leaving the tab.
        builder.setToolbarColor(ContextCompat.getColor(itemView.getContext(), R.color.colorAppThemePrimary));
        builder.setSecondaryToolbarColor(ContextCompat.getColor(itemView.getContext(), R.color.colorAppThemeAccent));
        builder.setExitAnimations(itemView.getContext(), android.R.anim.slide_in_left, android.R.anim.slide_out_right);
        builder.setStartAnimations(itemView.getContext(), R.anim.slide_in_right, R.anim.slide_out_left);

        builder.addDefaultShareMenuItem();

        builder.setShowTitle(true);

        builder.enableUrlBarHiding();

        CustomTabsIntent customTabsIntent = builder.build();

        String url;

        // Text containing "http" is opened as a full URL; anything else is appended to a fixed
        // status path, so "123" opens that path ending in 123.
        if (getUrlView().getText().toString().contains("http")) {
            url = getUrlView().getText().toString();
        } else {
            url = "https://twitter.com/sample_account/status/" + getUrlView().getText();
        }

        // Opens with the clicked view's context, which the custom tab launch uses to start the
        // browser.
        customTabsIntent.launchUrl(view.getContext(), Uri.parse(url));
    }
}
