/*
 * Shows programmes as clustered markers on a Google map, with a list of the same programmes
 * beneath it, filled from paged requests made through ProgrammeFavouritePresenter. onViewCreated
 * builds the list adapter, adds a SupportMapFragment and requests page 1. Each answer in
 * onTopPicksLoaded appends to programmes, and showProgrammes rebuilds the cluster items and
 * markers from the whole list. The map may become ready before or after data arrives, so both
 * sides call showProgrammes, which leaves the markers alone while clusterManager is null.
 * Favourite answers from the presenter update a row and are passed on through
 * OnLorlaTraResultListener, while updateFavorite takes in changes made on other screens.
 */
package app.ui.dialog

import android.content.Context
import android.location.Location
import android.location.LocationManager
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import android.widget.Toast
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.cluster.adapter.ClusterListAdapter
import app.cluster.adapter.TopPicksAdapter
import app.common.AnalyticsEventsKt.logProgrammeDetailVisited
import app.common.AnalyticsEventsKt.logProgrammeFavourited
import app.common.isNetworkConnected
import app.core.common.utils.navigation.FragmentNavigation
import app.database.UserDatabaseHelper
import app.dialog.TopPicksMapAdapter
import app.directions.ProgrammeDetailFragment
import com.google.android.gms.maps.CameraUpdateFactory
import com.google.android.gms.maps.GoogleMap
import com.google.android.gms.maps.OnMapReadyCallback
import com.google.android.gms.maps.SupportMapFragment
import com.google.android.gms.maps.model.BitmapDescriptorFactory
import com.google.android.gms.maps.model.LatLng
import com.google.android.gms.maps.model.MapStyleOptions
import com.google.android.gms.maps.model.MarkerOptions
import com.google.maps.android.clustering.ClusterManager
import com.google.maps.android.clustering.view.DefaultClusterRenderer
import com.like.LikeButton
import com.velroro.dubaidesignweek.R
import com.velroro.dubaidesignweek.pojo.map.ProgrammeMap
import com.velroro.dubaidesignweek.pojo.programme.ExploreAllItemsResponseDataObject
import com.velroro.dubaidesignweek.pojo.programme.ProgrammeFavoriteResponseDataObject
import com.velroro.dubaidesignweek.pojo.programme.TopPicksItemsResponseDataObject
import com.velroro.dubaidesignweek.ui.base.BaseFragment
import com.velroro.dubaidesignweek.utils.extras.DestinationMarkerAdapter
import com.velroro.dubaidesignweek.utils.extras.LocationMarkerAdapter
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Locale
import ui.callbacks.OnLorlaTraResultListener

/**
 * The map of programmes: the Map tab, and the map opened from the Programme tab and My schedule.
 * Every page of API.getAllMapProgramme (all programmes, or the user's favourites only) becomes a
 * ProgrammeMap cluster item on the map and a row of the list under it. A cluster tap lists that
 * cluster's programmes; a tap on the map brings the whole list back.
 */
class MapFragment : BaseFragment(), ProgrammeFavouriteView, OnMapReadyCallback {
    /**
     * The presenter calls back into this fragment as ProgrammeFavouriteView between attachView in
     * onViewCreated and detachView in releaseViews.
     */
    private val presenter = ProgrammeFavouritePresenter()
    /**
     * Holds all pages loaded so far, in arrival order; list rows and ProgrammeMap ids both index
     * into it.
     */
    private val programmes = ArrayList<ExploreAllItemsResponseDataObject.TopPick>()
    /**
     * Rebuilt from programmes on every showProgrammes call, and holds only the programmes whose
     * coordinates parse.
     */
    val clusterItems = ArrayList<ProgrammeMap>()
    /**
     * The page of the last request sent; onTopPicksLoaded reads it to decide whether to clear the
     * list and which page to request next.
     */
    private var pageNumber = 1
    private var clusterManager: ClusterManager<ProgrammeMap>? = null
    private var recyclerView: RecyclerView? = null
    /**
     * The full-list adapter, kept so it can replace a cluster list again.
     */
    private var listAdapter: RecyclerView.Adapter<*>? = null
    private var noDataTextView: TextView? = null
    /**
     * Null when the host does not implement the listener; then favourite changes are not passed
     * on.
     */
    private var resultListener: OnLorlaTraResultListener? = null

    private val favouritesOnly: Boolean
        get() = arguments?.getBoolean("favouritesOnly") == true

    /**
     * pushed: opened over another screen, so the toolbar label goes back; favouritesOnly: only the
     * user's favourite programmes.
     */
    fun newInstance(pushed: Boolean, favouritesOnly: Boolean = false): MapFragment {
        // Works on any instance: it returns a new fragment and leaves the receiver untouched.
        val fragment = MapFragment()
        fragment.arguments = Bundle().apply {
            putBoolean("pushed", pushed)
            putBoolean("favouritesOnly", favouritesOnly)
        }
        return fragment
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // The safe cast leaves resultListener null rather than failing.
        resultListener = context as? OnLorlaTraResultListener
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        return inflater.inflate(R.layout.fragment_map2, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // The back label gets a click action only when the map was pushed over another screen.
        if (arguments?.getBoolean("pushed") == true) {
            view.findViewById<TextView>(R.id.map_toolbar_back).setOnClickListener { activity?.onBackPressed() }
        }
        noDataTextView = view.findViewById(R.id.map_no_data_textView)
        val list: RecyclerView = view.findViewById(R.id.map_recycler_view)
        list.layoutManager = LinearLayoutManager(activity)
        recyclerView = list
        val activity = requireActivity()
        // The host activity must implement both FragmentNavigation and OnLorlaTraResultListener;
        // otherwise these casts throw ClassCastException.
        val navigation = activity as FragmentNavigation
        val listener = activity as OnLorlaTraResultListener
        val db = UserDatabaseHelper(activity)
        // One detail fragment is built here for the list adapter; openProgramme builds its own.
        val detail = ProgrammeDetailFragment().newInstance()
        val gpsTracker = GpsTracker(activity)
        // Both adapters share the programmes list, so its changes appear after
        // notifyDataSetChanged. A missing userToken is passed as an empty string.
        listAdapter = if (favouritesOnly) {
            TopPicksMapAdapter(activity, programmes, db.userToken ?: "", list, navigation, listener, db, detail, presenter, gpsTracker)
        } else {
            TopPicksAdapter(activity, programmes, db.userToken ?: "", list, navigation, listener, db, detail, presenter, gpsTracker)
        }
        list.adapter = listAdapter
        try {
            val mapFragment = SupportMapFragment.newInstance()
            childFragmentManager.beginTransaction().replace(R.id.map_container, mapFragment).commit()
            // onMapReady runs later, and draws markers for whatever programmes have loaded by
            // then.
            mapFragment.getMapAsync(this)
        } catch (e: Exception) {
            e.printStackTrace()
        }
        // The view is attached before the first request, so the answer has somewhere to go.
        presenter.attachView(this)
        loadProgrammes(1)
    }

    override fun releaseViews() {
        // With clusterManager and the views cleared, later showProgrammes and showCluster calls
        // skip the map and the list, and a late onMapReady returns early.
        presenter.detachView()
        clusterManager = null
        recyclerView = null
        noDataTextView = null
    }

    private fun loadProgrammes(page: Int) {
        // When offline, the request is skipped with a toast and pageNumber keeps its old value, so
        // paging stops there.
        if (!isNetworkConnected(activity)) {
            Toast.makeText(activity, R.string.no_internet, Toast.LENGTH_SHORT).show()
            return
        }
        // Set before the request, so onTopPicksLoaded knows which page answered.
        pageNumber = page
        // The second argument is "1" for favourites only and empty for all programmes.
        presenter.loadMapProgrammes(page, if (favouritesOnly) "1" else "")
    }

    /**
     * Pages are requested one after another until an empty page; each page redraws the markers
     * and the list.
     */
    override fun onTopPicksLoaded(responseObject: TopPicksItemsResponseDataObject?) {
        hideProgress()
        // A failed or null answer shows its errors, or no_data_found, and stops paging without
        // touching the list.
        if (responseObject?.success != true) {
            showErrors(responseObject?.errors ?: arrayListOf(getString(R.string.no_data_found)))
            return
        }
        // Page 1 replaces the list and later pages append to it, so a reload from updateFavorite
        // starts clean.
        if (pageNumber == 1) {
            programmes.clear()
        }
        // A missing data list counts as empty, which ends paging.
        val page = responseObject.data ?: emptyList()
        programmes.addAll(page)
        showProgrammes()
        // For example, if pages 1 and 2 hold items and page 3 is empty, three requests are made
        // and the map and list are redrawn three times.
        if (page.isNotEmpty()) {
            loadProgrammes(pageNumber + 1)
        }
    }

    /**
     * A ProgrammeMap's id is the programme's position in the list; programmes without
     * coordinates stay in the list only.
     */
    private fun showProgrammes() {
        clusterItems.clear()
        programmes.forEachIndexed { position, programme ->
            val latitude = programme.latitude?.toDoubleOrNull()
            val longitude = programme.longitude?.toDoubleOrNull()
            if (latitude != null && longitude != null) {
                // A null isFavourite counts as not favourite, for both the icon and the flag.
                val favourite = programme.isFavourite == true
                // The position passed here is the index in programmes, which a marker tap uses to
                // scroll the full list.
                clusterItems.add(ProgrammeMap(LatLng(latitude, longitude), programme.title ?: "",
                    if (favourite) R.mipmap.ic_marker_active else R.mipmap.ic_marker_inactive, position, favourite,
                    programme.location ?: "", programme.imageUrl?.firstOrNull() ?: ""))
            }
        }
        // Notified, not set again: setting the adapter would scroll the list back to the top and
        // close a cluster's list at each page or heart.
        listAdapter?.notifyDataSetChanged()
        // The empty-state text depends on all programmes, including those without coordinates.
        noDataTextView?.visibility = if (programmes.isEmpty()) View.VISIBLE else View.GONE
        clusterManager?.let {
            // All items are cleared and added again, then cluster() redraws the markers.
            it.clearItems()
            it.addItems(clusterItems)
            it.cluster()
        }
    }

    /**
     * Lists the programmes of one cluster under the map.
     */
    fun showCluster(items: Collection<ProgrammeMap>) {
        // Does nothing once the view has been released.
        val list = recyclerView ?: return
        // Replaces the list's adapter; the full adapter comes back on a marker tap or a map tap.
        list.adapter = ClusterListAdapter(requireActivity(), ArrayList(items), list)
    }

    /**
     * Opens the detail of the programme at this row of the list, as a row tap does: a cluster
     * list row's way in.
     */
    fun openProgramme(position: Int) {
        // Positions outside the list are ignored.
        val programme = programmes.getOrNull(position) ?: return
        // The analytics page name separates the favourites map from the full map.
        logProgrammeDetailVisited(requireActivity(), programme.id, if (favouritesOnly) "FavoriteProgramsOnMap" else "ProgramsOnMap")
        val detail = ProgrammeDetailFragment().newInstance()
        detail.arguments = Bundle().apply {
            putString("programme_id", programme.id)
            putString("selectedDate", "")
            putString("page", "Map")
        }
        (requireActivity() as FragmentNavigation).pushFragment(detail)
    }

    override fun onMapReady(map: GoogleMap) {
        // If the view was released before the map became ready, nothing is set up.
        if (recyclerView == null) return
        try {
            val context = requireContext()
            // loadRawResourceStyle reads a JSON map style from res/raw.
            map.setMapStyle(MapStyleOptions.loadRawResourceStyle(context, R.raw.map_style))
            val manager = ClusterManager<ProgrammeMap>(context, map)
            manager.renderer = object : DefaultClusterRenderer<ProgrammeMap>(context, map, manager) {
                override fun onBeforeClusterItemRendered(item: ProgrammeMap, markerOptions: MarkerOptions) {
                    // profilePhoto is used as a drawable resource id for the marker icon.
                    markerOptions.icon(BitmapDescriptorFactory.fromResource(item.profilePhoto))
                }
            }
            manager.markerCollection.setInfoWindowAdapter(DestinationMarkerAdapter(context))
            // A cluster tap lists only its items and zooms in two levels on the cluster. Returning
            // true stops the map's default marker handling.
            manager.setOnClusterClickListener { cluster ->
                showCluster(cluster.items)
                map.animateCamera(CameraUpdateFactory.newLatLngZoom(cluster.position, map.cameraPosition.zoom + 2))
                true
            }
            manager.setOnClusterItemClickListener { item ->
                recyclerView?.adapter = listAdapter
                // item.id is the programme's index, so this scrolls the restored full list to its
                // row. Returning false lets the map run its default marker handling.
                recyclerView?.scrollToPosition(item.id)
                false
            }
            // The cluster manager reclusters each time the camera stops moving.
            map.setOnCameraIdleListener(manager)
            // A tap on the map away from the markers brings back the full list.
            map.setOnMapClickListener { recyclerView?.adapter = listAdapter }
            val gpsTracker = GpsTracker(context)
            // A reading of 0.0 for both means no known location, so no user marker is drawn; a
            // real position at exactly 0,0 is handled the same way.
            if (gpsTracker.getLatitude() != 0.0 || gpsTracker.getLongitude() != 0.0) {
                // The user's marker goes into its own collection with its own info window, apart
                // from the clustered programmes.
                manager.markerManager.newCollection().apply {
                    setInfoWindowAdapter(LocationMarkerAdapter(context))
                    addMarker(MarkerOptions().position(LatLng(gpsTracker.getLatitude(), gpsTracker.getLongitude())))
                }
            }
            // The camera opens on a fixed point at zoom 15, not on the user's location.
            map.moveCamera(CameraUpdateFactory.newLatLngZoom(LatLng(25.188678, 55.297517), 15f))
            // Stored before showProgrammes, so markers for programmes that loaded earlier are
            // drawn now.
            clusterManager = manager
            showProgrammes()
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * The row's heart follows the answer; the other screens hear of it through the host, as a
     * change made on the "Map" page.
     */
    override fun onProgrammeFavouriteUpdated(favoriteResponseDataObject: ProgrammeFavoriteResponseDataObject?, favoriteButton: LikeButton, position: Int) {
        val programme = programmes.getOrNull(position) ?: return
        val favourited = favoriteResponseDataObject?.data?.favourited
        // On failure, or when the favourited flag is missing, the heart is set back to the stored
        // state.
        if (favoriteResponseDataObject?.success != true || favourited == null) {
            favoriteButton.isLiked = programme.isFavourite == true
            Toast.makeText(activity, favoriteResponseDataObject?.errors?.firstOrNull() ?: getString(R.string.no_data_found), Toast.LENGTH_SHORT).show()
            return
        }
        programme.isFavourite = favourited
        favoriteButton.isLiked = favourited
        // Redraws the markers, since a marker's icon depends on the favourite state.
        showProgrammes()
        logProgrammeFavourited(requireActivity(), UserDatabaseHelper(requireActivity()).userIds, programme.id, favourited)
        val listener = resultListener ?: return
        // The host throws for tabs not opened yet; each call is tried on its own.
        runCatching { listener.onScheduleChanged("MySchedule") }
        // The Programme page is told once per day the programme runs; a programme from the 5th to
        // the 7th gives three calls, one per "yyyy-MM-dd" day.
        programmeDays(programme).forEach { day -> runCatching { listener.onSubmit("Programme", programme.id, favourited, day) } }
        // These pages are told with an empty date.
        listOf("Explore", "Highlight", "ExploreHighlight", "Map").forEach { page -> runCatching { listener.onSubmit(page, programme.id, favourited, "") } }
        runCatching { listener.onSubmitWithNote("ProgrammeDetail", "Map", programme.id, favourited, "") }
    }

    /**
     * The days ("yyyy-MM-dd") from the programme's start date to its end date.
     */
    private fun programmeDays(programme: ExploreAllItemsResponseDataObject.TopPick): List<String> {
        val days = ArrayList<String>()
        try {
            // parse reads only the leading date, so a trailing time such as " 10:00:00" is
            // ignored.
            val format = SimpleDateFormat("yyyy-MM-dd", Locale.US)
            val end = format.parse(programme.endDate)
            val day = Calendar.getInstance().apply { time = format.parse(programme.startDate)!! }
            // An end before the start gives no days, and no range lists more than 31 days.
            while (!day.time.after(end) && days.size < 31) {
                days.add(format.format(day.time))
                day.add(Calendar.DATE, 1)
            }
        } catch (e: Exception) {
            // A parse failure is printed, and the days gathered so far are returned, usually none.
            e.printStackTrace()
        }
        return days
    }

    /**
     * A favourite changed on another screen: the row follows, and a favourites map that lacks
     * the programme loads again.
     */
    fun updateFavorite(id: String, isFavorite: Boolean) {
        // Matched by id; a programme that is not on this map gives -1.
        val position = programmes.indexOfFirst { it.id == id }
        if (position >= 0) {
            programmes[position].isFavourite = isFavorite
            showProgrammes()
        } else if (favouritesOnly && isFavorite && recyclerView != null) {
            loadProgrammes(1)
        }
    }

    fun updateFavoriteForDate(id: String, isFavorite: Boolean, selectedDate: String) {
        // selectedDate is not used; the map has one row per programme whatever the day.
        updateFavorite(id, isFavorite)
    }

    /**
     * The device's last known position (GPS, then network, then passive); 0.0 when there is none
     * or location permission is missing.
     */
    class GpsTracker(context: Context) {
        /**
         * The nullable cast means that without a location service every lookup finds no location.
         */
        private val locationManager = context.getSystemService(Context.LOCATION_SERVICE) as LocationManager?

        private fun lastLocation(): Location? = try {
            // The first provider with a cached fix wins; no new fix is requested.
            listOf(LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER, LocationManager.PASSIVE_PROVIDER)
                .firstNotNullOfOrNull { locationManager?.getLastKnownLocation(it) }
        } catch (e: Exception) {
            // A SecurityException from missing location permission ends here and reads as no
            // location.
            null
        }

        /**
         * Each getter queries the providers again, so two calls may read different fixes.
         */
        fun getLatitude(): Double = lastLocation()?.latitude ?: 0.0

        fun getLongitude(): Double = lastLocation()?.longitude ?: 0.0
    }
}
