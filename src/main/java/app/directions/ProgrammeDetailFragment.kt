/*
 * onViewCreated reads the arguments, binds the views, attaches the presenter and asks it for the
 * programme. The presenter answers through showProgrammeDetail, onFavoriteSuccess and
 * onAddToScheduleSuccess. showProgrammeDetail fills every view and sets `programme` and `dates`,
 * which the later answers and markScheduled update. Each confirmed change goes out through
 * notifyHost, one guarded call at a time. Session errors lead to the login dialog, and other
 * failures show a toast or the no-data text. releaseViews detaches the presenter and clears
 * `programme`, so answers arriving afterwards stop early.
 */
package app.directions

import android.app.Dialog
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.widget.Button
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.TextView
import android.widget.Toast
import androidx.core.text.HtmlCompat
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager.widget.ViewPager
import app.common.AnalyticsEventsKt.logProgrammeFavourited
import app.common.isNetworkConnected
import app.common.reformatDate
import app.database.UserDatabaseHelper
import com.like.LikeButton
import com.like.OnLikeListener
import com.velroro.dubaidesignweek.R
import com.velroro.dubaidesignweek.pojo.programme.AddToScheduleResponseDataObject
import com.velroro.dubaidesignweek.pojo.programme.ProgrammeDetailResponseDataObject
import com.velroro.dubaidesignweek.pojo.programme.ProgrammeDetailResponseDataObject.MultipleDate
import com.velroro.dubaidesignweek.pojo.programme.ProgrammeFavoriteResponseDataObject
import com.velroro.dubaidesignweek.ui.base.BaseFragment
import com.velroro.dubaidesignweek.ui.login.LoginActivity
import programme.detail.listing.PdfListAdapter
import programme.detail.listing.ProductImagePagerAdapter
import programme.detail.listing.ProductListingAdapter
import programme.detail.listing.ProgrammeDateAdapter
import ui.callbacks.OnLorlaTraResultListener

/**
 * One programme: its images, text, dates, location, date slots, gallery and PDFs. Arguments:
 * "programme_id", "selectedDate" and "page" (the screen it was opened from). The heart favourites
 * the programme and each date slot adds that slot to the schedule; both changes are passed to the
 * other tabs through the host's OnLorlaTraResultListener. One instance is shared by a list's rows,
 * which replace its arguments before pushing it, so everything is read again in onViewCreated.
 */
class ProgrammeDetailFragment : BaseFragment(), ProgrammeDetailView, View.OnClickListener {

    private val presenter = ProgrammeDetailPresenter()
    /**
     * Null when the host does not implement the interface. notifyHost then sends nothing, but
     * showProgrammeDetail passes it with !!, so showing a programme requires a host that
     * implements it.
     */
    private var resultListener: OnLorlaTraResultListener? = null

    /**
     * Set once the programme is shown and cleared with the views, so markScheduled only touches
     * views that exist.
     */
    private var programme: ProgrammeDetailResponseDataObject.Datum? = null
    /**
     * The shown date slots, cleared and refilled on each load; the positions
     * onAddToScheduleSuccess receives index this list.
     */
    private val dates = ArrayList<MultipleDate>()
    /**
     * Only "MyScheduleDetails" changes behaviour: it picks which schedule list is told of a slot
     * change.
     */
    private var page = ""
    /**
     * Passed on unchanged to the date adapter.
     */
    private var selectedDate = ""

    private lateinit var backTextView: TextView
    private lateinit var noDataTextView: TextView
    private lateinit var imagePager: ViewPager
    private lateinit var categoryTextView: TextView
    private lateinit var titleTextView: TextView
    private lateinit var dateTextView: TextView
    private lateinit var locationTextView: TextView
    private lateinit var favoriteButton: LikeButton
    private lateinit var datesRecyclerView: RecyclerView
    private lateinit var descriptionTextView: TextView
    private lateinit var galleryRecyclerView: RecyclerView
    private lateinit var pdfRecyclerView: RecyclerView

    /**
     * Returns a fragment without arguments; with none, an empty id is requested.
     */
    fun newInstance(): ProgrammeDetailFragment {
        return ProgrammeDetailFragment()
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        resultListener = context as? OnLorlaTraResultListener
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_programme_detail, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        page = arguments?.getString("page") ?: ""
        selectedDate = arguments?.getString("selectedDate") ?: ""

        backTextView = view.findViewById(R.id.programme_detail_toolbar_back)
        noDataTextView = view.findViewById(R.id.programme_detail_no_data_textView)
        imagePager = view.findViewById(R.id.programme_detail_viewpager)
        categoryTextView = view.findViewById(R.id.programme_detail_category_textView)
        titleTextView = view.findViewById(R.id.programme_detail_title_textView)
        dateTextView = view.findViewById(R.id.programme_detail_date_textView)
        locationTextView = view.findViewById(R.id.programme_detail_location_textView)
        favoriteButton = view.findViewById(R.id.programme_detail_favorite_button)
        datesRecyclerView = view.findViewById(R.id.programme_detail_dates_recycler_view)
        descriptionTextView = view.findViewById(R.id.programme_detail_description_textView)
        galleryRecyclerView = view.findViewById(R.id.programme_detail_gallery_recycler_view)
        pdfRecyclerView = view.findViewById(R.id.programme_detail_pdf_recycler_view)

        backTextView.setOnClickListener(this)
        // Both directions do the same thing: the server toggles the favourite and its answer sets
        // the heart.
        favoriteButton.setOnLikeListener(object : OnLikeListener {
            override fun liked(likeButton: LikeButton) = toggleFavorite()

            override fun unLiked(likeButton: LikeButton) = toggleFavorite()
        })

        presenter.attachView(this)
        // Offline, no request is sent, and the no-internet text shows in noDataTextView.
        if (isNetworkConnected(activity))
            // A missing id is sent as an empty string.
            presenter.loadProgrammeDetail(arguments?.getString("programme_id") ?: "")
        else
            hideProgressWithMessage(getString(R.string.no_internet))
    }

    override fun onClick(view: View?) {
        // Only the back label uses this listener.
        if (view == backTextView) {
            requireActivity().onBackPressed()
        }
    }

    /**
     * The heart has already flipped; the answer decides its state. Before the programme is shown,
     * or offline, it goes back to the stored state.
     */
    private fun toggleFavorite() {
        val item = programme
        if (item == null || !isNetworkConnected(activity)) {
            // Before the programme loads, this unlikes the heart.
            favoriteButton.isLiked = item?.isFavourite == true
            // No toast when the tap came before the programme loaded.
            if (item != null) Toast.makeText(activity, R.string.no_internet, Toast.LENGTH_SHORT).show()
            return
        }
        // The answer comes back in onFavoriteSuccess.
        presenter.setProgrammeFavorite(item.id)
    }

    override fun showProgrammeDetail(programmeDetailResponse: ProgrammeDetailResponseDataObject?) {
        hideProgress()
        // A null answer only hides the loader.
        val response = programmeDetailResponse ?: return
        if (response.success != true || response.data.isNullOrEmpty()) {
            val error = response.errors?.firstOrNull()
            // Only the first error counts; without one the no-data text is shown.
            if (isSessionError(error)) showSessionExpiredDialog() else hideProgressWithMessage(error ?: getString(R.string.no_data_found))
            return
        }
        // Only the first entry of data is shown.
        val item = response.data[0]
        val activity = requireActivity()

        // An empty image list still shows one page, with the placeholder.
        val images = ArrayList(item.imageUrl ?: emptyList())
        if (images.isEmpty()) images.add("")
        imagePager.adapter = ProductImagePagerAdapter(activity, images, this)

        categoryTextView.text = item.categoryType
        titleTextView.text = item.title
        locationTextView.text = item.location
        descriptionTextView.text = HtmlCompat.fromHtml(item.longDescription ?: "", HtmlCompat.FROM_HTML_MODE_LEGACY)
        // Same day: "09 Nov 2020"; several days: "09 Nov 2020 - 11 Nov 2020". Dates that do not
        // parse leave the line empty.
        dateTextView.text = try {
            // Times are dropped before comparing: "2020-11-09 10:00:00" and "2020-11-09 18:00:00"
            // both give "09 Nov 2020", so a single date shows.
            val start = reformatDate(item.startDate, "yyyy-MM-dd HH:mm:ss", "dd MMM yyyy")
            val end = reformatDate(item.endDate, "yyyy-MM-dd HH:mm:ss", "dd MMM yyyy")
            if (start == end) start else "$start - $end"
        } catch (e: Exception) {
            ""
        }
        favoriteButton.isLiked = item.isFavourite == true

        dates.clear()
        dates.addAll(item.multipleDates ?: emptyList())
        val databaseHelper = UserDatabaseHelper(activity)
        datesRecyclerView.layoutManager = LinearLayoutManager(activity, RecyclerView.HORIZONTAL, false)
        // A missing token reaches the adapter as an empty string, and resultListener must be set
        // here or !! throws.
        datesRecyclerView.adapter = ProgrammeDateAdapter(activity, dates, datesRecyclerView, databaseHelper.userToken ?: "", item.id,
                databaseHelper, page, resultListener!!, selectedDate, favoriteButton, presenter)

        galleryRecyclerView.layoutManager = LinearLayoutManager(activity, RecyclerView.HORIZONTAL, false)
        galleryRecyclerView.adapter = ProductListingAdapter(activity, ArrayList(item.productGallery ?: emptyList()), galleryRecyclerView)
        // Hidden when there are no gallery items; the adapter is still set, with an empty list.
        galleryRecyclerView.visibility = if (item.productGallery.isNullOrEmpty()) View.GONE else View.VISIBLE

        pdfRecyclerView.layoutManager = LinearLayoutManager(activity)
        pdfRecyclerView.adapter = PdfListAdapter(activity, ArrayList(item.pdfs ?: emptyList()), pdfRecyclerView)
        pdfRecyclerView.visibility = if (item.pdfs.isNullOrEmpty()) View.GONE else View.VISIBLE

        noDataTextView.visibility = View.GONE
        // Set last, so heart taps and markScheduled act only on a fully filled screen.
        programme = item
    }

    override fun onFavoriteSuccess(favoriteResponseDataObject: ProgrammeFavoriteResponseDataObject?) {
        // Answers that arrive after releaseViews are ignored.
        val item = programme ?: return
        val response = favoriteResponseDataObject
        if (response?.success != true) {
            // On failure the heart returns to the stored state.
            favoriteButton.isLiked = item.isFavourite == true
            onRequestFailed(response?.errors?.firstOrNull())
            return
        }
        // The server's value decides the state, not the heart's own flip.
        val favourited = response.data.favourited
        item.isFavourite = favourited
        favoriteButton.isLiked = favourited

        // Like a top-pick heart: the schedule tab, each day list of the programme's dates and the
        // other lists hear of it.
        notifyHost { it.onScheduleChanged("MySchedule") }
        // One onSubmit per date slot, each carrying its date: a programme with three slots sends
        // three calls.
        for (date in dates) notifyHost { it.onSubmit("Programme", item.id, favourited, date.date) }
        // The other lists get the favourite state with an empty date.
        notifyLists(item.id, favourited)
        // Logged only after a confirmed change.
        logProgrammeFavourited(requireActivity(), UserDatabaseHelper(requireActivity()).userIds, item.id, favourited)
    }

    override fun onAddToScheduleSuccess(addToScheduleResponse: AddToScheduleResponseDataObject?, programmeIdStr: String, date: String,
                                        startTime: String, endTime: String, linearLayout: LinearLayout, progressBar: ProgressBar, position: Int) {
        // The row's loader is hidden first, whatever the outcome.
        progressBar.visibility = View.GONE
        val item = programme ?: return
        if (addToScheduleResponse?.success != true) {
            onRequestFailed(addToScheduleResponse?.errors?.firstOrNull())
            return
        }
        val scheduled = addToScheduleResponse.data.isScheduled
        // position refers to `dates`, the list the adapter was given.
        dates[position].isScheduled = scheduled
        datesRecyclerView.adapter?.notifyItemChanged(position)

        // Like a day-list heart: the day list gets this date's state, the other lists whether any
        // date is still scheduled.
        notifyHost { it.onScheduleChanged(if (page == "MyScheduleDetails") "MyScheduleDetails" else "MySchedule") }
        notifyHost { it.onSubmit("Programme", item.id, scheduled, date) }
        // With two slots, unscheduling one while the other stays scheduled still sends true.
        notifyLists(item.id, dates.any { it.isScheduled == true })
    }

    /**
     * Called when the programme's favourite or one of its dates changed on another screen: an
     * empty selectedDate is the favourite, otherwise the slot of that date.
     */
    fun markScheduled(id: String, scheduled: Boolean, selectedDate: String) {
        val item = programme ?: return
        // Ignored before a programme loads, after release, and for any other programme.
        if (item.id != id) return
        if (selectedDate == "") {
            item.isFavourite = scheduled
            favoriteButton.isLiked = scheduled
            return
        }
        // Every slot with that date string changes, and each changed row is redrawn.
        for (i in dates.indices) {
            if (dates[i].date == selectedDate) {
                dates[i].isScheduled = scheduled
                datesRecyclerView.adapter?.notifyItemChanged(i)
            }
        }
    }

    private fun notifyLists(id: String, isFavorite: Boolean) {
        // Each list gets its own guarded call, so a list the host lacks does not stop the rest.
        for (list in listOf("Explore", "Highlight", "ExploreHighlight", "Map")) notifyHost { it.onSubmit(list, id, isFavorite, "") }
    }

    /**
     * Each call on its own: the host throws for tabs it has not built yet, which must not stop the
     * others.
     */
    private fun notifyHost(call: (OnLorlaTraResultListener) -> Unit) {
        try {
            resultListener?.let(call)
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    private fun isSessionError(error: String?): Boolean {
        // These are exact matches on the server's text; any other wording counts as an ordinary
        // failure.
        return error == "The JWT string must have two dots" || error == "Authentication Failed" || error == "User does not exists anymore"
    }

    private fun onRequestFailed(error: String?) {
        // Session errors open the login dialog. Every other failure gets the same fixed toast, and
        // the server's text is not shown.
        if (isSessionError(error))
            showSessionExpiredDialog()
        else
            Toast.makeText(activity, "Unable to add to schedule. Please try again", Toast.LENGTH_SHORT).show()
    }

    /**
     * Cannot be cancelled: its button clears the stored users, opens LoginActivity and finishes
     * the host.
     */
    private fun showSessionExpiredDialog() {
        val dialog = Dialog(requireActivity())
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        dialog.setContentView(R.layout.dialog_error)
        dialog.setCancelable(false)
        dialog.findViewById<Button>(R.id.login_button).setOnClickListener {
            dialog.dismiss()
            // Stored users are cleared before LoginActivity opens, and then the host activity
            // finishes.
            UserDatabaseHelper(requireActivity()).clearUsers()
            val intent = Intent(activity, LoginActivity::class.java)
            intent.putExtra("tag", "confirmEmail")
            startActivity(intent)
            requireActivity().finish()
        }
        dialog.show()
    }

    /**
     * A failed request also ends the loader, which the base popup leaves running.
     */
    override fun showError(failureMessage: String) {
        hideProgress()
        super.showError(failureMessage)
    }

    override fun hideProgressWithMessage(text: String) {
        super.hideProgressWithMessage(text)
        // The same view shows both the offline and the no-data messages; showProgrammeDetail hides
        // it once a programme loads.
        noDataTextView.text = text
        noDataTextView.visibility = View.VISIBLE
    }

    override fun releaseViews() {
        presenter.detachView()
        // After this, presenter answers and markScheduled find no programme and return early.
        programme = null
    }
}
