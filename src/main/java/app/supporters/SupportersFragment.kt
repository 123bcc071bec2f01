/*
 * Shows supporters grouped into sections and fetches them page by page from SupportersPresenter,
 * which is given this fragment as its SupportersView. onViewCreated resets the list and page,
 * finds the views, attaches the presenter and requests page 1. The first successful response
 * builds one local object per section, creates the adapter and adds a scroll listener that
 * requests the next page near the end of the list. Later responses merge their items into the
 * existing sections by company name. Three specific error messages open a dialog that clears the
 * stored users and goes to the login screen.
 */
package app.supporters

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
import app.common.isNetworkConnected
import app.core.common.utils.navigation.FragmentNavigation
import app.database.UserDatabaseHelper
import app.more.MoreFragment
import app.supporters.tab.SupportersTabAdapter
import com.cunoraz.gifview.library.GifView
import com.velroro.dubaidesignweek.R
import com.velroro.dubaidesignweek.pojo.supporters.SupportersLocalDataObject
import com.velroro.dubaidesignweek.pojo.supporters.SupportersPageResponseDataObject
import com.velroro.dubaidesignweek.ui.base.BaseFragment
import com.velroro.dubaidesignweek.ui.login.LoginActivity
import ui.callbacks.OnSlotSelectedListener

class SupportersFragment : BaseFragment(), SupportersView, View.OnClickListener {

    /**
     * Set in onAttach. The host must implement OnSlotSelectedListener, because onViewCreated and
     * onDetach use it with !!.
     */
    private var listener: OnSlotSelectedListener? = null
    /**
     * Only set when the host implements FragmentNavigation. It is read when the adapter is built,
     * so a host without it makes the first successful response throw.
     */
    lateinit var navigation: FragmentNavigation
    private var recyclerView: RecyclerView? = null
    private var layoutManager: LinearLayoutManager? = null
    private var gifView: GifView? = null
    private var progressView: View? = null
    private lateinit var noDataTextView: TextView
    private lateinit var backTextView: TextView
    private var fadeAnimation: Animation? = null
    private val presenter = SupportersPresenter()
    private var adapter: SupportersTabAdapter? = null
    private val supportersList =
        ArrayList<SupportersLocalDataObject>()
    /**
     * Running count of items placed into sections across all pages. Together with page, it decides
     * when to move to the next page.
     */
    private var itemCount = 0
    /**
     * True while a scroll-triggered request is waiting for its answer, so further scrolls don't
     * start another request.
     */
    private var loading = false
    private var userDatabaseHelper: UserDatabaseHelper? = null
    /**
     * The page number the next request asks for.
     */
    private var page: Int = 1
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_supporters2, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        // Paired with onDetach, which sets this back to true and passes colorThemeOne for both
        // colors.
        MoreFragment.setInitialized(false)
        listener!!.onRangeSelected(R.color.colorWhite, R.color.colorThemeFifteen)
        initViews(view)
        setupBackButton()
        loadData()
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // A request still running must not reach the views left behind.
        presenter.detachView()
    }

    override fun onDetach() {
        super.onDetach()
        MoreFragment.setInitialized(true)
        listener!!.onRangeSelected(
            R.color.colorThemeOne,
            R.color.colorThemeOne
        )
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // If the host is not an OnSlotSelectedListener, the ClassCastException is swallowed and
        // listener stays null.
        try {
            this.listener = context as OnSlotSelectedListener?
            if (context is FragmentNavigation) {
                this.navigation = context
            }
        } catch (e: ClassCastException) {
        }

    }

    fun initViews(view: View) {
        // A new view starts from page 1, so the first response builds its adapter again.
        supportersList.clear()
        page = 1
        recyclerView = view.findViewById(R.id.supporters_recyclerview)
        layoutManager = LinearLayoutManager(activity)
        layoutManager!!.orientation = RecyclerView.VERTICAL
        recyclerView?.layoutManager = layoutManager
        gifView = view.findViewById(R.id.supporters_progress_bar)
        progressView = view.findViewById(R.id.supporters_progress_view)
        fadeAnimation = AnimationUtils.loadAnimation(activity, R.anim.fade_out)
        noDataTextView = view.findViewById(R.id.supporters_no_data_textView)
        backTextView = view.findViewById(R.id.supporters_toolbar_back)

        userDatabaseHelper = UserDatabaseHelper(activity!!)
        if (userDatabaseHelper!!.getUserToken() != null) {
            val userToken = userDatabaseHelper!!.getUserToken().toString()

        }
    }

    fun setupBackButton() {
        // This must run before loadData, so the presenter has its view before page 1 is requested.
        presenter.attachView(this)
        backTextView.setOnClickListener(this)
    }

    override fun onClick(view: View?) {
        when (view) {
            backTextView -> {
                activity!!.onBackPressed()
            }
        }
    }

    override fun showSupporters(responseDataObject: SupportersPageResponseDataObject?) {
        // The response and its success flag are unwrapped with !!, so a null value for either
        // throws here.
        if (responseDataObject!!.success!!) {

            if (responseDataObject.data != null) {
                if (responseDataObject.data!!.items!!.size != 0) {
                    // An empty supportersList means this is the first page shown in the current
                    // view.
                    if (supportersList.size == 0) {
                        supportersList.clear()
                        itemCount = 0
                        loading = false

                        // one local section object per response section, holding that section's items
                        for (h in 0 until responseDataObject.data!!.sections.size) {
                            val localData = SupportersLocalDataObject()
                            localData.items = ArrayList()
                            localData.id = responseDataObject.data!!.sections[h].id
                            localData.sortOrder =
                                responseDataObject.data!!.sections[h].sortOrder
                            localData.title = responseDataObject.data!!.sections[h].title
                            localData.bgColor = responseDataObject.data!!.sections[h].bgColor

                            // Items are matched to sections by sectionId. An item whose sectionId
                            // names no section is dropped and not counted. With sections A and B
                            // and items in A, A and C, section A gets two items, section B stays
                            // empty, and itemCount is 2.
                            for (item in responseDataObject.data!!.items) {
                                if (item.sectionId == responseDataObject.data!!.sections[h].id) {
                                    localData.items.add(item)
                                    itemCount++
                                }
                            }
                            supportersList.add(localData)
                        }

                        adapter = SupportersTabAdapter(
                            activity!!,
                            supportersList,
                            navigation
                        )
                        recyclerView?.adapter = adapter

                        // The scroll listener is added only on this first-page branch, once for
                        // the RecyclerView of the current view.
                        addPaginationListener(recyclerView!!, layoutManager!!)
                        // A full first page moves on to page 2, as the merge below does.
                        if (itemCount / page >= 10) {
                            page++
                        }
                        hideProgress()
                    } else {
                        // Only sections already in the list receive items. An item is added only
                        // if no item in its section has the same company name. The row at the
                        // section's index is notified only when that section grew.
                        for (section in 0 until supportersList.size) {
                            val oldItemSize: Int = supportersList[section].items.size
                            for (itemIndex in 0 until responseDataObject.data!!.items.size) {
                                if (supportersList[section].id == responseDataObject.data!!.items[itemIndex].sectionId) {
                                    if (!containsCompany(
                                            supportersList[section].items,
                                            responseDataObject.data!!.items[itemIndex]
                                        )!!
                                    ) {
                                        supportersList[section].items
                                            .add(responseDataObject.data!!.items[itemIndex])
                                        itemCount++
                                    }
                                }
                            }
                            if (oldItemSize != supportersList[section].items.size) {
                                adapter?.notifyItemChanged(section)
                            }
                        }
                        // This uses integer division. After a full first page, itemCount is 10 and
                        // page is 2. If page 2 then adds 7 new items, 17 / 2 = 8, so page stays 2
                        // and the next scroll asks for page 2 again.
                        if (itemCount / page >= 10) {
                            page++
                        }
                    }
                } else {
                    // An empty page keeps whatever is already listed. The no_news message only
                    // appears when nothing has been shown yet.
                    if (supportersList.size == 0) {
                        val string = getString(R.string.no_news)
                        hideProgressWithMessage(string)
                    }
                }
                loading = false
                return
            }
            // A successful response without data shows no_data_found.
            val string = getString(R.string.no_data_found)
            hideProgressWithMessage(string)
            return
        }


        loading = false
        // Only the first error string is checked. Each of the three exact messages leads to the
        // login dialog, and a null or empty errors list throws.
        if (responseDataObject.errors!![0] == "The JWT string must have two dots") {
            showErrorDialog()
        } else if (responseDataObject.errors!![0] == "Authentication Failed") {
            showErrorDialog()
        } else if (responseDataObject.errors!![0] == "User does not exists anymore") {
            showErrorDialog()
        } else {

            val stringError = responseDataObject.errors!![0] + ".\nPlease try again"
            // The backdrop with the message only stands in for an empty list.
            if (supportersList.size == 0) hideProgressWithMessage(stringError) else showError(stringError)
        }
    }

    /**
     * The dialog can't be cancelled, so its login button is the only way out. Pressing it clears
     * the stored users, opens LoginActivity with tag "confirmEmail" and finishes the current
     * activity.
     */
    fun showErrorDialog() {
        val errorDialog = Dialog(activity!!)
        errorDialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        errorDialog.setContentView(R.layout.dialog_error)
        errorDialog.setCancelable(false)
        val loginButton = errorDialog.findViewById<Button>(R.id.login_button)
        loginButton.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                errorDialog.dismiss()
                userDatabaseHelper!!.clearUsers()
                val intent = Intent(activity, LoginActivity::class.java)
                intent.putExtra("tag", "confirmEmail")
                startActivity(intent)
                activity!!.finish()
            }
        })
        errorDialog.show()
    }

    /**
     * Items count as duplicates by companyName alone. A null item or an empty list gives false,
     * and two items whose companyName is null are both null, so they match.
     */
    fun containsCompany(
        list: ArrayList<SupportersPageResponseDataObject.Item>,
        item: SupportersPageResponseDataObject.Item?
    ): Boolean? {
        if (item != null && list.isNotEmpty()) {
            list.forEach { existing ->
                if (item.companyName == existing.companyName) return true
            }
        }

        return false
    }

    /**
     * The listener only reacts to downward scrolls. It adds the number of sections with no items
     * to the last fully visible position. A request is made when the layout's item count is at
     * most that total plus 2. For example, with 12 rows, the last fully visible row at 9 and one
     * empty section, the total is 10 and the end is 12. Since 12 <= 12, page is requested, if the
     * network is up.
     */
    private fun addPaginationListener(
        recyclerView: RecyclerView,
        layoutManager: LinearLayoutManager
    ) {
        recyclerView.addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                if (dy > 0) {
                    val totalItemCount = layoutManager.itemCount
                    val lastVisiblePosition = layoutManager.findLastCompletelyVisibleItemPosition()

                    var sectionCount = 0
                    supportersList.forEach {
                        if (it.items.size == 0) {
                            sectionCount++
                        }
                    }
                    val total = lastVisiblePosition + sectionCount
                    if (!loading) {
                        val endOfList = total + 2
                        if (totalItemCount <= endOfList) {
                            if (isNetworkConnected(this@SupportersFragment.activity)) {
                                // Set before the request so the scroll events that follow are
                                // ignored until showSupporters clears it.
                                loading = true
                                presenter.loadSupporters(page)
                            }
                        }
                    }
                }
            }
        })
    }

    /**
     * The listener set in loadData hides both views when this fade ends, so loadData must have run
     * first.
     */
    override fun hideProgress() {
        gifView!!.startAnimation(fadeAnimation)
        progressView!!.startAnimation(fadeAnimation)
    }

    /**
     * The loader stops, but progressView stays visible as the backdrop behind the message.
     */
    override fun hideProgressWithMessage(stringError: String) {
        gifView!!.visibility = View.INVISIBLE
        gifView!!.pause()
        progressView!!.visibility = View.VISIBLE
        noDataTextView.visibility = View.VISIBLE
        noDataTextView.text = stringError
    }

    /**
     * Switches to the loader animation and hides any earlier message.
     */
    override fun showProgress() {
        gifView!!.visibility = View.VISIBLE
        gifView!!.setGifResource(R.raw.p_loader)
        gifView!!.gifResource
        gifView!!.play()
        progressView!!.visibility = View.VISIBLE
        noDataTextView.visibility = View.GONE
    }

    fun loadData() {
        // The listener is set on the shared fade animation, so every hideProgress call ends with
        // the loader and progress view hidden.
        fadeAnimation!!.setAnimationListener(object : Animation.AnimationListener {
            override fun onAnimationStart(animation: Animation) {}

            override fun onAnimationEnd(animation: Animation) {
                gifView!!.visibility = View.INVISIBLE
                gifView!!.pause()
                progressView!!.visibility = View.INVISIBLE
            }

            override fun onAnimationRepeat(animation: Animation) {}
        })

        // Without a connection, no request is made and the no_internet message is shown instead.
        if (isNetworkConnected(this.activity)) {
            showProgress()
            presenter.loadSupporters(page)
        } else {
            val string = getString(R.string.no_internet)
            hideProgressWithMessage(string)
        }


    }

    fun newInstance(): SupportersFragment {
        return SupportersFragment()
    }
}
