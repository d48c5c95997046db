/*
 * Base screen for detail activities. onCreate sets up analytics, inflates the layout a subclass
 * gives through getLayoutId, wires the collapsing toolbar, title, image and floating button from
 * intent extras, then hands off to setupContent. The floating button is revealed by a listener on
 * the window enter transition. Back navigation reverses that: it fades the title and toolbar,
 * shrinks the button, then exits through exitWithOrientation. The orientation extra read at setup
 * decides whether that exit plays the transition back or simply finishes.
 */
package com.melvonor.melvonor;

import android.annotation.TargetApi;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.transition.Transition;
import android.transition.TransitionListenerAdapter;
import android.view.MenuItem;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.appcompat.widget.Toolbar;

import com.melvonor.melvonor.utils.AppUtils;
import com.melvonor.melvonor.utils.DeviceIdProvider;
import com.melvonor.melvonor.utils.config.Config;
import com.melvonor.melvonor.utils.helpers.DefaultAppConfigProvider;
import com.melvonor.appschov2.escrennes.R;
import com.google.android.material.appbar.CollapsingToolbarLayout;
import com.google.android.material.floatingactionbutton.FloatingActionButton;

import androidx.vectordrawable.graphics.drawable.VectorDrawableCompat;

import ly.count.android.sdk.Countly;
import ly.count.android.sdk.OpenUDIDAdapter;

public abstract class BaseDetailActivity extends AppCompatActivity{

    /**
     * Null when the layout has no view with this id; onBackPressed and configureViews check for
     * that before animating, tinting or registering the reveal listener.
     */
    private transient FloatingActionButton fab;
    private transient Toolbar toolbar;
    private transient AppCompatImageView collapsingImage;
    private transient AppCompatTextView titleText;
    /**
     * Starts empty and keeps that value unless the intent carries a url extra; getUrl maps a null
     * back to an empty string.
     */
    private transient String url = "";
    private transient boolean holder;
    /**
     * Orientation code from the intent extra, 0 when absent, compared in exitWithOrientation
     * against the 1, 2 or 0 that onBackPressed computes.
     */
    private transient int requestedOrientation;
    private transient int layoutMode;

    private transient Config config;

    @Override
    public void onBackPressed() {

        // Encodes the orientation at press time as 1 for portrait, 2 for landscape and 0
        // otherwise, the same codes the orientation extra is compared against.
        int currentOrientation = (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) ? 1 :
                ((getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) ? 2 : 0);

        // With no button there is nothing to animate, and -1 sends the exit to a plain finish
        // unless the orientation extra itself is -1.
        if (fab == null) {
            exitWithOrientation(-1);
        } else if (fab.isShown()) {

            ((View) toolbar.getParent()).setBackgroundColor(Color.TRANSPARENT);
            ((CollapsingToolbarLayout) toolbar.getParent()).setContentScrimColor(Color.TRANSPARENT);

            // The toolbar's parent is cast to CollapsingToolbarLayout just above, so the layout
            // must nest the toolbar directly in one; clearing its background and scrim lets the
            // image show while the title fades, and the toolbar fade starts from this animation's
            // start action.
            titleText.animate()
                    .alpha(0)
                    .withStartAction(() -> {
                        toolbar.animate()
                                .alpha(0)
                                .start();
                        collapsingImage.setImageDrawable(collapsingImage.getDrawable());
                    })
                    .start();

            // The exit waits for the shrink to end, so the button is hidden before the activity
            // leaves; the orientation captured before the animation is what gets compared.
            fab.animate().scaleX(0).scaleY(0).withEndAction(() -> {
                fab.hide();
                exitWithOrientation(currentOrientation);
            }).start();
        } else {
            // A button that is not yet shown skips the reverse animation, and -1 again leads to a
            // plain finish.
            exitWithOrientation(-1);
        }
    }

    /**
     * Only an orientation equal to the requested one takes the finishAfterTransition path. A
     * NullPointerException there falls back to a plain finish.
     */
    private void exitWithOrientation(int orientation) {

        // Example: launched with orientation 1 and still in portrait, 1 equals 1 and the
        // transition plays back; after rotating to landscape, 2 differs and the activity just
        // finishes.
        if (orientation == requestedOrientation) {
            try {
                androidx.core.app.ActivityCompat.finishAfterTransition(this);
            } catch (NullPointerException e) {
                finish();
            }
        } else {
            finish();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Postpones the window enter transition; the button appears only when that transition
        // ends, through the listener added in configureViews.
        postponeEnterTransition();

        ((Config) this.getApplicationContext()).updateLoginState(this);

        super.onCreate(savedInstanceState);

        // The application object is cast to Config, so the app's Application class must be Config
        // or a subclass, or this cast throws ClassCastException.
        config = (Config) this.getApplicationContext();

        String versionHash = new DefaultAppConfigProvider().getVersionHash(this.getApplicationContext());


        // Analytics is initialised with the OpenUDID when it is non-null and non-empty, otherwise
        // with the id from DeviceIdProvider. An IllegalStateException is only logged, and if init
        // threw, withKey is skipped.
        try {
            boolean hasCountlyUDID = false;
            if(OpenUDIDAdapter.getOpenUDID() != null && !OpenUDIDAdapter.getOpenUDID().isEmpty()) {
                Countly.sharedInstance().init(this, "https://analytics.example", versionHash, OpenUDIDAdapter.getOpenUDID());
                hasCountlyUDID = true;
            }
            if(!hasCountlyUDID){
                Countly.sharedInstance().init(this, "https://analytics.example", versionHash, new DeviceIdProvider(this).getDeviceId());
            }
            config.withKey(versionHash);
        }catch (IllegalStateException e){
            e.printStackTrace();
        }

        // Runs even when init threw above.
        Countly.sharedInstance().setLoggingEnabled(true);

        // Order matters: the views must exist before configureViews looks them up, and
        // setupContent runs last so subclasses can rely on the getters returning wired views and
        // extras.
        setContentView(getLayoutId());

        configureViews();

        setupContent();
    }

    public abstract int getLayoutId();


    private void configureViews() {

        collapsingImage = findViewById(R.id.collapsing_image);

        CollapsingToolbarLayout collapsingToolbarLayout = findViewById(R.id.collapsing_toolbar_layout);

        toolbar = findViewById(R.id.toolbar);

        titleText = findViewById(R.id.title_text);

        // getSupportActionBar returns this toolbar's bar only after it is installed here, so the
        // two calls below depend on this order.
        setSupportActionBar(toolbar);

        getSupportActionBar().setDisplayShowTitleEnabled(false);

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        fab = findViewById(R.id.fab);


        // 0 when the extra is missing, the same code onBackPressed uses for an orientation that is
        // neither portrait nor landscape.
        requestedOrientation = getIntent().getIntExtra("orientation", 0);

        // holder stays false unless the extra is present.
        if (getIntent().hasExtra("holder"))
            holder = getIntent().getBooleanExtra("holder", false);

        String title;

        // Title resolution: with a url extra the title extra is taken as is; with only a title
        // extra that is used; with neither, the app name is shown.
        if (getIntent().hasExtra("url")) {
            url = getIntent().getStringExtra("url");
            title = getIntent().getStringExtra("title");
        } else if (getIntent().hasExtra("title")) {
            title = getIntent().getStringExtra("title");
        } else {
            title = getString(R.string.app_name);
        }

        titleText.setText(AppUtils.toSpanned(this, title));

        // Read now but applied to the toolbar only at the end of this method, after any color
        // change.
        String titleWindow = getIntent().getStringExtra("title_window");

        Transition transition = getWindow().getEnterTransition();

        // The end listener is registered only when a button exists, so its fab.show() runs only
        // for a layout that has one.
        if (fab != null) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                addTransitionEndListenerApi26(transition);
            } else {
                addTransitionEndListener(transition);
            }
        }


        // parseColor expects a string such as #RRGGBB and throws IllegalArgumentException on
        // anything it cannot parse.
        if (getIntent().hasExtra("COLOR")) {

            int color = Color.parseColor(getIntent().getStringExtra("COLOR"));
            double contrast = androidx.core.graphics.ColorUtils.calculateContrast(getTitleText().getCurrentTextColor(), color);

            // A ratio of 7.0 or less also turns the button icon, toolbar title and up arrow black.
            // Example: white text on #FFFF00 gives about 1.07, so black is used; white on #000000
            // gives 21 and nothing changes.
            if (contrast <= 7.0) {
                // si el color de texto del toolbar no tiene buen contraste con el color de fondo del intent, lo ponemos negro
                getTitleText().setTextColor(Color.BLACK);
                // newDrawable plus mutate applies the filter to a copy, so the shared drawable
                // state is left untouched. A layout without a fab has no icon to tint.
                Drawable.ConstantState constantState = getFab() != null ? getFab().getDrawable().getConstantState() : null;
                if (constantState != null) {
                    Drawable drawable = constantState.newDrawable();
                    drawable.mutate().setColorFilter(Color.BLACK, PorterDuff.Mode.SRC_ATOP);
                    getFab().setImageDrawable(drawable);
                }
                getToolbar().setTitleTextColor(Color.BLACK);

                Drawable upArrow;
                // API 24 and up build the vector with VectorDrawableCompat; older levels go
                // through ContextCompat. A null result leaves the default up indicator in place.
                if(Build.VERSION.SDK_INT >= 24) {
                    upArrow = VectorDrawableCompat.create(getApplicationContext().getResources(), R.drawable.ic_arrow_back_black_24dp, getApplicationContext().getTheme());
                }else {
                    upArrow = androidx.core.content.ContextCompat.getDrawable(this, R.drawable.ic_arrow_back_black_24dp);
                }
                if (upArrow != null && getSupportActionBar() != null) {
                    getSupportActionBar().setHomeAsUpIndicator(upArrow);
                }
            }
        }


        toolbar.setTitle(titleWindow);
    }

    public abstract void setupContent();

    @TargetApi(Build.VERSION_CODES.O)
    private void addTransitionEndListenerApi26(Transition transition) {
        transition.addListener(new TransitionListenerAdapter() {
            @Override
            public void onTransitionEnd(Transition transition) {
                super.onTransitionEnd(transition);
                fab.show();
            }
        });
    }

    /**
     * Same effect as the API 26 path, implementing the whole listener interface for older levels;
     * only the end callback acts.
     */
    private void addTransitionEndListener(Transition transition) {
        transition.addListener(new Transition.TransitionListener() {
            @Override
            public void onTransitionStart(Transition transition) {

            }

            @Override
            public void onTransitionEnd(Transition transition) {
                fab.show();
            }

            @Override
            public void onTransitionCancel(Transition transition) {

            }

            @Override
            public void onTransitionPause(Transition transition) {

            }

            @Override
            public void onTransitionResume(Transition transition) {

            }
        });
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The toolbar's up arrow takes the same animated exit as the back key; the super result is
        // still returned for every item id.
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onStart() {
        super.onStart();
        try {
            // Analytics start and stop follow the activity's visible lifetime; an
            // IllegalStateException is logged instead of ending the activity.
            Countly.sharedInstance().onStart(this);
        } catch (IllegalStateException e){
            e.printStackTrace();
        }
    }

    @Override
    protected void onStop() {
        try {
            // Stop is reported before super.onStop, mirroring onStart where the call comes after
            // super.
            Countly.sharedInstance().onStop();
        } catch (IllegalStateException e) {
            e.printStackTrace();
        }
        super.onStop();
    }

    public void setTitleFromExtra(String key, AppCompatTextView textView, View layoutInfo) {
        Intent intent = getIntent();
        // Blank values count as missing: an extra of only spaces hides layoutInfo, while a value
        // with text is shown untrimmed. A null intent also hides it.
        if (intent != null && intent.hasExtra(key) && intent.getStringExtra(key).trim().length() > 0) {
            textView.setText(intent.getStringExtra(key));
        } else {
            layoutInfo.setVisibility(View.GONE);
        }
    }

    public Config getConfig() {
        // Until onCreate assigns config, each call returns a new Config.
        return config != null ? config : new Config();
    }

    public Toolbar getToolbar() {
        return toolbar;
    }

    public AppCompatTextView getTitleText() {
        return titleText;
    }

    public String getUrl() {
        // url becomes null if the url extra is present but is not a String; callers still get an
        // empty string.
        return url != null ? url : "";
    }

    public boolean isHolder() {
        return holder;
    }

    public AppCompatImageView getCollapsingImage() {
        return collapsingImage;
    }

    public int getLayoutMode() {
        return layoutMode;
    }

    public FloatingActionButton getFab() {
        return fab;
    }
}
