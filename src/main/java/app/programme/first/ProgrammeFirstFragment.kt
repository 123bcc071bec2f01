/*
 * Shows one page of a programme list in a RecyclerView, fetching it in pages through
 * ProgrammeListPresenter and filling the list it shares with the adapter from the presenter's
 * callbacks. A mode string in isFavorite picks the request: "0" or empty loads all programmes with
 * the filters, "1" the filtered schedule, "2" the user's schedule, and any other value promotions.
 * The first load, pull-to-refresh, scroll-to-end paging and applyFilters each repeat that same
 * choice. onViewCreated must run bindViews, attachPresenter, setupAdapter and loadProgrammes in
 * that order, since each uses what the one before it set up. Schedule answers update the row's
 * dates and are broadcast to other screens through the host's OnLorlaTraResultListener, and three
 * session errors open a dialog that leads to login.
 */
package app.programme.first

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
import ui.callbacks.OnLorlaTraResultListener
import app.common.isNetworkConnected
import app.core.common.utils.navigation.FragmentNavigation
import app.database.UserDatabaseHelper
import app.programme.listing.ProgrammeListingAdapter
import app.directions.ProgrammeDetailFragment
import com.cunoraz.gifview.library.GifView
import com.like.LikeButton
import com.velroro.dubaidesignweek.R
import com.velroro.dubaidesignweek.pojo.programme.AddToScheduleResponseDataObject
import com.velroro.dubaidesignweek.pojo.programme.ProgrammeDetailResponseDataObject
import com.velroro.dubaidesignweek.pojo.user.UserProfileResponseDataObject
import com.velroro.dubaidesignweek.ui.base.BaseFragment
import com.velroro.dubaidesignweek.ui.login.LoginActivity

/**
 * Implements ProgrammeListView, so the presenter attached in attachPresenter reports back through
 * showLoading, showProgrammes, hideProgressWithMessage and onAddToScheduleSuccess; the adapter
 * holds the same presenter.
 */
class ProgrammeFirstFragment : BaseFragment(), ProgrammeListView {

    private var progressBar: GifView? = null
    private var userSession: UserDatabaseHelper? = null
    /**
     * Page the next request asks for. It starts at 1 and is reset to 1 by refresh and
     * applyFilters, and only showProgrammes advances it, once a full page has arrived.
     */
    private var pageNumber: Int = 1
    private var timeOfTheDay: String = ""

    private var format: String = ""
    /**
     * Holds the stored user token as text, or stays empty when none is stored; it is handed to the
     * adapter.
     */
    private var userId: String = ""
    /**
     * Date matched against each row's multipleDates entries to read or set its scheduled state; it
     * comes from the arguments or from applyFilters.
     */
    private var selectedDate: String = ""
    private var updateListener: OnLorlaTraResultListener? = null
    private lateinit var recyclerView: RecyclerView
    private lateinit var programmeListAdapter: ProgrammeListingAdapter
    private var progressView: View? = null
    private var fadeOutAnimation: Animation? = null
    private lateinit var noDataTextView: TextView
    private var programmeDetailFragment: ProgrammeDetailFragment? = null

    private var layoutManager: LinearLayoutManager? = null

    /**
     * bindViews replaces this with a fresh list before setupAdapter hands it to the adapter, and
     * later code only mutates it, so the fragment and the adapter keep sharing one instance.
     */
    private var programmeList: ArrayList<ProgrammeDetailResponseDataObject.Datum> = ArrayList()
    private val programmePresenter = ProgrammeListPresenter()
    private lateinit var swipeRefreshLayout: SwipeRefreshLayout
    private var locations: String = ""
    private var searchKeywords: String = ""
    /**
     * Mode code: "0" or empty for all programmes, "1" for the filtered schedule, "2" for the
     * user's schedule, anything else for promotions.
     */
    private var isFavorite: String = "0"
    lateinit var fragmentNavigation: FragmentNavigation
    /**
     * Set while a page request is outstanding, so further scrolls send no duplicate request;
     * cleared when an answer is handled or by pull-to-refresh.
     */
    private var loadingMore: Boolean=false


    /**
     * Adds the scroll listener that asks for the page in pageNumber when the list end comes into
     * view.
     */
    private fun setupPagination(recyclerView: RecyclerView, layoutManager: LinearLayoutManager) {
        try {
            recyclerView.addOnScrollListener(object : RecyclerView.OnScrollListener() {
                override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
                    super.onScrollStateChanged(recyclerView, newState)
                }

                override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                    // Only downward scrolls can reach the end, so upward ones are ignored.
                    if (dy > 0) {

                        val totalItemCount = layoutManager.getItemCount()
                        // Example: with 10 rows and last visible index 9, 10 <= 10, so the end
                        // counts as reached.
                        val lastVisibleItem = layoutManager.findLastVisibleItemPosition()

                        // Load the next page once the end of the list is reached
                        if (!loadingMore && totalItemCount <= lastVisibleItem + 1) {
                            // Offline, nothing is sent and loadingMore stays false, so the next
                            // scroll tries again.
                            if (!isNetworkConnected(activity)) {
                                return
                            }
                            loadingMore = true
                            // Same mode dispatch as loadProgrammes, using pageNumber as last
                            // advanced by showProgrammes.
                            if (isFavorite != "" && isFavorite != "0") {
                                if (isFavorite == "1") {
                                    programmePresenter.loadFilteredScheduleProgrammes(timeOfTheDay, format, locations, searchKeywords, selectedDate, pageNumber)

                                } else if (isFavorite == "2") {
                                    programmePresenter.loadScheduleProgrammes(selectedDate, pageNumber)
                                } else {
                                    programmePresenter.loadPromotions(selectedDate, pageNumber)
                                }

                            } else {
                                programmePresenter.loadAllProgrammes(timeOfTheDay, format, locations, searchKeywords, isFavorite, selectedDate, pageNumber)
                            }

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
     * Stops the GIF and the refresh spinner and shows the text in the no-data view, with
     * progressView left visible behind it; used for offline and error states.
     */
    override fun hideProgressWithMessage(text: String) {

        progressBar!!.visibility = View.INVISIBLE
        progressView!!.visibility = View.VISIBLE
        noDataTextView.visibility = View.VISIBLE
        noDataTextView.text = text
        swipeRefreshLayout.setRefreshing(false)

    }

    /**
     * Starts the GIF loader over the list and hides the no-data text.
     */
    override fun showProgress() {
        progressBar!!.visibility = View.VISIBLE
        progressBar!!.setGifResource(R.raw.p_loader)
        progressBar!!.play()
        progressView!!.visibility = View.VISIBLE
        noDataTextView.visibility = View.GONE
        swipeRefreshLayout.setRefreshing(false)
    }


    /**
     * Merges one page answer into programmeList and tells the adapter what changed. Every
     * exception is caught and printed, so a bad answer leaves the list as it was.
     */
    override fun showProgrammes(body: ProgrammeDetailResponseDataObject?) {
        try {
            // A null body or a null success flag throws and ends in the catch below.
            if (!body!!.success!!) {
                // These three server errors mean the session is unusable, so the user is sent to
                // log in instead of seeing a message.
                if (body.errors[0] == "The JWT string must have two dots"
                        || body.errors[0] == "Authentication Failed"
                        || body.errors[0] == "User does not exists anymore") {

                    showErrorDialog()

                } else {
                    // A later scroll may ask again. Timeouts get their own message, every other
                    // error the generic one, shown over the list only while it has no rows.
                    loadingMore = false
                    if (programmeList.size == 0) hideProgressWithMessage(if (body.errors[0].contains("java.net.SocketTimeoutException")) {
                        getString(R.string.socket_exceptoin_error_msg)
                    } else {
                        getString(R.string.error_msg)
                    })
                }
                return
            }

            // A successful answer without data changes nothing.
            val programObj = body.data ?: return
            if (programObj.size == 0) {
                // An empty page after rows are already shown means the data has run out;
                // loadingMore stays set, so further scrolls send nothing until a later answer or a
                // refresh clears it.
                if (programmeList.size != 0) {
                    return
                }

                // An empty first page gets a message by mode, with "1" sharing the all-programmes
                // text.
                val errorMsg = if (isFavorite == "" || isFavorite == "0" || isFavorite == "1") {
                    getString(R.string.no_programme)
                } else if (isFavorite == "2") {
                    getString(R.string.no_myschedule_programme)
                } else {
                    getString(R.string.no_promotion)
                }

                hideProgressWithMessage(errorMsg)
                programmeListAdapter!!.notifyDataSetChanged()
                loadingMore = false
                return
            }

            // The first page of a search replaces the rows shown, so earlier results do not mix
            // in.
            if (searchKeywords != "" && pageNumber == 1) {
                programmeList.clear()
            }

            if (programmeList.size != 0) {

                // Index of the last old row; it is refreshed and the new rows are inserted after
                // it.
                val insertPosition = this.programmeList.size - 1

                // Rows whose id is already listed are skipped, so asking for the same page again
                // adds nothing twice.
                for (i in programObj.indices) {
                    val isAlreadyPresent = this.containsProgramme(programmeList, programObj[i])!!

                    if (!isAlreadyPresent) {
                        programmeList.add(programObj[i])
                    }
                }
                // Integer division: 20 rows on page 2 gives 10, so the page moves to 3; 15 rows
                // gives 7, so page 2 is asked for again next time.
                if (programmeList!!.size / this.pageNumber >= 10) {
                    this.pageNumber++
                }

                programmeListAdapter!!.notifyItemChanged(insertPosition)
                // Example: 10 old rows plus 10 new gives insertPosition 9, so rows 10 to 19 are
                // inserted, 20 - 9 - 1 = 10 of them.
                programmeListAdapter!!.notifyItemRangeInserted(insertPosition + 1, programmeList.size - insertPosition - 1)
                loadingMore = false
                swipeRefreshLayout.setRefreshing(false)
                noDataTextView.visibility = View.GONE


            } else {
                // The first page into an empty list replaces it outright. A full page moves on to
                // the next, so the first scroll to the end asks for page 2.
                programmeList.clear()
                programmeList.addAll(programObj)
                if (programmeList.size / this.pageNumber >= 10) {
                    this.pageNumber++
                }
                loadingMore = false
                programmeListAdapter!!.notifyDataSetChanged()
                // Fades the loader out; the listener set in loadProgrammes hides it when the fade
                // ends.
                hideProgress()

            }
        } catch (ex: IllegalStateException) {
            ex.printStackTrace()
        } catch (ex: NullPointerException) {
            ex.printStackTrace()
        } catch (ex: Exception) {
            ex.printStackTrace()
        }
    }


    /**
     * Handles the answer to a schedule toggle for the row at adapterPosition. That index points
     * into programmeList, so the list must not have changed since the tap, or the index error is
     * caught and printed.
     */
    override fun onAddToScheduleSuccess(body: AddToScheduleResponseDataObject?, date: String, startTime: String, endTime: String, favoriteButton: LikeButton, favorite: Boolean, adapterPosition: Int) {
        try {
            if (!body!!.success!!) {
                if (body.errors[0] == "The JWT string must have two dots"
                        || body.errors[0] == "Authentication Failed"
                        || body.errors[0] == "User does not exists anymore") {

                    showErrorDialog()

                } else {
                    // The button is reverted to the stored state for selectedDate. If no entry
                    // matches that date, it is left unliked.
                    for (i in 0 until programmeList[adapterPosition].multipleDates.size) {
                        if (selectedDate == programmeList[adapterPosition].multipleDates[i].date) {
                            favoriteButton.setLiked(programmeList[adapterPosition].multipleDates[i].isScheduled)
                            break
                        } else {
                            favoriteButton.setLiked(false)
                            continue
                        }
                    }

                    Toast.makeText(activity, "Unable to add to schedule. Please try again", Toast.LENGTH_SHORT).show()
                }
                return
            }

            // A successful answer must carry data; a null here throws into the catch.
            val scheduleObj = body.data!!
            // The adapter reverted the heart before the request; it now follows the answer.
            favoriteButton.setLiked(scheduleObj.isScheduled)

            // Scheduled: the matching date entry is marked and the other screens are told the new
            // state.
            if (scheduleObj.isScheduled!!) {

                updateListener!!.onScheduleChanged("MySchedule")
                for (i in 0 until programmeList[adapterPosition].multipleDates.size) {
                    if (selectedDate == programmeList[adapterPosition].multipleDates[i].date) {
                        programmeList[adapterPosition].multipleDates[i].isScheduled = scheduleObj.isScheduled
                        break
                    } else {
                        continue
                    }
                }

                // Explore, Highlight, ExploreHighlight and Map all receive isScheduled;
                // ProgrammeDetail also gets the date and the mode as its note.
                updateListener!!.onSubmit("Explore", programmeList[adapterPosition].id, scheduleObj.isScheduled, "")
                updateListener!!.onSubmit("Highlight", programmeList[adapterPosition].id, scheduleObj.isScheduled, "")
                updateListener!!.onSubmit("ExploreHighlight", programmeList[adapterPosition].id, scheduleObj.isScheduled, "")
                updateListener!!.onSubmit("Map", programmeList[adapterPosition].id, scheduleObj.isScheduled, "")
                updateListener!!.onSubmitWithNote("ProgrammeDetail", if (isFavorite == "2") {
                    "MySchedule";
                } else {
                    "Programme";
                }, programmeList[adapterPosition].id, scheduleObj.isScheduled, date)

            } else {

                // Set when any date other than selectedDate is still scheduled. Explore and
                // Highlight receive it, so a programme still scheduled on another day stays marked
                // there, while ExploreHighlight and Map receive false. Example: A selected and B
                // still scheduled gives true.
                var anyDateFlag = false;
                for (i in 0 until programmeList[adapterPosition].multipleDates.size) {
                    if (selectedDate == programmeList[adapterPosition].multipleDates[i].date) {
                        programmeList[adapterPosition].multipleDates[i].isScheduled = scheduleObj.isScheduled
                    } else {

                        if (anyDateFlag == true) {
                            continue
                        }

                        if (programmeList[adapterPosition].multipleDates[i].isScheduled) {
                            anyDateFlag = true;
                        }
                    }
                }


                updateListener!!.onSubmit("Explore", programmeList[adapterPosition].id, anyDateFlag, "")
                updateListener!!.onSubmit("Highlight", programmeList[adapterPosition].id, anyDateFlag, "")
                updateListener!!.onSubmit("ExploreHighlight", programmeList[adapterPosition].id, scheduleObj.isScheduled, "")
                updateListener!!.onSubmit("Map", programmeList[adapterPosition].id, scheduleObj.isScheduled, "")

                if (isFavorite == "2") {
                    updateListener!!.onSubmitWithNote("ProgrammeDetail", "MySchedule", programmeList[adapterPosition].id, scheduleObj.isScheduled, date)
                } else {
                    updateListener!!.onSubmitWithNote("ProgrammeDetail", "Programme", programmeList[adapterPosition].id, scheduleObj.isScheduled, date)
                }

                // Outside schedule mode the row stays in the list, and only the schedule screen
                // and the Programme listings are notified.
                if (isFavorite != "2") {
                    updateListener!!.onScheduleChanged("MySchedule")
                    updateListener!!.onSubmit("Programme", programmeList[adapterPosition].id, scheduleObj.isScheduled, selectedDate)
                    return
                }

                // In schedule mode the row is no longer scheduled for this date, so it is taken
                // out of this list, and onScheduleChanged is not sent.
                updateListener!!.onSubmit("Programme", programmeList[adapterPosition].id, scheduleObj.isScheduled, selectedDate)

                // Removing the last row shows the empty-schedule text, since no later answer will.
                if (programmeList.size == 1) {
                    programmeList.removeAt(adapterPosition)
                    programmeListAdapter!!.notifyDataSetChanged()
                    noDataTextView.text = activity!!.getString(R.string.no_myschedule_programme)
                    noDataTextView.visibility = View.VISIBLE
                    return
                }

                programmeList.removeAt(adapterPosition)
                programmeListAdapter!!.notifyItemRemoved(adapterPosition)
                // Refreshes the rows after the removed one so their bound positions match the
                // shifted list.
                programmeListAdapter!!.notifyItemRangeChanged(adapterPosition, programmeList.size)

            }
        } catch (ex: IllegalArgumentException) {
            ex.printStackTrace()
        } catch (ex: IllegalStateException) {
            ex.printStackTrace()
        } catch (ex: NullPointerException) {
            ex.printStackTrace()
        } catch (ex: Exception) {
            ex.printStackTrace()
        }
    }

    /**
     * Required by ProgrammeListView; this screen does nothing with profile updates.
     */
    override fun onUserProfileUpdated(body: UserProfileResponseDataObject?) {

    }

    /**
     * Shows the full-screen loader only for an empty list with no refresh spinner running, so
     * paging and refresh loads keep the rows in view.
     */
    override fun showLoading() {

        if (programmeList!!.size == 0) {
            if (!swipeRefreshLayout!!.isRefreshing()) {
                this.showProgress()
            }
        }
    }

    /**
     * Fades both loader views out instead of hiding them at once; they only become invisible
     * through the listener that loadProgrammes sets.
     */
    override fun hideProgress() {
        progressBar!!.startAnimation(fadeOutAnimation)
        progressView!!.startAnimation(fadeOutAnimation)
        swipeRefreshLayout!!.setRefreshing(false)
        noDataTextView.visibility = View.GONE
    }

    /**
     * Called from onDestroyView and holds no work.
     */
    override fun releaseViews() {

    }

    /**
     * Linear scan by id, so merging m new rows into n costs about n × m comparisons. A null datum
     * or an empty list gives false, and null is never returned.
     */
    fun containsProgramme(fullListData: ArrayList<ProgrammeDetailResponseDataObject.Datum>, datum: ProgrammeDetailResponseDataObject.Datum?): Boolean? {

        if (datum == null || fullListData.isEmpty()) {
            return false
        }

        for (programme in fullListData) {
            if (datum.id.equals(programme.id)) {
                return true
            }
        }
        return false
    }

    /**
     * Sets up the fade listener, sends the first request for the current mode, installs
     * pull-to-refresh, and in schedule mode calls onToggle(true) on the host.
     */
    fun loadProgrammes() {
        try {
            // The fade used by hideProgress only hides the loader once this listener runs at its
            // end, so it has to be set before any answer arrives.
            fadeOutAnimation!!.setAnimationListener(object : Animation.AnimationListener {
                override fun onAnimationStart(animation: Animation) {}

                override fun onAnimationEnd(animation: Animation) {
                    progressBar!!.visibility = View.INVISIBLE
                    progressBar!!.pause()
                    progressView!!.visibility = View.INVISIBLE
                }

                override fun onAnimationRepeat(animation: Animation) {}
            })

            // When offline no request is sent, but the refresh listener below is still installed.
            if (!isNetworkConnected(activity)) {
                hideProgressWithMessage(getString(R.string.no_internet) + getString(R.string.swipe_down_to_refresh))
            } else if (isFavorite == "0" || isFavorite == "") {
                programmePresenter.loadAllProgrammes(timeOfTheDay, format, locations, searchKeywords, isFavorite, selectedDate, pageNumber)

            } else if (isFavorite == "1") {
                programmePresenter.loadFilteredScheduleProgrammes(timeOfTheDay, format, locations, searchKeywords, selectedDate, pageNumber)

            } else if (isFavorite == "2") {
                programmePresenter.loadScheduleProgrammes(selectedDate, pageNumber)
            } else {
                programmePresenter.loadPromotions(selectedDate, pageNumber)
            }

            swipeRefreshLayout.setOnRefreshListener(object : SwipeRefreshLayout.OnRefreshListener {
                override fun onRefresh() {

                    if (!isNetworkConnected(activity)) {
                        Toast.makeText(activity, R.string.no_internet, Toast.LENGTH_SHORT).show()
                        swipeRefreshLayout.setRefreshing(false)
                        return
                    }

                    // Starts over: page 1, paging unlocked and rows cleared before the request, so
                    // the answer takes the empty-list path in showProgrammes.
                    pageNumber = 1
                    loadingMore = false
                    programmeList.clear()
                    programmeListAdapter.notifyDataSetChanged()

                    if (isFavorite != "" && isFavorite != "0") {
                        if (isFavorite == "1") {
                            programmePresenter.loadFilteredScheduleProgrammes(timeOfTheDay, format, locations, searchKeywords, selectedDate, pageNumber)

                        } else if (isFavorite == "2") {
                            programmePresenter.loadScheduleProgrammes(selectedDate, pageNumber)

                        } else {
                            programmePresenter.loadPromotions(selectedDate, pageNumber)
                        }

                    } else {
                        programmePresenter.loadAllProgrammes(timeOfTheDay, format, locations, searchKeywords, isFavorite, selectedDate, pageNumber)

                    }
                }
            })

            if (isFavorite == "2") {
                updateListener!!.onToggle(true)
            }

        } catch (ex: IllegalArgumentException) {
            ex.printStackTrace()
        } catch (ex: IllegalStateException) {
            ex.printStackTrace()
        } catch (ex: NullPointerException) {
            ex.printStackTrace()
        } catch (ex: Exception) {
            ex.printStackTrace()
        }
    }


    /**
     * The host serves as the result listener and, when it implements it, as FragmentNavigation. A
     * host that is not an OnLorlaTraResultListener leaves updateListener unset, and setupAdapter
     * then throws on it; setupAdapter also reads fragmentNavigation, which stays uninitialised
     * without FragmentNavigation.
     */
    override fun onAttach(context: Context) {
        super.onAttach(context)
        try {
            updateListener = context as OnLorlaTraResultListener
            if (context is FragmentNavigation) {
                fragmentNavigation = context
            }
        } catch (castException: ClassCastException) {
            // The host does not implement the listener
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.fragment_programme_first, container, false)
    }

    override fun onDestroyView() {
        super.onDestroyView()
        releaseViews()
    }

    /**
     * Both arguments must be present, as a missing one throws here; the four calls below depend on
     * each other in this order.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        isFavorite = arguments?.getString("isFavorite")!!
        selectedDate = arguments?.getString("selectedDate")!!

        bindViews(view)
        attachPresenter()
        setupAdapter()
        loadProgrammes()
    }

    /**
     * Needs bindViews first for recyclerView, noDataTextView and userSession. The adapter gets the
     * shared list, the presenter and a detail fragment made here, and paging is attached last,
     * once the layout manager exists.
     */
    fun setupAdapter() {

        programmeDetailFragment = ProgrammeDetailFragment().newInstance()

        programmeListAdapter = ProgrammeListingAdapter(activity!!, programmeList, userId, isFavorite, recyclerView, noDataTextView, updateListener!!, userSession!!, fragmentNavigation, selectedDate, programmeDetailFragment!!, programmePresenter)
        layoutManager = LinearLayoutManager(activity)
        layoutManager!!.setOrientation(LinearLayoutManager.VERTICAL)
        recyclerView.layoutManager = layoutManager
        recyclerView.adapter = programmeListAdapter
        setupPagination(recyclerView, layoutManager!!)
    }

    fun attachPresenter() {
        programmePresenter.attachView(this)
    }

    /**
     * Looks up the views, loads the fade animation, opens the user store and reads its token into
     * userId.
     */
    fun bindViews(view: View) {
        swipeRefreshLayout = view.findViewById<SwipeRefreshLayout>(R.id.programme_first_swipeRefreshLayout)
        recyclerView = view.findViewById<RecyclerView>(R.id.programme_first_recycler_view)
        programmeList = ArrayList()
        progressBar = view.findViewById<GifView>(R.id.programme_first_progress_bar)
        progressView = view.findViewById<View>(R.id.programme_first_progress_view)
        fadeOutAnimation = AnimationUtils.loadAnimation(activity, R.anim.fade_out_profile)
        noDataTextView = view.findViewById<TextView>(R.id.programme_first_no_data_textView)
        userSession = UserDatabaseHelper(activity!!)

        if (userSession!!.userToken != null) {
            userId = userSession!!.userToken.toString()
        }
    }

    fun newInstance(updateProgrammeListingListener: OnLorlaTraResultListener): ProgrammeFirstFragment {
        updateListener = updateProgrammeListingListener
        return ProgrammeFirstFragment()
    }

    fun setProgrammeScheduled(id: String, shouldSchedule: Boolean, selectedDate: String) {
        // This does nothing until setupAdapter has created programmeDetailFragment.
        if (programmeDetailFragment != null) {
            programmeDetailFragment!!.markScheduled(id, shouldSchedule, selectedDate)
        }
    }

    /**
     * layoutManager is only set by setupAdapter, so calling this earlier throws.
     */
    fun scrollToTop() {
        layoutManager!!.smoothScrollToPosition(recyclerView, null, 0)
    }

    /**
     * The dialog cannot be closed by back or outside taps; its login button is the only way out.
     */
    fun showErrorDialog() {

        var dialog = Dialog(activity!!)
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        dialog.setContentView(R.layout.dialog_error)
        dialog.setCancelable(false)
        var button = dialog.findViewById(R.id.login_button) as Button
        button.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                dialog.dismiss()
                // Stored users are cleared before login opens, and the current activity is
                // finished afterwards.
                userSession!!.clearUsers()
                var intent = Intent(activity, LoginActivity::class.java)
                intent.putExtra("tag", "confirmEmail")
                startActivity(intent)
                activity!!.finish()
            }
        })
        dialog.show()
    }

    /**
     * Replaces all filters and the mode, then restarts at page 1 with the list emptied. Offline,
     * it returns after clearing, with no message shown.
     */
    fun applyFilters(mtimeOfTheDay: String, mformat: String, mlocations: String, mSearchKeywords: String, mIsFavorite: String, mSelectedDate: String) {
        this.timeOfTheDay = mtimeOfTheDay
        this.format = mformat
        this.locations = mlocations
        this.searchKeywords = mSearchKeywords
        pageNumber = 1
        this.isFavorite = mIsFavorite
        this.selectedDate = mSelectedDate
        programmeList.clear()
        // A page whose view is not made yet has no adapter to tell.
        if (::programmeListAdapter.isInitialized) programmeListAdapter.notifyDataSetChanged()

        if (!isNetworkConnected(activity)) {
            return
        }

        if (isFavorite == "0" || isFavorite == "") {
            programmePresenter.loadAllProgrammes(timeOfTheDay, format, locations, searchKeywords, isFavorite, selectedDate, pageNumber)
            return
        }

        if (isFavorite == "1") {
            programmePresenter.loadFilteredScheduleProgrammes(timeOfTheDay, format, locations, searchKeywords, selectedDate, pageNumber)
        } else if (isFavorite == "2") {
            programmePresenter.loadScheduleProgrammes(selectedDate, pageNumber)
        } else {
            programmePresenter.loadPromotions(selectedDate, pageNumber)
        }
    }

    /**
     * Updates the first row with this id for selectedDate. In mode "1" that row is removed from
     * the list; in other modes the whole list is redrawn.
     */
    fun markProgrammeScheduled(programmeId: String, shouldSchedule: Boolean) {
        for (i in 0 until programmeList.size) {
            if (programmeList.get(i).id == programmeId) {
                for (j in 0 until programmeList[i].multipleDates.size) {
                    if (selectedDate == programmeList[i].multipleDates[j].date) {
                        programmeList[i].multipleDates[j].isScheduled = shouldSchedule
                    }
                }

                if (isFavorite == "1") {
                    // Removing the last row shows the no-programme text.
                    if (programmeList.size == 1) {
                        programmeList.removeAt(i)
                        programmeListAdapter!!.notifyDataSetChanged()
                        noDataTextView.text = getString(R.string.no_programme)
                        noDataTextView.visibility = View.VISIBLE
                        return
                    }

                    programmeList.removeAt(i)
                    programmeListAdapter!!.notifyItemRemoved(i)
                    programmeListAdapter!!.notifyItemRangeChanged(i, programmeList.size)
                    return
                }

                programmeListAdapter!!.notifyDataSetChanged()
                break
            }
        }
    }
}
