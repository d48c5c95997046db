/*
 * Binds a list of categories to a RecyclerView: the first category as a header row with title,
 * linkified content and image, then one row for each subcategory of that first category,
 * optionally behind a status row that shows headerText. getItemViewType and getItemCount lay out
 * the positions, and onBindViewHolder undoes the same shifts to turn a row position into a
 * subcategory index, so the three must change together. Subcategory images are fetched as bitmaps
 * with Glide, a dominant color is computed off the UI thread and stored per image url in
 * cachedColors, and the row is then painted on the UI thread. Tapping a subcategory row opens
 * HomeDetailActivity with the whole subcategory list and the tapped index.
 */
package com.melvonor.melvonor.endpoint.categories.adapter;

import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.text.method.LinkMovementMethod;
import android.text.util.Linkify;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.DecelerateInterpolator;
import android.widget.ImageView;
import android.widget.Toast;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.recyclerview.widget.RecyclerView;

import com.melvonor.melvonor.endpoint.categories.CategoriesEndpoint;
import com.melvonor.melvonor.endpoint.categories.HomeDetailActivity;
import com.melvonor.melvonor.login.utils.SessionPrefs;
import com.melvonor.melvonor.utils.AppUtils;
import com.melvonor.melvonor.utils.CategoryFilter;
import com.melvonor.melvonor.utils.image.palette.ColorExtractor;
import com.melvonor.melvonor.utils.config.Config;
import com.melvonor.melvonor.utils.helpers.NavigationHelper;
import com.melvonor.melvonor.utils.viewholder.InternetCardHolder;
import com.melvonor.melvonor.utils.viewholder.InternetTextHolder;
import com.melvonor.melvonor.utils.image.glide.ColorFilterTransformation;
import com.melvonor.melvonor.utils.image.glide.ImageLoader;
import com.melvonor.appschov2.escrennes.R;
import com.bumptech.glide.load.resource.bitmap.RoundedCorners;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import ly.count.android.sdk.Countly;

public class CategoriesAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {


    /**
     * Shared by every adapter instance and every row: a 300 ms decelerating fade from transparent
     * to opaque, started on a row just after its color has been computed.
     */
    private final static Animation fadeInAnimation = new AlphaAnimation(0, 1);

    static {
        fadeInAnimation.setInterpolator(new DecelerateInterpolator());
        fadeInAnimation.setDuration(300);
    }

    /**
     * Only the first element's subcategories feed the subcategory rows; with more than one
     * element, getItemCount returns the list size and adds no subcategories.
     */
    private List<CategoriesResponse> categories;
    private final Context context;
    /**
     * Keyed by the resolved image url. It is filled by the color job and read while binding.
     * updateCategories clears it when it swaps the list, so colors are recomputed for the new
     * data.
     */
    private Map<String, CategoryColor> cachedColors = new ConcurrentHashMap<>();
    private String headerText;
    /**
     * 0 means no status row. Any other value adds one row in front (getItemCount adds 1), and
     * onBindViewHolder subtracts 1 from the position. The value is also matched against the
     * AppUtils state constants to pick row types.
     */
    private Integer headerOffset = 0;
    private boolean isPrivate;
    /**
     * Starts at construction time, so a tap within 500 ms of creating the adapter is ignored too.
     */
    private long lastClickTime = System.currentTimeMillis();
    /**
     * When true, every row is a subcategory row. There is no header row, the position equals the
     * subcategory index, and windowTitle is passed to the detail screen instead of the endpoint
     * title.
     */
    private boolean useCustomTitle;
    private String windowTitle = "";


    public CategoriesAdapter(List<CategoriesResponse> categories, Context context, Boolean isPrivate) {

        // Each constructor passes the list through CategoryFilter.filter before storing it;
        // updateCategories does not.
        CategoryFilter.filter(context, categories);
        this.categories = categories;
        this.context = context;
        this.isPrivate = isPrivate;
    }

    /**
     * headerText is the message shown in status rows.
     */
    public CategoriesAdapter(List<CategoriesResponse> categories, Context context, Integer headerOffset, String headerText, Boolean isPrivate) {

        CategoryFilter.filter(context, categories);
        this.categories = categories;
        this.context = context;
        this.headerOffset = headerOffset;
        this.headerText = headerText;
        this.isPrivate = isPrivate;
    }

    /**
     * headerOffset stays 0 here, and getItemViewType returns 5 for every row in this mode.
     */
    public CategoriesAdapter(List<CategoriesResponse> categories, Context context, boolean useCustomTitle, Boolean isPrivate, String title) {

        CategoryFilter.filter(context, categories);
        this.categories = categories;
        this.context = context;
        this.useCustomTitle = useCustomTitle;
        this.windowTitle = title;
        this.isPrivate = isPrivate;
    }

    @Override
    public void onViewRecycled(RecyclerView.ViewHolder holder) {
        super.onViewRecycled(holder);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        RecyclerView.ViewHolder holder;

        // View types: VIEW_TYPE_STATUS_TEXT is a text failure row, VIEW_TYPE_STATUS_CARD a card failure row, 5 a subcategory row,
        // anything else (4) the category header.
        if (viewType == AppUtils.VIEW_TYPE_STATUS_TEXT) {

            View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.row_internet_failure, parent, false);
            holder = new InternetTextHolder(v);

        } else if (viewType == AppUtils.VIEW_TYPE_STATUS_CARD) {

            View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.row_internet_card_failure, parent, false);
            holder = new InternetCardHolder(v);

        } else if (viewType == 5) {

            // Subcategory rows and the header row (type 4) share CategoryViewHolder but use
            // different layouts.
            View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.row_big_categorie_item, parent, false);
            holder = new CategoryViewHolder(v);

        } else {

            View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.row_big_solo_categorie, parent, false);
            holder = new CategoryViewHolder(v);

        }

        return holder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {

        // Position mapping, traced for an OFFLINE_STATE offset without a custom title: row 0 is
        // the status card; row 1 becomes 0 here and binds the header; row 3 becomes 2 here and
        // then 1 below, binding subcategory index 1.
        if (getItemViewType(position) == 5 || getItemViewType(position) == 4) {

            if (this.headerOffset != 0) {
                position--;
            }

            NavigationHelper navigationHelper;
            String image;


            CategoryViewHolder categoryViewHolder = ((CategoryViewHolder) holder);
            final AppCompatTextView titleTextView = categoryViewHolder.getTitleText();

            // With a custom title there is no header, so position 0 falls through to the
            // subcategory branch as subcategory 0.
            if (position == 0 && !this.useCustomTitle) {

                // getTranslations never returns null, so an absent list hides title and content
                // just like an empty one. Only the first translation is shown.
                if (!categories.get(position).getTranslations().isEmpty()) {
                    titleTextView.setVisibility(View.VISIBLE);

                    titleTextView.setText(AppUtils.toSpanned(this.context, categories.get(position).getTranslations().get(0).getTitle()));

                    categoryViewHolder.getContentText().setVisibility(View.VISIBLE);
                    // Content is HTML with all link kinds linkified; the movement method is what
                    // lets taps on those links open them.
                    categoryViewHolder.getContentText()
                            .setText(AppUtils.fromHtmlLinkified(categories.get(position).getTranslations().get(0).getContent(), Linkify.ALL));
                    categoryViewHolder.getContentText().setMovementMethod(LinkMovementMethod.getInstance());
                } else {
                    titleTextView.setVisibility(View.GONE);
                    categoryViewHolder.getContentText().setVisibility(View.GONE);
                }

                navigationHelper = new NavigationHelper();
                // getImage and getUrl never return null, so a missing image is resolved from an
                // empty string.
                image = navigationHelper.resolveUrl(categories.get(position).getImage().getUrl());

                // The header image is requested twice into the same view: first with a color
                // filter, then with 45-pixel rounded corners.
                new ImageLoader(this.context, image).loadWithPlaceholderTransformed(
                        categoryViewHolder.getCollapsingImage(),
                        new ColorFilterTransformation(
                                this.context,
                                0x30000000
                        ),
                        R.drawable.placeholder
                );


                new ImageLoader(this.context, image)
                        .loadWithPlaceholderTransformed(
                                categoryViewHolder.getCollapsingImage(),
                                new RoundedCorners(45),
                                R.drawable.placeholder
                        );

            } else {

                // Skips the header row, which sits before the subcategories only when there is no
                // custom title.
                if (!this.useCustomTitle) {
                    position--;
                }

                // The card carries the whole subcategory list as its tag.
                categoryViewHolder.getCard().setTag(this.categories.get(0).getSubcategories());

                if (!this.categories.get(0).getSubcategories().get(position).getTranslations().isEmpty()) {
                    titleTextView.setText(AppUtils.toSpanned(
                            this.context,
                            this.categories.get(0).getSubcategories().get(position).getTranslations().get(0).getTitle()
                    ));
                    titleTextView.setVisibility(View.VISIBLE);
                } else {
                    titleTextView.setVisibility(View.GONE);
                }

                categoryViewHolder.getCollapsingImage().setScaleType(ImageView.ScaleType.CENTER_CROP);

                // position is reassigned above, so the click listener needs an effectively final
                // copy.
                final int finalPosition = position;
                categoryViewHolder.getCard().setOnClickListener(view -> {

                    // The analytics event is recorded before the debounce check, so taps that are
                    // then ignored still count. The event name depends on whether a session is
                    // logged in.
                    Countly.sharedInstance().recordEvent(
                            this.context.getString(
                                    SessionPrefs.isLoggedIn(this.context)
                                            ? R.string.countly_categories_user_detail
                                            : R.string.countly_categories_public_detail
                            )
                    );
                    // Ignore clicks that follow the previous one within 500 ms
                    long clickTime = System.currentTimeMillis();
                    if (clickTime - lastClickTime < 500) {
                        return;
                    }

                    lastClickTime = clickTime;

                    Context context = view.getContext();
                    // The detail title is read from the text view as it was bound, not from the
                    // translation.
                    String title = String.valueOf(titleTextView.getText());

                    // 1 for portrait, 2 for landscape, and 0 when the configuration reports
                    // neither.
                    int orientation = 0;

                    if (context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
                        orientation = 1;
                    } else if (context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
                        orientation = 2;
                    }

                    String detailImageUrl = new NavigationHelper().resolveUrl(categories.get(0).getSubcategories().get(finalPosition).getImage().getUrl());

                    Intent intent = new Intent(context, HomeDetailActivity.class)
                            .putExtra("title", title)
                            .putExtra("title_window", this.useCustomTitle ? this.windowTitle : context.getString(CategoriesEndpoint.titleResId))
                            .putExtra("isPrivate", this.isPrivate)
                            .putExtra("url", detailImageUrl)
                            .putExtra("subcategories", (Serializable) this.categories.get(0).getSubcategories())
                            .putExtra("position", finalPosition)
                            .putExtra("orientation", orientation);
                    try {
                        // Shares the row image with the detail screen under the transition name.
                        // If the context is not an AppCompatActivity, the cast throws a
                        // ClassCastException. Like any failed start, that is a RuntimeException,
                        // which is caught below and shown as an error toast.
                        context.startActivity(intent, androidx.core.app.ActivityOptionsCompat.makeSceneTransitionAnimation((androidx.appcompat.app.AppCompatActivity) context, androidx.core.util.Pair.create(categoryViewHolder.getCollapsingImage(), context.getString(R.string.animation_scrolling_activity_img))).toBundle());
                    } catch (RuntimeException e) {
                        e.printStackTrace();
                        Toast.makeText(context, R.string.error_toast, Toast.LENGTH_SHORT).show();
                    }
                });

                navigationHelper = new NavigationHelper();
                image = navigationHelper.resolveUrl(this.categories.get(0).getSubcategories().get(position).getImage().getUrl());


                // Final copies for use inside the asynchronous callbacks.
                final AppCompatImageView picture = categoryViewHolder.getCollapsingImage();
                final String pictureUrl = image;
                // The picture keeps the url it is bound to, so a load that finishes after the holder
                // was rebound to another row is not shown there.
                picture.setTag(pictureUrl);

                // Colors are cached by image url as loads finish, so each row finds its own.
                if (cachedColors.containsKey(pictureUrl)) {

                    // Cache hit: the row is painted at once from the stored color and drawable,
                    // with no image request and no fade-in.
                    categoryViewHolder.getCard().setCardBackgroundColor(cachedColors.get(pictureUrl).getColor());
                    picture.setImageDrawable(cachedColors.get(pictureUrl).getDrawable());

                    // The gradient runs from the dominant color on the left to fully transparent
                    // (color 0) on the right.
                    categoryViewHolder.getPictureForeground().setImageDrawable(
                            new GradientDrawable(
                                    GradientDrawable.Orientation.LEFT_RIGHT,
                                    new int[]{cachedColors.get(pictureUrl).getColor(), 0}
                            )
                    );

                    // Text turns white when black text would have a contrast ratio of at most 7.0
                    // against the color, as on a dark navy background. Only the white case is set,
                    // so above 7.0 the view keeps its current text color.
                    if (androidx.core.graphics.ColorUtils.calculateContrast(Color.BLACK, cachedColors.get(pictureUrl).getColor()) <= 7.0) {
                        titleTextView.setTextColor(Color.WHITE);
                    }

                } else {

                    com.bumptech.glide.RequestBuilder<Bitmap> bitmapRequest = com.bumptech.glide.Glide
                            .with(this.context)
                            .asBitmap();

                    bitmapRequest.load(image);

                    // The target is not tied to the image view, so nothing cancels this load when
                    // the row is rebound; the url tag check below keeps a late result off a reused
                    // row.
                    bitmapRequest.into(new com.bumptech.glide.request.target.CustomTarget<Bitmap>() {
                        @Override
                        public void onResourceReady(Bitmap bitmap, com.bumptech.glide.request.transition.Transition<? super Bitmap> transition) {

                            new Thread(() -> androidx.palette.graphics.Palette.from(bitmap).generate(palette -> {

                                // Expects red, green and blue components, so {200, 40, 40} becomes
                                // an opaque red; any other length falls back to black.
                                final int[] colors = ColorExtractor.getDominantColor(bitmap);

                                final int average;

                                if (colors.length == 3) {
                                    average = Color.rgb(colors[0], colors[1], colors[2]);
                                } else {
                                    average = Color.BLACK;
                                }

                                // Stored from a background thread; the concurrent map takes the UI
                                // thread's reads meanwhile.
                                cachedColors.put(pictureUrl, new CategoryColor(
                                        average,
                                        new BitmapDrawable(context.getResources(), bitmap)
                                ));

                                ((Config) context.getApplicationContext()).getCurrentActivity().runOnUiThread(() -> {
                                    // A holder rebound to another url skips painting here. The
                                    // color is still cached, so the next bind of that url uses it.
                                    if (!pictureUrl.equals(picture.getTag())) {
                                        return;
                                    }

                                    categoryViewHolder.getCard().setCardBackgroundColor(average);
                                    // A new BitmapDrawable wraps the same bitmap as the cached
                                    // entry.
                                    picture.setImageDrawable(new BitmapDrawable(context.getResources(), bitmap));

                                    categoryViewHolder.getPictureForeground()
                                            .setImageDrawable(new GradientDrawable(
                                                    GradientDrawable.Orientation.LEFT_RIGHT,
                                                    new int[]{average, 0})
                                            );

                                    // Text changes colors for readability issues
                                    if (androidx.core.graphics.ColorUtils.calculateContrast(Color.BLACK, average) <= 7.0) {
                                        titleTextView.setTextColor(Color.WHITE);
                                    }

                                    // The fade-in plays only after a fresh color computation.
                                    categoryViewHolder.itemView.startAnimation(fadeInAnimation);
                                });
                            })).start();
                        }

                        // Nothing is held from the target, so there is nothing to release when
                        // Glide clears it.
                        @Override
                        public void onLoadCleared(Drawable placeholder) {
                        }
                    });
                }
            }

        } else if (getItemViewType(position) == AppUtils.VIEW_TYPE_STATUS_CARD) {

            // Status rows show headerText.
            InternetCardHolder card = (InternetCardHolder) holder;
            card.getInternetCardText().setText(this.headerText);
        } else {

            // Every remaining type lands here, which by getItemViewType is the text failure row.
            InternetTextHolder text = (InternetTextHolder) holder;
            text.getInternetTextView().setText(this.headerText);
        }

    }

    /**
     * The second argument is unused, and the new list skips the filtering done in the
     * constructors. The cached colors of the previous list are dropped.
     */
    public void updateCategories(final List<CategoriesResponse> models, String query) {
        this.categories = models;
        cachedColors.clear();
        // Rebinds every row; with the cache cleared, each subcategory image is fetched again and
        // its color recomputed.
        notifyDataSetChanged();
    }

    @Override
    public int getItemViewType(int position) {

        // A custom title overrides any headerOffset.
        if (this.useCustomTitle) {
            return 5;
        }

        // Offset EMPTY_STATE makes every row a text failure row; OFFLINE_STATE or CACHED_STATE put a card
        // failure row first, then the header, then subcategories.
        if (this.headerOffset.equals(AppUtils.EMPTY_STATE))
            return AppUtils.VIEW_TYPE_STATUS_TEXT;
        else if (this.headerOffset.equals(AppUtils.OFFLINE_STATE)
                || this.headerOffset.equals(AppUtils.CACHED_STATE)) {
            if (position == 0)
                return AppUtils.VIEW_TYPE_STATUS_CARD;
            else if (position == 1)
                return 4;
            else
                return 5;
        } else {
            // Offset 0, or any value other than the three states: header at row 0, subcategories
            // after it.
            if (position == 0)
                return 4;
            else
                return 5;
        }

    }

    @Override
    public int getItemCount() {

        // Worked count: one category with 4 subcategories gives 1 + 4 = 5 rows (header plus
        // subcategories). It gives 4 with a custom title, plus one more for a non-zero
        // headerOffset.
        int count = this.categories.size();

        // For subcategories
        if (count == 1) {

            // One category without subcategories counts as just the header, or as 0 rows with a
            // custom title.
            if (!this.categories.get(0).getSubcategories().isEmpty()) {
                count = this.categories.size() + this.categories.get(0).getSubcategories().size();
            }

            if (this.useCustomTitle) {
                count--;
            }
        }

        if (this.headerOffset != 0) {
            return count + 1;
        } else {
            return count;
        }
    }

}
