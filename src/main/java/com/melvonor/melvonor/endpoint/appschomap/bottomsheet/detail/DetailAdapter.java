package com.melvonor.melvonor.endpoint.appschomap.bottomsheet.detail;

import android.content.Context;
import android.text.method.LinkMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.melvonor.melvonor.utils.AppUtils;
import com.melvonor.appschov2.escrennes.R;

/**
 * Always shows a single detail row holding the HTML text and a directions button.
 */
public class DetailAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private String text;

    private String address;
    private String placeName;

    /**
     * The context argument is accepted but not stored.
     */
    public DetailAdapter(final String text, final Context context, final String address,
                         final String placeName) {
        this.text = text;

        this.address = address;
        this.placeName = placeName;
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

        // The text is rendered as linkified HTML; the movement method below makes those links
        // clickable.
        viewHolder.getDetailView().setText(AppUtils.fromHtmlLinkified(text, 15));
        viewHolder.getDetailView().setMovementMethod(LinkMovementMethod.getInstance());

        // The tag is read back by DetailViewHolder to build the directions query, e.g. "Main
        // hall,1 Rue X".
        viewHolder.getDirectionButton().setTag(placeName + "," + address);
    }

    @Override
    public int getItemCount() {
        return 1;
    }
}
