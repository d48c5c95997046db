/*
 * Shows a Google map of every contact that has coordinates, together with a ViewPager of contact
 * cards, and keeps the two in step. onCreateView builds the pager adapter, asks the child
 * SupportMapFragment for its map and restores the selected page. onMapReady then builds latLngs
 * and the markers from ContactConfig in contact order. Selecting a page moves the camera to that
 * contact, and tapping a marker moves the camera and selects the matching page. currentPosition
 * holds the shared selection: page changes write it, and it is saved under "position" across
 * recreation.
 */
package com.melvonor.melvonor.endpoint.contactmap

import android.os.Bundle
import android.os.Handler
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuInflater
import android.view.View
import android.view.ViewGroup
import androidx.coordinatorlayout.widget.CoordinatorLayout
import androidx.fragment.app.Fragment
import androidx.viewpager.widget.ViewPager
import com.melvonor.melvonor.endpoint.contactmap.adapter.ContactPagerAdapter
import com.melvonor.melvonor.utils.config.Config
import com.melvonor.melvonor.utils.config.ContactConfig
import com.melvonor.melvonor.utils.helpers.SessionNavigator
import com.melvonor.appschov2.escrennes.R
import com.google.android.gms.maps.CameraUpdateFactory
import com.google.android.gms.maps.GoogleMap
import com.google.android.gms.maps.OnMapReadyCallback
import com.google.android.gms.maps.SupportMapFragment
import com.google.android.gms.maps.model.CameraPosition
import com.google.android.gms.maps.model.LatLng
import com.google.android.gms.maps.model.Marker
import com.google.android.gms.maps.model.MarkerOptions

/**
 * In this fragment we have a map showing the point of interest, and a view pager with all interesting points
 */
class ContactMapFragment : Fragment(),
    GoogleMap.OnMapClickListener,
    ViewPager.OnPageChangeListener,
    ViewPager.PageTransformer,
    OnMapReadyCallback
{

    private var mapFragment: SupportMapFragment? = null
    private var googleMap: GoogleMap? = null
    private var viewPager: ViewPager? = null
    // internal so that PagerSetup can attach it to the pager.
    internal var adapter: ContactPagerAdapter? = null
    // Keeps the setup in onMapReady to a single run, so latLngs and the markers are not added
    // twice.
    private var mapReady = false
    private var currentPosition = 0
    private var coordinatorLayout: CoordinatorLayout? = null
    // latLngs holds one entry per pager page, null for a contact without coordinates, so its
    // indices match the pages.
    private val latLngs = ArrayList<LatLng?>()
    private val markerOptions: MutableList<MarkerOptions> = mutableListOf()

    override fun onStart() {
        super.onStart()

        coordinatorLayout?.visibility = View.VISIBLE
    }

    override fun onResume() {
        super.onResume()
        // The map lives in a child fragment, and this fragment forwards its own resume and pause
        // calls to it.
        mapFragment?.onResume()
    }

    override fun onSaveInstanceState(outState: Bundle) {

        // Restored in onCreateView, so the pager reopens on the last selected contact.
        outState.putInt("position", currentPosition)
        super.onSaveInstanceState(outState)
    }

    override fun onPause() {
        super.onPause()
        mapFragment?.onPause()
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        parent: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        setHasOptionsMenu(true)

        // Inflate the layout for this fragment
        val root = inflater.inflate(R.layout.fragment_contactmap, parent, false)
        val context = root.context
        val config = context.applicationContext as Config

        adapter = ContactPagerAdapter(config, this)

        mapFragment = childFragmentManager.findFragmentById(R.id.mapView) as SupportMapFragment?

        mapFragment?.getMapAsync(this)

        coordinatorLayout = root.findViewById(R.id.coordinator_map)

        // Starts at page 0 when there is no saved state.
        currentPosition = savedInstanceState?.getInt("position") ?: 0

        viewPager = root.findViewById(R.id.viewpager_contact)
        viewPager!!.addOnPageChangeListener(this)
        // runOnUiThread runs PagerSetup straight away when already on the UI thread, so the pager
        // has its adapter before the view is returned.
        activity!!.runOnUiThread(PagerSetup(
            viewPager ?: throw kotlin.NullPointerException(),
            this,
            savedInstanceState))

        return root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        setMenuVisibility(true)

        // Selects the restored page 50 ms later with a smooth scroll, after PagerSetup has given
        // the pager its adapter.
        val handler = Handler()
        handler.postDelayed(object : Runnable {
            override fun run() {
                viewPager?.setCurrentItem(currentPosition, true)
            }
        }, 50)
    }

    override fun onCreateOptionsMenu(menu: Menu, inflater: MenuInflater) {
        // Logged-in users get the private menu and others the public one. Both menus must contain
        // action_search, because the result of findItem is used without a null check.
        inflater.inflate(
            if (SessionNavigator().isLoggedIn(requireContext())) R.menu.menu_private
            else R.menu.menu_public, menu
        )

        val searchItem =
            menu.findItem(R.id.action_search)
        searchItem.isVisible = false
    }

    override fun onMapReady(map: GoogleMap) {
        if (!mapReady) {
            mapReady = true
            googleMap = map

            // Bottom padding as tall as the pager keeps the camera target and the map controls in
            // the part of the map above that strip.
            map.setPadding(0, 0, 0, viewPager?.height ?: throw kotlin.NullPointerException())

            val contacts = ContactConfig(requireContext()).contacts
            // For contacts [A without coordinates, B, C], latLngs becomes [null, B, C] while only
            // B and C get markers, so page indices still match contact indices.
            for(i in contacts.indices) {
                val latLng = contacts[i].latLng
                latLngs.add(latLng)
                if (latLng != null) {
                    val marker = MarkerOptions()
                        .position(latLng)
                        .title(contacts[i].campus)
                    markerOptions.add(marker)

                    map.addMarker(marker)
                }
            }
            // Stays put if the saved page's contact has no position or the page no longer exists.
            latLngs.getOrNull(currentPosition)?.let { moveCamera(it) }
            // Returning true consumes the tap, so the map skips its default handling of opening
            // the info window and centring on the marker. The delayed task does the camera move
            // instead.
            map.setOnMarkerClickListener(object : GoogleMap.OnMarkerClickListener {
                override fun onMarkerClick(marker: Marker): Boolean {

                    val handler = Handler()
                    handler.postDelayed(object : Runnable {
                        override fun run() {
                            moveCamera(marker.position)
                            map.moveCamera(
                                CameraUpdateFactory.newCameraPosition(
                                    CameraPosition.Builder().target(marker.position).zoom(17F)
                                        .build()
                                )
                            )
                            // Finds the page whose stored coordinates equal the tapped marker's
                            // position, since LatLng compares by value. Selecting that page fires
                            // onPageSelected, which moves the camera there again 200 ms later. The
                            // currentItem check avoids reselecting the page already shown.
                            for(i in latLngs.indices) {
                                if (latLngs[i] == marker.position && viewPager?.currentItem != i) {
                                    viewPager?.let { it.setCurrentItem(i, true) } ?: throw kotlin.NullPointerException()
                                }
                            }
                        }
                    }, 10)

                    return true
                }

            })
        }
    }

    override fun onPageScrollStateChanged(state: Int) {
    }

    override fun onPageScrolled(
        position: Int,
        positionOffset: Float,
        positionOffsetPixels: Int
    ) {
    }

    override fun transformPage(view: View, position: Float) {
    }

    override fun onMapClick(latLng: LatLng) {
    }

    // Runs both for swipes and for pages selected from a marker tap.
    override fun onPageSelected(position: Int) {
        viewPager?.setCurrentItem(position, false)

        currentPosition = position

        val handler = Handler()
        handler.postDelayed(object : Runnable {
            override fun run() {
                // A page whose contact has no coordinates leaves the camera; an index past the list
                // (the map not ready yet) only logs instead of crashing.
                try {
                    latLngs[position]?.let { moveCamera(it) }
                } catch (e: IndexOutOfBoundsException) {
                    e.printStackTrace()
                }
            }
        }, 200)
    }

    // Does nothing until onMapReady has stored the map.
    private fun moveCamera(latLng: LatLng) {
        val position = CameraPosition.Builder().target(latLng).zoom(17F).build()
        if (googleMap != null) googleMap!!.moveCamera(CameraUpdateFactory.newCameraPosition(position))
    }

    companion object {
        fun newInstance(): ContactMapFragment {
            return ContactMapFragment()
        }
    }
}
