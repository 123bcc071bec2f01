/*
 * Shows a filter screen with three groups of options: time of day, format and location. It starts
 * from the selections passed in the launching intent and fetches the option lists through
 * FilterPresenter. It builds one toggle chip per option and keeps each group's selected list and
 * comma-joined parameter in step. After every change it asks the presenter for a matching result
 * count. The close and result buttons both return the selections to the caller. Views and the fade
 * animation must be bound before loadFilters runs, because the loading path and the presenter
 * callbacks dereference them with !!.
 */
package com.velroro.dubaidesignweek.ui.programme.filter

import android.app.Dialog
import android.content.Intent
import android.graphics.Color
import android.graphics.Point
import android.graphics.Typeface
import android.os.Build
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.Window
import android.view.animation.Animation
import android.view.animation.AnimationUtils
import android.widget.Button
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.core.app.ActivityCompat
import app.common.isNetworkConnected
import app.database.UserDatabaseHelper
import com.velroro.dubaidesignweek.R
import com.velroro.dubaidesignweek.pojo.programme.FilterCountResponseDataObject
import com.velroro.dubaidesignweek.pojo.programme.FilterResponseDataObject
import com.velroro.dubaidesignweek.ui.base.BaseViewActivity
import com.velroro.dubaidesignweek.ui.login.LoginActivity
import org.apmem.tools.layouts.FlowLayout

/**
 * Receives presenter callbacks through FilterView and handles the three fixed buttons through
 * onClick. Each option chip gets its own anonymous listener instead.
 */
class FliterActivity : BaseViewActivity(), FilterView, View.OnClickListener {

    private lateinit var imageviewClose: ImageView
    private lateinit var buttonReset: Button
    private lateinit var buttonResult: Button

    private lateinit var layoutTimeOfDay: FlowLayout
    private lateinit var layoutFormat: FlowLayout
    private lateinit var layoutLocation: FlowLayout

    private lateinit var linearLayoutTimeOfDay: LinearLayout
    private lateinit var linearLayoutFormat: LinearLayout
    private lateinit var linearLayoutLocation: LinearLayout

    /**
     * The progress views and the animation are nullable and stay null until bindViews assigns
     * them.
     */
    private var timeOfDayProgress: View? = null
    private var formatProgress: View? = null
    private var locationProgress: View? = null
    private var fadeOutAnimation: Animation? = null
    /**
     * Set by computeScreenScale; nothing else shown reads it.
     */
    private var screenScale: Float = 0f

    private var filterPresenter: FilterPresenter = FilterPresenter()
    /**
     * Filled only by onFiltersLoaded. Index i here matches index i in timeOfDayViews, and the
     * reset loops rely on that match.
     */
    private var timeOfDayOptions = ArrayList<String>()
    private var formatOptions = ArrayList<String>()
    private var locationOptions = ArrayList<String>()

    /**
     * May be replaced by a list from the intent, so it can hold values that match no loaded
     * option. Matching against options uses plain string equality.
     */
    private var selectedTimeOfDay = java.util.ArrayList<String>()
    private var selectedFormats = java.util.ArrayList<String>()
    private var selectedLocations = java.util.ArrayList<String>()

    /**
     * Comma-joined form of the matching selected list. It is sent with each count request and
     * returned as a string extra.
     */
    private var timeOfDayParam = ""
    private var formatParam = ""
    private var locationParam = ""

    /**
     * Stays empty until onFiltersLoaded sizes it to the option list. Until then the reset loops
     * run over empty ranges and touch nothing.
     */
    private var timeOfDayViews = emptyArray<TextView?>()
    private var formatViews = emptyArray<TextView?>()
    private var locationViews = emptyArray<TextView?>()

    /**
     * Passed to setResult as the result code, so the caller sees 200 rather than a standard result
     * constant.
     */
    private val requestCode = 200
    private var sessionManager: UserDatabaseHelper? = null
    private var languageParam = ""
    /**
     * Copied from the "isFavorite" extra and forwarded unchanged in every count request.
     */
    private var favoriteFlag = ""

    private val designWidth = 1440f

    /**
     * Reference height that computeScreenScale divides the real screen height by.
     */
    private val designHeight = 2560f

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContentView(R.layout.activity_filter)

        val intent = intent
        // Each extra replaces its default only when present, so a missing extra leaves an empty
        // string or an empty list.
        if (intent.getStringExtra("isFavorite") != null) {
            favoriteFlag = intent.getStringExtra("isFavorite")
        }
        if (intent.getStringArrayListExtra("selectedArrTimeOfDay") != null) {
            selectedTimeOfDay = intent.getStringArrayListExtra("selectedArrTimeOfDay")
        }
        if (intent.getStringArrayListExtra("selectedArrFormat") != null) {
            selectedFormats = intent.getStringArrayListExtra("selectedArrFormat")
        }

        if (intent.getStringArrayListExtra("selectedArrLocation") != null) {
            selectedLocations = intent.getStringArrayListExtra("selectedArrLocation")
        }

        // The order matters: bindViews creates fadeOutAnimation and the progress views,
        // bindListeners attaches the presenter, and only then can loadFilters use them.
        configureWindow()
        bindViews()
        bindListeners()
        computeScreenScale()
        loadFilters()





    }

    /**
     * Compares the clicked view by identity against the three bound controls; any other view is
     * ignored.
     */
    override fun onClick(view: View?) {
        when (view) {
            // Closing does not discard changes; it returns the current selection exactly like the
            // result button.
            imageviewClose -> returnFilterResult()
            // Clears the lists, the joined params and every chip's selected state, then requests a
            // count for an empty filter so the button text updates.
            buttonReset -> {
                selectedTimeOfDay.clear()
                selectedFormats.clear()
                selectedLocations.clear()
                timeOfDayParam = ""
                formatParam = ""
                locationParam = ""
                for (i in timeOfDayOptions.indices) {
                    timeOfDayViews[i]!!.isSelected = false
                }

                for (i in formatOptions.indices) {
                    formatViews[i]!!.isSelected = false
                }

                for (i in locationOptions.indices) {
                    locationViews[i]!!.isSelected = false
                }
                filterPresenter.loadFilterCount(timeOfDayParam, formatParam, locationParam, favoriteFlag, "", languageParam)
            }
            buttonResult -> returnFilterResult()
            else -> {
            }
        }
    }



    /**
     * Returns both the lists and their joined strings, so the caller can restore chips or query
     * directly. finish() closes the screen right after.
     */
    private fun returnFilterResult() {
        val intent = Intent()
        intent.putExtra("selectedArrTimeOfDay", selectedTimeOfDay)
        intent.putExtra("selectedArrFormat", selectedFormats)
        intent.putExtra("selectedArrLocation", selectedLocations)
        intent.putExtra("strTimeOfDay", timeOfDayParam)
        intent.putExtra("strFormat", formatParam)
        intent.putExtra("strLocation", locationParam)
        setResult(this.requestCode, intent)
        finish()
    }

    /**
     * With no network it returns before the request and never installs the animation listener, so
     * the progress views keep whatever state the layout gives them.
     */
    fun loadFilters() {
        if (!isNetworkConnected(applicationContext)) {
            return
        }
        filterPresenter.loadFilters()
        // One animation object is shared by all three progress views. Its end hides all three at
        // once, whichever view's fade finishes.
        fadeOutAnimation!!.setAnimationListener(object : Animation.AnimationListener {
            override fun onAnimationEnd(animation: Animation) {
                timeOfDayProgress!!.visibility = View.INVISIBLE
                formatProgress!!.visibility = View.INVISIBLE
                locationProgress!!.visibility = View.INVISIBLE
            }

            override fun onAnimationRepeat(animation: Animation) {}
            override fun onAnimationStart(animation: Animation) {}
        })
    }

    /**
     * For each non-empty group it appends the options, inflates one chip per option, wires a
     * toggle and preselects chips that match incoming selections. An empty group hides its whole
     * section. Then it recomputes the params and requests the first count.
     */
    override fun onFiltersLoaded(body: FilterResponseDataObject?) {
        if (body!!.success!!) {
            if (body.data != null) {
                val textSize = resources.getDimension(R.dimen.welcome_login_button_textsize)
                if (body.data!!.timeOfDay.size != 0) {
                    timeOfDayOptions.addAll(body.data!!.timeOfDay)
                    timeOfDayViews = arrayOfNulls(timeOfDayOptions.size)
                    for (i in timeOfDayOptions.indices) {
                        timeOfDayViews[i] = LayoutInflater.from(this).inflate(R.layout.tab_my_interest_filter_textview, null) as TextView
                        timeOfDayViews[i]!!.text = timeOfDayOptions[i]
                        layoutTimeOfDay!!.addView(timeOfDayViews[i])
                        // Captures the loop index in a fresh val so each listener reads its own
                        // option and view.
                        val c = i
                        timeOfDayViews[i]!!.setOnClickListener(object : View.OnClickListener {
                            override fun onClick(v: View?) {
                                // Toggles membership and rebuilds the param from the whole list.
                                // Example: tapping "Morning" then "Evening" gives
                                // "Morning,Evening"; tapping "Morning" again gives "Evening". Each
                                // toggle then triggers a new count.
                                if (!selectedTimeOfDay.contains(timeOfDayOptions!![c])) {
                                    selectedTimeOfDay!!.add(timeOfDayOptions!![c])
                                    timeOfDayParam = joinValues(selectedTimeOfDay)
                                    timeOfDayViews!![c]!!.isSelected = true
                                } else {
                                    selectedTimeOfDay!!.remove(timeOfDayOptions!![c])
                                    timeOfDayParam = joinValues(selectedTimeOfDay)
                                    timeOfDayViews!![c]!!.isSelected = false
                                }
                                filterPresenter.loadFilterCount(timeOfDayParam, formatParam, locationParam, favoriteFlag, "", languageParam)
                            }
                        })
                        // Marks the chip selected when its text equals any incoming selection. A
                        // selected value with no matching option stays in the list and param but
                        // has no chip.
                        if (selectedTimeOfDay.size != 0) {
                            for (j in selectedTimeOfDay.indices) {
                                if (timeOfDayOptions[i] == selectedTimeOfDay[j]) {
                                    timeOfDayViews[i]!!.isSelected = true
                                }
                            }
                        }
                    }
                } else {
                    linearLayoutTimeOfDay!!.visibility = View.GONE
                }
                // The fade starts even when the section was hidden, so the shared listener still
                // fires.
                timeOfDayProgress!!.startAnimation(fadeOutAnimation)
                if (body.data!!.format.size != 0) {
                    formatOptions.addAll(body.data!!.format)
                    formatViews = arrayOfNulls(formatOptions.size)
                    for (i in formatOptions.indices) {
                        formatViews[i] = LayoutInflater.from(this).inflate(R.layout.tab_my_interest_filter_textview, null) as TextView
                        formatViews[i]!!.text = formatOptions[i]
                        layoutFormat!!.addView(formatViews[i])
                        val c = i
                        formatViews[i]!!.setOnClickListener(object : View.OnClickListener {
                            override fun onClick(v: View?) {
                                if (!selectedFormats.contains(formatOptions!![c])) {
                                    selectedFormats!!.add(formatOptions!![c])
                                    formatParam = joinValues(selectedFormats)
                                    formatViews!![c]!!.isSelected = true
                                } else {
                                    selectedFormats!!.remove(formatOptions!![c])
                                    formatParam = joinValues(selectedFormats)
                                    formatViews!![c]!!.isSelected = false
                                }
                                filterPresenter.loadFilterCount(timeOfDayParam, formatParam, locationParam, favoriteFlag, "", languageParam)
                            }
                        })
                        if (selectedFormats.size != 0) {
                            for (j in selectedFormats.indices) {
                                if (formatOptions[i] == selectedFormats[j]) {
                                    formatViews[i]!!.isSelected = true
                                }
                            }
                        }
                    }
                } else {
                    linearLayoutFormat!!.visibility = View.GONE
                }
                formatProgress!!.startAnimation(fadeOutAnimation)
                if (body.data!!.locations.size != 0) {
                    locationOptions.addAll(body.data!!.locations)
                    locationViews = arrayOfNulls(locationOptions.size)
                    for (i in locationOptions.indices) {
                        locationViews[i] = LayoutInflater.from(this).inflate(R.layout.tab_my_interest_filter_textview, null) as TextView
                        locationViews[i]!!.text = locationOptions[i]
                        layoutLocation!!.addView(locationViews[i])
                        val c = i
                        locationViews[i]!!.setOnClickListener(object : View.OnClickListener {
                            override fun onClick(v: View?) {
                                if (!selectedLocations.contains(locationOptions!![c])) {
                                    selectedLocations!!.add(locationOptions!![c])
                                    locationParam = joinValues(selectedLocations)
                                    locationViews!![c]!!.isSelected = true
                                } else {
                                    selectedLocations!!.remove(locationOptions!![c])
                                    locationParam = joinValues(selectedLocations)
                                    locationViews!![c]!!.isSelected = false
                                }
                                filterPresenter.loadFilterCount(timeOfDayParam, formatParam, locationParam, favoriteFlag, "", languageParam)
                            }
                        })
                        if (selectedLocations.size != 0) {
                            for (j in selectedLocations.indices) {
                                if (locationOptions[i] == selectedLocations[j]) {
                                    locationViews[i]!!.isSelected = true
                                }
                            }
                        }
                    }
                } else {
                    linearLayoutLocation!!.visibility = View.GONE
                }
                locationProgress!!.startAnimation(fadeOutAnimation)
                // Recomputed after the chips are built, so selections passed in the intent take
                // part in the first count request.
                timeOfDayParam = joinValues(selectedTimeOfDay)
                formatParam = joinValues(selectedFormats)
                locationParam = joinValues(selectedLocations)
                filterPresenter.loadFilterCount(timeOfDayParam, formatParam, locationParam, favoriteFlag, "", languageParam)
            }
            // Hides the progress views at once; the fade-out callbacks later set them invisible
            // again.
            hideProgress()
        } else {
            // Only these three exact messages in the first error entry open the session dialog.
            // Any other failure changes nothing on screen.
            if (body.errors!![0] == "The JWT string must have two dots" || body.errors!![0] == "Authentication Failed"
                    || body.errors!![0] == "User does not exists anymore") {
                showSessionErrorDialog()
            }
        }
    }

    /**
     * Updates only the result button's text, enabled state and background from the returned count.
     * The error path matches onFiltersLoaded.
     */
    override fun onFilterCountLoaded(body: FilterCountResponseDataObject?) {
        if (body!!.success!!) {
            if (body.data != null) {
                // 0 and 1 both take the singular "result". A count of 0 disables the button and
                // switches it to the light background; any other count enables it on the accent.
                if (body.data!!.count <= 1) {
                    buttonResult!!.text = body.data!!.count.toString() + " result"
                    if (body.data!!.count == 0) {
                        buttonResult!!.isEnabled = false
                        buttonResult!!.setBackgroundResource(R.color.colorAccentLight)
                    } else {
                        buttonResult!!.isEnabled = true
                        buttonResult!!.setBackgroundResource(R.color.colorAccent)
                    }
                } else {
                    // For example, a count of 5 shows "5 results".
                    buttonResult!!.text = body.data!!.count.toString() + " results"
                    buttonResult!!.isEnabled = true
                    buttonResult!!.setBackgroundResource(R.color.colorAccent)
                }
            }
        } else {
            if (body.errors!![0] == "The JWT string must have two dots" || body.errors!![0] == "Authentication Failed"
                    || body.errors!![0] == "User does not exists anymore") {
                showSessionErrorDialog()
            }
        }
    }

    /**
     * Joins with a bare comma and no spaces: ["A","B"] gives "A,B", one item gives just that item,
     * and an empty list gives an empty string. The empty appends around each item add nothing.
     */
    fun joinValues(arrayList: ArrayList<String>): String {
        val sb = StringBuilder()
        for (i in arrayList.indices) {
            if (sb.length > 0) {
                sb.append(',')
            }
            sb.append("").append(arrayList[i]).append("")
        }
        return sb.toString()
    }

    /**
     * The casts throw if a layout id points to a view of another type. The UserDatabaseHelper made
     * here is what showSessionErrorDialog later uses to clear users.
     */
    private fun bindViews() {
        val dubaiBold = Typeface.createFromAsset(assets, "fonts/Dubai-Bold.ttf")
        imageviewClose = findViewById<View>(R.id.filter_toolbar_close) as ImageView
        layoutTimeOfDay = findViewById<View>(R.id.time_of_day_flowLayout) as FlowLayout
        layoutFormat = findViewById<View>(R.id.format_flowLayout) as FlowLayout
        layoutLocation = findViewById<View>(R.id.location_flowLayout) as FlowLayout
        buttonReset = findViewById<View>(R.id.filter_reset_button) as Button
        buttonResult = findViewById<View>(R.id.filter_result_button) as Button
        linearLayoutTimeOfDay = findViewById<View>(R.id.filter_time_of_day_linearlayout) as LinearLayout
        linearLayoutFormat = findViewById<View>(R.id.filter_format_linearlayout) as LinearLayout
        linearLayoutLocation = findViewById<View>(R.id.filter_location_linearlayout) as LinearLayout
        timeOfDayProgress = findViewById(R.id.filter_time_of_day_progress_bar)
        formatProgress = findViewById(R.id.filter_format_progress_bar)
        locationProgress = findViewById(R.id.filter_location_progress_bar)
        fadeOutAnimation = AnimationUtils.loadAnimation(this, R.anim.fade_out)


        sessionManager = UserDatabaseHelper(this)
        var userToken: String? = null
        if (sessionManager!!.userToken != null) {
            userToken = sessionManager!!.userToken.toString()
        }
    }

    private fun bindListeners() {
        // Must run before loadFilters so the presenter's callbacks reach this activity.
        filterPresenter.attachView(this)
        imageviewClose.setOnClickListener(this)
        buttonResult.setOnClickListener(this)
        buttonReset.setOnClickListener(this)
    }

    override fun showProgress() {
        timeOfDayProgress!!.visibility = View.VISIBLE
        formatProgress!!.visibility = View.VISIBLE
        locationProgress!!.visibility = View.VISIBLE
    }

    override fun hideProgress() {
        timeOfDayProgress!!.visibility = View.INVISIBLE
        formatProgress!!.visibility = View.INVISIBLE
        locationProgress!!.visibility = View.INVISIBLE
    }

    /**
     * The dialog cannot be cancelled, so its login button is the only way out.
     */
    fun showSessionErrorDialog() {
        val dialog = Dialog(this)
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        dialog.setContentView(R.layout.dialog_error)
        dialog.setCancelable(false)
        val loginButton = dialog.findViewById<View>(R.id.login_button) as Button
        loginButton.setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View?) {
                dialog.dismiss()
                // Clears stored users, finishes this task's activities and opens LoginActivity
                // with a "tag" extra, so the user has to sign in again.
                sessionManager!!.clearUsers()
                ActivityCompat.finishAffinity(this@FliterActivity)
                var intent = Intent(this@FliterActivity, LoginActivity::class.java)
                intent.putExtra("tag", "confirmEmail")
                startActivity(intent)
            }
        })
        dialog.show()
    }



    private fun configureWindow() {

        val decorView = window.decorView
        // Lays the content out behind the status bar; with the transparent colour below, the
        // layout shows through it.
        val uiOptions = View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN or View.SYSTEM_UI_FLAG_LAYOUT_STABLE
        decorView.systemUiVisibility = uiOptions

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            window.statusBarColor = Color.TRANSPARENT
        }
    }

    /**
     * Divides the display height in pixels by designHeight. For example, 1920 / 2560 gives a scale
     * of 0.75. An Int divided by a Float yields a Float, so no precision is lost to integer
     * division.
     */
    fun computeScreenScale() {
        val display = windowManager.defaultDisplay
        val size = Point()
        display.getSize(size)
        val screenHeight = size.y
        screenScale = screenHeight / designHeight
    }

    /**
     * Returns the activity's own list, so a caller that changes it changes this screen's options.
     */
    fun getLocationOptions(): ArrayList<String> {
        return locationOptions
    }

    fun getFormatOptions(): ArrayList<String> {
        return formatOptions
    }

    /**
     * Returns the live selection list; adding to it does not update the chips or formatParam.
     */
    fun getSelectedFormats(): java.util.ArrayList<String> {
        return selectedFormats
    }

    fun getLocationParam(): String {
        return locationParam
    }

    /**
     * Sets only the string. The next format chip toggle rebuilds it from selectedFormats and
     * overwrites this value.
     */
    fun setFormatParam(formatParam: String) {
        this.formatParam = formatParam
    }

    fun getFormatParam(): String {
        return formatParam
    }

    /**
     * Sets only the string; a later location toggle or reset replaces it.
     */
    fun setLocationParam(locationParam: String) {
        this.locationParam = locationParam
    }

    fun getSelectedLocations(): java.util.ArrayList<String> {
        return selectedLocations
    }

    /**
     * Sets only the string; a later time-of-day toggle or reset replaces it.
     */
    fun setTimeOfDayParam(timeofdayParam: String) {
        this.timeOfDayParam = timeofdayParam
    }

    fun getTimeOfDayParam(): String {
        return timeOfDayParam
    }

    fun getTimeOfDayOptions(): ArrayList<String> {
        return timeOfDayOptions
    }

    /**
     * Returns the live list that returnFilterResult sends back to the caller.
     */
    fun getSelectedTimeOfDay(): java.util.ArrayList<String> {
        return selectedTimeOfDay
    }
}
