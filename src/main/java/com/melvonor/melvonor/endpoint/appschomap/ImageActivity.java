/*
 * Shows a plan image full screen with an optional pin over it. The title, image URL and pin
 * position come from intent extras. The URL is resolved through NavigationHelper and loaded with
 * Glide at full size into a PinView. Once loaded, the pin is set in the image's own pixel
 * coordinates. A failed load hides the spinner and shows a snackbar instead.
 */
package com.melvonor.melvonor.endpoint.appschomap;

import android.graphics.Bitmap;
import android.graphics.PointF;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.View;
import android.widget.ProgressBar;

import androidx.appcompat.app.AppCompatActivity;

import com.melvonor.melvonor.utils.helpers.NavigationHelper;
import com.melvonor.appschov2.escrennes.R;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.request.target.CustomViewTarget;
import com.bumptech.glide.request.target.Target;
import com.davemorrissey.labs.subscaleview.ImageSource;
import com.google.android.material.snackbar.Snackbar;

public class ImageActivity extends AppCompatActivity {

    @Override
    public boolean onSupportNavigateUp() {
        // Up navigation reuses the back behaviour, which only finishes the activity.
        onBackPressed();
        return true;
    }

    @Override
    public void onBackPressed() {
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTheme(R.style.AppTheme);
        setContentView(R.layout.image_activity);

        this.setTitle(getIntent().getStringExtra("title"));

        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setDisplayShowHomeEnabled(true);
        }

        String url = getIntent().getStringExtra("url");
        // Missing pin extras default to 0, which puts the pin at the top-left corner; only
        // negative values leave the pin out.
        int pinX = getIntent().getIntExtra("posx", 0);
        int pinY = getIntent().getIntExtra("posy", 0);

        final PinView pinView = findViewById(R.id.img_test);
        final ProgressBar progressBar = findViewById(R.id.progress_img);
        NavigationHelper navigation = new NavigationHelper();
        String imageUrl = navigation.resolveUrl(url);

        // Loads the image as a Bitmap at its original size.
        RequestBuilder<Bitmap> request = com.bumptech.glide.Glide.with(this).asBitmap().override(Target.SIZE_ORIGINAL);
        request.load(imageUrl);

        // Glide delivers either the decoded bitmap or the failure to the callbacks below, tied to
        // the lifetime of pinView.
        request.into(new CustomViewTarget<PinView, Bitmap>(pinView) {
            @Override
            protected void onResourceCleared(Drawable errorDrawable) {
            }

            @Override
            public void onResourceReady(Bitmap resource, com.bumptech.glide.request.transition.Transition<? super Bitmap> transition) {

                progressBar.setVisibility(View.GONE);

                // Very large images are scaled down to a width of 2048 px, the pin position is scaled with them
                if (resource.getWidth() > 2048) {
                    int newWidth = 2048;
                    // Example: a 4096×3072 image gives a ratio of 0.5 and a 2048×1536 bitmap. A
                    // pin at (1000, 600) then maps to (500, 300), so it stays on the same spot of
                    // the plan.
                    double ratio = (double) newWidth / (double)resource.getWidth();
                    int newHeight = (int)(resource.getHeight() * ratio);

                    Bitmap newBitmap = Bitmap.createScaledBitmap(resource, newWidth, newHeight, true);

                    pinView.setImage(ImageSource.bitmap(newBitmap));

                    if (pinX >= 0 && pinY >= 0) {
                        float posX = (float) (newWidth * pinX) / (float) resource.getWidth();
                        float posY = (float) (newHeight * pinY) / (float) resource.getHeight();
                        pinView.setPin(new PointF(posX, posY));
                    }
                } else {
                    // Images 2048 px wide or narrower are shown as they are, and the pin uses the
                    // extras unchanged.
                    pinView.setImage(ImageSource.bitmap(resource));

                    if (pinX >= 0 && pinY >= 0) {
                        pinView.setPin(new PointF(pinX, pinY));
                    }
                }

                // The minimum DPI sets how far the user can zoom in.
                pinView.setMinimumDpi(50);
            }

            @Override
            public void onLoadFailed(Drawable errorDrawable) {
                progressBar.setVisibility(View.GONE);
                // LENGTH_INDEFINITE keeps the message on screen until it is dismissed or replaced.
                Snackbar.make(pinView, R.string.no_plan, Snackbar.LENGTH_INDEFINITE)
                        .show();
            }
        });
    }
}
