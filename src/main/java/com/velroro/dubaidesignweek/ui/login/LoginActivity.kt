/*
 * Runs the email login screen, which checks the typed email and password and hands them to a
 * presenter. When a login succeeds, it stores the user, plays the button's success animation and
 * then a circular reveal that opens the tab screen. The same screen switches in place into a
 * forgot-password mode by animating the logo, label and input rows, and the login button then
 * sends a reset request instead. The current mode is held only in view state: whether the
 * forgot-email row is visible, and whether the register text reads as a return-to-login link. The
 * presenter reports back through onLoginSuccess, onForgotPasswordSuccess and onRequestComplete.
 */
package com.velroro.dubaidesignweek.ui.login

import android.animation.Animator
import android.app.Dialog
import android.content.Context
import android.content.Intent
import android.content.SharedPreferences
import android.graphics.Color
import android.graphics.PorterDuff
import android.graphics.Rect
import android.graphics.Typeface
import android.os.Build
import android.os.Bundle
import android.text.method.PasswordTransformationMethod
import android.util.Log
import android.view.View
import android.view.ViewAnimationUtils
import android.view.Window
import android.view.animation.AccelerateInterpolator
import android.view.animation.Animation
import android.view.animation.AnimationUtils
import android.widget.Button
import android.widget.EditText
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import android.widget.Toast
import androidx.core.content.ContextCompat
import app.database.UserDatabaseHelper
import app.common.AnalyticsEventsKt.logEmailLogin
import app.common.AnalyticsEventsKt.setUserProperty
import app.common.isNetworkConnected
import com.facebook.CallbackManager
import com.google.android.material.textfield.TextInputLayout
import com.velroro.dubaidesignweek.R
import com.velroro.dubaidesignweek.pojo.login.LoginResponseDataObject
import com.velroro.dubaidesignweek.ui.base.BaseViewActivity
import com.velroro.dubaidesignweek.ui.bottom_tab.TabActivity
import com.velroro.dubaidesignweek.ui.register.RegisterActivity
import com.velroro.dubaidesignweek.utils.extras.LoadingButton
import java.util.regex.Pattern

/**
 * Serves as the LoginView the presenter calls back into and as the single click listener for every
 * clickable view on the screen; onClick picks its branch by comparing the clicked view to each
 * field.
 */
class LoginActivity : BaseViewActivity(), LoginView, View.OnClickListener {
    private lateinit var registerTextView: TextView
    private lateinit var forgotPasswordLabelLayout: RelativeLayout
    private lateinit var loginLogoImageView: ImageView
    private lateinit var passwordRelativeLayout: RelativeLayout
    private lateinit var emailRelativeLayout: RelativeLayout
    private lateinit var cancelTextView: TextView
    private lateinit var passwordVisibilityImageView: ImageView
    private lateinit var signUpLabel: TextView
    private lateinit var callbackManager: CallbackManager
    private lateinit var loginButton: LoadingButton
    /**
     * Set once in initSessionHelper and dereferenced with !! when a login succeeds, so that step
     * must have run before any login response arrives.
     */
    private var userSession: UserDatabaseHelper? = null
    /**
     * Only activity results carrying this request code and non-null data are forwarded to
     * callbackManager.
     */
    private val requestCode = 64206
    /**
     * Sent as the platform argument of every login request.
     */
    private val platform = "android"
    /**
     * Revealed by the circular reveal after a successful login; it is made visible only just
     * before that animation starts.
     */
    private var animateView: View? = null
    private var fadeOutAnimation: Animation? = null
    private var slideUpLogoAnimation: Animation? = null
    private var slideDownLogoAnimation: Animation? = null
    private var slideDownForgotLabelAnimation: Animation? = null
    private var slideUpForgotLabelAnimation: Animation? = null
    private var slideUpEmailAnimation: Animation? = null
    private var slideDownEmailAnimation: Animation? = null
    /**
     * Starts false, matching the masked password field, and is flipped each time the visibility
     * icon is tapped.
     */
    private var passwordVisible = false
    /**
     * Shown or hidden by the global layout listener whenever the soft keyboard appears to open or
     * close.
     */
    private lateinit var keyboardLayout: View
    /**
     * Created with the activity but attached to this view only in setClickListeners.
     */
    private val loginPresenter: LoginPresenter = LoginPresenter()
    private lateinit var emailEditText: EditText
    private lateinit var passwordInputLayout: TextInputLayout
    private lateinit var passwordEditText: EditText
    private lateinit var forgotEmailEditText: EditText
    private lateinit var forgotEmailRelativeLayout: RelativeLayout
    private lateinit var forgotPasswordTextView: TextView

    /**
     * Step order matters: bindViews fills the lateinit views and loads the animations that
     * setClickListeners and setupAnimationListeners use. If any step throws, the exception is
     * printed and the steps after it are skipped.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContentView(R.layout.activity_login)

        try {
            hideSystemUi()
            initCallbackManager()
            bindViews()
            initSessionHelper()
            setClickListeners()
            setupAnimationListeners()
        } catch (e: Exception) {
            e.printStackTrace()
        }

    }

    /**
     * Called when a login request starts; both response handlers call enableInputs to undo it.
     */
    private fun disableInputs() {
        emailEditText.isEnabled = false
        passwordEditText.isEnabled = false
        forgotEmailEditText.isEnabled = false
    }

    private fun enableInputs() {
        emailEditText.isEnabled = true
        passwordEditText.isEnabled = true
        forgotEmailEditText.isEnabled = true
    }

    private fun initSessionHelper() {
        userSession = UserDatabaseHelper(this)
    }

    /**
     * Loads every view and animation the screen uses; the slide animations loaded here are the
     * ones setupAnimationListeners later attaches end listeners to.
     */
    private fun bindViews() {
        emailEditText = findViewById(R.id.login_email_edittext)
        passwordInputLayout = findViewById(R.id.login_layout_password)
        passwordEditText = findViewById(R.id.login_password_edittext)
        forgotEmailEditText = findViewById(R.id.login_forgot_email_edittext)
        forgotEmailRelativeLayout = findViewById(R.id.login_forgot_email_relativelayout)
        forgotPasswordTextView = findViewById(R.id.login_forgotpassword_label_textView)
        registerTextView = findViewById(R.id.login_register_textView)
        forgotPasswordLabelLayout = findViewById(R.id.login_forgotpassword_label_relativelayout)
        loginLogoImageView = findViewById(R.id.login_logo_imageView)
        // SRC_IN keeps the logo's alpha shape but replaces every visible pixel with white.
        loginLogoImageView.setColorFilter(
                ContextCompat.getColor(this, R.color.colorWhite),
                PorterDuff.Mode.SRC_IN
        )

        passwordRelativeLayout = findViewById(R.id.login_password_relativelayout)
        emailRelativeLayout = findViewById(R.id.login_email_relativelayout)
        passwordVisibilityImageView = findViewById(R.id.login_password_visibility_imageview)
        signUpLabel = findViewById(R.id.login_sign_up_label)

        fadeOutAnimation = AnimationUtils.loadAnimation(this, R.anim.fade_out)
        slideUpLogoAnimation = AnimationUtils.loadAnimation(this, R.anim.slide_up_logo)
        slideDownLogoAnimation = AnimationUtils.loadAnimation(this, R.anim.slide_down_logo)
        slideDownForgotLabelAnimation =
                AnimationUtils.loadAnimation(this, R.anim.slide_down_forgot_label)
        slideUpForgotLabelAnimation =
                AnimationUtils.loadAnimation(this, R.anim.slide_up_forgot_label)
        slideDownEmailAnimation = AnimationUtils.loadAnimation(this, R.anim.slide_down_email)
        slideUpEmailAnimation = AnimationUtils.loadAnimation(this, R.anim.slide_up_email)
        cancelTextView = findViewById(R.id.login_toolbar_cancel_label)
        animateView = findViewById(R.id.animate_view)
        loginButton = findViewById(R.id.login_button)
        loginButton.setResetAfterFailed(true)
        // This listener is set again with a different one whenever a login or reset request
        // succeeds.
        loginButton.setAnimationEndListener(SuccessAnimationListener())
        keyboardLayout = findViewById(R.id.keyboard_layout)

        // Typeface.createFromAsset throws if the asset is missing, which the try block in onCreate
        // then catches.
        val mediumFont = Typeface.createFromAsset(getAssets(), "fonts/Dubai-Medium.ttf")
        val boldFont = Typeface.createFromAsset(getAssets(), "fonts/Dubai-Bold.ttf")

        passwordEditText.typeface = mediumFont
        passwordInputLayout.typeface = mediumFont

        loginButton.setTypeface(mediumFont)
    }

    /**
     * Shows any message in a non-cancelable dialog, so only its Close button dismisses it; the
     * forgot-password flow also uses it to show the server's success message.
     */
    private fun showErrorDialog(message: String) {
        var dialog = Dialog(this);

        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);


        dialog.setContentView(R.layout.dialog_error)
        dialog.setCancelable(false)
        var labelText = dialog.findViewById(R.id.textView131) as TextView
        var button = dialog.findViewById(R.id.login_button) as Button
        labelText.text = message
        button.text = "Close"

        button.setOnClickListener(DismissClickListener(dialog))

        dialog.show()
    }

    /**
     * Keeps a reference to the dialog so the Close button can dismiss that same instance.
     */
    private class DismissClickListener(private val dialog: Dialog) : View.OnClickListener {
        override fun onClick(view: View) {
            dialog.dismiss()
        }
    }

    /**
     * Centres the reveal on the button using its layout bounds; for left 100 and right 500, x is
     * 300. The end radius is 1.2 times the screen height so the circle grows past every edge.
     */
    private fun playCircularRevealAndOpenTabs() {
        val x: Int = (loginButton.left + loginButton.right) / 2
        val y: Int = (loginButton.top + loginButton.bottom) / 2
        val startRadius = 0
        val circularRevealAnim = ViewAnimationUtils.createCircularReveal(animateView, x, y, startRadius.toFloat(), (resources.displayMetrics.heightPixels * 1.2f))

        circularRevealAnim.duration = 400
        circularRevealAnim.interpolator = AccelerateInterpolator()
        // Made visible before the animation starts so the reveal has something to draw.
        animateView!!.visibility = View.VISIBLE
        circularRevealAnim.start()
        circularRevealAnim.addListener(object : Animator.AnimatorListener {
            override fun onAnimationRepeat(animation: Animator) {

            }

            override fun onAnimationEnd(animation: Animator) {
                // finishAffinity closes this activity and the ones below it in the task, so
                // pressing back from the tab screen does not return to login. The zero transition
                // lets the revealed view lead straight into the tab screen.
                androidx.core.app.ActivityCompat.finishAffinity(this@LoginActivity)
                val intent = Intent(this@LoginActivity, TabActivity::class.java)
                startActivity(intent)
                overridePendingTransition(0, 0)
                finish()
                loginButton.resetButton()
            }

            override fun onAnimationCancel(animation: Animator) {

            }

            override fun onAnimationStart(animation: Animator) {

            }
        })
    }

    /**
     * Decides the keyboard is open when the visible frame is shorter than the root view by more
     * than 15 percent. For example, with a root height of 2000 and a visible bottom of 1200, the
     * difference is 800, which exceeds 300, so keyboardLayout is shown.
     */
    fun setupAnimationListeners() {

        val activityRootView = findViewById<View>(R.id.login_coordinatorlayout)
        activityRootView.viewTreeObserver.addOnGlobalLayoutListener {
            val r = Rect()
            //r will be populated with the coordinates of the area of the view that is still visible.
            activityRootView.getWindowVisibleDisplayFrame(r)

            val heightDiff = activityRootView.rootView.height - r.bottom
            keyboardLayout.visibility =
                    if (heightDiff > (activityRootView.rootView.height * .15)) View.VISIBLE else View.GONE
        }

        // The forgot-password branch hides the password row at once; returning to login shows it
        // again only after the email row has finished sliding up.
        slideUpEmailAnimation!!.setAnimationListener(object : Animation.AnimationListener {
            override fun onAnimationRepeat(animation: Animation) {}
            override fun onAnimationStart(animation: Animation) {}
            override fun onAnimationEnd(animation: Animation) {
                passwordRelativeLayout.visibility = View.VISIBLE
            }
        })

        // Swapping the rows here makes forgotEmailRelativeLayout visible, and onClick reads that
        // visibility to send the login button's taps to the reset path.
        slideDownEmailAnimation!!.setAnimationListener(object : Animation.AnimationListener {
            override fun onAnimationRepeat(animation: Animation) {}
            override fun onAnimationStart(animation: Animation) {}
            override fun onAnimationEnd(animation: Animation) {
                emailRelativeLayout.visibility = View.INVISIBLE
                forgotEmailRelativeLayout.visibility = View.VISIBLE
            }
        })

    }

    /**
     * Reads the registration id stored under "regId" and returns an empty string when none is
     * saved, so the login call always gets a non-null value.
     */
    fun getFirebaseRegId(): String {
        val sp: SharedPreferences =
                getSharedPreferences("ah_firebase", Context.MODE_PRIVATE)
        return sp.getString("regId", null).orEmpty()
    }

    /**
     * Installed as the button's first end listener; both branches of its when do nothing.
     */
    class SuccessAnimationListener : LoadingButton.AnimationEndListener {
        public override fun onAnimationEnd(animationType: LoadingButton.AnimationType) {
            when (animationType) {
                LoadingButton.AnimationType.SUCCESSFUL -> {
                }
                else -> {
                }
            }
        }
    }

    fun initCallbackManager() {
        callbackManager = CallbackManager.Factory.create()
    }

    /**
     * The presenter is attached here, before the listeners, so its callbacks have a view to reach
     * once a click sends a request.
     */
    fun setClickListeners() {
        loginPresenter.attachView(this)
        cancelTextView.setOnClickListener(this)
        loginButton.setOnClickListener(this)
        forgotPasswordTextView.setOnClickListener(this)
        registerTextView.setOnClickListener(this)
        passwordVisibilityImageView.setOnClickListener(this)
    }

    /**
     * Lets the layout draw under the status bar. The transparent colour is set only on API 21 and
     * above, because statusBarColor does not exist earlier.
     */
    fun hideSystemUi() {
        val decorView = window.decorView
        decorView.systemUiVisibility = View.SYSTEM_UI_FLAG_LAYOUT_STABLE or View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            window.statusBarColor = Color.TRANSPARENT
        }
    }

    /**
     * On success it records analytics properties, logs the email login, replaces the stored user
     * and token, and plays the success animation, whose end starts the reveal into the tab screen.
     * On failure it re-enables the inputs, stops the spinner and shows the server errors. Any
     * exception, including those from the !! dereferences of a null response or missing data, is
     * only printed.
     */
    override fun onLoginSuccess(login_response: LoginResponseDataObject?) {
        try {
            if (login_response!!.getSuccess()!!) {
                //Save the user info
                val user = login_response.getData()!!.getUserInfo()

                setUserProperty(this, "ddw_is_social_user", "false")
                setUserProperty(
                        this, "ddw_app_user_id",
                        user.getUId()
                )


                logEmailLogin(
                        this,
                        login_response.getData()!!.getUserInfo()!!.getUId(),
                        login_response.getData()!!.getUserInfo()!!.getEmail()
                )
                // Stored users are cleared before saving, so the saved record belongs to the
                // account that just logged in.
                userSession!!.clearUsers()
                userSession!!.saveUser(
                        login_response.getData()!!.getUserInfo(),
                        login_response.getData()!!.getToken()
                )
                enableInputs()
                loginButton.startSuccessAnimation()
                // Set after the success animation starts; when that animation ends, the circular
                // reveal plays and opens the tab screen.
                loginButton.setAnimationEndListener(object : LoadingButton.AnimationEndListener {
                    override fun onAnimationEnd(animationType: LoadingButton.AnimationType) {
                        playCircularRevealAndOpenTabs()
                    }
                })

            } else {
                enableInputs()
                loginButton.stopLoading()
                val responseError = login_response.getErrors()
                showErrors(responseError)
                Log.e("debug", "error - ${login_response.getErrors()}")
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

    override fun onRequestComplete() {
        loginButton.stopLoading()
    }

    /**
     * Forwards to callbackManager only when data is non-null and the request code matches the
     * field, not the parameter it shadows.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)

        if (data != null) {
            if (requestCode == this.requestCode) {
                callbackManager.onActivityResult(requestCode, resultCode, data)
            }
        }
    }

    /**
     * The loop runs at most once, because every branch ends in break or return. The loop only
     * gives the branches a break target.
     */
    override fun onClick(view: View) {
        while (true) {
            when (view) {
                cancelTextView -> {
                    finish()
                    break
                }
                loginButton -> {
                    // When offline, only the no-internet toast is shown. Otherwise the checks run
                    // in order and the first one that fails supplies the toast message; a fully
                    // valid form starts a request and returns before the toast.
                    val errorMessage: String = if (isNetworkConnected(this@LoginActivity)) {
                        val emailValidation =
                                Pattern.compile(".+@.+\\.[a-z]+").matcher(emailEditText.text.toString())
                        val forgotEmailValidation =
                                Pattern.compile(".+@.+\\.[a-z]+").matcher(
                                        forgotEmailEditText.text.toString()
                                )
                        if (forgotEmailRelativeLayout.visibility == View.VISIBLE) {
                            when {
                                forgotEmailEditText.length() == 0 -> getString(R.string.enter_email_address)
                                !forgotEmailValidation.matches() -> getString(R.string.enter_valid_email_format)
                                forgotEmailEditText.text.toString().contains(" ") -> getString(R.string.remove_space_from_email_address)
                                else -> {
                                    loginButton.startLoading()
                                    // Only the forgot-email field is disabled on this path;
                                    // onForgotPasswordSuccess re-enables all inputs.
                                    forgotEmailEditText.isEnabled = false
                                    loginPresenter.forgotPassword(
                                            forgotEmailEditText.text.toString()
                                    )
                                    return
                                }
                            }
                        } else {
                            when {
                                emailEditText.length() == 0 -> getString(R.string.enter_email_address)
                                !emailValidation.matches() -> getString(R.string.enter_valid_email_format)
                                emailEditText.text.toString().contains(" ") -> getString(R.string.remove_space_from_email_address)
                                passwordEditText.length() == 0 -> getString(R.string.enter_password)
                                else -> {
                                    loginButton.startLoading()
                                    // Disabled until a response arrives so the submitted values
                                    // cannot change while the request is in flight.
                                    disableInputs()
                                    loginPresenter.loginUser(
                                            emailEditText.text.toString(),
                                            passwordEditText.text.toString(),
                                            platform,
                                            getFirebaseRegId()
                                    )
                                    return
                                }
                            }
                        }
                    } else
                        getString(R.string.no_internet)
                    Toast.makeText(this@LoginActivity, errorMessage, Toast.LENGTH_SHORT).show()
                    break
                }
                // Enters forgot-password mode. The password row hides at once, while the
                // forgot-email row appears only when the email slide-down ends. The button and
                // register text are relabelled so the next taps send a reset and return to login.
                forgotPasswordTextView -> {
                    forgotPasswordLabelLayout.startAnimation(slideDownForgotLabelAnimation)
                    loginLogoImageView.startAnimation(slideUpLogoAnimation)
                    passwordRelativeLayout.visibility = View.INVISIBLE
                    emailRelativeLayout.startAnimation(slideDownEmailAnimation)
                    loginButton.text = resources.getString(R.string.send_email)
                    registerTextView.text = resources.getString(R.string.return_to_login)
                    forgotPasswordLabelLayout.visibility = View.VISIBLE
                    signUpLabel.visibility = View.GONE
                    break
                }
                registerTextView -> {
                    // The register text doubles as the return-to-login link, and its current text,
                    // compared with the string resource, decides which action runs.
                    if (registerTextView.text == resources.getString(R.string.return_to_login)) {
                        forgotPasswordLabelLayout.startAnimation(slideUpForgotLabelAnimation)
                        loginLogoImageView.startAnimation(slideDownLogoAnimation)
                        forgotPasswordLabelLayout.startAnimation(fadeOutAnimation)
                        emailRelativeLayout.visibility = View.VISIBLE
                        // The forgot-email row is hidden at once, which sends the next login
                        // button tap back down the login path.
                        forgotEmailRelativeLayout.visibility = View.INVISIBLE
                        emailRelativeLayout.startAnimation(slideUpEmailAnimation)
                        loginButton.text = resources.getString(R.string.login)
                        registerTextView.text =
                                resources.getString(R.string.register_here_with_your_email_address)
                        signUpLabel.visibility = View.VISIBLE
                    } else
                        startActivity(Intent(this@LoginActivity, RegisterActivity::class.java))
                    break
                }
                passwordVisibilityImageView -> {
                    // A null transformation method shows the password as plain text, and a new
                    // PasswordTransformationMethod masks it again.
                    if (passwordVisible) {
                        passwordVisibilityImageView.setImageResource(R.mipmap.ic_invisible_white)
                        passwordVisible = false
                        passwordEditText.transformationMethod = PasswordTransformationMethod()
                    } else {
                        passwordVisibilityImageView.setImageResource(R.mipmap.ic_visible_white)
                        passwordVisible = true
                        passwordEditText.transformationMethod = null
                    }
                    break
                }
                else -> break
            }
        }
    }

    /**
     * On success, the server message appears in the dialog, the inputs are re-enabled, and the
     * button plays its success animation, then resets so another reset email can be sent. On
     * failure, the inputs are re-enabled and the errors shown. This handler has no try block, so a
     * null response or a null success flag throws.
     */
    override fun onForgotPasswordSuccess(forgot_password_response: LoginResponseDataObject?) {
        if (forgot_password_response!!.getSuccess()!!) {
            val message = forgot_password_response.getData()!!.getMsg()
            showErrorDialog(message)
            enableInputs()
            loginButton.startSuccessAnimation()
            loginButton.setAnimationEndListener(object : LoadingButton.AnimationEndListener {
                override fun onAnimationEnd(animationType: LoadingButton.AnimationType) {
                    loginButton.resetButton()
                }
            })
        } else {
            enableInputs()
            loginButton.stopLoading()
            val responseError = forgot_password_response.getErrors()
            showErrors(responseError)
        }
    }
}
