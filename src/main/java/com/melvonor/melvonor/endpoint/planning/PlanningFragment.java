/*
 * Shows one planning day, taken from a list of module entries by section number, and places a
 * collapsible month calendar inside the host activity's app bar. onCreateView runs setupCalendar,
 * which finds the toolbar views in the activity's AppBarLayout, builds the calendar pager and
 * registers an offset listener, then calls layoutCalendar to size the pager by screen size class
 * and orientation. onViewCreated binds the PlanningEndpoint to the inflated view and asks it to
 * build the network call. The planning menu item toggles the app bar, and the offset listener
 * keeps that item's icon checked state in step with how far the bar is open. onDestroyView removes
 * the listener and dismisses the endpoint's shared snackbar.
 */
package com.melvonor.melvonor.endpoint.planning;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.melvonor.melvonor.PrivateActivity;
import com.melvonor.melvonor.endpoint.ModuleEntry;
import com.melvonor.melvonor.utils.config.Config;
import com.melvonor.melvonor.utils.AppUtils;
import com.melvonor.melvonor.utils.helpers.EndpointFragmentFactory;
import com.melvonor.appschov2.escrennes.R;
import com.melvonor.gouvinb.calendarview.CalendarDayView;
import com.melvonor.gouvinb.calendarview.CalendarPickerViewPager;
import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.appbar.CollapsingToolbarLayout;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;

import retrofit2.Call;

public class PlanningFragment extends Fragment {
    private View fragmentView;

    private AppBarLayout appBarLayout;
    /**
     * Kept in a field so that onDestroyView can remove the exact instance that setupCalendar
     * registered.
     */
    private AppBarLayout.OnOffsetChangedListener offsetChangedListener;
    /**
     * Tracks whether the app bar is treated as open; the menu item flips it and the offset
     * listener resets it when the bar crosses half of its scroll range.
     */
    private boolean expanded;
    private CollapsingToolbarLayout collapsingToolbarLayout;
    private Toolbar toolbar;
    private Toolbar toolbarWrapper;
    private CalendarPickerViewPager calendarPager;
    /**
     * Height of the support action bar, read in setupCalendar; layoutCalendar derives every margin
     * and size from it, for example 168 px gives a 56 px margin.
     */
    private int toolbarHeight;

    private ArrayList<ModuleEntry<?>> items;
    /**
     * The entry at section_number, cast to PlanningEndpoint; it binds the view and builds the
     * request.
     */
    private PlanningEndpoint planningDay;
    /**
     * Set in onCreateOptionsMenu, so it is null until the menu exists; the offset listener relies
     * on its NullPointerException catch for that window.
     */
    private Menu menu;
    private Config config;
    /**
     * Handed back to buildCall on each request and replaced by the value it returns.
     */
    private Call call;

    private SwipeRefreshLayout swipeRefreshLayout;

    private AppBarLayout.OnOffsetChangedListener createOffsetChangedListener() {
        // Set or unset selected item
        return (appBarLayout, offset) -> {
            try {
                // A null menu, missing item or null icon throws here and is swallowed by the empty
                // catch below.
                if (menu.findItem(R.id.action_planning) != null) {

                    // Offset is 0 when fully open and grows negative as the bar collapses; with a
                    // scroll range of 600, an offset of -350 passes the 300 midpoint and unchecks
                    // the icon, and the flag check makes the state change only once per crossing.
                    if (Math.abs(offset) > appBarLayout.getTotalScrollRange() / 2 && expanded) {
                        expanded = false;
                        menu.findItem(R.id.action_planning).getIcon().setState(new int[] {-android.R.attr.state_checked});
                    } else if (Math.abs(offset) <= appBarLayout.getTotalScrollRange() / 2 && !expanded) {
                        expanded = true;
                        menu.findItem(R.id.action_planning).getIcon().setState(new int[] {android.R.attr.state_checked});
                    }
                }
            } catch (NullPointerException e) {}
        };
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();

        // Both views are assigned in setupCalendar after appBarLayout, so this check means the
        // listener was registered.
        if (collapsingToolbarLayout != null && toolbar != null) {
            appBarLayout.removeOnOffsetChangedListener(offsetChangedListener);
        }

        if (toolbar != null) {
            // Paired with the onToolbarAttached call in setupCalendar for the same toolbar.
            new EndpointFragmentFactory().onToolbarReady(toolbar);
        }

        if (swipeRefreshLayout != null) swipeRefreshLayout.removeAllViews();

        // The snackbar is a static field on PlanningEndpoint, so it outlives this view unless
        // dismissed here.
        if (PlanningEndpoint.snackbar != null) {
            PlanningEndpoint.snackbar.dismiss();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.action_planning) {
            // The flag is flipped before the animated expand, so the offset listener sees a
            // matching state and does not flip it back.
            expanded = !expanded;
            appBarLayout.setExpanded(expanded, true);
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // On a fresh instance the toolbar is still null, because setupCalendar assigns it later.
        if (toolbar != null) toolbar.setSubtitle(null);

        // items is only set through setItems, so it is null when the fragment is built without
        // newInstance; it is then replaced with an empty list so later index lookups fail with
        // IndexOutOfBoundsException instead of a null dereference.
        if (items == null) {
            items = new ArrayList<>();

            onDestroy();
        }
    }

    /**
     * Delegates with an empty day_selected string.
     */
    public static PlanningFragment newInstance(ArrayList<ModuleEntry<?>> items, int sectionNumber) {
        return newInstance(items, sectionNumber, "");
    }

    public static PlanningFragment newInstance(ArrayList<ModuleEntry<?>> items, int sectionNumber, String daySelected) {
        PlanningFragment fragment = new PlanningFragment();

        // The list is held in a field, not in the arguments Bundle, so it does not survive
        // re-creation from saved state.
        fragment.setItems(items);

        // Set section number
        Bundle args = new Bundle();
        args.putInt("section_number", sectionNumber);
        args.putString("day_selected", daySelected);

        fragment.setArguments(args);

        return fragment;
    }

    /**
     * Requires the host to be an AppCompatActivity with a support action bar and a PrivateActivity
     * that exposes its AppBarLayout; the casts fail otherwise.
     */
    private void setupCalendar(Context context) {
        // Selectable range: one month back, eleven months ahead
        Calendar maxDate = Calendar.getInstance();
        maxDate.add(Calendar.MONTH, 11);
        Calendar minDate = Calendar.getInstance();
        minDate.add(Calendar.MONTH, -1);

        Activity activity = getActivity();

        toolbarHeight = ((AppCompatActivity) context).getSupportActionBar().getHeight();

        appBarLayout = ((PrivateActivity) activity).getAppBarLayout();
        collapsingToolbarLayout = appBarLayout.findViewById(R.id.collapsing_toolbar_layout);
        toolbar = collapsingToolbarLayout.findViewById(R.id.toolbar);
        new EndpointFragmentFactory().onToolbarAttached(context, toolbar);
        toolbarWrapper = collapsingToolbarLayout.findViewById(R.id.toolbar_wrapper);

        // Created hidden; layoutCalendar reveals it after a delay once it has been sized.
        calendarPager = new CalendarPickerViewPager(context, null);
        calendarPager.setVisibility(View.GONE);
        calendarPager.setBackgroundColor(Color.TRANSPARENT);

        //Set CalendarView and CalendarDayDecorator
        calendarPager.setDecorators(
                Collections.singletonList(new PlanningDayDecorator(getContext())));

        calendarPager.setCustomDayView(new CalendarDayView());

        // The range runs from one month before now to eleven months after, with today preselected
        // in single-selection mode.
        CalendarPickerViewPager.Initializer initializer = calendarPager.init(minDate.getTime(), maxDate.getTime());
        initializer.setSelectionMode(CalendarPickerViewPager.SelectionMode.SINGLE);
        initializer.setSelectedDate(new Date());

        offsetChangedListener = createOffsetChangedListener();
        appBarLayout.addOnOffsetChangedListener(offsetChangedListener);

        // layoutCalendar then collapses the bar without animation, so the calendar starts closed.
        appBarLayout.setExpanded(true);

        layoutCalendar(context);
    }

    private void layoutCalendar(Context context) {
        // The invisible wrapper still takes toolbar-height space in the layout, keeping the
        // toolbar area reserved.
        toolbarWrapper.getLayoutParams().height = toolbarHeight;
        toolbarWrapper.setVisibility(View.INVISIBLE);

        int toolbarMargin = toolbarHeight / 3;

        if (isAdded() && toolbar != null) {
            ((CollapsingToolbarLayout.LayoutParams) toolbar.getLayoutParams()).setCollapseMode(CollapsingToolbarLayout.LayoutParams.COLLAPSE_MODE_PIN);

            // Reuses a pager left at index 0 by an earlier instance instead of adding a second
            // one; index 0 draws it beneath the toolbar.
            if (collapsingToolbarLayout.getChildAt(0) instanceof CalendarPickerViewPager) {
                calendarPager = (CalendarPickerViewPager) collapsingToolbarLayout.getChildAt(0);
            } else {
                collapsingToolbarLayout.addView(calendarPager, 0);
            }

            Resources resources = context.getResources();
            Configuration config = resources.getConfiguration();
            // 40% of the screen height, converted from dp to px; used by large portrait and
            // extra-large layouts.
            int viewHeight = (int) AppUtils.dpToPx(resources, resources.getConfiguration().screenHeightDp * 0.4f);

            CollapsingToolbarLayout.LayoutParams params = (CollapsingToolbarLayout.LayoutParams) calendarPager.getLayoutParams();

            int screenLayout = context.getResources().getConfiguration().screenLayout;
            // The mask keeps only the screen size class bits of screenLayout.
            screenLayout &= Configuration.SCREENLAYOUT_SIZE_MASK;

            // Small, undefined and normal size classes share one branch; size classes not listed
            // here leave the pager's layout params unchanged.
            switch (screenLayout) {
                // Small devices
                case Configuration.SCREENLAYOUT_SIZE_SMALL:
                // Normal devices
                case Configuration.SCREENLAYOUT_SIZE_UNDEFINED:
                case Configuration.SCREENLAYOUT_SIZE_NORMAL:
                    int landscapeViewHeight = 0;
                    int portraitViewHeight = 0;

                    // Portait and Landscape
                    if (config.orientation == Configuration.ORIENTATION_LANDSCAPE) {
                        // Example: a height of 1000 px with a 150 px toolbar and a 50 px margin
                        // gives a collapsing layout of 1150, a calendar 800 wide and 1000 tall, a
                        // top margin of 225 and a bottom margin of 25.
                        landscapeViewHeight = (int) AppUtils.dpToPx(resources, resources.getConfiguration().screenHeightDp);
                        toolbarMargin = (toolbarHeight / 3);

                        collapsingToolbarLayout.getLayoutParams().height = landscapeViewHeight + toolbarHeight;

                        // Set width and height of calendar
                        params.width = landscapeViewHeight - (toolbarHeight + toolbarMargin);
                        params.height = landscapeViewHeight;
                        params.setMargins(0, (int) (toolbarHeight + (toolbarMargin * 1.5)), 0, toolbarMargin / 2);

                    } else {
                        // Portrait uses the screen width as the height, so the open area is about
                        // square; the calendar wraps its content below the toolbar.
                        portraitViewHeight = (int) AppUtils.dpToPx(resources, resources.getConfiguration().screenWidthDp);

                        collapsingToolbarLayout.getLayoutParams().height = portraitViewHeight + toolbarHeight;

                        params.width = ViewGroup.LayoutParams.WRAP_CONTENT;
                        params.height = ViewGroup.LayoutParams.WRAP_CONTENT;
                        params.setMargins(0, toolbarHeight, 0, 0);
                    }

                    break;
                // Large devices
                case Configuration.SCREENLAYOUT_SIZE_LARGE:
                    // Portait and Landscape
                    if (config.orientation == Configuration.ORIENTATION_LANDSCAPE) {
                        // Large landscape uses 45% of the screen width instead of the
                        // 40%-of-height value.
                        viewHeight = (int) AppUtils.dpToPx(resources, resources.getConfiguration().screenWidthDp * 0.45f);
                        toolbarMargin = (toolbarHeight / 3);

                        // Set widht and height of Collapsable layout
                        collapsingToolbarLayout.getLayoutParams().height = toolbarHeight + viewHeight;

                        // Set width and height of calendar
                        params.width = viewHeight - toolbarMargin;
                        params.height = viewHeight;
                        params.setMargins(0, 0, 0, 0);
                    } else {
                        toolbarMargin = (toolbarHeight / 3);

                        collapsingToolbarLayout.getLayoutParams().height = toolbarHeight + viewHeight;

                        // Square calendar, viewHeight minus the margin on each side.
                        params.width = params.height = viewHeight - toolbarMargin;
                        params.setMargins(0, toolbarHeight, 0, toolbarMargin);
                    }
                    break;
                // Extra large devices
                case Configuration.SCREENLAYOUT_SIZE_XLARGE:
                    // Portait and Landscape
                    toolbarMargin = toolbarHeight / 3;

                    // Extra-large screens use the large-portrait sizing in both orientations.
                    collapsingToolbarLayout.getLayoutParams().height = viewHeight + toolbarHeight;

                    params.width = params.height = viewHeight - toolbarMargin;
                    params.setMargins(0, toolbarHeight, 0, toolbarMargin);
                    break;
            }

            // With a parallax multiplier of 1.0, the calendar stays anchored while the bar
            // collapses over it.
            params.gravity = Gravity.CENTER_HORIZONTAL | Gravity.BOTTOM;
            params.setCollapseMode(CollapsingToolbarLayout.LayoutParams.COLLAPSE_MODE_PARALLAX);
            params.setParallaxMultiplier(1.0f);

            // AppBarLayout LayoutParams
            AppBarLayout.LayoutParams appBarLayoutParams = (AppBarLayout.LayoutParams) collapsingToolbarLayout.getLayoutParams();

            // The bar scrolls away until only its minimum height remains, reopens collapsed first,
            // and snaps to fully open or fully closed.
            appBarLayoutParams.setScrollFlags(
                    AppBarLayout.LayoutParams.SCROLL_FLAG_SCROLL
                            |
                            AppBarLayout.LayoutParams.SCROLL_FLAG_EXIT_UNTIL_COLLAPSED
                            |
                            AppBarLayout.LayoutParams.SCROLL_FLAG_ENTER_ALWAYS_COLLAPSED
                            |
                            AppBarLayout.LayoutParams.SCROLL_FLAG_SNAP
            );

            appBarLayout.setExpanded(false, false);

            // Reveal the calendar after a short delay
            calendarPager.postDelayed(() -> {
                calendarPager.setVisibility(View.VISIBLE);
            }, 375);
        }
    }

    public void setItems(ArrayList<ModuleEntry<?>> items) {
        this.items = items;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // When not added, nothing is inflated and fragmentView is returned unchanged, which is
        // null on first creation.
        if (isAdded()) {
            // Activity.runOnUiThread runs the action at once when called on the UI thread, so
            // setupCalendar runs before inflation.
            getActivity().runOnUiThread(() -> setupCalendar(getContext()));
            setRetainInstance(false);
            fragmentView = inflater.inflate(R.layout.fragment_planning, container, false);

            // Get planning infos
            int sectionNumber = getArguments().getInt("section_number", 0);

            try {
                // On a bad index the view is returned without swipeRefreshLayout being set, which
                // makes onViewCreated return before touching planningDay.
                planningDay = (PlanningEndpoint) items.get(sectionNumber);
                planningDay.setSelectedDate(getArguments().getString("day_selected", ""));
            } catch (IndexOutOfBoundsException e) {
                return fragmentView;
            }

            // The application object must be a Config.
            config = (Config) fragmentView.getContext().getApplicationContext();
            swipeRefreshLayout = fragmentView.findViewById(R.id.swipe_to_refresh_planning);

            // Posting defers the colours and spinner until the layout is attached. The null check
            // on `getContext()` guards against the fragment having been detached by then.
            if (swipeRefreshLayout != null) swipeRefreshLayout.post(() -> {
                if (getContext() != null) {
                    swipeRefreshLayout.setColorSchemeResources(
                            AppUtils.resolveThemeColor(getContext(), R.attr.colorPrimary)
                            , AppUtils.resolveThemeColor(getContext(), com.google.android.material.R.attr.colorAccent)
                    );
                    swipeRefreshLayout.setRefreshing(true);
                }
            });
        }

        return fragmentView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        setHasOptionsMenu(true);

        // A null swipeRefreshLayout marks the early return above, when planningDay may not be set.
        if (swipeRefreshLayout == null) return;

        planningDay.bindView(fragmentView);

        // Passes the previous call into the endpoint and keeps whatever call it returns.
        call = planningDay.buildCall(fragmentView, config, this, call);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.menu_private_planning, menu);

        // Loaded against the activity theme; the offset listener toggles this drawable's checked
        // state.
        Drawable expandCollapseIcon = androidx.core.content.res.ResourcesCompat.getDrawable(getResources(), R.drawable.ic_planning_expand_collapse, getActivity().getTheme());
        menu.findItem(R.id.action_planning).setIcon(expandCollapseIcon);

        // Hide the refresh action
        View refreshActionView = menu.findItem(R.id.action_planning_refresh).getActionView();
        // The refresh item stays in the menu but its action view is hidden.
        refreshActionView.setVisibility(View.GONE);

        // Stored for the offset listener, which looks up the planning item on every offset change.
        this.menu = menu;

        super.onCreateOptionsMenu(menu, inflater);
    }
}
