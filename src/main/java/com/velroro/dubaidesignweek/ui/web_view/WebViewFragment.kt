/*
 * Fragment version of the page screen. It takes the link and company name from its arguments,
 * inflates the same layout, and shows the page with a progress bar and history buttons.
 * onCreateView only inflates. onViewCreated reads the arguments, then binds views, sets listeners
 * and configures the web view in that order. Unlike the activities, it adds a scheme to links that
 * lack one and installs LinkWebViewClient so that followed links load in the same web view. The
 * toolbar tap hands back handling to the host activity.
 */
package com.velroro.dubaidesignweek.ui.web_view

import android.graphics.PorterDuff
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.webkit.WebChromeClient
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.TextView
import androidx.core.content.ContextCompat
import com.velroro.dubaidesignweek.R
import com.velroro.dubaidesignweek.ui.base.BaseFragment

class WebViewFragment : BaseFragment(), View.OnClickListener{

    private var webView: WebView? = null
    private var progressBar: ProgressBar? = null
    private var backButton: ImageView? = null
    private lateinit var textViewPageBack: TextView
    private var forwardButton: ImageView? = null
    private var detailPageLink = ""
    private var companyName = ""

    fun newInstance(): WebViewFragment {
        return WebViewFragment()
    }

    /**
     * Looks views up in the inflated fragment view rather than in the activity, so it must run
     * after onCreateView has returned that view.
     */
    fun bindViews(view: View) {

        progressBar = view.findViewById<View>(R.id.pB1) as ProgressBar
        webView = view.findViewById<View>(R.id.web_view) as WebView
        backButton = view.findViewById<View>(R.id.imageView60) as ImageView
        forwardButton = view.findViewById<View>(R.id.imageView66) as ImageView
        textViewPageBack = view.findViewById(R.id.about_toolbar_back)
    }

    fun setListeners() {

        backButton!!.setOnClickListener(this)
        forwardButton!!.setOnClickListener(this)
        textViewPageBack.setOnClickListener(this)
    }

    override fun onClick(v: View?) {

        when(v){
            backButton -> {

                if (!webView!!.canGoBack())
                    return

                webView!!.goBack()
                // activity!! throws if the fragment is detached when the tap arrives.
                backButton!!.setColorFilter(ContextCompat.getColor(
                    activity!!, R.color
                        .colorPrimary), PorterDuff
                    .Mode.SRC_IN)
            }

            forwardButton -> {

                if (!webView!!.canGoForward())
                    return

                webView!!.goForward()
                forwardButton!!.setColorFilter(ContextCompat.getColor(
                    activity!!, R.color
                        .colorPrimary), PorterDuff
                    .Mode.SRC_IN)
            }

            textViewPageBack -> {

                // Delegates to the host activity's back handling, which typically pops this
                // fragment or closes the activity.
                activity!!.onBackPressed()
            }
        }
    }

    /**
     * Only inflates the layout; all binding waits for onViewCreated, once the view exists.
     */
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // Set the view
        return inflater.inflate(R.layout.fragment_about, container, false)
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)

        // When arguments exist, both keys are required and a missing one throws at !!; with no
        // arguments, the empty defaults remain.
        arguments?.let {
            detailPageLink = it.getString("detail_page_link")!!
            companyName = it.getString("company_name")!!
        }

        bindViews(view)

        setListeners()

        setupWebView()
    }

    fun setupWebView(){

        textViewPageBack.text = companyName
        // Safe calls here skip configuration if webView is null, but the chrome client line below
        // uses !! and would throw instead.
        webView?.settings?.javaScriptEnabled = true

        if (!detailPageLink.startsWith("http"))
            detailPageLink = "http://$detailPageLink"
        // Loads the corresponding link into the web view
        webView?.loadUrl(detailPageLink)
        webView?.isHorizontalScrollBarEnabled = false
        // Without this client, link taps could leave the web view; with it, every followed link
        // stays inside.
        webView?.webViewClient = LinkWebViewClient()
        webView!!.webChromeClient = object : WebChromeClient() {
            override fun onProgressChanged(view: WebView, newProgress: Int) {

                // Reshows the bar when a new page starts loading after a previous one reached 100
                // and hid it.
                if (newProgress < 100 && progressBar!!.visibility == ProgressBar.GONE){

                    progressBar!!.visibility = ProgressBar.VISIBLE
                }
                progressBar!!.progress = newProgress

                // Hides the bar only at exactly 100; intermediate values just update its progress.
                if (newProgress == 100)
                    progressBar!!.visibility = ProgressBar.GONE
            }
        }
    }

    /**
     * Loads each requested URL into the same view itself and returns true, telling the web view
     * the navigation is already handled.
     */
    class LinkWebViewClient : WebViewClient() {
        override fun shouldOverrideUrlLoading(view: WebView, url: String): Boolean {

            view.loadUrl(url)
            return true
        }
    }

}
