/*
 * Shows a paged, pull-to-refresh list of highlights and passes favourite changes on them to the
 * host activity. Once the view exists, bindViews, setupBackButton, setupRecyclerView and
 * setupRefresh run in that order. setupBackButton attaches this fragment to HighlightPresenter,
 * and setupRefresh sends the first loadHighlight request. Scrolling to the last row or pulling to
 * refresh asks the presenter for pageNumber, and results come back through the HighlightView
 * overrides. highlightArrayList is the list handed to HighlightAdapter, so each change to it is
 * followed by an adapter notify call.
 */
package app.highlight.listing

import android.app.Dialog
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.util.Log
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
import app.common.isNetworkConnected
import app.common.AnalyticsEventsKt.logProgrammeFavourited
import app.common.reformatDate
import app.core.common.utils.navigation.FragmentNavigation
import ui.callbacks.OnLorlaTraResultListener
import ui.callbacks.OnSlotSelectedListener
import app.database.UserDatabaseHelper
import app.directions.ProgrammeDetailFragment
import app.more.MoreFragment
import com.cunoraz.gifview.library.GifView
import com.like.LikeButton
import com.velroro.dubaidesignweek.R
import com.velroro.dubaidesignweek.pojo.programme.ExploreAllItemsResponseDataObject.Highlight
import com.velroro.dubaidesignweek.pojo.programme.HighlightResponseDataObject
import com.velroro.dubaidesignweek.pojo.programme.ProgrammeFavoriteResponseDataObject
import com.velroro.dubaidesignweek.ui.base.BaseFragment
import com.velroro.dubaidesignweek.ui.login.LoginActivity

/**
 * Lists highlights page by page. HighlightPresenter loads the pages, and this fragment receives
 * the results through HighlightView. The host activity must implement OnSlotSelectedListener and
 * OnLorlaTraResultListener.
 */
class HighlightFragment : BaseFragment(), View.OnClickListener, HighlightView {



    private lateinit var recyclerViewHighlight: RecyclerView
    private lateinit var swipeRefreshLayout: SwipeRefreshLayout
    private lateinit var textViewPageBack: TextView
    private lateinit var fadeOutAnimation: Animation
    private lateinit var highlightListRecyclerAdapter: HighlightAdapter
    private lateinit var sessionManager: UserDatabaseHelper
    /**
     * Nullable but used with !! everywhere, so these must be set by bindViews before any loader
     * method runs.
     */
    private var progressBar: GifView? = null
    private var progressView: View? = null
    private lateinit var textviewNoDataFound: TextView

    /**
     * Set from the host in onAttach. It stays null if an earlier cast there fails, which is why
     * calls on it use ?.
     */
    private var resultListener: OnLorlaTraResultListener? = null
    /**
     * Created in setupRecyclerView, handed to the adapter, and later targeted by updateSchedule.
     */
    private var programmeDetailFragment: ProgrammeDetailFragment? = null

    /**
     * Empty until bindViews finds stored user ids, then passed to the adapter as a string.
     */
    private var userId = ""
    /**
     * Blocks the scroll listener from requesting another page while one is pending.
     * onHighlightLoaded and the refresh handler clear it.
     */
    private var isLoading = false
    /**
     * Page sent with each loadHighlight. It starts at 1, advances in onHighlightLoaded and resets
     * to 1 on refresh.
     */
    private var pageNumber = 1
    /**
     * Null when the fragment has no arguments, and 0 when the arguments lack the key. onDetach
     * sends it back to the host.
     */
    private var tabColorResId: Int? = null
    private val highlightPresenter = HighlightPresenter()
    private val highlightArrayList = ArrayList<Highlight>()
    private var hostListener: OnSlotSelectedListener? = null
    /**
     * Set in onAttach only when the host implements FragmentNavigation. setupRecyclerView reads
     * it, so without such a host that read throws UninitializedPropertyAccessException.
     */
    lateinit var fragmentNavigation: FragmentNavigation

    /**
     * Must run after bindViews, because it uses recyclerViewHighlight and userId that bindViews
     * fills.
     */
    fun setupRecyclerView() {
        programmeDetailFragment = ProgrammeDetailFragment().newInstance()

        highlightListRecyclerAdapter = HighlightAdapter(
            requireActivity(),
            highlightArrayList,
            recyclerViewHighlight,
            userId,
            this.fragmentNavigation, this.programmeDetailFragment!!,
            highlightPresenter

        )

        val layoutManager = LinearLayoutManager(activity)
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL)


        recyclerViewHighlight.layoutManager = layoutManager

        recyclerViewHighlight.setAdapter(highlightListRecyclerAdapter)

        setupScrollListener(recyclerViewHighlight, layoutManager)
    }


    /**
     * Requests the next page when a downward scroll brings the end of the list into view.
     */
    private fun setupScrollListener(recyclerView: RecyclerView, layoutManager: LinearLayoutManager) {
        recyclerView.addOnScrollListener(object : RecyclerView.OnScrollListener() {

            override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
                super.onScrollStateChanged(recyclerView, newState)
            }

            override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                // Upward scrolls and layout passes with dy of 0 never trigger a load.
                if (dy > 0) {
                    val totalItemCount = layoutManager.getItemCount()
                    val pastVisibleItems = layoutManager.findFirstVisibleItemPosition()
                    val visibleItemCount = layoutManager.getChildCount()
                    val lastVisibleItem = layoutManager.findLastVisibleItemPosition()

                    // Example: with 20 items and row 19 as the last visible one, 20 <= 19 + 1
                    // holds, so page pageNumber is requested. With row 17 last visible, nothing
                    // happens.
                    if (!isLoading && totalItemCount <= lastVisibleItem + 1) {
                        // Returns before isLoading is set, so the next scroll after the network
                        // returns tries again.
                        if (!isNetworkConnected(activity))
                            return


                        // Set before the request so that further scroll events don't ask for the
                        // same page until onHighlightLoaded clears it.
                        isLoading = true
                        highlightPresenter.loadHighlight(
                            pageNumber
                        )

                    }
                }
            }
        })
    }
    /**
     * Later pages load with the list still on screen and no full-screen loader.
     */
    override fun showLoading() {
        if (highlightArrayList.size == 0) {
            //show progress if the highlight list is empty and no refresh is running
            if (!swipeRefreshLayout.isRefreshing()) {
                showProgress()
            }
        }
    }

    /**
     * Shows the GIF loader and its overlay and hides the empty-state text. It stops the swipe
     * spinner so only one indicator shows.
     */
    override fun showProgress() {
        progressBar!!.visibility = View.VISIBLE
        progressBar!!.setGifResource(R.raw.p_loader );
        progressBar!!.gifResource;
        progressBar!!.play();
        progressView!!.visibility = View.VISIBLE
        textviewNoDataFound.visibility = View.GONE
        swipeRefreshLayout.setRefreshing(false)

    }

    /**
     * Only starts the fade. The loader and overlay become invisible, and the GIF pauses, in the
     * animation listener set in setupRefresh.
     */
    override fun hideProgress() {
        progressBar!!.startAnimation(fadeOutAnimation)
        progressView!!.startAnimation(fadeOutAnimation)
        swipeRefreshLayout.setRefreshing(false)
        textviewNoDataFound.visibility = View.GONE

    }

    /**
     * A non-empty list means this is a later page: items are appended unless their id is already
     * present. An empty list means a first page or refresh: the list is filled from the response
     * and the loader is hidden. An empty page keeps the list and shows the no-data text only if
     * nothing is listed. A failed response opens the session dialog or shows a retry message.
     */
    override fun onHighlightLoaded(highlightResponse: HighlightResponseDataObject) {

        if (highlightResponse.success!!) {

            // A null data list is skipped entirely, so isLoading and the loader are left as they
            // were.
            if (highlightResponse.data != null) {
                if (highlightResponse.data!!.size!=0) {
                    if (highlightArrayList.size != 0) {

                        // Index of the last row before appending; used as the start of the range
                        // passed to the adapter.
                        val position = highlightArrayList.size - 1

                        for (i in 0 until highlightResponse.data!!.size) {
                            // Example: if the list holds ids a and b and the page brings b and c,
                            // only c is appended.
                            val containsValue = containsHighlight(highlightArrayList, highlightResponse.data!![i])!!
                            if (!containsValue) {
                                highlightArrayList.add(highlightResponse.data!![i])
                            }
                        }

                        // move on to the next page once the current one holds at least 10 items
                        val pageCount = highlightArrayList.size / pageNumber
                        // Integer division. Example: page 1 with 10 items gives 10 / 1 = 10, so
                        // pageNumber becomes 2. Page 2 with 15 items gives 15 / 2 = 7, so the same
                        // page is requested again on the next scroll.
                        if (pageCount >= 10) {
                            pageNumber++
                        }
                        highlightListRecyclerAdapter.notifyItemRangeChanged(position, position + 1)
                        isLoading = false
                        swipeRefreshLayout.setRefreshing(false)
                        textviewNoDataFound.visibility = View.GONE

                    } else {
                        highlightArrayList.clear()

                        isLoading = false
                        highlightArrayList.addAll(highlightResponse.data!!)

                        highlightListRecyclerAdapter.notifyDataSetChanged()

                        // Only this first-page path hides the loader, since showLoading shows it
                        // only while the list is empty.
                        hideProgress()
                    }
                } else {
                    // An empty page after earlier pages is just the end of the list, so no message
                    // is shown. isLoading is still cleared so later scrolls can ask again.
                    if (highlightArrayList.size == 0) {
                        val nodata= getString(R.string.no_data_found)
                        hideProgressWithMessage(nodata)
                    }
                    isLoading = false

                }
            }

        } else {
            // The first error is compared with three exact server messages that trigger the
            // session dialog. Any other error shows a retry message and is logged.
            if (highlightResponse.errors!![0]== "The JWT string must have two dots"||
                highlightResponse.errors!![0]=="Authentication Failed"||
                highlightResponse.errors!![0] =="User does not exists anymore"){

                showSessionExpiredDialog()

            }else{
                hideProgressWithMessage("No Response.\nPlease try again.")
                Log.e("debug", "error - " + highlightResponse.errors)

            }



        }

    }

    /**
     * Reads the tab colour argument and takes both listeners from the host. Both casts are inside
     * the try. If the first one fails, both listeners stay null and the FragmentNavigation check
     * is skipped.
     */
    public override fun onAttach(context: Context) {
        super.onAttach(context)

        try {
            val bundle = this.arguments
            if(bundle!=null)
            {
                tabColorResId = bundle.getInt("tabColorResId", 0)
                // With colorThemeOne this sets MoreFragment.setInitialized(false), and onDetach
                // sets it back to true.
                if (tabColorResId == R.color.colorThemeOne) MoreFragment.setInitialized(false)
            }
            hostListener = context as OnSlotSelectedListener
            resultListener=context as OnLorlaTraResultListener
            if (context is FragmentNavigation) {
                fragmentNavigation = context }
        } catch (e: ClassCastException) {
        }



    }

    /**
     * Sends the stored tab colour, which may be null or 0, back to the host for both range values.
     */
    override fun onDetach() {
        super.onDetach()

        if (tabColorResId != null && tabColorResId == R.color.colorThemeOne) MoreFragment.setInitialized(true)
        hostListener!!.onRangeSelected(tabColorResId, tabColorResId)
    }

    override fun onClick(view: View?) {
        if (view == textViewPageBack) {
            requireActivity().onBackPressed()
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_highlight, container, false)

    }

    override fun onDestroyView() {

        super.onDestroyView()
    }

    /**
     * Tells the host the colours for this screen, then wires the views. The presenter is attached
     * in setupBackButton before setupRefresh sends the first request.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        hostListener!!.onRangeSelected(R.color.colorWhite, R.color.colorThemeFifteen)
        bindViews(view)
        setupBackButton()
        setupRecyclerView()
        setupRefresh()
    }

    fun bindViews(view: View) {
        swipeRefreshLayout = view.findViewById(R.id.highlight_swipeRefreshLayout)
        recyclerViewHighlight = view.findViewById(R.id.highlight_recyclerview)

        progressBar = view.findViewById(R.id.highlight_progress_bar)
        progressView = view.findViewById(R.id.highlight_progress_view)
        // A single animation instance is shared by progressBar and progressView, and one listener
        // on it, set in setupRefresh, finishes both fades.
        fadeOutAnimation = AnimationUtils.loadAnimation(activity, R.anim.fade_out)
        textviewNoDataFound = view.findViewById(R.id.highlight_no_data_textView)

        textViewPageBack = view.findViewById(R.id.highlight_toolbar_back)

        sessionManager = UserDatabaseHelper(requireActivity())
        // May be null when no user is stored; userId then stays empty.
        val userIds = sessionManager.userIds
        if (userIds != null)
            userId = userIds.toString()

    }

    /**
     * Besides the back click, attaches this fragment to the presenter, so it must run before any
     * loadHighlight call.
     */
    fun setupBackButton() {


        highlightPresenter.attachView(this)
        textViewPageBack.setOnClickListener(this)

    }

    fun setupRefresh() {
        swipeRefreshLayout.setOnRefreshListener {
            // Offline, only a toast is shown and the current list is kept unchanged.
            if (!isNetworkConnected(activity)) {
                Toast.makeText(activity, R.string.no_internet, Toast.LENGTH_SHORT).show()
                return@setOnRefreshListener
            }
            // Resets paging and empties the list (and the rows showing it) so the response takes
            // the first-page branch in onHighlightLoaded.
            pageNumber = 1
            isLoading = false
            highlightArrayList.clear()
            highlightListRecyclerAdapter.notifyDataSetChanged()
            highlightPresenter.loadHighlight(
                pageNumber
            )

        }

        // Both hideProgress and hideProgressWithMessage finish here. When the fade ends, the
        // loader and overlay become invisible and the GIF pauses.
        fadeOutAnimation.setAnimationListener(object : Animation.AnimationListener {
            override fun onAnimationStart(animation: Animation) {

            }

            override fun onAnimationEnd(animation: Animation) {
                progressBar!!.setVisibility(View.INVISIBLE)
                progressBar!!.pause()
                progressView!!.setVisibility(View.INVISIBLE)
            }

            override fun onAnimationRepeat(animation: Animation) {

            }
        })

        // Initial load. Offline, it shows a message instead of a request. Online, it asks for page
        // 1, since pageNumber starts at 1.
        if (!isNetworkConnected(activity)) {
            hideProgressWithMessage("No Highlights Available")
            return
        } else {
            highlightPresenter.loadHighlight(
                pageNumber
            )
        }
    }


    /**
     * Linear search by id only. It returns false for a null key or an empty list and never returns
     * null, despite the Boolean? type.
     */
    fun containsHighlight(fullListData: ArrayList<Highlight>, searchKey: Highlight?): Boolean? {
        if (searchKey == null || fullListData.isEmpty()) return false

        for (a in fullListData) {
            if (searchKey.id == a.id) return true

        }
        return false
    }


    /**
     * Called on an existing instance. It builds a separate fragment whose arguments carry the
     * colour under the tabColorResId key that onAttach reads.
     */
    fun newInstance(backgroundColorResId: Int): HighlightFragment {
        val fragment = HighlightFragment()
        val args = Bundle()
        args.putInt("tabColorResId", backgroundColorResId)
        fragment.arguments = args
        return fragment
    }

    /**
     * Updates the first item with a matching id and redraws only that row. An unknown id changes
     * nothing.
     */
    fun updateFavouriteState(programmeId: String, favouriteStatus: Boolean) {
        for (i in 0 until highlightArrayList.size) {
            if (programmeId == highlightArrayList.get(i).id) {
                highlightArrayList.get(i).isFavourite = favouriteStatus
                highlightListRecyclerAdapter.notifyItemChanged(i)
                break
            }
        }
    }

    /**
     * Does nothing until setupRecyclerView has created the ProgrammeDetailFragment.
     */
    fun updateSchedule(programmeId: String, status: Boolean, selectedDate: String) {
        if (programmeDetailFragment != null)
            programmeDetailFragment!!.markScheduled(programmeId, status, selectedDate)

    }

    /**
     * Handles the presenter's answer to a favourite toggle at position. On success it stores the
     * new state and asks the host to refresh MySchedule. It then sends a Programme update for each
     * covered day, then Explore, ExploreHighlight, Map and ProgrammeDetail updates, and logs an
     * analytics event. The two branches differ only in the flag logged. On failure it shows the
     * session dialog or a toast and resets the button.
     */
    override fun onFavoriteUpdated(
        response: ProgrammeFavoriteResponseDataObject?,
        favoriteButton: LikeButton,
        position: Int
    ) {
        if (response!!.success!!)
        {
            val favourited: Boolean = response.data!!.favourited
            try {

                if (favourited) {
                    highlightArrayList[position].isFavourite = response.data!!.favourited

                    resultListener?.onScheduleChanged("MySchedule")
                    var fromdate = highlightArrayList[position].startDate
                    // startDate must be in yyyy-MM-dd HH:mm:ss form. Its day-of-month text, such
                    // as "09", becomes the Int 9.
                    val startDay = reformatDate(fromdate, "yyyy-MM-dd HH:mm:ss", "dd").toInt()
                    var enddate = highlightArrayList[position].endDate
                    val endDay = reformatDate(enddate, "yyyy-MM-dd HH:mm:ss", "dd").toInt()

                    // notify the programme list of every festival day the highlight spans
                    if (startDay <= endDay) {

                        // Example: start day 10 and end day 12 send Programme updates for days 10,
                        // 11 and 12. Days outside 9..14 send nothing, and when startDay exceeds
                        // endDay the loop is skipped.
                        for (day in startDay .. endDay) {

                            when (day) {
                            9 -> resultListener?.onSubmit("Programme", highlightArrayList.get(position).id, response.data!!.favourited,"2020-11-09")
                            10 -> resultListener?.onSubmit("Programme", highlightArrayList.get(position).id, response.data!!.favourited,"2020-11-10")
                            11 -> resultListener?.onSubmit("Programme", highlightArrayList.get(position).id, response.data!!.favourited,"2020-11-11")
                            12 -> resultListener?.onSubmit("Programme", highlightArrayList.get(position).id, response.data!!.favourited,"2020-11-12")
                            13 -> resultListener?.onSubmit("Programme", highlightArrayList.get(position).id, response.data!!.favourited,"2020-11-13")
                            14 -> resultListener?.onSubmit("Programme", highlightArrayList.get(position).id, response.data!!.favourited,"2020-11-14")

                        }

                        }
                    }
                        resultListener?.onSubmit("Explore", highlightArrayList.get(position).id, response.data!!.favourited,"")
                        resultListener?.onSubmit("ExploreHighlight", highlightArrayList.get(position).id, response.data!!.favourited,"")
                        resultListener?.onSubmit("Map", highlightArrayList.get(position).id, response.data!!.favourited,"")
                        resultListener?.onSubmitWithNote("ProgrammeDetail", "Highlight",highlightArrayList.get(position).id, response.data!!.favourited,"")

                    // This logs sessionManager.userIds, not the userId field.
                    logProgrammeFavourited(requireActivity(),sessionManager.userIds,highlightArrayList[position].id,true)
                } else {
                    highlightArrayList[position].isFavourite = response.data!!.favourited
                    resultListener?.onScheduleChanged("MySchedule")
                    var fromdate = highlightArrayList[position].startDate
                    val startDay = reformatDate(fromdate, "yyyy-MM-dd HH:mm:ss", "dd").toInt()
                    var enddate = highlightArrayList[position].endDate
                    val endDay = reformatDate(enddate, "yyyy-MM-dd HH:mm:ss", "dd").toInt()

                    if (startDay <= endDay) {

                        for (day in startDay ..endDay) {

                            when (day) {
                                9 -> resultListener?.onSubmit("Programme", highlightArrayList.get(position).id, response.data!!.favourited,"2020-11-09")
                                10 -> resultListener?.onSubmit("Programme", highlightArrayList.get(position).id, response.data!!.favourited,"2020-11-10")
                                11 -> resultListener?.onSubmit("Programme", highlightArrayList.get(position).id, response.data!!.favourited,"2020-11-11")
                                12 -> resultListener?.onSubmit("Programme", highlightArrayList.get(position).id, response.data!!.favourited,"2020-11-12")
                                13 -> resultListener?.onSubmit("Programme", highlightArrayList.get(position).id, response.data!!.favourited,"2020-11-13")
                                14 -> resultListener?.onSubmit("Programme", highlightArrayList.get(position).id, response.data!!.favourited,"2020-11-14")

                            }

                        }
                    }
                    resultListener?.onSubmit("Explore", highlightArrayList.get(position).id, response.data!!.favourited,"")
                    resultListener?.onSubmit("ExploreHighlight", highlightArrayList.get(position).id, response.data!!.favourited,"")
                    resultListener?.onSubmit("Map", highlightArrayList.get(position).id, response.data!!.favourited,"")
                    resultListener?.onSubmitWithNote("ProgrammeDetail", "Highlight",highlightArrayList.get(position).id, response.data!!.favourited,"")

                    logProgrammeFavourited(requireActivity(),sessionManager.userIds,highlightArrayList[position].id,false)

                }
            } catch (e: Exception) {
                // Any exception above, such as an unparsable date or a bad position, is printed,
                // and the remaining notifications for this toggle are skipped.
                e.printStackTrace()
            }

        }
        else{

            if (response.errors!![0]== "The JWT string must have two dots"||
                response.errors!![0]=="Authentication Failed"||
                response.errors!![0] =="User does not exists anymore"){

                showSessionExpiredDialog()

            }else{
                // Resets the button to the state stored in the list, because the toggle request
                // failed.
                val favourited = highlightArrayList[position].isFavourite
                favoriteButton.setLiked(favourited)
                Toast.makeText(activity, "Unable to add to schedule. Please try again", Toast.LENGTH_SHORT).show()

            }

        }

    }

    /**
     * The dialog can't be cancelled, so its button is the only way out. The button clears stored
     * users, opens LoginActivity with tag confirmEmail and finishes the host activity.
     */
    fun showSessionExpiredDialog() {
        val dialog = Dialog(requireActivity())
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        dialog.setContentView(R.layout.dialog_error)
        dialog.setCancelable(false)

        val okButton = dialog.findViewById<Button>(R.id.login_button)
        okButton.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                dialog.dismiss()
                sessionManager.clearUsers()
                val intent = Intent(activity, LoginActivity::class.java)
                intent.putExtra("tag", "confirmEmail")
                startActivity(intent)
                requireActivity().finish()
            }
        })
        dialog.show()

    }




    /**
     * Uses the same fade as hideProgress, but leaves the no-data text visible with the given
     * message. It is used for an empty first page, an offline start and errors that don't open the
     * session dialog.
     */
    override fun hideProgressWithMessage(stringError: String) {
        progressBar!!.startAnimation(fadeOutAnimation)
        progressView!!.startAnimation(fadeOutAnimation)
        textviewNoDataFound.visibility = View.VISIBLE
        textviewNoDataFound.setText(stringError)
        swipeRefreshLayout.setRefreshing(false)

    }


}
