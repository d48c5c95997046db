/*
 * Shows one entry of a shared list of ModuleEntry sections as a pager page. newInstance stores the
 * list and an index, and onCreateView picks that entry, sets up an empty list and a refresh
 * spinner, starts the entry's request through buildCall and lets the entry bind its views. The
 * returned Call is kept in request, passed to later buildCall and NavigationHelper calls and
 * cancelled in onDestroyView. The options menu binds the search field to the entry, and query
 * changes lock the collapsing toolbar and reach the entry only when its tab is selected.
 */
package com.melvonor.melvonor;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;

import androidx.appcompat.widget.SearchView;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.melvonor.melvonor.endpoint.ModuleEntry;
import com.melvonor.melvonor.utils.AppUtils;
import com.melvonor.melvonor.utils.EmptyAdapter;
import com.melvonor.melvonor.utils.config.Config;
import com.melvonor.melvonor.utils.helpers.NavigationHelper;
import com.melvonor.melvonor.utils.helpers.SessionNavigator;
import com.melvonor.appschov2.escrennes.R;
import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.appbar.CollapsingToolbarLayout;
import com.google.android.material.tabs.TabLayout;

import java.util.ArrayList;

import retrofit2.Call;

/**
 * A placeholder fragment showing the content of one section.
 */
public class SectionFragment extends Fragment implements SearchView.OnQueryTextListener {

    /**
     * The fragment argument representing the section number for a fragment.
     */
    private static final String ARG_SECTION_NUMBER = "section_number";

    /**
     * Set by newInstance before the fragment is attached; onCreate replaces null with an empty list, so
     * the lookup in onCreateView then fails by index instead of by null.
     */
    private transient ArrayList<ModuleEntry<?>> sections;

    /**
     * Entry picked in onCreateView; stays null when the index was out of range, which the menu and
     * visibility callbacks check.
     */
    private transient ModuleEntry section;

    public transient View rootView;

    /**
     * Replaced by each buildCall result, which receives the previous value; also handed to
     * NavigationHelper, and cancelled in onDestroyView when executed and not yet cancelled.
     */
    public transient Call request;
    private transient Config config;
    /**
     * Latest search text from onQueryTextChange, written to the saved state under "query".
     */
    private transient String query = "";

    private transient SwipeRefreshLayout refreshLayout;

    /**
     * Set when the options menu is built; null until then, so the refresh listener checks it
     * before collapsing the search.
     */
    private transient MenuItem searchMenuItem;


    /**
     * Static, so it holds the entry of whichever instance last ran onCreateView, not necessarily
     * the visible page.
     */
    private static ModuleEntry currentSection;

    /**
     * Looked up in the host activity rather than this fragment's view; onQueryTextChange changes
     * its scroll flags.
     */
    private transient CollapsingToolbarLayout collapsingToolbar;


    /**
     * Returns a new instance of this fragment for the given section
     * number.
     */
    public static SectionFragment newInstance(ArrayList<ModuleEntry<?>> elements, int sectionNumber) {
        // The list is set on the instance and not put in the arguments, so only the section number
        // is kept in the Bundle.
        SectionFragment fragment = new SectionFragment();
        fragment.setSections(elements);
        Bundle args = new Bundle();
        args.putInt(ARG_SECTION_NUMBER, sectionNumber);
        fragment.setArguments(args);
        return fragment;
    }
    /**
     * Finds the tab strip of a PrivateActivity or PublicActivity host and compares the given title
     * with the selected tab's text; any other host, a missing strip or a tab without text gives
     * false.
     */
    private boolean isTabSelected(String title) {
        TabLayout tabs;
        FragmentActivity activity = getActivity();
        if (activity instanceof PrivateActivity) {
            tabs = ((PrivateActivity) activity).getAppBarLayout().findViewById(R.id.tabs);
        } else if (activity instanceof PublicActivity) {
            tabs = ((PublicActivity) activity).getAppBarLayout().findViewById(R.id.tabs);
        } else {
            tabs = null;
        }

        if (tabs != null) {
            TabLayout.Tab tab = tabs.getTabAt(tabs.getSelectedTabPosition());

            if (tab != null) {
                if (tab.getText() != null) {
                    return title.equals(tab.getText().toString());
                }
            }
        }

        return false;
    }

    public static ModuleEntry getCurrentSection() {
        return currentSection;
    }

    @Override
    public void onDestroyView() {
        if(refreshLayout != null) {
            refreshLayout.removeAllViews();
        }
        // Cancels the stored call only when it has been executed and is not already cancelled.
        if (request != null) {
            if (request.isExecuted() && !request.isCanceled()) {
                request.cancel();
            }
        }
        super.onDestroyView();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Keeps sections non-null for an instance created without newInstance, such as one the
        // system recreates from saved state.
        if(this.sections == null){
            this.sections = new ArrayList<>();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Refreshes the entry through NavigationHelper on every resume; section can still be null
        // here when onCreateView returned early.
        new NavigationHelper().onEntryViewCreated(section, rootView, config, this, request);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        outState.putString("query", query);
        Log.d("PlaceholderFragment", "onSaveInstanceState");

        super.onSaveInstanceState(outState);
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // Rebuilds the entry each time the page becomes visible, but only once section is set and
        // getContext() is non-null.
        if(isVisibleToUser) {
            if(section != null && getContext() != null) {
                new NavigationHelper().onEntryViewCreated(section, rootView, config, this, request);
            }
            // Half a second later the entry's subtitle is logged, with both checks repeated since
            // the fragment may have lost its context meanwhile.
            new Handler().postDelayed(() -> {
                if(section != null && getContext() != null){
                    Log.w("PlaceholderFragment", "setUserVisibleHint: " + section.getSubtitle(getContext()));
                }
            }, 500);
        }
    }

    @Override
    public View onCreateView(
            LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {

        // Retained instance: the fragment object, and with it the sections list that the Bundle
        // lacks, is kept across configuration changes.
        setRetainInstance(true);

        rootView = inflater.inflate(R.layout.fragment_placeholder, container, false);
        config = ((Config) rootView.getContext().getApplicationContext());

        // getActivity() is used without a null check here and below, relying on onCreateView
        // running only while attached.
        collapsingToolbar = getActivity().findViewById(R.id.collapsing_toolbar_layout);

        int sectionNumber;
        // A missing Bundle or key selects section 0.
        if (getArguments() != null) {
            sectionNumber = getArguments().getInt(ARG_SECTION_NUMBER, 0);
        } else {
            sectionNumber = 0;
        }

        // Hides the soft keyboard of whichever view holds focus when the page is built.
        if (getActivity().getCurrentFocus() != null) {
            InputMethodManager inputMethodManager =
                    (InputMethodManager) getActivity().getSystemService(
                            Context.INPUT_METHOD_SERVICE);
            if (inputMethodManager != null) {
                inputMethodManager.hideSoftInputFromWindow(
                        getActivity().getCurrentFocus().getWindowToken(), 0);
            }
        }

        // With an out-of-range index the bare inflated view is returned, with no list or refresh
        // setup. refreshLayout then stays null, which onDestroyView tolerates.
        try {
            section = sections.get(sectionNumber);
            currentSection = sections.get(sectionNumber);

        } catch (IndexOutOfBoundsException e) {
            e.printStackTrace();

            return rootView;
        }

        // The list starts with an EmptyAdapter and a vertical LinearLayoutManager; setHasFixedSize
        // tells the RecyclerView that adapter changes do not change its own size.
        RecyclerView recyclerView = rootView.findViewById(R.id.recycler_view);
        recyclerView.setAdapter(new EmptyAdapter());
        LinearLayoutManager llm = new LinearLayoutManager(rootView.getContext());
        llm.setOrientation(LinearLayoutManager.VERTICAL);
        recyclerView.setHasFixedSize(true);
        recyclerView.setLayoutManager(llm);


        refreshLayout = rootView.findViewById(R.id.swipe_to_refresh);

        // Posted, so it runs after this method returns: it sets colors from the theme's
        // colorPrimary and colorAccent, shows the spinner and installs the refresh listener.
        refreshLayout.post(() -> {
            if (getContext() != null) {
                refreshLayout.setColorSchemeResources(
                        AppUtils.getAttrResId(getContext(), R.attr.colorPrimary),
                        AppUtils.getAttrResId(getContext(), com.google.android.material.R.attr.colorAccent));
            }
            refreshLayout.setRefreshing(true);
            // A pull to refresh collapses the search field first, then starts a new call with the
            // root view, where the first load below passes the refresh layout.
            refreshLayout.setOnRefreshListener(() -> {
                if(searchMenuItem != null) {
                    searchMenuItem.collapseActionView();
                }
                request = section.buildCall(rootView, config, SectionFragment.this, request);
            });
        });

        // AppUtils configures the toolbar only when the activity title equals this entry's
        // subtitle and the list holds exactly one section.
        if (this.getActivity().getTitle().equals(section.getSubtitle(this.getContext()))){
            if(sections.size() == 1){
                AppUtils.configureToolbar(this);
            }
        }

        // The first load starts here, before the posted block above runs, so the spinner is
        // switched on after the call has been started.
        request = section.buildCall(refreshLayout, config, this, request);

        section.bindView(rootView);


        return rootView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Without this the host does not call onCreateOptionsMenu for this fragment.
        setHasOptionsMenu(true);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {

        // The menu follows the login state from SessionNavigator; either menu needs an
        // action_search item for the lookup below.
        if(new SessionNavigator().isLoggedIn(getContext())) {
            inflater.inflate(R.menu.menu_private, menu);
        }else {
            inflater.inflate(R.menu.menu_public, menu);
        }

        this.searchMenuItem = menu.findItem(R.id.action_search);

        // Search is hidden when no entry was picked or the entry reports itself disabled;
        // otherwise NavigationHelper binds the search view, entry and menu together.
        if (section == null || !section.isEnabled()) {
            searchMenuItem.setVisible(false);
        } else {
            SearchView searchView = (SearchView) this.searchMenuItem.getActionView();

            new NavigationHelper().bindSearchView(this, searchView, this.section, menu);
        }

    }
    public void setSections(ArrayList<ModuleEntry<?>> sections) {
        this.sections = sections;
    }

    @Override
    public boolean onQueryTextSubmit(String query) {
        return false;
    }

    @Override
    public boolean onQueryTextChange(String newText) {
        query = newText;

        // Any text sets the scroll flags to 0 so the collapsing toolbar stops scrolling with the
        // content; empty text sets the fixed value 27 again.
        AppBarLayout.LayoutParams params = (AppBarLayout.LayoutParams) collapsingToolbar.getLayoutParams();

        if (newText.length() > 0) {
            params.setScrollFlags(0);
            collapsingToolbar.setLayoutParams(params);
        } else {
            params.setScrollFlags(27);

            collapsingToolbar.setLayoutParams(params);
        }

        // Only the fragment whose title, from getTitleAt for its section number, matches the
        // selected tab passes the text on, so a fragment whose tab is not selected ignores it.
        if (getContext() != null && isTabSelected(section.getTitleAt(this.getActivity(), this.getArguments() != null ? this.getArguments().getInt(ARG_SECTION_NUMBER, 0) : 0))) {
            section.handle(newText);
        }

        // true reports the change as handled even when it was not forwarded.
        return true;
    }
}
