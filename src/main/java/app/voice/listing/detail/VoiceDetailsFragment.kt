/*
 * Shows the details of one voice entry, whose id comes from the "voice_id" argument. onViewCreated
 * reads the id, asks the host for the theme status bar colour, binds the views, attaches the
 * presenter, and then calls loadVoiceDetails. showVoiceDetail renders a response, either filling
 * in the title, descriptions and header image or showing a message; authentication errors open a
 * login dialog instead. Loading state is shared by the GIF loader and a backdrop view:
 * showProgress shows them, hideProgress fades them out, and hideProgressWithMessage replaces them
 * with text.
 */
package app.voice.listing.detail

import android.app.Dialog
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.text.Html
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.view.animation.Animation
import android.view.animation.AnimationUtils
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView
import ui.callbacks.OnSlotSelectedListener
import app.common.isNetworkConnected
import app.database.UserDatabaseHelper
import com.bumptech.glide.Glide
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions
import com.cunoraz.gifview.library.GifView
import com.velroro.dubaidesignweek.R
import com.velroro.dubaidesignweek.pojo.voice.VoiceDetailsResponseDataObject
import com.velroro.dubaidesignweek.ui.base.BaseFragment
import com.velroro.dubaidesignweek.ui.login.LoginActivity

class VoiceDetailsFragment : BaseFragment(), VoiceDetailView, View.OnClickListener {

    private lateinit var titleTextView: TextView
    private lateinit var shortDescriptionTextView: TextView
    private lateinit var longDescriptionTextView: TextView
    private lateinit var headerImageView: ImageView
    private var loadingGifView: GifView? = null
    private var progressView: View? = null
    private lateinit var noDataTextView: TextView
    private lateinit var backTextView: TextView
    private var fadeOutAnimation: Animation? = null
    private var listener: OnSlotSelectedListener? = null
    /**
     * Empty until onViewCreated reads the argument; this is the id handed to the presenter.
     */
    private var voiceId: String = ""
    private val presenter = VoiceDetailPresenter()
    /**
     * Created in initViews, and used by the login dialog to clear stored users.
     */
    private var sessionManager: UserDatabaseHelper? = null

    fun newInstance(): VoiceDetailsFragment = VoiceDetailsFragment()

    /**
     * If the host does not implement OnSlotSelectedListener, listener stays null, and the later
     * listener!! calls in onViewCreated and onDetach throw.
     */
    override fun onAttach(context: Context) {
        super.onAttach(context)
        try {
            listener = (context) as OnSlotSelectedListener
        } catch (e: ClassCastException) {
        }
    }

    override fun showVoiceDetail(response: VoiceDetailsResponseDataObject?) {
        // The response must be non-null. A success with data fills the views, and a success
        // without data shows the no-voices message. A failure looks only at the first error, so
        // errors must hold at least one entry.
        if(response!!.success) {
            val voiceDetails = response.data
            if (voiceDetails != null) {
                titleTextView.text = voiceDetails.title
                // Escaped paragraph tags are stripped out before Html.fromHtml parses the rest of
                // the long description.
                longDescriptionTextView.text = Html.fromHtml(voiceDetails.long_description.replace("&lt;p&gt;", "").replace("&lt;/p&gt;",""))
                shortDescriptionTextView.text = voiceDetails.short_description
                // With an empty URL no load is started, so the header keeps whatever the layout
                // shows.
                if (voiceDetails.image_url != "") {
                    Glide.with(activity!!)
                        .load(voiceDetails.image_url).transition(DrawableTransitionOptions.withCrossFade(300)).into(headerImageView)
                }
                hideProgress()
            }else{
                hideProgressWithMessage(getString(R.string.no_voices))
            }
        }else {
            // Only these three exact messages lead to the login dialog; any other first error
            // shows the no-data message.
            if(response.errors.get(0)=="The JWT string must have two dots"
                || response.errors.get(0)=="Authentication Failed"
                || response.errors.get(0)=="User does not exists anymore") {
                showLoginDialog()
            }else{
                hideProgressWithMessage(getString(R.string.no_data_found))
            }
        }
    }

    /**
     * The dialog cannot be cancelled, so the only way out is the login button. It dismisses the
     * dialog, clears stored users, starts LoginActivity with a "tag" extra, and finishes the host
     * activity.
     */
    override fun showLoginDialog() {
        val dialog = Dialog(activity!!)
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        dialog.setContentView(R.layout.dialog_error)
        dialog.setCancelable(false)
        val loginButton = dialog.findViewById<View>(R.id.login_button) as Button
        loginButton.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                dialog.dismiss()
                sessionManager!!.clearUsers()
                val intent = Intent(activity, LoginActivity::class.java)
                intent.putExtra("tag", "confirmEmail")
                startActivity(intent)
                activity!!.finish()
            }
        })
        dialog.show()
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_voice_details, container, false)
    }

    fun setupListeners() {
        presenter.attachView(this)
        backTextView.setOnClickListener(this)
    }

    fun initViews(view: View) {
        titleTextView = view.findViewById(R.id.voice_title_textView)
        shortDescriptionTextView = view.findViewById(R.id.voice_shortcontent_textView)
        longDescriptionTextView = view.findViewById(R.id.voice_longdescription_textView)
        headerImageView = view.findViewById(R.id.voice_tab_imageView)
        // This one Animation object is started on both loader views in hideProgress, and its end
        // callback hides both of them.
        fadeOutAnimation = AnimationUtils.loadAnimation(activity, R.anim.fade_out)
        loadingGifView = view.findViewById(R.id.voice_progress_bar)
        progressView = view.findViewById(R.id.voice_progress_view)
        // The loader views are hidden when the fade-out ends, as on the voice list.
        fadeOutAnimation!!.setAnimationListener(object : Animation.AnimationListener {
            override fun onAnimationStart(animation: Animation) {
            }

            override fun onAnimationEnd(animation: Animation) {
                loadingGifView!!.visibility = View.INVISIBLE
                loadingGifView!!.pause()
                progressView!!.visibility = View.INVISIBLE
            }

            override fun onAnimationRepeat(animation: Animation) {
            }
        })
        noDataTextView = view.findViewById(R.id.voice_no_data_textView)
        backTextView = view.findViewById(R.id.voice_toolbar_back)
        sessionManager = UserDatabaseHelper(this.activity!!)
        var token="";
        if(sessionManager!!.userToken!=null){
            token=sessionManager!!.userToken.toString()
        }
    }

    override fun showProgress() {
        loadingGifView!!.visibility = View.VISIBLE
        // The GIF resource is set again on every call before it plays.
        loadingGifView!!.setGifResource(R.raw.p_loader)
        loadingGifView!!.gifResource
        loadingGifView!!.play()
        progressView!!.visibility = View.VISIBLE
        noDataTextView.visibility = View.GONE
    }

    override fun hideProgress() {
        // The views are faded only here; they become invisible when the animation-end callback
        // runs.
        loadingGifView!!.startAnimation(fadeOutAnimation)
        progressView!!.startAnimation(fadeOutAnimation)
    }

    override fun hideProgressWithMessage(stringError: String) {
        // The GIF is removed from layout, but the backdrop stays visible behind the message text.
        loadingGifView!!.pause()
        loadingGifView!!.visibility = View.GONE
        progressView!!.visibility = View.VISIBLE
        noDataTextView.visibility = View.VISIBLE
        noDataTextView.text = stringError
    }

    override fun onDetach() {
        super.onDetach()
        //restore the theme colour when the fragment is detached
        listener!!.requestStatusBarColor(R.color.colorThemeFifteen)
    }

    override fun onDestroyView() {
		super.onDestroyView()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        val bundle = arguments
        // The arguments must include "voice_id"; a missing bundle or key throws here.
        voiceId = bundle?.getString("voice_id")!!
        //set the default theme colour
        listener!!.requestStatusBarColor(R.color.colorThemeFifteen)
        initViews(view)
        // setupListeners attaches the presenter before loadVoiceDetails runs, so the presenter
        // already has this view when the request starts.
        setupListeners()
        loadVoiceDetails()
    }

    override fun onClick(v: View?) {
        if (v == backTextView) {
            activity!!.onBackPressed()
        }
    }

    override fun loadVoiceDetails(){
        // When offline, a message is shown and no request is made.
        if (!isNetworkConnected(activity)) {
            hideProgressWithMessage(getString(R.string.no_internet))
            return
        }
        presenter.loadVoiceDetail(voiceId)
    }
}
