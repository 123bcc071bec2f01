/*
 * Shows one latest-news item. onViewCreated binds the views and attaches the presenter. When the
 * network is up, it asks the presenter to load the item for the latest_id argument, and the
 * LatestDetailView callbacks fill in the title, category, date, HTML description, header image, a
 * vertical PDF list and a horizontal gallery. A GIF over a backdrop view shows loading; it fades
 * out on success or becomes a message panel on failure. Scrolling fades in the toolbar background
 * and back label and retints the back arrow, while certain authentication errors open a blocking
 * dialog that sends the user to login.
 */
package app.latest.detail

import android.app.Activity
import android.app.Dialog
import android.content.Context
import android.content.Intent
import android.graphics.Point
import android.graphics.PorterDuff
import android.graphics.drawable.ColorDrawable
import android.graphics.drawable.Drawable
import android.os.Build
import android.os.Bundle
import android.text.method.LinkMovementMethod
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.ViewTreeObserver
import android.view.Window
import android.view.animation.Animation
import android.view.animation.AnimationUtils
import android.widget.Button
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.common.isNetworkConnected
import app.common.reformatDate
import app.database.UserDatabaseHelper
import com.bumptech.glide.Glide
import com.cunoraz.gifview.library.GifView
import com.velroro.dubaidesignweek.R
import com.velroro.dubaidesignweek.pojo.latest.LatestResponseDataObject
import com.velroro.dubaidesignweek.pojo.programme.ExploreAllItemsResponseDataObject
import com.velroro.dubaidesignweek.pojo.programme.ProgrammeDetailResponseDataObject
import com.velroro.dubaidesignweek.ui.base.BaseFragment
import com.velroro.dubaidesignweek.ui.login.LoginActivity
import com.velroro.dubaidesignweek.utils.extras.ParallaxScollListView
import com.velroro.dubaidesignweek.utils.extras.SafeURLSpan
import programme.detail.listing.ProductListingAdapter
import ui.callbacks.OnSlotSelectedListener

class LatestDetailFragment : BaseFragment(), LatestDetailView, View.OnClickListener {

    
    //<editor-fold desc="Variable">

    private var viewCache: HashMap<Any, Any>? = null
    private lateinit var rlToolbar: RelativeLayout
    private lateinit var textviewCategory: TextView
    private lateinit var textviewTitle: TextView
    private lateinit var textviewDate: TextView
    private lateinit var textviewDescription: TextView
    private lateinit var imageviewHeader: ImageView
    private lateinit var recyclerViewPdfFiles: RecyclerView
    private lateinit var latestDetailPdfFilesListRecyclerAdapter: PdfAdapter
    /**
     * Created empty in bindViews, then appended to from the first data item's pdfs before
     * setupPdfList builds the adapter over it.
     */
    private lateinit var arrayListPdfFiles: ArrayList<ExploreAllItemsResponseDataObject.Pdf>
    /**
     * One instance is shared by the GIF and its backdrop in hideProgress; the listener set in
     * setupScrollListener hides both when it ends.
     */
    private var fadeOutAnimation: Animation? = null
    private lateinit var textviewNoDataFound: TextView
    private lateinit var textviewPageBack: TextView
    /**
     * Created in bindViews; the session-expired dialog uses it to clear stored users.
     */
    private var sessionManager: UserDatabaseHelper? = null
    private val presenter = LatestDetailPresenter()
    /**
     * Filled from the "latest_id" argument in onViewCreated and passed to
     * presenter.loadLatestDetail.
     */
    private var latestId = ""
    private var scrollView: ParallaxScollListView? = null
    /**
     * ColorDrawables whose alpha updateToolbarAlpha changes on every scroll; setupBackgrounds must
     * run before the first scroll event.
     */
    private var backgroundPrimary: Drawable? = null
    private var backgroundAccent: Drawable? = null
    private var progressGif: GifView? = null
    private var progressView: View? = null
    private var parallaxImage: ImageView? = null
    /**
     * Screen height divided by 2560, used to scale the scroll thresholds of the toolbar fade.
     */
    private var scaleFactor = 0f
    /**
     * Stays null if the host does not implement OnSlotSelectedListener, and the !! calls in
     * onViewCreated and onDetach then throw.
     */
    private var fragmentHost: OnSlotSelectedListener? = null
    private lateinit var arrayListGallery: ArrayList<ProgrammeDetailResponseDataObject.ProductGallery>
    private lateinit var recyclerViewGallery: RecyclerView
    private lateinit var latestDetailGalleryRecyclerAdapter: ProductListingAdapter
    private lateinit var rlGallery: RelativeLayout

    //</editor-fold>

    //<editor-fold desc="LifeCycle">

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        // The fragment arguments must contain a non-null "latest_id" string, or these !! calls
        // throw.
        latestId = arguments!!.getString("latest_id")!!

        // The status bar is transparent while this screen is shown; onDetach sets it back to
        // colorThemeFifteen.
        fragmentHost!!.requestStatusBarColor(R.color.colorTransparent)
        bindViews(view)
        setupPresenter()
        setupBackgrounds()
        calculateScaleFactor()
        setupScrollListener()
    }

    override fun onClick(v: View?) {
        // Only the back label is registered for clicks, via setupPresenter.
        when (v) {
            textviewPageBack ->
                activity!!.onBackPressed()
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?,
                              savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_latest_details, container, false)
    }

    override fun onDestroyView() {
        super.onDestroyView()
        releaseViews()
    }

    override fun onDetach() {
        super.onDetach()
        fragmentHost!!.requestStatusBarColor(R.color.colorThemeFifteen)
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        try {
            fragmentHost = context as OnSlotSelectedListener
        } catch (e: ClassCastException) {
            // Host does not implement the listener; keep the previous value
        }
    }
    //</editor-fold>

    //<editor-fold desc="Methods">

    fun newInstance(): LatestDetailFragment {
        // Returns a fragment with no arguments; the caller must add "latest_id" before it reaches
        // onViewCreated.
        return LatestDetailFragment()
    }

    fun calculateScaleFactor() {
        val windowManager = (activity as Activity).windowManager
        val display = windowManager.defaultDisplay

        val size = Point()
        display.getSize(size)

        // Screen height relative to a 2560px reference height
        scaleFactor = size.y / 2560f
    }

    private fun hideLayout(layoutHide: RelativeLayout) {
        layoutHide.visibility = View.GONE
    }

    fun setupPdfList() {
        // Built only when the item has PDFs, over the list already filled in showLatestDetail.
        latestDetailPdfFilesListRecyclerAdapter = PdfAdapter(activity!!, arrayListPdfFiles, recyclerViewPdfFiles)
        val mLayoutManager = LinearLayoutManager(activity)
        mLayoutManager.setOrientation(RecyclerView.VERTICAL)
        recyclerViewPdfFiles.layoutManager = mLayoutManager
        recyclerViewPdfFiles.adapter = latestDetailPdfFilesListRecyclerAdapter
    }

    fun setupPresenter() {
        presenter.attachView(this)
        textviewPageBack.setOnClickListener(this)
    }

    fun bindViews(view: View) {
        textviewCategory = view.findViewById(R.id.latest_detail_category_textView)
        textviewTitle = view.findViewById(R.id.latest_detail_title_textView)
        textviewDate = view.findViewById(R.id.latest_detail_date_textView)
        textviewDescription = view.findViewById(R.id.latest_detail_brief_description_textView)
        // Lets links in the HTML description set in showLatestDetail respond to taps.
        textviewDescription.movementMethod = LinkMovementMethod.getInstance()
        imageviewHeader = view.findViewById(R.id.latest_details_imageview)
        scrollView = view.findViewById(R.id.latest_detail_scrollview)
        rlToolbar = view.findViewById(R.id.toolbar_relativelayout)
        // Uses the same id as imageviewHeader, so the parallax target is the header image.
        parallaxImage = view.findViewById(R.id.latest_details_imageview)
        recyclerViewPdfFiles = view.findViewById(R.id.latest_detail_pdf_files_recycler_view)
        arrayListPdfFiles = ArrayList()
        progressGif = view.findViewById(R.id.latest_detail_progress_bar)
        progressView = view.findViewById(R.id.latest_detail_progress_view)
        fadeOutAnimation = AnimationUtils.loadAnimation(activity, R.anim.fade_out)
        textviewNoDataFound = view.findViewById(R.id.latest_detail_no_data_textView)
        textviewPageBack = view.findViewById(R.id.supporters_toolbar_back)
        // The back label starts transparent; updateToolbarAlpha fades it in with the primary color
        // as the user scrolls.
        textviewPageBack.setTextColor(ContextCompat.getColor(activity!!,R.color.colorTransparent))

        arrayListGallery = ArrayList()
        recyclerViewGallery = view.findViewById(R.id.latest_detail_gallery_recycler_view)
        rlGallery = view.findViewById(R.id.latest_detail_gallery_relativelayout)

        // Kept in a field because showSessionExpiredDialog later needs it.
        sessionManager = UserDatabaseHelper(activity!!)
        var token: String? = null

        if(sessionManager!!.getUserToken() != null) {
            token = sessionManager!!.getUserToken().toString()
        }
    }

    fun setupBackgrounds() {
        // Each immediately invoked lambda gets a ColorDrawable from a throwaway View's
        // setBackgroundColor; updateToolbarAlpha relies on this type when it casts.
        backgroundAccent = {
            val view = View(activity)
            view.setBackgroundColor(ContextCompat.getColor(activity!!,R.color.colorAccent))
            view.background
        } ()

        backgroundPrimary = {
            val view = View(activity)
            view.setBackgroundColor(ContextCompat.getColor(activity!!,R.color.colorPrimary))
            view.background
        } ()

        ContextCompat.getColor(activity!!,R.color.colorTransparent)

        ContextCompat.getColor(activity!!,R.color.colorAccent)
    }

    fun setupScrollListener() {
        try {
            // The parallax scroll view zooms the header image given here, with a ratio of 2.0.
            scrollView!!.setZoomRatio(2.0)
            scrollView!!.setParallaxImageView(parallaxImage)

            // Must be set before hideProgress runs; when the fade-out ends it hides and pauses the
            // GIF and hides its backdrop.
            fadeOutAnimation!!.setAnimationListener(object : Animation.AnimationListener {
                override fun onAnimationStart(animation: Animation) {}

                override fun onAnimationEnd(animation: Animation) {
                    progressGif!!.visibility = View.INVISIBLE
                    progressGif!!.pause()
                    progressView!!.visibility = View.INVISIBLE
                }

                override fun onAnimationRepeat(animation: Animation) {}
            })

            // Offline, nothing is requested and the backdrop shows the no-internet message
            // instead.
            if (isNetworkConnected(activity)) {
                presenter.loadLatestDetail(latestId)
                // View.OnScrollChangeListener exists only from API 23; older devices read scrollY
                // from a ViewTreeObserver scroll callback.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    scrollView!!.setOnScrollChangeListener(object : View.OnScrollChangeListener {
                        override fun onScrollChange(view: View?, scrollX: Int, scrollY: Int, oldScrollX: Int, oldScrollY: Int) {
                            // Alpha is 0 up to 300*scaleFactor, then rises linearly to 1 across
                            // 350*scaleFactor. At scaleFactor 0.75 and scrollY 356.25 it is
                            // (356.25-225)/262.5 = 0.5, and the arrow is tinted primary instead of
                            // white.
                            val alpha = if (scrollY > scaleFactor * 300) {
                                val mDrawable = resources.getDrawable(R.mipmap.ic_left_arrow_white)
                                mDrawable.setColorFilter(ContextCompat.getColor(activity!!,R.color.colorPrimary), PorterDuff.Mode.SRC_IN);
                                textviewPageBack.setCompoundDrawablesWithIntrinsicBounds(mDrawable, null, null, null)
                                Math.min(Math.max(scrollY - (scaleFactor * 300), 0f),scaleFactor * 350f) / (scaleFactor * 350)
                            } else {
                                val mDrawable = resources.getDrawable(R.mipmap.ic_left_arrow_white)
                                mDrawable.setColorFilter(ContextCompat.getColor(activity!!,R.color.colorWhite), PorterDuff.Mode.SRC_IN);
                                textviewPageBack.setCompoundDrawablesWithIntrinsicBounds(mDrawable, null, null, null)
                                0f
                            }

                            updateToolbarAlpha(alpha)
                        }

                    })
                } else {
                    scrollView!!.viewTreeObserver.addOnScrollChangedListener(object : ViewTreeObserver.OnScrollChangedListener {

                        override fun onScrollChanged() {
                            try {

                                scrollView!!.scrollX
                                val y = scrollView!!.scrollY.toFloat()

                                // Same threshold, ramp and arrow tint as the API 23+ branch, but
                                // computed from the scroll view's current scrollY.
                                val alpha = if (y > scaleFactor * 300) {
                                    val mDrawable = resources.getDrawable(R.mipmap.ic_left_arrow_white)
                                    mDrawable.setColorFilter(ContextCompat.getColor(activity!!,R.color.colorPrimary), PorterDuff.Mode.SRC_IN);
                                    textviewPageBack.setCompoundDrawablesWithIntrinsicBounds(mDrawable, null, null, null)
                                    Math.min(Math.max(y - (scaleFactor * 300), 0f),scaleFactor * 350f) / (scaleFactor * 350)
                                } else {
                                    val mDrawable = resources.getDrawable(R.mipmap.ic_left_arrow_white)
                                    mDrawable.setColorFilter(ContextCompat.getColor(activity!!,R.color.colorWhite), PorterDuff.Mode.SRC_IN);
                                    textviewPageBack.setCompoundDrawablesWithIntrinsicBounds(mDrawable, null, null, null)
                                    0f
                                }
                                updateToolbarAlpha(alpha)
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
                    })
                }
            } else {
                val stringError = getString(R.string.no_internet)
                hideProgressWithMessage(stringError)
            }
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

    fun updateToolbarAlpha(alpha: Float) {
        // Maps 0..1 onto 0..255; an alpha of 0.5 gives 127 after truncation.
        val newAlpha = (alpha * 255).toInt()

        backgroundAccent!!.alpha = newAlpha
        backgroundPrimary!!.alpha = newAlpha

        // ColorDrawable.getColor returns the color with the drawable's alpha applied, so the
        // toolbar and back label take the faded accent and primary colors.
        rlToolbar.setBackgroundColor((backgroundAccent as ColorDrawable).color)
        textviewPageBack.setTextColor((backgroundPrimary as ColorDrawable).color)
    }

    fun showSessionExpiredDialog() {
        // Blocks the screen until the user chooses to log in again.
        val dialog = Dialog(activity!!)
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        dialog.setContentView(R.layout.dialog_error)
        // Back and outside taps cannot close it; only the login button leaves.
        dialog.setCancelable(false)
        val loginButton = dialog.findViewById<Button>(R.id.login_button)

        loginButton.setOnClickListener{
            dialog.dismiss()
            // Stored users are cleared before LoginActivity starts, so the login screen begins
            // with no saved session.
            sessionManager!!.clearUsers()

            val intent = Intent(activity, LoginActivity::class.java)
            intent.putExtra("tag", "confirmEmail")
            startActivity(intent)
            // Ends the host activity so back navigation cannot return to this screen.
            activity!!.finish()
        }

        dialog.show()
    }

    //</editor-fold>

    //<editor-fold desc="Interface related methods">

    override fun showProgress() {
        progressGif!!.visibility = View.VISIBLE
        // The loader GIF resource is set each time before play starts.
        progressGif!!.gifResource = R.raw.p_loader
        progressGif!!.gifResource
        progressGif!!.play()
        progressView!!.visibility = View.VISIBLE
        textviewNoDataFound.visibility = View.GONE
    }

    override fun showLatestDetail(body: LatestResponseDataObject?) {
        // Body must be non-null; success selects between filling the content and handling errors.
        if (body!!.success) {
            // A null data list returns without changing the progress or message views.
            if (body.data == null) return

            if (body.data!!.size != 0) {
                // Only the first element of data is shown; the title also becomes the back label
                // text.
                textviewTitle.text = body.data!![0].title
                textviewPageBack.text = body.data!![0].title
                textviewCategory.text = body.data!![0].categoryType
                textviewDescription.linksClickable = true
                val descriptionHtml = body.data!![0].description
                // The description is parsed as HTML by SafeURLSpan.parseSafeHtml and trimmed of
                // surrounding whitespace.
                textviewDescription.text = SafeURLSpan.parseSafeHtml(descriptionHtml).trim()
                val startDate = body.data!![0].startDate
                // Converts startDate from the yyyy-MM-dd HH:mm:ss pattern into the dd MMM, yyyy
                // pattern.
                textviewDate.text = reformatDate(startDate,"yyyy-MM-dd HH:mm:ss","dd MMM, yyyy")

                if (body.data!![0].headerImageUrl != "") {
                    // Glide loads the header image with a 300 ms cross-fade.
                    Glide.with(activity!!).load(body.data!![0].headerImageUrl).transition(com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions.withCrossFade(300)).into(imageviewHeader)
                }

                if (body.data!![0].pdfs.size != 0) {
                    // Appended to the list that setupPdfList hands to the adapter, so the list is
                    // filled before the adapter is built.
                    arrayListPdfFiles.addAll(body.data!![0].pdfs)
                    setupPdfList()
                }

                // Gallery items go into a horizontal list; when none are present the whole gallery
                // section is removed from layout.
                if (body.data!![0].productGallery != null && body.data!![0].productGallery!!.size != 0) {
                    arrayListGallery.addAll(body.data!![0].productGallery!!)
                    latestDetailGalleryRecyclerAdapter = ProductListingAdapter(activity!!, arrayListGallery, recyclerViewGallery)
                    val mLayoutManager = LinearLayoutManager(activity)
                    mLayoutManager.setOrientation(LinearLayoutManager.HORIZONTAL)
                    recyclerViewGallery.layoutManager = mLayoutManager
                    recyclerViewGallery.adapter = latestDetailGalleryRecyclerAdapter
                } else {
                    hideLayout(rlGallery)
                }

                // Fades out the loader only after every view is filled.
                hideProgress()
            } else {
                val stringError = getString(R.string.no_news)
                hideProgressWithMessage( stringError)
            }
        } else {
            // Only the first error string is compared, and these three values open the login
            // dialog instead of a message.
            if (body.errors[0] == "The JWT string must have two dots" || body.errors[0] == "Authentication Failed" || body.errors[0] == "User does not exists anymore") {
                showSessionExpiredDialog()
                return
            }

            // Any other failure shows the no-data-found message.
            val stringError = getString(R.string.no_data_found)
            hideProgressWithMessage(stringError)
        }
    }

    override fun hideProgressWithMessage(stringError: String) {
        progressGif!!.pause()
        progressGif!!.visibility = View.GONE
        // The backdrop stays visible behind the message while the GIF is removed.
        progressView!!.visibility = View.VISIBLE
        textviewNoDataFound.visibility = View.VISIBLE
        textviewNoDataFound.text = stringError
    }

    override fun hideProgress() {
        // Starting one animation on both views lets its single end listener hide them together.
        progressGif!!.startAnimation(fadeOutAnimation)
        progressView!!.startAnimation(fadeOutAnimation)
    }

    override fun releaseViews() {
        viewCache?.clear()
    }

    //</editor-fold>
}
