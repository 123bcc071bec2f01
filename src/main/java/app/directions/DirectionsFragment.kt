/*
 * onViewCreated turns the arguments into the shared destination and origin, fills the labels and
 * distance, and adds a map. That map's onMapReady later draws from the same two fields, and
 * openRoute reads them when the link is tapped. Either point may be null. Without a destination
 * the map and the link do nothing. Without an origin only the destination is shown, and the
 * distance line keeps its layout text.
 */
package app.directions

import android.content.Intent
import android.location.Location
import android.net.Uri
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import app.ui.dialog.MapFragment
import com.google.android.gms.maps.CameraUpdateFactory
import com.google.android.gms.maps.GoogleMap
import com.google.android.gms.maps.OnMapReadyCallback
import com.google.android.gms.maps.SupportMapFragment
import com.google.android.gms.maps.model.LatLng
import com.google.android.gms.maps.model.LatLngBounds
import com.google.android.gms.maps.model.MarkerOptions
import com.google.android.gms.maps.model.PolylineOptions
import com.google.maps.android.collections.MarkerManager
import com.velroro.dubaidesignweek.R
import com.velroro.dubaidesignweek.ui.base.BaseFragment
import com.velroro.dubaidesignweek.utils.extras.DestinationMarkerAdapter
import com.velroro.dubaidesignweek.utils.extras.LocationMarkerAdapter
import java.util.Locale
import kotlin.math.max
import kotlin.math.roundToInt

/**
 * In-venue walking directions. Arguments: `location` (the destination, "lat,lng" or "lat, lng"),
 * `latitude` / `longitude` (the user; 0.0 means unknown, and the device's last known location is
 * used instead) and `area_location` (the place name). Shows both points and the line between them
 * on the map, the walking distance and time (50 m a minute, as in the AR view), and a link that
 * opens the walking route in Google Maps.
 */
class DirectionsFragment : BaseFragment(), OnMapReadyCallback {
    private var destination: LatLng? = null
    private var origin: LatLng? = null

    /**
     * Returns a fragment with no arguments, which shows no destination until arguments are set.
     */
    fun newInstance(): DirectionsFragment = DirectionsFragment()

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        return inflater.inflate(R.layout.fragment_directions, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val args = arguments ?: Bundle()
        // Non-numeric parts are dropped: "25.2, 55.3" gives two numbers and a destination, while
        // "25.2" or "" gives none.
        val point = args.getString("location", "").split(",").mapNotNull { it.trim().toDoubleOrNull() }
        destination = if (point.size == 2) LatLng(point[0], point[1]) else null
        // A missing key reads as 0.0, the unknown value.
        var latitude = args.getDouble("latitude")
        var longitude = args.getDouble("longitude")
        if (latitude == 0.0 && longitude == 0.0) {
            val gpsTracker = MapFragment.GpsTracker(requireContext())
            latitude = gpsTracker.getLatitude()
            longitude = gpsTracker.getLongitude()
        }
        // Checked again, so a tracker result of 0.0 for both also leaves the origin unknown.
        origin = if (latitude == 0.0 && longitude == 0.0) null else LatLng(latitude, longitude)

        view.findViewById<TextView>(R.id.directions_toolbar_back).setOnClickListener { activity?.onBackPressed() }
        view.findViewById<TextView>(R.id.directions_area_textView).text = args.getString("area_location", "")
        view.findViewById<TextView>(R.id.directions_route_textView).setOnClickListener { openRoute() }
        val from = origin
        val to = destination
        if (from != null && to != null) {
            val metres = FloatArray(1)
            Location.distanceBetween(from.latitude, from.longitude, to.latitude, to.longitude, metres)
            // 1234.5 m shows as "1.23 kms" and 850.4 m as "850 m"; exactly 1000 stays in metres.
            // Locale.US keeps the decimal point.
            val distance = if (metres[0] > 1000) String.format(Locale.US, "%.2f kms", metres[0] / 1000) else "${metres[0].roundToInt()} m"
            // Minutes are truncated, with a floor of 1: 1234 m gives 24 MINS and 30 m gives 1.
            view.findViewById<TextView>(R.id.directions_distance_textView).text =
                getString(R.string.walking_distance, distance, "${max(1, (metres[0] / 50).toInt())} MINS")
        }
        try {
            val mapFragment = SupportMapFragment.newInstance()
            // The map goes into the child manager, and getMapAsync calls onMapReady once the map
            // exists.
            childFragmentManager.beginTransaction().replace(R.id.directions_map_container, mapFragment).commit()
            mapFragment.getMapAsync(this)
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * The walking route from the user (when known) to the destination in Google Maps.
     */
    private fun openRoute() {
        val to = destination ?: return
        // The destination is always in the link; the origin is added only when known.
        var link = "https://www.google.com/maps/dir/?api=1&travelmode=walking&destination=${to.latitude},${to.longitude}"
        origin?.let { link += "&origin=${it.latitude},${it.longitude}" }
        startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(link)))
    }

    override fun onMapReady(map: GoogleMap) {
        // Without a destination the map keeps its default view.
        val to = destination ?: return
        try {
            val markers = MarkerManager(map)
            val bounds = LatLngBounds.builder().include(to)
            // Each point gets its own collection so it can use its own info window adapter; only
            // the destination's window opens at once.
            markers.newCollection().apply {
                setInfoWindowAdapter(DestinationMarkerAdapter(requireContext()))
                addMarker(MarkerOptions().position(to)).showInfoWindow()
            }
            origin?.let { from ->
                markers.newCollection().apply {
                    setInfoWindowAdapter(LocationMarkerAdapter(requireContext()))
                    addMarker(MarkerOptions().position(from))
                }
                map.addPolyline(PolylineOptions().add(from, to))
                bounds.include(from)
            }
            val metrics = resources.displayMetrics
            // Without an origin, the camera zooms to 17 on the destination. Otherwise both points
            // are fitted into the full width and half the height, with a tenth of the width as
            // padding, which is 108 px on a 1080 px screen. Passing the size lets this run before
            // the map view is laid out.
            map.moveCamera(if (origin == null) CameraUpdateFactory.newLatLngZoom(to, 17f)
                else CameraUpdateFactory.newLatLngBounds(bounds.build(), metrics.widthPixels, metrics.heightPixels / 2, metrics.widthPixels / 10))
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }
}
