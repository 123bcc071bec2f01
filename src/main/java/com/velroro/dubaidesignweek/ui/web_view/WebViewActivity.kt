/*
 * Shows a page whose link arrives through the launching intent in a full-screen web view, with the
 * company name as the toolbar title and back and forward history buttons. onCreate reads the link
 * and name extras first, then runs setupWindow, bindViews, setListeners and setupWebView. That
 * order lets setupWebView see both the extras and the bound views. Progress reported by the web
 * chrome client drives the progress bar. onClick maps taps on the three controls to history
 * navigation or leaving the screen.
 */
package com.velroro.dubaidesignweek.ui.web_view

import android.graphics.Color
import android.graphics.PorterDuff
import android.os.Build
import android.os.Bundle
import android.view.View
import android.webkit.WebChromeClient
import android.webkit.WebView
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.TextView
import androidx.core.content.ContextCompat
import com.velroro.dubaidesignweek.R
import com.velroro.dubaidesignweek.ui.base.BaseViewActivity

class WebViewActivity : BaseViewActivity(), View.OnClickListener {

    private var webView: WebView? = null
    private var progressBar: ProgressBar? = null
    private var backButton: ImageView? = null
    private lateinit var textViewPageBack: TextView
    private var forwardButton: ImageView? = null
    /**
     * Both strings default to empty and are replaced from the intent extras in onCreate.
     */
    private var detailPageLink = ""
    private var companyName = ""

    override fun onCreate(savedInstanceState: Bundle?) {

        super.onCreate(savedInstanceState)

        // Set the view
        setContentView(R.layout.fragment_about)

        // Both extras are required: if either detail_page_link or company_name is missing, !!
        // throws NullPointerException during onCreate.
        intent?.let {
            detailPageLink = it.getStringExtra("detail_page_link")!!
            companyName = it.getStringExtra("company_name")!!
        }

        setupWindow()

        bindViews()

        setListeners()

        setupWebView()
    }

    fun setupWindow() {

        window.let {
            // Draws the layout behind a transparent status bar, which is set only on Lollipop and
            // later, where that property exists.
            it.decorView.systemUiVisibility = View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN or View.SYSTEM_UI_FLAG_LAYOUT_STABLE
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
                it.statusBarColor = Color.TRANSPARENT
        }
    }

    fun bindViews() {

        // The casts assume these ids are a ProgressBar, a WebView and two ImageViews in the
        // layout, and throw ClassCastException otherwise.
        progressBar = findViewById<View>(R.id.pB1) as ProgressBar
        webView = findViewById<View>(R.id.web_view) as WebView
        backButton = findViewById<View>(R.id.imageView60) as ImageView
        forwardButton = findViewById<View>(R.id.imageView66) as ImageView
        textViewPageBack = findViewById(R.id.about_toolbar_back)
    }

    fun setListeners() {

        backButton!!.setOnClickListener(this)
        forwardButton!!.setOnClickListener(this)
        textViewPageBack.setOnClickListener(this)
    }

    fun setupWebView(){

        // The title is set here rather than in bindViews because it depends on the extras read in
        // onCreate.
        textViewPageBack.text = companyName
        val websettings = webView!!.settings
        // JavaScript is switched on for the loaded page, and the link is loaded exactly as passed,
        // with no scheme added.
        websettings.javaScriptEnabled = true
        // Loads the corresponding link into the web view
        webView!!.loadUrl(detailPageLink)
        webView!!.isHorizontalScrollBarEnabled = false
        webView!!.webChromeClient = object : WebChromeClient() {
            override fun onProgressChanged(view: WebView, newProgress: Int) {

                // Reshows the bar when a new load begins after an earlier one finished at 100 and
                // hid it.
                if (newProgress < 100 && progressBar!!.visibility == ProgressBar.GONE){

                    progressBar!!.visibility = ProgressBar.VISIBLE
                }
                // The value reported by the web view, from 0 to 100, is copied straight into the
                // bar.
                progressBar!!.progress = newProgress

                if (newProgress == 100)
                    progressBar!!.visibility = ProgressBar.GONE
            }
        }
    }

    override fun onClick(v: View?) {

        // Branches match by equality against the bound fields, so any other view, or null, does
        // nothing.
        when(v){
            backButton -> {

                // Without back history, the tap is ignored and the tint stays unchanged.
                if (!webView!!.canGoBack())
                    return

                webView!!.goBack()
                backButton!!.setColorFilter(ContextCompat.getColor(
                    this, R.color
                        .colorPrimary), PorterDuff
                    .Mode.SRC_IN)
            }

            forwardButton -> {

                if (!webView!!.canGoForward())
                    return

                webView!!.goForward()
                // The tint is applied only after a successful forward step, and no branch clears
                // it.
                forwardButton!!.setColorFilter(ContextCompat.getColor(
                    this, R.color
                        .colorPrimary), PorterDuff
                    .Mode.SRC_IN)
            }

            textViewPageBack -> {

                // Closing goes through onBackPressed rather than finish, so the activity's normal
                // back handling runs.
                onBackPressed()
            }
        }
    }
}
