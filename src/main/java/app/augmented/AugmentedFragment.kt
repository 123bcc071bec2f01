/*
 * Shows programme items as an augmented-reality view: a camera preview with an ArOverlayView on
 * top, turned by the rotation-vector sensor and placed by the device location. onViewCreated binds
 * the views, attaches the presenter, computes the screen scale, then reads the inner
 * LocationTracker's coordinates and asks the presenter for programmes. The presenter answers
 * through showProgrammeDetail, which builds ArItems with distance, walking-time and date labels,
 * creates the overlay on the first answer, and then asks for location and camera permissions in
 * turn. Permission results and the return from app settings start location updates and the camera.
 * The flags cameraGranted, cameraReady, locationGranted, locationRequested, locationReady and
 * paused decide which of these steps run again.
 */
package app.augmented

import android.Manifest
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.Point
import android.graphics.Typeface
import android.hardware.Camera
import android.hardware.Sensor
import android.hardware.SensorEvent
import android.hardware.SensorEventListener
import android.hardware.SensorManager
import android.location.Location
import android.location.LocationListener
import android.location.LocationManager
import android.opengl.Matrix
import android.os.Build
import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.SurfaceView
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.InputMethodManager
import android.widget.Button
import android.widget.FrameLayout
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import app.common.AppConstants
import app.ar.ArOverlayView
import app.ar.CameraPreview
import app.ar.model.ArItem
import app.common.areDatesBlank
import app.core.common.utils.navigation.FragmentNavigation
import app.common.reformatDate
import app.database.UserDatabaseHelper
import com.cunoraz.gifview.library.GifView
import com.velroro.dubaidesignweek.R
import com.velroro.dubaidesignweek.pojo.programme.ProgrammeDetailResponseDataObject
import com.velroro.dubaidesignweek.ui.base.BaseFragment
import java.text.DecimalFormat
import java.text.DecimalFormatSymbols
import java.util.Locale

/******************************
Augmented Fragment
 ******************************/
class AugmentedFragment: BaseFragment(),
                                ProgrammeDetailView, SensorEventListener, LocationListener {

    /**
     * Set to true only by startCameraIfPermitted. The camera-grant paths fetch programmes again
     * only while it is still false.
     */
    private var cameraReady: Boolean = false
    private var locationReady: Boolean = false
    /**
     * Screen width and height divided by the 1440 x 2560 reference size. updateScale sets them
     * before any overlay is built, and every ArOverlayView receives them.
     */
    private var scaleX: Float = 0f
    private var scaleY: Float = 0f
    /**
     * Replaced by a new list on each showProgrammeDetail call, so items from an earlier answer
     * never mix with the new ones.
     */
    private var arItems =  ArrayList<ArItem>()
    private var presenter: ProgrammeDetailPresenter = ProgrammeDetailPresenter()
    private var sensorManager: SensorManager? = null
    private var cameraContainer: FrameLayout? = null
    private var surfaceView: SurfaceView? = null
    private lateinit var augmentedBack: TextView
    private lateinit var mFragmentNavigation:FragmentNavigation
    private var loader: GifView? = null
    private var rootLayout: RelativeLayout? = null
    private var arOverlay: ArOverlayView? = null
    private var camera: Camera? = null
    private var arCamera: CameraPreview? = null
    /**
     * Set by startCameraIfPermitted. Once true, showProgrammeDetail updates the existing overlay
     * instead of building a new one, and showProgress no longer shows the loader.
     */
    private var cameraGranted: Boolean = false
    /**
     * Despite the name, only the camera-grant paths (permission result 11 and the return with code
     * 340) set this to true. The denial branches read it to choose what to do.
     */
    private var locationGranted: Boolean = false
    private var locationManager        : LocationManager? = null
    private var gpsEnabled             : Boolean = false
    private var networkEnabled         : Boolean = false
    /**
     * True once location has been granted through the request with code 1 or after returning from
     * settings. It picks the camera-denial message.
     */
    private var locationRequested      : Boolean = false
    private var lastLocation           : Location? = null
    /**
     * Fragment-wide coordinates, 0.0 until onLocationReady or the tracker fills them.
     * showProgrammeDetail computes distances only when both are non-zero.
     */
    var latitude               : Double = 0.0
    var longitude              : Double = 0.0
    /**
     * Latitude of the last fix that triggered a refetch in LocationTracker.onLocationChanged. It
     * starts at 0.0, so the first qualifying fix always refetches.
     */
    var lastLatitude          : Double = 0.0
    private var locationTracker       : LocationTracker? = null

    private var regularFont: Typeface? = null
    private var boldFont:Typeface? = null
    /**
     * Result of shouldShowRequestPermissionRationale for the denied permission. When false, a
     * dialog offers the app settings screen instead of another prompt.
     */
    private var showRationale:Boolean=true


    /**
     * Set in onPause and cleared in onResume, so onResume restarts hardware only after a real
     * pause.
     */
    private var paused:Boolean = false
    /**
     * Passed to every ArOverlayView as its title. Nothing here assigns it, so it stays empty.
     */
    private var title:String = ""
    /**
     * Reference screen size in pixels that updateScale divides the real display size by.
     */
    private val referenceWidth = 1440f
    private val referenceHeight = 2560f

    companion object {

        /**
         * Minimum time (milliseconds) and distance (metres) between location updates, used by both
         * the fragment's and the tracker's requestLocationUpdates calls.
         */
        private const val MIN_TIME     = 100L
        private const val MIN_DISTANCE = 1L

        private const val TAG = "AugmentedFragment"
    }

    // [START onViewCreated Fragment lifecycle method]
    override fun onViewCreated(view:View,savedInstanceState:Bundle?) {
        // Order matters: bindViews creates the tracker and finds the views that the later steps
        // dereference, the presenter must be attached before onLocationReady fetches, and
        // updateScale must run before any overlay is built. Any exception stops the remaining
        // steps and is only printed.
        super.onActivityCreated(savedInstanceState)
        try{
            bindViews(view)
            initTracking()
            bindPresenter()
            this.updateScale()
            onLocationReady()
        }catch (e:java.lang.Exception){
            e.printStackTrace()
        }

    }
    // [END onViewCreated Fragment lifecycle method]

    // [START request Permissions Result Fragment lifecycle method]
    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray) {
        // Request code 1 comes from requestLocationPermission and 11 from requestCameraPermission.
        // Any other code is ignored.
        when(requestCode) {
            1->{
                // Only the first result is checked, then fine location is checked again directly
                // before updates start.
                if (grantResults.isNotEmpty() && grantResults[0] == PackageManager.PERMISSION_GRANTED){
                    if (ActivityCompat.checkSelfPermission(activity!!, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED){
                        this.startLocationUpdates()
                        this.requestCameraPermission()
                        // The camera request is made right after location is granted, so the user
                        // sees the two prompts one after the other.
                        locationRequested = true
                    }
                }else{
                    // While the camera has not been granted, a location denial moves straight on
                    // to the camera request instead of showing a dialog.
                    if(!locationGranted){
                        this.requestCameraPermission()
                    }else{
                        showRationale = permissions.isEmpty() || shouldShowRequestPermissionRationale(permissions.get(0))
                        if (!showRationale) {
                            // Reached when the system will no longer show the location prompt. The
                            // positive button opens this app's details page in system settings,
                            // and onActivityResult re-checks both permissions when the user
                            // returns.
                            val dialogBuilder = AlertDialog.Builder(activity!!)
                            dialogBuilder.setMessage(R.string.location_disablelabel1)
                            dialogBuilder.setPositiveButton(R.string.common_disablelabel2) { dialog, _ ->
                                val intent = android.content.Intent(android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS)
                                val uri = android.net.Uri.fromParts("package", activity!!.packageName, null)
                                intent.setData(uri)
                                // Code 340 is matched in onActivityResult.
                                startActivityForResult(intent, 340)
                            }
                            dialogBuilder.setNegativeButton(R.string.cancel) { dialog, which ->
                                dialog.cancel()

                            }
                            // The dialog's message and button views exist only after show() has
                            // built the dialog, so fonts are applied after it.
                            val b = dialogBuilder.show()
                            val sPositiveButton: Button
                            val sNegativeButton: Button
                            val messageView = b.findViewById<View>(android.R.id.message) as TextView

                            sPositiveButton = b.findViewById<View>(android.R.id.button1) as Button

                            sNegativeButton = b.findViewById<View>(android.R.id.button2) as Button

                            messageView.typeface = regularFont
                            sPositiveButton.typeface = boldFont
                            sNegativeButton.typeface = boldFont

                        }
                    }

                }
            }
            // Camera result. A grant starts the preview and refetches unless
            // startCameraIfPermitted already marked the camera ready.
            11 -> {
                if(grantResults.isNotEmpty() && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    if (ActivityCompat.checkSelfPermission(activity!!, Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED) {
                        startCamera()
                        locationGranted = true
                        if(!cameraReady){
                            presenter.fetchAugmentedProgrammes(latitude, longitude)
                        }
                    }
                }else{
                    // An interrupted request (e.g. one made while another is open) comes back with
                    // empty arrays: no settings dialog then.
                    showRationale = permissions.isEmpty() || shouldShowRequestPermissionRationale(permissions.get(0))
                    if(!showRationale){
                        // If locationGranted is already true, neither branch runs and the dialog
                        // shows an empty message.
                        var msg = ""
                        if(!locationGranted && locationRequested){
                            msg = getResources().getString(R.string.camera_disablelabel1)
                        }else if(!locationGranted && !locationRequested){
                            msg = getResources().getString(R.string.common_disablelabel1)
                        }
                        val dialogBuilder = AlertDialog.Builder(activity!!)
                        dialogBuilder.setMessage(msg)
                        dialogBuilder.setPositiveButton(R.string.common_disablelabel2) { dialog, _ ->
                            val intent = android.content.Intent(android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS)
                            val uri = android.net.Uri.fromParts("package", activity!!.packageName, null)
                            intent.setData(uri)
                            startActivityForResult(intent, 340)
                        }
                        dialogBuilder.setNegativeButton(R.string.cancel) { dialog, which ->
                            dialog.cancel()

                        }
                        val b = dialogBuilder.show()
                        val sPositiveButton: Button
                        val sNegativeButton: Button
                        val messageView = b.findViewById<View>(android.R.id.message) as TextView

                        sPositiveButton = b.findViewById<View>(android.R.id.button1) as Button

                        sNegativeButton = b.findViewById<View>(android.R.id.button2) as Button

                        messageView.typeface = regularFont
                        sPositiveButton.typeface = boldFont
                        sNegativeButton.typeface = boldFont

                    }
                }
                return
            }
        }

    }
    // [END request Permissions Result Fragment lifecycle method]

    // [START onResume Fragment lifecycle method]
    override fun onResume() {
        super.onResume()
        // paused is false on the first resume, so startup is left to onViewCreated. Only a resume
        // after onPause restarts location, camera, sensors and overlay. attachOverlay comes after
        // startCamera, so the overlay is re-added last and stays above the preview. An overlay
        // shown without the camera gets its location and sensors back.
        if(cameraGranted && paused){
            startLocationUpdates()
            startCamera()
            this.registerSensors()
            this.attachOverlay()
            paused = false
        }else if(paused && arOverlay != null){
            startLocationUpdates()
            this.registerSensors()
        }
    }
    // [END onResume Fragment lifecycle method]

    // [START onPause Fragment lifecycle method]
    override fun onPause() {
        // Flag first, so the next onResume knows to restart. Then the camera, the tracker's
        // updates, the rotation sensor and the fragment's own location updates are all released.
        paused = true
        this.releaseCamera()
        if(locationTracker != null)
            locationTracker!!.stopTracking()
        sensorManager?.unregisterListener(this)
        locationManager?.removeUpdates(this)
        super.onPause()
    }
    // [END onPause Fragment lifecycle method]

    // [START onDestroy Fragment lifecycle method]
    override fun onDestroy() {
        presenter.detachView()
        super.onDestroy()
    }
    // [END onDestroy Fragment lifecycle method]

    // [START onSensorChanged Sensor Event Listener method]
    override fun onSensorChanged(sensorEvent: SensorEvent) {
        // Rotation events arrive before any programmes have loaded too. They are dropped until
        // showProgrammeDetail has created an overlay.
        if (null != arOverlay) {
            if (sensorEvent.sensor.type == Sensor.TYPE_ROTATION_VECTOR) {
                // 4 x 4 matrices in OpenGL column-major layout. getRotationMatrixFromVector fills
                // all 16 values when given an array of that size.
                val rotationMatrix = FloatArray(16)
                val cameraRotationMatrix = FloatArray(16)
                // Remap to camera's point-of-view
                SensorManager.getRotationMatrixFromVector(rotationMatrix, sensorEvent.values)
                // When no CameraPreview exists yet, this stays all zeros, so the product sent to
                // the overlay is an all-zero matrix.
                var mCamera = FloatArray(16)
                if (arCamera != null)
                {
                    mCamera = arCamera!!.getProjectionMatrix()
                }

                // Computes mCamera × rotationMatrix: the device rotation is applied first and the
                // preview's matrix second. Swapping the operands gives a different result.
                Matrix.multiplyMM(cameraRotationMatrix, 0, mCamera, 0, rotationMatrix, 0)
                arOverlay!!.setMatrix(cameraRotationMatrix)

            }
        }
    }
    // [END onSensorChanged Sensor Event Listener method]

    override fun onAccuracyChanged(sensor: Sensor, accuracy: Int) {
    }

    // [START onLocationChanged Location Listener method]
    override fun onLocationChanged(location: Location) {
        this.updateLocation(location)
    }
    // [END onLocationChanged Location Listener method]

    // [START onStatusChanged Location Listener method]
    override fun onStatusChanged(provider: String, status: Int, extras: Bundle) {
    }
    // [END onStatusChanged Location Listener method]

    // [START onProviderEnabled Location Listener method]
    override fun onProviderEnabled(provider: String) {
    }
    // [END onProviderEnabled Location Listener method]

    // [START onProviderDisabled Location Listener method]
    override fun onProviderDisabled(provider: String) {
    }
    // [END onProviderDisabled Location Listener method]

    override fun onAttach(context: Context) {
        super.onAttach(context)
        try {
            // If the host activity is not a FragmentNavigation, the cast failure is swallowed and
            // mFragmentNavigation stays uninitialised.
            mFragmentNavigation = context as FragmentNavigation
        } catch (e: ClassCastException) {
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?):View {
        return inflater.inflate(R.layout.fragment_augmented, container, false)
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    /**
     * An instance method, so a new fragment can only be made from an existing one.
     */
    fun newInstance()= AugmentedFragment()

    override fun showProgress() {
        // The loader shows only until the camera has been granted. Refetches after that run
        // without it.
        if(!cameraGranted){
            loader!!.visibility = View.VISIBLE
            loader!!.setGifResource(R.raw.p_loader)
            loader!!.gifResource
            loader!!.play()
        }
     }

    override fun hideProgress() {
        loader!!.pause()
        loader!!.visibility = View.GONE
        // hideProgress also reveals the camera container that onLocationReady hid.
        cameraContainer!!.visibility = View.VISIBLE
    }

    override fun showProgrammeDetail(programmeDetailResponseDataObject: ProgrammeDetailResponseDataObject?) {
        // The new list is built before either branch below, so a null response leaves the overlay
        // with an empty list.
        arItems = ArrayList<ArItem>()
        if(programmeDetailResponseDataObject?.data != null){
            for(i in 0..programmeDetailResponseDataObject.data.size - 1){
                var distanceLabel = ""
                var walkingTime = ""
                var startDate = ""
                var endDate = ""
                var location = FloatArray(2)
                var distance:String
                // With no fix yet (0.0, 0.0), distance and walking-time labels stay empty, but the
                // item is still added.
                if(latitude != 0.0 && longitude != 0.0){
                    if(programmeDetailResponseDataObject.data[i].latitude != "" ){
                        if(programmeDetailResponseDataObject.data[i].longitude!= ""){
                            Location.distanceBetween(latitude,
                                longitude,
                                programmeDetailResponseDataObject.data[i].latitude.toDouble(),
                                programmeDetailResponseDataObject.data[i].longitude!!.toDouble(), location)
                            // DecimalFormat takes US symbols, so whatever the device's locale the
                            // text has Latin digits and a dot, which is all toFloat parses. The
                            // pattern has no grouping, so no thousands separator appears. Example:
                            // 1234.567 m becomes "1234.57" and then 1234.57.
                            val metresText = DecimalFormat("##.##", DecimalFormatSymbols(Locale.US)).format(location[0])
                            distance = metresText.toFloat().toString()
                            // estimated walking time in minutes, at 50 m per minute
                            val timeinMins:Int = (distance.toFloat() / 50.0).toInt()

                            // Example: 4000 m is 80 minutes, which becomes "1 HRS 20 MINS". An
                            // exact multiple such as 6000 m (120 minutes) takes the other branch.
                            if(timeinMins > 60){
                                val timeinHours:Int = timeinMins / 60
                                val minsLeft = timeinMins % 60
                                if(minsLeft != 0){
                                    walkingTime = timeinHours.toString() + " HRS " + minsLeft.toString() + " MINS"
                                }else{
                                    walkingTime = timeinHours.toString() + " HRS 01 MINS"
                                }

                            }else if(distance.toFloat()!= 0f){
                                // Any non-zero distance under 50 m rounds down to 0 minutes and is
                                // shown as "1 MINS". Only a distance of exactly 0 shows "0 MINS".
                                if(timeinMins == 0){
                                    walkingTime = "1 MINS"
                                }else{
                                    walkingTime = timeinMins.toString() + " MINS"
                                }
                            }else{
                                walkingTime = timeinMins.toString() + " MINS"
                            }
                            // Example: 1234.57 m divided by 1000 is 1.23457, formatted as "1.23"
                            // and shown as "1.23 kms".
                            if(distance.toFloat() > 1000){
                                val kmsText = DecimalFormat("##.##", DecimalFormatSymbols(Locale.US)).format(distance.toFloat() / 1000)
                                distance = kmsText.toFloat().toString() + " kms"

                            }else{
                                // Math.round returns a whole number, which is turned back into a
                                // Float, so 850.4 m is shown as "850.0 m".
                                distance = Math.round(distance.toFloat()).toFloat().toString() + " m"
                            }
                            distanceLabel = distance
                        }
                    }

                }
                // A date label is built only when areDatesBlank returns false; otherwise
                // endDate stays empty. Comparing only the yyyy-MM-dd parts decides between a
                // single-day label and a range.
                if( areDatesBlank(programmeDetailResponseDataObject.data[i].startDate, programmeDetailResponseDataObject.data[i].endDate) == false) {
                    val startDay = reformatDate(programmeDetailResponseDataObject.data[i].startDate, "yyyy-MM-dd HH:mm:ss", "yyyy-MM-dd")
                    val endDay = reformatDate(programmeDetailResponseDataObject.data[i].endDate, "yyyy-MM-dd HH:mm:ss", "yyyy-MM-dd")
                    if(startDay == endDay){
                        endDate = reformatDate(programmeDetailResponseDataObject.data[i].endDate, "yyyy-MM-dd HH:mm:ss", "dd MMM, yyyy")
                    }else{
                        startDate = reformatDate(programmeDetailResponseDataObject.data[i].startDate, "yyyy-MM-dd HH:mm:ss", "dd - ")
                        endDate = reformatDate(programmeDetailResponseDataObject.data[i].endDate, "yyyy-MM-dd HH:mm:ss", "dd MMM, yyyy")
                        endDate = startDate + endDate
                    }
                }

                val type = programmeDetailResponseDataObject.data[i].categoryType
                // split always returns at least one element, so index 0 is the whole string when
                // there is no comma, and "" when the type is empty.
                val dataCategoryType= type.split(",")
                var item:ArItem
                // Items with a blank latitude or longitude are placed at 0.0, 0.0, and their
                // distance labels are empty.
                if(programmeDetailResponseDataObject.data[i].latitude != "" && programmeDetailResponseDataObject.data[i].longitude != ""){
                    item = ArItem(programmeDetailResponseDataObject.data[i].title,programmeDetailResponseDataObject.data[i].latitude.toDouble(),programmeDetailResponseDataObject.data[i].longitude.toDouble(), 0.0, distanceLabel, walkingTime, "", "",programmeDetailResponseDataObject.data[i].id,dataCategoryType[0],endDate  )
                }
                else{
                    item = ArItem(programmeDetailResponseDataObject.data[i].title,0.0,0.0, 0.0, distanceLabel, walkingTime, "", "",programmeDetailResponseDataObject.data[i].id,dataCategoryType[0],endDate )
                }

                arItems.add(item)
            }
            // On the first answer, before the camera is granted: build the overlay, start the
            // permission chain, and add the overlay to the container. checkLocationPermission may
            // start the camera right away, in which case attachOverlay adds the overlay after the
            // preview, on top of it.
            if(!cameraGranted){
                hideProgress()
                // This constructor needs scaleX and scaleY from updateScale. mFragmentNavigation
                // must have been assigned in onAttach, or reading it throws. The overlay of an
                // earlier result leaves the container first.
                cameraContainer!!.removeView(arOverlay)
                arOverlay = ArOverlayView(arItems, activity!!,scaleX,scaleY, latitude, longitude, title, "normal",mFragmentNavigation)
                this.checkLocationPermission()
                this.registerSensors()
                this.attachOverlay()
            }else{
                // Once the camera is granted, only the item list and reference coordinates of the
                // existing overlay change.
                arOverlay!!.setItems(arItems,latitude, longitude)

            }
        }else{
            // Same steps as above for a null response, so an overlay still appears, with no items.
            if(!cameraGranted){
                hideProgress()
                cameraContainer!!.removeView(arOverlay)
                arOverlay = ArOverlayView(arItems, activity!!,scaleX,scaleY, latitude, longitude, title, "normal",mFragmentNavigation)
                this.checkLocationPermission()
                this.registerSensors()
                this.attachOverlay()
            }else{
                arOverlay!!.setItems(arItems,latitude, longitude)

            }
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Return from the settings screen opened by either denial dialog. Both permissions are
        // checked again because the user may have changed either one.
        if (requestCode == 340) {
            if (ActivityCompat.checkSelfPermission(activity!!, Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED) {
                this.startCamera()
                locationGranted = true
                if(!cameraReady){
                    presenter.fetchAugmentedProgrammes(latitude, longitude)
                }
            }
            // Location is checked after the camera, so updates start even if the camera is still
            // denied.
            if (ActivityCompat.checkSelfPermission(activity!!, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
                this.startLocationUpdates()
                locationRequested = true
            }
        }
    }

    fun bindViews(view: View) {
        // Views and services here are used without null checks later, so bindViews must run before
        // anything else in onViewCreated.
        sensorManager = activity!!.getSystemService(Context.SENSOR_SERVICE) as SensorManager?
        cameraContainer = view.findViewById(R.id.camera_container_layout)
        surfaceView = view.findViewById<View>(R.id.surface_view) as SurfaceView
        augmentedBack = view.findViewById(R.id.augmented_toolbar_main_label)
        // The tracker's init already requests location, so this call asks a second time right
        // after construction.
        locationTracker = LocationTracker(activity!!)
        locationTracker!!.requestLocation()
        loader = view.findViewById(R.id.GifImageView02)
        rootLayout = view.findViewById<View>(R.id.activity_ar) as RelativeLayout
        // Both fonts are used only to style the permission dialogs.
        regularFont = Typeface.createFromAsset(activity!!.assets,"fonts/Dubai-Regular.ttf")
        boldFont = Typeface.createFromAsset(activity!!.assets,"fonts/Dubai-Bold.ttf")

        augmentedBack.setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View?) {
                activity!!.onBackPressed()
            }
        })
    }

    fun initTracking() {
        val db = UserDatabaseHelper(activity!!)
    }

    fun bindPresenter() {
        presenter.attachView(this)
    }

    fun requestLocationPermission() {
        // Asks only while fine location is missing. The answer arrives in
        // onRequestPermissionsResult with code 1.
        if (ActivityCompat.checkSelfPermission(activity!!, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            requestPermissions(AppConstants.INSTANCE.locationPermissions, 1)
        }
    }

    fun requestCameraPermission() {
        // Asks only while the camera permission is missing. The answer arrives with code 11.
        if (ActivityCompat.checkSelfPermission(activity!!, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
            requestPermissions(AppConstants.INSTANCE.cameraPermissions, 11)
        }
    }

    fun updateLocation(location: Location?) {
        if ( null != arOverlay && null != location) {
            arOverlay!!.setLocation(location)
        }
    }

    fun registerSensors() {
        // SENSOR_DELAY_FASTEST delivers events as fast as the device allows, and each event
        // allocates new matrices in onSensorChanged.
        sensorManager!!.registerListener(this, sensorManager!!.getDefaultSensor(Sensor.TYPE_ROTATION_VECTOR), SensorManager.SENSOR_DELAY_FASTEST)
    }

    fun checkLocationPermission() {
        // Start of the permission chain: without location it asks for location, and the camera
        // request follows from the result.
        if (ActivityCompat.checkSelfPermission(activity!!, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            this.requestLocationPermission()
        } else {
            this.startLocationUpdates()
            // Location is already allowed, so the camera check runs straight away.
            this.startCameraIfPermitted()
        }
    }

    fun startCameraIfPermitted() {
        if (ActivityCompat.checkSelfPermission(activity!!, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
            this.requestCameraPermission()
        } else {
            this.startCamera()
            // Set only here, after startCamera, so later showProgrammeDetail calls update the
            // overlay instead of building a new one.
            cameraGranted = true
            cameraReady = true
        }
    }

    fun startCamera() {
        // The surface is added before the CameraPreview, and attachOverlay adds the overlay after
        // both, which keeps them in that stacking order in the container.
        this.attachSurface()
        if (null == arCamera) {
            arCamera = CameraPreview(activity!!, surfaceView)
        }
        // addView throws if the child still has a parent, so each view is detached from its old
        // parent first. This lets startCamera run again on each resume.
        if (null !=  arCamera!!.parent) {
            (arCamera!!.parent as ViewGroup).removeView(arCamera)
        }
        // The preview keeps the screen on while it is attached.
        cameraContainer!!.addView(arCamera)
        arCamera!!.setKeepScreenOn(true)
        this.openCamera()
    }

    /**
     * Before Android 6.0, location permission is granted at install, so the runtime check is made
     * only from M on. Both enabled providers are registered, GPS second. When both have a last
     * known location, the GPS one is applied last. updateLocation ignores locations while
     * arOverlay is null. The tracker asks for its updates again too, as a pause or a permission
     * granted after its creation leaves it with none.
     */
    fun startLocationUpdates() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && ActivityCompat.checkSelfPermission(activity!!, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            return
        }
        locationTracker?.requestLocation()
        try {
            locationManager = activity!!.getSystemService(Context.LOCATION_SERVICE) as LocationManager?

            gpsEnabled = locationManager!!.isProviderEnabled(LocationManager.GPS_PROVIDER)
            networkEnabled = locationManager!!.isProviderEnabled(LocationManager.NETWORK_PROVIDER)

            // With both providers off, nothing is registered and the overlay keeps its previous
            // location.
            if (!gpsEnabled && !networkEnabled) {
            } else {
                if (networkEnabled) {
                    locationManager!!.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, MIN_TIME, MIN_DISTANCE.toFloat(), this)
                    if (null != locationManager) {
                        lastLocation = locationManager!!.getLastKnownLocation(LocationManager.NETWORK_PROVIDER)
                        if (null != lastLocation) {
                            this.updateLocation(lastLocation)
                        }
                    }
                }
                if (gpsEnabled) {
                    locationManager!!.requestLocationUpdates(LocationManager.GPS_PROVIDER, MIN_TIME, MIN_DISTANCE.toFloat(), this)
                    if (null != locationManager) {
                        lastLocation = locationManager!!.getLastKnownLocation(LocationManager.GPS_PROVIDER)
                        if (null != lastLocation) {
                            this.updateLocation(lastLocation)
                        }
                    }
                }
            }
        } catch (ex: Exception) {
            Log.e(TAG, ex.message)
        }
    }

    fun openCamera() {
        // Camera.open() without an argument opens the first back-facing camera, and returns null
        // when there is none.
        if (Camera.getNumberOfCameras() > 0) {
            try {
                // A RuntimeException here, for example when another app holds the camera, is
                // swallowed and leaves the preview without a camera.
                camera = Camera.open()
                camera!!.startPreview()
                // The preview is started before the CameraPreview receives the camera.
                arCamera!!.setCamera(camera)
            } catch (e: RuntimeException) {
            }
        }
    }

    fun releaseCamera() {
        if (null != camera) {
            // Release order: stop callbacks and the preview, detach the camera from the
            // CameraPreview, then release it. Nulling the field makes a second call do nothing.
            camera!!.setPreviewCallback(null)
            camera!!.stopPreview()
            arCamera!!.setCamera(null)
            camera!!.release()
            camera = null
        }
    }

    fun attachSurface() {
        // Same detach-then-add rule as in startCamera.
        if (null != this.surfaceView!!.parent) {
            (this.surfaceView!!.parent as ViewGroup).removeView(this.surfaceView)
        }
        this.cameraContainer!!.addView(this.surfaceView)
    }

    fun attachOverlay() {
        if (null != arOverlay) {
            if (null != arOverlay!!.parent) {
                (arOverlay!!.parent as ViewGroup).removeView(arOverlay)
            }

            // The overlay is always added as the last child, so it draws over the camera views.
            cameraContainer!!.addView(arOverlay)
        }
    }

    fun updateScale() {
        val window = activity!!.getWindowManager()

        val display = window.getDefaultDisplay()
        val outMetrics = Point()
        display.getSize(outMetrics)

        val width = outMetrics.x.toFloat()
        val height = outMetrics.y.toFloat()
        // Example: a 1080 x 1920 display gives scaleX = 0.75 and scaleY = 0.75.
        this.scaleX = (width / this.referenceWidth)
        this.scaleY = (height / this.referenceHeight)
    }

    fun onLocationReady() {
        try{
            // Hides any soft keyboard left open before the camera view appears.
            val imm = activity!!.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
            imm.hideSoftInputFromWindow(rootLayout!!.windowToken, 0)
            cameraContainer!!.visibility = View.GONE
            // The tracker returns 0.0 when neither provider had a last known location, and then
            // showProgrammeDetail computes no distances.
            latitude = locationTracker!!.getLatitude()
            longitude = locationTracker!!.getLongitude()
            // Shows the loader and hides the container until hideProgress runs on the presenter's
            // answer.
            this.showProgress()
            presenter.fetchAugmentedProgrammes(latitude,longitude)
            // Set only after the first fetch. Until then, the tracker's onLocationChanged never
            // refetches.
            locationReady = true
        }catch (e:IllegalArgumentException){
            e.printStackTrace()
        }
        catch (e:IllegalStateException){
            e.printStackTrace()
        }
        catch (e:NullPointerException){
            e.printStackTrace()
        }catch (e: java.lang.Exception){
            e.printStackTrace()
        }
    }

    fun setLastLongitude(longitude:Double) {
    }

    /**
     * This listener is registered separately from the fragment's own and supplies the coordinates
     * for the first fetch. stopTracking on pause removes this registration, and
     * startLocationUpdates makes it again.
     */
    inner class LocationTracker (private val mContext: Context): LocationListener {
        private var locationManager        : LocationManager? = null
        private var gpsEnabled             : Boolean = false
        private var networkEnabled         : Boolean = false
        private var lastLocation           : Location? = null
        private var latitude               : Double = 0.0
        private var longitude              : Double = 0.0




        /**
         * Registers with the providers as soon as the tracker is constructed, which happens in
         * bindViews.
         */
        init {
            this.requestLocation()
        }

        fun requestLocation():Location? {
            try {
                locationManager = mContext.getSystemService(Context.LOCATION_SERVICE) as LocationManager

                gpsEnabled = locationManager!!.isProviderEnabled(LocationManager.GPS_PROVIDER)
                networkEnabled = locationManager!!.isProviderEnabled(LocationManager.NETWORK_PROVIDER)

                // With both providers off, nothing is registered, and the stored coordinates and
                // lastLocation keep their earlier values.
                if (!gpsEnabled && !networkEnabled) {
                }else{
                    if (networkEnabled || gpsEnabled) {
                        lastLocation = null

                        // Fine or coarse location is enough here, unlike startLocationUpdates,
                        // which needs fine location.
                        if((ContextCompat.checkSelfPermission(mContext, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED)
                                || (ContextCompat.checkSelfPermission(mContext, Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED))
                        {
                            if (networkEnabled)
                                locationManager!!.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, MIN_TIME, MIN_DISTANCE.toFloat(), this)
                            // The network provider's last known location is read even when that
                            // provider is disabled.
                            if (null != locationManager) {
                                lastLocation = locationManager!!.getLastKnownLocation(LocationManager.NETWORK_PROVIDER)
                                if (null != lastLocation) {
                                    latitude = lastLocation!!.latitude
                                    longitude = lastLocation!!.longitude
                                }
                            }
                            // GPS updates are requested whether or not the network provider is on
                            if (gpsEnabled) {
                                // lastLocation is reset before the GPS read. If GPS has no last
                                // fix, lastLocation ends as null, while latitude and longitude
                                // keep the network values.
                                lastLocation = null
                                locationManager!!.requestLocationUpdates(LocationManager.GPS_PROVIDER, MIN_TIME, MIN_DISTANCE.toFloat(), this)
                                if (null != locationManager) {
                                    lastLocation = locationManager!!.getLastKnownLocation(LocationManager.GPS_PROVIDER)
                                    if (null != lastLocation) {
                                        latitude = lastLocation!!.latitude
                                        longitude  = lastLocation!!.longitude
                                    }
                                }
                            }
                        }

                    }
                }
            } catch (e: IllegalStateException) {
                e.printStackTrace()
            }
            catch (ex: Exception) {
                ex.printStackTrace()
            }

            // Null when no provider was enabled, permission was missing, or GPS had no last fix.
            return lastLocation
        }

        fun stopTracking() {
            if (null != locationManager) {
                locationManager!!.removeUpdates(this)
            }
        }

        /**
         * Prefers lastLocation, and otherwise returns the value stored by requestLocation, 0.0 if
         * none. getLongitude follows the same rule.
         */
        fun getLatitude() : Double {
            if(lastLocation != null){
                latitude = lastLocation!!.latitude
            }
            return latitude
        }

        fun getLongitude() : Double {
            if(lastLocation != null){
                longitude  = lastLocation!!.longitude
            }
            return longitude
        }

        override fun onLocationChanged(location: Location) {
            // Fixes are ignored until the fragment is visible, the camera is granted and the first
            // fetch has run.
            if(isVisible && cameraGranted && locationReady ) {
                this@AugmentedFragment.latitude = location.latitude
                this@AugmentedFragment.longitude  = location.longitude

                // Only a change in latitude triggers a refetch. A fix that changes longitude alone
                // updates the coordinates but fetches nothing.
                if(lastLatitude != this@AugmentedFragment.latitude)
                {
                    lastLatitude = this@AugmentedFragment.latitude
                    setLastLongitude(this@AugmentedFragment.longitude)
                    showProgress()
                    presenter.fetchAugmentedProgrammes(this@AugmentedFragment.latitude, this@AugmentedFragment.longitude)
                }
            }
        }

        override fun onProviderDisabled(provider: String) {
        }

        override fun onProviderEnabled(provider: String) {
        }

        override fun onStatusChanged(provider: String, status: Int, extras: Bundle) {
        }
    }
}
