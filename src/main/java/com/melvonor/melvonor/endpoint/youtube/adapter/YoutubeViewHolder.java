/*
 * Caches the views of one YouTube row and opens the row's link when the row is tapped. The
 * constructor looks each view up once, and YoutubeAdapter fills them through the getters on every
 * bind. The click listener reads the URL back from the URL text view, so a tap opens whatever URL
 * was bound last, even after the holder has been reused for another item.
 */
package com.melvonor.melvonor.endpoint.youtube.adapter;

import android.net.Uri;
import android.view.View;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.appcompat.widget.LinearLayoutCompat;
import androidx.browser.customtabs.CustomTabsIntent;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.melvonor.melvonor.utils.helpers.DefaultAppConfigProvider;
import com.melvonor.appschov2.escrennes.R;

import ly.count.android.sdk.Countly;

/**
 * View Holder to display various cells in the Youtube CardView
 */
public class YoutubeViewHolder extends RecyclerView.ViewHolder {

    private final AppCompatTextView        titleView;
    private final AppCompatTextView        typeView;
    private final AppCompatTextView        startView;
    private final AppCompatImageView       pictureView;
    private final AppCompatTextView        contentView;
    private final AppCompatTextView        urlView;
    private final LinearLayoutCompat       viewcountLayout;
    private final AppCompatTextView        viewcountView;

    public AppCompatTextView getContentView() {
        return contentView;
    }

    public LinearLayoutCompat getViewcountLayout() { return viewcountLayout;    }

    public AppCompatImageView getPictureView() {
        return pictureView;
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

    public AppCompatTextView getViewcountView() {
        return viewcountView;
    }

    public YoutubeViewHolder(final View view) {
        super(view);

        titleView       = view.findViewById(R.id.youtube_title);
        typeView        = view.findViewById(R.id.youtube_type);
        startView       = view.findViewById(R.id.youtube_start);
        pictureView     = view.findViewById(R.id.youtube_picture);
        contentView     = view.findViewById(R.id.youtube_content);
        urlView         = view.findViewById(R.id.youtube_url);
        // The view count layout is kept apart from its text view so the adapter can hide the whole
        // block when the count is empty.
        viewcountLayout = view.findViewById(R.id.linear_viewcount);
        viewcountView   = view.findViewById(R.id.youtube_viewcount);

        view.setOnClickListener(clicked -> {
            // Each tap first records an analytics event before the link opens. Its key is one of
            // two string resources, chosen by DefaultAppConfigProvider.pickValue.
            Countly.sharedInstance().recordEvent(new DefaultAppConfigProvider().pickValue(
                    clicked.getContext(), clicked.getContext().getString(R.string.countly_youtube_link), clicked.getContext().getString(R.string.countly_youtube_user_link)));
            // The Custom Tab is styled with the app's primary and accent colours and slide
            // animations on entry and exit. It also has a share item, shows the page title, and
            // hides its URL bar on scroll.
            CustomTabsIntent.Builder builder = new CustomTabsIntent.Builder();
            builder.setToolbarColor(ContextCompat.getColor(this.itemView.getContext(), R.color.colorAppThemePrimary));
            builder.setSecondaryToolbarColor(ContextCompat.getColor(this.itemView.getContext(), R.color.colorAppThemeAccent));
            builder.setStartAnimations(this.itemView.getContext(), android.R.anim.slide_in_left, android.R.anim.slide_out_right);
            builder.setExitAnimations(this.itemView.getContext(), R.anim.slide_in_right, R.anim.slide_out_left);
            builder.addDefaultShareMenuItem();
            builder.setShowTitle(true);
            builder.enableUrlBarHiding();
            CustomTabsIntent customTabsIntent = builder.build();
            // The URL comes from the displayed text because the holder keeps no reference to its
            // YoutubeResponse.
            CharSequence url = getUrlView().getText();

            customTabsIntent.launchUrl(this.itemView.getContext(), Uri.parse(String.valueOf(url)));
        });
    }
}
