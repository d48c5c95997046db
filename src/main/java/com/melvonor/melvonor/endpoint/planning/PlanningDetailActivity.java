/*
 * Fills the planning detail screen. Four rows (time, teachers, locations, description) are filled
 * from intent extras through setTitleFromExtra, and the collapsing header image is loaded. When
 * isHolder() is false, the image at getUrl() is loaded at once over the config's planning app-bar
 * drawable. Otherwise an empty URL is loaded first, so the header shows the theme's primary
 * colour, and the real image is loaded 500 ms later over the same colour. In both cases the header
 * receives the shared-element transition name.
 */
package com.melvonor.melvonor.endpoint.planning;

import android.graphics.drawable.ColorDrawable;
import android.os.Handler;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.appcompat.widget.LinearLayoutCompat;
import androidx.core.content.ContextCompat;
import androidx.core.view.ViewCompat;

import com.melvonor.melvonor.BaseDetailActivity;
import com.melvonor.melvonor.utils.AppUtils;
import com.melvonor.melvonor.utils.image.glide.ImageLoader;
import com.melvonor.appschov2.escrennes.R;

public class PlanningDetailActivity extends BaseDetailActivity {

    private AppCompatImageView headerImage;
    /**
     * Copied from isHolder() in setupContent; true selects the delayed two-step load.
     */
    private boolean hasCoverImage = false;

    @Override
    public void setupContent() {
        headerImage = getCollapsingImage();
        hasCoverImage = isHolder();

        LinearLayoutCompat timeRow = findViewById(R.id.time_row);
        AppCompatTextView timeText = findViewById(R.id.time_text);
        setTitleFromExtra("TIME", timeText, timeRow);

        LinearLayoutCompat teachersRow = findViewById(R.id.teachers_row);
        AppCompatTextView teachersText = findViewById(R.id.teachers_text);
        setTitleFromExtra("TEACHERS", teachersText, teachersRow);

        LinearLayoutCompat locationsRow = findViewById(R.id.locations_row);
        AppCompatTextView locationsText = findViewById(R.id.locations_text);
        setTitleFromExtra("LOCATIONS", locationsText, locationsRow);

        LinearLayoutCompat descriptionRow = findViewById(R.id.description_row);
        AppCompatTextView descriptionText = findViewById(R.id.description_text);
        setTitleFromExtra("DESCRIPTION", descriptionText, descriptionRow);

        // The value from resolveThemeColor is passed to ContextCompat.getColor, so it is used as a
        // colour resource id. The drawable is the placeholder for both loads in the cover-image
        // branch.
        ColorDrawable colorDrawable = new ColorDrawable(ContextCompat.getColor(getApplicationContext(), AppUtils.resolveThemeColor(getApplicationContext(), R.attr.colorPrimary)));

        if (!hasCoverImage) {
            new ImageLoader(this, getUrl())
                    .loadIntoTargetWithPlaceholder(
                            ImageLoader.TargetFactory.createTarget(this, getCollapsingImage(), isHolder(), Integer.MIN_VALUE),
                            ContextCompat.getDrawable(getApplicationContext(), getConfig().getPlanningAppBarImage()));
        } else {
            String url = getUrl();

            new ImageLoader(this, "")
                    .loadIntoTargetWithPlaceholder(
                            ImageLoader.TargetFactory.createTarget(this, headerImage, isHolder(), Integer.MIN_VALUE),
                            colorDrawable
                    );

            // load the real image after a short delay, over the plain colour placeholder
            new Handler().postDelayed(() -> {
                // new Handler() posts to the looper of the thread running setupContent, so this
                // runnable runs on that thread after the delay.
                new ImageLoader(this, url)
                        .loadIntoTargetWithPlaceholder(
                                ImageLoader.TargetFactory.createTarget(this, headerImage, isHolder(), Integer.MIN_VALUE),
                                colorDrawable);

                // The same transition name is set again after the delayed load; it is also set at
                // the end of setupContent.
                ViewCompat.setTransitionName(
                        getCollapsingImage(),
                        getString(R.string.animation_scrolling_activity_img)
                );
            }, 500);
        }

        // Runs on both branches, so the header carries the transition name before any delayed load
        // finishes.
        ViewCompat.setTransitionName(getCollapsingImage(), getString(R.string.animation_scrolling_activity_img));
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_detail_planning;
    }
}
