/*
 * Shows a paged list of latest items in a RecyclerView, loading pages through a presenter that
 * calls back into showLatest, showLoading and the progress methods. onAttach reads the arguments
 * and host callbacks; onViewCreated then wires views, presenter, recycler and listeners in that
 * order, and the first page request is sent at the end of setUpListeners. The shared fields
 * currentPage, loadingMore and latestArrayList drive paging: a pull to refresh resets them, the
 * scroll listener asks for the next page near the bottom, and showLatest appends the results and
 * moves the page on. Authentication errors open a dialog that clears the stored users and opens
 * the login screen.
 */
package app.latest

import android.app.Dialog
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.view.animation.Animation
import android.view.animation.AnimationUtils
import android.widget.Button
import android.widget.TextView
import android.widget.Toast
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import ui.callbacks.OnSlotSelectedListener
import app.common.isNetworkConnected
import app.core.common.utils.navigation.FragmentNavigation
import app.database.UserDatabaseHelper
import app.more.MoreFragment
import com.cunoraz.gifview.library.GifView
import com.velroro.dubaidesignweek.R
import com.velroro.dubaidesignweek.pojo.latest.LatestResponseDataObject
import com.velroro.dubaidesignweek.pojo.programme.ExploreAllItemsResponseDataObject
import com.velroro.dubaidesignweek.ui.base.BaseFragment
import com.velroro.dubaidesignweek.ui.login.LoginActivity

/**
 * Implements LatestListView so the presenter can report results and loading state back here, and
 * acts as the click listener for the back view.
 */
class LatestFragment : BaseFragment(), LatestListView, View.OnClickListener {

    private var viewCache: HashMap<Int, View>? = null

    private lateinit var recyclerViewLatest: RecyclerView
    private lateinit var latestListRecyclerAdapter: LatestAdapter
    /**
     * The adapter holds this same list instance, so every change to it here must be followed by a
     * notify call on the adapter.
     */
    private lateinit var latestArrayList: ArrayList<ExploreAllItemsResponseDataObject.Latest>
    /**
     * The next page number to request: it starts at 1, goes back to 1 on refresh, and showLatest
     * raises it only once the loaded pages are full.
     */
    private var currentPage = 1
    private val presenter = LatestPresenter()
    private lateinit var swipeRefreshLayout: SwipeRefreshLayout
    private lateinit var textViewTitle: TextView
    private lateinit var textViewPageBack: TextView
    /**
     * Stops the scroll listener from sending a second request while one is running; it is set
     * before a paging request and cleared when a response is handled or on refresh.
     */
    private var loadingMore = false
    /**
     * When true the back view is hidden and the title is shown; when false it is the other way
     * round.
     */
    private var backActivate = false
    private var tabColorResId: Int? = null
    /**
     * The host activity, cast in onAttach; it gets colour pairs when the view is created and the
     * stored tab colour again on detach.
     */
    private var themeHost: OnSlotSelectedListener? = null
    private var progressBar: GifView? = null
    private var progressView: View? = null
    private var fadeOutAnimation: Animation? = null
    private lateinit var textviewNoDataFound: TextView
    // local database for user details and token
    private var userSession: UserDatabaseHelper? = null
    /**
     * Assigned only when the host implements FragmentNavigation; setUpRecyclerView reads it, so a
     * host without it makes that read throw.
     */
    lateinit var mFragmentNavigation: FragmentNavigation

    /**
     * Must run after initViews, because the back view is only found there.
     */
    fun bindPresenter() {
        presenter.attachView(this)
        textViewPageBack.setOnClickListener(this)
    }

    /**
     * Must run before the other setup methods, since it assigns the lateinit views and creates a
     * new empty list each time the view is built.
     */
    fun initViews(view: View) {
        swipeRefreshLayout = view.findViewById(R.id.latest_swipeRefreshLayout)
        textViewPageBack = view.findViewById(R.id.latest_toolbar_back)
        textViewTitle = view.findViewById(R.id.latest_toolbar_title)
        recyclerViewLatest = view.findViewById(R.id.latest_recyclerview)
        latestArrayList = arrayListOf()

        progressBar = view.findViewById(R.id.latest_progress_bar)
        progressView = view.findViewById(R.id.latest_progress_view)
        fadeOutAnimation = AnimationUtils.loadAnimation(activity, R.anim.fade_out)
        textviewNoDataFound = view.findViewById(R.id.latest_no_data_textView)
        userSession = UserDatabaseHelper(activity!!)
        //getting user token from local database
        if (userSession!!.getUserToken() != null) {
            userSession!!.getUserToken().toString()
        }
        if (backActivate) {
            textViewPageBack.visibility = View.INVISIBLE
            textViewTitle.visibility = View.VISIBLE
        } else {
            textViewPageBack.visibility = View.VISIBLE
            textViewTitle.visibility = View.INVISIBLE
        }
    }

    /**
     * getBoolean gives false and getInt gives 0 when a key is missing. If the host is not an
     * OnSlotSelectedListener, the cast throws and is caught, so themeHost stays null and
     * mFragmentNavigation is not set, even if the host implements FragmentNavigation.
     */
    override fun onAttach(context: Context) {
        super.onAttach(context)
        try {
            arguments?.let {
                backActivate = it.getBoolean("backActivate")
            }
            arguments?.let {
                tabColorResId = it.getInt("tabColorResId")
                // While this fragment is attached with colorThemeOne, the MoreFragment flag is
                // false; onDetach sets it back to true.
                if (tabColorResId == R.color.colorThemeOne)
                    MoreFragment.setInitialized(false)
            }

            themeHost = context as OnSlotSelectedListener
            if (context is FragmentNavigation){
               mFragmentNavigation = context
            }
        } catch (e: ClassCastException) {

        }

    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_latest, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        // Gives the host a white and colorThemeFifteen pair for this screen; onDetach gives it the
        // tab colour back.
        themeHost!!.onRangeSelected(R.color.colorWhite, R.color.colorThemeFifteen)

        // Views first, then presenter, then adapter, then listeners, because the first request in
        // setUpListeners can call showLatest, which needs the adapter.
        initViews(view)
        bindPresenter()
        setUpRecyclerView()
        setUpListeners()

    }

    fun setUpListeners() {
        //setup swipe
        swipeRefreshLayout.setOnRefreshListener(object : SwipeRefreshLayout.OnRefreshListener {       //     REFRESH LISTENER METHOD
            override fun onRefresh() {
                if (isNetworkConnected(activity)) {
                    // Resets paging and empties the list before asking for page 1, so showLatest
                    // takes its first-page branch and replaces the content.
                    currentPage = 1
                    loadingMore = false
                    latestArrayList.clear()
                    latestListRecyclerAdapter.notifyDataSetChanged()
                    presenter.loadLatestListing(currentPage)
                } else {
                    // When offline the list already shown is kept and only the refresh spinner
                    // stops.
                    Toast.makeText(activity, R.string.no_internet, Toast.LENGTH_SHORT).show()
                    swipeRefreshLayout.isRefreshing = false
                }
            }
        })

        //animation listener for playing fade out animation
        fadeOutAnimation!!.setAnimationListener(object : Animation.AnimationListener {
            override fun onAnimationStart(animation: Animation) {

            }

            // Runs for each view the shared animation plays on, hiding both the GIF and the
            // overlay once the fade ends.
            override fun onAnimationEnd(animation: Animation) {
                progressBar!!.visibility = View.INVISIBLE
                progressBar!!.pause()
                progressView!!.visibility = View.INVISIBLE
            }

            override fun onAnimationRepeat(animation: Animation) {

            }
        })


        //fetch latest listing
        if (isNetworkConnected(activity)) {
            presenter.loadLatestListing(currentPage)
        } else {
            // With no network on first load the message goes into the no-data text instead of
            // sending a request.
            val stringError: String = getString(R.string.no_internet)
            hideProgressWithMessage(stringError = stringError)
        }
    }

    //loading pagination
    private fun addPaginationListener(
        recyclerViewLatestList: RecyclerView,
        linearLayoutManager: LinearLayoutManager
    ) {
        recyclerViewLatestList.addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
                super.onScrollStateChanged(recyclerView, newState)
            }

            override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                // Only scrolling down is checked. With 10 items and last visible position 9, 10 <=
                // 10 holds, so page currentPage is requested; offline, loadingMore stays false and
                // the next scroll tries again.
                if (dy > 0) {
                    val totalItemCount = linearLayoutManager.itemCount
                    linearLayoutManager.findFirstVisibleItemPosition()
                    linearLayoutManager.childCount
                    val lastVisibleItemPosition = linearLayoutManager.findLastVisibleItemPosition()
                    if (!loadingMore && totalItemCount <= lastVisibleItemPosition + 1) {
                        if (isNetworkConnected(activity)) {
                            loadingMore = true
                            presenter.loadLatestListing(currentPage)
                        }
                    }
                }

            }
        })
    }

    //recyclerview
    fun setUpRecyclerView() {
        // The adapter gets the shared list, the detail container id and the host navigation;
        // showLatest calls this again on a first page, which builds a new adapter and layout
        // manager over the same list.
        latestListRecyclerAdapter = LatestAdapter(activity!!, latestArrayList,
            recyclerViewLatest, R.id.latest_detail_fragment, mFragmentNavigation)
        val linearLayoutManager = LinearLayoutManager(activity)
        linearLayoutManager.orientation = RecyclerView.VERTICAL
        recyclerViewLatest.layoutManager = linearLayoutManager
        recyclerViewLatest.adapter = latestListRecyclerAdapter
        // A rebuild replaces the layout manager, so the listener reading the old one goes first.
        recyclerViewLatest.clearOnScrollListeners()
        addPaginationListener(
            recyclerViewLatestList = recyclerViewLatest,
            linearLayoutManager = linearLayoutManager
        )
    }

    //populating data in recyclerview
    override fun showLatest(response: LatestResponseDataObject?) {
        // Expects a non-null response with a non-null success flag. A null data list does nothing
        // here and leaves loadingMore and the spinners as they were.
        if (response!!.success!!) {
            if (response.data != null) {
                if (response.data.size != 0) {
                    // Appending: posStart is the old size, items whose id is already listed are
                    // skipped, and only the number actually added is reported. For example, 10
                    // held plus 10 received with 2 repeats gives posStart 10 and 8 inserted.
                    if (latestArrayList.size != 0) {
                        val posStart = latestArrayList.size
                        for (loop in response.data.indices)
                            if (!this.containsLatest(
                                    fullListData = latestArrayList,
                                    latest = response.data[loop]
                                )!!
                            )
                                latestArrayList.add(response.data[loop])
                        // Integer division. With currentPage 2 and 18 items, 18 / 2 = 9, so the
                        // page stays at 2 and the next scroll asks for page 2 again; with 20
                        // items, 20 / 2 = 10 moves it to 3.
                        if (latestArrayList.size / currentPage >= 10)
                            currentPage += 1
                        latestListRecyclerAdapter.notifyItemRangeInserted(
                            posStart,
                            latestArrayList.size - posStart
                        )
                        loadingMore = false
                        swipeRefreshLayout.isRefreshing = false
                        textviewNoDataFound.visibility = View.GONE
                    } else {
                        // First page: replaces the content, rebuilds the recycler and fades out
                        // the loader. For example, 10 items on page 1 give 10 / 1 = 10, so the
                        // page becomes 2, while 7 items leave it at 1.
                        latestArrayList.clear()
                        loadingMore = false
                        latestArrayList.addAll(response.data)
                        // A full first page moves on to page 2, as in the branch above.
                        if (latestArrayList.size / currentPage >= 10)
                            currentPage += 1
                        latestListRecyclerAdapter.notifyDataSetChanged()
                        setUpRecyclerView()
                        hideProgress()
                    }

                } else {
                    // An empty page shows the no-data message only when nothing is listed yet;
                    // otherwise it just ends paging without moving currentPage.
                    if (latestArrayList.size == 0) {
                        val stringError: String = getString(R.string.no_data_found)
                        hideProgressWithMessage(stringError = stringError)
                    }
                    loadingMore = false
                }
            }
        } else {
            // Expects at least one error. These three messages count as a lost session and open
            // the login dialog; any other message is shown in the no-data text with a retry hint.
            if (response.errors[0] == "The JWT string must have two dots" ||
                response.errors[0] == "Authentication Failed" ||
                response.errors[0] == "User does not exists anymore"
            ) {
                showErrorDialog()
            } else {
                hideProgressWithMessage(response.errors[0] + ".\nPlease try again")
            }
        }
    }

    /**
     * The dialog cannot be cancelled, so its login button is the only way out: it clears the
     * stored users, starts LoginActivity with the tag extra and finishes this activity.
     */
    fun showErrorDialog() {
        val dialog = Dialog(activity!!)
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        dialog.setContentView(R.layout.dialog_error)
        dialog.setCancelable(false)

        val login = dialog.findViewById<View>(R.id.login_button) as Button
        login.setOnClickListener(object : View.OnClickListener {
            override fun onClick(p0: View?) {
                dialog.dismiss()
                userSession!!.clearUsers()
                val intent =
                    Intent(activity, LoginActivity::class.java)
                intent.putExtra("tag", "confirmEmail")
                startActivity(intent)
                activity!!.finish()
            }

        })
        dialog.show()
    }

    /**
     * Sets the GIF resource before each play, shows the overlay and hides the no-data text; it
     * also stops the swipe spinner so only one loader is shown.
     */
    override fun showProgress() {
        progressBar!!.visibility = View.VISIBLE
        // sets the image resource for the GIF
        progressBar!!.gifResource = R.raw.p_loader
        progressBar!!.gifResource
        //start playing the GIF
        progressBar!!.play()
        progressView!!.visibility = View.VISIBLE
        textviewNoDataFound.visibility = View.GONE
        swipeRefreshLayout.isRefreshing = false
    }

    /**
     * The full-screen loader appears only for an empty list that is not being pulled to refresh,
     * so paging and pull refreshes show no overlay.
     */
    override fun showLoading() {        //show loader for first time loading
        if (latestArrayList.size == 0) {
            if (!swipeRefreshLayout.isRefreshing) {
                showProgress()
            }
        }
    }

    /**
     * Fades only the GIF; the animation listener hides the overlay too when the fade ends, and the
     * message stays visible.
     */
    override fun hideProgressWithMessage(stringError: String) {          //hide loader with error messages
        progressBar!!.startAnimation(fadeOutAnimation)
        textviewNoDataFound.visibility = View.VISIBLE
        textviewNoDataFound.text = stringError

        swipeRefreshLayout.isRefreshing = false
    }

    /**
     * The same Animation object plays on both views, and its end listener hides both.
     */
    override fun hideProgress() {          //hide progress bar with animation
        progressBar!!.startAnimation(fadeOutAnimation)
        progressView!!.startAnimation(fadeOutAnimation)
        swipeRefreshLayout.isRefreshing = false
        textviewNoDataFound.visibility = View.GONE
    }

    /**
     * Only the back view is handled; any other view falls through the when with no effect.
     */
    override fun onClick(v: View?) {          //click listener
        when (v) {
            textViewPageBack -> {
                activity!!.onBackPressed()
            }
        }
    }

    /**
     * A linear search by id, so appending m items to n held costs about n times m checks. It gives
     * false for a null item or an empty list, and never returns null.
     */
    fun containsLatest(
        fullListData: ArrayList<ExploreAllItemsResponseDataObject.Latest>,
        latest: ExploreAllItemsResponseDataObject.Latest?
    ): Boolean? {
        if (latest == null || fullListData.isEmpty())
            return false
        for (list in fullListData) {
            if (latest.id == list.id)
                return true
        }
        return false
    }

    /**
     * Gives the host back the stored tab colour as both values; this is null if no arguments were
     * supplied.
     */
    override fun onDetach() {
        super.onDetach()
        if (tabColorResId != null && tabColorResId == R.color.colorThemeOne)
            MoreFragment.setInitialized(true)
        themeHost!!.onRangeSelected(tabColorResId, tabColorResId)
    }

    override fun releaseViews() {
        viewCache?.clear()
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // A request still running must not reach the views left behind.
        presenter.detachView()
        releaseViews()
    }

    /**
     * A member function, so it is called on an existing instance. It returns a new fragment whose
     * arguments use the keys that onAttach reads.
     */
    fun newInstance(backActivate: Boolean, tabColorResId: Int): LatestFragment {
        val latestFragment = LatestFragment()
        val fragmentBundle = Bundle()
        fragmentBundle.putBoolean("backActivate", backActivate)
        fragmentBundle.putInt("tabColorResId", tabColorResId)
        latestFragment.arguments = fragmentBundle
        return latestFragment
    }

}
