/*
 * Maps the 'whoami' response into title, uuid and response fields through Gson, and fills the
 * navigation drawer header. The header is filled from the session values in SessionPrefs, not from
 * these fields. loadHeader runs populateHeader and hands back the call it was given.
 * populateHeader casts the NavigationView's context to an Activity to reach the UI thread, so the
 * view must live in an Activity. equals and hashCode both use the same three fields.
 */
package com.melvonor.melvonor.endpoint.headerwhoami;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;

import com.melvonor.melvonor.endpoint.header.adapter.HeaderWhoamiResponse;
import com.melvonor.melvonor.login.utils.SessionPrefs;
import com.melvonor.melvonor.utils.AppUtils;
import com.melvonor.melvonor.utils.config.Config;
import com.melvonor.melvonor.utils.helpers.EndpointFragmentFactory;
import com.melvonor.melvonor.utils.helpers.LogoStyler;
import com.melvonor.melvonor.utils.image.glide.ImageLoader;
import com.melvonor.appschov2.escrennes.R;
import com.google.android.material.navigation.NavigationView;
import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.Objects;

import retrofit2.Call;

/**
 * Model of the 'whoami' endpoint; also fills the navigation header from the saved session.
 */
public class HeaderWhoamiEndpoint {

    @Expose
    @SerializedName("title")
    public String title;

    @Expose
    @SerializedName("uuid")
    public String uuid;

    @Expose
    @SerializedName("response")
    public HeaderWhoamiResponse response;

    /**
     * Fills the first header view of the drawer with the user's name, program, promotion, logo and
     * picture, all read from SessionPrefs.
     */
    private void populateHeader(NavigationView navigationView) {
        // The child views are looked up on the calling thread. Only the reads of session values
        // and the view updates happen inside runOnUiThread.
        View header = navigationView.getHeaderView(0);
        AppCompatImageView headerPicture = header.findViewById(R.id.picture_header);
        AppCompatTextView userName = header.findViewById(R.id.user_name);
        AppCompatTextView program = header.findViewById(R.id.program);
        AppCompatTextView promotion = header.findViewById(R.id.promotion);
        AppCompatImageView headerLogo = header.findViewById(R.id.logo_header);

        ((Activity) navigationView.getContext()).runOnUiThread(() -> {

            Context context = navigationView.getContext();

            // The first and last name are joined by one space. String.format writes a null value
            // as the text "null".
            userName.setText(String.format("%s %s", SessionPrefs.getFirstname(context), SessionPrefs.getLastname(context)));

            String programText = SessionPrefs.getProgram(context);

            LogoStyler logoStyler = new LogoStyler();
            logoStyler.styleLogo(context, headerLogo);
            EndpointFragmentFactory.Companion.bindIcon(headerLogo);

            // An empty program hides the line with GONE, so it takes no space. The else branch
            // sets VISIBLE again because an earlier call may have hidden the view.
            if (programText.isEmpty()) {
                program.setVisibility(View.GONE);
            } else {
                program.setVisibility(View.VISIBLE);
                program.setText(SessionPrefs.getProgram(context));
            }

            String promotionText = SessionPrefs.getPromotion(context);
            if (promotionText.isEmpty()) {
                promotion.setVisibility(View.GONE);
            } else {
                promotion.setVisibility(View.VISIBLE);
                promotion.setText(promotionText);
            }

            // Loads the stored picture with the application context and falls back to
            // profile_default. The 2 dp border width is converted to pixels and truncated to an
            // int.
            new ImageLoader(navigationView.getContext().getApplicationContext(), SessionPrefs.getPicture(context))
                    .loadWithBorder(headerPicture, R.drawable.profile_default,
                            (int) AppUtils.dpToPx(navigationView.getResources(), 2.0F),
                            Color.WHITE);
        });
    }

    /**
     * Compares title, uuid and response null-safely. Two nulls count as equal, and only an exact
     * HeaderWhoamiEndpoint class matches.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || HeaderWhoamiEndpoint.class != o.getClass()) return false;

        HeaderWhoamiEndpoint that = (HeaderWhoamiEndpoint) o;

        if (title != null ? !title.equals(that.title) : that.title != null) return false;
        if (uuid != null ? !uuid.equals(that.uuid) : that.uuid != null) return false;
        return response != null ? response.equals(that.response) : that.response == null;
    }

    @Override
    public int hashCode() {
        // Uses the same three fields as equals, so equal objects hash alike.
        return Objects.hash(title, uuid, response);
    }

    @Override
    public String toString() {
        return "HeaderWhoamiEndpoint{" +
                "title='" + title + '\'' +
                ", uuid='" + uuid + '\'' +
                ", response=" + response +
                '}';
    }

    /**
     * Load header.
     *
     * @param navigationView the navigation view
     * @param config         the config
     * @param activity       the activity
     * @param navHeaderCall  returned unchanged
     * @return the call
     */
    public Call loadHeader(NavigationView navigationView, Config config, AppCompatActivity activity, Call navHeaderCall) {
        // The header content depends only on SessionPrefs and not on config or activity. The call
        // comes back unchanged and is not enqueued here.
        populateHeader(navigationView);
        return navHeaderCall;
    }
}
