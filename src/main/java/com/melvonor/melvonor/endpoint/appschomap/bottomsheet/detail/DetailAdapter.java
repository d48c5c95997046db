/*
 * Shows a single detail row for a selected place. The text is rendered as HTML with every link
 * type made clickable, and the place's coordinates are stored as a tag on the directions button
 * for DetailViewHolder to read when the button is tapped.
 */
package com.melvonor.melvonor.endpoint.appschomap.bottomsheet.detail;

import android.content.Context;
import android.text.method.LinkMovementMethod;
import android.text.util.Linkify;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.melvonor.melvonor.utils.AppUtils;
import com.melvonor.appschov2.escrennes.R;

public class DetailAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private String text;

    private String longitude;
    private String latitude;

    public DetailAdapter(final String text, final Context context, final String longitude,
                         final String latitude) {
        this.text = text;

        this.longitude = longitude;
        this.latitude = latitude;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(final ViewGroup parent, final int viewType) {
        View view = LayoutInflater.from(
                parent.getContext()).inflate(R.layout.recycler_bottom_view_item_detail, parent, false);

        return new DetailViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, final int position) {
        DetailViewHolder viewHolder = (DetailViewHolder) holder;

        viewHolder.getDetailView().setText(AppUtils.fromHtmlLinkified(text, Linkify.ALL));
        // Without the link movement method, the linkified spans are drawn but taps on them are not
        // handled.
        viewHolder.getDetailView().setMovementMethod(LinkMovementMethod.getInstance());

        // The tag is read back by DetailViewHolder to build the directions query, e.g.
        // "48.1281,-1.6929".
        viewHolder.getDirectionButton().setTag(latitude + "," + longitude);
    }

    @Override
    public int getItemCount() {
        // Always one row, whatever the length of the text.
        return 1;
    }
}
