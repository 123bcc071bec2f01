/*
 * Shows a paged, pull-to-refresh list of voice items that VoiceListingPresenter loads, with the
 * presenter calling back into showLoading, showVoices, hideProgress and hideProgressWithMessage.
 * onViewCreated runs initViews, bindPresenter and setupListeners in that order. The listeners and
 * the first load use the views and the animation that initViews creates, and the presenter must be
 * attached before the first loadVoices call. The scroll listener, swipe-to-refresh and showVoices
 * share pageNumber, loadingMore and voiceArrayList: scrolling advances the page, refresh resets
 * all three, and showVoices appends results and clears the flag. Authentication failures open a
 * dialog that sends the user to LoginActivity.
 */
package app.voice.listing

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
import app.core.common.utils.navigation.FragmentNavigation
import app.common.isNetworkConnected
import app.database.UserDatabaseHelper
import app.more.MoreFragment
import com.cunoraz.gifview.library.GifView
import com.velroro.dubaidesignweek.R
import com.velroro.dubaidesignweek.pojo.programme.ExploreAllItemsResponseDataObject
import com.velroro.dubaidesignweek.pojo.voice.VoiceResponseDataObject
import com.velroro.dubaidesignweek.ui.base.BaseFragment
import com.velroro.dubaidesignweek.ui.login.LoginActivity
import ui.callbacks.OnSlotSelectedListener

class VoiceFragment : BaseFragment(), VoiceListingView, View.OnClickListener {

    /**
     * Attached in bindPresenter and detached in onDestroyView.
     */
    private val presenter = VoiceListingPresenter()
    /**
     * The GIF loader and the overlay view are shown together and are hidden together when
     * fadeOutAnimation ends, through the listener set in setupListeners.
     */
    private var progressBar: GifView? = null
    private var progressView: View? = null
    private var fadeOutAnimation: Animation? = null
    private lateinit var textviewNoDataFound: TextView
    private lateinit var textViewPageBack: TextView
    private var hostListener: OnSlotSelectedListener? = null
    private var sessionPrefs: UserDatabaseHelper? = null

    /**
     * Page number passed to the presenter, starting at 1; the scroll listener increments it and
     * refresh resets it to 1.
     */
    private var pageNumber = 1

    private lateinit var swipeRefreshLayout: SwipeRefreshLayout
    /**
     * Stays true while a page request is outstanding, so the scroll listener does not request
     * another page; showVoices clears it on a successful response, and refresh resets it.
     */
    private var loadingMore = false
    private lateinit var recyclerViewVoice: RecyclerView
    private lateinit var voiceListRecyclerAdapter: VoiceListingAdapter
    /**
     * The same list instance is handed to the adapter, so every change here must be followed by an
     * adapter notification.
     */
    private lateinit var voiceArrayList: ArrayList<ExploreAllItemsResponseDataObject.Voice>

    lateinit var mFragmentNavigation: FragmentNavigation
    private var viewCache: HashMap<*, *>? = null


    /**
     * Reads positions from the given layout manager, so it must be the one set on this
     * RecyclerView.
     */
    private fun addPaginationScroll(mRecyclerView: RecyclerView, layoutManager: LinearLayoutManager) {

        mRecyclerView.addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
                super.onScrollStateChanged(recyclerView, newState)
            }

            override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                // Only downward scrolls are checked, so scrolling up never requests a page.
                if (dy > 0) {
                    val totalItemCount: Int = layoutManager.itemCount
                    val firstVisibleItem: Int = layoutManager.findFirstVisibleItemPosition()
                    val visibleItemCount: Int = layoutManager.childCount

                    if (!loadingMore) {
                        // With totalItemCount 20, the next page is requested once firstVisibleItem
                        // + visibleItemCount exceeds 20 / 2 = 10, so at 11 or more.
                        if (firstVisibleItem + visibleItemCount > totalItemCount / 2) {
                            // The count is zero when the list is empty, for example right after a
                            // refresh cleared it; the refresh's own request for page 1 covers that
                            // case.
                            if (totalItemCount != 0) {
                                // When offline, the method returns before pageNumber or
                                // loadingMore change, so a later scroll event tries the same page
                                // again.
                                if (!isNetworkConnected(activity)) {
                                    return
                                }
                                //get new data here
                                pageNumber++
                                loadingMore = true
                                presenter.loadVoices(pageNumber)
                            }

                        }
                    }
                }
            }
        })
    }

    /**
     * Fades out only the GIF loader, and the animation listener then hides both loader and
     * overlay. The message is shown in the no-data text, and the swipe spinner is stopped.
     */
    override fun hideProgressWithMessage(stringError: String) {
        progressBar!!.startAnimation(fadeOutAnimation)
        textviewNoDataFound.visibility = View.VISIBLE
        textviewNoDataFound.text = stringError
        swipeRefreshLayout.isRefreshing = false
    }


    /**
     * Stops the swipe spinner and hides the no-data text, so the full-screen loader is the only
     * indicator shown.
     */
    override fun showProgress() {
        progressBar!!.visibility = View.VISIBLE
        progressBar!!.setGifResource(R.raw.p_loader)
        progressBar!!.getGifResource()
        progressBar!!.play()
        progressView!!.visibility = View.VISIBLE
        textviewNoDataFound.visibility = View.GONE
        swipeRefreshLayout.isRefreshing = false
    }


    /**
     * Needs initViews to have run first, because it uses swipeRefreshLayout, fadeOutAnimation and
     * voiceArrayList.
     */
    fun setupListeners() {

        swipeRefreshLayout.setOnRefreshListener {

            if (!isNetworkConnected(activity)) {
                Toast.makeText(activity, R.string.no_internet, Toast.LENGTH_SHORT).show();
                swipeRefreshLayout.isRefreshing = false
                return@setOnRefreshListener
            }

            // Clearing the list makes the next showVoices take its empty-list branch, which builds
            // a fresh adapter. Resetting loadingMore lets scroll paging start again.
            pageNumber = 1
            loadingMore = false

            voiceArrayList.clear()
            recyclerViewVoice.adapter?.notifyDataSetChanged()

            presenter.loadVoices(pageNumber)
        }

        fadeOutAnimation!!.setAnimationListener(object : Animation.AnimationListener {
            override fun onAnimationStart(animation: Animation) {
            }

            // Runs after either hide method's fade finishes, hiding the loader and overlay and
            // pausing the GIF.
            override fun onAnimationEnd(animation: Animation) {
                progressBar!!.visibility = View.INVISIBLE
                progressBar!!.pause()
                progressView!!.visibility = View.INVISIBLE

            }

            override fun onAnimationRepeat(animation: Animation) {
            }
        })

        // On first load without a connection, the no-internet message is shown and no request is
        // made.
        if (!isNetworkConnected(activity)) {
            hideProgressWithMessage(getString(R.string.no_internet))
            return
        }

        presenter.loadVoices(pageNumber)

    }

    /**
     * Splits first-page results from later pages by whether voiceArrayList is empty. On failure,
     * the first error string chooses between the session-expired dialog and an on-screen error
     * message.
     */
    override fun showVoices(response: VoiceResponseDataObject?) {
        if (response!!.success!!) {

            if (response.data != null) {
                if (response.data!!.size != 0) {
                    if (voiceArrayList.size != 0) {
                        val curSize = voiceArrayList.size
                        voiceArrayList.addAll(response.data!!)
                        // Only the new range is notified: with 20 items loaded and 10 arriving,
                        // the notified positions are 20 to 29.
                        voiceListRecyclerAdapter.notifyItemRangeInserted(curSize, response.data!!.size)
                        loadingMore = false

                        swipeRefreshLayout.isRefreshing = false

                        textviewNoDataFound.visibility = View.GONE
                    } else {
                        voiceArrayList.clear()
                        loadingMore = false
                        voiceArrayList.addAll(response.data!!)
                        setupRecyclerView()
                        hideProgress()
                    }

                } else {
                    // An empty later page leaves the loaded items as they are and only clears
                    // loadingMore, so further scrolls request the following page numbers.
                    if (voiceArrayList.size == 0)
                        hideProgressWithMessage(getString(R.string.no_data_found))
                    loadingMore = false
                }

            }

        } else if (response.errors!![0] == "The JWT string must have two dots" ||
            response.errors!![0] == "Authentication Failed" ||
            response.errors!![0] == "User does not exists anymore"
        ) {
            showSessionExpiredDialog()
        } else {
            // Any other error text is shown in the no-data view with a retry hint.
            hideProgressWithMessage(response.errors!![0] + ".\nPlease try again")
        }
    }

    /**
     * Builds a new adapter over voiceArrayList with a vertical LinearLayoutManager, then adds the
     * paging listener using that same manager. mFragmentNavigation is lateinit, so onAttach must
     * have set it before this runs.
     */
    fun setupRecyclerView() {
        voiceListRecyclerAdapter = VoiceListingAdapter(

            activity!!,
            voiceArrayList,
            recyclerViewVoice,
            R.id.voice_detail_fragment, mFragmentNavigation

        )

        var layoutManager = LinearLayoutManager(activity)
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL)

        recyclerViewVoice.setLayoutManager(layoutManager)
        recyclerViewVoice.adapter = voiceListRecyclerAdapter

        addPaginationScroll(recyclerViewVoice, layoutManager)

    }

    /**
     * The full-screen loader appears only for an empty list when the swipe spinner is not already
     * showing; later pages load with no extra indicator.
     */
    override fun showLoading() {
        if (voiceArrayList.size == 0) {
            if (!swipeRefreshLayout.isRefreshing) {
                showProgress()
            }
        }
    }

    /**
     * Both views fade out, and the listener from setupListeners then makes them invisible and
     * pauses the GIF.
     */
    override fun hideProgress() {
        progressBar!!.startAnimation(fadeOutAnimation)
        progressView!!.startAnimation(fadeOutAnimation)

        swipeRefreshLayout.isRefreshing = false

        textviewNoDataFound.visibility = View.GONE
    }

    /**
     * Must run before any loadVoices call so the presenter has a view to report to.
     */
    fun bindPresenter() {
        presenter.attachView(this)

        textViewPageBack.setOnClickListener(this)
    }

    /**
     * Creates the empty list and loads the fade-out animation that the other setup methods depend
     * on. Needs the fragment to be attached, because it uses activity!!.
     */
    fun initViews(view: View) {

        swipeRefreshLayout = view.findViewById(R.id.voice_swipeRefreshLayout)

        textViewPageBack = view.findViewById(R.id.voice_toolbar_back)

        recyclerViewVoice = view.findViewById(R.id.voice_recyclerview)

        voiceArrayList = ArrayList()

        progressBar = view.findViewById(R.id.voice_progress_bar)
        progressView = view.findViewById(R.id.voice_progress_view)

        fadeOutAnimation = AnimationUtils.loadAnimation(activity, R.anim.fade_out)
        textviewNoDataFound = view.findViewById(R.id.voice_no_data_textView)

        sessionPrefs = UserDatabaseHelper(activity!!)

        if (sessionPrefs!!.getUserToken() != null) {

            var userToken: String = sessionPrefs!!.getUserToken().toString()

        }

    }

    fun newInstance(): VoiceFragment {
        return VoiceFragment()
    }

    /**
     * The dialog is not cancellable, so the only way out is the login button. That button clears
     * stored users, starts LoginActivity with a "tag" extra and finishes the host activity.
     */
    fun showSessionExpiredDialog() {
        val dialog = Dialog(activity!!)
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        dialog.setContentView(R.layout.dialog_error)
        dialog.setCancelable(false)
        val buttonLogin = dialog.findViewById<View>(R.id.login_button) as Button
        buttonLogin.setOnClickListener {
            dialog.dismiss()
            sessionPrefs!!.clearUsers()
            val intent = Intent(activity, LoginActivity::class.java)
            intent.putExtra("tag", "confirmEmail")
            startActivity(intent)
            activity!!.finish()
        }
        dialog.show()
    }

    override fun releaseViews() {
        viewCache?.clear()
    }

    /**
     * A host that does not implement OnSlotSelectedListener makes the cast throw; the exception is
     * caught, hostListener stays null and the FragmentNavigation check is skipped.
     */
    override fun onAttach(context: Context) {
        super.onAttach(context)
        try {
            hostListener = context as OnSlotSelectedListener
            if (context is FragmentNavigation) {
                mFragmentNavigation = context
            }
        } catch (exception: ClassCastException) {

        }
    }


    override fun onClick(view: View?) {
        when (view) {
            textViewPageBack -> activity!!.onBackPressed()
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.fragment_voice, container, false)
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // A request still running must not reach the views left behind.
        presenter.detachView()
        releaseViews()
    }

    /**
     * Restores the MoreFragment flag and the host colours that onViewCreated changed.
     */
    override fun onDetach() {
        super.onDetach()
        MoreFragment.setInitialized(true)
        hostListener!!.onRangeSelected(R.color.colorThemeOne, R.color.colorThemeOne)
    }


    /**
     * Marks MoreFragment as not initialized and asks the host for this screen's colours before the
     * ordered setup runs.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        MoreFragment.setInitialized(false)
        hostListener!!.onRangeSelected(R.color.colorWhite, R.color.colorThemeFifteen)
        initViews(view)
        bindPresenter()
        setupListeners()

    }


}
