/*
 * Shows the terms and conditions page in a full-screen web view, with a progress bar and back and
 * forward history buttons. onCreate inflates the layout and then runs setupWindow, bindViews,
 * setListeners and setupWebView in that order. The order matters because the later steps
 * dereference with !! the views that bindViews fills. The web chrome client drives the progress
 * bar from load progress. onClick routes toolbar, back and forward taps by comparing the tapped
 * view with the bound fields.
 */
package com.velroro.dubaidesignweek.ui.register.terms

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
import com.velroro.dubaidesignweek.api.ApiClient
import com.velroro.dubaidesignweek.ui.base.BaseViewActivity
import com.velroro.dubaidesignweek.ui.base.BaseView

/**
 * Implements View.OnClickListener itself, so one onClick handles all three tappable views.
 */
class TermsActivity : BaseViewActivity(), BaseView, View.OnClickListener{

    /**
     * Reading this before bindViews throws UninitializedPropertyAccessException.
     */
    private lateinit var textViewPageBack: TextView
    /**
     * These are filled only in bindViews, and every later use goes through !!, so calling
     * setListeners or setupWebView before bindViews throws NullPointerException.
     */
    private var webView: WebView? = null
    private var progressBar: ProgressBar? = null
    private var backButton: ImageView? = null
    private var forwardButton: ImageView? = null

    override fun onCreate(savedInstanceState: Bundle?) {

        super.onCreate(savedInstanceState)

        // Set the view
        setContentView(R.layout.fragment_about)

        setupWindow()

        bindViews()

        setListeners()

        setupWebView()
    }

    fun setupWindow() {

        window.let {
            // Lets the layout draw behind the status bar while keeping insets stable, so with the
            // transparent colour below the content shows through it.
            it.decorView.systemUiVisibility = View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN or View.SYSTEM_UI_FLAG_LAYOUT_STABLE
            // statusBarColor exists only from Lollipop on, hence the version check.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
                it.statusBarColor = Color.TRANSPARENT
        }
    }

    fun bindViews() {

        // Each cast throws ClassCastException if its id points at a different view type in the
        // layout.
        progressBar = findViewById<View>(R.id.pB1) as ProgressBar
        webView = findViewById<View>(R.id.web_view) as WebView
        backButton = findViewById<View>(R.id.imageView60) as ImageView
        forwardButton = findViewById<View>(R.id.imageView66) as ImageView
        textViewPageBack = findViewById(R.id.about_toolbar_back)
        // The shared layout's toolbar text is reused as the page heading, and it doubles as the
        // close control in onClick.
        textViewPageBack.text = getString(R.string.terms_and_conditions3)
    }

    fun setListeners() {

        textViewPageBack.setOnClickListener(this)
        backButton!!.setOnClickListener(this)
        forwardButton!!.setOnClickListener(this)
    }

    fun setupWebView(){

        val websettings = webView!!.settings
        websettings.javaScriptEnabled = true
        // Loads the corresponding link into the web view
        webView!!.loadUrl(ApiClient.instance.termsUrl)
        webView!!.isHorizontalScrollBarEnabled = false
        webView!!.webChromeClient = object : WebChromeClient() {
            override fun onProgressChanged(view: WebView, newProgress: Int) {

                // Reshows the bar when a new load starts after a finished one hid it; for example,
                // progress 100 hides it, then a later report of 10 makes it visible again.
                if (newProgress < 100 && progressBar!!.visibility == ProgressBar.GONE){
                    progressBar!!.visibility = ProgressBar.VISIBLE
                }
                progressBar!!.progress = newProgress

                // Only exactly 100 hides the bar; any lower value keeps it shown.
                if (newProgress == 100)
                    progressBar!!.visibility = ProgressBar.GONE
            }
        }
    }

    override fun onClick(v: View?) {

        // when compares v with each field by equality, so only the exact instances bound in
        // bindViews match; a null or any other view falls through silently.
        when(v){
            textViewPageBack -> {

                finish()
            }

            backButton -> {

                // With no history, the tap is ignored and the tint stays unchanged.
                if (!webView!!.canGoBack())
                    return

                webView!!.goBack()
                // After navigating, the button is tinted colorPrimary, and nothing here resets
                // that tint.
                backButton!!.setColorFilter(ContextCompat.getColor(
                    this, R.color
                        .colorPrimary), PorterDuff
                    .Mode.SRC_IN)
            }

            forwardButton -> {

                if (!webView!!.canGoForward())
                    return

                webView!!.goForward()
                forwardButton!!.setColorFilter(ContextCompat.getColor(
                    this, R.color
                        .colorPrimary), PorterDuff
                    .Mode.SRC_IN)
            }
        }
    }
}
