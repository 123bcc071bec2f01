/*
 * Shows a paged list of promotions loaded through ProgrammeListPresenter and opens a promotion's
 * detail screen when an item is tapped. onViewCreated binds the views, attaches the presenter,
 * builds the RecyclerView with a pagination scroll listener and a tap listener, then initData
 * requests page 1. The presenter answers through the ProgrammeListView callbacks below, and
 * showProgrammes merges each page into programmeArrayList, the same list the adapter displays.
 * pageNumber, isLoading and clickPosition are shared between the scroll listener, the tap handler
 * and those callbacks. Opening a detail needs a user email first, so a tap may go through
 * showEmailDialog and onUserProfileUpdated before the detail is pushed.
 */
package app.promotions

import android.app.Dialog
import android.content.Context
import android.content.Intent
import android.graphics.PorterDuff
import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.view.animation.Animation
import android.view.animation.AnimationUtils
import android.widget.Button
import android.widget.EditText
import android.widget.ProgressBar
import android.widget.TextView
import android.widget.Toast

import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout

import app.database.UserDatabaseHelper
import app.common.isNetworkConnected
import app.directions.ProgrammeDetailFragment
import app.more.MoreFragment
import app.programme.first.ProgrammeListPresenter
import app.programme.first.ProgrammeListView
import app.programme.list.ProgrammeListingAdapter
import app.promotion.detail.PromotionDetailFragment
import app.core.common.utils.navigation.FragmentNavigation
import ui.callbacks.OnSlotSelectedListener
import ui.callbacks.OnSlotsLoadedListener

import com.cunoraz.gifview.library.GifView
import com.like.LikeButton
import com.velroro.dubaidesignweek.R
import com.velroro.dubaidesignweek.pojo.programme.AddToScheduleResponseDataObject
import com.velroro.dubaidesignweek.pojo.programme.ProgrammeDetailResponseDataObject
import com.velroro.dubaidesignweek.pojo.user.UserProfileResponseDataObject
import com.velroro.dubaidesignweek.ui.base.BaseFragment
import com.velroro.dubaidesignweek.ui.login.LoginActivity
import com.velroro.dubaidesignweek.utils.extras.RecyclerItemTouchListener

import okhttp3.MediaType
import okhttp3.RequestBody

import java.util.ArrayList
import java.util.HashMap
import java.util.regex.Pattern

class PromotionsFragment : BaseFragment(), ProgrammeListView, View.OnClickListener {

    private lateinit var recyclerView: RecyclerView
    private lateinit var promotionsListRecyclerAdapter: ProgrammeListingAdapter
    /**
     * Created in bindViews and used by the login dialog to clear stored users.
     */
    private var sessionManager: UserDatabaseHelper? = null
    private var progressBar: GifView? = null
    private var progressView: View? = null
    private var fadeOutAnimation: Animation? = null
    private lateinit var textviewNoDataFound: TextView
    /**
     * Guards against overlapping page requests: the scroll listener sets it before calling the
     * presenter, and showProgrammes or a refresh clears it.
     */
    private var isLoading = false
    private lateinit var swipeRefreshLayout: SwipeRefreshLayout
    /**
     * Assigned in onAttach only when the host implements FragmentNavigation. Detail screens are
     * pushed through it.
     */
    internal lateinit var mFragmentNavigation: FragmentNavigation
    private var layoutManager: LinearLayoutManager? = null
    private lateinit var textviewPageBack: TextView
    private var listener: OnSlotSelectedListener? = null
    private var slotsLoadedListener: OnSlotsLoadedListener? = null
    /**
     * Holds the email dialog so that onUserProfileUpdated can dismiss it after a successful
     * update.
     */
    private var dialog: Dialog? = null
    private var viewCache: HashMap<*, *>? = null

    /**
     * Loads the next page when a downward scroll shows the last item. For example, with 10 items
     * and the last visible position at 9, 10 <= 9 + 1 holds and pageNumber is requested.
     */
    private fun addPaginationScrollListener(mRecyclerView: RecyclerView, layoutManager: LinearLayoutManager) {

        try {
            mRecyclerView.addOnScrollListener(object : RecyclerView.OnScrollListener() {
                override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
                    super.onScrollStateChanged(recyclerView, newState)
                }

                override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                    // Only downward scrolls (positive dy) are checked, so scrolling back up never
                    // starts a request.
                    if (dy > 0) {
                        val totalItemCount = layoutManager.itemCount
                        val visibleItemCount = layoutManager.childCount
                        val firstVisibleItemPosition = layoutManager.findFirstVisibleItemPosition()
                        val lastVisibleItemPosition = layoutManager.findLastVisibleItemPosition()
                        // Request the next page once the end of the list is reached
                        if ((!isLoading)) {
                            // A page is requested only when no request is in flight and there is a
                            // connection. The condition also requires totalItemCount to be at
                            // most lastVisibleItemPosition + 1. isLoading stays true until
                            // showProgrammes handles the response.
                            if (totalItemCount <= lastVisibleItemPosition + 1) {
                                // Returns before isLoading is set, so a later scroll can try again
                                // once a connection exists.
                                if (!isNetworkConnected(activity))

                                    return
                                isLoading = true
                                // pageNumber already points at the next page, because
                                // showProgrammes advances it after a full page.
                                presenter.loadPromotions(searchQuery, pageNumber)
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
     * Handles taps on list rows. A tap does nothing but show a toast while offline.
     */
    private fun setupItemClickListener(recyclerView: RecyclerView) {
        recyclerView.addOnItemTouchListener(RecyclerItemTouchListener(activity!!, recyclerView, object : RecyclerItemTouchListener.ItemClickListener {
            override fun onItemClick(view: View, position: Int) {
                if (!isNetworkConnected(activity)) {
                    Toast.makeText(activity, R.string.no_internet, Toast.LENGTH_SHORT).show()
                } else {

                    // Stored before the email check so that onUserProfileUpdated can open the same
                    // row after the email update.
                    clickPosition = position

                    // When hasUserEmail() is false, the email dialog is shown first, and the
                    // detail screen opens only after a successful update.
                    if (!slotsLoadedListener!!.hasUserEmail()) {
                        showEmailDialog()
                    } else {
                        clickPosition = position
                        // The detail screen gets only the promotion's id, under the key
                        // "promotion_id".
                        val fragment = PromotionDetailFragment().newInstance()
                        val bundle = Bundle()
                        val item = programmeArrayList[clickPosition]
                        bundle.putString("promotion_id", item.id)
                        fragment.arguments = bundle
                        mFragmentNavigation.pushFragment(fragment)
                    }
                }
            }

            override fun onItemLongClick(view: View, position: Int) {

            }
        }))
    }

    /**
     * Hides the loader but keeps the progress backdrop visible behind the message. Used for an
     * empty result, no connection at start, errors on an empty list and failed profile updates.
     */
    override fun hideProgressWithMessage(text: String) {
        progressBar!!.visibility = View.INVISIBLE
        progressView!!.visibility = View.VISIBLE
        textviewNoDataFound.visibility = View.VISIBLE
        textviewNoDataFound.text = text
        swipeRefreshLayout.setRefreshing(false)
    }

    /**
     * Attached to this view in setupPresenter. Every load and the email update go through it.
     */
    private var presenter = ProgrammeListPresenter()
    /**
     * The adapter holds this same instance, so changes to it must be followed by an adapter notify
     * call. Refresh clears it in place rather than replacing it.
     */
    private var programmeArrayList = ArrayList<ProgrammeDetailResponseDataObject.Datum>()

    /**
     * Restarts the loader animation and clears any earlier no-data message.
     */
    override fun showProgress() {
        progressBar!!.visibility = View.VISIBLE
        progressBar!!.setGifResource(R.raw.p_loader)
        progressBar!!.gifResource
        progressBar!!.play()
        progressView!!.visibility = View.VISIBLE
        textviewNoDataFound.visibility = View.GONE
        swipeRefreshLayout.setRefreshing(false)
    }

    /**
     * Next page to request, starting at 1. It is reset in bindViews and on refresh, and advanced
     * in showProgrammes.
     */
    private var pageNumber = 1
    private var searchQuery = ""

    /**
     * Handles one page of results from the presenter. A null body or success flag throws
     * NullPointerException, which the catch blocks only print.
     */
    override fun showProgrammes(body: ProgrammeDetailResponseDataObject?) {

        try {
            if (body!!.success!!) {
                if (body.data != null) {
                    if (body.data.size != 0) {

                        // Items are merged only when the list already holds data. A first load, or
                        // a load after a refresh cleared the list, takes the other branch and
                        // replaces the content.
                        if (programmeArrayList.size != 0) {
                            // Index of the last item before merging. It sets where the inserted
                            // range begins.
                            var size = programmeArrayList.size - 1
                            for (i in body.data.indices) {
                                val duplicate = containsProgramme(programmeArrayList, body.data[i])!!
                                if (!duplicate) {
                                    programmeArrayList.add(body.data[i])
                                }
                            }
                            // Moves to the next page only when the list averages at least 10 items
                            // per page. Page 2 adding 10 to 10 gives 20 / 2 = 10, so pageNumber
                            // becomes 3. Adding only 5 gives 15 / 2 = 7, so page 2 is requested
                            // again and containsProgramme skips its repeats.
                            if (programmeArrayList.size / pageNumber >= 10) {
                                pageNumber++
                            }
                            // With 10 items before (size 9) and 15 after, this notifies 5
                            // insertions starting at position 10.
                            promotionsListRecyclerAdapter.notifyItemRangeInserted(size + 1, programmeArrayList.size - size - 1)
                            isLoading = false
                            swipeRefreshLayout.setRefreshing(false)
                            textviewNoDataFound.visibility = View.GONE
                        } else {
                            programmeArrayList.clear()
                            programmeArrayList.addAll(body.data)
                            // A full first page moves on to page 2, as the merge above does.
                            if (programmeArrayList.size / pageNumber >= 10) {
                                pageNumber++
                            }
                            isLoading = false
                            promotionsListRecyclerAdapter.notifyDataSetChanged()
                            hideProgress()
                        }
                    } else {
                        // An empty page after data was shown returns before isLoading is reset, so
                        // the scroll listener asks for no further pages until a refresh.
                        if (programmeArrayList.size != 0) {
                            return
                        }
                        val noProgramme = getString(R.string.no_promotion)
                        hideProgressWithMessage(noProgramme)
                        promotionsListRecyclerAdapter.notifyDataSetChanged()
                        isLoading = false
                    }
                }
            } else if (body.errors[0] == "The JWT string must have two dots" || body.errors[0] == "Authentication Failed" || body.errors[0] == "User does not exists anymore") {
                showLoginDialog()
            } else {

                isLoading = false
                // The timeout message is chosen when the first error text mentions
                // SocketTimeoutException. Any other error gets the general message.
                val msg = if (body.errors[0].contains("java.net.SocketTimeoutException")) {
                    getString(R.string.socket_exceptoin_error_msg)
                } else {
                    getString(R.string.error_msg)
                }
                // The backdrop with the message only stands in for an empty list.
                if (programmeArrayList.size == 0) hideProgressWithMessage(msg) else showError(msg)
            }
        } catch (e: IllegalStateException) {
            e.printStackTrace()
        } catch (e: NullPointerException) {
            e.printStackTrace()
        } catch (e: Exception) {
            e.printStackTrace()
        }

    }

    override fun onAddToScheduleSuccess(addToScheduleResponse: AddToScheduleResponseDataObject?, date: String, startTime: String, endTime: String, favoriteButton: LikeButton, isFirst: Boolean, flag: Int) {

    }

    /**
     * Shows the full loader only for an empty list, and not while the pull-to-refresh spinner is
     * already showing.
     */
    override fun showLoading() {
        if (programmeArrayList.size == 0) {
            if (!swipeRefreshLayout.isRefreshing())
                showProgress()
        }
    }

    /**
     * Only starts the fade-out. The listener set in initData hides the loader views when the fade
     * ends.
     */
    override fun hideProgress() {
        progressBar!!.startAnimation(fadeOutAnimation)
        progressView!!.startAnimation(fadeOutAnimation)
        swipeRefreshLayout.setRefreshing(false)
        textviewNoDataFound.visibility = View.GONE
    }

    /**
     * Receives the result of the email update sent from showEmailDialog. On failure it shows the
     * error list's text, then either opens the login dialog for session errors or passes the
     * errors to showErrors.
     */
    override fun onUserProfileUpdated(body: UserProfileResponseDataObject?) {
        if (!body!!.success!!) {
            val errorMessage = body.errors.toString()
            hideProgressWithMessage(errorMessage)
            if (body.errors[0] == "The JWT string must have two dots" || body.errors[0] == "Authentication Failed" || body.errors[0] == "User does not exists anymore") {
                showLoginDialog()
            } else {
                showErrors(body.errors)
                Log.e("debug", "error - " + body.errors)
            }
        } else {
            // The email dialog closes only on success. On failure it stays open so the user can
            // try again.
            dialog!!.dismiss()
            if (!isNetworkConnected(activity)) {
                Toast.makeText(activity, R.string.no_internet, Toast.LENGTH_SHORT).show()

            } else {
                val fragment = PromotionDetailFragment().newInstance()
                val bundle = Bundle()
                // Opens the row saved in clickPosition by the tap handler.
                val item = programmeArrayList[clickPosition]
                bundle.putString("promotion_id", item.id)
                fragment.arguments = bundle
                mFragmentNavigation.pushFragment(fragment)

            }
        }
    }

    private var clickPosition = -1

    /**
     * Compares ids linearly against every stored item, so merging a page costs list size times
     * page size comparisons. It returns false for a null programme or an empty list and never
     * returns null.
     */
    fun containsProgramme(fullListData: ArrayList<ProgrammeDetailResponseDataObject.Datum>, programme: ProgrammeDetailResponseDataObject.Datum?): Boolean? {
        if (programme == null || fullListData.isEmpty()) {
            return false
        }
        for (datum in fullListData) {
            if (programme.id.equals(datum.id)) {
                return true
            }
        }
        return false
    }

    /**
     * Sets up the fade-out handling, then loads page 1 when online or shows the no-internet
     * message otherwise.
     */
    fun initData() {

        try {
            // Must be set before the first hideProgress, or the loader stays visible after the
            // fade.
            fadeOutAnimation!!.setAnimationListener(object : Animation.AnimationListener {
                override fun onAnimationStart(animation: Animation) {

                }

                override fun onAnimationEnd(animation: Animation) {

                    progressBar!!.visibility = View.INVISIBLE
                    progressBar!!.pause()
                    progressView!!.visibility = View.INVISIBLE

                }

                override fun onAnimationRepeat(animation: Animation) {

                }
            })

            if (!isNetworkConnected(activity)) {
                val message = getString(R.string.no_internet) + getString(R.string.swipe_down_to_refresh)
                hideProgressWithMessage(message)

            } else {
                presenter.loadPromotions(searchQuery, pageNumber)
                // The refresh listener is registered only in the online branch, after the first
                // request.
                swipeRefreshLayout.setOnRefreshListener {
                    if (!isNetworkConnected(activity)) {
                        Toast.makeText(activity, R.string.no_internet, Toast.LENGTH_SHORT).show()
                        swipeRefreshLayout.setRefreshing(false)

                    } else {
                        // Resets paging and empties the shared list so the next showProgrammes
                        // takes the replace branch instead of merging.
                        pageNumber = 1
                        isLoading = false
                        programmeArrayList.clear()
                        presenter.loadPromotions(searchQuery, pageNumber)
                    }
                }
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
     * Drops cached views when the view is destroyed.
     */
    override fun releaseViews() {
        viewCache?.clear()
    }

    /**
     * Must run after bindViews, because the adapter takes the list instance created there and the
     * RecyclerView found there.
     */
    fun setupRecyclerView() {
        ProgrammeDetailFragment().newInstance()
        promotionsListRecyclerAdapter = ProgrammeListingAdapter(this.activity!!, programmeArrayList)
        layoutManager = LinearLayoutManager(activity)
        layoutManager!!.setOrientation(LinearLayoutManager.VERTICAL)
        recyclerView.layoutManager = layoutManager
        recyclerView.adapter = promotionsListRecyclerAdapter
        addPaginationScrollListener(recyclerView, layoutManager!!)
        setupItemClickListener(recyclerView)
    }

    /**
     * Takes the host's callbacks. If a cast fails, the ClassCastException is swallowed, and a
     * failing first cast skips the second, so both listeners stay null.
     */
    override fun onAttach(context: Context) {
        super.onAttach(context)
        try {
            listener = context as OnSlotSelectedListener
            slotsLoadedListener = context as OnSlotsLoadedListener
            if (context is FragmentNavigation) {
                mFragmentNavigation = context
            }
        } catch (e: ClassCastException) {
        }

    }

    /**
     * Only the toolbar back text is handled, and it acts like the system back button.
     */
    override fun onClick(v: View?) {
        if (v == textviewPageBack) {
            activity!!.onBackPressed()
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.fragment_promotions, container, false)
    }

    override fun onDestroyView() {
        super.onDestroyView()
        releaseViews()
    }

    /**
     * Restores the MoreFragment flag and the theme colours that onViewCreated changed.
     */
    override fun onDetach() {
        super.onDetach()

        MoreFragment.setInitialized(true)
        listener!!.onRangeSelected(R.color.colorThemeOne, R.color.colorThemeOne)
    }

    /**
     * The order matters: bindViews creates the list and views, setupPresenter attaches the view,
     * setupRecyclerView hands the list to the adapter, and initData starts the first load.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        MoreFragment.setInitialized(false)
        listener!!.onRangeSelected(R.color.colorWhite, R.color.colorThemeFifteen)
        searchQuery = ""
        bindViews(view)
        setupPresenter()
        setupRecyclerView()
        initData()
    }

    /**
     * Attaches this fragment as the presenter's view before any load is requested, and wires the
     * back text to onClick.
     */
    fun setupPresenter() {
        presenter.attachView(this)
        textviewPageBack.setOnClickListener(this)
    }

    /**
     * Finds the views and resets the list and paging for a fresh view.
     */
    fun bindViews(view: View) {
        swipeRefreshLayout = view.findViewById(R.id.programme_first_swipeRefreshLayout)
        recyclerView = view.findViewById(R.id.programme_first_recycler_view)
        // The list is replaced here, before setupRecyclerView passes it to the adapter, and paging
        // starts again with it.
        programmeArrayList = ArrayList()
        pageNumber = 1
        progressBar = view.findViewById(R.id.programme_first_progress_bar)
        progressView = view.findViewById(R.id.programme_first_progress_view)
        fadeOutAnimation = AnimationUtils.loadAnimation(activity, R.anim.fade_out_profile)
        textviewNoDataFound = view.findViewById(R.id.programme_first_no_data_textView)
        textviewPageBack = view.findViewById(R.id.about_toolbar_back)
        textviewPageBack.text = getString(R.string.promotions)
        // The session helper is created here, so showLoginDialog needs bindViews to have run.
        sessionManager = UserDatabaseHelper(this.activity!!)
        if (sessionManager!!.userToken != null) {
            val token = sessionManager!!.userToken.toString()
        }
    }

    /**
     * Returns a new fragment with no arguments.
     */
    fun newInstance(): PromotionsFragment {
        return PromotionsFragment()
    }

    /**
     * A dialog the user cannot dismiss without acting. Its button clears stored users, starts
     * LoginActivity with a "tag" extra and finishes the host activity.
     */
    fun showLoginDialog() {
        val loginDialog = Dialog(activity!!)
        loginDialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        loginDialog.setContentView(R.layout.dialog_error)
        loginDialog.setCancelable(false)

        val loginButton = loginDialog.findViewById(R.id.login_button) as Button

        loginButton.setOnClickListener {
            loginDialog.dismiss()
            sessionManager!!.clearUsers()
            val intent = Intent(activity, LoginActivity::class.java)
            intent.putExtra("tag", "confirmEmail")
            startActivity(intent)
            activity!!.finish()
        }
        loginDialog.show()
    }

    /**
     * Collects an email before a detail screen can open. Valid input is sent to the presenter,
     * whose answer arrives in onUserProfileUpdated.
     */
    fun showEmailDialog() {
        dialog = Dialog(activity!!)
        dialog!!.requestWindowFeature(Window.FEATURE_NO_TITLE)
        dialog!!.setContentView(R.layout.dialog_promotion_email_address)

        var continueButton = dialog!!.findViewById(R.id.dialog_dtd_email_continue_button) as Button

        var email = dialog!!.findViewById(R.id.dialog_dtd_email_edittext) as EditText

        var progress = dialog!!.findViewById(R.id.progressBar19) as ProgressBar

        progress.indeterminateDrawable.setColorFilter(ContextCompat.getColor(activity!!, R.color.colorPrimary),
                PorterDuff.Mode.SRC_IN)
        progress.visibility = View.INVISIBLE
        continueButton.setOnClickListener {


            var email_pattern = Pattern.compile(".+@.+\\.[a-z]+")
            var matcher = email_pattern.matcher(email.text.toString())

            if (email.length() == 0) {
                Toast.makeText(activity, activity!!.getString(R.string.enter_email_address), Toast.LENGTH_SHORT).show()

            } else if (!matcher.matches()) {
                Toast.makeText(activity, activity!!.getString(R.string.enter_valid_email_format), Toast.LENGTH_SHORT).show()

            } else if (email.text.toString().contains(" ")) {
                Toast.makeText(activity, activity!!.getString(R.string.remove_space_from_email_address), Toast.LENGTH_SHORT).show()

            } else {

                progress.visibility = View.VISIBLE
                // The button text is blanked while the spinner shows. Nothing restores it here if
                // the update fails.
                continueButton.text = ""
                // The address is sent as a plain-text request body.
                val emailRequestBody = RequestBody.create(MediaType.parse("text/plain"), email.text.toString())
                presenter.updateUserEmail(emailRequestBody)
            }
        }
        dialog!!.show()
    }
}
