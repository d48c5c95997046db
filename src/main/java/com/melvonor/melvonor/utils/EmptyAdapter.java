package com.melvonor.melvonor.utils;

import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

/**
 * Adapter with zero items; since the count is always 0, the null view holder is never requested.
 */
public class EmptyAdapter extends RecyclerView.g_2 {

    @Override
    public RecyclerView.d0 b(ViewGroup parent, int viewType) {
        return null;
    }

    @Override
    public void b(RecyclerView.d0 holder, int position) {

    }

    @Override
    public int b() {
        return 0;
    }
}
