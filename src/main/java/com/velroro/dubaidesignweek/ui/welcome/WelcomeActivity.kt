/*
 * Runs the app's entry screen. After a one-second splash, a user with a saved token is sent on to
 * TabActivity, and the screen keeps retrying while the device is offline. Otherwise it shows the
 * welcome options, loops the splash video, asks for location permission and checks for an app
 * update. Facebook sign-in passes from facebookLoginButton through callbackManager (fed by
 * onActivityResult) to a Graph profile request, then an optional email dialog, then
 * WelcomePresenter.loginWithFacebook, whose answer arrives in onLoginResult. onCreate must run
 * initCallbackManager before initViews, initViews before setupClickListeners, and initPresenters
 * before the delayed splash work reads sessionManager.
 */
package com.velroro.dubaidesignweek.ui.welcome

import android.Manifest
import android.annotation.SuppressLint
import android.app.Dialog
import android.content.Context
import android.content.Intent
import android.content.SharedPreferences
import android.content.pm.PackageManager
import android.graphics.Color
import android.graphics.PorterDuff
import android.media.MediaPlayer
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.os.SystemClock
import android.util.Log
import android.view.View
import android.view.Window
import android.view.animation.AnimationUtils
import android.widget.Button
import android.widget.EditText
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.RelativeLayout
import android.widget.TextView
import android.widget.Toast
import android.widget.VideoView
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import com.facebook.CallbackManager
import com.facebook.FacebookCallback
import com.facebook.FacebookException
import com.facebook.GraphRequest
import com.facebook.login.LoginManager
import com.facebook.login.LoginResult
import com.facebook.login.widget.LoginButton
import com.velroro.dubaidesignweek.R
import com.velroro.dubaidesignweek.pojo.login.LoginResponseDataObject
import com.velroro.dubaidesignweek.pojo.version_update.AppUpdateDataObject
import com.velroro.dubaidesignweek.ui.base.BaseViewActivity
import com.velroro.dubaidesignweek.ui.bottom_tab.TabActivity
import com.velroro.dubaidesignweek.ui.login.LoginActivity
import com.velroro.dubaidesignweek.ui.register.RegisterActivity
import com.velroro.dubaidesignweek.ui.web_view.WebViewActivity
import app.database.UserDatabaseHelper
import app.common.AppConstants
import app.common.getRegistrationId
import app.common.isNetworkConnected
import app.common.AnalyticsEventsKt.logFacebookLogin
import app.common.AnalyticsEventsKt.setUserProperty
import org.json.JSONException
import org.json.JSONObject
import java.util.regex.Pattern

/**
 * Acts as the presenter's WelcomeView, receiving login and update results, and as the single click
 * listener for the four welcome controls.
 */
class WelcomeActivity : BaseViewActivity(), WelcomeView, View.OnClickListener {

    /**
     * Receives the Facebook login activity results that onActivityResult forwards;
     * setupFacebookLogin registers its callback on this manager.
     */
    private lateinit var callbackManager: CallbackManager
    private lateinit var buttonLogin: Button

    private lateinit var welcomePresenter: WelcomePresenter
    /**
     * Holds the saved user and token. It stays null until initPresenters runs, and the splash
     * check and onLoginResult dereference it.
     */
    private var sessionManager: UserDatabaseHelper? = null
    private var welcomeLayout: RelativeLayout? = null
    private var logoImageView: ImageView? = null
    private var videoView: VideoView? = null
    private lateinit var buttonFb: Button
    private lateinit var textViewRegister: TextView
    private lateinit var textViewContinue: TextView
    private lateinit var facebookLoginButton: LoginButton
    /**
     * onActivityResult hands a result to callbackManager only when its request code equals this
     * value.
     */
    private val facebookRequestCode = 64206
    /**
     * Created only on the saved-token path, so onStop and onRestart do nothing with these fields
     * for first-time users.
     */
    private var handler: Handler? = null
    /**
     * delayedRunnable and noInternetRunnable post each other in turn to form the offline retry
     * loop.
     */
    private var delayedRunnable: Runnable? = null
    private var noInternetRunnable: Runnable? = null
    private val SPLASH_DELAY_MS: Int = 1000

    /**
     * Set only once the welcome screen is revealed. From then on every onResume re-runs the update
     * check, for example after returning from the store.
     */
    private var updateCheckEnabled: Boolean = false

    /**
     * A new dialog is created for each login request and dismissed in onLoginResult.
     */
    private var loadingDialog: Dialog? = null

    /**
     * Shared by all three supporter logos, so a tap on any logo blocks taps on every logo for one
     * second.
     */
    private var lastClickTime: Long = 0

    private lateinit var preferences: SharedPreferences       //used for the version update message flag
    private lateinit var editor: SharedPreferences.Editor
    /**
     * checkForUpdate skips the network request while this dialog is showing, so repeated resumes
     * do not stack dialogs.
     */
    private var updateDialog: Dialog? = null
    private var emailDialog: Dialog? = null

    /**
     * Read from the launch intent and passed on to TabActivity when a saved session skips the
     * welcome screen.
     */
    private var enteredFromNotification: Boolean = false

    /**
     * Stored just before the login request so that onLoginResult can log it for analytics.
     */
    private var facebookId: Long? = null
    /**
     * The presenter exists from construction, so initPresenters can attach this view to it.
     */
    init {
        welcomePresenter = WelcomePresenter()
    }

    /**
     * All setup runs in one try block. If any step throws, the steps after it are skipped and only
     * a stack trace is printed. For example, if initViews throws, no click listeners or splash
     * navigation are set up.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_welcome)

        try {
            initCallbackManager()
            makeStatusBarTransparent()
            initViews()
            initPresenters()
            setupClickListeners()
            scheduleSplashNavigation()
            // Reading this after scheduling is enough because the scheduled work runs at least a
            // second later on the same thread.
            enteredFromNotification = intent?.getBooleanExtra(
                "entered-from-notification",
                false
            ) ?: false
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Re-posts the retry runnable, which onStop cleared, with a 100 ms delay. It exists only on
     * the saved-token path.
     */
    override fun onRestart() {
        super.onRestart()
        delayedRunnable?.let { handler?.postDelayed(it, 100) }
        videoView!!.start()
    }

    override fun onResume() {
        super.onResume()

        if (updateCheckEnabled) checkForUpdate()
    }

    override fun onStop() {
        super.onStop()
        // The offline retries stop while the screen is away; onRestart starts them again.
        handler?.removeCallbacksAndMessages(null)
    }

    /**
     * After SPLASH_DELAY_MS, a non-empty saved token opens TabActivity once the network is up.
     * Otherwise the welcome screen, video, location request and update check start.
     */
    fun scheduleSplashNavigation() {
        // This outer post goes to a new Handler rather than the handler field, so onStop does not
        // cancel it.
        Handler().postDelayed({

            // A session counts only when the token is neither null nor empty.
            if (sessionManager!!.getUserToken() != null && !sessionManager!!.getUserToken().equals("")) {
                if (!sessionManager!!.getUserToken().equals("")) {
                    handler = Handler()
                    // retries itself until a network connection is available
                    delayedRunnable = Runnable {
                        // The connectivity check runs on every attempt, not once, so connecting
                        // later still leads on.
                        val connected = isNetworkConnected(applicationContext)
                        if(connected) {
                            // "type"="user" tells TabActivity this is a signed-in user. The
                            // Continue label opens TabActivity without this extra.
                            val intent = Intent(this, TabActivity::class.java)
                            intent.putExtra("type", "user")
                            intent.putExtra("entered-from-notification", enteredFromNotification)
                            startActivity(intent)
                            finish()
                        } else{
                            Toast.makeText(applicationContext, R.string.no_internet, Toast.LENGTH_LONG).show()
                            // Each offline attempt shows a toast and then waits 2000 ms plus 500
                            // ms in noInternetRunnable, so a retry comes about every 2.5 s until
                            // the network returns.
                            handler!!.postDelayed(noInternetRunnable, 2000)
                        }
                    }
                    // noInternetRunnable is assigned just below, still inside this same message,
                    // so it is set before delayedRunnable first runs 100 ms later.
                    handler!!.postDelayed(delayedRunnable, 100)
                    noInternetRunnable = Runnable {
                        handler!!.postDelayed(delayedRunnable, 500)
                    }
                }
            } else {
                // The fade-out runs on a view that is set GONE at once.
                welcomeLayout!!.startAnimation(AnimationUtils.loadAnimation(this, R.anim.fade_out_welcome))
                welcomeLayout!!.visibility = View.GONE
                playSplashVideo()
                requestLocationPermission()
                // Turned on before the first check so that later resumes repeat it.
                updateCheckEnabled = true
                checkForUpdate()
            }

        }, SPLASH_DELAY_MS.toLong())
    }

    /**
     * Login, Continue and Register each start their screen without finishing this one. The custom
     * Facebook button forwards to the SDK LoginButton.
     */
    override fun onClick(v: View) {

        var intentToStart: Intent
        if (v == buttonLogin) {
            intentToStart = Intent(applicationContext, LoginActivity::class.java)
            startActivity(intentToStart)
        }else if(v == textViewContinue){
            intentToStart = Intent(applicationContext, TabActivity::class.java)
            startActivity(intentToStart)
        }else if(v == textViewRegister){
            intentToStart = Intent(applicationContext, RegisterActivity::class.java)
            startActivity(intentToStart)
        } else if (v == buttonFb) {
            facebookLoginButton.performClick()
        }
    }

    fun setupFacebookLogin() {
        try {
            facebookLoginButton.registerCallback(
                callbackManager,
                object : FacebookCallback<LoginResult> {
                    // Cancelling the Facebook dialog has no effect, and the user stays on the
                    // welcome screen.
                    override fun onCancel() {

                    }

                    override fun onError(exception: FacebookException) {
                        Log.e("error", exception.message)
                        // Only this exact SDK message counts as offline. Any other error shows the
                        // generic login failure toast.
                        if (exception.message == "net::ERR_INTERNET_DISCONNECTED") {
                            Toast.makeText(
                                applicationContext,
                                R.string.no_internet,
                                Toast.LENGTH_LONG
                            )
                                .show()
                        } else {
                            Toast.makeText(
                                applicationContext,
                                R.string.login_failed,
                                Toast.LENGTH_LONG
                            )
                                .show()
                        }
                    }

                    override fun onSuccess(loginResult: LoginResult) {
                        com.facebook.AccessToken.getCurrentAccessToken()

                        com.facebook.Profile.getCurrentProfile()
                        // The Graph "me" request answers in this lambda. The label fg lets each
                        // branch leave early.
                        val request =
                            GraphRequest.newMeRequest(
                                loginResult.accessToken
                            ) fg@{ `object`, _ ->
                                // A failed profile request gives no object: sign-in failed.
                                if (`object` == null) {
                                    Toast.makeText(applicationContext, R.string.login_failed, Toast.LENGTH_LONG).show()
                                    return@fg
                                }
                                try {
                                    val fullName = `object`.getString("name")

                                    // Splits on any whitespace run and drops trailing empties.
                                    // "Ana Maria Lopez" gives first name "Ana" and last name
                                    // "Maria Lopez"; "Ana" gives an empty last name.
                                    val names = fullName.split(Regex("\\s+")).dropLastWhile { it.isEmpty() }.toTypedArray()
                                    val lastName = if (names.size > 1) {
                                        names.drop(1).joinToString(" ")
                                    } else ""

                                    // A missing email field becomes "", which the blank check
                                    // below sends to the email dialog.
                                    val email = if (`object`.has("email")) `object`.getString("email") else ""
                                    // ask for the address when Facebook did not share one
                                    if (email.isBlank()) {
                                        showEmailDialog(`object`, names[0], lastName)
                                        return@fg
                                    }

                                    // The loading dialog is non-cancelable and stays up until
                                    // onLoginResult dismisses it.
                                    loadingDialog = Dialog(this@WelcomeActivity)
                                    showLoadingDialog(loadingDialog!!)
                                    facebookId = `object`.getString("id").toLong()
                                    // Sends the provider name, the Facebook id, the device
                                    // registration id, the names, the email and a 500x500 Graph
                                    // picture URL for the profile image.
                                    welcomePresenter.loginWithFacebook(
                                        "facebook",
                                        `object`.getString("id"),
                                        getRegistrationId(this@WelcomeActivity),
                                        names[0],
                                        lastName,
                                        email,
                                        "https://graph.facebook.com/" + `object`.getString("id") + "/picture?width=500&height=500"
                                    )
                                } catch (e: JSONException) {
                                    e.printStackTrace()
                                }
                            }
                        // Limits the profile request to these fields, and the code above reads id,
                        // name and email from them.
                        val parameters = Bundle()
                        parameters.putString("fields", "id,name,email,gender,birthday")
                        request.parameters = parameters
                        request.executeAsync()
                    }
                })
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * On success it records analytics, replaces any stored user with the new one, signs out of the
     * Facebook SDK session and opens TabActivity. On failure it closes the loader, signs out and
     * shows the server errors.
     */
    override fun onLoginResult(loginResult: LoginResponseDataObject?) {
        try {
            if (loginResult!!.success) {
                setUserProperty(this, "ddw_is_social_user", "true")
                setUserProperty(this, "ddw_app_user_id", loginResult.data.userInfo.uId)
                logFacebookLogin(this, loginResult.data.userInfo.uId, facebookId)
                Toast.makeText(
                    applicationContext,
                    loginResult.data.msg.replace("\\[", "").replace("\\]", ""),
                    Toast.LENGTH_LONG                        //show login message
                )
                    .show()
                // clearUsers runs before saveUser, so only the newly signed-in user is stored.
                sessionManager!!.clearUsers()
                sessionManager!!.saveUser(loginResult.data.userInfo, loginResult.data.token)
                dismissDialog(loadingDialog!!)
                // The backend session in the database is what keeps the user signed in. The
                // Facebook SDK session is ended here.
                LoginManager.getInstance().logOut()
                startActivity(Intent(this, TabActivity::class.java))
                finish()
            } else {
                // The null check covers a result that arrives without a loader having been
                // created.
                if (loadingDialog != null) {
                    dismissDialog(loadingDialog!!)
                }
                LoginManager.getInstance().logOut()
                showErrors(loginResult.errors)
                Log.e("debug", "msg - " + loginResult.errors)
            }
        } catch (e: IllegalArgumentException) {
            e.printStackTrace()
        } catch (e: IllegalStateException) {
            e.printStackTrace()
        } catch (e: NullPointerException) {
            e.printStackTrace()
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }
    /**
     * Sends the installed versionName to the presenter, which replies through onAppUpdateResult.
     */
    fun checkForUpdate() {
        try {
            val pInfo = packageManager.getPackageInfo(packageName, 0)
            val versionName = pInfo.versionName
            if (updateDialog == null || !updateDialog!!.isShowing) {
                welcomePresenter.checkUpdate(versionName)
            }
        } catch (e: PackageManager.NameNotFoundException) {
            e.printStackTrace()
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Must run before initViews, whose setupFacebookLogin registers on this manager.
     */
    fun initCallbackManager() {
        try {
            callbackManager = CallbackManager.Factory.create()
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Attaches this activity as the presenter's view and opens the user database helper that the
     * splash check reads.
     */
    fun initPresenters() {
        welcomePresenter.attachView(this)
        sessionManager = UserDatabaseHelper(this)
    }

    /**
     * Results with null data are not forwarded, and neither are results with other request codes.
     */
    override fun onActivityResult(
        requestCode: Int,
        resultCode: Int,
        data: Intent?
    ) {
        super.onActivityResult(requestCode, resultCode, data)
        if (data != null) {
            if (requestCode == facebookRequestCode) {
                callbackManager.onActivityResult(requestCode, resultCode, data)
            }
        }
    }

    /**
     * Builds the update prompt on the shared dialog_logout layout: button16 updates and button17
     * cancels. Both buttons store "isUpdateMessageShown"="true".
     */
    override fun onAppUpdateResult(versionUpdateResult: AppUpdateDataObject?) {
        if (versionUpdateResult!!.success) {
            if (versionUpdateResult.data.hasNewUpdate) {
                val click = View.OnClickListener { v ->
                    if (v.id == R.id.button17) {
                        //no update, dismiss
                        updateDialog?.dismiss()
                        // commit writes the flag synchronously before the dialog's buttons act on
                        // anything further.
                        editor.putString("isUpdateMessageShown", "true")
                        editor.commit()
                    } else {
                        //do update
                        editor.putString("isUpdateMessageShown", "true")              //dont show popup again
                        editor.commit()
                        val intent = Intent(Intent.ACTION_VIEW)
                        intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
                        intent.data =
                            Uri.parse("market://details?id=" + this.getPackageName())
                        startActivity(intent)
                        updateDialog?.dismiss()
                    }
                }
                updateDialog = Dialog(this)
                updateDialog?.requestWindowFeature(Window.FEATURE_NO_TITLE)
                updateDialog?.setContentView(R.layout.dialog_logout)
                // The dialog cannot be cancelled with Back, so one of its two buttons must close
                // it.
                updateDialog?.setCancelable(false)
                val title = updateDialog?.findViewById(R.id.textView109) as TextView
                val message =
                    updateDialog?.findViewById(R.id.textView131) as TextView
                val positiveAct = updateDialog?.findViewById(R.id.button16) as Button
                val negativeAct = updateDialog?.findViewById(R.id.button17) as Button
                val loading = updateDialog?.findViewById(R.id.progressBar19) as ProgressBar
                // The layout's spinner is not used for this prompt.
                loading.visibility = View.INVISIBLE
                title.text = getString(R.string.update_now)
                message.text = versionUpdateResult.data.message
                negativeAct.setText(R.string.cancel)
                negativeAct.setOnClickListener(click)
                positiveAct.text = getString(R.string.update)
                positiveAct.setOnClickListener(click)
                // A forced update hides Cancel. Otherwise Cancel is set VISIBLE only while the
                // flag is still "false"; after that, the layout's own visibility for it stays.
                if (versionUpdateResult.data.forceUpdate) {
                    negativeAct.visibility = View.GONE
                } else {
                    if (preferences.getString("isUpdateMessageShown", "false") == "false") {
                        negativeAct.visibility = View.VISIBLE
                    }
                }
                updateDialog?.show()
            }
        }
    }

    /**
     * Expects initViews to have run, since these lateinit views are assigned there.
     */
    fun setupClickListeners() {
        buttonLogin.setOnClickListener(this)
        buttonFb.setOnClickListener(this)
        textViewContinue.setOnClickListener(this)
        textViewRegister.setOnClickListener(this)
    }

    /**
     * Looks up every view, tints the logos white, opens the version-update preferences and
     * registers the Facebook callback. callbackManager must already exist.
     */
    fun initViews() {
        welcomeLayout = findViewById(R.id.relativeLayout62)
        val bgWelcomeLoader: RelativeLayout = findViewById(R.id.relativeLayout63)
        val splashImageView: ImageView = findViewById(R.id.welcome_splash_logo_imageview)
        setupSupporterLogos()
        logoImageView = findViewById(R.id.welcome_logo_imageView)
        logoImageView!!.setColorFilter(ContextCompat.getColor(this, R.color.colorWhite), PorterDuff.Mode.SRC_IN)
        videoView = findViewById(R.id.videoView)
        // The shared listener sets the player to loop each time a video is prepared.
        videoView!!.setOnPreparedListener(LoopingPreparedListener)
        buttonLogin = findViewById(R.id.welcome_login_button)    //find login button in activity_welcome.xml by id
        buttonFb = findViewById(R.id.imageView12)
        textViewRegister = findViewById(R.id.welcome_register_label_textView)
        textViewContinue = findViewById(R.id.welcome_toolbar_continue_label)
        preferences = getSharedPreferences("VersionUpdatePref", Context.MODE_PRIVATE)    //initialize version update preferences
        editor = preferences.edit()
        facebookLoginButton = findViewById(R.id.imageView11)
        // Asks for email permission, but the profile may still come without one, which the email
        // dialog handles.
        facebookLoginButton.setReadPermissions("email")
        facebookLoginButton.setCompoundDrawablesWithIntrinsicBounds(R.mipmap.ic_facebook,0,0, 0)
        setupFacebookLogin()
    }

    /**
     * Collects an email when Facebook returned none, then makes the same login call as the direct
     * path, using the names already parsed.
     */
    fun showEmailDialog(jsonObject: JSONObject, stringFirstName: String, stringLastName: String) {
        emailDialog = Dialog(this)
        emailDialog!!.requestWindowFeature(Window.FEATURE_NO_TITLE)
        emailDialog!!.setContentView(R.layout.dialog_dtd_email_address)
        emailDialog!!.setCancelable(false)

        val continueButton = emailDialog!!.findViewById(R.id.dialog_dtd_email_continue_button) as Button
        val cancelButton = emailDialog!!.findViewById(R.id.dialog_dtd_email_cancel_button) as Button
        val emailEditText = emailDialog!!.findViewById(R.id.dialog_dtd_email_edittext) as EditText
        val dialogLabel = emailDialog?.findViewById(R.id.dialog_dtd_email_label) as TextView
        val subtitleTxt = emailDialog?.findViewById(R.id.textView131) as TextView
        val progressBar = emailDialog!!.findViewById(R.id.progressBar19) as ProgressBar

        progressBar.indeterminateDrawable.setColorFilter(
            ContextCompat.getColor(this, R.color.colorPrimary),
            PorterDuff.Mode.SRC_IN
        )

        progressBar.visibility = View.INVISIBLE
        // With Cancel hidden and the dialog non-cancelable, the user can leave only by entering an
        // accepted email.
        cancelButton.visibility = View.GONE

        subtitleTxt.text = getString(R.string.email_missing_sub_heading_text)
        dialogLabel.text = getString(R.string.email_missing_heading_text)

        continueButton.setOnClickListener label@{
            val matcher =
                Pattern.compile(".+@.+\\.[a-z]+").matcher(emailEditText.text.toString())
            if (emailEditText.length() == 0) {
                Toast.makeText(
                    this@WelcomeActivity,
                    getString(R.string.enter_email_address),
                    Toast.LENGTH_SHORT
                )
                    .show()
                return@label
            } else if (!matcher.matches()) {
                Toast.makeText(
                    this@WelcomeActivity,
                    getString(R.string.enter_valid_email_format),
                    Toast.LENGTH_SHORT
                ).show()
                return@label
            } else if (emailEditText.text.toString().contains(" ")) {
                Toast.makeText(
                    this@WelcomeActivity,
                    getString(R.string.remove_space_from_email_address),
                    Toast.LENGTH_SHORT
                ).show()
                return@label
            }
            // The email dialog closes and a new loading dialog takes over while the request runs.
            progressBar.visibility = View.VISIBLE
            emailDialog!!.dismiss()
            loadingDialog = Dialog(this@WelcomeActivity)
            showLoadingDialog(loadingDialog!!)
            facebookId = jsonObject.getString("id").toLong()
            welcomePresenter.loginWithFacebook(
                "facebook",
                jsonObject.getString("id"),
                getRegistrationId(this@WelcomeActivity),
                stringFirstName,
                stringLastName,
                emailEditText.text.toString(),
                "https://graph.facebook.com/" + jsonObject.getString("id") + "/picture?width=500&height=500"
            )
        }
        emailDialog!!.show()
    }
    
    /**
     * Builds an android.resource URI from the package name and the raw resource id.
     */
    @SuppressLint("ResourceType")
    fun playSplashVideo() {
        val path: String =
            "android.resource://" + this.packageName + "/" + R.raw.app_splash_vide0_new
        videoView!!.setVideoURI(Uri.parse(path))
        videoView!!.start()
    }

    /**
     * Lets the layout extend under the status bar, and makes the bar transparent on API 21 and
     * above.
     */
    fun makeStatusBarTransparent() {
        val window: Window = this.window
        val decorView: View = window.decorView
        decorView.systemUiVisibility = View.SYSTEM_UI_FLAG_LAYOUT_STABLE or
                View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
            window.statusBarColor = Color.TRANSPARENT
    }

    /**
     * Holds no state, so the single object can serve any VideoView.
     */
    object LoopingPreparedListener : MediaPlayer.OnPreparedListener {
        override fun onPrepared(mp: MediaPlayer) {
            mp.isLooping = true
        }
    }

    /**
     * Asks once on the welcome path, when fine location is not yet granted.
     */
    fun requestLocationPermission() {
        val permissionCheck: Int = ContextCompat.checkSelfPermission(
            this,
            Manifest.permission.ACCESS_FINE_LOCATION
        )

        // Only ACCESS_FINE_LOCATION is checked, but the whole AppConstants.INSTANCE.locationPermissions
        // set is requested, with request code 1.
        if (permissionCheck != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(this,
                                              AppConstants.INSTANCE.locationPermissions, 1)
        }
    }

    private fun dismissDialog(dialog: Dialog) {
        dialog.dismiss()
    }

    /**
     * requestWindowFeature must come before setContentView, which Android requires. The dialog
     * cannot be dismissed by the user.
     */
    private fun showLoadingDialog(dialog: Dialog) {
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        dialog.setContentView(R.layout.dialog_loading)
        dialog.setCancelable(false)
        dialog.show()
    }

    /**
     * Shows the three supporter logos from AppConstants, tinted white. Each opens WebViewActivity
     * with the supporter's url and name. With the shared one-second gate, a tap at 5000 ms blocks
     * a tap at 5600 ms and allows one at 6100 ms.
     */
    private fun setupSupporterLogos() {
        val supporter1 = AppConstants.Supporters.INSTANCE.firstSupporter
        val supporter2 = AppConstants.Supporters.INSTANCE.secondSupporter
        val supporter3 = AppConstants.Supporters.INSTANCE.thirdSupporter

        findViewById<ImageView>(R.id.supporter1Iv).setImageResource(supporter1.imageRes)
        findViewById<ImageView>(R.id.supporter2Iv).setImageResource(supporter2.imageRes)
        findViewById<ImageView>(R.id.supporter3Iv).setImageResource(supporter3.imageRes)

        findViewById<ImageView>(R.id.supporter1Iv).setColorFilter(ContextCompat.getColor(this, R.color.colorWhite), PorterDuff.Mode.SRC_IN)
        findViewById<ImageView>(R.id.supporter2Iv).setColorFilter(ContextCompat.getColor(this, R.color.colorWhite), PorterDuff.Mode.SRC_IN)
        findViewById<ImageView>(R.id.supporter3Iv).setColorFilter(ContextCompat.getColor(this, R.color.colorWhite), PorterDuff.Mode.SRC_IN)

        findViewById<ImageView>(R.id.supporter1Iv).setOnClickListener(View.OnClickListener {
            if (SystemClock.elapsedRealtime() - lastClickTime < 1000)
                return@OnClickListener
            lastClickTime = SystemClock.elapsedRealtime()

            val intent = Intent(applicationContext, WebViewActivity::class.java)
            intent.putExtra("detail_page_link", supporter1.url)
            intent.putExtra("company_name", supporter1.name)
            startActivity(intent)
        })

        findViewById<ImageView>(R.id.supporter2Iv).setOnClickListener(View.OnClickListener {
            if (SystemClock.elapsedRealtime() - lastClickTime < 1000)
                return@OnClickListener
            lastClickTime = SystemClock.elapsedRealtime()

            val intent = Intent(applicationContext, WebViewActivity::class.java)
            intent.putExtra("detail_page_link", supporter2.url)
            intent.putExtra("company_name", supporter2.name)
            startActivity(intent)
        })

        findViewById<ImageView>(R.id.supporter3Iv).setOnClickListener(View.OnClickListener {
            if (SystemClock.elapsedRealtime() - lastClickTime < 1000)
                return@OnClickListener
            lastClickTime = SystemClock.elapsedRealtime()

            val intent = Intent(applicationContext, WebViewActivity::class.java)
            intent.putExtra("detail_page_link", supporter3.url)
            intent.putExtra("company_name", supporter3.name)
            startActivity(intent)
        })
    }
}
