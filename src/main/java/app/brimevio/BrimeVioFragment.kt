/*
 * Shows a "getting here" screen: scroll-dependent toolbar, a three-group expandable list of travel
 * directions, and a map preview. onViewCreated wires views, attaches the presenter, computes
 * screen ratios and colors, then asks the presenter for data. Results arrive through the
 * BrimeVioView methods this class overrides. A successful response fills the list and then adds a
 * child SupportMapFragment. Once the map has loaded, it gets a marker and camera moves, and a
 * snapshot of it goes into an ImageView. The map fragment is then removed and the loader fades
 * out. Auth failures open a dialog that clears stored users and goes to login.
 */
package app.brimevio

import android.app.Activity
import android.app.Dialog
import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Color
import android.graphics.Point
import android.graphics.drawable.ColorDrawable
import android.graphics.drawable.Drawable
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.ViewTreeObserver
import android.view.Window
import android.view.animation.Animation
import android.view.animation.AnimationUtils
import android.widget.Button
import android.widget.ExpandableListView
import android.widget.ImageView
import android.widget.ListView
import android.widget.RelativeLayout
import android.widget.TextView
import android.widget.Toast

import androidx.core.content.ContextCompat
import androidx.core.widget.NestedScrollView

import androidx.fragment.app.FragmentManager

import com.cunoraz.gifview.library.GifView
import com.google.android.gms.maps.CameraUpdateFactory
import com.google.android.gms.maps.GoogleMap
import com.google.android.gms.maps.OnMapReadyCallback
import com.google.android.gms.maps.SupportMapFragment
import com.google.android.gms.maps.model.BitmapDescriptorFactory
import com.google.android.gms.maps.model.GroundOverlay
import com.google.android.gms.maps.model.GroundOverlayOptions
import com.google.android.gms.maps.model.LatLng
import com.google.android.gms.maps.model.LatLngBounds
import com.google.android.gms.maps.model.MapStyleOptions
import com.google.android.gms.maps.model.MarkerOptions
import com.velroro.dubaidesignweek.R
import com.velroro.dubaidesignweek.pojo.getting_here.BrimeVioResponseDataObject
import com.velroro.dubaidesignweek.ui.base.BaseFragment
import com.velroro.dubaidesignweek.ui.login.LoginActivity
import com.velroro.dubaidesignweek.utils.extras.AnimatedExpandableListView
import app.common.isNetworkConnected
import app.database.UserDatabaseHelper
import app.more.MoreFragment
import ui.callbacks.OnSlotSelectedListener

/**
 * Getting Here Fragment class
 */
class BrimeVioFragment : BaseFragment(), BrimeVioView, OnMapReadyCallback, View.OnClickListener {

    /*fragment interface to interact with parent activity */
    private var callback: OnSlotSelectedListener? = null

    /**
     * Called when a fragment is first attached to its context.
     */
    override fun onAttach(context: Context) {
        // The cast below only sets callback when the host context implements
        // OnSlotSelectedListener; any other host leaves it null.
        super.onAttach(context)
        try {
            callback = context as OnSlotSelectedListener
        } catch (e: ClassCastException) {
        }
    }

    /**
     * Fragment implementation methods
     * called on fragment Creation.
     */
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? =
            inflater.inflate(R.layout.fragment_getting_here, container, false)

    /**
     * Fragment implementation methods
     * called on fragment OnView Creation.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)

        // Marks MoreFragment as not initialized while this screen is shown; onDetach sets it back
        // to true.
        MoreFragment.setInitialized(false)

        /*call parent activity onRangeSelected interface*/
        callback!!.onRangeSelected(R.color.colorWhite, R.color.colorThemeFifteen)
        /*initialize all views*/
        initViews(view)
        // Order matters here: the presenter is attached before setupScrollListeners fetches data,
        // and the screen ratios and toolbar drawables must exist before the scroll listeners read
        // them.
        setupBackButton()
        calculateScreenScale()
        loadColors()
        setupScrollListeners()

    }

    /*design screen width and height*/
    private val designWidth: Float = 1440f
    /**
     * Reference screen size in pixels; pixel values written for it are multiplied by widthRatio or
     * heightRatio to fit the real screen.
     */
    private val designHeight: Float = 2560f
    /**
     * Both ratios stay 0 until calculateScreenScale runs, so marker sizes and scroll thresholds
     * computed earlier would be 0.
     */
    private var heightRatio: Float = 0.toFloat()
    private var widthRatio: Float = 0.toFloat()

    private lateinit var backTextView: TextView
    private lateinit var toolbarLayout: RelativeLayout
    private lateinit var scrollView: NestedScrollView
    private var accentDrawable: Drawable? = null
    private var primaryDrawable: Drawable? = null
    private var accentColor: Int = 0
    private var transparentColor: Int = 0
    /**
     * Written by setScrollOffset on every scroll event as half the vertical scroll position.
     */
    private var scrollOffset: Int = 0
    private lateinit var expListView: AnimatedExpandableListView
    private lateinit var listDataHeader: ArrayList<String>
    /**
     * Keyed by group title; each value holds a "title" and a "description" entry. If two travel
     * modes share a title, the later entry replaces the earlier one under that key.
     */
    private lateinit var listDataChild: HashMap<String, HashMap<String, String>?>
    private var adapter: BrimeVioAdapter? = null

    private lateinit var mapLocationImage: ImageView

    /*stored user details*/
    private var session: UserDatabaseHelper? = null

    /*google map objects*/
    private var mapOverlay: GroundOverlay? = null
    /**
     * Set in onMapReady; the marker, camera and snapshot calls all go through this reference.
     */
    private var googleMap: GoogleMap? = null
    var mapFragment: SupportMapFragment? = null
        private set

    /* FragmentManager handles fragments interactions */
    private var fragmentManager: FragmentManager? = null

    /*outlet for location*/
    private var latitude = ""
    private var longitude = ""

    /* other views*/
    private var cachedData: HashMap<*, *>? = null
    private var progressBar: GifView? = null
    private var progressView: View? = null
    /**
     * One animation shared by the loader and its overlay; the end listener set in
     * setupScrollListeners hides both once it finishes.
     */
    private var fadeOutAnimation: Animation? = null
    private lateinit var noDataText: TextView

    /**
     * function to initialize all views
     */
    fun initViews(view: View) {
        backTextView = view.findViewById(R.id.getting_here_toolbar_back)
        // Fresh collections are made each time the view is created, so data from an earlier view
        // is not carried over.
        listDataHeader = ArrayList()
        listDataChild = HashMap()
        expListView = view.findViewById(R.id.lvExp)
        progressBar = view.findViewById(R.id.getting_here_progress_bar)
        progressView = view.findViewById(R.id.getting_here_progress_view)
        fadeOutAnimation = AnimationUtils.loadAnimation(activity, R.anim.fade_out)
        noDataText = view.findViewById(R.id.getting_here_no_data_textView)
        toolbarLayout = view.findViewById(R.id.toolbar_relativelayout)
        scrollView = view.findViewById(R.id.getting_here_scrollview)
        mapLocationImage = view.findViewById(R.id.getting_here_map_img)

        session = UserDatabaseHelper(activity!!)
        if (session!!.getUserToken() != null) {
            session!!.getUserToken().toString()
        }
        // The child fragment manager nests the map fragment inside this fragment, so the map is
        // tied to this fragment's view.
        fragmentManager = childFragmentManager
    }

    /**
     * Called when the view previously created by {@link #onCreateView} has
     * been detached from the fragment.  The next time the fragment needs
     * to be displayed, a new view will be created.  This is called
     * after {@link #onStop()} and before {@link #onDestroy()}.  It is called
     * <em>regardless</em> of whether {@link #onCreateView} returned a
     * non-null view.  Internally it is called after the view's state has
     * been saved but before it has been removed from its parent.
     */

    override fun onDestroyView() {
        super.onDestroyView()
        // A request still running must not reach the views left behind.
        presenter.detachView()
        // Only cachedData is cleared; the list and map views go with the destroyed view hierarchy.
        releaseViews()
    }

    /**
     * Clears cached data from HashMaps
     */
    override fun releaseViews() {
        cachedData?.clear()
    }

    /**
     * Called when the fragment is no longer attached to its activity.  This
     * is called after {@link #onDestroy()}.
     */
    override fun onDetach() {
        super.onDetach()

        // Undoes the setInitialized(false) and the colors passed to the activity in onViewCreated.
        MoreFragment.setInitialized(true)
        /*call parent activity onRangeSelected interface*/
        callback!!.onRangeSelected(R.color.colorThemeOne, R.color.colorThemeOne)
    }

    /**
     * presenter that loads the getting here data
     */
    private val presenter: BrimeVioPresenter = BrimeVioPresenter()

    /**
     * function to show gif loader
     */

    override fun showProgress() {
        // Starts the GIF loader and its overlay, and hides any earlier "no data" message so it
        // does not show under the loader.
        progressBar!!.visibility = View.VISIBLE
        progressBar!!.setGifResource(R.raw.p_loader)
        progressBar!!.gifResource
        progressBar!!.play()
        progressView!!.visibility = View.VISIBLE
        noDataText.visibility = View.GONE
    }

    /**
     * function to hide gif loader
     */
    override fun hideProgress() {
        // A view animation without fill-after snaps back when it ends, so the actual hiding
        // happens in the fade-out end listener, which sets both views invisible and pauses the
        // GIF.
        progressBar!!.startAnimation(fadeOutAnimation)
        progressView!!.startAnimation(fadeOutAnimation)
    }

    /**
     * function to hide gif loader with display message
     */
    override fun hideProgressWithMessage(stringError: String) {
        // Only the bar is animated here, but the shared end listener still hides both the bar and
        // the overlay once the fade finishes.
        progressBar!!.startAnimation(fadeOutAnimation)
        noDataText.visibility = View.VISIBLE
        noDataText.text = stringError
    }

    /**
     * function to set latitude and longitude for map
     * @param response: BrimeVioResponseDataObject : API response object
     */
    override fun showBrimeVio(response: BrimeVioResponseDataObject?) {

        // Three outcomes: success with data fills the list and starts the map; success without
        // data shows the "no data" text; failure checks the first error. Any of three
        // authentication messages opens the login dialog. Any other message is shown with a
        // suffix, e.g. "Timeout" becomes "Timeout.\nPlease try again".
        if (response!!.success!!) {
            if (response.data != null) {
                /*set location values*/
                latitude = response.data!!.latitude!!
                longitude = response.data!!.longitude!!

                /* Add data to list and load getting here to respective views
                * by car, by taxi and by public transport */
                listDataHeader.clear()
                listDataChild.clear()

                // Insertion order fixes the group indexes: 0 is by car, 1 by taxi, 2 by public
                // transport. setupExpandableList opens group 0, so the car directions show first.
                listDataHeader.add(response.data!!.byCar!!.title)
                listDataHeader.add(response.data!!.byTaxi!!.title)
                listDataHeader.add(response.data!!.byPublicTransport!!.title)

                val byCarData = HashMap<String, String>()
                byCarData["title"] = response.data!!.byCar!!.title
                byCarData["description"] = response.data!!.byCar!!.description
                listDataChild[listDataHeader[0]] = byCarData

                val byTaxiData = HashMap<String, String>()
                byTaxiData["title"] = response.data!!.byTaxi!!.title
                byTaxiData["description"] = response.data!!.byTaxi!!.description
                listDataChild[listDataHeader[1]] = byTaxiData

                val byPublicTransportData = HashMap<String, String>()
                byPublicTransportData["title"] = response.data!!.byPublicTransport!!.title
                byPublicTransportData["description"] = response.data!!.byPublicTransport!!.description
                listDataChild[listDataHeader[2]] = byPublicTransportData

                // The adapter receives latitude and longitude, so they are assigned above before
                // the list is built.
                setupExpandableList()

                noDataText.visibility = View.GONE
                // The map is created only after the coordinates are stored, so its load callback
                // finds them already set.
                setupMapFragment()
            } else {
                hideProgressWithMessage(getString(R.string.no_data_found))
            }
        } else {
            if (response.errors!![0] == "The JWT string must have two dots" || response.errors!![0] == "Authentication Failed" || response.errors!![0] == "User does not exists anymore") {
                showErrorDialog()
            } else {
                hideProgressWithMessage(response.errors!![0] + ".\nPlease try again")
            }
        }
    }

    /**
     * function to setup accent and primary colors
     * to be used while scrolling
     */
    fun loadColors() {
        // Colors are wrapped through a throwaway View to get ColorDrawable backgrounds;
        // setToolbarAlpha casts accentDrawable to ColorDrawable and changes its alpha.
        val accentView = View(activity)
        accentView.setBackgroundColor(ContextCompat.getColor(activity!!, R.color.colorAccent))
        accentDrawable = accentView.background

        val primaryView = View(activity)
        primaryView.setBackgroundColor(ContextCompat.getColor(activity!!, R.color.colorPrimary))
        primaryDrawable = primaryView.background

        transparentColor = ContextCompat.getColor(activity!!, R.color.colorTransparent)
        accentColor = ContextCompat.getColor(activity!!, R.color.colorAccent)
    }

    /**
     * function to load the data and setup list, scroll and loader listeners
     */
    fun setupScrollListeners() {

        try {

            // Without a connection the method returns before anything below is set up: no fetch,
            // no group click handling, no scroll listener and no fade-out end listener.
            if (!isNetworkConnected(requireActivity())) {
                Toast.makeText(activity, R.string.no_internet, Toast.LENGTH_SHORT).show()
                return
            }
            presenter.fetchBrimeVio()

            // The height is measured before the list toggles the group, so
            // measureExpandableListHeight counts the clicked group in the state it is about to
            // enter. Returning false lets the default expand or collapse go ahead.
            expListView.setOnGroupClickListener { parent, _, groupPosition, _ ->
                measureExpandableListHeight(parent, groupPosition)
                false
            }

            /*set toolbar background and text color change while scrolling*/
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                scrollView.setOnScrollChangeListener(View.OnScrollChangeListener { _, _, y, _, _ ->

                    var alpha = 0f
                    val absY = y.toFloat()
                    // Alpha ramps from 0 to 1 over a scaled window. With heightRatio 1: y = 150 or
                    // less gives 0, y = 250 gives (250 - 150) / 200 = 0.5, y = 350 or more gives
                    // 1. On a 1280-pixel-high screen (ratio 0.5) the window is 75 to 175.
                    val startOffset = 150f * heightRatio
                    val effectiveDistance = 200f * heightRatio

                    if (absY > startOffset) {
                        alpha = Math.min(Math.max(absY - startOffset, 0f), effectiveDistance) / effectiveDistance
                    }

                    setToolbarAlpha(alpha)
                    blendToolbarColors(alpha)
                    setScrollOffset(y)
                })
            } else {
                // Below API 23 the view-tree listener passes no positions, so the scroll position
                // is read from the view itself; the fade uses the same formula as the branch
                // above.
                scrollView.viewTreeObserver.addOnScrollChangedListener(ViewTreeObserver.OnScrollChangedListener {
                    val scrollX = scrollView.scrollX
                    val scrollY = scrollView.scrollY

                    var alpha = 0f
                    val absY = scrollY.toFloat()
                    val startOffset = 150f * heightRatio
                    val effectiveDistance = 200f * heightRatio

                    if (absY > startOffset) {
                        alpha = Math.min(Math.max(absY - startOffset, 0f), effectiveDistance) / effectiveDistance
                    }

                    setToolbarAlpha(alpha)
                    blendToolbarColors(alpha)
                    setScrollOffset(scrollY)
                })
            }

            /*handle hide gif loader  after fadeout animation*/
            fadeOutAnimation!!.setAnimationListener(object : Animation.AnimationListener {
                override fun onAnimationStart(animation: Animation) {}
                override fun onAnimationRepeat(animation: Animation) {}
                // Sets the final hidden state once the fade completes, since the animation alone
                // does not keep the views faded.
                override fun onAnimationEnd(animation: Animation) {
                    progressBar!!.visibility = View.INVISIBLE
                    progressBar!!.pause()
                    progressView!!.visibility = View.INVISIBLE
                }
            })

        } catch (e: IllegalArgumentException) {
            e.printStackTrace()
        } catch (e: IllegalStateException) {
            e.printStackTrace()
        } catch (e: NullPointerException) {
            e.printStackTrace()
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * function to handle click events
     */
    override fun onClick(v: View?) {
        // Only the back label is handled; other views routed here do nothing.
        when (v) {
            backTextView -> activity!!.onBackPressed()
        }
    }

    /**
     * function to setup the expandable list with its adapter
     */
    fun setupExpandableList() {

        // An empty header list leaves the list without an adapter.
        if (!listDataHeader.isEmpty()) {
            adapter = BrimeVioAdapter(activity!!, listDataHeader, listDataChild, expListView, latitude, longitude)

            // setting list adapter
            expListView.setAdapter(adapter)

            // Nested scrolling is turned off and the list is sized to its full height, so the
            // outer NestedScrollView does all the scrolling.
            expListView.setNestedScrollingEnabled(false)

            // The first group is expanded before measuring so its children are part of the
            // measured height.
            expListView.expandGroup(0)

            measureListViewHeight(expListView)

        }
    }

    /*
    * method to attach the presenter and setup back button click listener
    * */
    fun setupBackButton() {
        // The presenter must be attached before setupScrollListeners calls fetchBrimeVio.
        presenter.attachView(this)
        backTextView.setOnClickListener(this)
    }

    /**
     * function to implement onMapReadyCallback
     */
    override fun onMapReady(googleMap: GoogleMap) {

        try {
            this.googleMap = googleMap

            // Zoom buttons and the map toolbar are hidden while gestures, compass and my-location
            // button stay on.
            this.googleMap!!.uiSettings.isZoomControlsEnabled = false
            this.googleMap!!.uiSettings.isMapToolbarEnabled = false

            /*map properties enables*/
            this.googleMap!!.uiSettings.isMyLocationButtonEnabled = true
            this.googleMap!!.uiSettings.isCompassEnabled = true
            this.googleMap!!.uiSettings.isRotateGesturesEnabled = true
            this.googleMap!!.uiSettings.isZoomGesturesEnabled = true

            /*custom map style*/
            val style = MapStyleOptions.loadRawResourceStyle(activity!!, R.raw.map_style)
            this.googleMap!!.setMapStyle(style)

            /*bounds for the current map view*/
            val builder = LatLngBounds.Builder()

            // The builder returns the smallest box that holds both points; this box is used for
            // the first camera move and for the ground overlay.
            builder.include(LatLng(25.191936, 55.295730))
            builder.include(LatLng(25.184888, 55.302866))

            val googleMapLatLngBounds = builder.build()

            val displayMetrics = resources.displayMetrics
            val width = displayMetrics.widthPixels
            val height = displayMetrics.heightPixels
            // Padding is 10% of screen width, e.g. 108 px on a 1080-wide screen. Passing width and
            // height lets newLatLngBounds run before the map view is laid out.
            val padding = (width * 0.10).toInt()

            this.googleMap!!.animateCamera(CameraUpdateFactory.newLatLngBounds(googleMapLatLngBounds, width, height, padding))

            // The overlay image is stretched over the same bounds, and transparency 0 draws it
            // fully opaque.
            this.mapOverlay = this.googleMap!!.addGroundOverlay(GroundOverlayOptions()
                    .image(BitmapDescriptorFactory.fromResource(R.drawable.map_overlay_ground))
                    .positionFromBounds(googleMapLatLngBounds))
            this.mapOverlay!!.transparency = 0.0f

            // The marker, camera moves and snapshot wait until the map has finished loading, so
            // the snapshot is taken from a loaded map.
            this.googleMap!!.setOnMapLoadedCallback {

                if (latitude != "" && latitude != "null") {

                    // marker for the location
                    val markerOption = MarkerOptions()
                            .position(LatLng(latitude.toDouble(), longitude.toDouble()))
                            .draggable(false)

                    // The 100-pixel design icon is scaled per axis, e.g. a 1080x1920 screen gives
                    // ratios 0.75 and 0.75, so a 75x75 px icon.
                    this.googleMap!!.addMarker(markerOption.icon(BitmapDescriptorFactory.fromBitmap(loadMarkerIcon("ic_marker_active",
                            (100f * widthRatio).toInt(), (100f * heightRatio).toInt())!!)))

                    moveCameraTo(LatLng(latitude.toDouble(), longitude.toDouble()))

                    // Waits 300 ms after the camera calls before the snapshot is taken.
                    Handler().postDelayed({
                        captureMapSnapshot()
                    }, 300)

                }
            }

        } catch (e: IllegalStateException) {
            e.printStackTrace()
        } catch (e: NullPointerException) {
            e.printStackTrace()
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * function to move the camera to the given location
     */
    fun moveCameraTo(currentLocation: LatLng) {
        try {
            // Jumps to zoom 17 at once, then starts animations; the later animateCamera call cuts
            // off the zoomIn, so the camera settles at zoom 15.5 within 10 ms.
            this.googleMap!!.moveCamera(CameraUpdateFactory.newLatLngZoom(currentLocation, 17.0f))
            this.googleMap!!.animateCamera(CameraUpdateFactory.zoomIn())
            this.googleMap!!.animateCamera(CameraUpdateFactory.zoomTo(15.5f), 10, null)
        } catch (e: IllegalStateException) {
            e.printStackTrace()
        } catch (e: NullPointerException) {
            e.printStackTrace()
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * function to capture map snapshot and hide map view
     */
    fun captureMapSnapshot() {
        // On snapshot the static image replaces the live map: the bitmap goes into the ImageView,
        // the map fragment is removed, and only then does the loader fade out.
        val mapSnapshotReadyCallback = GoogleMap.SnapshotReadyCallback { snapshot ->
            mapLocationImage.setImageBitmap(snapshot)
            mapLocationImage.clearFocus()
            val fragmentTransaction = fragmentManager!!.beginTransaction()
            fragmentTransaction.remove(mapFragment!!)
            // The snapshot can come after the screen's state is saved; the map is rebuilt with
            // the view anyway.
            fragmentTransaction.commitAllowingStateLoss()
            hideProgress()
        }
        googleMap!!.snapshot(mapSnapshotReadyCallback)
    }

    /*interpolate color*/
    fun interpolateColor(start: Int, end: Int, t: Float): Int {
        // Linear blend of one channel: t = 1 gives start, t = 0 gives end. For example start 0,
        // end 200, t 0.25 gives 0 * 0.25 + 200 * 0.75 = 150.
        return (start * t + end * (1 - t)).toInt()
    }

    /*calculate between two colors*/
    fun blendToolbarColors(t: Float) {
        val red = interpolateColor(Color.red(transparentColor), Color.red(accentColor), 1 - t)
        val green = interpolateColor(Color.green(transparentColor), Color.green(accentColor), 1 - t)
        val blue = interpolateColor(Color.blue(transparentColor), Color.blue(accentColor), 1 - t)
    }

    /**
     * function to calculate screen scale ratios
     */
    fun calculateScreenScale() {

        // Ratios compare the display size with the 1440x2560 design size, e.g. 1080x1920 gives
        // widthRatio 0.75 and heightRatio 0.75.
        val display = (activity as Activity).windowManager.defaultDisplay
        val size = Point()
        display.getSize(size)

        val width = size.x
        val height = size.y

        widthRatio = width.toFloat() / designWidth
        heightRatio = height.toFloat() / designHeight
    }

    /*setup map fragment*/
    fun setupMapFragment() {
        try {
            // Each call creates a new map fragment and replaces whatever sits in the container;
            // getMapAsync reports back to onMapReady on this fragment.
            mapFragment = SupportMapFragment.newInstance()
            val fragmentTransaction = fragmentManager!!.beginTransaction()
            fragmentTransaction.replace(R.id.programme_detail_mapContainer, mapFragment!!)
            fragmentTransaction.commit()
            mapFragment!!.getMapAsync(this)
        } catch (e: IllegalStateException) {
            e.printStackTrace()
        } catch (e: NullPointerException) {
            e.printStackTrace()
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /*=======================================================
             function to dynamically load marker icons
        =======================================================*/
    fun loadMarkerIcon(iconName: String, width: Int, height: Int): Bitmap? {

        try {

            val resources = resources
            // The icon is looked up by name in the mipmap resources; a missing resource or failed
            // decode ends in one of the catch blocks below, which return null.
            val resId = resources.getIdentifier(iconName, "mipmap", activity!!.packageName)

            val imageBitmap = BitmapFactory.decodeResource(resources, resId)
            return Bitmap.createScaledBitmap(imageBitmap, width, height, false)

        } catch (e: IllegalStateException) {
            e.printStackTrace()
            return null
        } catch (e: NullPointerException) {
            e.printStackTrace()
            return null
        } catch (e: Exception) {
            e.printStackTrace()
            return null
        }

    }// load marker Icon

    /**
     * new fragment instance
     */
    fun newInstance(): BrimeVioFragment {
        // Returns a new, unattached fragment; the instance it is called on is not used.
        return BrimeVioFragment()
    }

    /**
     * resize the expandable list to the height of its groups and
     * the children of the groups that will be expanded after the click
     */
    fun measureExpandableListHeight(listView: ExpandableListView, selectedGroup: Int) {
        // Sums every group header plus the children of each group that will be open after the
        // click. Those are groups already open other than the clicked one, plus the clicked one if
        // it is closed now. E.g. with group 0 open: clicking 0 counts only headers, while clicking
        // 1 adds the children of 0 and 1. Dividers are added only between groups, and a total
        // under 10 px falls back to 200 px.
        val listAdapter = listView.expandableListAdapter
        var totalHeight = 0

        // Rows may be at most the list's current width and take any height they need.
        val desiredListWidthSpec = View.MeasureSpec.makeMeasureSpec(listView.width, View.MeasureSpec.AT_MOST)
        val itemCount = listAdapter.groupCount

        //Loop all groups
        for (i in 0 until itemCount) {
            // Get the view for the group
            val listItem = listAdapter.getGroupView(i, false, null, listView)

            //Measure this view
            listItem.measure(desiredListWidthSpec, View.MeasureSpec.UNSPECIFIED)
            totalHeight += listItem.measuredHeight

            if ((listView.isGroupExpanded(i) && i != selectedGroup)
                    || (!listView.isGroupExpanded(i) && i == selectedGroup)) {

                // Get the view for the children
                val childItemCount = listAdapter.getChildrenCount(i)
                for (j in 0 until childItemCount) {

                    val listChild = listAdapter.getChildView(i, j, false, null, listView)
                    listChild.measure(desiredListWidthSpec, View.MeasureSpec.UNSPECIFIED)
                    totalHeight += listChild.measuredHeight
                }
            }
        }
        totalHeight += listView.dividerHeight * (listAdapter.groupCount - 1)

        val params = listView.layoutParams
        var height = totalHeight

        if (totalHeight < 10) {
            height = 200
        }
        params.height = height
        listView.layoutParams = params
        listView.requestLayout()
    }

    /**
     * resize the list to the total height of its items
     */
    fun measureListViewHeight(listView: ListView) {
        // Each row is measured with unspecified width and height (measure(0, 0)), and the list is
        // set to the sum of the row heights so it shows every row without scrolling itself.
        val listAdapter = listView.adapter
        var totalHeight = 0

        for (i in 0 until listAdapter.count) {
            val listItem = listAdapter.getView(i, null, listView)
            listItem.measure(0, 0)
            totalHeight += listItem.measuredHeight
        }

        val params = listView.layoutParams
        params.height = totalHeight
        listView.dividerHeight * (listAdapter.count - 1)
        listView.layoutParams = params
        listView.requestLayout()
    }

    /*error dialog that clears the user and opens the login screen*/
    fun showErrorDialog() {
        // The dialog cannot be cancelled, so the login button is the only way out. It clears the
        // stored users, opens LoginActivity with the "tag" extra and finishes the current
        // activity.
        val dialog = Dialog(activity!!)
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        dialog.setContentView(R.layout.dialog_error)
        dialog.setCancelable(false)
        val loginButton = dialog.findViewById<Button>(R.id.login_button)
        loginButton.setOnClickListener {
            dialog.dismiss()
            session!!.clearUsers()
            val intent = Intent(activity, LoginActivity::class.java)
            intent.putExtra("tag", "confirmEmail")
            startActivity(intent)
            activity!!.finish()
        }
        dialog.show()
    }

    /**
     * Maps the 0..1 fraction to a 0..255 alpha, e.g. 0.5 gives 127. The color read back from the
     * ColorDrawable carries that alpha, so the toolbar goes from transparent to solid accent.
     */
    fun setToolbarAlpha(alphaFraction: Float) {
        accentDrawable!!.alpha = (alphaFraction * 255).toInt()
        primaryDrawable!!.alpha = (alphaFraction * 255).toInt()

        toolbarLayout.setBackgroundColor((accentDrawable as ColorDrawable).color)
    }

    fun setScrollOffset(scrollY: Int) {
        // Halves the scroll position, e.g. scrollY 300 stores 150.
        scrollOffset = (scrollY * 0.5f).toInt()
    }

}
