/*
 * Fills a header view with the logged-in user's first and last name and a profile picture from
 * SessionPrefs. Both bindView and buildCall run the same binding. buildCall starts no request and
 * returns the Call it received unchanged, so a chain of entries passing one Call along is not
 * affected. The entry reports itself as disabled, has no analytics name, title or subtitle, and
 * hands navigation keys to EndpointHelper.
 */
package com.melvonor.melvonor.endpoint.dashboard;

import android.content.Context;
import android.graphics.Color;
import android.view.View;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.fragment.app.Fragment;

import com.melvonor.melvonor.endpoint.EndpointHelper;
import com.melvonor.melvonor.endpoint.ModuleEntry;
import com.melvonor.melvonor.endpoint.headerwhoami.HeaderWhoamiEndpoint;
import com.melvonor.melvonor.login.utils.SessionPrefs;
import com.melvonor.melvonor.utils.AppUtils;
import com.melvonor.melvonor.utils.config.Config;
import com.melvonor.melvonor.utils.image.glide.ImageLoader;
import com.melvonor.appschov2.escrennes.R;

import retrofit2.Call;

public class DashboardHeaderItem implements ModuleEntry<HeaderWhoamiEndpoint> {

    private void bindHeader(View view) {
        Context context = view.getContext();

        AppCompatImageView pictureHeader = view.findViewById(R.id.picture_header);
        AppCompatTextView userName = view.findViewById(R.id.user_name);

        // The name is joined with one space; formatting a null part produces the text "null".
        userName.setText(String.format("%s %s", SessionPrefs.getFirstname(context), SessionPrefs.getLastname(context)));

        // The picture is drawn with a 2 dp white border, and R.drawable.profile_default is given
        // as the default drawable.
        new ImageLoader(view.getContext(), SessionPrefs.getPicture(view.getContext())).loadWithBorder(
                pictureHeader, R.drawable.profile_default, (int) AppUtils.dpToPx(view.getResources(), 2),
                Color.WHITE);
    }

    @Override
    public Boolean isEnabled() {
        return false;
    }

    @Override
    public Call buildCall(View view, Config config, Fragment fragment, Call currentCall) {
        bindHeader(view);

        // Returns the incoming call, so an entry earlier in the chain keeps ownership of it.
        return currentCall;
    }

    @Override
    public void bindView(View view) {
        bindHeader(view);
    }

    @Override
    public String getAnalyticsName(Context context) {
        return null;
    }

    @Override
    public String getTitleAt(Context context, int position) {
        return null;
    }

    @Override
    public String getSubtitle(Context context) {
        return null;
    }

    @Override
    public void handle(String navKey) {
        EndpointHelper.dispatch(this, navKey);
    }

    @Override
    public void handleWithContext(Object value, Context context) {
        EndpointHelper.dispatchWithContext(this, value, context);
    }
}
