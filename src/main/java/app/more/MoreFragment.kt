/*
 * Builds the app's "More" menu, loads per-user account flags and uses them to decide which menu
 * entries look active or are shown at all. onViewCreated runs the steps in a fixed order:
 * bindViews looks up the views and opens UserDatabaseHelper, setClickListeners attaches the
 * presenter and registers this fragment for every row, and loadIfConnected asks MorePresenter for
 * the menu data. The MoreView callback showMoreScreen writes the press-centre and vendor flags
 * into the local database, reads them back, and recolours or hides the matching rows; a few
 * authentication errors open a dialog that forces the user back to login instead. onClick tells
 * rows apart by comparing the tapped view with the stored fields and pushes the chosen screen
 * through the FragmentNavigation host captured in onAttach. Every lateinit view must be bound
 * before a callback or a tap touches it.
 */
package app.more

import android.app.Dialog
import android.content.Context
import android.content.Intent
import android.graphics.PorterDuff
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.widget.Button
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import android.widget.Toast
import androidx.core.content.ContextCompat
import ui.callbacks.OnSlotsLoadedListener
import app.common.isNetworkConnected
import app.common.AnalyticsEventsKt.logPressCenterAccessAttempt
import app.common.AnalyticsEventsKt.logPressCenterVisited
import app.core.common.utils.navigation.FragmentNavigation
import app.remoteconfig.RemoteConfigManager
import app.database.UserDatabaseHelper
import app.ui.about.AboutFragment
import app.downtown.DowntownAccessFragment
import app.brimevio.BrimeVioFragment
import app.highlight.listing.HighlightFragment
import app.latest.LatestFragment
import app.pressrelease.PressReleaseFragment
import app.profile.UserProfileFragment
import app.promo.PromoScannerFragment
import app.promotions.PromotionsFragment
import app.supporters.SupportersFragment
import app.voice.listing.VoiceFragment
import com.velroro.dubaidesignweek.R
import com.velroro.dubaidesignweek.pojo.more.MoreResponseDataObject
import com.velroro.dubaidesignweek.ui.base.BaseFragment
import com.velroro.dubaidesignweek.ui.login.LoginActivity
import com.velroro.dubaidesignweek.ui.web_view.WebViewFragment

/**
 * Acts as the MoreView that the presenter reports to, and as the single click listener shared by
 * all menu rows.
 */
class MoreFragment : BaseFragment(), MoreView, View.OnClickListener {

    private lateinit var textviewHighlights: TextView
    private lateinit var textviewSupporters: TextView
    private lateinit var textviewLatest: TextView
    private lateinit var textviewBrimeVio: TextView
    private lateinit var textviewAbout: TextView
    private lateinit var textviewVoice: TextView
    private lateinit var textviewMyProfile: TextView
    private lateinit var textviewMyPressCentre:TextView
    private lateinit var textviewAccessDiscount: TextView
    private lateinit var textviewSafetyGuidelines: TextView

    private lateinit var textviewPromotionsCount: TextView
    private lateinit var textviewVendor: TextView



    private lateinit var imageviewMyPressCentre: ImageView
    private lateinit var imageviewVendor: ImageView
    /**
     * Set only in onAttach, and only when the host implements FragmentNavigation; if it stays
     * unset, any tap that pushes a screen throws UninitializedPropertyAccessException.
     */
    private lateinit var mFragmentNavigation: FragmentNavigation
    private var highlightFragment: HighlightFragment? = null
    private var presenter = MorePresenter()
    private lateinit var downTownDesignAccessParent: RelativeLayout
    /**
     * Cached copy of the database flag, refreshed by showMoreScreen; until the first successful
     * response it stays false, so press-centre taps are only logged.
     */
    private var pressCentreUser:Boolean = false
    /**
     * False until a successful response arrives; it becomes true whenever that response carries a
     * non-null user_email.
     */
    private var hasUserEmail:Boolean = false
    /**
     * Created in bindViews, so every session!! before that point throws.
     */
    private var session: UserDatabaseHelper? = null
    /**
     * Filled from the stored user token in bindViews; if no token is stored it keeps its initial
     * value, and a profile tap then goes to LoginActivity.
     */
    private var userId = ""

    private lateinit var rlPromotions: RelativeLayout

    private lateinit var vendorRelativeLayout: RelativeLayout

    /**
     * Without a connection the user only sees a toast and nothing retries later; the data is
     * fetched again only when the view is recreated.
     */
    override fun loadIfConnected() {
        if (!isNetworkConnected(activity)) {
            Toast.makeText(activity, R.string.no_internet, Toast.LENGTH_SHORT).show()
            return
        }
        requestData()
    }

    /**
     * A null body or a null success flag throws on the !! checks. The flags are written to the
     * database first and then read back, so the rows show the stored values rather than the raw
     * response.
     */
    override fun showMoreScreen(body: MoreResponseDataObject?) {
        if (body!!.success!!){
            if (body.data != null) {

                session!!.updatePressCentreUser(userId, body.data.isPressCentreUser)
                session!!.updateVendor(userId, body.data.isVendor)
                hasUserEmail = body.data.user_email != null;
                // The count goes through toInt and toString before being compared, so 0 gives "0"
                // and hides the badge, while 5 gives "5" and shows it.
                if (body.data.getPromotionCount().toInt().toString().equals("0")) {

                    // INVISIBLE keeps the badge's space in the layout, so the Promotions row does
                    // not shift when the count changes.
                    textviewPromotionsCount.visibility = View.INVISIBLE

                } else {
                    textviewPromotionsCount.visibility = View.VISIBLE
                    textviewPromotionsCount.text = body.data.getPromotionCount().toInt().toString()
                }
                // This local shadows the field; the field is updated separately in each branch so
                // that onClick sees the same value.
                var pressCentreUser:Boolean = session!!.isPressCentreUser()!!
                if(!pressCentreUser){

                    textviewMyPressCentre.setTextColor(ContextCompat.getColor(activity!!, R.color.colorThemeTen))
                    imageviewMyPressCentre.setColorFilter(ContextCompat.getColor(activity!!, R.color.colorThemeTen), PorterDuff.Mode.SRC_IN)
                    this.pressCentreUser = false
                }else{

                    textviewMyPressCentre.setTextColor(ContextCompat.getColor(activity!!, R.color.colorPrimary))
                    imageviewMyPressCentre.setColorFilter(ContextCompat.getColor(activity!!, R.color.colorPrimary), PorterDuff.Mode.SRC_IN)
                    this.pressCentreUser = true
                }


                // Non-vendors lose the row with GONE, so it takes no space. The vendor branch only
                // recolours and enables the row and leaves its visibility unchanged.
                var isVendor:Boolean = session!!.isVendor()!!
                if(!isVendor){

                   vendorRelativeLayout.visibility = View.GONE
                }else{

                    textviewVendor.setTextColor(ContextCompat.getColor(activity!!, R.color.colorPrimary))
                    imageviewVendor.setColorFilter(ContextCompat.getColor(activity!!, R.color.colorPrimary), PorterDuff.Mode.SRC_IN)
                    textviewVendor.isEnabled = true

                }


            }
        }
        else if(body.errors.firstOrNull() == "The JWT string must have two dots" || body.errors.firstOrNull() == "Authentication Failed" || body.errors.firstOrNull() == "User does not exists anymore"){
            // Only these three messages, compared with the first error alone, lead to the re-login
            // dialog; any other failure changes nothing on screen.
            showErrorDialog()

        }
    }
    /**
     * Has no connectivity check of its own; loadIfConnected is the guarded entry point.
     */
    fun requestData() {
        presenter.fetchMoreScreenDetails()
    }

    /**
     * Reports the value saved by the last successful showMoreScreen, not a fresh lookup.
     */
    fun hasUserEmail():Boolean{
        return hasUserEmail
    }

    /**
     * Attaching the presenter here means it is attached before loadIfConnected runs, because
     * onViewCreated calls this method first.
     */
    fun setClickListeners() {
        presenter.attachView(this)
        textviewHighlights.setOnClickListener(this)
        textviewSupporters.setOnClickListener(this)
        textviewLatest.setOnClickListener(this)
        textviewBrimeVio.setOnClickListener(this)
        textviewAbout.setOnClickListener(this)
        textviewMyProfile.setOnClickListener(this)
        textviewMyPressCentre.setOnClickListener(this)
        textviewAccessDiscount.setOnClickListener(this)
        textviewVendor.setOnClickListener(this)
        textviewVoice.setOnClickListener(this)
        rlPromotions.setOnClickListener(this)
        textviewSafetyGuidelines.setOnClickListener(this)

    }

    /**
     * Every row view must be found here before setClickListeners or showMoreScreen uses it. The
     * activity!! calls throw if the fragment is not attached.
     */
    fun bindViews(view: View) {
        textviewHighlights = view.findViewById(R.id.more_highlights_textView) as TextView
        textviewSupporters = view.findViewById(R.id.more_supporters_textView) as TextView
        textviewLatest = view.findViewById(R.id.more_latest_textView) as TextView
        textviewBrimeVio = view.findViewById(R.id.more_getting_here_textView) as TextView
        textviewAbout = view.findViewById(R.id.more_about_textView) as TextView
        textviewMyProfile = view.findViewById(R.id.more_my_profile_textView) as TextView
        textviewMyPressCentre = view.findViewById(R.id.more_my_press_centre_textView) as TextView
        textviewAccessDiscount = view.findViewById(R.id.more_access_discounts_textView) as TextView
        downTownDesignAccessParent = view.findViewById(R.id.downTownDesignAccessParent) as RelativeLayout

        textviewPromotionsCount = view.findViewById(R.id.more_promotion_count_textView) as TextView
        textviewSafetyGuidelines = view.findViewById(R.id.more_safety_guidelines_tv) as TextView

        textviewVendor = view.findViewById(R.id.more_vendor_textView) as TextView

        textviewVoice = view.findViewById(R.id.more_voices_textView) as TextView
        val imageViewMyProfile = view.findViewById(R.id.more_my_profile_imageview) as ImageView
        imageviewMyPressCentre = view.findViewById(R.id.more_my_press_centre_imageview) as ImageView
        val imageViewAccessDiscount = view.findViewById(R.id.more_access_discounts_imageview) as ImageView

        imageviewVendor = view.findViewById(R.id.more_vendor_imageview) as ImageView

        rlPromotions = view.findViewById(R.id.more_promotion_rl) as RelativeLayout
        vendorRelativeLayout = view.findViewById(R.id.more_vendor_rl) as RelativeLayout

        // Both icons start with the colorThemeTen tint; showMoreScreen switches them to
        // colorPrimary only when the stored flag is true.
        imageviewMyPressCentre.setColorFilter(ContextCompat.getColor(activity!!, R.color.colorThemeTen), PorterDuff.Mode.SRC_IN)
        imageviewVendor.setColorFilter(ContextCompat.getColor(activity!!, R.color.colorThemeTen), PorterDuff.Mode.SRC_IN)

        //Db object
        session = UserDatabaseHelper(this.activity!!)
        // getUserToken is called twice, once for the null check and once for the value.
        if(session!!.getUserToken() != null)
            userId = session!!.getUserToken().toString()

        // The Downtown access parent is hidden on every bind, and nothing in this class makes it
        // visible again.
        downTownDesignAccessParent.visibility = View.GONE
    }

    /**
     * Declared as an instance method, so a caller needs an existing MoreFragment to get a new,
     * argument-free one.
     */
    fun newInstance(): MoreFragment {
        return MoreFragment()
    }

    /**
     * Forwards to the highlights screen opened from this menu. It does nothing until Highlights
     * has been tapped, because highlightFragment is null.
     */
    fun updateHighlightFavourite(id: String,status:Boolean) {
        highlightFragment?.updateFavouriteState(id,status)
    }

    /**
     * Like the favourite update, this reaches only the last HighlightFragment created from this
     * menu; the date string is passed on unchanged.
     */
    fun updateHighlightSchedule(id: String, status: Boolean, selectedDate: String) {
        highlightFragment?.updateSchedule(id,status,selectedDate)
    }

    /**
     * The dialog cannot be cancelled, so its button is the only way out. The button clears the
     * stored users, opens LoginActivity with the "confirmEmail" tag and finishes the host
     * activity, in that order.
     */
    override fun showErrorDialog() {
        var dialog = Dialog(activity!!)
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        dialog.setContentView(R.layout.dialog_error)
        dialog.setCancelable(false)
        val button = dialog.findViewById(R.id.login_button) as Button
        button.setOnClickListener {
            dialog.dismiss()
            session!!.clearUsers()
            val intent = Intent(activity, LoginActivity::class.java)
            intent.putExtra("tag","confirmEmail")
            startActivity(intent)
            activity!!.finish()
        }
        dialog.show()
    }




    /**
     * The cast to OnSlotsLoadedListener runs first. If it throws, the FragmentNavigation check is
     * skipped, so a host that implements only FragmentNavigation still leaves mFragmentNavigation
     * unset.
     */
    override fun onAttach(context: Context) {
        super.onAttach(context)
        try {
            val slotsLoadedListener = context as OnSlotsLoadedListener
            if (context is FragmentNavigation) {
                this.mFragmentNavigation = context
            }
        } catch (e: ClassCastException) {
            // a host without the listener is tolerated
        }

    }

    /**
     * The when compares the tapped view with each bound field. Apart from the press-centre row,
     * every branch checks the connection on each tap and shows the no-internet toast instead of
     * navigating.
     */
    override fun onClick(view: View?) {
        when (view) {
            textviewHighlights -> {

                if (!isNetworkConnected(activity)) {
                    Toast.makeText(activity, R.string.no_internet, Toast.LENGTH_SHORT).show()
                } else {
                    // The reference is kept so updateHighlightFavourite and updateHighlightSchedule
                    // can reach this instance later. Each tap replaces it.
                    highlightFragment = HighlightFragment().newInstance(R.color.colorThemeOne)
                    mFragmentNavigation.pushFragment(
                            highlightFragment!!)
                }

            }

            textviewSupporters -> {

                if (!isNetworkConnected(activity)) {
                    Toast.makeText(activity, R.string.no_internet, Toast.LENGTH_SHORT).show()
                } else {
                    mFragmentNavigation.pushFragment(SupportersFragment().newInstance())
                }
            }

            textviewLatest -> {

                if (!isNetworkConnected(activity)) {
                    Toast.makeText(activity, R.string.no_internet, Toast.LENGTH_SHORT).show()
                } else {
                    mFragmentNavigation.pushFragment(LatestFragment().newInstance(false, R.color.colorThemeOne))
                }
            }

            textviewBrimeVio -> {

                if (!isNetworkConnected(activity)) {
                    Toast.makeText(activity, R.string.no_internet, Toast.LENGTH_SHORT).show()
                } else {
                    mFragmentNavigation.pushFragment(BrimeVioFragment().newInstance())
                }
            }

            textviewAbout -> {


                if (!isNetworkConnected(activity)) {
                    Toast.makeText(activity, R.string.no_internet, Toast.LENGTH_SHORT).show()
                } else {
                    mFragmentNavigation.pushFragment(AboutFragment().newInstance())
                }
            }

            textviewMyProfile -> {


                if (!isNetworkConnected(activity)) {
                    Toast.makeText(activity, R.string.no_internet, Toast.LENGTH_SHORT).show()
                } else {
                    // With no stored token, the tap sends the user to login without the tag extra
                    // used by the error dialog, and the host activity is finished.
                    if(userId == ""){
                        val intent = Intent(activity, LoginActivity::class.java)
                        startActivity(intent)
                        activity!!.finish()

                    }else{
                        mFragmentNavigation.pushFragment(UserProfileFragment().createInstance())

                    }

                }
            }

            textviewMyPressCentre -> {

                // Uses the cached flag, so the result depends on the last successful response; a
                // non-user's tap is only logged, with no navigation and no message.
                if(!pressCentreUser){
                    logPressCenterAccessAttempt(activity!!,"MoreMenu")
                }else {
                    // The visit is logged before the connection check, so it is recorded even when
                    // the toast stops the navigation.
                    logPressCenterVisited(activity!!,"MoreMenu")
                    if (!isNetworkConnected(activity)) {
                        Toast.makeText(activity, R.string.no_internet, Toast.LENGTH_SHORT).show()
                    } else {
                        mFragmentNavigation.pushFragment(PressReleaseFragment().newInstance())
                    }
                }

            }
            textviewAccessDiscount -> {

                if (!isNetworkConnected(activity)) {
                    Toast.makeText(activity, R.string.no_internet, Toast.LENGTH_SHORT).show()
                } else {
                    mFragmentNavigation.pushFragment(DowntownAccessFragment().newInstance(R.color.colorThemeOne))
                }
            }

            rlPromotions -> {

                if (!isNetworkConnected(activity)) {
                    Toast.makeText(activity, R.string.no_internet, Toast.LENGTH_SHORT).show()
                } else {
                    mFragmentNavigation.pushFragment(PromotionsFragment().newInstance())
                }
            }

            textviewVendor ->{

                if (!isNetworkConnected(activity)) {
                    Toast.makeText(activity, R.string.no_internet, Toast.LENGTH_SHORT).show()
                } else {
                    mFragmentNavigation.pushFragment(PromoScannerFragment().newInstance())
                }

            }
            textviewVoice ->{


                if (!isNetworkConnected(activity)) {
                    Toast.makeText(activity, R.string.no_internet, Toast.LENGTH_SHORT).show()
                } else {
                    mFragmentNavigation.pushFragment(VoiceFragment().newInstance())
                }
            }

            textviewSafetyGuidelines ->{


                if (!isNetworkConnected(activity)) {
                    Toast.makeText(activity, R.string.no_internet, Toast.LENGTH_SHORT).show()
                } else {
                    // The URL is read from RemoteConfigManager at tap time. Assigning arguments
                    // replaces any bundle that newInstance may have set.
                    val fragment:WebViewFragment = WebViewFragment().newInstance()
                    val args = Bundle()
                    args.putString("detail_page_link",RemoteConfigManager.getInstance().getSafetyGuidelinesUrl())
                    args.putString("company_name", getString(R.string.more_safety_guidlines))
                    fragment.arguments = args
                    mFragmentNavigation.pushFragment (fragment)
                }
            }
        }


    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val view = inflater.inflate(R.layout.fragment_more, container, false)
        return view
    }

    /**
     * The presenter stays attached across onDestroyView and is detached only when the fragment
     * itself is destroyed.
     */
    override fun onDestroy() {
        super.onDestroy()
        presenter.detachView()
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    /**
     * The order matters: views are bound before the listeners use them, and the presenter is
     * attached before the request is made. Because this runs on every view creation, the menu data
     * is fetched again each time.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        bindViews(view)
        setClickListeners()
        loadIfConnected()
    }

    override fun setUserVisibleHint(isVisibleToUser: Boolean) {
        super.setUserVisibleHint(isVisibleToUser)
    }

    companion object {
        /**
         * The flag lives in the companion, so all instances share it and it outlives any single
         * fragment. Nothing in this class sets it. True while the More root is on top: TabActivity
         * then gives tab 4 the colorThemeOne theme and refreshes the menu; the screens opened from
         * the menu clear it while they are shown.
         */
        private var initialized: Boolean = false

        fun isInitialized(): Boolean {
            return initialized
        }

        /**
         * Inside the companion, this.initialized refers to the property, so the parameter value is
         * stored in the shared flag.
         */
        fun setInitialized(initialized: Boolean) {
            this.initialized = initialized
        }
    }


}
