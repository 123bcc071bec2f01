/*
 * Shows a PDF whose address comes from the "url" intent extra, by loading it through the Google
 * Docs viewer in a WebView. A progress bar and an overlay view cover the page while it loads, and
 * a close image finishes the activity. onCreate reads the extras, then calls initViews before
 * setCloseListener and loadPdf. That order matters because both later calls use views that only
 * initViews assigns, and before it they are null or uninitialised and would throw.
 */
package com.velroro.dubaidesignweek.ui.pdf_view

import android.graphics.Color
import android.os.Build
import android.os.Bundle
import android.view.View
import android.webkit.WebChromeClient
import android.webkit.WebView
import android.widget.ImageView
import android.widget.ProgressBar

import com.velroro.dubaidesignweek.R
import com.velroro.dubaidesignweek.ui.base.BaseViewActivity
import com.velroro.dubaidesignweek.ui.base.BaseView

class PdfFullViewActivity : BaseViewActivity(), BaseView, View.OnClickListener {

    private var webView: WebView? = null
    private lateinit var closeImageView : ImageView
    private var progressBar: ProgressBar? = null
    private var progressView: View? = null

    /**
     * Stays empty when the intent has no "url" extra, so the viewer address then ends right after
     * "url=".
     */
    private var url: String = ""

    fun loadPdf() {
        webView!!.getSettings().setJavaScriptEnabled(true)

        webView!!.loadUrl("https://docs.google.com/gview?embedded=true&url=" + url)
        webView!!.webChromeClient = object : WebChromeClient() {
            override fun onProgressChanged(view: WebView, progress: Int) {
                // This shows the bar and overlay again when a load below 100 arrives after they
                // were hidden; for example, progress 10 after a finished load makes both visible
                // again.
                if (progress < 100 && progressBar!!.visibility == View.GONE) {
                    progressBar!!.visibility = View.VISIBLE
                    progressView!!.visibility = View.VISIBLE
                }
                progressBar!!.progress = progress
                // Hides both views once loading reports 100; any lower value only updates the bar.
                if (progress == 100) {
                    progressBar!!.visibility = View.GONE
                    progressView!!.visibility = View.GONE
                }
            }
        }
    }

    fun setCloseListener() {
        closeImageView.setOnClickListener(this)
    }

    fun initViews() {
        progressBar = findViewById<View>(R.id.pB1) as ProgressBar
        progressView = findViewById<View>(R.id.pdf_progress_view)
        webView = findViewById(R.id.pdfviewer_webview)
        closeImageView =  findViewById(R.id.pdf_fragment_close_imageView)
    }

    fun setStatusBarBlack() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) { // If Android 5.0+
            window.statusBarColor = Color.BLACK
        }
    }

    override fun onClick(v: View?) {
        // Only the close image finishes the screen; clicks from any other view are ignored.
        if (v == closeImageView) {
            finish()
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.fragment_pdf_full_view_dialog)

        val title = if (intent.getStringExtra("title") != null) intent.getStringExtra("title") else ""
        // A missing extra becomes an empty string, so url is never null when loadPdf builds the
        // address.
        url = if (intent.getStringExtra("url") != null) intent.getStringExtra("url")!! else ""

        initViews()
        setCloseListener()
        setStatusBarBlack()
        loadPdf()
    }
}
