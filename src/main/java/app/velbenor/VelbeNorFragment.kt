/*
 * Shows six fixed event days as tabs over a ViewPager, with one ProgrammeFirstFragment page per
 * day that gets the favorites flag and its date as arguments. onViewCreated runs initViews to bind
 * the views and fill dateList, then setListeners, then setupTabs to build the pages and label each
 * tab; setupTabs reads both dateList and the bound views, so it must run last. Page i is always
 * reached as pageFragments[i] together with dateList[i], whether by clearing filters, updating
 * favorites, scrolling to top or applying filters returned in onActivityResult. The map and
 * augmented text views push other fragments through the host's FragmentNavigation.
 */
package app.velbenor

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.animation.AnimationUtils
import android.widget.TextView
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
import java.text.SimpleDateFormat
import java.util.Calendar

class VelbeNorFragment : BaseFragment(), BaseView, View.OnClickListener {
    private var tabLayout: TabLayout? = null
    private var viewPager: ViewPager? = null
    /**
     * onActivityResult treats a result as filter values only when its request code equals this
     * value.
     */
    private val requestCode = 200

    private lateinit var mapTextView: TextView
    private lateinit var augmentedTextView: TextView

    private var listener: OnLorlaTraResultListener? = null
    private lateinit var navigator: FragmentNavigation
    private var mapFragment: MapFragment? = null

    private val firstDate = "2020-11-09";
    private val secondDate = "2020-11-10";
    private val thirdDate = "2020-11-11";
    private val fourthDate = "2020-11-12";
    private val fifthDate = "2020-11-13";
    private val sixthDate = "2020-11-14";
    /**
     * The same flag value goes into every page's arguments and into every applyFilters call made
     * from this fragment.
     */
    private val favoriteFlag = "2";

    /**
     * The order of this list is the tab order, and index i here matches index i in pageFragments
     * and in the adapter.
     */
    private var dateList = ArrayList<String>();

    /**
     * Returns a new fragment with no arguments; nothing is copied from the instance it is called
     * on.
     */
    fun newInstance(): VelbeNorFragment = VelbeNorFragment()


    /**
     * Pages are appended in creation order, so pageFragments[i] is the page for dateList[i].
     */
    private var pageFragments = ArrayList<ProgrammeFirstFragment>()

    /**
     * Fragments and titles are appended together in addFragment, so one position always picks a
     * page and its title; the page count comes from the fragments list.
     */
    inner class DatePagerAdapter(manager: FragmentManager) : FragmentPagerAdapter(manager) {
        private val fragments = ArrayList<Fragment>()
        private val titles = ArrayList<String>()
        override fun getCount(): Int {
            return fragments.size
        }

        override fun getPageTitle(position: Int): CharSequence {
            return titles[position]
        }

        override fun getItem(position: Int): Fragment {
            return fragments[position]
        }

        fun addFragment(fragment: Fragment, title: String) {
            fragments.add(fragment)
            titles.add(title)
        }
    }

    /**
     * The offscreen limit equals the number of dates, six here, so every page is kept once it is
     * created, even when it is not next to the visible one.
     */
    private fun setupViewPager(viewPager: ViewPager) {
        val adapter =
            DatePagerAdapter(childFragmentManager)
        for (i in 0 until dateList.size) {
            val fragment =
                ProgrammeFirstFragment().newInstance(listener!!)!!
            addPage(
                fragment, dateList[i],
                favoriteFlag, adapter
            )
        }
        viewPager.offscreenPageLimit = dateList.size
        viewPager.adapter = adapter
    }

    private fun addPage(
        fragment: ProgrammeFirstFragment,
        title: String,
        favFlag: String,
        adapter: DatePagerAdapter
    ) {
        val bundle = Bundle()
        bundle.putString("isFavorite", favFlag)
        // The title doubles as the page's date, so each tab's title is the raw yyyy-MM-dd string
        // until setupTab swaps in a custom view.
        bundle.putString("selectedDate", title)
        fragment.arguments = bundle
        pageFragments.add(fragment)
        adapter.addFragment(fragment, title)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_velbenor, container, false)
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        initViews(view)
        setListeners()
        setupTabs()
    }

    fun createTabView(): View{
        return LayoutInflater.from(activity).inflate(R.layout.tab_custom_programme,
            null)
    }

    fun setListeners(){
        mapTextView.setOnClickListener(this)
        augmentedTextView.setOnClickListener(this)
    }

    fun initViews(view: View) {
        viewPager = view.findViewById<View>(R.id.my_schedule_prg_viewpager) as ViewPager
        tabLayout = view.findViewById<View>(R.id.my_schedule_prg_tabs) as TabLayout
        mapTextView = view.findViewById(R.id.my_schedule_prg_map_textView)
        augmentedTextView = view.findViewById(R.id.my_schedule_prg_augmented_textView)
        var enterAnimation = AnimationUtils.loadAnimation(activity, R.anim.enter)
        var exitAnimation = AnimationUtils.loadAnimation(activity, R.anim.left_to_right)

        // A view made again for this fragment starts over from the six days.
        dateList.clear()
        dateList.add(firstDate)
        dateList.add(secondDate)
        dateList.add(thirdDate)
        dateList.add(fourthDate)
        dateList.add(fifthDate)
        dateList.add(sixthDate)
    }

    /**
     * Passes empty time, format, location and caption values to every page, which keeps only the
     * favorites flag and each page's own date.
     */
    fun updateFragments(){
        val strTimeOfDay = ""
        val strFormat = ""
        val strLocation = ""
        val strCaption = ""
        for (i in 0 until dateList.size) {
            val fragment =
                pageFragments[i]
            fragment.applyFilters(
                strTimeOfDay,
                strFormat,
                strLocation,
                strCaption,
                favoriteFlag,dateList[i]
            )
        }
    }

    fun updateFavorites(id:String, isFavorite:Boolean, selectedDate:String){
        // A non-empty date updates only the page whose date matches and stops at the first match;
        // if no date matches, no page is touched. An empty date sends the change to all pages. For
        // example, a date equal to secondDate reaches only pageFragments[1].
        if(selectedDate!=""){
            for (i in 0 until dateList.size) {
                if(dateList[i]==selectedDate) {
                    var myCurrentFragment =
                        pageFragments[i]
                    myCurrentFragment.setProgrammeScheduled(
                        id,
                        isFavorite,
                        selectedDate
                    )
                    return
                }
            }
        }else{
            for (i in 0 until dateList.size) {
                var myCurrentFragment =
                    pageFragments[i]
                myCurrentFragment.setProgrammeScheduled(
                    id,
                    isFavorite,
                    selectedDate
                )
            }
        }
    }

    fun refreshCurrentPage(){
        // The visible page comes from the pager's current index, so this relies on pages being in
        // dateList order.
        val currentPagerItem = viewPager!!.currentItem
        val fragment =
            pageFragments[currentPagerItem]
        fragment.scrollToTop()
    }

    /**
     * dateStr and dayStr come from setupTabs as the two-digit day and the short weekday name. The
     * custom view is set first and then read back from the same tab to fill its two text views.
     */
    fun setupTab(dateStr:String, dayStr:String,pos:Int){
        tabLayout!!.getTabAt(pos)!!.setCustomView(createTabView())
        val tab = tabLayout!!.getTabAt(pos)
        val view = tab!!.customView
        val tabDateTextView = view!!.findViewById<View>(R.id.date_textView) as TextView
        val tabDayTextView = view.findViewById<View>(R.id.day_textView) as TextView
        tabDateTextView.text = dateStr
        tabDayTextView.text = dayStr
        try {
            val c = Calendar.getInstance().time
            // Today is formatted in the device's default time zone as yyyy-MM-dd, so it can match
            // a dateList entry exactly; on a match, the weekday label is replaced by the "today"
            // string.
            val df = SimpleDateFormat("yyyy-MM-dd")
            val formattedDate: String = df.format(c)
            if(dateList[pos]==formattedDate){
                tabDayTextView.text = resources.getString(R.string.today)
            }
        } catch (e: Exception) {
            e.printStackTrace()
            // On any failure the tab keeps the day and weekday texts it was given.
            tabDateTextView.text = dateStr
            tabDayTextView.text = dayStr
        }
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (requestCode == this.requestCode) {
            // Extras are read again for each page. A result with no extras changes nothing, and
            // the caption filter is always cleared.
            for (i in 0 until dateList.size) {
                // Get String data from Intent
                val bundle: Bundle? = data?.extras
                if (bundle != null) {
                    // A missing extra turns into the text "null" through the string template.
                    val strTimeOfDay =
                        "${bundle.get("strTimeOfDay")}"
                    val strFormat = "${bundle.get("strFormat")}"
                    val strLocation = "${bundle.get("strLocation")}"
                    val strCaption = ""
                    val fragment =
                        pageFragments[i]
                    fragment.applyFilters(
                        strTimeOfDay,
                        strFormat,
                        strLocation,
                        strCaption,
                        favoriteFlag,
                        dateList[i]
                    );
                }
            }
        }
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // A host that is not an OnSlotsLoadedListener fails the first cast, so listener is never
        // assigned. The exception is swallowed, which leaves listener null.
        try {
            // the host must also implement OnSlotsLoadedListener
            context as OnSlotsLoadedListener
            listener = context as OnLorlaTraResultListener
            // navigator is set only for a FragmentNavigation host; otherwise the clicks in onClick
            // find it uninitialized.
            if(context is FragmentNavigation){
                navigator = context
            }
        } catch (e: ClassCastException) {
        }
    }

    fun setupTabs(){
        setupViewPager(viewPager!!)
        // Tabs are created from the adapter here, so this must come before setupTab calls getTabAt
        // for each position.
        tabLayout!!.setupWithViewPager(viewPager)
        for (i in 0 until dateList.size) {
            setupTab(
                reformatDate(dateList[i],"yyyy-MM-dd","dd" ),
                reformatDate(dateList[i],"yyyy-MM-dd","EE" ),
                i)
        }
    }

    override fun onClick(view: View?) {
        // Each click logs the screen visit with the same source label before pushing the map or
        // augmented fragment.
        if(view==mapTextView){
            logMapScreenVisited(activity!!,"FavoriteProgramListing")
            mapFragment = MapFragment().newInstance(true, true)
            navigator.pushFragment(mapFragment!!)
        }else if(view==augmentedTextView){
            logArScreenVisited(activity!!,"FavoriteProgramListing")
            navigator.pushFragment(AugmentedFragment().newInstance())
        }
    }
}
