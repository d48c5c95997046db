/*
 * Shows a map with an anchored bottom sheet for browsing a tree of places, where each Plan can
 * hold nested sublocations. The plan list is fetched over HTTP, or read from the disk-cached JSON
 * when the call fails, and is then flattened into parallel lists of plans, index paths, breadcrumb
 * titles and coordinate chains that the search list filters. Navigation state is shared by
 * selectedPath, currentPlans and selectedPlan: selectPlan pushes or pops a level and then redraws
 * the sheet, the markers and the camera. updateMarkers collects the points to frame in
 * routePoints, and fitCamera frames them inside map padding that the sheet callbacks keep in step
 * with the sheet's height. Location starts only after the map is ready: enableMyLocation asks for
 * permission and connects a GoogleApiClient, and onConnected starts fused updates that refresh the
 * distance label.
 */
package com.melvonor.melvonor.endpoint.appschomap;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.location.Location;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.method.LinkMovementMethod;
import android.text.util.Linkify;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatButton;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.appcompat.widget.LinearLayoutCompat;
import androidx.appcompat.widget.SearchView;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.core.app.ActivityCompat;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.melvonor.melvonor.BaseActivity;
import com.melvonor.melvonor.PrivateActivity;
import com.melvonor.melvonor.PublicActivity;
import com.melvonor.melvonor.endpoint.EndpointInterface;
import com.melvonor.melvonor.endpoint.appschomap.model.Plan;
import com.melvonor.melvonor.endpoint.appschomap.search.SearchAdapter;
import com.melvonor.melvonor.endpoint.appschomap.bottomsheet.BottomSheetPlanAdapter;
import com.melvonor.melvonor.endpoint.appschomap.bottomsheet.detail.DetailAdapter;
import com.melvonor.melvonor.login.utils.SessionPrefs;
import com.melvonor.melvonor.utils.AnchorSheetBehavior;
import com.melvonor.melvonor.utils.AppUtils;
import com.melvonor.melvonor.utils.HttpClients;
import com.melvonor.melvonor.utils.cache.JsonDiskCache;
import com.melvonor.melvonor.utils.config.Config;
import com.melvonor.melvonor.utils.helpers.DefaultAppConfigProvider;
import com.melvonor.melvonor.utils.helpers.DefaultEndpointProvider;
import com.melvonor.melvonor.utils.helpers.SessionNavigator;
import com.melvonor.melvonor.utils.helpers.NavigationHelper;
import com.melvonor.melvonor.utils.image.glide.ImageLoader;
import com.melvonor.appschov2.escrennes.R;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.FusedLocationProviderClient;
import com.google.android.gms.location.LocationCallback;
import com.google.android.gms.location.LocationListener;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationResult;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.google.gson.reflect.TypeToken;

import androidx.core.content.ContextCompat;

import java.text.Normalizer;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Pattern;

import ly.count.android.sdk.Countly;

import okhttp3.HttpUrl;
import okhttp3.OkHttpClient;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * The fragment registers itself as the map-ready callback, as the click listener of the two sheet
 * buttons, as the GoogleApiClient connection listener and as the marker click listener.
 */
public class MelvonorMapFragment extends Fragment implements OnMapReadyCallback, View.OnClickListener,
        GoogleApiClient.ConnectionCallbacks,
        GoogleApiClient.OnConnectionFailedListener,
        LocationListener,
        GoogleMap.OnMarkerClickListener {

    /**
     * Set in onCreateView and passed to BottomSheetPlanAdapter from inside the UI-thread lambdas
     * in showPlans.
     */
    private MelvonorMapFragment self;
    private FusedLocationProviderClient locationClient;
    private GoogleMap googleMap;

    private GoogleApiClient googleApiClient;
    private Location lastLocation;
    /**
     * Each fused update turns on the blue my-location layer and recomputes the distance label. On
     * API 23 and above the permission is checked again first, because setMyLocationEnabled needs
     * fine location to be granted. When a batch holds several fixes, the last one ends up in
     * lastLocation.
     */
    private LocationCallback locationCallback = new LocationCallback() {

        @Override
        public void onLocationResult(LocationResult locationResult) {
            for (Location location : locationResult.getLocations()) {
                myLocationEnabled = true;
                if (getActivity() != null) {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                        if (ContextCompat.checkSelfPermission(getActivity(),
                                android.Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
                            googleMap.setMyLocationEnabled(myLocationEnabled);
                        }
                    } else {
                        googleMap.setMyLocationEnabled(myLocationEnabled);
                    }
                }


                // Stored before updateDistance runs, because that method measures from
                // lastLocation.
                lastLocation = location;
                updateDistance();
            }
        }
    };

    /**
     * The child SupportMapFragment declared in the layout; its getMapAsync is what eventually
     * calls onMapReady.
     */
    private SupportMapFragment mapFragment;

    private CoordinatorLayout coordinatorLayout;

    private AppCompatImageView pictureView;
    private AppCompatTextView detailView;
    private AppCompatTextView titleView;
    private AppCompatButton directionButton;
    private FloatingActionButton innerPlanButton;
    private LinearLayoutCompat bottomSheetHeader;
    private AppCompatTextView distanceView;

    private AnchorSheetBehavior sheetBehavior;
    private LinearLayoutCompat bottomSheet;
    private RecyclerView bottomSheetRecycler;
    private RecyclerView searchRecycler;

    /**
     * Root of the plan tree, either from the server or from the cache; it is an empty list when
     * neither gives data.
     */
    private List<Plan> allPlans;
    /**
     * The list shown at the current level; selectPlan reads the tapped plan from it before moving
     * it one level deeper.
     */
    private List<Plan> currentPlans;
    /**
     * Either a real plan from the tree or a synthetic root whose sublocations are allPlans and
     * whose title and coordinates come from the default string resources.
     */
    private Plan selectedPlan;
    /**
     * Child indices from the root down to the selected plan, with no -1 sentinel; for example [2,
     * 0] means allPlans[2].getSublocations()[0]. An empty list means the synthetic root is
     * selected.
     */
    private List<Integer> selectedPath = new ArrayList<>();
    private BottomSheetPlanAdapter planAdapter;
    /**
     * Incremented and decremented by selectPlan alongside selectedPath, and reset to 0 when
     * showPlans restores a plan that matches the activity title.
     */
    private int selectionDepth;

    /**
     * expandedHeight is the sheet height computed in onCreateView. peekHeight is the layout's
     * original peek height, which is used to put the peek back after it has been changed.
     */
    private int expandedHeight;
    private int peekHeight;

    /**
     * -1 until a distance has been measured; updateMarkers adds the user's position to the framed
     * points only when this is between 0 and 1999 meters.
     */
    private int distanceMeters = -1;

    /**
     * One entry per navigation level: the real marker position of that level, or null when the
     * level is virtual or is the root. Virtual plans are drawn at the nearest non-null entry.
     */
    private List<LatLng> markerPoints = new ArrayList<>();

    /**
     * Set by enableMyLocation and cleared in onStop, so onResume asks for location once per start
     * cycle.
     */
    private boolean locationRequested;
    private boolean myLocationEnabled;

    /**
     * Set while coming back from search; the next sheet state change or switchAdapter call
     * finishes the restore and clears it.
     */
    private boolean restoringSheet;
    /**
     * The sheet state captured just before the search list opens, so switchAdapter can reapply it
     * afterwards.
     */
    private int savedSheetState = BottomSheetBehavior.STATE_COLLAPSED;

    /**
     * Null until updateMarkers first runs, so the sheet callbacks skip reframing the camera before
     * any marker exists.
     */
    private List<LatLng> routePoints;
    private SearchView searchView;
    private MenuItem searchMenuItem;

    /**
     * flatPlans, pathsList, titlesList and coordinatesList are parallel: index i in each one
     * describes the same plan. searchPlans relies on this and filters all four together.
     */
    private List<Plan> flatPlans = new ArrayList<>();
    private SearchAdapter searchAdapter;
    /**
     * Each path starts with the -1 root sentinel, followed by the child indices, and includes the
     * plan's own index last.
     */
    private List<List<Integer>> pathsList = new ArrayList<>();
    private List<String> titlesList = new ArrayList<>();
    private List<List<LatLng>> coordinatesList = new ArrayList<>();
    /**
     * The single -1 tells resolvePlans to start at allPlans and tells buildFlatList that it is at
     * the top level.
     */
    private List<Integer> rootPath = new ArrayList<>();
    /**
     * A single null, so each coordinate chain has the same length as its path and lines up with
     * the -1 sentinel.
     */
    private List<LatLng> rootCoordinates = new ArrayList<>();
    /**
     * Set from outside through setSearchActive and cleared when the search field gains focus.
     */
    private boolean searchActive;
    /**
     * While true, the sheet callbacks do not reframe the camera; switchAdapter clears it 1000 ms
     * after the saved sheet state has been reapplied.
     */
    private boolean restoringFromSearch;
    /**
     * The options of the last real selected marker; updateDistance measures from its position, and
     * it stays unchanged when a virtual plan is selected.
     */
    private MarkerOptions currentMarkerOptions;

    public MelvonorMapFragment() {
        // Required empty public constructor
    }

    public BottomSheetPlanAdapter getPlanAdapter() {
        return planAdapter;
    }

    public RecyclerView getBottomSheetRecycler() {
        return bottomSheetRecycler;
    }

    public RecyclerView getSearchRecycler() {
        return searchRecycler;
    }

    public AnchorSheetBehavior getSheetBehavior() {
        return sheetBehavior;
    }

    public boolean isSearchActive() {
        return searchActive;
    }

    public int getSelectionDepth() {
        return selectionDepth;
    }

    public List<Integer> getSelectedPath() {
        return selectedPath;
    }

    public static MelvonorMapFragment newInstance() {
        return new MelvonorMapFragment();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Hands the fragment to its host activity; other hosts get no reference.
        if (getActivity() instanceof PublicActivity) {
            ((PublicActivity) getActivity()).setMapFragment(this);
        } else if (getActivity() instanceof PrivateActivity) {
            ((PrivateActivity) getActivity()).setMapFragment(this);
        }
        // A retained instance keeps the plan tree and navigation fields when the activity is
        // recreated.
        setRetainInstance(true);
        // Built here rather than at the field so that each new instance starts with exactly one
        // sentinel.
        rootPath = new ArrayList<>();
        rootPath.add(-1);

        rootCoordinates = new ArrayList<>();
        rootCoordinates.add(null);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_plan, container, false);
        // The map arrives asynchronously; until onMapReady runs, googleMap is null and
        // updateMarkers does nothing.
        mapFragment = (SupportMapFragment) getChildFragmentManager().findFragmentById(R.id.mapView);
        if (mapFragment != null) {
            // Call getMapAsync() to configure the map
            mapFragment.getMapAsync(this);
        }

        self = this;
        // The fused client is created here, but updates are only requested in onConnected after
        // the permission check.
        locationClient = LocationServices.getFusedLocationProviderClient(getActivity());

        coordinatorLayout = view.findViewById(R.id.coordinator_map);

        // expandedHeight is two thirds of the screen height minus two action bars, with integer
        // division done before the multiplication. Example: a 1920 px screen with a 168 px action
        // bar gives (1920 − 336) / 3 = 528, then × 2 = 1056 px.
        DisplayMetrics metrics = new DisplayMetrics();
        getActivity().getWindowManager().getDefaultDisplay().getMetrics(metrics);

        // If the theme has no actionBarSize, the height stays 0 and the whole screen height is
        // used.
        TypedValue tv = new TypedValue();
        int actionBarHeight = 0;
        if (getActivity().getTheme().resolveAttribute(android.R.attr.actionBarSize, tv, true))
        {
            actionBarHeight = TypedValue.complexToDimensionPixelSize(tv.data, getResources().getDisplayMetrics());
        }

        // Set bottomSheet to 2/3 of available screen
        expandedHeight = ((metrics.heightPixels - 2*actionBarHeight) / 3) * 2;

        bottomSheet = coordinatorLayout.findViewById(R.id.bottom_sheet);
        bottomSheet.requestLayout();
        // Starts half expanded (anchored) with an anchor offset of 0.4; the peek height is read
        // afterwards so it can be restored later.
        sheetBehavior = AnchorSheetBehavior.from(bottomSheet);
        sheetBehavior.setState(BottomSheetBehavior.STATE_HALF_EXPANDED);
        sheetBehavior.setAnchorOffset(0.4f);
        peekHeight = sheetBehavior.getPeekHeight();
        // Keeps the map's bottom padding matched to the sheet, so that camera moves center the
        // content in the visible part of the map above the sheet.
        sheetBehavior.setAnchorSheetCallback(new AnchorSheetBehavior.AnchorSheetCallback() {
            @Override
            public void onStateChanged(View view, int newState) {
                // In each of the three states, the first state reached while restoring re-lays out
                // the sheet, clears the flag and refreshes the button visibility.
                if (newState == BottomSheetBehavior.STATE_EXPANDED) {
                    if (restoringSheet) {
                        bottomSheet.requestLayout();
                        restoringSheet = false;
                        updateBottomSheetVisibility();
                    }
                } else if (newState == BottomSheetBehavior.STATE_COLLAPSED) {
                    if (restoringSheet) {
                        bottomSheet.requestLayout();
                        restoringSheet = false;
                        updateBottomSheetVisibility();
                    } else if(googleMap != null) {
                        googleMap.setPadding(0, 0, 0, sheetBehavior.getPeekHeight());
                        if (sheetBehavior.getPeekHeight() == expandedHeight) {
                            sheetBehavior.setPeekHeight(peekHeight);
                            bottomSheet.getLayoutParams().height = expandedHeight;
                            // Set state to expanded
                            sheetBehavior.setState(BottomSheetBehavior.STATE_EXPANDED);
                        }
                    }
                } else if(newState == BottomSheetBehavior.STATE_HALF_EXPANDED) {
                    if (restoringSheet) {
                        bottomSheet.requestLayout();
                        restoringSheet = false;
                        updateBottomSheetVisibility();
                    }
                    // Half-expanded padding is 60% of the sheet's measured height; for example, a
                    // 1000 px sheet leaves 600 px at the bottom of the map.
                    int height = (int) (bottomSheet.getMeasuredHeight() * 0.6f);
                    if (googleMap != null) {
                        googleMap.setPadding(0, 0, 0, height);
                    }
                }
                // Re-focus camera only if not restoring from search
                if (routePoints != null && !restoringFromSearch) {
                    fitCamera(routePoints, false);
                }
            }

            @Override
            public void onSlide(View view, float slideOffset) {
                // Interpolates between the peek height and the full sheet height: measured ×
                // offset + peek × (1 − offset). Example: measured 1000, peek 200, offset 0.2 gives
                // 200 + 160 = 360 px; offset 0.5 gives 600 px, which is the cap. A negative offset
                // below collapsed is raised to the peek.
                int padding = (int) (bottomSheet.getMeasuredHeight() * slideOffset +
                        (sheetBehavior.getPeekHeight() - sheetBehavior.getPeekHeight() * slideOffset)
                );
                // Limit lower padding to bottomsheet height (collapsed state) size
                if (padding < sheetBehavior.getPeekHeight()) {
                    // The floor keeps collapsed markers clear of the peeking header; the ceiling
                    // below matches the 60% half-expanded padding.
                    padding = sheetBehavior.getPeekHeight();
                }
                // Limit upper padding
                if (padding > (int) (bottomSheet.getMeasuredHeight() * 0.6f)) {
                    padding = (int) (bottomSheet.getMeasuredHeight() * 0.6f);
                }
                // Set computed padding to map
                if (googleMap != null) {
                    googleMap.setPadding(0, 0, 0, padding);
                    // Re-focus camera only if not restoring from search
                    if (routePoints != null && !restoringFromSearch) {
                        // Framing uses moveCamera here, because animating on every slide frame
                        // would queue many animations.
                        fitCamera(routePoints, true);
                    }
                }
            }
        });

        // Toolbar setup is done only inside BaseActivity hosts.
        if (getActivity() instanceof BaseActivity) {
            AppUtils.configureToolbar(this);
        }

        // Configure bottom sheet
        titleView = coordinatorLayout.findViewById(R.id.title_bottom_sheet);
        pictureView = coordinatorLayout.findViewById(R.id.image_bottom_sheet);

        LinearLayoutCompat titleHeader = coordinatorLayout.findViewById(R.id.container_title);
        // Tapping the title header toggles between anchored and full: collapsed or expanded goes
        // to half, and half goes to expanded.
        titleHeader.setOnClickListener(v -> {
            if (sheetBehavior.getState() == BottomSheetBehavior.STATE_COLLAPSED ||
                    sheetBehavior.getState() == BottomSheetBehavior.STATE_EXPANDED) {
                sheetBehavior.setState(BottomSheetBehavior.STATE_HALF_EXPANDED);
            } else if (sheetBehavior.getState() == BottomSheetBehavior.STATE_HALF_EXPANDED) {
                sheetBehavior.setState(BottomSheetBehavior.STATE_EXPANDED);
            }
        });

        distanceView = coordinatorLayout.findViewById(R.id.distance_bottom_sheet);
        directionButton = coordinatorLayout.findViewById(R.id.direction_bottom_sheet);
        detailView = coordinatorLayout.findViewById(R.id.detail);

        bottomSheetHeader = coordinatorLayout.findViewById(R.id.bottom_sheet_header);
        innerPlanButton = coordinatorLayout.findViewById(R.id.inner_plan);

        // Both buttons go to onClick, which tells them apart by view id.
        directionButton.setOnClickListener(this);
        innerPlanButton.setOnClickListener(this);

        // bottomSheetRecycler holds the plan or detail list, and searchRecycler holds the search
        // results; switchAdapter shows one and hides the other.
        bottomSheetRecycler = coordinatorLayout.findViewById(R.id.recycler_bottom_sheet);

        searchRecycler = coordinatorLayout.findViewById(R.id.recycler_search);

        // Disable nested scrolling on bottom sheet list
        bottomSheetRecycler.setNestedScrollingEnabled(false);

        // The plans load only while attached, because loadLocations needs a context for the HTTP
        // client and the token.
        if (getContext() != null) {
            loadLocations();
        }

        // initialize navigation helper
        Config config = (Config) view.getContext().getApplicationContext();
        // The application object must be a Config, otherwise the cast above throws
        // ClassCastException.
        new NavigationHelper().configure(config);

        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Needed for onCreateOptionsMenu to be called, which builds the search action.
        setHasOptionsMenu(true);
    }

    private void loadLocations() {

        // The same endpoint path is resolved by loadCachedPlans, so the cache lookup there matches
        // this request.
        String baseUrl = new DefaultEndpointProvider().resolvePath("locations");

        // The client is created with the "locations" name, the same name loadCachedPlans uses for
        // its disk cache lookup.
        OkHttpClient httpClient = HttpClients.createClient(getContext().getApplicationContext(),"locations");

        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl(baseUrl)
                .client(httpClient)
                .addConverterFactory(GsonConverterFactory.create())
                .build();

        EndpointInterface api =  retrofit.create(EndpointInterface.class);

        // The session id token is sent with the request; both outcomes end in showPlans, so the
        // sheet is filled even without a network connection.
        api.getLocation(SessionPrefs.getIdToken(getContext())).enqueue(new Callback<List<Plan>>() {
            @Override
            public void onResponse(Call<List<Plan>> call, Response<List<Plan>> response) {
                // On a 2xx reply the body becomes the root plan list; any other status falls back
                // to the cache.
                if (response.isSuccessful()) {
                    allPlans = response.body();
                    currentPlans = allPlans;
                    showPlans();
                } else {
                    // A non-2xx response and a transport failure are handled the same way: cached
                    // plans, or an empty list.
                    allPlans = loadCachedPlans(getContext());
                    currentPlans = allPlans;
                    showPlans();
                }
            }

            @Override
            public void onFailure(Call<List<Plan>> call, Throwable t) {
                allPlans = loadCachedPlans(getContext());
                currentPlans = allPlans;
                showPlans();
            }
        });

    }

    /**
     * Runs its work on the activity's UI thread because it touches views. Empty plans show a
     * message. Non-empty plans build the search index and then either restore the plan named by
     * the activity title or show the synthetic root.
     */
    private void showPlans() {
        // Update UI on main thread
        if (getContext() != null) {
            ((Activity) getContext()).runOnUiThread(() -> {
                // With no plans, search is hidden and the title explains why: no data at all, or
                // no network, as reported by HttpClients.
                if (allPlans.isEmpty()) {
                    if (searchMenuItem != null) searchMenuItem.setVisible(false);
                    if (HttpClients.isNetworkAvailable(getContext())) {
                        titleView.setText(getResources().getString(R.string.no_plan));
                    } else {
                        titleView.setText(getResources().getString(R.string.no_internet));
                    }
                    // The title is centered alone in the header, because the picture, detail and
                    // direction views are hidden below.
                    LinearLayoutCompat.LayoutParams titleLayoutParams = new LinearLayoutCompat.LayoutParams(
                            LinearLayoutCompat.LayoutParams.WRAP_CONTENT,
                            LinearLayoutCompat.LayoutParams.WRAP_CONTENT);
                    titleLayoutParams.gravity = Gravity.CENTER;
                    titleView.setLayoutParams(titleLayoutParams);

                    pictureView.setVisibility(View.GONE);
                    directionButton.setVisibility(View.GONE);
                    detailView.setVisibility(View.GONE);
                } else {

                    // Build flat list for search adapter
                    flatPlans = new ArrayList<>();
                    // The four search lists are rebuilt together so their indices stay aligned.
                    pathsList = new ArrayList<>();
                    titlesList = new ArrayList<>();
                    coordinatesList = new ArrayList<>();
                    // Add root plans for searching
                    buildFlatList(allPlans, rootPath, "", rootCoordinates);
                    // The adapter is created now but only attached when the search opens through
                    // switchAdapter.
                    searchAdapter = new SearchAdapter(flatPlans,
                            sheetBehavior,
                            bottomSheet.getHeight(),
                            this, pathsList, titlesList, coordinatesList);

                    // Hosts other than BaseActivity open directly on the plan whose title equals
                    // the activity title; the first match in depth-first order wins.
                    if (!(getActivity() instanceof BaseActivity)) {
                        // select the plan whose title matches the activity title
                        if (getActivity().getTitle() != null) {
                            for (int i = 0; i < flatPlans.size(); i++) {
                                if (flatPlans.get(i).getTitle().equals(getActivity().getTitle())
                                        ) {
                                    selectionDepth = 0;

                                    // The plan adapter starts at the root list; restoreSelection
                                    // then walks down to the matched plan.
                                    planAdapter = new BottomSheetPlanAdapter(allPlans, self);
                                    bottomSheetRecycler.setAdapter(planAdapter);
                                    bottomSheetRecycler.setLayoutManager(new LinearLayoutManager(getActivity()));
                                    updateBottomSheetVisibility();
                                    // The path and coordinates at index i describe the same plan
                                    // as flatPlans[i].
                                    restoreSelection(pathsList.get(i), coordinatesList.get(i));
                                    break;
                                }
                            }
                        }
                    } else {
                        // Create default plan
                        selectedPlan = new Plan();
                        // The synthetic root plan takes its title and position from string
                        // resources; these resource strings must parse as doubles.
                        selectedPlan.setTitle(getResources().getString(R.string.default_title));
                        selectedPlan.setLatitude(getResources().getString(R.string.default_latitude));
                        selectedPlan.setLongitude(getResources().getString(R.string.default_longitude));
                        // Its sublocations are the real top-level plans, so the marker code draws
                        // them as the root's children.
                        selectedPlan.setSublocations(allPlans);

                        titleView.setText(getResources().getString(R.string.default_title));
                        pictureView.setVisibility(View.GONE);
                        detailView.setVisibility(View.GONE);

                        // If the map is not ready yet, updateMarkers does nothing and the root is
                        // not drawn here.
                        updateMarkers(selectedPlan.getTitle(), Double.valueOf(selectedPlan.getLatitude()), Double.valueOf(selectedPlan.getLongitude()));
                        updateDistance();

                        // selectPlan later swaps the plans inside this same adapter instead of
                        // creating a new one.
                        planAdapter = new BottomSheetPlanAdapter(allPlans, self);
                        bottomSheetRecycler.setAdapter(planAdapter);
                        bottomSheetRecycler.setLayoutManager(new LinearLayoutManager(getActivity()));
                        updateBottomSheetVisibility();
                    }
                }
            });
        }
    }

    private void updateBottomSheetVisibility() {
        // An empty path means the root, which has no interior map and no single destination.
        if (selectedPath.isEmpty()) {
            directionButton.setVisibility(View.GONE);
            innerPlanButton.hide();
        } else {
            // The interior-map button is shown only when the plan has a map URL. The title's right
            // padding is set in a post, after the button has been measured, so a long title does
            // not run under it.
            if (selectedPlan.getMap().getUrl().isEmpty()) {
                innerPlanButton.hide();
                innerPlanButton.post(() -> titleView.setPadding(0, 0, 0 ,0));
            } else {
                innerPlanButton.show();
                innerPlanButton.post(() -> titleView.setPadding(0, 0, innerPlanButton.getMeasuredWidth() ,0));
            }
            // This branch only hides the description; selectPlan is what makes it visible. Leaf
            // plans show their description through DetailAdapter instead.
            if (selectedPlan.getDescription().isEmpty()) {
                detailView.setVisibility(View.GONE);
            }else if (selectedPlan.getSublocations().isEmpty()) {
                detailView.setVisibility(View.GONE);
            }

            // Directions need both coordinates and are offered only for plans that have
            // sublocations; leaves are handled by DetailAdapter, where switchAdapter hides the
            // button.
            if (selectedPlan.getLatitude().isEmpty() || selectedPlan.getLongitude().isEmpty()) {
                directionButton.setVisibility(View.GONE);
            } else {
                if (selectedPlan.getSublocations().isEmpty()) {
                    directionButton.setVisibility(View.GONE);
                } else {
                    directionButton.setVisibility(View.VISIBLE);
                }
            }
        }
    }

    @Override
    public void onConnected(Bundle connectionHint) {
        // Updates are requested every 2 seconds at balanced power accuracy.
        LocationRequest request = new LocationRequest();
        request.setInterval(2000);
        request.setFastestInterval(2000);
        request.setPriority(LocationRequest.PRIORITY_BALANCED_POWER_ACCURACY);

        if (getContext() != null) {
            // With fine location granted, the last known fix (if there is one) fills the distance
            // label right away, and then periodic updates go to locationCallback on this thread's
            // looper. Without the permission, nothing is requested.
            if (ContextCompat.checkSelfPermission(getActivity(),
                    android.Manifest.permission.ACCESS_FINE_LOCATION) ==
                    PackageManager.PERMISSION_GRANTED) {
                locationClient.getLastLocation().addOnSuccessListener(getActivity(), location -> {
                    if (location != null) {
                        myLocationEnabled = true;
                        googleMap.setMyLocationEnabled(myLocationEnabled);
                        lastLocation = location;
                        updateDistance();
                    }
                });
                locationClient.requestLocationUpdates(request,
                        locationCallback,
                        Looper.myLooper());
            }
        }

    }

    @Override
    public void onConnectionFailed(ConnectionResult connectionResult) {

    }

    @Override
    public void onConnectionSuspended(int cause) {

    }

    @Override
    public void onLocationChanged(Location location) {
        // Same effect as a fused update, but the my-location layer is not changed here.
        lastLocation = location;
        updateDistance();
    }

    protected synchronized void createGoogleApiClient() {
        // Connecting is asynchronous; onConnected runs once the client is connected, and failures
        // reach the empty onConnectionFailed.
        googleApiClient = new GoogleApiClient.Builder(getActivity())
                .addConnectionCallbacks(this)
                .addOnConnectionFailedListener(this)
                .addApi(LocationServices.API)
                .build();
        googleApiClient.connect();
    }

    public List<Plan> getPlansAtDepth(int depth) {
        // Starts at the root and follows the first depth entries of selectedPath. Example:
        // selectedPath [2, 0] with depth 2 gives allPlans[2].sub[0].sub, and depth 0 gives
        // allPlans. depth must not exceed selectedPath.size().
        List<Plan> plans = allPlans;
        for (int i = 0; i < depth; i++) {
            // An index that is out of range for the list at that level throws
            // IndexOutOfBoundsException.
            int index = selectedPath.get(i);
            plans = plans.get(index).getSublocations();
        }
        return plans;
    }

    public void setSearchActive(boolean active) {
        this.searchActive = active;
    }

    public void setRestoringSheet(boolean active) {
        this.restoringSheet = active;
    }

    private void filterPlans(String query) {
        // An empty query restores the full flat index instead of matching every title.
        if (!query.isEmpty()) {
            searchPlans(query);
        } else {
            searchAdapter.updateData(flatPlans, pathsList, titlesList, coordinatesList);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Also covers the case where the map became ready while the fragment was stopped.
        setupMapIfReady();
        if (coordinatorLayout != null) {
            coordinatorLayout.setVisibility(View.VISIBLE);
        }
    }

    private void setupMapIfReady() {
        if (mapFragment != null) {
            // If the map is not ready, another async request is made and onMapReady does the
            // location setup; otherwise location is enabled once per start.
            if (googleMap == null) {
                mapFragment.getMapAsync(this);
            } else if (!locationRequested) {
                // Google map object is ready, check for location feature on initialization
                enableMyLocation();
            }
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        // The child map fragment is given the start and stop calls directly.
        mapFragment.onStart();
    }

    private void searchPlans(String query) {
        // The four result lists are filled in step so that SearchAdapter receives aligned entries.
        List<Plan> searchResultPlans = new ArrayList<>();
        List<List<Integer>> searchResultsPaths = new ArrayList<>();
        List<String> searchResultsTitles = new ArrayList<>();
        List<List<LatLng>> searchResultsCoordinates = new ArrayList<>();

        // Pattern.quote keeps characters like "." literal. Both sides go through normalize, so the
        // query "cafe" finds "Café Nord".
        for (int i = 0; i < flatPlans.size(); i++) {
            // The query is quoted so characters such as "." match literally; matching is
            // case-insensitive, with accents removed from both the query and the titles.
            final Pattern p = Pattern.compile(Pattern.quote(normalize(query)), Pattern.CASE_INSENSITIVE);
            // find() matches anywhere in the title, not just at the start.
            if (p.matcher(normalize(flatPlans.get(i).getTitle())).find()) {
                searchResultPlans.add(flatPlans.get(i));
                searchResultsPaths.add(pathsList.get(i));
                searchResultsTitles.add(titlesList.get(i));
                searchResultsCoordinates.add(coordinatesList.get(i));
            }
        }

        // The full lists are kept unchanged, so clearing the query can bring every result back.
        searchAdapter.updateData(searchResultPlans, searchResultsPaths, searchResultsTitles, searchResultsCoordinates);
    }

    @Override
    public void onStop() {
        super.onStop();
        mapFragment.onStop();
        // Cleared so that the next onResume asks for location again; fused updates stop while the
        // fragment is not visible.
        locationRequested = false;
        locationClient.removeLocationUpdates(locationCallback);
    }

    private String normalize(String in) {
        // NFD splits each accented letter into its base letter plus a combining mark, and the
        // regex removes the marks, so "é" becomes "e".
        return Pattern.compile("\\p{InCombiningDiacriticalMarks}+").matcher(Normalizer.normalize(in, Normalizer.Form.NFD)).replaceAll("");
    }

    public static List<Plan> loadCachedPlans(Context context) {

        // Static, so it can be called with just a context; the URL is rebuilt exactly as the
        // cached request's URL.
        String baseUrl = new DefaultEndpointProvider().resolvePath("locations");
        HttpUrl httpUrl = HttpUrl.parse(baseUrl + "locations");
        // Returns null when nothing is cached for that URL.
        String cachedJson = JsonDiskCache.fetchCachedJson(context, httpUrl, "locations");

        List<Plan> cachedPlans;
        try {
            // No cache and malformed JSON both give an empty list, so callers get a list and never
            // an exception.
            if (cachedJson != null) {
                cachedPlans = (new Gson()).fromJson(cachedJson, new TypeToken<List<Plan>>() {
                }.getType());
            } else {
                cachedPlans = new ArrayList<>();
            }

        } catch (JsonSyntaxException jsonException) {
            cachedPlans = new ArrayList<>();
        }
        return cachedPlans;
    }

    @Override
    public void onClick(View clicked) {
        // Directions: records an analytics event (public or signed-in key, picked by pickValue)
        // and then opens a maps directions view with the plan's latitude and longitude as the
        // destination.
        if (clicked.getId() == R.id.direction_bottom_sheet) {
            Countly.sharedInstance().recordEvent(new DefaultAppConfigProvider().pickValue(clicked.getContext(),
                    clicked.getContext().getString(R.string.countly_map_public_path), clicked.getContext().getString(R.string.countly_map_user_path)));
            // The coordinates are written as they are stored, joined by a comma.
            Intent intent = new Intent(Intent.ACTION_VIEW,
                    Uri.parse("http://maps.google.com/maps?daddr="
                            + selectedPlan.getLatitude()
                            + ","
                            + selectedPlan.getLongitude()));
            clicked.getContext().startActivity(intent);
        } else if (clicked.getId() == R.id.inner_plan) {
            // The interior map opens only while the button is shown. ImageActivity receives the
            // map URL, the title and the plan's position on the map.
            if (innerPlanButton.getVisibility() == View.VISIBLE) {
                Countly.sharedInstance().recordEvent(new DefaultAppConfigProvider().pickValue(clicked.getContext(),
                        clicked.getContext().getString(R.string.countly_map_public_interior), clicked.getContext().getString(R.string.countly_map_user_interior)));

                Intent intent = new Intent(getContext(), ImageActivity.class);
                intent.putExtra("url", selectedPlan.getMap().getUrl());
                intent.putExtra("title", selectedPlan.getTitle());
                intent.putExtra("posx", selectedPlan.getMapX());
                intent.putExtra("posy", selectedPlan.getMapY());
                startActivity(intent);
            }
        }
    }

    private Bitmap createCircleIcon(int drawableResId, int colorResId) {
        // The drawable must be a GradientDrawable, because it is cast to one to set its color; the
        // bitmap takes the drawable's intrinsic size.
        Drawable circle = getContext().getDrawable(drawableResId);
        ((GradientDrawable)circle).setColor(ContextCompat.getColor(getContext(), colorResId));
        Canvas canvas = new Canvas(); // give a empty canvas
        // ARGB_8888 keeps the area outside the circle transparent.
        Bitmap bitmap = Bitmap.createBitmap(circle.getIntrinsicWidth(), circle.getIntrinsicHeight(), Bitmap.Config.ARGB_8888);
        canvas.setBitmap(bitmap);
        circle.setBounds(0, 0, circle.getIntrinsicWidth(), circle.getIntrinsicHeight());
        circle.draw(canvas);
        return bitmap;
    }

    @Override
    public void onMapReady(GoogleMap googleMap) {

        // From here on, updateMarkers and fitCamera can run.
        this.googleMap = googleMap;

        // Marker taps go to onMarkerClick, which selects the matching child plan.
        this.googleMap.setOnMarkerClickListener(this);
        this.googleMap.getUiSettings().setCompassEnabled(true);
        this.googleMap.getUiSettings().setMapToolbarEnabled(false);
        // The built-in my-location button and map toolbar are turned off; only the blue dot is
        // shown once location is enabled.
        this.googleMap.getUiSettings().setMyLocationButtonEnabled(false);
        this.googleMap.setIndoorEnabled(false);

        // Handle padding for bottom sheet corresponding to the state
        if (sheetBehavior != null) {
            // The first padding uses the same rules as the sheet callback: 60% of the sheet height
            // when half expanded, otherwise the peek height.
            if (sheetBehavior.getState() == BottomSheetBehavior.STATE_HALF_EXPANDED) {
                int padding = (int) (bottomSheet.getMeasuredHeight() * 0.6f);
                this.googleMap.setPadding(0, 0, 0, padding);
            } else {
                this.googleMap.setPadding(0, 0, 0, this.sheetBehavior.getPeekHeight());
            }
        }


        // Check for location service initialization
        enableMyLocation();
    }

    @Override
    public boolean onMarkerClick(Marker marker) {
        // The analytics event is only recorded while the fragment has a context.
        if (getContext() != null) {
            Countly.sharedInstance().recordEvent(new DefaultAppConfigProvider().pickValue(getContext(),
                    getContext().getString(R.string.countly_map_public_map), getContext().getString(R.string.countly_map_user_map)));
        }
        // A marker not at the selected plan's position must be a child. If the selected plan has
        // no coordinates, toLatLng returns null and every marker takes this branch.
        if (!marker.getPosition().equals(
                toLatLng(selectedPlan.getLatitude(), selectedPlan.getLongitude())
        )) {
            marker.showInfoWindow();
            // Children are matched by exact coordinates. This works because marker positions are
            // built from the same strings through Double.valueOf; if two children share a point,
            // the first one wins.
            for (int i = 0; i < selectedPlan.getSublocations().size(); i++) {
                if (marker.getPosition().equals(
                        toLatLng(selectedPlan.getSublocations().get(i).getLatitude(), selectedPlan.getSublocations().get(i).getLongitude())
                )) {
                    selectPlan(i,true);
                    break;
                }
            }
        } else {
            // A tap on the selected plan's own marker only reopens its info window, and only when
            // the titles match.
            if (marker.getTitle().equals(selectedPlan.getTitle())) {
                marker.showInfoWindow();
            }
        }
        // Returning true consumes the tap, so the map does not move the camera or open the info
        // window by itself.
        return true;
    }

    public void selectPlan(int index, boolean add) {
        // The path is changed right away, before the UI work. When add is false the index is
        // ignored and the last level is popped, which needs a non-empty selectedPath.
        if (add) {
            selectedPath.add(index);
            selectionDepth++;
        } else {
            selectedPath.remove(selectedPath.size() - 1);
            selectionDepth--;
        }

        // Update UI on main thread
        ((Activity) getContext()).runOnUiThread(() -> {
            // Push: the tapped plan is read from currentPlans, which still holds the parent
            // level's list. An index out of range leaves the title and the selection as they were.
            if (add) {
                // Example: with selectedPath [] and currentPlans equal to allPlans, selectPlan(2,
                // true) makes the path [2], selectedPlan becomes allPlans[2], and currentPlans
                // becomes its sublocations below.
                if (index < currentPlans.size()) {
                    titleView.setText(currentPlans.get(index).getTitle());
                    detailView.setText(AppUtils.fromHtmlLinkified(currentPlans.get(index).getDescription(), Linkify.ALL));
                    detailView.setMovementMethod(LinkMovementMethod.getInstance());
                    detailView.setVisibility(View.VISIBLE);
                    // Set before the picture lookup that follows, which reads from selectedPlan.
                    selectedPlan = currentPlans.get(index);
                    // An empty picture URL hides the image; otherwise the URL is resolved against
                    // the image server and loaded with a placeholder.
                    if (currentPlans.get(index).getPicture().getUrl().isEmpty()) {
                        pictureView.setVisibility(View.GONE);
                    } else {
                        pictureView.setVisibility(View.VISIBLE);
                        NavigationHelper navHelper = new NavigationHelper();
                        String imageServerURL = navHelper.resolveUrl(
                                selectedPlan.getPicture().getUrl());
                        new ImageLoader(getContext(), imageServerURL).loadWithPlaceholder(pictureView, R.drawable.placeholder);
                    }
                }
            } else {
                // back navigation: if the selected path is empty → return to initial state of bottom sheet (default marker)
                if (selectedPath.isEmpty()) {
                    // Popping to the root rebuilds the synthetic root plan and clears the marker
                    // chain.
                    markerPoints = new ArrayList<>();

                    titleView.setText(getResources().getString(R.string.default_title));
                    pictureView.setVisibility(View.GONE);
                    detailView.setVisibility(View.GONE);

                    // Create default selected plan if root dir is selected
                    selectedPlan = new Plan();
                    // The same default resources are used as in showPlans, so updateDistance and
                    // fitCamera recognize this as the root.
                    selectedPlan.setTitle(getResources().getString(R.string.default_title));
                    selectedPlan.setLatitude(getResources().getString(R.string.default_latitude));
                    selectedPlan.setLongitude(getResources().getString(R.string.default_longitude));
                    selectedPlan.setSublocations(allPlans);
                } else {
                    // Remove last parent plan from marker point list
                    if (!markerPoints.isEmpty()) {
                        // Drops the popped level's entry; updateMarkers below adds the entry for
                        // the newly selected parent.
                        markerPoints.remove(markerPoints.size() - 1);
                    }

                    // The plan now selected is the last index of the path, looked up in the list
                    // one level above it.
                    List<Plan> navigationPlans = getPlansAtDepth(selectedPath.size() - 1);
                    selectedPlan = navigationPlans.get(selectedPath.get(selectedPath.size() - 1));
                    titleView.setText(selectedPlan.getTitle());
                    detailView.setText(AppUtils.fromHtmlLinkified(selectedPlan.getDescription(), Linkify.ALL));
                    detailView.setMovementMethod(LinkMovementMethod.getInstance());
                    detailView.setVisibility(View.VISIBLE);
                    if (selectedPlan.getPicture().getUrl().isEmpty()) {
                        pictureView.setVisibility(View.GONE);
                    } else {
                        pictureView.setVisibility(View.VISIBLE);
                        NavigationHelper navHelper = new NavigationHelper();
                        String imageServerURL = navHelper.resolveUrl(
                                selectedPlan.getPicture().getUrl());
                        new ImageLoader(getContext(), imageServerURL).loadWithPlaceholder(pictureView, R.drawable.placeholder);
                    }
                }
            }
            // Markers are redrawn only when the selected plan has both coordinates.
            if (!selectedPlan.getLatitude().isEmpty() && !selectedPlan.getLongitude().isEmpty()) {
                updateMarkers(selectedPlan.getTitle(), Double.valueOf(selectedPlan.getLatitude()), Double.valueOf(selectedPlan.getLongitude()));
            }
            // After a push or a pop, currentPlans is the selected plan's child list, found by
            // following the whole path.
            currentPlans = getPlansAtDepth(selectedPath.size());

            // The shared plan adapter is updated even when a leaf then shows DetailAdapter, so
            // going back finds it current.
            planAdapter.setPlans(currentPlans);
            // A leaf gets its description, position and directions through DetailAdapter, and the
            // sheet anchors half open for it.
            if (selectedPlan.getSublocations().isEmpty()) {
                switchAdapter(new DetailAdapter(selectedPlan.getDescription(), getContext(), selectedPlan.getLongitude(), selectedPlan.getLatitude()));
                // Set anchored state for details
                sheetBehavior.setState(BottomSheetBehavior.STATE_HALF_EXPANDED);
            } else {
                switchAdapter(planAdapter);
            }
            updateBottomSheetVisibility();
        });
    }

    private void updateMarkers(String title, double latitude, double longitude) {
        // Wait for map initialization
        if (googleMap != null) {
            // Does nothing until the map is ready. Otherwise the map and routePoints are cleared
            // and rebuilt from the selected plan and its children. This code reads
            // selectedPlan.getVirtual(), so the arguments must describe selectedPlan.
            routePoints = new ArrayList<>();
            googleMap.clear();
            // The root is detected by its default title and default coordinates; it gets no marker
            // of its own, only a null entry in the chain.
            if (!title.equals(getString(R.string.default_title))
                    && latitude != Double.parseDouble(getResources().getString(R.string.default_latitude))
                    && longitude != Double.parseDouble(getResources().getString(R.string.default_longitude))) {
                // Hide selected virtual marker (parent)
                if (!selectedPlan.getVirtual()) {
                    // Create marker latlng point
                    LatLng point = new LatLng(latitude, longitude);
                    // A real selected plan is framed, becomes the newest chain point, and is the
                    // reference point for distances.
                    routePoints.add(point);
                    // Set as current distance marker
                    markerPoints.add(point);
                    // Add marker now
                    currentMarkerOptions = new MarkerOptions()
                            .position(point)
                            .title(title);
                    // Only the selected plan's marker has its info window opened automatically.
                    googleMap.addMarker(currentMarkerOptions).showInfoWindow();
                } else {
                    // Create virtual marker (parent), need to create link to last parent point
                    if (!markerPoints.isEmpty()) {
                        // A virtual selected plan is drawn as a circle at its nearest real
                        // ancestor's point; if there is none, nothing is drawn for it.
                        LatLng last = findLastMarkerPoint();
                        if (last != null) {
                            routePoints.add(last);
                            MarkerOptions link = new MarkerOptions()
                                    .position(last)
                                    .title(title)
                                    .icon(BitmapDescriptorFactory.fromBitmap(createCircleIcon(R.drawable.circle_map, android.R.color.holo_blue_dark))).anchor(0.5f, 1.0f);
                            googleMap.addMarker(link);
                        }
                    }
                    // Null keeps the chain one entry per level, so later lookups skip this level.
                    markerPoints.add(null);
                }
            } else {
                markerPoints.add(null);
            }
            // Children with real coordinates get their own circle markers. Virtual children, and
            // children without coordinates, are stacked at the last real ancestor point.
            for (Plan plan : selectedPlan.getSublocations()) {
                // The anchor (0.5, 1.0) puts the circle's bottom center on the point.
                if (!plan.getVirtual() && !plan.getLatitude().isEmpty() && !plan.getLongitude().isEmpty()) {
                    LatLng childPoint = new LatLng(Double.valueOf(plan.getLatitude()), Double.valueOf(plan.getLongitude()));
                    routePoints.add(childPoint);
                    // Add child marker on map
                    MarkerOptions markerOptions = new MarkerOptions()
                            .position(childPoint)
                            .title(plan.getTitle())
                            .icon(BitmapDescriptorFactory.fromBitmap(createCircleIcon(R.drawable.circle_map, android.R.color.holo_blue_dark))).anchor(0.5f, 1.0f);
                    // Child markers use the circle icon, so they look different from the selected
                    // plan's default pin.
                    googleMap.addMarker(markerOptions);
                } else {
                    // Virtual marker (children) or one without coordinates, placed at the last
                    // parent point
                    if (!markerPoints.isEmpty()) {
                        // With no real ancestor, such a child has no marker at all.
                        LatLng last = findLastMarkerPoint();
                        if (last != null) {
                            routePoints.add(last);
                            MarkerOptions link = new MarkerOptions()
                                    .position(last)
                                    .title(plan.getTitle())
                                    .icon(BitmapDescriptorFactory.fromBitmap(createCircleIcon(R.drawable.circle_map, android.R.color.holo_blue_dark))).anchor(0.5f, 1.0f);
                            googleMap.addMarker(link);
                        }
                    }
                }
            }
            // Add current marker position
            updateDistance();
            // The user's position is framed only when it is less than 2 km from the reference
            // marker. distanceMeters is set only after lastLocation exists, so lastLocation is not
            // null here.
            if (distanceMeters >= 0 && distanceMeters < 2000) {
                // Adding the user's point makes the camera show both the user and the markers.
                LatLng current = new LatLng(lastLocation.getLatitude(), lastLocation.getLongitude());
                routePoints.add(current);
            }
            // Zoom to focus markers
            fitCamera(routePoints, false);
        }
    }

    /**
     * drag chooses moveCamera, which jumps at once and is used while the sheet slides, or
     * animateCamera. One point is centered at zoom 17.
     */
    private void fitCamera(List<LatLng> routePoints, boolean drag) {
        // Adjust camera
        if (routePoints.size() == 1) {
            // Create minimal bounds for displaying only one point
            CameraPosition cameraPosition = new CameraPosition.Builder().target(routePoints.get(0)).zoom(17).build();
            // A single point gives bounds with no size, so a fixed camera position is used
            // instead.
            if (drag) {
                googleMap.moveCamera(CameraUpdateFactory.newCameraPosition(cameraPosition));
            } else {
                googleMap.animateCamera(CameraUpdateFactory.newCameraPosition(cameraPosition));
            }
        } else {
            // Empty routePoints only move the camera for the synthetic root, which centers on the
            // default coordinates; other cases leave it where it is.
            if (!routePoints.isEmpty()) {
                LatLngBounds.Builder builder = new LatLngBounds.Builder();
                for (LatLng point : routePoints) {
                    builder.include(point);
                }
                LatLngBounds bounds = builder.build();
                // Bounds with a diagonal under 300 m are centered at zoom 17 instead of zooming in
                // as far as the points would allow.
                if (isSmallBounds(bounds)) {
                    // Prevent unlimited zoom on small areas
                    if (drag) {
                        googleMap.moveCamera(CameraUpdateFactory.newLatLngZoom(bounds.getCenter(),17));
                    } else {
                        googleMap.animateCamera(CameraUpdateFactory.newLatLngZoom(bounds.getCenter(), 17));
                    }
                } else {
                    // Margin inside the map padding: 20 dp collapsed (28 dp on xlarge screens) and
                    // 35 dp otherwise (40 dp on xlarge).
                    int screenSize = getContext().getResources().getConfiguration().screenLayout &
                            Configuration.SCREENLAYOUT_SIZE_MASK;

                    int padding = (int) (sheetBehavior.getState() == BottomSheetBehavior.STATE_COLLAPSED ?
                            (screenSize == Configuration.SCREENLAYOUT_SIZE_XLARGE ?
                                    AppUtils.dpToPx(getResources(), 28f) : AppUtils.dpToPx(getResources(), 20f)) :
                            (screenSize == Configuration.SCREENLAYOUT_SIZE_XLARGE ?
                                    AppUtils.dpToPx(getResources(), 40f) : AppUtils.dpToPx(getResources(), 35f)));
                    // newLatLngBounds fits all the points inside the map area left after the
                    // bottom padding, plus this margin.
                    CameraUpdate cameraUpdate = CameraUpdateFactory.newLatLngBounds(
                            bounds,
                            padding);
                    if (drag) {
                        googleMap.moveCamera(cameraUpdate);
                    } else {
                        googleMap.animateCamera(cameraUpdate);
                    }
                }
            } else if (selectedPlan.getTitle().equals(getString(R.string.default_title))
                    && selectedPlan.getLatitude().equals(getString(R.string.default_latitude))
                    && selectedPlan.getLongitude().equals(getString(R.string.default_longitude))) {
                // The default coordinates are parsed from the same resource strings that the root
                // check above compared.
                LatLng point = new LatLng(
                        Double.valueOf(getResources().getString(R.string.default_latitude)),
                        Double.valueOf(getResources().getString(R.string.default_longitude)));
                CameraPosition cameraPosition = new CameraPosition.Builder().target(point).zoom(17).build();
                if (drag) {
                    googleMap.moveCamera(CameraUpdateFactory.newCameraPosition(cameraPosition));
                } else {
                    googleMap.animateCamera(CameraUpdateFactory.newCameraPosition(cameraPosition));
                }
            }
        }
    }

    /**
     * Measures the diagonal from the southwest to the northeast corner in meters. Example: two
     * markers 120 m apart give true, so fitCamera uses zoom 17.
     */
    private boolean isSmallBounds(LatLngBounds bounds) {
        float[] distance = new float[1];
        // distanceBetween writes the result into the array instead of returning it.
        Location.distanceBetween(
                bounds.southwest.latitude,
                bounds.southwest.longitude,
                bounds.northeast.latitude,
                bounds.northeast.longitude, distance);
        // Avoid automatic min zoom for small distance
        if (distance[0] < 300) {
            // The 300 m limit is strict, so exactly 300 m counts as large.
            return true;
        }
        return false;
    }

    /**
     * Records that location was requested so resume does not ask again; the flag is cleared in onStop.
     */
    private void enableMyLocation() {
        // Check for location service
        locationRequested = true;
        // On API 23 and above, the permission is checked at run time. Without it, a request is
        // made, and the result comes back with request code 99.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (ContextCompat.checkSelfPermission(getActivity(),
                    android.Manifest.permission.ACCESS_FINE_LOCATION)
                    == PackageManager.PERMISSION_GRANTED) {
                // Get google map client
                createGoogleApiClient();
                // myLocationEnabled stays false until the first fix arrives, so this does not show
                // the dot on its own; locationCallback turns it on.
                googleMap.setMyLocationEnabled(myLocationEnabled);
            } else {
                requestLocationPermission();
            }
        } else {
            // Below API 23, permissions are granted at install, so the client connects straight
            // away.
            createGoogleApiClient();
            googleMap.setMyLocationEnabled(myLocationEnabled);
        }
    }

    /**
     * Skipped unless isAdded() is true. No distance is shown for the default root plan or before any
     * real marker exists.
     */
    private void updateDistance() {
        // The distance is measured between the reference marker and the last fix, and the label
        // text is then chosen by the size of the distance.
        if (isAdded()) {
            if (selectedPlan != null
                    && selectedPlan.getTitle().equals(getString(R.string.default_title))
                    && selectedPlan.getLatitude().equals(getString(R.string.default_latitude))
                    && selectedPlan.getLongitude().equals(getString(R.string.default_longitude))) {
                distanceView.setVisibility(View.GONE);
            } else {
                // A real marker must exist before a distance means anything.
                if (currentMarkerOptions == null) {
                    distanceView.setVisibility(View.GONE);
                } else {
                    distanceView.setVisibility(View.VISIBLE);

                    // With no fix yet, the label is hidden and its text is set to the no-distance
                    // string.
                    if (lastLocation != null ) {
                        float[] results = new float[1];
                        if (currentMarkerOptions == null) {
                            distanceView.setVisibility(View.GONE);
                        } else {
                            Location.distanceBetween(currentMarkerOptions.getPosition().latitude,
                                    currentMarkerOptions.getPosition().longitude,
                                    lastLocation.getLatitude(),
                                    lastLocation.getLongitude(),
                                    results);
                            // Rounded to whole meters; the rounded value also drives the 2 km
                            // framing rule in updateMarkers.
                            distanceMeters = Math.round(results[0]);
                            // From 1000 m up, the distance is shown in km with at most one decimal
                            // in the device locale, so 1234 m becomes "1.2 km" (or "1,2 km").
                            // Shorter distances show as meters, for example "850 m".
                            if (distanceMeters >= 1000) {
                                NumberFormat formatter = NumberFormat.getNumberInstance();
                                formatter.setMaximumFractionDigits(1);
                                distanceView.setText(formatter.format(distanceMeters / 1000.0) + " km");
                            } else {
                                distanceView.setText(distanceMeters + " m");
                            }
                        }
                    } else {
                        distanceView.setVisibility(View.GONE);
                        distanceView.setText(R.string.no_distance);
                    }
                }
            }
        }
    }

    /**
     * Asks for fine location only when it is not yet granted.
     */
    private void requestLocationPermission() {
        // 99 must match the case in onRequestPermissionsResult.
        int MY_PERMISSIONS_REQUEST_LOCATION = 99;
        if (ContextCompat.checkSelfPermission(getActivity(),
                android.Manifest.permission.ACCESS_FINE_LOCATION)
                != PackageManager.PERMISSION_GRANTED) {

            // Both branches make the same request; no rationale UI is shown.
            if (ActivityCompat.shouldShowRequestPermissionRationale(getActivity(),
                    android.Manifest.permission.ACCESS_FINE_LOCATION)) {
                ActivityCompat.requestPermissions(getActivity(),
                        new String[]{android.Manifest.permission.ACCESS_FINE_LOCATION},
                        MY_PERMISSIONS_REQUEST_LOCATION);

            } else {
                ActivityCompat.requestPermissions(getActivity(),
                        new String[]{android.Manifest.permission.ACCESS_FINE_LOCATION},
                        MY_PERMISSIONS_REQUEST_LOCATION);
            }
        }
    }

    /**
     * Handles only request code 99; other codes fall through.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
        switch (requestCode) {
            // A cancelled request gives empty arrays and changes nothing.
            case 99: {
                // If request is cancelled, the result arrays are empty.
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {

                    if (ContextCompat.checkSelfPermission(getContext(),
                            android.Manifest.permission.ACCESS_FINE_LOCATION) ==
                            PackageManager.PERMISSION_GRANTED) {
                        // Connects a client only if none exists yet, so a second grant does not
                        // start a second connection.
                        if (googleApiClient == null) {
                            createGoogleApiClient();
                        }
                        // Turns on the my-location layer directly after the grant, without waiting
                        // for a fix.
                        googleMap.setMyLocationEnabled(true);
                    }

                }
                return;
            }
        }
    }

    /**
     * A SearchAdapter replaces the header and the plan list with the search list. Any other
     * adapter brings the plan list back and drops the search results. During a search restore, the
     * saved sheet state is also reapplied.
     */
    public void switchAdapter(RecyclerView.Adapter adapterInstance) {
        if (adapterInstance instanceof SearchAdapter) {
            // switch to search adapter
            bottomSheetHeader.setVisibility(View.GONE);
            // The header is hidden along with the list so the results can use the whole sheet.
            bottomSheetRecycler.setVisibility(View.GONE);
            searchRecycler.setLayoutManager(new LinearLayoutManager(getActivity()));
            searchRecycler.setAdapter(adapterInstance);
            searchRecycler.setVisibility(View.VISIBLE);
        } else {
            // A fresh LinearLayoutManager is set each time, because a RecyclerView needs a layout
            // manager before it can show items.
            bottomSheetRecycler.setVisibility(View.VISIBLE);
            bottomSheetRecycler.setLayoutManager(new LinearLayoutManager(getActivity()));
            // Set before the header is shown again, so the plan list and the header come back
            // together.
            bottomSheetRecycler.setAdapter(adapterInstance);
            bottomSheetHeader.setVisibility(View.VISIBLE);
            searchRecycler.setVisibility(View.GONE);
            // Drops the results, so back and closing the search no longer see a running search
            searchRecycler.setAdapter(null);
            // Relayout lets the sheet adapt to the height of the new content.
            bottomSheet.requestLayout();
            // Update innerPlanButton and direction button visibility
            updateBottomSheetVisibility();

            // The restore runs after the next layout pass (post), so the sheet has its new size
            // when the peek, anchor and saved state are applied.
            if (restoringSheet) {
                // restoringFromSearch is cleared 1000 ms later, so the state changes caused by
                // this restore do not reframe the camera.
                bottomSheetRecycler.post(() -> {
                    // restore previous state
                    sheetBehavior.setPeekHeight(peekHeight);
                    sheetBehavior.setAnchorOffset(0.4f);
                    // savedSheetState was captured just before the search opened.
                    sheetBehavior.setState(savedSheetState);
                    // autoremove restoring search active at the end of restore
                    new Handler().postDelayed(() -> {
                        restoringFromSearch = false;
                    }, 1000);
                });
            }

            // Comes after updateBottomSheetVisibility, so directions stay hidden while leaf
            // details are shown.
            if (adapterInstance instanceof DetailAdapter) {
                directionButton.setVisibility(View.GONE);
            }
        }
    }

    // Add path to each plan for hierarchical research
    private void buildFlatList(List<Plan> plans, List<Integer> path, String title, List<LatLng> coordinates) {
        // Walks the tree depth first, so each parent comes before its children. Example: allPlans
        // [A with sublocations [B]] gives flatPlans [A, B], paths [[-1, 0], [-1, 0, 0]], and
        // coordinate chains [[null, posA], [null, posA, posB]].
        for (int i = 0; i < plans.size(); i++) {
            // build flat list of plans
            flatPlans.add(plans.get(i));
            // build full path to each plan in flat list
            List<Integer> currentPath = new ArrayList<>();
            // A fresh list per plan, so no two entries share the same path object.
            currentPath.addAll(path);
            currentPath.add(i);
            pathsList.add(currentPath);
            // build full title to display search result
            String currentTitle;
            // Top-level plans get the default title as their breadcrumb, and each deeper plan
            // appends ">" and its own title. In the example, A's entry reads the default title and
            // B's reads the default title, ">" and B.
            if (path.size() == 1) {
                currentTitle = getResources().getString(R.string.default_title);
            } else {
                // title is the parent's breadcrumb, passed down by the recursive call.
                currentTitle = title + ">" + plans.get(i).getTitle();
            }
            // build list of coordinates to update distance and markers on search results selection
            List<LatLng> currentCoordinates = new ArrayList<>();
            currentCoordinates.addAll(coordinates);
            // Virtual plans and plans without coordinates have no usable position; a null keeps the
            // coordinate list the same length as the path, and findLastMarkerPoint skips nulls.
            if (plans.get(i).getVirtual()) {
                currentCoordinates.add(null);
            } else {
                currentCoordinates.add(toLatLng(plans.get(i).getLatitude(), plans.get(i).getLongitude()));
            }
            coordinatesList.add(currentCoordinates);

            titlesList.add(currentTitle);
            // Recursion continues into the sublocations with this plan's path, breadcrumb and
            // coordinate chain as the new prefix.
            if (!plans.get(i).getSublocations().isEmpty()) {
                buildFlatList(plans.get(i).getSublocations(), currentPath, currentTitle, currentCoordinates);
            }
        }
    }

    /**
     * Follows a path that includes the sentinel, and returns the list that the path's last index
     * points into. Example: [-1, 2, 0] gives allPlans[2].sub[0].sub, and an empty path gives an
     * empty list.
     */
    private List<Plan> resolvePlans(List<Integer> path) {
        List<Plan> plans = new ArrayList<>();
        // -1 resets to the root, so a path has to start with the sentinel before any real index.
        for (int i : path) {
            if (i == -1) {
                plans = allPlans;
            } else {
                // Each index picks a child and moves down into that child's sublocations.
                plans = plans.get(i).getSublocations();
            }
        }
        return plans;
    }

    /**
     * Turns a flat-index entry into navigation state: the marker chain, the parent list and
     * selectedPath. It then selects the last index through selectPlan, just as a tap would.
     */
    public void restoreSelection(List<Integer> path, List<LatLng> coordinates) {
        // force adapter clear to prevent binding adapter exception
        // while rebuilding path and coordinates
        searchRecycler.setAdapter(null);

        // Keeps the sheet callbacks from reframing the camera until switchAdapter finishes the
        // restore.
        restoringFromSearch = true;
        // rebuild full path and coordinates coming from search result
        markerPoints = new ArrayList<>(coordinates);

        // Consumes a copy of the search-result path, so the stored one stays whole: the last index
        // is the plan to select, the rest is the parent chain. Example: path [-1, 2, 0, 3] selects
        // index 3 in the sublocations of allPlans[2][0], and selectedPath becomes [2, 0] before
        // selectPlan appends 3.
        path = new ArrayList<>(path);
        // The plan to select is the last index; the indices before it lead to its parent list.
        int lastMarker = path.get(path.size() - 1);
        path.remove(path.size() - 1);
        // currentPlans must hold the parent's list, because selectPlan's push branch reads the
        // plan from it.
        currentPlans = resolvePlans(path);
        // The leading -1 is dropped because selectedPath has no sentinel.
        path.remove(0);
        // selectionDepth is not set here; selectPlan increments it from its current value.
        selectedPath = path;
        // simulate adapter selection
        restoringSheet = true;
        // restoringSheet makes switchAdapter, called inside selectPlan, reapply the saved sheet
        // state.
        selectPlan(lastMarker, true);
        // Collapsing the search view calls onMenuItemActionCollapse. The search adapter was
        // cleared at the top of this method, so that handler does not run back navigation.
        if (searchView != null) {
            searchView.clearFocus();
            searchMenuItem.collapseActionView();
        }
    }

    /**
     * Returns the newest non-null chain entry, or null when every level is virtual or the root.
     */
    private LatLng findLastMarkerPoint() {
        LatLng lastPoint = null;
        // Searches from the end, so the closest ancestor wins.
        for (int i = markerPoints.size() - 1; i >= 0; i--) {
            if (markerPoints.get(i) != null) {
                lastPoint = markerPoints.get(i);
                break;
            }
        }
        return lastPoint;
    }

    /**
     * Signed-in and public users get different menus. The search action is wired only inside
     * BaseActivity hosts and is hidden elsewhere.
     */
    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        // Which menu is inflated depends on the login state.
        SessionNavigator loginStatus = new SessionNavigator();
        if (loginStatus.isLoggedIn(getContext())) {
            inflater.inflate(R.menu.menu_private, menu);
        } else {
            inflater.inflate(R.menu.menu_public, menu);
        }

        // initialize search item
        searchMenuItem = menu.findItem(R.id.action_search);

        // If allPlans is null the plans are still loading, so the item stays visible; it is hidden
        // once the plans come back empty.
        if (getActivity() instanceof BaseActivity) {
            // The plans may have come back empty before the menu was built
            searchMenuItem.setVisible(allPlans == null || !allPlans.isEmpty());

            // The action view of the search item is expected to be a SearchView.
            searchView = (SearchView) searchMenuItem.getActionView();

            // Typing opens the search list if it is not already showing. Before that, the sheet
            // state is saved and the flat index is rebuilt so the results match the current tree.
            searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
                @Override
                public boolean onQueryTextChange(String query) {
                    // Check whether search already running or not
                    if (!allPlans.isEmpty() &&
                            searchRecycler.getVisibility() == View.GONE && flatPlans.isEmpty()) {
                        // store current sheet states
                        savedSheetState = sheetBehavior.getState();
                        // Build flat list for search adapter
                        flatPlans = new ArrayList<>();
                        // The four lists are rebuilt together so their indices match.
                        pathsList = new ArrayList<>();
                        titlesList = new ArrayList<>();
                        coordinatesList = new ArrayList<>();
                        // Add root plans for searching
                        buildFlatList(allPlans, rootPath, "", rootCoordinates);
                        searchAdapter = new SearchAdapter(flatPlans,
                                sheetBehavior, bottomSheet.getHeight(), MelvonorMapFragment.this, pathsList, titlesList, coordinatesList);
                        // Set search adapter
                        switchAdapter(searchAdapter);
                    }
                    // Runs on every change, including right after the list has opened.
                    filterPlans(query);
                    // Returning false leaves the default SearchView handling in place.
                    return false;
                }

                @Override
                public boolean onQueryTextSubmit(String query) {
                    // Submitting only hides the keyboard and filters again; the results stay on
                    // screen.
                    searchView.clearFocus();
                    filterPlans(query);
                    // Returning true marks the submit as handled.
                    return true;
                }
            });

            // Expanding is always allowed. Collapsing while the search list is attached is handled
            // like a back press, which restores the sheet.
            searchMenuItem.setOnActionExpandListener(new MenuItem.OnActionExpandListener() {

                @Override
                public boolean onMenuItemActionExpand(MenuItem item) {
                    // Returning true lets the action view expand.
                    return true;
                }

                @Override
                public boolean onMenuItemActionCollapse(MenuItem item) {
                    // Closing the search while results are showing restores the sheet, as back does.
                    if (searchRecycler.getAdapter() instanceof  SearchAdapter) {
                        // The activity is found from the context for NavigationHelper's back
                        // handling.
                        new NavigationHelper().handleBackPress((AppCompatActivity) AppUtils.getActivity(getContext()));
                    }
                    // Returning true lets the action view collapse.
                    return true;
                }
            });

            // Gaining focus opens the search list when it is hidden and no search restore is
            // running.
            searchView.setOnQueryTextFocusChangeListener((view, hasFocus) -> {
                if (hasFocus) {
                    // Check whether search already running or not
                    if (searchRecycler.getVisibility() == View.GONE && !restoringFromSearch) {
                        // searchActive is reset each time a new search opens.
                        searchActive = false;

                        // The interior-map button is hidden while the search list covers the
                        // sheet.
                        innerPlanButton.hide();

                        // store current sheet states
                        savedSheetState = sheetBehavior.getState();
                        // Build flat list for search adapter
                        flatPlans = new ArrayList<>();
                        pathsList = new ArrayList<>();
                        titlesList = new ArrayList<>();
                        coordinatesList = new ArrayList<>();
                        // Add root plans for searching
                        buildFlatList(allPlans, rootPath, "", rootCoordinates);
                        searchAdapter = new SearchAdapter(flatPlans,
                                sheetBehavior, bottomSheet.getHeight(), this, pathsList, titlesList, coordinatesList);
                        // Set search adapter
                        switchAdapter(searchAdapter);
                    }
                }
            });
        } else {
            // Hosts other than BaseActivity have no search.
            searchMenuItem.setVisible(false);
        }
    }

    /**
     * Returns null when either coordinate string is empty. Non-empty strings must parse as
     * doubles, or Double.valueOf throws NumberFormatException.
     */
    private LatLng toLatLng(String latitude, String longitude) {
        // A place without coordinates has no position, like a virtual one
        if (latitude.isEmpty() || longitude.isEmpty()) {
            return null;
        }
        // For example, "48.1" and "11.5" become LatLng(48.1, 11.5).
        return new LatLng(Double.valueOf(latitude), Double.valueOf(longitude));
    }
}
