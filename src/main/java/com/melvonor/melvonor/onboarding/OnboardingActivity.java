package com.melvonor.melvonor.onboarding;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;

import androidx.appcompat.app.AppCompatActivity;
import androidx.collection.ArraySet;
import androidx.viewpager.widget.ViewPager;

import com.melvonor.melvonor.onboarding.adapter.OnBoardingPage;
import com.melvonor.melvonor.onboarding.adapter.OnBoardingPagerAdapter;
import com.melvonor.melvonor.onboarding.view.OnBoardingViewPager;
import com.melvonor.melvonor.onboarding.view.PagingIndicator;
import com.melvonor.melvonor.utils.DeviceIdProvider;
import com.melvonor.melvonor.utils.config.Config;
import com.melvonor.melvonor.utils.helpers.DefaultAppConfigProvider;
import com.melvonor.melvonor.utils.helpers.NavigationHelper;
import com.melvonor.appschov2.escrennes.R;

import java.util.ArrayList;
import java.util.Set;

import ly.count.android.sdk.Countly;
import ly.count.android.sdk.OpenUDIDAdapter;

/**
 * Shows the onboarding pages one by one, records each page left as seen in shared preferences, and
 * opens the launch intent when closed or finished.
 */
public class OnboardingActivity extends AppCompatActivity {

    private transient  ArrayList<OnBoardingPage>  pages;

    private transient OnBoardingViewPager viewPager;
    private transient PagingIndicator pagingIndicator;
    private transient Button actionButton;

    /**
     * Closing skips the rest of the onboarding: every page in this run is marked seen, so
     * getUnseenPages will not return any of them on the next start.
     */
    private final transient View.OnClickListener closeListener =  view -> {
        Countly.sharedInstance().recordEvent(view.getContext().getString(R.string.countly_onboarding_close));

        // Mark all pages as seen to prevent them from being displayed
        for(OnBoardingPage onBoardingPage : pages) {
            markPageSeen(getApplication(), onBoardingPage.getId());
        }

        Intent intent = new NavigationHelper().buildLaunchIntent(getApplicationContext());

        // The extras that opened onboarding are forwarded, nested under "extra", to the screen
        // launched next.
        if(getIntent().getExtras() != null){
            intent.putExtra("extra", getIntent().getExtras());
        }

        startActivity(intent);

        finish();

    };

    @Override
    public void onBackPressed() {

        // Back on the first page leaves the activity; on any later page it only steps the pager
        // back one page.
        if(viewPager.getCurrentPosition() == 0){
            super.onBackPressed();
        }else{
            viewPager.setCurrentItem(viewPager.getCurrentItem() - 1);
        }

    }

    private final transient View.OnClickListener nextListener = view -> {
        // Taps are ignored while a pager animation is still running, so a quick double tap does
        // not skip a page.
        if(viewPager.getAnimation() == null || viewPager.getAnimation().hasEnded()) {
            viewPager.setCurrentItem(viewPager.getCurrentItem() + 1);
        }
    };

    /**
     * Only the current page is marked here, because each page left earlier was already marked in
     * onPageSelected.
     */
    private final transient View.OnClickListener finishListener = view -> {

        Countly.sharedInstance().recordEvent(view.getContext().getString(R.string.countly_onboarding_finish));

        // Mark the last page as seen, which is the last page available in the [pages] array
        markPageSeen(getApplication(), pages.get(viewPager.getCurrentPosition()).getId());
        Intent intent = new NavigationHelper().buildLaunchIntent(getApplicationContext());

        if(getIntent().getExtras() != null){
            intent.putExtra("extra", getIntent().getExtras());
        }

        startActivity(intent);

        finish();
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_onboarding);


        // // // // // Countly code // // // // //

        // So we can init countly here
        Config config = ((Config) getApplicationContext());

        String versionHash = new DefaultAppConfigProvider().getVersionHash(getApplicationContext());

        String deviceId;

        // Countly init can throw IllegalStateException; it is caught so the onboarding still
        // shows, and config.withKey is then skipped.
        try {
            boolean isInitialized = false;
            // The OpenUDID is used only when it is available and non-empty; otherwise the id comes
            // from DeviceIdProvider.
            if (OpenUDIDAdapter.getOpenUDID() != null && !OpenUDIDAdapter.getOpenUDID().isEmpty()) {
                deviceId = OpenUDIDAdapter.getOpenUDID();
                // here you init your Countly SDK
                Countly.sharedInstance().init(this, "https://dashboards.example", versionHash, deviceId);
                isInitialized = true;
            }

            if (!isInitialized) {
                // here you init your Countly SDK
                Countly.sharedInstance().init(this, "https://dashboards.example", versionHash, new DeviceIdProvider(this).getDeviceId());
            }

            // Reached only when one of the init calls above returned without throwing.
            config.withKey(versionHash);

        }catch(IllegalStateException ex){
            ex.printStackTrace();
        }


        // Set enable countly log
        Countly.sharedInstance().setLoggingEnabled(true);

        // // // // // End Countly code // // // // //

        if(getIntent().getExtras() == null){
            Log.d("OnboardingActivity", "onCreate: null => " + getUnseenPages(getApplicationContext()));

            pages = getUnseenPages(getApplicationContext());
        }else{
            if(getIntent().getExtras().getParcelableArrayList(EXTRA_ON_BOARDING_DATAS) != null){

                Log.d("OnboardingActivity", "onCreate: " + getIntent().getExtras().getParcelableArrayList(EXTRA_ON_BOARDING_DATAS));
                pages = getIntent().getExtras().getParcelableArrayList(EXTRA_ON_BOARDING_DATAS);
            }else if(getIntent().getExtras().getParcelableArrayList(EXTRA_ON_BOARDING_DATAS) != null){
                finish();
                return;
            }else{
                Log.d("OnboardingActivity", "onCreate: null 2 = >" + getIntent().getExtras().getParcelableArrayList(EXTRA_ON_BOARDING_DATAS));
                pages = getUnseenPages(getApplicationContext());
            }
        }

        // Setup close action
        ImageButton closeButton = findViewById(R.id.close_button);
        closeButton.setOnClickListener(closeListener);

        // Setup indicator
        pagingIndicator = findViewById(R.id.page_indicator);
        pagingIndicator.setOnClickListener(nextListener);

        // Setup navigation
        actionButton = findViewById(R.id.start_button);
        // With a single page there is no next page, so the button finishes right away.
        if (pages.size() == 1) {
            actionButton.setText(R.string.close_onboarding);
            actionButton.setOnClickListener(finishListener);
        } else {
            actionButton.setText(R.string.next_onboarding);
            actionButton.setOnClickListener(nextListener);
        }

        viewPager =  findViewById(R.id.container);
        // With an empty list no adapter is set, so only the close button leads on.
        if(!pages.isEmpty()){
            OnBoardingPagerAdapter pagerAdapter = new OnBoardingPagerAdapter(getSupportFragmentManager(), viewPager.getId(), pagingIndicator, pages);
            viewPager.setAdapter(pagerAdapter);
            viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
                @Override
                public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

                }

                @Override
                public void onPageSelected(int position) {
                    // The stored position lags the selected one, so the page being left is marked
                    // seen before the stored position moves forward or back.
                    if (viewPager.getCurrentPosition() != position) {

                        // Mark current page as seen when an action is triggered
                        markPageSeen(getApplication(), pages.get(viewPager.getCurrentPosition()).getId());

                        viewPager.setCurrentPosition(position);

                        // Update indicator
                        pagingIndicator.setPage(position, true);

                        // Update navigation
                        if (pages.size() - 1 == position) {
                            actionButton.setText(R.string.close_onboarding);
                            actionButton.setOnClickListener(finishListener);
                        } else {
                            actionButton.setText(R.string.next_onboarding);
                            actionButton.setOnClickListener(nextListener);
                        }
                    }
                }

                @Override
                public void onPageScrollStateChanged(int state) {

                }
            });
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Same IllegalStateException guard as in onCreate, for the case where Countly failed to
        // initialize.
        try {
            Countly.sharedInstance().onStart(this);
        }catch(IllegalStateException ex){
            ex.printStackTrace();
        }
    }

    @Override
    protected void onStop() {
        // Countly is stopped before super.onStop, the reverse of the order used in onStart.
        try {
            Countly.sharedInstance().onStop();
        }catch(IllegalStateException ex){
            ex.printStackTrace();
        }
        super.onStop();
    }

    private static final String PREF_ON_BOARDING = "PREF_ON_BOARDING";
    public static final String EXTRA_ON_BOARDING_DATAS = "ON_BOARDING_DATAS";

    /**
     * Get a list of the unseen pages
     *
     * @param context The application context
     * @return A list of pages wrapped in an {@link java.util.ArrayList}
     */
    public static ArrayList<OnBoardingPage> getUnseenPages(Context context) {

        // Get the app configuration to fetch the list of all available pages
        ArrayList<OnBoardingPage> pages = ((Config) context).getPages();

        // Fetch all the ids of the pages already marked as seen
        SharedPreferences preferences = context.getSharedPreferences(PREF_ON_BOARDING, MODE_PRIVATE);

        // Create a list to store pages that are already seen. We will iterate through this list
        // of seen pages to separate the unseen from the seen
        ArrayList<String> seenPages = new ArrayList<>(preferences.getStringSet(PREF_ON_BOARDING, new ArraySet<String>()));

        // Final list of unseen pages is returned onto this list
        ArrayList<OnBoardingPage> unSeenPages = new ArrayList<>();

        // Keep only the pages not marked as seen in the SharedPreferences
        for(OnBoardingPage page : pages) {
            if(!seenPages.contains(String.valueOf(page.getId()))) {
                unSeenPages.add(page);
            }
        }

        // Return the list of unseen
        return unSeenPages;
    }

    /**
     * Marks the page having {@code pageId} as seen. This page will not be returned by the
     * {@link #getUnseenPages(Context)} method anymore
     * @param context The application context
     * @param pageId The id of the page to mak as seen
     */
    public static void markPageSeen(Context context, int pageId) {

        // Fetch shared preferences. Each entry in this set is a page id that has already been marked as seen
        SharedPreferences preferences = context.getSharedPreferences(PREF_ON_BOARDING, MODE_PRIVATE);

        // Get a set of all the ids of the pages which are already seen, and add the current new page
        Set<String> seenPages = new ArraySet<>(preferences.getStringSet(PREF_ON_BOARDING, new ArraySet<String>()));
        seenPages.add(String.valueOf(pageId));

        // Now, lets add the new page id to the set saved in the shared preferences
        SharedPreferences.Editor editor = preferences.edit();
        editor.putStringSet(PREF_ON_BOARDING, seenPages);
        editor.apply();
    }
}
