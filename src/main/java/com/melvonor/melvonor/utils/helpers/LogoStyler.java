/*
 * Shows the dark logo in an image view with 10 pixels of top and bottom padding; setPadding takes
 * raw pixels, not dp.
 */
package com.melvonor.melvonor.utils.helpers;

import android.content.Context;

import androidx.appcompat.widget.AppCompatImageView;

import com.melvonor.appschov2.escrennes.R;

public class LogoStyler {
    public void styleLogo(Context ctx, AppCompatImageView img) {
        img.setImageResource(R.drawable.logo_dark);
        img.setPadding(0, 10, 0, 10);
    }
}
