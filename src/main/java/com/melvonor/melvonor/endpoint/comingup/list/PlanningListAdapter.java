/*
 * Implements the StickyHeaderAdapter contract for StickyHeaderHelper. getHeaderId turns a
 * position's header text into a number, so consecutive rows with the same text share one id and
 * one cached header view. onCreateHeaderViewHolder inflates header_comingup, and
 * onBindHeaderViewHolder fills it with that position's date and day name.
 */
package com.melvonor.melvonor.endpoint.comingup.list;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.widget.AppCompatTextView;
import androidx.recyclerview.widget.RecyclerView;

import com.melvonor.appschov2.escrennes.R;

import java.math.BigInteger;
import java.util.List;

/**
 * Supplies day headers for the planning list. headers and dayNames are parallel lists indexed by
 * item. When mode is non-zero, position 0 is the status row and has no header, so positions shift
 * down by one.
 */
public class PlanningListAdapter implements StickyHeaderAdapter<PlanningListAdapter.HeaderViewHolder> {
    private List<String> headers;
    private List<String> dayNames;
    /**
     * Stays 0 with the two-argument constructor, so no status-row offset applies.
     */
    private Integer mode = 0;

    public PlanningListAdapter(List<String> headers, List<String> dayNames) {
        this.headers = headers;
        this.dayNames = dayNames;
    }

    public PlanningListAdapter(List<String> headers, List<String> dayNames, Integer mode) {
        this.mode = mode;
        this.headers = headers;
        this.dayNames = dayNames;
    }

    /**
     * dateView shows the headers entry and dayNameView shows the dayNames entry for the same
     * index.
     */
    static class HeaderViewHolder extends RecyclerView.ViewHolder {
        public AppCompatTextView dayNameView;
        public AppCompatTextView dateView;

        HeaderViewHolder(View itemView) {
            super(itemView);
            dayNameView = itemView.findViewById(R.id.text_header);
            dateView = itemView.findViewById(R.id.date_header);
        }
    }

    @Override
    public long getHeaderId(int position) {
        // Stays 0 for the status row, for an empty headers list and for any index past its end, so
        // all of these share one id.
        long number = 0;
        try {
            if ((position != 0 || mode == 0) && !headers.isEmpty()) {
                if (mode != 0)
                    position = position - 1;
                final String header = headers.get(position);
                final StringBuilder charCodes = new StringBuilder();

                // the id is built from the character codes of the header text
                for (final char ch : header.toCharArray()) {
                    charCodes.append((int) ch);
                }
                // Example: the header "AB" gives the codes 65 and 66, the string "6566" and the id
                // 6566. For long texts, longValue keeps only the low 64 bits.
                number = new BigInteger(charCodes.toString()).longValue();
            }
        } catch (IndexOutOfBoundsException ignored) { }

        return number;
    }



    @Override
    public HeaderViewHolder onCreateHeaderViewHolder(ViewGroup parent) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.header_comingup, parent, false);
        return new HeaderViewHolder(view);
    }

    @Override
    public void onBindHeaderViewHolder(HeaderViewHolder viewHolder, int position) {
            try {
                // The status row at position 0 is left unbound and keeps the inflated layout's
                // text.
                if (position != 0 || mode == 0) {
                    if (mode != 0)
                        position = position - 1;
                    viewHolder.dateView.setText(headers.get(position));
                    viewHolder.dayNameView.setText(dayNames.get(position));
                }
            } catch (Exception e) {
                // A missing entry in either list is only logged, so the header keeps the text it
                // already had.
                e.printStackTrace();
            }
        }
    }
