package app.ui.about

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.PorterDuff
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.webkit.WebChromeClient
import android.webkit.WebView
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.TextView
import androidx.core.content.ContextCompat
import ui.callbacks.OnSlotSelectedListener
import app.more.MoreFragment
import com.velroro.dubaidesignweek.R
import com.velroro.dubaidesignweek.api.ApiClient
import com.velroro.dubaidesignweek.ui.base.BaseFragment
import com.velroro.dubaidesignweek.ui.base.BaseView

/**
 * AboutFragment shows the about page in a WebView with back and forward navigation
 */
class AboutFragment : BaseFragment(), BaseView, View.OnClickListener {

    /**
     * Cleared in releaseViews when the view hierarchy is destroyed.
     */
    private var viewCache: HashMap<Any, Any>? = null

    private var listener: OnSlotSelectedListener? = null

    // UI component declarations
    private var backButton: ImageView? = null
    private var forwardButton: ImageView? = null
    private lateinit var backTextView: TextView

    // WebView
    private var webView: WebView? = null
    private var progressBar: ProgressBar? = null

    /**
     * Returns a new fragment with no arguments.
     */
    fun newInstance(): AboutFragment {
        return AboutFragment()
    }
    fun setClickListeners() {
        // UI listeners
        backButton!!.setOnClickListener(this)
        forwardButton!!.setOnClickListener(this)
        backTextView.setOnClickListener(this)
    }

    fun bindViews(view: View) {
        // Bind view components or fields
        progressBar = view.findViewById(R.id.pB1)
        webView = view.findViewById(R.id.web_view)
        backButton = view.findViewById(R.id.imageView60)
        forwardButton = view.findViewById(R.id.imageView66)
        backTextView = view.findViewById(R.id.about_toolbar_back)

    }

    override fun releaseViews() {
        viewCache?.clear()
    }
    /**
     * Verifies whether the Activity implements the required callbacks or listeners
     *
     * @param context The attached context
     */
    override fun onAttach(context: Context) {
        super.onAttach(context)

        try {
            // onViewCreated and onDetach dereference listener with !!, so the hosting activity
            // must implement OnSlotSelectedListener.
            listener = context as OnSlotSelectedListener
        } catch (ignored: ClassCastException) {
            // The attached context does not implement the [OnSlotSelectedListener]
        }

    }

    /**
     * Click listener for the UI views
     *
     * @param v View
     */
    override fun onClick(v: View?) {
        // Assessing which view was clicked
        when {
            // The tint is applied only when the WebView actually navigated. Nothing in this class
            // clears it afterwards.
            v == backButton -> if (webView!!.canGoBack()) {
                webView!!.goBack()
                backButton!!.setColorFilter(ContextCompat.getColor(activity!!, R.color.colorPrimary), PorterDuff.Mode.SRC_IN)
            }
            v == forwardButton -> if (webView!!.canGoForward()) {
                webView!!.goForward()
                forwardButton!!.setColorFilter(ContextCompat.getColor(activity!!, R.color.colorPrimary), PorterDuff.Mode.SRC_IN)
            }
            // The toolbar back label leaves the screen through the activity rather than stepping
            // back through WebView history.
            v == backTextView -> activity!!.onBackPressed()
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {

        // Inflate the fragment_about layout to fragment
        return inflater.inflate(R.layout.fragment_about, container, false)
    }

    override fun onDestroyView() {
        super.onDestroyView()
        releaseViews()
    }
    /**
     * Called when the fragment is detached from its activity
     */
    override fun onDetach() {
        super.onDetach()
        // Reverses what onViewCreated set: the initialized flag goes back to true and both colors
        // return to colorThemeOne.
        MoreFragment.setInitialized(true)

        listener!!.onRangeSelected(R.color.colorThemeOne, R.color.colorThemeOne)
    }
    @SuppressLint("SetJavaScriptEnabled")
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)

        // Initialize or specify some variables
        MoreFragment.setInitialized(false)

        // Must follow super and come before the views are used. The colors are restored in
        // onDetach.
        listener!!.onRangeSelected(R.color.colorWhite, R.color.colorThemeFifteen)

        // Bind views
        bindViews(view)

        // Set click listeners
        setClickListeners()

        // Runs last because it dereferences webView and progressBar with !!, which bindViews
        // assigns. setClickListeners likewise needs the lateinit backTextView bound first.
        setupWebView()


    }


    @SuppressLint("SetJavaScriptEnabled")
    open fun setupWebView() {
        webView!!.settings.javaScriptEnabled = true
        webView!!.loadUrl(ApiClient.instance.getAboutUrl())
        webView!!.isHorizontalScrollBarEnabled = false
        //Create WebChromeClient instance to hitch a ride on onProgressChanged() event
        webView!!.webChromeClient = object : WebChromeClient() {
            override fun onProgressChanged(view: WebView, newProgress: Int) {


                // Shows the bar again when a later page load starts after it was hidden. The GONE
                // check avoids setting visibility on every tick.
                if (newProgress < 100 && progressBar!!.visibility == View.GONE) {
                    progressBar!!.visibility = View.VISIBLE
                }

                progressBar!!.progress = newProgress

                // Checked after the progress is stored, so the bar is hidden only once it has been
                // set to 100.
                if (newProgress == 100) {
                    progressBar!!.visibility = View.GONE
                }
            }
        }

    }


}
