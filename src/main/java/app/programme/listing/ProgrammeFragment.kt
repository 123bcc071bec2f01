/*
 * Shows a festival programme as swipeable day tabs, one child list fragment per date, under a
 * toolbar with map, augmented view, filter, favourites and search buttons. onViewCreated binds
 * views, fills the date list, builds the pager and tabs, and wires the search icon animation.
 * Filter, favourite and search choices are stored here as strings and pushed to every day page
 * through refreshFragments, which pairs dayFragments and currentdatelist by index. Favourite
 * changes from elsewhere arrive through the update and setMap methods, which forward them to the
 * matching day page or to the open map.
 */
package app.programme.listing

import android.content.Context
import android.content.Intent
import android.graphics.Point
import android.net.ConnectivityManager
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.animation.Animation
import android.view.animation.AnimationUtils
import android.view.inputmethod.InputMethodManager
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.widget.SearchView
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentPagerAdapter
import androidx.viewpager.widget.ViewPager
import ui.callbacks.OnLorlaTraResultListener
import ui.callbacks.OnSlotsLoadedListener
import app.common.AnalyticsEventsKt.logArScreenVisited
import app.common.AnalyticsEventsKt.logMapScreenVisited
import app.core.common.utils.navigation.FragmentNavigation
import app.common.reformatDate
import app.augmented.AugmentedFragment
import app.ui.dialog.MapFragment
import app.programme.first.ProgrammeFirstFragment
import com.google.android.material.tabs.TabLayout
import com.velroro.dubaidesignweek.R
import com.velroro.dubaidesignweek.ui.base.BaseFragment
import com.velroro.dubaidesignweek.ui.base.BaseView
import com.velroro.dubaidesignweek.ui.programme.filter.FliterActivity
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date

class ProgrammeFragment : BaseFragment(), BaseView, View.OnClickListener {
    private lateinit var relativeLayoutProgPage: RelativeLayout
    private var viewPager: ViewPager? = null
    private var tabLayout: TabLayout? = null
    private lateinit var textviewMap: TextView
    private lateinit var textviewAugmented: TextView

    private lateinit var textviewFilter: TextView
    private lateinit var imgFavorite: ImageView
    private lateinit var imageviewSearch: ImageView

    private lateinit var relativeLayoutSearch: RelativeLayout
    private var searchView: SearchView? = null
    private var searchResultTextView: TextView? = null

    private lateinit var animFadeOut: Animation
    private lateinit var animFadeIn: Animation
    /**
     * Request code that ties the filter activity's reply back to onActivityResult.
     */
    private val filterRequestCode = 200

    private val firstDate = "2020-11-09"
    private val secondDate = "2020-11-10"
    private val thirdDate = "2020-11-11"
    private val fourthDate = "2020-11-12"
    private val fifthDate = "2020-11-13"
    private val sixthDate = "2020-11-14"

    /**
     * Empty means the favourites-only view is off; the favourite button sets it to "1". It is
     * passed to day pages both as an argument and through applyFilters.
     */
    private var favoriteFlag = ""
    /**
     * Holds the last submitted query in lower case, or empty when search was cleared.
     */
    private var searchQuery = ""
    /**
     * Filter strings from the filter activity; all three empty means no filter, which also leaves
     * the filter button not activated.
     */
    private var timeOfDayFilter = ""
    private var formatFilter = ""
    private var locationFilter = ""

    /**
     * Selections returned by the filter activity and sent back to it on the next open.
     */
    private var selectedTimesOfDay = ArrayList<String>()
    private var selectedFormats = ArrayList<String>()
    private var selectedLocations = ArrayList<String>()
    /**
     * Flipped only when the fade-out animation ends, so a second tap on the search icon before it
     * ends still sees the old state.
     */
    private var searchVisible = false
    private var currentdatelist = ArrayList<String>()
    /**
     * Parallel to currentdatelist: entry i is the page for date i, and pager position i too, since
     * the adapter receives pages in the same order.
     */
    private var dayFragments = ArrayList<ProgrammeFirstFragment>()

    private lateinit var mFragmentNavigation: FragmentNavigation

    /**
     * Set only when the map button opens a map; until then the map favourite calls do nothing.
     */
    private var mapFragment: MapFragment? = null

    private val referenceWidth = 1440.0f
    private val referenceHeight = 2560.0f

    private var callbacks: OnLorlaTraResultListener? = null


    fun newInstance(): ProgrammeFragment {
        return ProgrammeFragment()
    }

    private fun addFragmentToPager(
        dayFragment: ProgrammeFirstFragment,
        date: String,
        favFlag: String,
        adapter: TabPagerAdapter
    ) {

        // Arguments let each day page know its date and whether it starts in favourites-only mode.
        val bundle = Bundle()
        bundle.putString("isFavorite", favFlag)
        bundle.putString("selectedDate", date)
        dayFragment.arguments = bundle

        dayFragments.add(dayFragment)

        adapter.addFragment(dayFragment, date)
    }

    private fun setupViewPager(viewPager: ViewPager) {
        // Child fragment manager, so the day pages belong to this fragment rather than the
        // activity.
        val adapter = TabPagerAdapter(childFragmentManager)
        for (i in currentdatelist.indices) {
            // Requires callbacks set by onAttach; the non-null assertion throws if the host did
            // not supply it.
            val dayFragment = ProgrammeFirstFragment().newInstance(callbacks!!)!!
            addFragmentToPager(dayFragment, currentdatelist[i], favoriteFlag, adapter)
        }
        // A limit equal to the page count keeps every day page alive while off screen, so the
        // calls in refreshFragments and the favourite updates reach created pages.
        viewPager.offscreenPageLimit = currentdatelist.size
        viewPager.adapter = adapter
    }

    fun setupTabsAndAnimations() {

        // Must run after bindViews, which fills currentdatelist; with an empty list no pages or
        // tabs are made.
        setupViewPager(viewPager!!)

        // setupWithViewPager creates one tab per adapter page, which setTabDate then needs to
        // exist at each index.
        tabLayout!!.setupWithViewPager(viewPager)
        for (i in currentdatelist.indices) {
            // Both labels come from the same stored date, passed with the dd and EE patterns for
            // the number and the weekday line.
            setTabDate(reformatDate(currentdatelist[i],"yyyy-MM-dd","dd"), reformatDate(currentdatelist[i],"yyyy-MM-dd","EE"), i)
        }

        animFadeOut.setAnimationListener(object :
            Animation.AnimationListener {
            override fun onAnimationRepeat(animation: Animation) {
            }

            // The same fade-out is used both to open and to close search, so this end handler
            // toggles the state and swaps the icon.
            override fun onAnimationEnd(animation: Animation) {
                if (searchVisible == false) {
                    imageviewSearch.setImageResource(R.mipmap.ic_cancel_black)

                    //Auto key board
                    searchView!!.requestFocus()
                    // The search view is set non-focusable in bindViews, so touch-mode focus is
                    // turned on here when search opens.
                    searchView!!.setFocusableInTouchMode(true)
                    val inputMethodManager =
                        activity!!.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
                    inputMethodManager.showSoftInput(searchView!!, InputMethodManager.SHOW_FORCED)
                    searchVisible = true
                } else {
                    imageviewSearch.setImageResource(R.mipmap.ic_search)
                    relativeLayoutSearch.visibility = View.GONE
                    searchVisible = false
                }
            }

            override fun onAnimationStart(animation: Animation) {
            }
        })



        animFadeIn.setAnimationListener(object : Animation.AnimationListener {
            override fun onAnimationEnd(animation: Animation) {
            }

            override fun onAnimationRepeat(animation: Animation) {
            }

            override fun onAnimationStart(animation: Animation) {
            }
        })
    }

    fun measureScreen() {
        // Reads the display size into a local point.
        val display = activity!!.windowManager.defaultDisplay
        val size = Point()
        display.getSize(size)
    }

    fun createTabView(): View {
        // Inflated with no parent, so it is attached only when set as a tab's custom view.
        return LayoutInflater.from(activity).inflate(R.layout.tab_custom_programme, null)
    }

    fun setClickListeners() {
        textviewMap.setOnClickListener(this)
        textviewAugmented.setOnClickListener(this)
        textviewFilter.setOnClickListener(this)
        imgFavorite.setOnClickListener(this)
        imageviewSearch.setOnClickListener(this)

    }

    /**
     * Must run first in onViewCreated: it sets the lateinit views and animations that the later
     * setup and click handling read.
     */
    fun bindViews(v: View) {
        relativeLayoutProgPage = v.findViewById(R.id.programme_relativelayout)
        viewPager = v.findViewById<View>(R.id.programme_viewpager) as ViewPager
        tabLayout = v.findViewById<View>(R.id.programme_tabs) as TabLayout
        textviewMap = v.findViewById(R.id.map_textView)
        textviewAugmented = v.findViewById(R.id.augmented_textView)

        val animSlideDown: Animation =
            AnimationUtils.loadAnimation(activity, R.anim.enter) //slide down animation
        val animSlideLeftToRight: Animation =
            AnimationUtils.loadAnimation(activity, R.anim.left_to_right) //slide left to right animation
        animFadeOut = AnimationUtils.loadAnimation(activity, R.anim.fade_out_programme)
        animFadeIn = AnimationUtils.loadAnimation(activity, R.anim.fade_in_programme)

        textviewFilter = v.findViewById(R.id.programme_toolbar_filter)
        imgFavorite = v.findViewById(R.id.programme_toolbar_favorite)
        imageviewSearch = v.findViewById(R.id.programme_toolbar_search)

        relativeLayoutSearch = v.findViewById(R.id.programme_search_rl)
        searchView = v.findViewById<View>(R.id.search) as SearchView
        searchResultTextView = v.findViewById<View>(R.id.search_result_textview) as TextView


        //set default text and text color search input box
        val textView: TextView =
            searchView!!.findViewById<View>(R.id.search_src_text) as TextView
        // The inner text field of the search view is styled directly to get white text and a
        // themed hint.
        textView.hint = "Search"
        textView.setTextSize(14f)
        textView.setTextColor(ContextCompat.getColor(activity!!, R.color.colorWhite))
        textView.setHintTextColor(ContextCompat.getColor(activity!!, R.color.colorThemeSixteen))
        // Colour 0 is fully transparent, which removes the default underline plate behind the
        // query text.
        searchView!!.findViewById<View>(R.id.search_plate).setBackgroundColor(0)



        // Keeps the search field expanded rather than collapsed to an icon, because this fragment
        // shows and hides its container itself.
        searchView!!.setIconifiedByDefault(false)
        searchView!!.queryHint = "Search"
        searchView!!.isFocusable = false
        searchView!!.setOnQueryTextListener(queryListener)

        // Appended on every call, so tab order and page order follow this order.
        currentdatelist.add(firstDate)
        currentdatelist.add(secondDate)
        currentdatelist.add(thirdDate)
        currentdatelist.add(fourthDate)
        currentdatelist.add(fifthDate)
        currentdatelist.add(sixthDate)

    }


    /**
     * Index i of dayFragments and of currentdatelist must refer to the same day; both are filled
     * from currentdatelist in setupViewPager.
     */
    fun refreshFragments() {

        for (i in dayFragments.indices) {
            dayFragments[i].applyFilters(
                timeOfDayFilter,
                formatFilter,
                locationFilter,
                searchQuery,
                favoriteFlag,
                currentdatelist[i]
            )
        }
    }

    /**
     * Safe-call: does nothing when no map has been opened from this screen.
     */
    fun setMapFavorite(id: String, isFavorite: Boolean) {
        mapFragment?.updateFavorite(id, isFavorite)
    }

    fun setMapFavoriteForDate(id: String, isFavorite: Boolean, selectedDate: String) {
        mapFragment?.updateFavoriteForDate(id, isFavorite, selectedDate)
    }

    /**
     * Calls setProgrammeScheduled on every page whose date matches, since the loop does not stop
     * at the first match; an unknown date changes nothing.
     */
    fun updateAllDaysFavorite(id: String, isFavorite: Boolean, selectedDate: String) {
        for (i in currentdatelist.indices) {
            if (currentdatelist[i] == selectedDate) {
                dayFragments[i].setProgrammeScheduled(id, isFavorite, selectedDate)
            }
        }
    }

    /**
     * Stops at the first page whose date matches and calls markProgrammeScheduled there; later
     * pages with the same date are not touched.
     */
    fun updateFirstDayFavorite(id: String, isFavorite: Boolean, selectedDate: String) {
        for (i in currentdatelist.indices) {
            if (currentdatelist[i] == selectedDate) {
                dayFragments[i].markProgrammeScheduled(id, isFavorite)
                break
            }
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Only the filter reply is handled here, and only when it carries data.
        if (data != null) {
            if (requestCode == filterRequestCode) {
                selectedTimesOfDay.clear()
                selectedFormats.clear()
                selectedLocations.clear()
                // A missing key turns into the text "null" through toString, which differs from
                // empty and so counts as an active filter.
                data.extras?.let { bundle ->
                    if (!(timeOfDayFilter == bundle["strTimeOfDay"].toString() && formatFilter == bundle["strFormat"].toString()
                                && locationFilter == bundle["strLocation"].toString())
                    ) {

                        timeOfDayFilter = bundle["strTimeOfDay"].toString()
                        formatFilter = bundle["strFormat"].toString()
                        locationFilter = bundle["strLocation"].toString()
                        // Pages are refreshed only when at least one of the three filter strings
                        // changed, avoiding a reload for an unchanged choice.
                        refreshFragments()
                    }
                    textviewFilter.isActivated =
                        !(timeOfDayFilter == "" && formatFilter == "" && locationFilter == "")


                    // The lists are kept so the next filter launch can send the same selections
                    // back.
                    selectedTimesOfDay =
                        bundle["selectedArrTimeOfDay"] as ArrayList<String>

                    selectedFormats = bundle["selectedArrFormat"] as ArrayList<String>

                    selectedLocations =
                        bundle["selectedArrLocation"] as ArrayList<String>
                }
            }
        }
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)

        // callbacks is set only when the host implements both listener interfaces; if the first
        // cast fails the second is not tried and the exception is ignored.
        try {
            context as OnSlotsLoadedListener
            callbacks = context as OnLorlaTraResultListener

            // Navigation is taken only from a host that implements FragmentNavigation; the map and
            // augmented buttons use it.
            if (context is FragmentNavigation) {
                mFragmentNavigation = context
            }
        } catch (exc: ClassCastException) {

        }


    }

    /**
     * Compared by identity with the bound views, so each branch matches exactly one toolbar
     * control.
     */
    override fun onClick(v: View?) {
        when (v) {
            textviewMap -> {
                logMapScreenVisited(activity!!, "ProgramListing")

                // Kept in a field so later favourite changes can be forwarded to this map.
                mapFragment = MapFragment().newInstance(true)
                mFragmentNavigation.pushFragment(mapFragment!!)
            }
            textviewAugmented -> {
                logArScreenVisited(activity!!, "ProgramListing")

                mFragmentNavigation.pushFragment(AugmentedFragment().newInstance())
            }
            textviewFilter -> {

                // Sends the current selections and favourite flag; the result comes back in
                // onActivityResult under filterRequestCode.
                val intent = Intent(activity, FliterActivity::class.java)
                intent.putStringArrayListExtra(
                    "selectedArrTimeOfDay",
                    selectedTimesOfDay
                )
                intent.putStringArrayListExtra(
                    "selectedArrFormat",
                    selectedFormats
                )
                intent.putStringArrayListExtra(
                    "selectedArrLocation",
                    selectedLocations
                )
                intent.putExtra("isFavorite", favoriteFlag)
                startActivityForResult(intent, filterRequestCode)
            }
            imgFavorite -> {

                // Toggles between empty and "1", swaps the icon to match, then refilters every day
                // page.
                if (favoriteFlag == "") {
                    imgFavorite.setImageResource(R.mipmap.ic_favorite)
                    favoriteFlag = "1"
                } else {
                    imgFavorite.setImageResource(R.mipmap.ic_unfavorite)
                    favoriteFlag = ""
                }
                refreshFragments()
            }
            imageviewSearch -> {

                if (searchVisible == false) {

                    // The container is shown before the animation; the icon swap, focus and flag
                    // change happen when the fade-out ends.
                    relativeLayoutSearch.visibility = View.VISIBLE
                    imageviewSearch.startAnimation(animFadeOut)

                    //Auto key board
                    val inputMethodManager =
                        activity!!.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
                    inputMethodManager.showSoftInput(
                        searchView!!,
                        InputMethodManager.SHOW_FORCED
                    )

                } else {

                    // A closed search must not keep filtering, so a non-empty query is cleared and
                    // pages are refreshed; an empty one skips the refresh.
                    if (searchQuery != "") {
                        searchView!!.setQuery("", false)
                        searchQuery = ""
                        refreshFragments()
                    }

                    imageviewSearch.startAnimation(animFadeOut)
                    // The container is hidden at once here; the end handler hides it again and
                    // resets the icon and flag.
                    relativeLayoutSearch.visibility = View.GONE

                    val inputMethodManager =
                        activity!!.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
                     inputMethodManager.hideSoftInputFromWindow(
                        relativeLayoutProgPage.windowToken,0
                    )

                }
            }
        }
    }

    private val queryListener: SearchView.OnQueryTextListener =
        object : SearchView.OnQueryTextListener {

            // Filtering happens only on submit with an active connection; offline, a toast appears
            // and the previous query stays in force.
            override fun onQueryTextSubmit(q: String): Boolean {

                val connectivityManager =
                    activity!!.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager?
                val networkInfo = connectivityManager!!.activeNetworkInfo
                if (networkInfo != null && networkInfo.isConnected) {
                    if (q.isEmpty()) {
                        searchResultTextView!!.setText("")
                    }
                    // Lower-cased once here so day pages receive a single case form.
                    searchQuery = q.lowercase()
                    refreshFragments()

                } else {
                    Toast.makeText(activity, R.string.no_internet, Toast.LENGTH_SHORT).show()
                }

                // Returning false leaves the default SearchView submit behaviour in place.
                return false
            }

            // Typing alone does not filter; only onQueryTextSubmit updates searchQuery.
            override fun onQueryTextChange(q: String): Boolean {

                return false
            }
        }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_programme, container, false)
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Order matters: views and dates first, then listeners, then pager, tabs and animation
        // listeners, which read them.
        bindViews(view)
        setClickListeners()
        measureScreen()
        setupTabsAndAnimations()
    }

    fun refreshCurrentPage() {
        // Pager position maps straight to dayFragments because pages were added in list order.
        dayFragments[viewPager!!.currentItem].scrollToTop()
    }

    fun setTabDate(dateStr: String, dayStr: String, position: Int) {
        // Needs the tab at this position to exist, so it must run after setupWithViewPager.
        tabLayout!!.getTabAt(position)!!.setCustomView(createTabView());
        val tabOne: View = tabLayout!!.getTabAt(position)!!.customView!!
        val dateTextView: TextView = tabOne.findViewById<View>(R.id.date_textView) as TextView
        val dayTextView: TextView = tabOne.findViewById<View>(R.id.day_textView) as TextView
        dateTextView.setText(dateStr)
        dayTextView.setText(dayStr)

        try {
            val calendar: Calendar = Calendar.getInstance()
            val date: Date = calendar.time
            val dateFormat: SimpleDateFormat =
                SimpleDateFormat("yyyy-MM-dd")
            // Today is formatted with the same yyyy-MM-dd pattern as the stored dates, so a plain
            // string match finds the current day's tab.
            val today = dateFormat.format(date)

            // label the tab of the current day as today
            if (currentdatelist[position] == today) {
                dayTextView.setText(resources.getString(R.string.today))
            }


        } catch (e: Exception) {
            e.printStackTrace()
            // On any failure the labels are reset to the plain date and weekday text.
            dateTextView.setText(dateStr)
            dayTextView.setText(dayStr)
        }

    }

    /**
     * Keeps page fragments and titles in two parallel lists filled together by addFragment, so
     * index i of each refers to the same day.
     */
    inner class TabPagerAdapter(manager: FragmentManager) :
        FragmentPagerAdapter(manager) {
        private val mFragmentList: ArrayList<Fragment>
        private val titles: ArrayList<String>
        override fun getCount(): Int {
            return mFragmentList.size
        }

        override fun getPageTitle(position: Int): CharSequence {
            return titles[position]
        }

        override fun getItem(position: Int): Fragment {
            // Returns the stored instance rather than a new one, so the pager shows the same
            // objects that dayFragments holds.
            return mFragmentList[position]
        }

        fun addFragment(fragment: Fragment, title: String) {
            mFragmentList.add(fragment)
            titles.add(title)
        }

        init {
            mFragmentList = ArrayList()
            titles = ArrayList()
        }
    }

    override fun setUserVisibleHint(isVisibleToUser: Boolean) {
        super.setUserVisibleHint(isVisibleToUser)
        // Shows a short toast on every visibility hint change, both when the page becomes visible
        // and when it is hidden.
        Toast.makeText(activity, "programme", Toast.LENGTH_SHORT).show()

    }

}
