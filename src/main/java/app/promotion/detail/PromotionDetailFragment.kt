/*
 * Shows the detail screen for one promotion. The fragment reads a promotion id from its arguments
 * and asks PromotionDetailPresenter to load it. The result comes back through showPromotionDetail,
 * which fills the text sections, an image slider, a QR code and a map. The map is a temporary
 * SupportMapFragment: once the marker is placed, a snapshot of it replaces it in an ImageView and
 * the loading overlay fades out. Scrolling fades the toolbar in over a distance scaled from a 1440
 * x 2560 design size. An inner LocationTracker writes the device position into latitudeValue and
 * longitudeValue, and the map image click uses them to choose between an external map search and
 * an in-app DirectionsFragment.
 */
package app.promotion.detail

import android.Manifest
import android.app.Activity
import android.app.Dialog
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Color
import android.graphics.Point
import android.graphics.PorterDuff
import android.graphics.drawable.ColorDrawable
import android.graphics.drawable.Drawable
import android.location.Location
import android.location.LocationListener
import android.location.LocationManager
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.os.SystemClock
import android.text.Html
import android.text.method.LinkMovementMethod
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.view.animation.Animation
import android.view.animation.AnimationUtils
import android.widget.Button
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.core.widget.NestedScrollView
import androidx.fragment.app.FragmentManager
import androidx.viewpager.widget.ViewPager
import app.core.common.utils.navigation.FragmentNavigation
import app.common.isNetworkConnected
import app.common.reformatDate
import app.database.UserDatabaseHelper
import app.directions.DirectionsFragment
import programme.detail.listing.ProductImagePagerAdapter
import com.bumptech.glide.Glide
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions
import com.cunoraz.gifview.library.GifView
import com.like.LikeButton
import com.velroro.dubaidesignweek.R
import com.velroro.dubaidesignweek.pojo.promotion.PromotionDetailResponseDataObject
import com.velroro.dubaidesignweek.ui.base.BaseFragment
import com.velroro.dubaidesignweek.ui.login.LoginActivity
import com.velroro.dubaidesignweek.utils.slider_indicator.SquareIndicator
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
import java.text.DecimalFormat
import java.text.DecimalFormatSymbols
import java.util.Locale

/**
 * Serves as the view that PromotionDetailPresenter calls back, as the click listener for read
 * more, back, map image and share, and as the ready callback of the temporary map.
 */
class PromotionDetailFragment : BaseFragment(), PromotionDetailView, View.OnClickListener,
    OnMapReadyCallback {

    // Reference screen size of the design
    private val DESIGN_WIDTH = 1440f
    /**
     * Dividing the real display size by these gives widthScale and heightScale in initScreenScale;
     * a 1080 x 1920 screen yields 0.75 for both.
     */
    private val DESIGN_HEIGHT = 2560f
    // Scale coefficients, to fit screen if the (width x height) differs from design
    private var heightScale = 0f
    // Scale coefficients, to fit screen if the (width x height) differs from design
    private var widthScale = 0f
    private var userDatabaseHelper: UserDatabaseHelper? = null
    /**
     * Null until showPromotionDetail receives a successful response; the read more and share
     * clicks dereference it with !!, so they rely on the data having arrived.
     */
    private var promotionData: PromotionDetailResponseDataObject.Datum? = null
    private var googleMap: GoogleMap? = null
    private var mapFragment: SupportMapFragment? = null
    /**
     * Set to childFragmentManager in bindViews; showMap adds the map through it and
     * captureMapSnapshot removes the map again through it.
     */
    private var childManager: FragmentManager? = null
    private lateinit var contactLayout: LinearLayout
    private lateinit var emailLayout: LinearLayout
    private lateinit var websiteLayout: LinearLayout
    private lateinit var addressLayout: LinearLayout
    private lateinit var descriptionLayout: RelativeLayout
    private lateinit var ticketPriceLayout: RelativeLayout
    private lateinit var locationLayout: RelativeLayout
    private lateinit var readMoreView: TextView
    private lateinit var ticketPriceView: TextView
    private lateinit var locationView: TextView
    private lateinit var dateView: TextView
    private lateinit var categoryView: TextView
    private lateinit var titleView: TextView
    private lateinit var descriptionView: TextView
    private lateinit var addressView: TextView
    private lateinit var websiteView: TextView
    private lateinit var emailView: TextView
    private lateinit var contactView: TextView
    private lateinit var designerView: TextView
    private var indicator: SquareIndicator? = null
    private var viewPager: ViewPager? = null

    private lateinit var noDataView: TextView
    private var progressBar: GifView? = null
    private var progressView: View? = null
    private var fadeOutAnimation: Animation? = null
    /**
     * Half of the last scroll position, written by setScrollOffset on every scroll event.
     */
    private var scaledScrollOffset: Int = 0
    private lateinit var locationContactImage: ImageView
    private lateinit var qrCodeImage: ImageView
    private lateinit var topSliderAdapter: ProductImagePagerAdapter
    private val promotionDetailPresenter = PromotionDetailPresenter()
    /**
     * Replaced in onViewCreated by the promotion_id argument before the presenter is asked to load
     * it.
     */
    private var promotionId: String = "0"
    /**
     * Created empty in bindViews, filled in showPromotionDetail and then handed to the slider
     * adapter, so it must exist before the response arrives.
     */
    private var imageUrls: ArrayList<String>? = null
    /**
     * Assigned in onMapReady to the ground overlay laid over the fixed map bounds.
     */
    private lateinit var mapOverlay: GroundOverlay

    private lateinit var toolbarLayout: RelativeLayout
    private lateinit var toolbarLabel: TextView
    private lateinit var shareImage: ImageView
    private lateinit var scrollView: NestedScrollView
    private lateinit var toolbarBackImage: ImageView
    /**
     * Text forms of the promotion's coordinates; they hold "null" when the response has no value,
     * and onMapReady checks the latitude text for that before parsing either one.
     */
    private var latitudeString = ""
    private var longitudeString = ""
    /**
     * Built as "lat, lng" and used both as the query of the web map search and as the location
     * argument of DirectionsFragment.
     */
    private var coordinatesString = ""
    /**
     * Transparent and accent colors that updateToolbarColors blends between as the toolbar fades
     * in.
     */
    private var colorStart: Int = 0
    private var colorEnd: Int = 0
    /**
     * ColorDrawables made in initColors; updateToolbarAlpha changes their alpha and copies the
     * resulting colors to the toolbar background and label.
     */
    private var toolbarBackgroundDrawable: Drawable? = null
    private var toolbarTextDrawable: Drawable? = null
    private lateinit var fragmentNavigation: FragmentNavigation
    private var locationTracker: LocationTracker? = null
    /**
     * Last fix reported by LocationTracker.onLocationChanged; 0.0 means no fix yet, which makes
     * the tracker's getters fall back to the last known location.
     */
    private var latitudeValue = 0.0
    private var longitudeValue = 0.0
    /**
     * Time of the last accepted share click in elapsedRealtime milliseconds, used to ignore repeat
     * clicks within one second.
     */
    private var lastClickTime: Long = 0

    private lateinit var favoriteButton: LikeButton
    private lateinit var favoriteButtonLayout: RelativeLayout

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // Inflated without attaching to container, because the fragment manager adds the returned
        // view itself.
        return inflater.inflate(R.layout.fragment_promotion_details, container, false)
    }

    /**
     * Runs setup in a fixed order. First come the views and the image list, then the listeners and
     * the presenter attachment, then colors and scale factors. Last comes the scroll setup, which
     * also starts the load. A missing promotion_id makes the !! throw; the exception is caught
     * below and none of the later steps run.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        try {
            promotionId = arguments?.getString("promotion_id")!!

            setupTransparentStatusBar()

            bindViews(view)

            bindClickListeners()

            setupExtras()

            initColors()

            // Must run before setupScrollListener, because the scroll handlers and the map marker
            // size read heightScale and widthScale.
            initScreenScale()

            setupScrollListener()
        } catch (e: IllegalStateException) {
            e.printStackTrace()
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Lets the layout draw under the status bar and, from Lollipop on, makes the bar itself
     * transparent, so the image slider shows behind it.
     */
    fun setupTransparentStatusBar() {
        val decorView = activity!!.window.decorView
        val uiOptions = View.SYSTEM_UI_FLAG_LAYOUT_STABLE or View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
        decorView.systemUiVisibility = uiOptions
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            activity!!.window.statusBarColor = Color.TRANSPARENT
        }
    }

    override fun onPause() {
        super.onPause()
        // Location updates are removed while paused and requested again in onResume, so the
        // tracker listens only while the screen is in the foreground.
        locationTracker?.stopTracking()
    }

    override fun onResume() {
        super.onResume()
        locationTracker?.startTracking()
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // A request still running must not reach the views left behind.
        promotionDetailPresenter.detachView()
    }

    /**
     * Tells the clicked view apart by reference, since all four listeners set in
     * bindClickListeners point to this one handler.
     */
    override fun onClick(view: View) {
        if (view == readMoreView) {

            // Lifting the line limit and setting the full HTML text expands the description; the
            // read more link is then removed because it has nothing left to expand.
            descriptionView.maxLines = Int.MAX_VALUE
            descriptionView.text = Html.fromHtml(promotionData!!.longDescription)

            readMoreView.visibility = View.GONE

        } else if (view == toolbarBackImage) {
            activity!!.onBackPressed()
        } else if (view == locationContactImage) {

            // Fixed reference point that the device distance is measured against; the promotion's
            // own coordinates are not used for this check.
            val lat = 25.188678
            val lng = 55.297517

            // The tracker getters return the live fix when one exists, otherwise the last known
            // location, or 0.0 when neither is available.
            latitudeValue = locationTracker!!.latitude
            longitudeValue = locationTracker!!.longitude

            val result = FloatArray(2)
            // distanceBetween writes the distance in meters into result[0]; only that element is
            // read.
            android.location.Location.distanceBetween(latitudeValue, longitudeValue, lat, lng, result)

            // Locale.US keeps the decimal separator a dot, so toFloat below can parse the string
            // back; for example, 1234.567 meters becomes "1234.57".
            val distance = DecimalFormat("##.##", DecimalFormatSymbols(Locale.US)).format(
                result[0].toDouble()
            )

            // More than one kilometer away opens an external map search for the promotion
            // coordinates; within that range the in-app DirectionsFragment is pushed. With no
            // location at all the start point is 0.0, 0.0, thousands of kilometers away, so the
            // external search is chosen.
            if (distance.toFloat() > 1000) {
                val intent = Intent(Intent.ACTION_VIEW,
                    Uri.parse("https://www.google.com/maps/search/?api=1&query=$coordinatesString"))
                startActivity(intent)
            } else {

                // Arguments read by DirectionsFragment: the coordinate string and the promotion's
                // area text.
                val bundle = Bundle()
                val directionsFragment = DirectionsFragment().newInstance()
                bundle.putString("location", coordinatesString)
                bundle.putDouble("latitude", 0.0)
                bundle.putDouble("longitude",  0.0)
                bundle.putString("area_location", promotionData!!.location)

                directionsFragment.arguments = bundle

                // fragmentNavigation is assigned only in onAttach, when the host implements
                // FragmentNavigation, so this branch needs such a host.
                fragmentNavigation.pushFragment(directionsFragment)
            }

        } else if (view == shareImage) {
            try {
                // Ignores a second tap within 1000 ms, so a double tap opens a single chooser; a
                // tap after, for example, 1500 ms is accepted and resets lastClickTime.
                if (SystemClock.elapsedRealtime() - lastClickTime < 1000) {
                    return
                }
                lastClickTime = SystemClock.elapsedRealtime()

                // Sharing is offered only when the promotion has a link; the shared text is the
                // title, a blank line, then the link.
                if ((!promotionData!!.link_to_programme.isNullOrEmpty())) {
                    val share = Intent()
                    share.action = Intent.ACTION_SEND
                    share.putExtra(
                        Intent.EXTRA_TEXT,
                        promotionData!!.title + "\n\n" + promotionData!!.link_to_programme
                    )
                    share.putExtra(Intent.EXTRA_SUBJECT, resources.getString(R.string.app_name))
                    share.type = "text/plain"
                    startActivity(Intent.createChooser(share, "Share using"))
                }
            } catch (e: IllegalStateException) {
                e.printStackTrace()
            } catch (e: NullPointerException) {
                e.printStackTrace()
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
    }

    /**
     * Restarts the looping loader GIF and shows the overlay behind it, hiding any earlier message
     * such as the no-data text.
     */
    override fun showProgress() {
        progressBar!!.setVisibility(View.VISIBLE)
        progressBar!!.setGifResource(R.raw.p_loader)
        progressBar!!.gifResource
        progressBar!!.play()

        progressView!!.setVisibility(View.VISIBLE)
        noDataView.setVisibility(View.GONE)
    }

    /**
     * Fades out the loader and the overlay. The listener set in setupScrollListener hides them and
     * pauses the GIF when the animation ends, so that listener must be installed before this runs.
     */
    override fun hideProgress() {
        progressBar!!.startAnimation(fadeOutAnimation)
        progressView!!.startAnimation(fadeOutAnimation)
    }

    /**
     * Stops the loader but keeps the overlay visible as a backdrop for the message, so the
     * unfilled screen stays covered.
     */
    override fun hideProgressWithMessage(text: String) {
        progressBar!!.setVisibility(View.INVISIBLE)
        progressBar!!.pause()
        progressView!!.setVisibility(View.VISIBLE)
        noDataView.setVisibility(View.VISIBLE)
        noDataView.text = text
    }

    /**
     * Receives the presenter's result. On success with data it fills each section, hides any
     * section whose value is empty, and then builds the slider and the map. A failed response
     * shows its first error, except for three token errors that open the session expired dialog
     * instead.
     */
    override fun showPromotionDetail(data: PromotionDetailResponseDataObject?) {
        if (data!!.success!!) {
            if (data.data != null) {

                promotionData = data.data

                // Appended rather than replaced: imageUrls is created once in bindViews, and this
                // fills it before setupSlider hands it to the adapter.
                imageUrls!!.addAll(promotionData!!.imageUrl)

                toolbarLabel.text = promotionData!!.title

                //title
                titleView.text = promotionData!!.title

                //category
                if (promotionData!!.categoryType.isNullOrEmpty()) {
                    categoryView.visibility = View.GONE
                } else {
                    categoryView.text = promotionData!!.categoryType.toString()
                }

                //subtitle
                if (promotionData!!.subTitle.isNullOrEmpty()) {
                    designerView.visibility = View.GONE
                } else {
                    designerView.text = promotionData!!.subTitle.toString()
                }

                //location
                if (promotionData!!.location.isNullOrEmpty()) {
                    locationLayout.visibility = View.GONE
                } else {
                    locationView.text = promotionData!!.location
                }

                //dates
                val formattedStartDate = reformatDate(promotionData!!.startDate,"yyyy-MM-dd HH:mm:ss","yyyy-MM-dd")
                val formattedEndDate = reformatDate(promotionData!!.endDate,"yyyy-MM-dd HH:mm:ss","yyyy-MM-dd")

                // A single day prints as "dd MMM, yyyy". For a range, the end always prints in
                // full and the start is shortened: just "dd" in the same month, "dd MMM" in the
                // same year, and "dd MMM, yyyy" across years.
                if (formattedStartDate == formattedEndDate) {
                    dateView.text = reformatDate(promotionData!!.endDate,"yyyy-MM-dd HH:mm:ss","dd MMM, yyyy")
                } else {
                    // Year and month are compared together, so the same month in two different
                    // years still counts as different.
                    val monthStart = reformatDate(promotionData!!.startDate,"yyyy-MM-dd HH:mm:ss","yyyy-MM")
                    val monthEnd = reformatDate(promotionData!!.endDate,"yyyy-MM-dd HH:mm:ss","yyyy-MM")
                    var startDate = ""

                    if (monthStart == monthEnd) {
                        startDate = reformatDate(promotionData!!.startDate,"yyyy-MM-dd HH:mm:ss","dd")
                    } else {
                        val startYear = reformatDate(promotionData!!.startDate,"yyyy-MM-dd HH:mm:ss","yyyy")
                        val endYear = reformatDate(promotionData!!.endDate,"yyyy-MM-dd HH:mm:ss","yyyy")
                        if ((startYear == endYear) &&  (reformatDate(promotionData!!.startDate,"yyyy-MM-dd HH:mm:ss","MM") != reformatDate(promotionData!!.endDate,"yyyy-MM-dd HH:mm:ss","MM"))) {
                            startDate =  reformatDate(promotionData!!.startDate,"yyyy-MM-dd HH:mm:ss","dd MMM")
                        } else {
                            startDate =  reformatDate(promotionData!!.startDate,"yyyy-MM-dd HH:mm:ss","dd MMM, yyyy")
                        }
                    }
                    // A start on day 5 and an end on day 9 of one month print as "05 - 09"
                    // followed by the end's month and year.
                    dateView.text = startDate + " - " + reformatDate(promotionData!!.endDate,"yyyy-MM-dd HH:mm:ss","dd MMM, yyyy")
                }

                //ticket price
                if (promotionData!!.promotionText.isNullOrEmpty()) {
                    hideLayout(ticketPriceLayout)
                } else {
                    ticketPriceView.text = promotionData!!.promotionText.toString()
                }

                //description
                if (promotionData!!.longDescription.equals("")) {
                    hideLayout(descriptionLayout)
                } else {
                    descriptionView.text = Html.fromHtml(promotionData!!.longDescription)
                }

                //address
                if (promotionData!!.address.isNullOrEmpty()) {
                    addressLayout.visibility = View.GONE
                } else {
                    addressView.text = promotionData!!.address
                }

                //website
                if (promotionData!!.website.isNullOrEmpty()) {
                    websiteLayout.visibility = View.GONE
                } else {
                    websiteView.text = promotionData!!.website
                }

                //email
                if (promotionData!!.email.isNullOrEmpty()) {
                    emailLayout.visibility = View.GONE
                } else {
                    emailView.text = promotionData!!.email
                }

                //contact
                if (promotionData!!.contact.isNullOrEmpty()) {
                    contactLayout.visibility = View.GONE
                } else {
                    contactView.text = promotionData!!.contact
                }

                // toString turns a missing coordinate into the text "null", which onMapReady
                // filters out before parsing.
                latitudeString = promotionData!!.latitude.toString()
                longitudeString = promotionData!!.longitude.toString()

                // Loads the QR image from its URL into qrCodeImage with a 300 ms cross-fade; an
                // empty value leaves the image untouched.
                if (promotionData!!.qrCode!= "") {
                    Glide.with(activity!!).load(promotionData!!.qrCode)
                        .transition(DrawableTransitionOptions.withCrossFade(300)).into(qrCodeImage)
                }

                // Coordinates 1.5 and 2.5, for example, give "1.5, 2.5".
                coordinatesString = "${promotionData!!.latitude}, ${promotionData!!.longitude}"

                // The slider needs the imageUrls filled above. showMap starts the map sequence
                // that ends with the snapshot and hideProgress.
                setupSlider()

                showMap()

            } else {
                hideProgressWithMessage(getString(R.string.no_data_found))
            }
        } else {

            // Only the first error message is inspected and shown.
            val error: String = data.errors[0]

            // These three messages mean the stored login is no longer accepted, so the user is
            // sent to log in again instead of seeing the text.
            if (error == "The JWT string must have two dots" || error == "Authentication Failed" || error == "User does not exists anymore") {

                showSessionExpiredDialog()
            } else {
                hideProgressWithMessage(data.errors[0])
            }
        }
    }

    private fun hideLayout(layout: RelativeLayout) {
        layout.visibility = View.GONE
    }

    /**
     * Wires an adapter over imageUrls into the pager and binds the indicator to that pager; it is
     * called once the URLs are loaded.
     */
    fun setupSlider() {
        topSliderAdapter = ProductImagePagerAdapter(this.activity!!, imageUrls!!, this)
        viewPager!!.adapter = topSliderAdapter
        indicator!!.setViewPager(viewPager)
    }

    /**
     * Shows a dialog that back and outside taps cannot dismiss. Its only button clears the stored
     * users, opens LoginActivity with the tag extra, and finishes this activity so the user cannot
     * return to it.
     */
    fun showSessionExpiredDialog() {
        val dialog = Dialog(activity!!)
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        dialog.setContentView(R.layout.dialog_error)
        dialog.setCancelable(false)
        val button = dialog.findViewById<View>(R.id.login_button) as Button
        button.setOnClickListener {
            dialog.dismiss()
            userDatabaseHelper!!.clearUsers()
            val intent = Intent(activity, LoginActivity::class.java)
            intent.putExtra("tag", "confirmEmail")
            startActivity(intent)
            activity!!.finish()
        }
        dialog.show()
    }

    /**
     * Attaching the presenter here, before setupScrollListener requests the load, gives the result
     * a view to report to.
     */
    fun bindClickListeners() {
        promotionDetailPresenter.attachView(this)
        readMoreView.setOnClickListener(this)
        toolbarBackImage.setOnClickListener(this)
        locationContactImage.setOnClickListener(this)
        shareImage.setOnClickListener(this)
    }

    fun setupExtras() {

    }

    /**
     * A plain View's setBackgroundColor creates a ColorDrawable, which is kept so
     * updateToolbarAlpha can cast it and change its alpha. Each drawable is new here and belongs
     * to no on-screen view.
     */
    fun initColors() {
        val backView = View(activity)
        backView.setBackgroundColor(ContextCompat.getColor(activity!!, R.color.colorAccent))
        toolbarBackgroundDrawable = backView.background

        val textView = View(activity)
        textView.setBackgroundColor(ContextCompat.getColor(activity!!, R.color.colorPrimary))
        toolbarTextDrawable = textView.background

        colorStart = ContextCompat.getColor(activity!!, R.color.colorTransparent)
        colorEnd = ContextCompat.getColor(activity!!, R.color.colorAccent)
    }

    /**
     * Looks up every view the fragment uses and creates the state that later steps rely on: the
     * image list, the user database helper and the location tracker. The favorite controls are
     * hidden here and not shown again in this fragment.
     */
    fun bindViews(view: View) {
        viewPager = view.findViewById<View>(R.id.promotion_detail_viewpager) as ViewPager
        indicator = view.findViewById<View>(R.id.promotion_detail_indicator) as SquareIndicator

        //label
        titleView = view.findViewById(R.id.promotion_detail_title_textView)

        //category
        categoryView = view.findViewById(R.id.promotion_detail_category_textView)

        //designer/student
        designerView = view.findViewById(R.id.promotion_detail_designer_textView)
        // Lets links inside the subtitle text respond to taps.
        designerView.movementMethod = LinkMovementMethod.getInstance()

        //Date
        dateView = view.findViewById(R.id.promotion_detail_date_textView)

        //location
        locationView = view.findViewById(R.id.promotion_detail_location_textView)

        //ticket price
        ticketPriceView = view.findViewById(R.id.promotion_detail_ticket_price_textView)

        //times
        val timingView: TextView = view.findViewById(R.id.promotion_detail_times_textView)

        //read more
        readMoreView = view.findViewById(R.id.promotion_detail_brief_read_more_textView)
        descriptionView = view.findViewById(R.id.promotion_detail_brief_description_textView)
        addressView = view.findViewById(R.id.promotion_detail_location_contact_address_textView)
        websiteView = view.findViewById(R.id.promotion_detail_location_contact_website_textView)
        emailView = view.findViewById(R.id.promotion_detail_location_contact_email_textView)
        contactView = view.findViewById(R.id.promotion_detail_location_contact_contact_textView)

        addressLayout = view.findViewById(R.id.promotion_detail_location_contact_address_linearlayout)
        websiteLayout = view.findViewById(R.id.promotion_detail_location_contact_website_linearlayout)
        emailLayout = view.findViewById(R.id.promotion_detail_location_contact_email_linearlayout)
        contactLayout = view.findViewById(R.id.promotion_detail_location_contact_contact_linearlayout)

        locationContactImage = view.findViewById(R.id.promotion_detail_location_contact_imageView)
        qrCodeImage = view.findViewById(R.id.promotions_qrcode_imageView)

        scrollView = view.findViewById(R.id.promotion_detail_scrollview)

        toolbarLayout = view.findViewById(R.id.promotion_detail_toolbar_rl)
        toolbarBackImage = view.findViewById(R.id.programme_details_toolbar_back_imgv)
        shareImage = view.findViewById(R.id.programme_detail_share_imageview)
        toolbarLabel = view.findViewById(R.id.programme_details_toolbar_label_tv)
        progressBar = view.findViewById(R.id.promotion_detail_progress_bar)
        progressView = view.findViewById(R.id.promotion_detail_progress_view)
        // Loaded once and reused by hideProgress for both the loader and the overlay.
        fadeOutAnimation = AnimationUtils.loadAnimation(activity, R.anim.fade_out)
        noDataView = view.findViewById(R.id.promotion_detail_no_data_textView)
        childManager = childFragmentManager

        userDatabaseHelper = UserDatabaseHelper(this.activity!!)
        if (userDatabaseHelper!!.getUserToken() != null) {
            val token = userDatabaseHelper!!.getUserToken().toString()
        }

        imageUrls = ArrayList<String>()

        ticketPriceLayout = view.findViewById(R.id.promotion_detail_ticket_price_relativelayout)
        descriptionLayout = view.findViewById(R.id.promotion_detail_brief_relativelayout)
        locationLayout = view.findViewById(R.id.promotion_detail_location_relativelayout)
        favoriteButton = view.findViewById(R.id.programme_detail_favorite_button)
        favoriteButtonLayout = view.findViewById(R.id.programme_detail_favorite_relativelayout)

        favoriteButton.visibility = View.GONE
        favoriteButtonLayout.visibility = View.GONE

        // The tracker starts listening in its init block as well as through this call.
        locationTracker = LocationTracker(activity!!)
        locationTracker!!.startTracking()

    }

    /**
     * Besides the scroll handling, this installs the fade-out end listener and starts the data
     * load. Without a connection it returns early with a no-internet message, and then no scroll
     * listener is set.
     */
    fun setupScrollListener() {
        fadeOutAnimation!!.setAnimationListener(object : Animation.AnimationListener {
            override fun onAnimationStart(animation: Animation) {

            }

            override fun onAnimationRepeat(animation: Animation) {
            }

            override fun onAnimationEnd(animation: Animation) {
                progressBar!!.setVisibility(View.INVISIBLE)
                progressBar!!.pause()
                progressView!!.setVisibility(View.INVISIBLE)
            }
        })

        if (!isNetworkConnected(activity)) {
            hideProgressWithMessage(getString(R.string.no_internet))
            return
        }
        promotionDetailPresenter.loadPromotionDetail(promotionId)

        // From Marshmallow on, the view's own scroll listener is used. Older versions fall back to
        // the ViewTreeObserver, which passes no positions, so that handler reads scrollX and
        // scrollY from the view. Both branches run the same toolbar logic.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            scrollView.setOnScrollChangeListener(View.OnScrollChangeListener { _, _, scrollY, _, _ ->
                val scrollOffset = (300 * heightScale)
                // At heightScale 0.5 the toolbar stays clear for the first 150 px of scroll, then
                // fades in over the next 175 px. A scrollY of 238 gives (238 - 150) / 175 ≈ 0.5,
                // and from 325 px on the value stays at 1.
                if (scrollY.toFloat() > scrollOffset) {
                    // Past the threshold, the back arrow is tinted with the primary color to stand
                    // out on the filling toolbar; below it, the arrow is white.
                    toolbarBackImage.setColorFilter(
                        ContextCompat.getColor(
                            activity!!,
                            R.color.colorPrimary
                        ), PorterDuff.Mode.SRC_IN
                    )

                    val fadeScrollY = Math.max(
                        (scrollY.toFloat()) - (300 * heightScale),
                        0f
                    )

                    val fadeScrollYMax = (350 * heightScale)
                    val toolbarAlpha = Math.min(fadeScrollY, fadeScrollYMax) / fadeScrollYMax
                    updateToolbarAlpha(toolbarAlpha)
                    updateToolbarColors(toolbarAlpha)
                } else {
                    toolbarBackImage.setColorFilter(
                        ContextCompat.getColor(
                            activity!!,
                            R.color.colorWhite
                        ), PorterDuff.Mode.SRC_IN
                    )

                    updateToolbarAlpha(0f)
                    updateToolbarColors(0f)
                }

                setScrollOffset(scrollY)
            })
        } else {

            scrollView.viewTreeObserver.addOnScrollChangedListener {

                val scrollX = scrollView.scrollX
                val scrollY = scrollView.scrollY

                val scrollOffset = (300 * heightScale)
                if (scrollY.toFloat() > scrollOffset) {
                    toolbarBackImage.setColorFilter(
                        ContextCompat.getColor(
                            activity!!,
                            R.color.colorPrimary
                        ), PorterDuff.Mode.SRC_IN
                    )

                    val fadeScrollY = Math.max(
                        (scrollY.toFloat()) - (300 * heightScale),
                        0f
                    )

                    val fadeScrollYMax = (350 * heightScale)
                    val toolbarAlpha = Math.min(fadeScrollY, fadeScrollYMax) / fadeScrollYMax
                    updateToolbarAlpha(toolbarAlpha)
                    updateToolbarColors(toolbarAlpha)
                } else {
                    toolbarBackImage.setColorFilter(
                        ContextCompat.getColor(
                            activity!!,
                            R.color.colorWhite
                        ), PorterDuff.Mode.SRC_IN
                    )

                    updateToolbarAlpha(0f)
                    updateToolbarColors(0f)
                }

                setScrollOffset(scrollY)
            }
        }

        // Posted so it runs after layout, when viewPager.top is known; it scrolls to the top of
        // the slider.
        scrollView.post { scrollView.scrollTo(0, viewPager!!.top) }
    }

    /**
     * Maps a 0 to 1 fraction to 0 to 255 alpha; for example, 0.5 gives 127 after truncation.
     * ColorDrawable reports its color with that alpha applied, and that color is copied to the
     * toolbar background and the label text.
     */
    fun updateToolbarAlpha(res: Float) {
        val alpha = (res * 255).toInt()
        toolbarBackgroundDrawable!!.alpha = alpha
        toolbarTextDrawable!!.alpha = alpha
        toolbarLayout.setBackgroundColor((toolbarBackgroundDrawable as ColorDrawable).color)
        toolbarLabel.setTextColor((toolbarTextDrawable as ColorDrawable).color)
    }

    fun updateToolbarColors(res: Float) {
        val inverseAlpha = (1 - res)

        val r = interpolateColorChannel(
            Color.red(colorStart),
            Color.red(colorEnd),
            inverseAlpha
        )
        val g = interpolateColorChannel(
            Color.green(colorStart),
            Color.green(colorEnd),
            inverseAlpha
        )
        val b = interpolateColorChannel(
            Color.blue(colorStart),
            Color.blue(colorEnd),
            inverseAlpha
        )
    }

    // Interpolation function
    fun interpolateColorChannel(a: Int, b: Int, f: Float): Int {
        // f weights a, so f = 1 returns a and f = 0 returns b; a = 0, b = 200, f = 0.25 gives 150.
        return (a * f + b * (1 - f)).toInt()
    }

    fun setScrollOffset(scrollOffset: Int) {
        // Truncates toward zero, so a scroll of 301 stores 150.
        scaledScrollOffset = (scrollOffset * 0.5f).toInt()
    }

    /**
     * heightScale is the display height divided by 2560 and widthScale the width divided by 1440;
     * on a 720 x 1280 display both are 0.5.
     */
    fun initScreenScale() {
        val point = Point()
        (activity as Activity).windowManager.defaultDisplay.getSize(point)
        val sWidth = point.x
        val sHeight = point.y

        heightScale = sHeight / DESIGN_HEIGHT
        widthScale = sWidth / DESIGN_WIDTH
    }

    /**
     * Replaces the map container with a new SupportMapFragment and requests the map; onMapReady
     * runs once the map is ready. Exceptions are printed, and the loader then stays on screen.
     */
    fun showMap() {
        try {
            mapFragment = SupportMapFragment.newInstance()
            val transaction = childManager!!.beginTransaction()
            transaction.replace(R.id.promotion_detail_mapContainer, mapFragment!!)
            // getMapAsync can be called right after the asynchronous commit; its callback waits
            // until the map is ready.
            transaction.commit()
            mapFragment!!.getMapAsync(this)
        } catch (e: IllegalStateException) {
            e.printStackTrace()
        } catch (e: NullPointerException) {
            e.printStackTrace()
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Sets the controls and the style, fits the camera to a fixed area covered by an image
     * overlay, and, once tiles are loaded, places the promotion marker, zooms to it and captures
     * the snapshot that replaces the live map.
     */
    override fun onMapReady(googleMap: GoogleMap) {
        try {
            this.googleMap = googleMap
            this.googleMap!!.uiSettings.isZoomControlsEnabled = false
            this.googleMap!!.uiSettings.isMapToolbarEnabled = false
            this.googleMap!!.uiSettings.isMyLocationButtonEnabled = true
            this.googleMap!!.uiSettings.isCompassEnabled = true
            this.googleMap!!.uiSettings.isRotateGesturesEnabled = true
            this.googleMap!!.uiSettings.isZoomGesturesEnabled = true

            // Customise the styling of the base map from a raw resource file.
            this.googleMap!!.setMapStyle(
                MapStyleOptions.loadRawResourceStyle(
                    activity!!, R.raw.map_style
                )
            )

            // The two corners span the fixed area that both the camera fit and the ground overlay
            // use.
            val builder = LatLngBounds.Builder()

            builder.include(LatLng(25.191936, 55.29573))
            builder.include(LatLng(25.184888, 55.302866))
            val bounds = builder.build()
            // Padding is 10% of the screen width, for example 108 px on a 1080 px wide screen; the
            // full display size is passed explicitly as the map size.
            val cu = CameraUpdateFactory.newLatLngBounds(
                bounds,
                resources.displayMetrics.widthPixels,
                resources.displayMetrics.heightPixels,
                (resources.displayMetrics.widthPixels * (10.div(100.0))).toInt()
            )

            this.googleMap!!.animateCamera(cu)

            // Add an overlay to the map, retaining a handle to the GroundOverlay object.
            mapOverlay = this.googleMap!!.addGroundOverlay(
                GroundOverlayOptions()
                    .image(BitmapDescriptorFactory.fromResource(R.drawable.map_overlay_ground))
                    .positionFromBounds(bounds)
            )!!
            // A transparency of 0 draws the overlay fully opaque over the base map.
            mapOverlay.transparency = 0.0f

            // Waits for the map to finish loading, so the snapshot taken later shows rendered
            // tiles.
            this.googleMap!!.setOnMapLoadedCallback {

                // Skips the marker, the camera move and the snapshot when the latitude text is
                // empty or "null"; only this branch leads to captureMapSnapshot and so to
                // hideProgress.
                if (latitudeString != "" && latitudeString != "null") {

                    // The icon is scaled to 100 design pixels on each axis, for example 75 x 75 px
                    // at a scale of 0.75.
                    this.googleMap!!.addMarker(
                        MarkerOptions()
                            .position(
                                LatLng(
                                    latitudeString.toDouble(),
                                    longitudeString.toDouble()
                                )
                            )
                            .draggable(false)
                            .icon(
                                BitmapDescriptorFactory.fromBitmap(
                                    loadMarkerIcon(
                                        "ic_marker_inactive",
                                        (widthScale * 100).toInt(),
                                        (heightScale * 100).toInt()
                                    )!!
                                )
                            )
                    )

                    moveCameraTo(LatLng(latitudeString.toDouble(), longitudeString.toDouble()))

                    // The 300 ms delay gives the camera moves time to take effect before the map
                    // is captured.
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
     * Jumps to zoom 17 on the point. The later 50 ms zoomTo(17) animation replaces the zoomIn
     * animation, so the camera settles at 17.
     */
    fun moveCameraTo(currentLocation: LatLng) {
        try {
            googleMap!!.moveCamera(CameraUpdateFactory.newLatLngZoom(currentLocation, 17f))
            googleMap!!.animateCamera(CameraUpdateFactory.zoomIn())

            googleMap!!.animateCamera(CameraUpdateFactory.zoomTo(17f), 50, null)
        } catch (e: IllegalStateException) {
            e.printStackTrace()
        } catch (e: NullPointerException) {
            e.printStackTrace()
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Asks the map for a bitmap. The callback shows it in the location image, removes the live map
     * fragment and fades out the loader. From then on, that image is the control that opens
     * directions.
     */
    fun captureMapSnapshot() {
        val callback = GoogleMap.SnapshotReadyCallback { snapshot ->
            try {
                locationContactImage.setImageBitmap(snapshot)
                locationContactImage.clearFocus()

                val ft = childManager!!.beginTransaction()
                ft.remove(getMapFragment()!!)
                ft.commit()

                hideProgress()
            } catch (e: Exception) {
                e.printStackTrace()
            }

        }


        googleMap!!.snapshot(callback)

    }


    /**
     * Registers as a LocationListener for the network and GPS providers and keeps the last known
     * position. It writes the first live fix into the fragment's latitudeValue and longitudeValue
     * and then unregisters.
     */
    inner class LocationTracker(mContext: Context) :
        LocationListener {
        private val context = mContext

        // flag for GPS status
        private var isGPSEnabled = false

        // flag for network status
        private var isNetworkEnabled = false

        /**
         * Last location read from a provider; the GPS reading overwrites the network one when both
         * providers are on.
         */
        private var location: Location? = null
        private var lastLatitude = 0.0
        private var lastLongitude = 0.0

        // Declaring a Location Manager
        private var locationManager: LocationManager? = null

        init {
            startTracking()
        }

        override fun onProviderDisabled(provider: String) {}

        override fun onProviderEnabled(provider: String) {}

        override fun onStatusChanged(
            provider: String,
            status: Int,
            extras: Bundle
        ) {
        }

        /**
         * Prefers the fragment's live fix. Until one arrives, it returns the last known latitude,
         * keeps the previous value when location is null, and gives 0.0 if nothing was ever read.
         */
        val latitude: Double
            get() {
                if (latitudeValue == 0.0) {
                    if (location != null) {
                        lastLatitude = location!!.latitude
                    }
                    return lastLatitude
                } else {
                    return latitudeValue
                }
            }

        /**
         * Follows the same rule as latitude, for the longitude.
         */
        val longitude: Double
            get() {
                if (longitudeValue == 0.0) {
                    if (location != null) {
                        lastLongitude = location!!.longitude
                    }

                    return lastLongitude
                } else {
                    return longitudeValue
                }
            }

        /**
         * Registers for updates from each enabled provider, network first and then GPS, and reads
         * each provider's last known location, so a GPS value wins over a network one. Returns the
         * resulting location, which is null when no provider is enabled or no last value exists.
         * Any exception, such as the SecurityException thrown without location permission, is
         * printed before the current location is returned.
         */
        fun startTracking(): Location? {
            try {
                locationManager = context
                    .getSystemService(Context.LOCATION_SERVICE) as LocationManager

                // getting GPS status
                isGPSEnabled = locationManager!!.isProviderEnabled(
                    LocationManager.GPS_PROVIDER
                )

                // getting network status
                isNetworkEnabled = locationManager!!.isProviderEnabled(
                    LocationManager.NETWORK_PROVIDER
                )

                if (!isGPSEnabled && !isNetworkEnabled) {
                    // no network provider is enabled
                } else {
                    // First get location from Network Provider
                    if (isNetworkEnabled) {
                        location = null

                        val hasFineLocationPermission = ContextCompat
                            .checkSelfPermission(
                                context,
                                Manifest.permission.ACCESS_FINE_LOCATION
                            )

                        if (hasFineLocationPermission != PackageManager.PERMISSION_GRANTED) {
                            ContextCompat.checkSelfPermission(
                                context,
                                Manifest.permission.ACCESS_COARSE_LOCATION
                            )
                        }

                        // Updates at least 100 ms and 1 m apart are delivered to this listener.
                        locationManager!!.requestLocationUpdates(
                            LocationManager.NETWORK_PROVIDER,
                            MIN_TIME_MILLIS,
                            MIN_DISTANCE_METERS.toFloat(), this
                        )

                        if (locationManager != null) {
                            location = locationManager!!
                                .getLastKnownLocation(LocationManager.NETWORK_PROVIDER)

                            if (location != null) {
                                lastLatitude = location!!.latitude

                                lastLongitude = location!!.longitude
                            }
                        }
                    }

                    // If GPS enabled, get latitude/longitude using GPS Services
                    if (isGPSEnabled) {
                        location = null

                        val hasFineLocationPermission = 0

                        val hasCoarseLocationPermission = 0

                        if (hasFineLocationPermission != PackageManager.PERMISSION_GRANTED && hasCoarseLocationPermission != PackageManager.PERMISSION_GRANTED) {
                            return null
                        }

                        locationManager!!.requestLocationUpdates(
                            LocationManager.GPS_PROVIDER,
                            MIN_TIME_MILLIS,
                            MIN_DISTANCE_METERS.toFloat(), this
                        )
                        if (locationManager != null) {
                            location = locationManager!!
                                .getLastKnownLocation(LocationManager.GPS_PROVIDER)

                            if (location != null) {
                                lastLatitude = location!!.latitude

                                lastLongitude = location!!.longitude
                            }
                        }
                    }
                }
            } catch (e: Exception) {
                e.printStackTrace()
            }

            return location
        }

        /**
         * Unregisters this listener; does nothing if startTracking never set the manager.
         */
        fun stopTracking() {
            if (locationManager != null) {
                locationManager!!.removeUpdates(this@LocationTracker)
            }
        }

        /**
         * Copies the fix into the fragment fields and unregisters, so each startTracking call
         * yields at most one live update until onResume registers again.
         */
        override fun onLocationChanged(location: Location) {
            try {
                latitudeValue = location.latitude
                longitudeValue = location.longitude
                stopTracking()
            } catch (e: IllegalStateException) {
                e.printStackTrace()
            } catch (e: NumberFormatException) {
                e.printStackTrace()
            } catch (e: NullPointerException) {
                e.printStackTrace()
            } catch (e: IllegalArgumentException) {
                e.printStackTrace()
            } catch (e: Exception) {
                e.printStackTrace()
            }

        }
    }

    /**
     * Keeps the host as FragmentNavigation only when it implements that interface; otherwise the
     * lateinit field stays unassigned.
     */
    override fun onAttach(context: Context) {
        super.onAttach(context)
        try {
            if (context is FragmentNavigation) {
                fragmentNavigation = context
            }
        } catch (e: ClassCastException) {
        }

    }

    /**
     * Called on an existing instance, as in DirectionsFragment().newInstance(); it returns a new
     * fragment with no arguments, which must then be given promotion_id.
     */
    fun newInstance(): PromotionDetailFragment {
        return PromotionDetailFragment()
    }

    fun getMapFragment(): SupportMapFragment? {
        return mapFragment
    }


    /**
     * Looks up a mipmap by name at runtime and scales it to width x height without filtering.
     * Returns null when any step throws.
     */
    fun loadMarkerIcon(markerName: String, width: Int, height: Int): Bitmap? {
        try {
            val res = resources
            val mBitmap =
                BitmapFactory.decodeResource(res, res.getIdentifier(markerName, "mipmap", activity!!.packageName))

            return Bitmap.createScaledBitmap(mBitmap, width, height, false)
        } catch (e: IllegalStateException) {
            e.printStackTrace()
        } catch (e: NullPointerException) {
            e.printStackTrace()
        } catch (e: Exception) {
            e.printStackTrace()
        }
        return null
    }

    /**
     * Both values are passed to requestLocationUpdates for the network and the GPS provider alike.
     */
    companion object {

        // Minimum time between location updates, in milliseconds
        private const val MIN_TIME_MILLIS = 100L

        // Minimum distance between location updates, in meters
        private const val MIN_DISTANCE_METERS = 1L
    }
}
