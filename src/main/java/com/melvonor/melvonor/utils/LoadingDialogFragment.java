package com.melvonor.melvonor.utils;

import android.app.Dialog;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatTextView;
import androidx.fragment.app.c;

import com.melvonor.appschov2.escrennes.R;

/**
 * Dialog fragment that shows a non-cancelable loading box with a black "loading" title.
 */
public class LoadingDialogFragment extends c {

    private transient ViewGroup container;

    @Override
    public View a(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Keep the parent so the dialog layout can be inflated against it later.
        this.container = container;
        return super.a(inflater, container, savedInstanceState);
    }

    @Override
    public Dialog o(Bundle savedInstanceState) {
        final androidx.appcompat.app.d_2.a builder = new androidx.appcompat.app.d_2.a(g());
        final View view = g().getLayoutInflater().inflate(R.layout.box_loader, container, false);
        final TextView textLoading = (AppCompatTextView) view.findViewById(R.id.title_box_loader);
        textLoading.setText(c(R.string.loading));
        textLoading.setTextColor(Color.BLACK);

        builder.b(view);
        // Non-cancelable: back press or outside taps cannot dismiss the loader.
        builder.a(false);
        return builder.a();
    }
}
