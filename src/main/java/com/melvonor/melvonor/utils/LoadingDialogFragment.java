/*
 * Modal progress dialog: an AlertDialog wrapping the box_loader layout, with its title set to the
 * loading string in black and the builder marked non-cancelable.
 */
package com.melvonor.melvonor.utils;

import android.app.Dialog;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import com.melvonor.appschov2.escrennes.R;

public class LoadingDialogFragment extends DialogFragment {

    private transient ViewGroup container;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Kept so that onCreateDialog can pass it as the inflation parent. It may be null, and the
        // inflated view is never attached to it.
        this.container = container;
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        final androidx.appcompat.app.AlertDialog.Builder builder = new androidx.appcompat.app.AlertDialog.Builder(getActivity());
        // Requires the fragment to be attached, because getActivity supplies both the builder's
        // context and the inflater.
        final View view = getActivity().getLayoutInflater().inflate(R.layout.box_loader, container, false);
        final TextView textLoading = view.findViewById(R.id.title_box_loader);
        textLoading.setText(getString(R.string.loading));
        textLoading.setTextColor(Color.BLACK);

        builder.setView(view);
        builder.setCancelable(false);
        return builder.create();
    }
}
