/*
 * Shows a pull-to-refresh list of press releases that loads more pages on scroll, with a GIF
 * loader and a message area for empty or error states. onViewCreated binds the views, attaches the
 * presenter and sets up the RecyclerView and its scroll paging, then asks the presenter for the
 * current page. The presenter reports back through showLoading, hideProgress,
 * hideProgressWithMessage and showPressReleases. The fragment owns pressReleaseArrayList and
 * shares that same instance with the adapter, so each change to it is followed by a notify call.
 * pageNumber and isLoading together decide when the next request is sent.
 */
package app.pressrelease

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
import com.velroro.dubaidesignweek.pojo.press.PressResponseDataObject
import com.velroro.dubaidesignweek.ui.base.BaseFragment
import com.velroro.dubaidesignweek.ui.login.LoginActivity

/**
 * Serves as the presenter's view and as the click handler for the back label.
 */
class PressReleaseFragment : BaseFragment(), PressReleaseListView, View.OnClickListener {

    private lateinit var recyclerViewPressRelease: RecyclerView

    private lateinit var pressReleaseListRecyclerAdapter: PressReleaseListAdapter

    /**
     * Created in bindViews, so it must not be touched before the view is bound, since it is
     * lateinit.
     */
    private lateinit var pressReleaseArrayList: ArrayList<PressResponseDataObject.Datum>

    /**
     * Set by the scroll listener when it asks for the next page, and cleared by refresh or by a
     * successful response, so one scroll sends only one request.
     */
    private var isLoading = false
    private var session: UserDatabaseHelper? = null


    private var progressBar: GifView? = null
    private var progressView: View? = null
    private var fadeOutAnimation: Animation? = null
    private lateinit var textviewNoDataFound: TextView
    private val presenter: PressReleaseListPresenter = PressReleaseListPresenter()
    /**
     * The page to request next; refresh sets it back to 1, and showPressReleases moves it forward
     * only when the list holds at least 10 items per page.
     */
    private var pageNumber = 1

    private var themeListener: OnSlotSelectedListener? = null
    private lateinit var textViewPageBack : TextView

    private lateinit var swipeRefreshLayout: SwipeRefreshLayout

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_press_release, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)


        // Sets this screen's theme colours; onDetach puts the default theme back.
        MoreFragment.setInitialized(false)
        themeListener!!.onRangeSelected(R.color.colorWhite, R.color.colorThemeFifteen)

        // The order matters: bindViews creates the list, views and fade animation that the later
        // steps use, and setupBackButton attaches the presenter before initListeners sends the
        // first request.
        bindViews(view)
        setupBackButton()
        setupRecyclerView()
        initListeners()
    }

    /*** clears the cached views */
    override fun releaseViews() {
        if (viewCache != null) {
            viewCache!!.clear()
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
        releaseViews()
    }


    override fun onClick(view: View?) {
        when (view) {
            textViewPageBack -> activity!!.onBackPressed()
        }
    }

    private var viewCache: HashMap<*, *>? = null

    override fun onAttach(context: Context) {
        super.onAttach(context)

        try {
            // If the host does not implement the listener, the cast throws, the exception is
            // ignored and themeListener stays null.
            themeListener = context as OnSlotSelectedListener
            // mFragmentNavigation is lateinit and is passed to the adapter in setupRecyclerView,
            // so the host must implement FragmentNavigation.
            if (context is FragmentNavigation) {
                mFragmentNavigation = context
            }
        } catch (e: ClassCastException) {
        }
    }


    override fun showLoading() {

        // The full-screen loader appears only for an empty list and when the swipe spinner is not
        // already running, so paging and pull refresh do not show it.
        if (pressReleaseArrayList.size == 0) {
            if (!swipeRefreshLayout.isRefreshing) {
                showProgress()
            }
        }
    }

    override fun showProgress() {
        progressBar!!.visibility = View.VISIBLE
        progressBar!!.gifResource = R.raw.p_loader
        progressBar!!.gifResource
        progressBar!!.play()
        progressBar!!.visibility = View.VISIBLE
        progressView!!.visibility = View.VISIBLE
        textviewNoDataFound.visibility = View.GONE
        // Stops the swipe spinner so that only the GIF loader is visible.
        swipeRefreshLayout.isRefreshing = false
    }

    override fun hideProgress() {
        // The fade only animates; the listener set in initListeners hides the views and pauses the
        // GIF when it ends.
        progressBar!!.startAnimation(fadeOutAnimation)
        progressView!!.startAnimation(fadeOutAnimation)
        swipeRefreshLayout.isRefreshing = false
        textviewNoDataFound.visibility = View.GONE
    }

    override fun hideProgressWithMessage(stringError: String) {
        progressBar!!.startAnimation(fadeOutAnimation)
        // The message text takes the place of the list content.
        textviewNoDataFound.visibility = View.VISIBLE
        textviewNoDataFound.text = stringError
        swipeRefreshLayout.isRefreshing = false
    }

    fun bindViews(view: View) {
        swipeRefreshLayout = view.findViewById(R.id.press_release_swipeRefreshLayout)
        textViewPageBack = view.findViewById(R.id.latest_toolbar_back)
        textViewPageBack.text = getString(R.string.my_press_centre)
        recyclerViewPressRelease = view.findViewById(R.id.press_release_recyclerview)
        pressReleaseArrayList = ArrayList()

        progressBar = view.findViewById(R.id.press_release_progress_bar)
        progressView = view.findViewById(R.id.press_release_progress_view)
        fadeOutAnimation = AnimationUtils.loadAnimation(activity, R.anim.fade_out)
        textviewNoDataFound = view.findViewById<View>(R.id.press_release_no_data_textView) as TextView
        session = UserDatabaseHelper(this.activity!!)
        val token: String
        if (session!!.getUserToken() != null) {
            token = session!!.getUserToken().toString()
        }

    }

    fun setupBackButton() {
        presenter.attachView(this)
        textViewPageBack.setOnClickListener(this)
    }

    fun setupRecyclerView() {
        // The adapter gets the same list instance, so items added here reach it once a notify call
        // is made.
        pressReleaseListRecyclerAdapter = PressReleaseListAdapter(this.activity!!, pressReleaseArrayList, recyclerViewPressRelease, R.id.press_release_detail_fragment, mFragmentNavigation)
        val layoutManager = LinearLayoutManager(activity)
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL)
        recyclerViewPressRelease.layoutManager = layoutManager
        recyclerViewPressRelease.adapter = pressReleaseListRecyclerAdapter
        attachPaginationListener(recyclerViewPressRelease, layoutManager)
    }

    fun initListeners() {
        swipeRefreshLayout.setOnRefreshListener {
            // When offline, a pull refresh only stops the spinner and keeps the current items.
            if (!isNetworkConnected(activity)) {
                swipeRefreshLayout.isRefreshing = false
                return@setOnRefreshListener
            }
            // Emptying the list makes the next response take the first-load branch of
            // showPressReleases, so the content is replaced instead of appended.
            pageNumber = 1
            isLoading = false
            pressReleaseArrayList.clear()
            pressReleaseListRecyclerAdapter.notifyDataSetChanged()
            presenter.loadPressReleases(pageNumber)
        }


        fadeOutAnimation!!.setAnimationListener(object : Animation.AnimationListener {
            override fun onAnimationStart(animation: Animation) {

            }

            override fun onAnimationEnd(animation: Animation) {
                progressBar!!.pause()
                progressBar!!.visibility = View.INVISIBLE
                progressView!!.visibility = View.INVISIBLE
            }

            override fun onAnimationRepeat(animation: Animation) {

            }
        })

        // When offline on first open, the no-internet message is shown and no request is sent.
        if (!isNetworkConnected(activity)) {
            val stringError = getString(R.string.no_internet)
            hideProgressWithMessage(stringError)
            return
        }

        presenter.loadPressReleases(pageNumber)
    }

    /**
     * checks whether the arraylist already holds an item with the same id
     *
     * @param fullListData initial list containing all the items
     * @param newItem      new item that is going to be added to the list
     * @return true if arraylist contains item on check of id
     */
    fun containsItem(fullListData: ArrayList<PressResponseDataObject.Datum>, newItem: PressResponseDataObject.Datum?): Boolean? {
        // Compares by id with a linear scan, so each check costs one pass over the list.
        if (newItem == null || fullListData.isEmpty()) {
            return false
        }
        for (item in fullListData) {
            if (newItem.id.equals(item.id)) {
                return true
            }
        }
        return false
    }

    override fun showPressReleases(response: PressResponseDataObject?) {

        response!!
        if (response.success!!) {
            if (response.data != null) {
                if (response.data.size != 0) {
                    // A list that already has items means this response is a further page to
                    // append; an empty list means a first load or a refresh.
                    if (pressReleaseArrayList.size != 0) {
                        // The size before merging, where the appended items start.
                        val posStart = pressReleaseArrayList.size
                        var duplicate: Boolean
                        // Items whose id is already listed are skipped, so overlapping pages add
                        // no duplicates.
                        for (i in 0 until response.data.size) {
                            duplicate = containsItem(pressReleaseArrayList, response.data[i])!!
                            if (!duplicate) {
                                pressReleaseArrayList.add(response.data[i])
                            }
                        }
                        // Uses integer division. Page 1 with 10 items gives 10/1=10, so pageNumber
                        // becomes 2. Page 2 adding 10 gives 20/2=10, so it becomes 3. If page 2
                        // adds only 7, then 17/2=8 and pageNumber stays 2, so the next scroll asks
                        // for page 2 again and containsItem drops the repeats.
                        if (pressReleaseArrayList.size / pageNumber >= 10) {
                            pageNumber++
                        }
                        // Counts only the items actually added, which is 0 when every item was a
                        // duplicate.
                        pressReleaseListRecyclerAdapter.notifyItemRangeInserted(posStart, pressReleaseArrayList.size - posStart)
                        isLoading = false

                        swipeRefreshLayout.isRefreshing = false
                        textviewNoDataFound.visibility = View.GONE
                    } else {
                        // A full first page advances pageNumber too, so the next scroll asks for
                        // page 2 rather than page 1 again.
                        pressReleaseArrayList.clear()
                        isLoading = false
                        pressReleaseArrayList.addAll(response.data)
                        if (pressReleaseArrayList.size / pageNumber >= 10) {
                            pageNumber++
                        }
                        pressReleaseListRecyclerAdapter.notifyDataSetChanged()
                        hideProgress()
                    }
                } else {
                    // An empty page shows the no-data message only when nothing is listed;
                    // otherwise the current items stay and isLoading is cleared so a later scroll
                    // can ask again.
                    if (pressReleaseArrayList.size == 0) {
                        val stringError = getString(R.string.no_data_found)
                        hideProgressWithMessage(stringError)
                    }
                    isLoading = false
                }
            }
        } else {
            // Only the first error is checked: any of the three listed messages opens the login
            // dialog, and any other error is shown with a retry hint.
            if (response.errors[0] == "The JWT string must have two dots" || response.errors[0] == "Authentication Failed" || response.errors[0] == "User does not exists anymore") {
                showAuthErrorDialog()
            } else {
                hideProgressWithMessage(response.errors[0] + ".\nPlease try again")
            }
        }

    }

    override fun onDetach() {
        super.onDetach()

        MoreFragment.setInitialized(true)
        // Both colours use the same theme resource, which resets the host's look when leaving this
        // screen.
        val bgTheme = R.color.colorThemeOne
        val textTheme = R.color.colorThemeOne
        themeListener!!.onRangeSelected(bgTheme, textTheme)
    }

    private fun attachPaginationListener(recyclerView: RecyclerView, linearLayoutManager: LinearLayoutManager) {
        recyclerView.addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
                super.onScrollStateChanged(recyclerView, newState)
            }

            override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                // Only downward scrolls can start a page load.
                if (dy > 0) {
                    val totalItemCount = linearLayoutManager.itemCount
                    linearLayoutManager.findFirstVisibleItemPosition()
                    linearLayoutManager.childCount
                    val lastVisibleItemPosition = linearLayoutManager.findLastVisibleItemPosition()
                    if (!isLoading) {
                        // True once the last item is visible: with 10 items and the last visible
                        // index 9, 10 <= 10 holds.
                        if (totalItemCount <= lastVisibleItemPosition + 1) {
                            // isLoading is set before the network check, so an offline scroll
                            // leaves it true until a pull refresh resets it.
                            isLoading = true
                            if (!isNetworkConnected(activity))
                                return
                            presenter.loadPressReleases(pageNumber)
                        }
                    }
                }
            }
        })
    }

    /**
     * The dialog cannot be cancelled, so the login button is the only way out; it clears the
     * stored users, opens LoginActivity with the "tag" extra and finishes the host activity.
     */
    fun showAuthErrorDialog() {
        val errorDialog = Dialog(activity!!)
        errorDialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        errorDialog.setContentView(R.layout.dialog_error)
        errorDialog.setCancelable(false)
        val login = errorDialog.findViewById<View>(R.id.login_button) as Button
        login.setOnClickListener {
            errorDialog.dismiss()

            session!!.clearUsers()
            val intent = Intent(activity, LoginActivity::class.java)
            intent.putExtra("tag", "confirmEmail")
            startActivity(intent)
            activity!!.finish()
        }
        errorDialog.show()
    }

    private lateinit var mFragmentNavigation: FragmentNavigation

    /**
     * Creates a new instance of this fragment
     *
     * @return returns instance of Press Release Fragment
     */
    fun newInstance(): PressReleaseFragment {
        // This is a member function, so it needs an existing instance; it returns a new fragment
        // with no arguments.
        return PressReleaseFragment()
    }
}
