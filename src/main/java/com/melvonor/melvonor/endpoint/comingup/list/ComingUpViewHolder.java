/*
 * Holds the six views of one coming-up row: the card and the text views for title, start time, end
 * time, place and teacher. They are found once when the holder is built, so
 * PlanningRecyclerAdapter can fill them and set the card's click listener on every bind without
 * searching the layout again.
 */
package com.melvonor.melvonor.endpoint.comingup.list;

import android.view.View;

import androidx.appcompat.widget.AppCompatTextView;
import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import com.melvonor.appschov2.escrennes.R;

class ComingUpViewHolder extends RecyclerView.ViewHolder {
    private final AppCompatTextView titleView;
    private final AppCompatTextView startView;
    private final AppCompatTextView endView;
    private final AppCompatTextView placeView;
    private final AppCompatTextView teacherView;
    private final CardView card;

    /**
     * itemView is the row_comingup_item layout inflated by PlanningRecyclerAdapter. Any of these
     * ids absent from that layout leaves the matching field null.
     */
    ComingUpViewHolder(View itemView) {
        super(itemView);
        card = itemView.findViewById(R.id.comingup_card);
        titleView = itemView.findViewById(R.id.comingup_title);
        startView = itemView.findViewById(R.id.comingup_start);
        endView = itemView.findViewById(R.id.comingup_end);
        placeView = itemView.findViewById(R.id.comingup_place);
        teacherView = itemView.findViewById(R.id.comingup_teacher);
    }

    public AppCompatTextView getEndView() {
        return endView;
    }

    AppCompatTextView getPlaceView() {
        return placeView;
    }

    public AppCompatTextView getStartView() {
        return startView;
    }

    public AppCompatTextView getTeacherView() {
        return teacherView;
    }

    public AppCompatTextView getTitleView() {
        return titleView;
    }

    public CardView getCard() {
        return card;
    }
}
