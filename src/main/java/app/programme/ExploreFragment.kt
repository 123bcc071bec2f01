/*
 * Drives the explore home screen. One combined request fills four horizontal lists, a single
 * featured programme card and up to three sponsor slots, and each list then pages in more items as
 * the user scrolls it sideways to its end. The fragment is the view for ProgrammePresenter: it
 * sends load and favourite calls, and the presenter answers through the show and favourite
 * callbacks, which append to the backing lists and notify the adapters. onViewCreated fixes the
 * order of work: bind views, attach the presenter, send the first load, install the favourite and
 * refresh listeners, then route any push-notification payload. Per-list page counters and loading
 * flags are shared by the scroll listener and the callbacks, and favourite changes are passed to
 * other screens through the host's result listener.
 */
package app.programme

import android.app.Dialog
import android.content.Context
import android.content.Intent
import android.content.SharedPreferences
import android.graphics.PorterDuff
import android.os.Bundle
import android.os.Handler
import android.os.SystemClock
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.view.animation.Animation
import android.view.animation.AnimationUtils
import android.widget.Button
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import android.widget.Toast

import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.recyclerview.widget.SimpleItemAnimator

import com.bumptech.glide.Glide
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions
import com.cunoraz.gifview.library.GifView
import com.like.LikeButton
import com.like.OnLikeListener
import com.velroro.dubaidesignweek.R
import com.velroro.dubaidesignweek.pojo.latest.LatestResponseDataObject
import com.velroro.dubaidesignweek.pojo.programme.AllUpcomingProgrammesResponseDataObject
import com.velroro.dubaidesignweek.pojo.programme.ExploreAllItemsResponseDataObject
import com.velroro.dubaidesignweek.pojo.programme.HighlightResponseDataObject
import com.velroro.dubaidesignweek.pojo.programme.ProgrammeFavoriteResponseDataObject
import com.velroro.dubaidesignweek.pojo.programme.TopPicksItemsResponseDataObject
import com.velroro.dubaidesignweek.pojo.push_notification.PushNotificationObject
import com.velroro.dubaidesignweek.pojo.supporters.SupportersResponseDataObject
import com.velroro.dubaidesignweek.ui.base.BaseFragment
import com.velroro.dubaidesignweek.ui.login.LoginActivity
import com.velroro.dubaidesignweek.ui.web_view.WebViewFragment
import com.velroro.dubaidesignweek.utils.extras.SnappyRecyclerView
import com.velroro.dubaidesignweek.utils.swiperefresh.CustomSwipeRefreshLayout

import app.database.UserDatabaseHelper
import app.directions.ProgrammeDetailFragment
import app.explore.highlight.HighlightListAdapter
import app.explore.latest.LatestListAdapter
import app.explore.toppicks.TopPicksAdapter
import app.ui.explore.upcoming.UpcomingProgrammeAdapter
import app.highlight.listing.HighlightFragment
import app.latest.LatestFragment
import app.latest.detail.LatestDetailFragment
import ui.callbacks.OnLorlaTraResultListener
import ui.callbacks.OnSlotsLoadedListener
import app.common.isNetworkConnected
import app.common.AnalyticsEventsKt.logProgrammeDetailVisited
import app.common.AnalyticsEventsKt.logProgrammeFavourited
import app.core.common.utils.navigation.FragmentNavigation
import lorlatra.dialog.LorlaTraDialogManager
import app.common.reformatDate
import app.remoteconfig.RemoteConfigManager

/**
 * Serves as the presenter's view and as the single click listener for the "view all" labels, the
 * sponsor logos, the featured card and the plan-your-visit image. onClick tells these apart by
 * comparing the clicked view with the bound fields.
 */
class ExploreFragment : BaseFragment(), ProgrammeView, View.OnClickListener {
    /**
     * Both listeners come from the host activity in onAttach and stay null if the host does not
     * implement them. Each use asserts non-null.
     */
    private var slotsLoadedListener: OnSlotsLoadedListener? = null
    private var resultListener: OnLorlaTraResultListener? = null

    private lateinit var swipeRefreshLayout: CustomSwipeRefreshLayout
    /**
     * Created with the fragment. setupClickListeners attaches it to this view and onDestroy
     * detaches it, so the show and favourite callbacks below belong between those two points.
     */
    private var presenter: ProgrammePresenter = ProgrammePresenter()
    private lateinit var topPicksLayout: RelativeLayout
    private lateinit var upcomingLayout: RelativeLayout
    private lateinit var featuredLayout: RelativeLayout
    private lateinit var latestLayout: RelativeLayout

    /**
     * Handed to the top-picks adapter built in setupRecyclerViews. Paging appends to it and then
     * notifies that adapter. It is the only list created at construction; bindViews recreates the
     * other four.
     */
    private var topPicksList: ArrayList<ExploreAllItemsResponseDataObject.TopPick> = ArrayList()
    private lateinit var upcomingList: ArrayList<ExploreAllItemsResponseDataObject.UpcomingProgramme>
    private lateinit var highlightList: ArrayList<ExploreAllItemsResponseDataObject.Highlight>
    private lateinit var latestList: ArrayList<ExploreAllItemsResponseDataObject.Latest>
    /**
     * Only its first entry is ever read. The favourite listener, showFavorite and the
     * featured-card click all use index 0, so they assume showExploreAll has filled it.
     */
    private lateinit var dontMissTomorrowList: ArrayList<ExploreAllItemsResponseDataObject.DontMissTomorrow>

    /**
     * Index order matters. Entry 0 feeds the in-partnership slot, 1 the strategic-partner slot and
     * 2 the supported-by slot, both when showExploreAll binds them and when onClick opens a logo's
     * page.
     */
    private var sponsors: ArrayList<SupportersResponseDataObject.CommonObject> = ArrayList()
    private var sessionManager: UserDatabaseHelper? = null
    private lateinit var topPicksRecyclerView: SnappyRecyclerView
    private lateinit var upcomingRecyclerView: SnappyRecyclerView
    private lateinit var featuredRecyclerView: SnappyRecyclerView
    private lateinit var latestRecyclerView: SnappyRecyclerView

    private lateinit var topPicksAdapter: TopPicksAdapter
    private lateinit var upcomingAdapter: UpcomingProgrammeAdapter
    private lateinit var highlightAdapter: HighlightListAdapter
    private lateinit var latestAdapter: LatestListAdapter

    private lateinit var topPicksLayoutManager: LinearLayoutManager
    private lateinit var upcomingLayoutManager: LinearLayoutManager
    private lateinit var featuredLayoutManager: LinearLayoutManager
    private lateinit var latestLayoutManager: LinearLayoutManager

    /**
     * Set only when the highlights "view all" screen is pushed from onClick. updateHighlight and
     * updateSchedule forward to it.
     */
    private var highlightFragment: HighlightFragment? = null
    /**
     * One instance is created in setupRecyclerViews and shared by the top-picks, upcoming and
     * highlight adapters. updateProgrammeDetail forwards to it, and it is null until the first
     * successful load.
     */
    private var programmeDetailFragment: ProgrammeDetailFragment? = null
    /**
     * Assigned in onAttach only when the host implements FragmentNavigation. Every screen push in
     * this class reads it.
     */
    lateinit var fragmentNavigator: FragmentNavigation
    /**
     * Holds the stored user token as text, or stays empty when none is stored. It is read when the
     * top-picks adapter is built.
     */
    private var userId: String = ""

    /**
     * There is one flag per list. The scroll listener sets it when it sends a page request, and
     * the matching show callback clears it. Until then, further scrolling sends no request for
     * that list.
     */
    private var topPicksLoading: Boolean = false

    private var upcomingLoading: Boolean = false

    private var highlightLoading: Boolean = false

    private var latestLoading: Boolean = false

    private lateinit var topPicksViewAll: TextView
    private lateinit var upcomingViewAll: TextView
    private lateinit var highlightViewAll: TextView
    private lateinit var latestViewAll: TextView

    /**
     * Holds the next page to request for each list. loadExploreData resets all four to 1. A show
     * callback advances its counter only when the list holds at least ten items per page counted
     * so far.
     */
    private var topPicksPage: Int = 1
    private var upcomingPage: Int = 1
    private var highlightPage: Int = 1
    private var latestPage: Int = 1

    private lateinit var dontMissTomorrowLayout: RelativeLayout
    private lateinit var dontMissTomorrowImage: ImageView
    private lateinit var dontMissTomorrowCategory: TextView
    private lateinit var dontMissTomorrowDate: TextView
    private lateinit var dontMissTomorrowTitle: TextView
    private lateinit var dontMissTomorrowLocation: TextView
    private lateinit var dontMissTomorrowFavorite: LikeButton
    private lateinit var supportersLayout: RelativeLayout
    private lateinit var strategicPartnerImage: ImageView
    private lateinit var inPartnershipImage: ImageView
    private lateinit var supportedByImage: ImageView
    private lateinit var strategicPartnerText: TextView
    private lateinit var inPartnershipText: TextView
    private lateinit var supportedByText: TextView
    private lateinit var planYourVisitImage: ImageView

    /**
     * The gif loader sits over progressView, which covers the content while loading and stays as a
     * backdrop for noDataTextView when an error is shown.
     */
    private var loaderView: GifView? = null
    private var progressView: View? = null
    private lateinit var noDataTextView: TextView
    private var fadeOutAnimation: Animation? = null

    /**
     * A single timestamp is shared by the three sponsor logos, so opening one logo also blocks the
     * other two for the next second.
     */
    private var lastClickTime: Long = 0
    /**
     * Read from the "categorySwitch" argument in onViewCreated and routed to a detail screen once
     * the first load has started.
     */
    private var pushNotification: PushNotificationObject? = null

    private lateinit var versionPrefs: SharedPreferences

    override fun onAttach(context: Context) {
        super.onAttach(context)

        // The host must implement both OnSlotsLoadedListener and OnLorlaTraResultListener. If the
        // first cast fails, the second is not attempted and the exception is swallowed, so later
        // non-null assertions on either listener throw. fragmentNavigator is set only when the
        // host implements FragmentNavigation; otherwise any access throws
        // UninitializedPropertyAccessException.
        try {
            slotsLoadedListener = context as OnSlotsLoadedListener
            resultListener = context as OnLorlaTraResultListener
            if (context is FragmentNavigation) {
                fragmentNavigator = context
            }
        } catch (e: ClassCastException) {
            // the host does not implement the callbacks
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
    }

    /**
     * Called on an existing instance and returns a new fragment with no arguments. The receiver
     * itself is not used.
     */
    fun newInstance(): ExploreFragment {
        return ExploreFragment()
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        return inflater.inflate(R.layout.fragment_explore, container, false)
    }

    /**
     * Detaching here pairs with attachView in setupClickListeners.
     */
    override fun onDestroy() {
        super.onDestroy()
        presenter.detachView()
    }

    override fun onResume() {
        super.onResume()

        // The fetch result can arrive after the activity has started finishing or the fragment
        // has left it, and the check returns before any view is touched. The plan-your-visit
        // image is re-evaluated on every resume, not only at binding and on refresh.
        RemoteConfigManager.Companion.getInstance().fetch {
            if (activity?.isFinishing != false)
                return@fetch

            planYourVisitImage.visibility = if (LorlaTraDialogManager.INSTANCE.isLorlaTraAvailable()) View.VISIBLE else View.GONE
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {

        // A forwarded push notification is only read, not removed, from the arguments.
        if (arguments != null)
        {
            pushNotification = arguments!!.getParcelable("categorySwitch")
        }

        // Must follow nothing else, but bindViews has to run before setupClickListeners and
        // loadExploreData. Every lateinit view and list they touch is assigned there, and
        // setupClickListeners attaches the presenter before the first request is sent.
        setImmersiveMode()

        bindViews(view)

        setupClickListeners()

        // When offline, loadExploreData is skipped entirely, so the loader never appears and only
        // the toast is shown.
        if (isNetworkConnected(activity))
            loadExploreData()
        else
            Toast.makeText(context, R.string.no_internet, Toast.LENGTH_SHORT).show()

        // setupSwipeRefresh also installs the fade-out listener that hideProgress relies on to
        // hide the loader and the overlay.
        setupFavoriteButton()
        setupSwipeRefresh()


        // Routes the payload by type. "programme" opens the programme detail, "news" opens the
        // latest-news detail and "custom" opens a web view; any other type is ignored. Every route
        // uses fragmentNavigator, which must have been set in onAttach.
        if (pushNotification != null) {
            when(pushNotification?.type){
                "programme" -> {
                    // The visit is logged with the "HomeScreen" source before the push, the same
                    // as a tap on the featured card in onClick.
                    logProgrammeDetailVisited(activity!!, pushNotification!!.id!!, "HomeScreen")
                    fragmentNavigator.pushFragment(ProgrammeDetailFragment().newInstance().apply {
                        val bundle = Bundle()
                        bundle.putString("programme_id", pushNotification!!.id)
                        // An empty selectedDate and the page value "Explore" match the bundle the
                        // featured-card click builds.
                        bundle.putString("selectedDate", "")
                        bundle.putString("page", "Explore")
                        arguments = bundle
                    })
                }
                "news" -> {
                    fragmentNavigator.pushFragment(LatestDetailFragment().newInstance().apply {
                        val bundle = Bundle()
                        bundle.putString("latest_id", pushNotification!!.id)
                        arguments = bundle
                    })
                }
                "custom" -> {

                    // For custom payloads, the category field carries the page link. Nothing is
                    // opened when it is null or empty.
                    if(!pushNotification!!.category.isNullOrEmpty()) {
                        fragmentNavigator.pushFragment(WebViewFragment().newInstance().apply {
                            val bundle = Bundle()
                            bundle.putString("detail_page_link", pushNotification!!.category)
                            // The web view receives this fixed company name for custom
                            // notifications, while sponsor clicks pass the sponsor's own name.
                            bundle.putString("company_name", " Hello ")
                            arguments = bundle
                        })
                    }
                }
            }

        }

    }

    /**
     * Besides finding every view by id, it creates the backing lists, the user database helper,
     * the fade-out animation and the preferences handle. It needs an attached activity, because
     * activity!! and requireActivity() throw otherwise.
     */
    fun bindViews(view: View) {
        swipeRefreshLayout =  view.findViewById<CustomSwipeRefreshLayout>(R.id.explore_swipeRefreshLayout)
        topPicksLayout = view.findViewById<RelativeLayout>(R.id.explore_top_picks_relativelayout)
        upcomingLayout = view.findViewById<RelativeLayout>(R.id.explore_upcoming_programme_relativelayout)
        featuredLayout = view.findViewById<RelativeLayout>(R.id.explore_featured_relativelayout)
        latestLayout = view.findViewById<RelativeLayout>(R.id.explore_latest_relativelayout)
        topPicksRecyclerView = view.findViewById<SnappyRecyclerView>(R.id.explore_top_picks_recycler_view)

        upcomingRecyclerView = view.findViewById<SnappyRecyclerView>(R.id.explore_upcoming_programme_recycler_view)
        featuredRecyclerView = view.findViewById<SnappyRecyclerView>(R.id.explore_featured_recycler_view)
        latestRecyclerView = view.findViewById<SnappyRecyclerView>(R.id.explore_latest_recycler_view)

        // Recreated on every view creation, so items from an earlier view are dropped.
        // topPicksList keeps its object and is only cleared by showExploreAll.
        upcomingList = ArrayList<ExploreAllItemsResponseDataObject.UpcomingProgramme>()
        highlightList = ArrayList<ExploreAllItemsResponseDataObject.Highlight>()
        latestList = ArrayList<ExploreAllItemsResponseDataObject.Latest>()
        dontMissTomorrowList = ArrayList<ExploreAllItemsResponseDataObject.DontMissTomorrow>()

        sessionManager = UserDatabaseHelper(activity!!)
        // With no stored token, userId stays at its empty default.
        if(sessionManager!!.getUserToken() != null){
            this.userId = sessionManager!!.getUserToken().toString()
        }


        loaderView =  view.findViewById<GifView>(R.id.explore_progress_bar)
        progressView = view.findViewById<View>(R.id.explore_progress_view)
        fadeOutAnimation = AnimationUtils.loadAnimation(activity, R.anim.fade_out_explore)
        noDataTextView = view.findViewById<TextView>(R.id.explore_no_data_textView)

        dontMissTomorrowLayout = view.findViewById<RelativeLayout>(R.id.explore_dont_miss_tomorrow_relativelayout)
        dontMissTomorrowImage = view.findViewById<ImageView>(R.id.explore_dont_miss_tomorrow_imageView)
        dontMissTomorrowCategory = view.findViewById<TextView>(R.id.explore_dont_miss_tomorrow_category_textView)
        dontMissTomorrowDate = view.findViewById<TextView>(R.id.explore_dont_miss_tomorrow_date_textView)
        dontMissTomorrowTitle = view.findViewById<TextView>(R.id.explore_dont_miss_tomorrow_title_textView)
        dontMissTomorrowLocation = view.findViewById<TextView>(R.id.explore_dont_miss_tomorrow_location_textView)
        dontMissTomorrowFavorite = view.findViewById<LikeButton>(R.id.explore_dont_miss_tomorrow_favorite_button)

        supportersLayout = view.findViewById<RelativeLayout>(R.id.explore_supporters_relativelayout)
        strategicPartnerImage = view.findViewById<ImageView>(R.id.explore_supportors_imageView)
        inPartnershipImage = view.findViewById<ImageView>(R.id.explore_supportors_imageView_second)
        supportedByImage = view.findViewById<ImageView>(R.id.explore_supportors_imageView_third)
        inPartnershipText = view.findViewById<TextView>(R.id.explore_supportors_textView_second)
        strategicPartnerText = view.findViewById<TextView>(R.id.explore_supportors_textView)
        supportedByText = view.findViewById<TextView>(R.id.explore_supportors_textView_third)

        planYourVisitImage = view.findViewById<ImageView>(R.id.plan_your_visit)
        // This first check happens at binding. onResume and the refresh gesture repeat it.
        planYourVisitImage.visibility = if (LorlaTraDialogManager.INSTANCE.isLorlaTraAvailable()) View.VISIBLE else View.GONE

        topPicksViewAll = view.findViewById<TextView>(R.id.explore_top_picks_view_all_textView)
        upcomingViewAll  = view.findViewById<TextView>(R.id.explore_upcoming_programme_view_all_textView)
        highlightViewAll  = view.findViewById<TextView>(R.id.explore_featured_view_all_textView)
        latestViewAll  = view.findViewById<TextView>(R.id.explore_latest_view_all_textView)

        // SRC_IN paints every opaque pixel white and keeps the transparency, so only the logo's
        // outline shows. The in-partnership logo is not tinted and keeps its own colours.
        strategicPartnerImage.setColorFilter(ContextCompat.getColor(requireActivity(), R.color.colorWhite), PorterDuff.Mode.SRC_IN)
        supportedByImage.setColorFilter(ContextCompat.getColor(requireActivity(), R.color.colorWhite), PorterDuff.Mode.SRC_IN)

        // Opened privately under the name "VersionUpdatePref".
        versionPrefs = requireActivity().getSharedPreferences("VersionUpdatePref", Context.MODE_PRIVATE)
        versionPrefs.edit()
    }

    fun hideLayout(relativeLayout: RelativeLayout){
        relativeLayout.visibility = View.GONE
    }

    /**
     * In both directions, the handler sets the button state straight away and sends the same
     * markFavorite call with the featured programme's id. showFavorite then sets the button to the
     * server's answer. When offline, it returns before touching the button or the presenter. It
     * reads dontMissTomorrowList[0], so the featured list must hold an entry, as it does after a
     * successful load that contained a featured item.
     */
    private fun setupFavoriteButton(){
        dontMissTomorrowFavorite.setOnLikeListener(object : OnLikeListener {

            override fun unLiked(likeButton: LikeButton) {

                if (!isNetworkConnected(activity)) {
                    Toast.makeText(activity, R.string.no_internet, Toast.LENGTH_SHORT).show()
                    return
                }
                dontMissTomorrowFavorite.isLiked = false
                presenter.markFavorite(dontMissTomorrowList.get(0).id)


            }

            override fun liked(likeButton: LikeButton) {
                if (!isNetworkConnected(activity)) {
                    Toast.makeText(activity, R.string.no_internet, Toast.LENGTH_SHORT).show()
                    return
                }


                dontMissTomorrowFavorite.isLiked = true
                presenter.markFavorite(dontMissTomorrowList.get(0).id)
            }
        })
    }

    /**
     * It also attaches the presenter, which is why it must run before loadExploreData sends the
     * first request.
     */
    fun setupClickListeners(){
        presenter.attachView(this)
        topPicksViewAll.setOnClickListener(this)
        upcomingViewAll.setOnClickListener(this)
        highlightViewAll.setOnClickListener(this)
        latestViewAll.setOnClickListener(this)
        strategicPartnerImage.setOnClickListener(this)
        supportedByImage.setOnClickListener(this)
        inPartnershipImage.setOnClickListener(this)
        dontMissTomorrowLayout.setOnClickListener(this)
        planYourVisitImage.setOnClickListener(this)
    }

    /**
     * Builds a fresh adapter and layout manager for each of the four lists over the lists
     * showExploreAll has just filled. It asserts that resultListener and sessionManager are
     * non-null and needs fragmentNavigator set. Otherwise the exception is caught in
     * showExploreAll before hideProgress is reached, and the overlay stays up.
     */
    fun setupRecyclerViews(){

        // This single instance is passed to three adapters and kept so updateProgrammeDetail can
        // reach it.
        programmeDetailFragment = ProgrammeDetailFragment().newInstance()

        topPicksAdapter = TopPicksAdapter(
            requireActivity(),
            topPicksList,
            userId,
            topPicksRecyclerView,
            fragmentNavigator,
            resultListener!!,
            sessionManager!!,
            programmeDetailFragment!!,
            presenter)

        topPicksLayoutManager = LinearLayoutManager(activity)
        topPicksLayoutManager.setOrientation(RecyclerView.HORIZONTAL)
        topPicksRecyclerView.setLayoutManager(topPicksLayoutManager)
        (topPicksRecyclerView.itemAnimator as SimpleItemAnimator).supportsChangeAnimations = false
        topPicksRecyclerView.setAdapter(topPicksAdapter)
        // All four lists share the same paging listener. It tells the lists apart by the view it
        // is attached to.
        attachPaginationListener(topPicksRecyclerView, topPicksLayoutManager)

        upcomingAdapter = UpcomingProgrammeAdapter(
            requireActivity(),
            upcomingList,
            upcomingRecyclerView,
            fragmentNavigator,
            programmeDetailFragment!!)

        upcomingLayoutManager = LinearLayoutManager(activity)
        upcomingLayoutManager.setOrientation(RecyclerView.HORIZONTAL)
        upcomingRecyclerView.setLayoutManager(upcomingLayoutManager)
        upcomingRecyclerView.setAdapter(upcomingAdapter)
        attachPaginationListener(upcomingRecyclerView, upcomingLayoutManager)


        //------------------------------------------------Highlight List----------------------------

        highlightAdapter = HighlightListAdapter(
            requireActivity(),
            highlightList,
            featuredRecyclerView,
            fragmentNavigator,
            programmeDetailFragment!!)

        featuredLayoutManager = LinearLayoutManager(activity)
        featuredLayoutManager.setOrientation(RecyclerView.HORIZONTAL)
        featuredRecyclerView.setLayoutManager(featuredLayoutManager)
        featuredRecyclerView.setAdapter(highlightAdapter)
        attachPaginationListener(featuredRecyclerView, featuredLayoutManager)

        //-------------------------------------------------Latest List------------------------------

        latestAdapter = LatestListAdapter(requireActivity(), latestList, latestRecyclerView, fragmentNavigator)

        latestLayoutManager = LinearLayoutManager(activity)
        latestLayoutManager.setOrientation(RecyclerView.HORIZONTAL)
        latestRecyclerView.setLayoutManager(latestLayoutManager)
        latestRecyclerView.setAdapter(latestAdapter)
        attachPaginationListener(latestRecyclerView, latestLayoutManager)
    }

    /**
     * Paging runs only on rightward scrolls (dx > 0). The scrolled view is compared with the four
     * recycler fields to choose which list's flag, counter and presenter call to use, so a view
     * that is none of them sends nothing. Each branch gives up while its flag is set or while
     * items remain past the last visible position.
     */
    private fun attachPaginationListener(recyclerView: SnappyRecyclerView, layoutManager: LinearLayoutManager){
        try {
            // Add the infinite scroll listener
            recyclerView.addOnScrollListener(object : RecyclerView.OnScrollListener() {

                override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
                    super.onScrollStateChanged(recyclerView, newState)
                }

                override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {

                    var totalItemCount:Int = 0
                    var lastVisibleItem:Int = 0
                    var visibleItemCount:Int = 0

                    if (dx > 0) {

                        totalItemCount = layoutManager.getItemCount()
                        lastVisibleItem = layoutManager.findFirstVisibleItemPosition()
                        visibleItemCount = layoutManager.getChildCount()
                        lastVisibleItem = layoutManager.findLastVisibleItemPosition()


                        if (recyclerView == topPicksRecyclerView)
                        {
                            if (topPicksLoading) {
                                return
                            }

                            // A request goes out only when the last visible position is the final
                            // item. For example, with 10 items and position 9 visible, 10 > 10 is
                            // false and the current topPicksPage is requested. With position 7
                            // visible, 10 > 8 is true and the method returns.
                            if (totalItemCount > lastVisibleItem + 1) {
                                return
                            }

                            // The flag is set only when a request is sent, and cleared only by
                            // showTopPicks. While it is set, further scrolling sends no request for
                            // this list.
                            topPicksLoading = isNetworkConnected(activity)

                            if (isNetworkConnected(activity))
                                presenter.loadTopPicks(topPicksPage)
                            else
                                Toast.makeText(context, R.string.no_internet, Toast.LENGTH_SHORT).show()

                        }
                        else if (recyclerView == upcomingRecyclerView)
                        {
                            // This is the same gate as for top picks. The flag is cleared only by
                            // showUpcomingProgrammes.
                            if (upcomingLoading) return

                            if (totalItemCount > lastVisibleItem + 1) {
                                return
                            }

                            // When offline, the flag stays false, so the next rightward scroll
                            // tries again after the toast.
                            upcomingLoading = isNetworkConnected(activity)

                            if (isNetworkConnected(activity))
                                presenter.loadUpcomingProgrammes(upcomingPage)
                            else
                                Toast.makeText(context, R.string.no_internet, Toast.LENGTH_SHORT).show()

                        }
                        else if (recyclerView == featuredRecyclerView )
                        {
                            // Highlights page through loadHighlight. showHighlight clears this
                            // flag.
                            if (highlightLoading) return

                            if (totalItemCount > lastVisibleItem + 1) {
                                return
                            }

                            highlightLoading = isNetworkConnected(activity)

                            if (isNetworkConnected(activity))
                                presenter.loadHighlight(highlightPage)
                            else
                                Toast.makeText(context, R.string.no_internet, Toast.LENGTH_SHORT).show()

                        }
                        else if (recyclerView == latestRecyclerView )
                        {
                            // The latest list pages through loadLatest. showLatest clears this
                            // flag.
                            if (latestLoading) return

                            if (totalItemCount > lastVisibleItem + 1) {
                                return
                            }

                            latestLoading = isNetworkConnected(activity)

                            if (isNetworkConnected(activity))
                                presenter.loadLatest(latestPage)
                            else
                                Toast.makeText(context, R.string.no_internet, Toast.LENGTH_SHORT).show()

                        }
                    }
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
     * Starts a full reload. The loader is shown unless a pull-to-refresh spinner is already
     * running, because showProgress would stop that spinner.
     */
    fun loadExploreData(){
        if (!swipeRefreshLayout.isRefreshing())
            showProgress()

        // When offline, it returns after showing the loader, so the overlay stays until a later
        // successful load hides it.
        if(!isNetworkConnected(activity))
            return
        // Pages restart at 1 because the combined response replaces every list. The first
        // scroll-triggered request then asks for page 1 again, and the ItemListUtils checks in the
        // show callbacks skip items already present.
        topPicksPage = 1
        upcomingPage = 1
        highlightPage = 1
        latestPage = 1
        presenter.loadExploreAllItems()
    }

    /**
     * Lays the content out behind the system bars and keeps the layout stable when they change.
     * The status bar itself stays visible, because no hide flag is set.
     */
    fun setImmersiveMode(){
        val decorView = requireActivity().window.decorView
        val uiOptions = View.SYSTEM_UI_FLAG_LAYOUT_STABLE or View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
        decorView.systemUiVisibility = uiOptions
    }

    fun setupSwipeRefresh() {
        try {

            // hideProgress depends on this listener. The gif is hidden as the fade starts, and the
            // overlay is set invisible only when the fade ends, so the content appears after the
            // animation.
            fadeOutAnimation!!.setAnimationListener(object : Animation.AnimationListener {
                override fun onAnimationStart(animation: Animation) {
                    loaderView!!.visibility = View.INVISIBLE
                }

                override fun onAnimationEnd(animation: Animation) {
                    progressView!!.visibility = View.INVISIBLE
                }

                override fun onAnimationRepeat(animation: Animation) {

                }
            })


            swipeRefreshLayout.setOnRefreshListener(object : CustomSwipeRefreshLayout.OnRefreshListener {
                override fun onRefresh() {
                    // A refresh clears any old error text and re-checks the plan-your-visit image
                    // before reloading. When offline, it stops the spinner itself, because
                    // loadExploreData is not called.
                    noDataTextView.visibility = View.INVISIBLE

                    planYourVisitImage.visibility = if (LorlaTraDialogManager.INSTANCE.isLorlaTraAvailable()) View.VISIBLE else View.GONE
                    if (isNetworkConnected(activity))
                        loadExploreData()
                    else {
                        swipeRefreshLayout.stopRefreshing()
                        Toast.makeText(context, R.string.no_internet, Toast.LENGTH_SHORT).show()
                    }
                }
            })
        }
        catch (e: IllegalArgumentException) {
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
     * Plays the gif over the content and hides earlier error text. Stopping the refresh spinner
     * here is why loadExploreData skips this call during a refresh gesture.
     */
    override fun showProgress() {
        loaderView!!.visibility = View.VISIBLE
        loaderView!!.setGifResource(R.raw.p_loader)
        loaderView!!.getGifResource()
        loaderView!!.play()
        progressView!!.visibility = View.VISIBLE
        noDataTextView.visibility = View.GONE
        swipeRefreshLayout.stopRefreshing()
    }

    /**
     * Only starts the fade. The listener set in setupSwipeRefresh does the actual hiding.
     */
    override fun hideProgress() {
        progressView!!.startAnimation(fadeOutAnimation)
        noDataTextView.visibility = View.GONE
        swipeRefreshLayout.stopRefreshing()
    }

    /**
     * Keeps the overlay visible as a backdrop, stops and hides the gif, and shows the given text
     * over it.
     */
    override fun hideProgressWithMessage(stringError: String) {
        loaderView!!.pause()
        loaderView!!.visibility = View.INVISIBLE
        progressView!!.visibility = View.VISIBLE
        noDataTextView.visibility = View.VISIBLE
        noDataTextView.text = stringError
        swipeRefreshLayout.stopRefreshing()
    }


    /**
     * Appends one page to latestList. A failed response returns with latestLoading still set, a
     * null data list also leaves it set, and an empty list clears it. Any exception, including a
     * null response failing the assertion, is printed and swallowed by the catches below.
     */
    override fun showLatest(response: LatestResponseDataObject?) {
        try {
            if (!response!!.success) {
                Log.e("debug", "error - " + response.errors)
                return
            }

            // This is the size before appending, minus one, so it is -1 when the list was empty.
            val lastIndex = latestList.size - 1
            if (response.data != null) {
                if (response.data.size != 0) {
                    for (i in 0 until response.data.size) {
                        // The !! asserts that ItemListUtils returns a value. Items it reports as
                        // already present are skipped, so a repeated page adds no duplicate cards.
                        if (!ItemListUtils.containsLatest(latestList, response.data[i])!!) {
                            latestList.add(response.data[i])
                        }
                    }
                    // This uses integer division. On page 1 with 10 items, 10 / 1 = 10 and the
                    // page advances to 2. If page 2 then adds 10 more, 20 / 2 = 10 and it advances
                    // to 3. If page 2 adds only 5, 15 / 2 = 7 and the counter stays at 2, so the
                    // next scroll asks for page 2 again.
                    if (latestList.size / latestPage >= 10) {
                        latestPage++
                    }
                    latestAdapter.notifyItemRangeChanged(lastIndex, lastIndex + 1)

                }
                latestLoading = false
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


    /**
     * Follows the same rules as showLatest, applied to highlightList, highlightPage and
     * highlightLoading.
     */
    override fun showHighlight(response: HighlightResponseDataObject?) {

        try {
            if (!response!!.success) {
                Log.e("debug", "error - " + response.errors)

                return
            }

            val lastIndex = highlightList.size - 1
            if (response.data != null) {
                if (response.data.size != 0) {

                    for (i in 0 until response.data.size) {
                        if (!ItemListUtils.containsHighlight(highlightList, response.data[i])!!) {
                            highlightList.add(response.data[i])
                        }
                    }

                    // Page advancing works as in showLatest. For example, 9 highlights on page 1
                    // give 9 / 1 = 9, so page 1 is requested again.
                    if (highlightList.size / highlightPage >= 10) {
                        highlightPage++
                    }

                    highlightAdapter.notifyItemRangeChanged(lastIndex, lastIndex + 1)

                }
                highlightLoading = false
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

    /**
     * Unlike the other three callbacks, it checks data before touching the flag. Null data returns
     * with topPicksLoading still set, and an empty list clears the flag and returns. Otherwise it
     * appends new items, may advance the page, notifies the adapter and clears the flag.
     */
    override fun showTopPicks(response: TopPicksItemsResponseDataObject?) {
        try {
            if (!response!!.success) {
                Log.e("debug", "error - " + response.errors)
                return
            }

            val lastIndex = topPicksList.size - 1
            if (response.data == null)
                return
            else if (response.data.size == 0) {
                topPicksLoading = false
                return
            }
            for (i in 0 until response.data.size) {
                if (!ItemListUtils.containsTopPick(topPicksList, response.data[i])!!) {
                    topPicksList.add(response.data[i])
                }
            }
            if (topPicksList.size / topPicksPage >= 10) {
                topPicksPage++
            }

            topPicksAdapter.notifyItemRangeChanged(lastIndex, lastIndex + 1)
            topPicksLoading = false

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
     * Follows the same rules as showLatest, applied to upcomingList, upcomingPage and
     * upcomingLoading.
     */
    override fun showUpcomingProgrammes(response: AllUpcomingProgrammesResponseDataObject?) {

        try {
            if (!response!!.success) {
                Log.e("debug", "error - " + response.errors)

                return
            }

            val lastIndex = upcomingList.size - 1
            if (response.data != null) {
                if (response.data.size != 0) {
                    for (i in 0 until response.data.size) {
                        if (!ItemListUtils.containsUpcomingProgramme(upcomingList, response.data[i])!!) {
                            upcomingList.add(response.data[i])
                        }
                    }

                    if (upcomingList.size / upcomingPage >= 10) {
                        upcomingPage++
                    }
                    upcomingAdapter.notifyItemRangeChanged(lastIndex, lastIndex + 1)

                }
                upcomingLoading = false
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

    /**
     * Shown when one of the three session-failure messages is returned. The dialog cannot be
     * cancelled, so its button is the only way out. The button dismisses it, clears the stored
     * users, opens LoginActivity with the tag "confirmEmail" and finishes the host activity.
     */
    fun showSessionExpiredDialog() {
        val dialog = Dialog(requireActivity())
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        dialog.setContentView(R.layout.dialog_error)
        dialog.setCancelable(false)

        val btnOkay = dialog.findViewById<Button>(R.id.login_button)
        btnOkay.setOnClickListener {
            dialog.dismiss()

            sessionManager!!.clearUsers()
            val intent = Intent(activity, LoginActivity::class.java)
            intent.putExtra("tag", "confirmEmail")
            startActivity(intent)
            activity!!.finish()
        }
        dialog.show()
    }

    /**
     * Handles the result of a favourite toggle on a top-picks card, reached through the presenter
     * handed to that adapter. itemPosition indexes topPicksList, so the list must not have been
     * rebuilt since the tap. On success, the stored flag and the button take the server's value,
     * then the other screens and analytics are told.
     */
    override fun onFavoriteUpdated(response: ProgrammeFavoriteResponseDataObject?, favoriteButton: LikeButton, itemPosition: Int) {
        try {
            if (!response!!.success) {

                // Only the first error message is compared. If the errors list is empty, get(0)
                // throws and the catch below swallows it.
                if (response.errors.get(0) == "The JWT string must have two dots" || response.errors.get(0) == "Authentication Failed" || response.errors.get(0) == "User does not exists anymore") {
                    showSessionExpiredDialog()

                }
                else{
                    // On any other failure, the button returns to the state stored for that item
                    // and a toast is shown.
                    favoriteButton.isLiked = topPicksList.get(itemPosition).isFavourite
                    Toast.makeText(activity, "Unable to add to schedule. Please try again", Toast.LENGTH_SHORT).show()
                }


                return
            }
            topPicksList.get(itemPosition).isFavourite = response.data.favourited
            favoriteButton.isLiked = response.data.favourited
            // My Schedule is notified first, then each Programme day the item covers, then the
            // highlight lists, the map and the programme detail.
            resultListener!!.onScheduleChanged("MySchedule")

            // With pattern "dd", reformatDate yields only the day of the month, which toInt turns
            // into a number, such as 10 for the tenth.
            var startDate = reformatDate(topPicksList.get(itemPosition).startDate, "yyyy-MM-dd HH:mm:ss", "dd").toInt()
            val endDate = reformatDate(topPicksList.get(itemPosition).endDate, "yyyy-MM-dd HH:mm:ss", "dd").toInt()

            // startDate and endDate hold only the day of the month. A range of 10 to 12 reports
            // days 10, 11 and 12, and only days 9 to 14 (the Programme tab's days) produce a
            // report. When the range crosses a month end, such as 30 to 2, startDate already
            // exceeds endDate and nothing is reported.
            while (startDate <= endDate) {
                when(startDate){
                    9 -> resultListener!!.onSubmit("Programme", topPicksList.get(itemPosition).id, response.data.favourited, "2020-11-09")
                    10 -> resultListener!!.onSubmit("Programme", topPicksList.get(itemPosition).id, response.data.favourited, "2020-11-10")
                    11 -> resultListener!!.onSubmit("Programme", topPicksList.get(itemPosition).id, response.data.favourited, "2020-11-11")
                    12 -> resultListener!!.onSubmit("Programme", topPicksList.get(itemPosition).id, response.data.favourited, "2020-11-12")
                    13 -> resultListener!!.onSubmit("Programme", topPicksList.get(itemPosition).id, response.data.favourited, "2020-11-13")
                    14 -> resultListener!!.onSubmit("Programme", topPicksList.get(itemPosition).id, response.data.favourited, "2020-11-14")
                    else -> {}
                }

                if (startDate == endDate) {
                    break
                }
                startDate++
            }

            // These three screens and the detail note get one message per toggle, with no date,
            // whatever the item's day range.
            resultListener!!.onSubmit("Highlight", topPicksList.get(itemPosition).id, response.data.favourited, "")
            resultListener!!.onSubmit("ExploreHighlight", topPicksList.get(itemPosition).id, response.data.favourited, "")
            resultListener!!.onSubmit("Map", topPicksList.get(itemPosition).id, response.data.favourited, "")
            resultListener!!.onSubmitWithNote("ProgrammeDetail","Explore",  topPicksList.get(itemPosition).id, response.data.favourited, "")

            // The analytics event is sent last, with the stored user ids, the item id and the new
            // state.
            logProgrammeFavourited(requireActivity(), sessionManager!!.getUserIds(), topPicksList.get(itemPosition).id, response.data.favourited)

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
     * Handles the combined response. On failure, it shows the session dialog for the three session
     * messages and otherwise shows an error over the overlay. On success, it rebuilds every list
     * and the sponsors from scratch, shows or hides each section, binds the featured card and
     * sponsor slots, builds new adapters and only then fades the overlay out.
     */
    override fun showExploreAll(response: ExploreAllItemsResponseDataObject?) {

        try {
            // success is nullable here and asserted. A null value throws into the catches, which
            // leaves the loader showing.
            if (!response!!.success!!) {
                if (response.errors.get(0) == "The JWT string must have two dots" || response.errors.get(0) == "Authentication Failed" || response.errors.get(0) == "User does not exists anymore") {
                    showSessionExpiredDialog()
                } else {
                    hideProgressWithMessage("No Response.\nPlease try again.")
                    Log.e("debug", "error - " + response.errors)
                }

                return
            }

            // Clearing first makes each successful response replace the earlier content instead of
            // adding to it.
            topPicksList.clear()
            upcomingList.clear()
            highlightList.clear()
            latestList.clear()
            dontMissTomorrowList.clear()

            sponsors.clear()


            // A section with no items is hidden with GONE; a later response with items shows it
            // again.
            for (section in listOf(topPicksLayout, upcomingLayout, featuredLayout, latestLayout, dontMissTomorrowLayout, supportersLayout))
                section.visibility = View.VISIBLE
            // Each list is filled with the whole section in one addAll. A list with no items has
            // its section hidden.
            if (response.data.topPicks.size != 0 ) {
                topPicksList.addAll(response.data.topPicks)

            }else

            {
                hideLayout(topPicksLayout)
            }
            if (response.data.upcomingProgrammes.size != 0) {
                upcomingList.addAll(response.data.upcomingProgrammes)
            }else
            {
                hideLayout(upcomingLayout)
            }
            if (response.data.highlights.size != 0) {
                highlightList.addAll(response.data.highlights)

            }else
            {
                hideLayout(featuredLayout)
            }
            if (response.data.latest.size != 0) {
                latestList.addAll(response.data.latest)
            }else
            {
                hideLayout(latestLayout)

            }
            if (response.data.dontMissTomorrow.size != 0) {

                dontMissTomorrowList.addAll(response.data.dontMissTomorrow)
                // The list keeps every featured entry, but the card shows only the first one, and
                // the click and favourite handlers use that same entry.
                val dontMissTomorrow = response.data.dontMissTomorrow[0]

                dontMissTomorrowCategory.text = dontMissTomorrow.categoryType
                // An empty category hides the badge with INVISIBLE, which keeps its space in the
                // layout. isDtdEvent chooses between the two badge colours.
                if(dontMissTomorrow.categoryType != ""){
                    dontMissTomorrowCategory.visibility = View.VISIBLE
                    dontMissTomorrowCategory.text = dontMissTomorrow.categoryType
                    if(dontMissTomorrow.isDtdEvent)
                        dontMissTomorrowCategory.setBackgroundColor(ContextCompat.getColor(requireActivity(), R.color.colorPromoFailureDark))
                    else
                        dontMissTomorrowCategory.setBackgroundColor(ContextCompat.getColor(requireActivity(), R.color.colorAccent))
                }
                else{
                    dontMissTomorrowCategory.visibility = View.INVISIBLE
                }

                // Only the calendar days are compared. A same-day event shows the month and the
                // day on two lines. A multi-day event adds " - " and the end day, and the month is
                // taken from the start date only.
                if(reformatDate(dontMissTomorrow.startDate, "yyyy-MM-dd HH:mm:ss", "yyyy-MM-dd") == reformatDate(dontMissTomorrow.endDate, "yyyy-MM-dd HH:mm:ss", "yyyy-MM-dd")){
                    dontMissTomorrowDate.text = " " + reformatDate(dontMissTomorrow.startDate, "yyyy-MM-dd HH:mm:ss", "MMM") + " \n " + reformatDate(dontMissTomorrow.startDate, "yyyy-MM-dd HH:mm:ss", "dd")

                }
                else{
                    dontMissTomorrowDate.text = " " + reformatDate(dontMissTomorrow.startDate, "yyyy-MM-dd HH:mm:ss", "MMM") + " \n " + reformatDate(dontMissTomorrow.startDate, "yyyy-MM-dd HH:mm:ss", "dd") + " - " + reformatDate(dontMissTomorrow.endDate, "yyyy-MM-dd HH:mm:ss", "dd")
                }

                dontMissTomorrowTitle.text = dontMissTomorrow.title
                dontMissTomorrowLocation.text = dontMissTomorrow.location
                // A null favourite state disables the button instead of guessing a value.
                if (dontMissTomorrow.isFavourite != null) {
                    dontMissTomorrowFavorite.isLiked = dontMissTomorrow.isFavourite
                }
                else{
                    dontMissTomorrowFavorite.isEnabled = false
                }
                // The image is loaded only when at least one URL exists, with a 300 ms cross-fade.
                if (dontMissTomorrow.imageUrl.size != 0) {
                    Glide.with(requireActivity()).load(dontMissTomorrow.imageUrl[0]).transition(DrawableTransitionOptions.withCrossFade(300)).into(dontMissTomorrowImage)
                }
            }else
            {
                hideLayout(dontMissTomorrowLayout)
            }


            // The first three sponsors fill the three slots, and any entries after index 2 are
            // kept in sponsors but not shown. A null list hides the section.
            if (response.data.sponsors != null) {
                    sponsors.addAll(response.data.sponsors)
                    for(i in 0 until response.data.sponsors.size){
                        if(i == 0) {
                            val inPartnership = response.data.sponsors[i].logoUrl
                            inPartnershipText.text = response.data.sponsors[i].heading_title
                            // An empty logo URL skips loading, so the slot keeps whatever image it
                            // already had.
                            if(inPartnership != ""){
                                Glide.with(requireActivity()).load(inPartnership).transition(DrawableTransitionOptions.withCrossFade(300)).into(inPartnershipImage)
                            }
                        }
                        else if(i == 1){
                            val hostOrg = response.data.sponsors[i].logoUrl
                            strategicPartnerText.text = response.data.sponsors[i].heading_title
                            if(hostOrg != ""){
                                Glide.with(requireActivity()).load(hostOrg).transition(DrawableTransitionOptions.withCrossFade(300)).into(strategicPartnerImage)
                            }
                        }

                        else if (i == 2){
                            supportedByText.text = response.data.sponsors[i].heading_title
                            // The third slot always loads, with the ic_arm_holding image used
                            // while loading and when loading fails.
                            Glide.with(requireActivity()).load(response.data.sponsors[i].logoUrl).placeholder(R.mipmap.ic_arm_holding).error(R.mipmap.ic_arm_holding).transition(DrawableTransitionOptions.withCrossFade(300)).into(supportedByImage)

                        }

                    }

            }else
            {
                hideLayout(supportersLayout)

            }

            // Adapters are rebuilt only after every list has been refilled, so each new adapter
            // starts from complete data.
            setupRecyclerViews()

            // With no delay, the hide is still posted to the current thread's looper. It runs
            // after this method returns, not inside the adapter setup.
            Handler().postDelayed({
                hideProgress()
            }, 0)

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
     * Handles the result of the featured card's favourite toggle. On success, the button takes the
     * server's value and analytics logs it with the featured id. On failure, the button keeps the
     * state set in the like listener, and only the session messages show a dialog.
     */
    override fun showFavorite(response: ProgrammeFavoriteResponseDataObject?) {

        try {
            if (!response!!.success) {
                if (response.errors.get(0) == "The JWT string must have two dots" || response.errors.get(0) == "Authentication Failed" || response.errors.get(0) == "User does not exists anymore") {
                    showSessionExpiredDialog()
                }
                else{
                    Log.e("debug", "error - " + response.errors)
                }

               return
            }

            if(response.data.favourited) {
                dontMissTomorrowFavorite.isLiked = true
                logProgrammeFavourited(requireActivity(), sessionManager!!.getUserIds(), dontMissTomorrowList.get(0).id, true)
            }
            else {
                dontMissTomorrowFavorite.isLiked = false
                logProgrammeFavourited(requireActivity(), sessionManager!!.getUserIds(), dontMissTomorrowList.get(0).id, false)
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

    /**
     * Lets other screens mirror a favourite change onto a top-picks card. It updates only the
     * first card with a matching id and redraws that position. It touches topPicksAdapter only
     * when a match is found, so it needs setupRecyclerViews to have run by then.
     */
    fun updateTopPickFavorite(id: String, isFavorite: Boolean)
    {
        for(i in 0 until topPicksList.size){
            if(id == topPicksList.get(i).getId()) {
                topPicksList.get(i).setIsFavourite(isFavorite)
                topPicksAdapter.notifyItemChanged(i)
                break
            }
        }
    }

    /**
     * Each branch pushes a screen through fragmentNavigator, except the upcoming label, which
     * switches tabs, and the plan-your-visit image, which opens a dialog. The sponsor branches
     * also check that the matching sponsor entry exists, so a logo with no entry does nothing.
     */
    override fun onClick(view: View?) {
        if (view == upcomingViewAll) {
            // Switches the host to tab index 1 instead of pushing a screen.
            slotsLoadedListener!!.showTab(1, R.color.colorWhite)
        } else if (view == highlightViewAll) {
            // The pushed instance is kept so that updateHighlight and updateSchedule can reach it
            // later.
            fragmentNavigator.pushFragment(HighlightFragment().newInstance(R.color.colorWhite).also {
                highlightFragment = it

            })
        } else if (view == latestViewAll) {
            fragmentNavigator.pushFragment(LatestFragment().newInstance(false, R.color.colorWhite))
        } else if (view == strategicPartnerImage && sponsors.size > 1) {
            // mis-clicking prevention, using threshold of 1000 ms

            if (SystemClock.elapsedRealtime() - lastClickTime < 1000) {
                return
            }
            lastClickTime = SystemClock.elapsedRealtime()

            fragmentNavigator.pushFragment(WebViewFragment().newInstance().apply {
                val bundle = Bundle()
                bundle.putString("detail_page_link", sponsors[1].detailPageLink)
                bundle.putString("company_name", sponsors[1].companyName)
                arguments = bundle
            })
        } else if (view == supportedByImage && sponsors.size > 2) {
            // This check uses the same lastClickTime as the other two logos, so any sponsor opened
            // in the last second blocks this one.
            if (SystemClock.elapsedRealtime() - lastClickTime < 1000) {
                return
            }
            lastClickTime = SystemClock.elapsedRealtime()

            fragmentNavigator.pushFragment(WebViewFragment().newInstance().apply {

                val bundle = Bundle()
                bundle.putString("detail_page_link", sponsors[2].detailPageLink)
                bundle.putString("company_name", sponsors[2].companyName)
                arguments = bundle
            })
        } else if (view == inPartnershipImage && sponsors.isNotEmpty()) {
            if (SystemClock.elapsedRealtime() - lastClickTime < 1000) {
                return
            }
            lastClickTime = SystemClock.elapsedRealtime()

            fragmentNavigator.pushFragment(WebViewFragment().newInstance().apply {
                val bundle = Bundle()
                bundle.putString("detail_page_link", sponsors[0].detailPageLink)
                bundle.putString("company_name", sponsors[0].companyName)
                arguments = bundle
            })
        } else if (view == dontMissTomorrowLayout) {
            // Opens the first featured entry with the same bundle as a "programme" push
            // notification. dontMissTomorrowList must hold an entry, or get(0) throws.
            logProgrammeDetailVisited(activity!!, dontMissTomorrowList.get(0).id, "HomeScreen")
            fragmentNavigator.pushFragment(ProgrammeDetailFragment().newInstance().apply {

                val bundle = Bundle()
                bundle.putString("programme_id", dontMissTomorrowList.get(0).id)
                bundle.putString("selectedDate", "")
                bundle.putString("page", "Explore")
                arguments = bundle
            })
        }
        else if(view == planYourVisitImage) {
            // The dialog is shown on the parent fragment manager, not on this fragment's child
            // manager.
            LorlaTraDialogManager.INSTANCE.showDialog(parentFragmentManager)
        }
    }

    /**
     * highlightFragment is set only once the highlights "view all" screen has been opened from
     * here. Before that, these calls do nothing.
     */
    fun updateHighlight(id: String, isFavorite: Boolean)
    {
        highlightFragment?.updateFavouriteState(id, isFavorite)
    }

    fun updateSchedule(id: String, isFavorite: Boolean, selectedDate: String)
    {
        highlightFragment?.updateSchedule(id, isFavorite, selectedDate)
    }

    /**
     * Forwards to the detail fragment instance shared with the adapters. Before the first
     * successful load, that instance is null and the call does nothing.
     */
    fun updateProgrammeDetail(id: String, isFavorite: Boolean, selectedDate: String) {

        programmeDetailFragment?.markScheduled(id, isFavorite, selectedDate)
    }
}
