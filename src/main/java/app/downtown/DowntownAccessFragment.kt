/*
 * Shows a downtown access pass fetched through DowntownPresenter and handles the server's error
 * replies for it. onAttach reads the tab colour argument and the host listener. onViewCreated then
 * binds the views, attaches the presenter, builds the country picker and calls loadData, which
 * starts the fetch only when the network is connected. The presenter answers through
 * showDowntownAccessPass, which fills the views or, going by the first error string, opens a login
 * dialog, the country picker or an email dialog. A successful profile update reaching
 * showUserProfile fetches the pass again, and the loader leaves the screen through the shared
 * fadeAnimation.
 */
package app.downtown

import android.app.Dialog
import android.content.Context
import android.content.Intent
import android.graphics.PorterDuff
import android.os.Bundle
import android.text.Html
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.view.animation.Animation
import android.view.animation.AnimationUtils
import android.widget.Button
import android.widget.EditText
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.TextView
import android.widget.Toast
import androidx.core.content.ContextCompat
import app.common.isNetworkConnected
import app.database.UserDatabaseHelper
import app.more.MoreFragment
import app.country.picker.Country
import app.country.picker.CountryPicker
import app.country.picker.OnCountrySelectedListener
import com.bumptech.glide.Glide
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions
import com.cunoraz.gifview.library.GifView
import com.velroro.dubaidesignweek.R
import com.velroro.dubaidesignweek.pojo.downtown.DowntownAccessResponseDataObject
import com.velroro.dubaidesignweek.pojo.user.UserProfileResponseDataObject
import com.velroro.dubaidesignweek.ui.base.BaseFragment
import com.velroro.dubaidesignweek.ui.login.LoginActivity
import okhttp3.MediaType
import okhttp3.RequestBody
import java.text.SimpleDateFormat
import java.util.regex.Pattern
import ui.callbacks.OnSlotSelectedListener

/**
 * Serves as the presenter's DowntownView and as the click listener for the back toolbar text only.
 */
class DowntownAccessFragment : BaseFragment(), DowntownView, View.OnClickListener {


    /**
     * Created in bindViews and later used by showErrorDialog to clear stored users, so the login
     * dialog needs bindViews to have run first.
     */
    private var session      : UserDatabaseHelper? = null
    private val presenter    : DowntownPresenter  = DowntownPresenter()
    /**
     * Set in onAttach only when the context implements OnSlotSelectedListener; onViewCreated and
     * onDetach dereference it with !!.
     */
    private var  host        : OnSlotSelectedListener? = null

    private lateinit var textviewTitle      : TextView
    private lateinit var textviewSubTitle   : TextView
    private lateinit var textviewCategory   : TextView
    private lateinit var textviewDates      : TextView
    private lateinit var textviewLocation   : TextView
    private lateinit var textviewDate       : TextView
    private lateinit var textviewTime       : TextView
    private lateinit var textviewDescription: TextView
    private lateinit var textviewBarCode    : TextView
    private lateinit var imageviewBarCode   : ImageView
    /**
     * Assigned in bindViews; showProgress, hideProgress and hideProgressWithMessage use !!, so
     * they must run after the views are bound.
     */
    private var progressBar        : GifView? = null
    private var progressView       : View? = null
    /**
     * Played on both progressBar and progressView; the listener loadData attaches hides and pauses
     * them when the fade ends.
     */
    private var fadeAnimation      : Animation? = null
    private lateinit var textviewNoDataFound: TextView
    private lateinit var textViewPageBack   : TextView

    private var countryPicker: CountryPicker?=null
    /**
     * Holds the email dialog from showEmailDialog. Until that dialog is shown it stays null, which
     * is why callers use ?.dismiss().
     */
    private var dialog       : Dialog?      =null
    /**
     * Null when the fragment has no arguments; onDetach then passes null for both colours.
     */
    private var tabColorResId: Int?         =null

    /**
     * Nothing in this class fills it; releaseViews only clears it when it is set.
     */
    private var cache : HashMap<Any, Any>?=null

    override fun onClick(view: View?) {
        // Compares by reference, so clicks on any other view are ignored.
        if(view == textViewPageBack){
            activity!!.onBackPressed()
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.fragment_downtown_design, container, false)
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // A pass request still running must not reach the views left behind.
        presenter.detachView()
        releaseViews()
    }

    override fun onDetach() {
        super.onDetach()
        // Pairs with onAttach: for the colorThemeOne tab, MoreFragment is marked not initialized
        // on attach and initialized again here.
        if(tabColorResId == R.color.colorThemeOne) {
            MoreFragment.setInitialized(true)
        }
        // Restores the tab colour as both range values, undoing the white/colorThemeFifteen pair
        // set in onViewCreated.
        host!!.onRangeSelected(tabColorResId, tabColorResId)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        host!!.onRangeSelected(R.color.colorWhite, R.color.colorThemeFifteen)
        // Order matters: bindViews must precede bindPresenter, which needs textViewPageBack, and
        // loadData, which needs fadeAnimation and the progress views.
        bindViews(view)
        bindPresenter()
        setupCountryPicker()
        loadData()
    }


    /**
     * Restarts the GIF loader over the content and hides any earlier no-data message.
     */
    override fun showProgress() {
        progressBar!!.visibility = View.VISIBLE
        progressBar!!.setGifResource(R.raw.p_loader)
        progressBar!!.gifResource
        progressBar!!.play()
        progressView!!.visibility = View.VISIBLE
        textviewNoDataFound.visibility = View.GONE
    }

    override fun hideProgress() {
        // Only starts the fade; the visibility changes and the GIF pause happen in the
        // onAnimationEnd listener set in loadData.
        progressBar!!.startAnimation(fadeAnimation)
        progressView!!.startAnimation(fadeAnimation)
    }

    override fun hideProgressWithMessage(stringError : String) {
        // The GIF is hidden but not paused, and progressView stays visible so the message sits
        // over the content area.
        progressBar!!.visibility = View.INVISIBLE
        progressView!!.visibility = View.VISIBLE
        textviewNoDataFound.visibility = View.VISIBLE
        textviewNoDataFound.text = stringError

    }

    override fun releaseViews() {
        cache?.clear()
    }

    /**
     * The animation listener is set before the fetch starts, so a hideProgress from a quick
     * response already has it. When offline, only a toast is shown and no request is made.
     */
    fun loadData(){



        fadeAnimation!!.setAnimationListener(object : Animation.AnimationListener{
            override fun onAnimationRepeat(animation: Animation) {
            }

            override fun onAnimationEnd(animation: Animation) {
                progressBar!!.visibility = View.INVISIBLE
                progressBar!!.pause()
                progressView!!.visibility = View.INVISIBLE
            }

            override fun onAnimationStart(animation: Animation) {

            }

        })

        if(isNetworkConnected(activity)) {

            presenter.fetchDowntownAccessPass()

        }else{
            Toast.makeText(activity, R.string.no_internet, Toast.LENGTH_LONG).show()
        }
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        try {
           // Arguments come from newInstance; getInt returns 0 when the key is missing.
           val arg = arguments
            if(arg!=null)
            {
                tabColorResId = arg.getInt("tabColorResId")
                if(tabColorResId == R.color.colorThemeOne) {
                    MoreFragment.setInitialized(false)
                }
            }
            // If the cast fails, the ClassCastException is swallowed and host stays null.
            host=(context as OnSlotSelectedListener)
        } catch (e : ClassCastException) {}
    }

    /**
     * As a member function it is called on an existing instance and returns a separate new
     * fragment carrying tabColor under the key onAttach reads.
     */
    fun newInstance(tabColor : Int): DowntownAccessFragment{
        val fragment = DowntownAccessFragment()
        val args = Bundle()
        args.putInt("tabColorResId", tabColor)
        fragment.arguments = args
        return fragment
    }

    fun bindPresenter() {
        presenter.attachView(this)
        textViewPageBack.setOnClickListener(this)
    }

    fun bindViews(view : View) {

        textviewTitle    = view.findViewById(R.id.downtown_access_title_textView)
        textviewSubTitle = view.findViewById(R.id.downtown_access_sub_title_textView)
        textviewCategory = view.findViewById(R.id.downtown_access_category_textView)
        textviewDates    = view.findViewById(R.id.downtown_access_dates_textView)
        textviewLocation = view.findViewById(R.id.downtown_access_location_textView)
        textviewDate     = view.findViewById(R.id.downtown_access_date_textView)
        textviewTime     = view.findViewById(R.id.downtown_access_time_textView)
        textviewDescription     = view.findViewById(R.id.downtown_access_description_textView)
        textviewBarCode  = view.findViewById(R.id.downtown_access_barcode_textView)
        imageviewBarCode = view.findViewById(R.id.downtown_access_barcode_imageView)
        progressBar      = view.findViewById(R.id.downtown_progress_bar)
        progressView     = view.findViewById(R.id.downtown_progress_view)
        // Each bind loads a new fade_out Animation, so the listener set in loadData belongs to
        // that instance.
        fadeAnimation     = AnimationUtils.loadAnimation(activity, R.anim.fade_out)
        textviewNoDataFound = view.findViewById(R.id.downtown_no_data_textView)
        textViewPageBack = view.findViewById(R.id.about_toolbar_back)
        textViewPageBack.text = (getString(R.string.access_discount))

        // Needs an attached activity because of the !!.
        session = UserDatabaseHelper(this.activity!!)
        if (session!!.getUserToken() != null) {
            val token =   session!!.getUserToken().toString()
        }
    }

    override fun showDowntownAccessPass(body : DowntownAccessResponseDataObject?){

       // Both body and its success flag are dereferenced with !!, so a null body or flag throws
       // here.
       if(body!!.getSuccess()!!)
       {
           if(body.getData()!=null)
           {
               // Closes the email dialog, if one was open, once a retried fetch succeeds.
               dialog?.dismiss()

               textviewTitle.text = body.getData()!!.getTitle()
               textviewSubTitle.text = body.getData()!!.getSubTitle()
               textviewCategory.text = body.getData()!!.getCategoryType()
               textviewLocation.text = body.getData()!!.getLocation()
               textviewDescription.text = Html.fromHtml(body.getData()!!.getDescription()).trim()
               textviewBarCode.text = body.getData()!!.getBarCodeText()
               var stringDate:String? = null
               var stringTime:String? = null

               // Joins every entry's date and time with newlines, so entries d1/t1 and d2/t2 give
               // "d1\nd2" and "t1\nt2". An empty list leaves both null, and the TextViews show
               // nothing.
               for(i in 0 until body.getData()!!.getMultipleDates().size)
               {
                   if(i==0)
                   {
                       stringDate = body.getData()!!.getMultipleDates()[i].getDate().toString()
                       stringTime = body.getData()!!.getMultipleDates()[i].getTime().toString()
                   }
                   else{
                       stringDate = stringDate +
                               "\n" +
                               body.getData()!!.getMultipleDates()[i].getDate().toString()
                       stringTime = stringTime +
                               "\n" +
                               body.getData()!!.getMultipleDates()[i].getTime().toString()

                   }
               }

               textviewDate.text = stringDate
               textviewTime.text = stringTime

               // Both ends are parsed and reformatted with yyyy-MM-dd so they compare as plain day
               // strings. An unparsable value throws ParseException from formatDate.
               val startDate = formatDate(
                   body.getData()!!.getStartDate(),
                   "yyyy-MM-dd",
                   "yyyy-MM-dd"
               )
               val endDate   = formatDate(
                   body.getData()!!.getEndDate(),
                   "yyyy-MM-dd",
                   "yyyy-MM-dd"
               )
                // With the same start and end day there is one full date. Otherwise start day 03
                // and end day 07 give "03 - 07 MMMM, yyyy", with only the end date's month and
                // year.
                if(startDate == endDate) {
                    textviewDates.text = formatDate(
                        body.getData()!!.getStartDate(),
                        "yyyy-MM-dd",
                        "dd MMMM, yyyy"
                    )
                }else{
                    textviewDates.text = formatDate(
                        body.getData()!!.getStartDate(),
                        "yyyy-MM-dd",
                        "dd"
                    ) +
                            " - " + formatDate(
                        body.getData()!!.getEndDate(),
                        "yyyy-MM-dd",
                        "dd MMMM, yyyy"
                    )
                }
               // A non-empty barcode value is loaded by Glide with a 300 ms cross-fade; an empty
               // one removes the image from the layout.
               if(body.getData()!!.getBarCode() != ""){
                  Glide.with(activity!!)
                      .load(body.getData()!!.getBarCode())
                      .transition(DrawableTransitionOptions.withCrossFade(300))
                    .into(imageviewBarCode)
               }else{
                   imageviewBarCode.visibility = View.GONE
               }

               // Called only on this success path; a missing data object shows the no-data message
               // instead.
               hideProgress()


           }
           else {
               hideProgressWithMessage(
                       getString(R.string.no_data_found))
           }
        }else{

           // Only the first error is inspected, cast to String, so the list needs at least one
           // entry. The three authentication messages lead to the login dialog.
           if ((body.getErrors()[0] as String == "The JWT string must have two dots") ||
                   ((body.getErrors()[0] as String == "Authentication Failed")) ||
                   (body.getErrors()[0] as String == "User does not exists anymore")) {
               showErrorDialog()
           }else if(body.getErrors()[0] as String == "Country Field is missing"){
               // The loader stops and the picker opens. Choosing a country sends its name to
               // updateUserCountry; showUserProfile fetches the pass again on success.
               dialog?.dismiss()
               // Only the GIF is paused and hidden; progressView keeps its visibility while the
               // picker is open.
               progressBar!!.pause()
               progressBar!!.visibility = View.INVISIBLE
              countryPicker!!.show(activity!!.supportFragmentManager)
           }else if(body.getErrors()[0] as String == "Update Email Address"){
               // Only the GIF is paused and hidden here as well, and showEmailDialog takes over.
               progressBar!!.pause()
               progressBar!!.visibility = View.INVISIBLE
               showEmailDialog()
           }else {
               // Any other first error is shown with a suffix, so "X" becomes "X.\nPlease try
               // again".
               hideProgressWithMessage(
                       body.getErrors()[0] as String + ".\nPlease try again")
           }
       }
    }

    private fun setupCountryPicker() {
        countryPicker = CountryPicker.Builder().with(activity!!)
                .listener(object : OnCountrySelectedListener{
                    override fun onSelectCountry(
                            country: Country
                    ) {
                        country.let {
                            // Only the country name is sent, as text/plain.
                            val requestBody = RequestBody.create(
                                    MediaType.parse("text/plain"), it.name)
                            presenter.updateUserCountry(requestBody)
                        }
                    }

                })
                .build()
    }
    /**
     * A new SimpleDateFormat is built per call with the default locale, so month names from "MMMM"
     * follow the device language.
     */
    private fun formatDate(date: String, initDateFormat: String, endDateFormat: String): String {
        val initDate = SimpleDateFormat(initDateFormat).parse(date)
        val formatter = SimpleDateFormat(endDateFormat)
        return formatter.format(initDate)
    }


    /**
     * Not cancelable: the only exit is the login button. It clears the stored users, opens
     * LoginActivity with tag "confirmEmail" and finishes the current activity.
     */
    fun showErrorDialog(){
        val errorDialog = Dialog(activity!!)
        errorDialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        errorDialog.setContentView(R.layout.dialog_error)
        errorDialog.setCancelable(false)

        val loginButton: Button = errorDialog.findViewById<View>(R.id.login_button) as Button

        loginButton.setOnClickListener(object : View.OnClickListener{
            override fun onClick(p0: View?) {
                errorDialog.dismiss()
                session!!.clearUsers()
                val intent = Intent(activity, LoginActivity::class.java)
                intent.putExtra("tag","confirmEmail")
                startActivity(intent)
                activity!!.finish()
            }

        })
        errorDialog.show()

    }

     override fun showUserProfile(body : UserProfileResponseDataObject?){

       // On success, the pass is fetched again.
       if(body!!.getSuccess()!!)
       {
           presenter.fetchDowntownAccessPass()
       }else{
           // The message is the whole list's toString, for example "[X]", shown before the error
           // is routed.
           hideProgressWithMessage(
                   body.getErrors().toString())
           if((body.getErrors()[0] as String == "The JWT string must have two dots") ||
                   ((body.getErrors()[0] as String == "Authentication Failed")) ||
                   (body.getErrors()[0] as String == "User does not exists anymore")) {
               showErrorDialog()
           }else {
               // Non-authentication errors go to showErrors and are also logged under the tag
               // "debug".
               showErrors(body.getErrors())
               Log.e("debug", "error - " + body.getErrors())
           }
       }
    }

    /**
     * Stored in the dialog field so a later successful pass fetch can dismiss it. Cancel dismisses
     * it and leaves the screen through onBackPressed.
     */
    fun showEmailDialog(){
        dialog = Dialog(activity!!)
        dialog!!.requestWindowFeature(Window.FEATURE_NO_TITLE)
        dialog!!.setContentView(R.layout.dialog_dtd_email_address)
        dialog!!.setCancelable(false)

        val continueButton: Button = dialog!!.findViewById<View>(R.id.dialog_dtd_email_continue_button) as Button
        val cancelButton  : Button = dialog!!.findViewById<View>(R.id.dialog_dtd_email_cancel_button) as Button
        val emailEditText : EditText = dialog!!.findViewById<View>(R.id.dialog_dtd_email_edittext) as EditText
        val progressBarEmail : ProgressBar = dialog!!.findViewById<View>(R.id.progressBar19) as ProgressBar

        // Tints the spinner with colorPrimary; it stays invisible until a valid address is
        // submitted.
        val progressDrawable = progressBarEmail.indeterminateDrawable
        progressDrawable.setColorFilter(
                ContextCompat.getColor(activity!!, R.color.colorPrimary), PorterDuff.Mode.SRC_IN)
        progressBarEmail.visibility = View.INVISIBLE

        cancelButton.setOnClickListener(object : View.OnClickListener{
            override fun onClick(p0: View?) {
                dialog!!.dismiss()
                activity!!.onBackPressed()
            }

        })

        continueButton.setOnClickListener(object : View.OnClickListener{
            override fun onClick(p0: View?) {
                val emailPattern = Pattern.compile(".+@.+\\.[a-z]+")
                val emailMatcher = emailPattern.matcher(emailEditText.text.toString())

                when {
                    // The checks run in order: empty, then format, then spaces. Only the first
                    // failure is reported.
                    emailEditText.length() == 0 -> Toast.makeText(activity, getString(R.string.enter_email_address), Toast.LENGTH_SHORT).show()
                    !emailMatcher.matches()      -> Toast.makeText(activity, getString(R.string.enter_valid_email_format),
                        Toast.LENGTH_SHORT
                    ).show()
                    emailEditText.text.toString().contains(" ")     -> Toast.makeText(activity, getString(R.string.remove_space_from_email_address),
                        Toast.LENGTH_SHORT
                    ).show()
                    else               -> {

                        // The spinner replaces the button label while the request runs; nothing in
                        // this method restores either.
                        progressBarEmail.visibility = View.VISIBLE
                        continueButton.text = ""
                        // The address is sent as a text/plain body, the same form the country
                        // update uses.
                        val requestBody = RequestBody.create(MediaType.parse("text/plain"), emailEditText.text.toString())
                        presenter.updateUserEmail(requestBody)
                    }
                }
            }

        })
        dialog!!.show()
    }

}
