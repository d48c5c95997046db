/*
 * Holds the views of one post row, looked up once by id so the adapter can fill them through the
 * getters without searching again. Tapping the picture or the more view records an analytics event
 * and opens a Custom Tab. The tab's address is built from the text currently in the url view,
 * which the adapter sets from the post's url. The click therefore depends on the row having been
 * bound first.
 */
package com.melvonor.melvonor.endpoint.facebook.adapter;

import android.net.Uri;
import android.view.View;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.melvonor.melvonor.utils.helpers.DefaultAppConfigProvider;
import com.melvonor.appschov2.escrennes.R;

import androidx.browser.customtabs.CustomTabsIntent;

import ly.count.android.sdk.Countly;

public class FacebookViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener{
    
    private final AppCompatTextView titleView;
    
    private final AppCompatTextView typeView;
    
    private final AppCompatTextView startView;
    
    private final AppCompatImageView pictureView;
    
    private final AppCompatTextView contentView;
    
    private final AppCompatTextView urlView;
    
    private final AppCompatTextView externalLinkView;
    
    private final AppCompatTextView likeCountView;
    
    private final AppCompatTextView shareCountView;

    /**
     * findViewById returns null for an id absent from the inflated layout, so this holder needs
     * the row_facebook_item layout. The picture and more views must exist, since listeners are
     * attached to them here.
     */
    public FacebookViewHolder(View itemView) {
        super(itemView);
        titleView = itemView.findViewById(R.id.facebook_title);
        typeView = itemView.findViewById(R.id.facebook_type);
        startView = itemView.findViewById(R.id.facebook_start);
        pictureView = itemView.findViewById(R.id.facebook_picture);
        contentView = itemView.findViewById(R.id.facebook_content);
        urlView = itemView.findViewById(R.id.facebook_url);
        externalLinkView = itemView.findViewById(R.id.facebook_externalLink);
        likeCountView = itemView.findViewById(R.id.facebook_likeCount);
        shareCountView = itemView.findViewById(R.id.facebook_shareCount);
        pictureView.setOnClickListener(this);
        // Both the picture and the more view route to the same onClick, so either tap records the
        // event and opens the same address.
        itemView.findViewById(R.id.facebook_more).setOnClickListener(this);
    }

    public AppCompatTextView getContentView() {
        return contentView;
    }

    public AppCompatTextView getExternalLinkView() {
        return externalLinkView;
    }

    public AppCompatTextView getLikeCountView() {
        return likeCountView;
    }

    public AppCompatImageView getPictureView() {
        return pictureView;
    }

    public AppCompatTextView getShareCountView() {
        return shareCountView;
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
    public void onClick(View v) {
        // The event name is one of two string resources, chosen by
        // DefaultAppConfigProvider.pickValue. It is recorded through the shared Countly instance
        // before the tab opens.
        String eventKey = new DefaultAppConfigProvider().pickValue(v.getContext(), v.getContext().getString(R.string.countly_facebook_link), v.getContext().getString(R.string.countly_facebook_user_link));
        Countly.sharedInstance().recordEvent(eventKey);
        // The chained calls set colors and animations on the builder before build() creates the tab
        // object; keep them ahead of that call.
        CustomTabsIntent.Builder builder = new CustomTabsIntent.Builder();
        builder.setToolbarColor(ContextCompat.getColor(itemView.getContext(), R.color.colorAppThemePrimary))
                .setSecondaryToolbarColor(ContextCompat.getColor(itemView.getContext(), R.color.colorAppThemeAccent))
                .setExitAnimations(itemView.getContext(), android.R.anim.slide_in_left, android.R.anim.slide_out_right)
                .setStartAnimations(itemView.getContext(), R.anim.slide_in_right, R.anim.slide_out_left)
                .addDefaultShareMenuItem()
                .setShowTitle(true)
                .enableUrlBarHiding();
        CustomTabsIntent customTab = builder.build();
        // Reads the text the adapter set from getUrl. A post without a url gives an empty string,
        // so the address ends right after the question mark.
        String facebookUrl = String.valueOf(getUrlView().getText());
        // The url text is appended after the question mark as it stands, and Uri.parse receives
        // the combined string.
        customTab.launchUrl(v.getContext(), Uri.parse("https://www.facebook.com/n/?"+facebookUrl));
    }
}
