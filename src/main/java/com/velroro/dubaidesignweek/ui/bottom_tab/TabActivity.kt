/*
 * Hosts a five-tab bottom navigation screen in which a TabLayout drives a FragNav navigator that
 * keeps one fragment stack per tab inside R.id.main_fragment. onCreate wires the views and
 * navigator, attaches the presenter, builds the custom tab views, selects tab 0 on a fresh start,
 * then installs the selection listener and decides when to show the LorlaTraDialogManager dialog.
 * Callbacks for slot selection, favourite submits and schedule changes arrive through the
 * implemented listener interfaces. They are fanned out to the cached root fragments so that each
 * tab's lists carry the same favourite state. Tab colours and the status bar are restyled on every
 * selection, and back presses pop the current stack before a two-press exit.
 */
package com.velroro.dubaidesignweek.ui.bottom_tab

import android.content.Context
import android.content.SharedPreferences
import android.graphics.PorterDuff
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.util.Log
import android.view.LayoutInflater
import android.view.MenuItem
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import androidx.lifecycle.Lifecycle
import com.google.android.material.tabs.TabLayout
import com.google.android.material.tabs.TabLayout.Tab
import com.velroro.dubaidesignweek.R
import com.velroro.dubaidesignweek.pojo.push_notification.PushNotificationObject
import com.velroro.dubaidesignweek.ui.base.BaseViewActivity
import app.programme.ExploreFragment
import app.ui.dialog.MapFragment
import app.more.MoreFragment
import app.velbenor.VelbeNorFragment
import app.programme.listing.ProgrammeFragment
import ui.callbacks.OnCompleteListener
import ui.callbacks.OnLorlaTraResultListener
import ui.callbacks.OnSlotSelectedListener
import ui.callbacks.OnSlotsLoadedListener
import app.core.common.utils.navigation.FragNav
import app.core.common.utils.navigation.FragNavSwitchListener
import app.core.common.utils.navigation.FragmentNavigation
import app.core.common.utils.navigation.NavigationLogger
import app.core.common.utils.navigation.TransactionOptions
import fragnav.base.FragNavSwitchHolder
import lorlatra.dialog.LorlaTraDialogManager
import app.remoteconfig.RemoteConfigManager

class TabActivity : BaseViewActivity(),
        BottomTabView, OnSlotsLoadedListener, OnSlotSelectedListener, OnLorlaTraResultListener,
        FragmentNavigation, FragNav.TransactionListener, FragNav.TabTransactionListener,
        OnCompleteListener {

    companion object {
        /**
         * Log tag used by LoggerCallback for navigator errors.
         */
        private val TAG = TabActivity::class.java.simpleName
    }

    /**
     * Assigned in initViews; reading it before that throws UninitializedPropertyAccessException.
     */
    private lateinit var pref: SharedPreferences

    private var tabLayout: TabLayout? = null

    /**
     * These root-fragment fields are set only when getRootFragment builds that tab, and stay null
     * until then, which is why the fan-out methods use safe calls.
     */
    private var exploreFragment: ExploreFragment? = null

    private var programmeFragment: ProgrammeFragment? = null

    private var mapFragment: MapFragment? = null

    private var scheduleFragment: VelbeNorFragment? = null

    private var moreFragment: MoreFragment? = null

    /**
     * Filled from the launch intent when notificationFlag is nonzero; getRootFragment passes it to
     * Explore as "categorySwitch", so that argument is null on normal launches.
     */
    private var pushNotificationObject: PushNotificationObject? = null

    /**
     * Written only through setRefreshPending; together with myScheduleOpened it gates the schedule
     * refresh in onTabSelected.
     */
    private var refreshPending = false

    private var myScheduleOpened = false

    /**
     * Arms the two-press exit: true for 2000 ms after the first back press at a tab root.
     */
    private var backPressedOnce = false

    private var presenter = BottomTabPresenter()

    /**
     * Must match the length of tabIcons, the five setupTabItem calls and getRootFragment's cases 0
     * to 4, since the navigator asks for this many roots.
     */
    private val tabCount = 5

    override fun getNumberOfRootFragments(): Int {
        return tabCount
    }

    /**
     * Indexed by tab position in setupTabItem, in the same order as the labels in setupTabs:
     * explore, programme, map, my schedule, more.
     */
    private val tabIcons = intArrayOf(
        R.mipmap.ic_explore_dark, R.mipmap.ic_programme_dark,
        R.mipmap.ic_augmented_dark, R.mipmap.ic_my_planning_dark, R.mipmap.ic_more_dark
    )

    /**
     * Built at field initialisation, but the container only exists after setContentView, and
     * initialize is deferred to initViews.
     */
    private val navigator: FragNav = FragNav(supportFragmentManager, R.id.main_fragment)

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_home_tabs02)
        try {
            setStatusBarColor(R.color.colorThemeFifteen)
            // A nonzero notificationFlag marks a push launch; the parcelable under
            // "notificationData" is kept for the Explore root.
            if (intent.getIntExtra("notificationFlag", 0) != 0) {
                intent.getIntExtra("notificationFlag", 0).toString()
                pushNotificationObject = intent.getParcelableExtra("notificationData")
                pushNotificationObject!!.id
            }
            // Order matters: initViews finds tabLayout and initialises the navigator, which
            // setupTabs and the later selection both depend on.
            initViews(savedInstanceState)
            initPresenter()
            setupTabs()
            if (savedInstanceState == null) {
                // On recreation this is skipped because navigator.initialize restored the saved
                // stacks. Selecting before the listener is attached means this first selection
                // does not run onTabSelected.
                tabLayout!!.getTabAt(0)!!.select()
            }
            setupTabListener()
            handleLaunchIntent()
        } catch (ex: Exception) {
            ex.printStackTrace()
        }
    }

    /**
     * During onCreate the lifecycle is not yet RESUMED, so showFeedbackPrompt only marks the
     * prompt pending. onResume then retries it after 1200 ms if LorlaTraDialogManager.shouldShow
     * allows.
     */
    private fun handleLaunchIntent() {
        enteredFromNotification =
            intent?.getBooleanExtra("entered-from-notification", false) ?: false
        if (enteredFromNotification) {
            showFeedbackPrompt()
        } else {
            presenter.scheduleFeedbackPrompt(this)
        }
    }

    private var enteredFromNotification = false

    /**
     * Every navigator setting is applied before initialize(0, savedInstanceState), so that
     * restoring or creating the first root already uses these listeners and options.
     */
    private fun initViews(savedInstanceState: Bundle?) {
        tabLayout = findViewById<View>(R.id.tabs) as TabLayout
        navigator.transactionListener = this
        navigator.rootFragmentListener = this
        navigator.isRetainState = true
        navigator.logger = LoggerCallback()
        navigator.stackLimit = 1
        // When the navigator switches tabs on its own, this selects the matching TabLayout tab so
        // the bar stays in step with the visible stack.
        navigator.switchHolder = FragNavSwitchHolder(object : FragNavSwitchListener {
            override fun onSwitch(index: Int, transactionOptions: TransactionOptions?) {
                tabLayout!!.getTabAt(index)!!.select()
            }
        })
        navigator.initialize(0, savedInstanceState)
        pref = getSharedPreferences("VersionUpdatePref", Context.MODE_PRIVATE)
        pref.edit()
    }

    /**
     * selectedTabId reaches selectTab as colorId, and only the slot id picks the tab; a null in
     * either argument throws at the !!.
     */
    override fun showTab(
        selectedSlotId: Int?,
        selectedTabId: Int?
    ) {
        selectTab(selectedSlotId!!, selectedTabId!!)
    }

    override fun requestStatusBarColor(filter: Int?) {
        forwardStatusBarColor(filter!!)
    }

    /**
     * slotId is used as the tab bar colour resource and position as the status bar colour
     * resource, so both must be valid colour ids for ContextCompat.getColor.
     */
    override fun onRangeSelected(
        slotId: Int?,
        position: Int?
    ) {
        updateTabTheme(slotId!!, position!!)
    }

    /**
     * "MySchedule" only records a flag that the next selection of tab 3 consumes.
     * "MyScheduleDetails" refreshes at once and requires tab 3's root to exist, since
     * scheduleFragment is dereferenced with !!.
     */
    override fun onScheduleChanged(layoutName: String) {
        if (layoutName == "MySchedule") {
            myScheduleOpened = true
        } else if (layoutName == "MyScheduleDetails") {
            scheduleFragment!!.updateFragments()
        }
    }

    override fun onToggle(isOn: Boolean?) {
        setRefreshPending(isOn!!)
    }

    fun forwardStatusBarColor(color: Int) {
        setStatusBarColor(color)
    }

    /**
     * Selecting an already selected tab fires onTabReselected instead of onTabSelected.
     */
    fun selectTab(tabId: Int, colorId: Int) {
        tabLayout!!.getTabAt(tabId)!!.select()
    }

    /**
     * Reloads Explore only if its root has been built; otherwise nothing happens.
     */
    override fun onFinished() {
        exploreFragment?.loadExploreData()
    }

    override fun showFeedbackPrompt() {
        // The dialog is only shown while RESUMED. Before that, setPromptPending(true) leaves a flag
        // for onResume to retry.
        if ((lifecycle.currentState.isAtLeast(Lifecycle.State.RESUMED))) {
            presenter.setPromptPending(false)
            LorlaTraDialogManager.INSTANCE.showDialog(supportFragmentManager)

        } else {
            presenter.setPromptPending(true)
        }
    }

    /**
     * Both transaction callbacks show the up arrow whenever the current tab's stack holds more
     * than its root.
     */
    override fun onTabTransaction(fragment: Fragment?, index: Int) {
        supportActionBar?.setDisplayHomeAsUpEnabled(!navigator.isRootFragment)
    }

    override fun onFragmentTransaction(fragment: Fragment?, transactionType: FragNav.TransactionType) {
        supportActionBar?.setDisplayHomeAsUpEnabled(!navigator.isRootFragment)
    }

    /**
     * The navigator calls this once per tab index it needs. Each call builds a new instance and
     * overwrites the cached field, so the fan-out methods always reach the latest root. Indices
     * outside 0 to 4 throw.
     */
    override fun getRootFragment(index: Int): Fragment {
        when (index) {
            0 -> {
                exploreFragment = ExploreFragment().newInstance()
                val args = Bundle()
                args.putParcelable("categorySwitch", pushNotificationObject)
                exploreFragment!!.arguments = args
                return exploreFragment!!
            }
            1 -> {
                programmeFragment = ProgrammeFragment().newInstance()
                return programmeFragment!!
            }
            2 -> {
                mapFragment = MapFragment().newInstance(false)
                return mapFragment!!
            }
            3 -> {
                scheduleFragment = VelbeNorFragment().newInstance()
                return scheduleFragment!!
            }
            4 -> {
                moreFragment = MoreFragment().newInstance()
                return moreFragment!!
            }
        }
        throw IllegalStateException("Need to send an index that we know")
    }

    /**
     * Pushes onto the current tab's stack with enter/exit animations.
     */
    override fun pushFragment(fragment: Fragment) {
        val builder = TransactionOptions.Builder()
        builder.customAnimations(R.anim.enter, R.anim.exit)
        val options = TransactionOptions(builder)
        navigator.pushFragment(fragment, options)
    }

    fun setRefreshPending(refreshPending: Boolean) {
        this.refreshPending = refreshPending
    }

    /**
     * Background and indicator get the same colour, so the indicator does not stand out from the
     * bar.
     */
    fun updateTabBarColor(makeVisited: Boolean, color: Int) {
        tabLayout!!.setBackgroundColor(
            ContextCompat.getColor(
                this,
                color
            )
        )
        tabLayout!!.setSelectedTabIndicatorColor(ContextCompat.getColor(this, color))
    }

    /**
     * Requires the More root to have been built, because moreFragment is dereferenced with !!.
     */
    override fun hasUserEmail(): Boolean {
        return moreFragment!!.hasUserEmail()
    }

    override fun onSubmit(
        previousPage: String,
        id: String,
        isFavorite: Boolean?,
        date: String
    ) {
        // previousPage acts as the layout name that picks which list navigateToList updates.
        navigateToList(previousPage, id, isFavorite!!, date)
    }

    override fun onSubmitWithNote(
        layout: String,
        previousPage: String,
        id: String,
        isFavorite: Boolean?,
        date: String
    ) {
        navigateToDetail(layout, previousPage, id, isFavorite!!, date)

    }

    /**
     * popFragment returns false when the tab is at its root. The first press there shows a toast
     * and arms the flag; a second press within 2000 ms falls through to super and leaves the
     * activity.
     */
    override fun onBackPressed() {
        if (!navigator.popFragment()) {
            if (!backPressedOnce) {
                backPressedOnce = true
                Toast.makeText(this, getString(R.string.press_back), Toast.LENGTH_SHORT).show()
                Handler().postDelayed({ backPressedOnce = false }, 2000)
            } else {
                super.onBackPressed()
            }
        }
    }

    fun initPresenter() {
        presenter.attachView(this)
    }

    override fun onDestroy() {
        // Schedules the visit notification before detaching the presenter.
        LorlaTraDialogManager.INSTANCE.scheduleVisitNotification(this)
        presenter.detachView()
        super.onDestroy()
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            android.R.id.home -> navigator.popFragment()
        }
        // Returns true for every item, so no menu selection reaches super.
        return true
    }

    override fun onResume() {
        super.onResume()
        // Remote config is fetched on every resume.
        RemoteConfigManager.Companion.getInstance().fetch(null)
        if (LorlaTraDialogManager.INSTANCE.shouldShow(this)) {
            if (presenter.isPromptPending) {
                val mainThreadHandler = Handler(Looper.getMainLooper())
                // The delayed call goes through showFeedbackPrompt again, so if the activity is no
                // longer RESUMED after 1200 ms, the prompt simply stays pending.
                mainThreadHandler.postDelayed({ showFeedbackPrompt() }, 1200)
            }
        }
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        // Stores the tab stacks after super, for navigator.initialize to restore in initViews.
        navigator.onSaveInstanceState(outState)
    }

    /**
     * The bar and indicator take the theme colour. The given tab's icon and label are tinted
     * colorPrimary when transparent is true (the selected case) and colorThemeThirteen when false.
     * The tab must carry the custom view from setupTabItem.
     */
    fun updateTabColors(transparent: Boolean, tab: Tab?, theme: Int) {
        tabLayout!!.setBackgroundColor(
            ContextCompat.getColor(
                this,
                theme
            )
        )
        tabLayout!!.setSelectedTabIndicatorColor(ContextCompat.getColor(this, theme))
        val view = tab!!.customView!!
        val icon = view.findViewById<View>(R.id.tab_icon) as ImageView
        val label = view.findViewById<View>(R.id.tab_label) as TextView
        val color = if (transparent) R.color.colorPrimary else R.color.colorThemeThirteen
        icon.setColorFilter(
            ContextCompat.getColor(this, color),
            PorterDuff.Mode.SRC_IN
        )
        label.setTextColor(ContextCompat.getColor(this, color))
    }

    fun updateTabTheme(tabColor: Int, statusColor: Int) {
        updateTabBarColor(true, tabColor)
        // White is never used for the status bar here: updateTabTheme(c, R.color.colorWhite) gives
        // bar colour c and status colour colorThemeFifteen.
        if (statusColor == R.color.colorWhite) {
            setStatusBarColor(R.color.colorThemeFifteen)
        } else {
            setStatusBarColor(statusColor)
        }
    }

    fun navigateToDetail(
        layoutName: String,
        previousPage: String,
        id: String,
        isFavorite: Boolean,
        selectedDate: String
    ) {
        // Only "ProgrammeDetail" acts. Explore's detail is always updated, then each other screen
        // unless it is the page the change came from. For example, previousPage "Map" updates
        // Explore's schedule, the programme days, My Schedule and highlights, but skips both
        // map-favourite updates.
        if (layoutName == "ProgrammeDetail") {
            exploreFragment?.updateProgrammeDetail(id, isFavorite, selectedDate)

            if (previousPage != "Explore") {
                exploreFragment?.updateSchedule(id, isFavorite, selectedDate)
            }
            if (previousPage != "Map") {
                mapFragment?.updateFavoriteForDate(id, isFavorite, selectedDate)
                programmeFragment?.setMapFavoriteForDate(id, isFavorite, selectedDate)
            }
            if (previousPage != "Programme") {
                programmeFragment?.updateAllDaysFavorite(id, isFavorite, selectedDate)
            }
            if (previousPage != "MySchedule") {
                scheduleFragment?.updateFavorites(id, isFavorite, selectedDate)
            }
            if (previousPage != "Highlight") {
                moreFragment?.updateHighlightSchedule(id, isFavorite, selectedDate)
            }
        }
    }

    fun navigateToList(
        layoutName: String,
        id: String,
        isFavorite: Boolean,
        selectedDate: String
    ) {
        // layoutName picks exactly one list to update, and unrecognised names do nothing. "Map"
        // also updates Programme's copy of the map favourites.
        if (layoutName == "Programme") {
            programmeFragment?.updateFirstDayFavorite(id, isFavorite, selectedDate)
        } else if (layoutName == "Explore") {
            exploreFragment?.updateTopPickFavorite(id, isFavorite)
        } else if (layoutName == "Highlight") {
            moreFragment?.updateHighlightFavourite(id, isFavorite)
        } else if (layoutName == "ExploreHighlight") {
            exploreFragment?.updateHighlight(id, isFavorite)
        } else if (layoutName == "Map") {
            mapFragment?.updateFavorite(id, isFavorite)
            programmeFragment?.setMapFavorite(id, isFavorite)
        }
    }

    fun setupTabs() {
        // Tab 0 starts in the active tint, colorPrimary, and the rest in colorThemeThirteen. An
        // exception stops the remaining tabs from being added but does not leave onCreate.
        try {
            setupTabItem(0, R.color.colorPrimary, false, getString(R.string.explore))
            setupTabItem(
                1,
                R.color.colorThemeThirteen,
                false,
                getString(R.string.programme)
            )
            setupTabItem(2, R.color.colorThemeThirteen, false, getString(R.string.map))
            setupTabItem(
                3,
                R.color.colorThemeThirteen,
                false,
                getString(R.string.my_schedule)
            )
            setupTabItem(4, R.color.colorThemeThirteen, false, getString(R.string.more))
        } catch (ex: IllegalStateException) {
            ex.printStackTrace()
        } catch (ex: NullPointerException) {
            ex.printStackTrace()
        } catch (ex: Exception) {
            ex.printStackTrace()
        }
    }

    /**
     * Tabs are inserted at index, so calls must run from 0 upwards. The counter is INVISIBLE
     * rather than GONE, so it keeps its space.
     */
    fun setupTabItem(index: Int, theme: Int, makeVisible: Boolean, label: String) {
        val icon: ImageView
        val labelView: TextView
        val counter: TextView
        val tabView = createTabView()
        icon = tabView.findViewById<View>(R.id.tab_icon) as ImageView
        counter = tabView.findViewById<View>(R.id.tab_counter) as TextView
        labelView = tabView.findViewById<View>(R.id.tab_label) as TextView
        labelView.text = label
        labelView.setTextColor(ContextCompat.getColor(this, theme))
        icon.setImageResource(tabIcons[index])
        icon.setColorFilter(
            ContextCompat.getColor(this, theme),
            PorterDuff.Mode.SRC_IN
        )
        counter.visibility = if (makeVisible) View.VISIBLE else View.INVISIBLE
        val tab = tabLayout!!.newTab()
        tab.customView = tabView
        tabLayout!!.addTab(tab, index)
    }

    fun createTabView(): View {
        // Inflated without a parent; the TabLayout supplies the layout params when the view
        // becomes the tab's custom view.
        return LayoutInflater.from(this).inflate(R.layout.tab_custom_notification, null)
    }

    fun setupTabListener() {
        navigator.resetTabs()
        tabLayout!!.addOnTabSelectedListener(object : TabLayout.OnTabSelectedListener {

            // Reselecting tab 1 or 3 while at its root refreshes the page. Every reselect then
            // clears the stack back to the root.
            override fun onTabReselected(tab: Tab?) {
                try {
                    when (tab!!.position) {
                        1 -> {
                            if (navigator.stack!!.size == 1) {
                                programmeFragment!!.refreshCurrentPage()
                            }
                        }
                        3 -> {
                            if (navigator.stack!!.size == 1) {
                                scheduleFragment!!.refreshCurrentPage()
                            }
                        }
                    }
                    navigator.clearStack()
                } catch (ex: Exception) {
                    ex.printStackTrace()
                }
            }

            // Returns the tab that loses selection to the inactive tint.
            override fun onTabUnselected(tab: Tab?) {
                try {
                    updateTabColors(false, tab, R.color.colorWhite)
                } catch (ex: Exception) {
                    ex.printStackTrace()
                }
            }

            // Tabs 0 to 3 end with the colorThemeFifteen status bar and the bar white with the
            // active tint. Tab 4, once MoreFragment reports initialised, uses colorThemeOne for
            // both, asks More for data and returns before the white restyle.
            override fun onTabSelected(tab: Tab) {
                try {
                    when (tab.position) {
                        0 -> navigator.switchTab(0)
                        1 -> {
                            navigator.switchTab(1)
                        }
                        2 -> {
                            navigator.switchTab(2)
                        }
                        3 -> {
                            navigator.switchTab(3)
                            // Refreshes only once both onScheduleChanged("MySchedule") and onToggle(true)
                            // have happened. Only myScheduleOpened is reset, so refreshPending
                            // stays as it is.
                            if (myScheduleOpened && refreshPending && scheduleFragment != null) {
                                scheduleFragment!!.updateFragments()
                                myScheduleOpened = false
                            }
                        }
                        4 -> {
                            navigator.switchTab(4)
                        }
                    }
                    if (tab.position != 4) {
                        setStatusBarColor(R.color.colorThemeFifteen)
                    } else {
                        if (MoreFragment.isInitialized()) {
                            setStatusBarColor(R.color.colorThemeOne)
                            updateTabColors(true, tab, R.color.colorThemeOne)
                            moreFragment!!.requestData()
                            return
                        } else setStatusBarColor(R.color.colorThemeFifteen)
                    }
                    updateTabColors(true, tab, R.color.colorWhite)
                } catch (ex: Exception) {
                    ex.printStackTrace()
                }
            }
        })
        // Set after the listener is attached, so the earlier tab 0 selection never reached the
        // More branch.
        MoreFragment.setInitialized(true)
    }

    /**
     * The colour argument is a resource id. The layout flags let content draw under the status
     * bar, and statusBarColor is only set from API 21.
     */
    fun setStatusBarColor(color: Int) {
        val decorView = window.decorView
        decorView.systemUiVisibility =
            View.SYSTEM_UI_FLAG_LAYOUT_STABLE or View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            window.statusBarColor = ContextCompat.getColor(this, color)
        }
    }

    /**
     * Routes navigator errors to Log.e under this activity's tag.
     */
    class LoggerCallback : NavigationLogger {
        override fun log(message: String, throwable: Throwable) {
            Log.e(TAG, message, throwable)
        }
    }
}
