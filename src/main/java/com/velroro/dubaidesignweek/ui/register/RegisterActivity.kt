/*
 * Runs the email sign-up screen: it collects first name, last name, email and password, checks
 * them on the device in a fixed order, and passes valid input to a RegisterPresenter, which
 * answers through showRegisterResult. onCreate runs the setup steps in order: window style, view
 * binding, presenter attachment, click listeners, then the keyboard listener, which needs the
 * views bound earlier. showLoading and hideLoading surround each request, locking the fields and
 * the button while the progress bar spins. A global layout listener shows a keyboard spacer view
 * whenever the soft keyboard covers more than 15% of the screen.
 */
package com.velroro.dubaidesignweek.ui.register

import android.content.Intent
import android.graphics.Color
import android.graphics.PorterDuff
import android.graphics.Rect
import android.graphics.Typeface
import android.os.Build
import android.os.Bundle
import android.text.method.PasswordTransformationMethod
import android.view.View
import android.view.ViewTreeObserver
import android.view.inputmethod.InputMethodManager
import android.widget.CheckBox
import android.widget.EditText
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.RelativeLayout
import android.widget.TextView
import android.widget.Toast

import androidx.core.content.ContextCompat
import androidx.core.widget.NestedScrollView

import com.facebook.CallbackManager
import com.google.android.material.textfield.TextInputLayout
import com.velroro.dubaidesignweek.R
import com.velroro.dubaidesignweek.pojo.register.RegisterResponseDataObject
import com.velroro.dubaidesignweek.ui.base.BaseViewActivity
import com.velroro.dubaidesignweek.ui.confirm_email.ConfirmEmailActivity
import com.velroro.dubaidesignweek.ui.login.LoginActivity
import com.velroro.dubaidesignweek.ui.register.terms.TermsActivity

import app.common.getRegistrationId
import app.common.isNetworkConnected
import app.common.AnalyticsEventsKt.logEmailRegister
import app.database.UserDatabaseHelper

import java.util.HashMap
import java.util.regex.Pattern

/**
 * Serves as the RegisterView that the presenter calls back, and as the one click listener for four
 * views, which onClick tells apart by reference.
 */
class RegisterActivity : BaseViewActivity(), RegisterView, View.OnClickListener {
    private val presenter = RegisterPresenter()
    /**
     * Starts false to match the masked password field, and only a click on the visibility icon
     * flips it.
     */
    private var passwordVisible: Boolean = false


    companion object {
        private val LOG = LoginActivity::class.java.simpleName
        private val activityRequestCode = 0X000000FACE
        private val map = HashMap<String, String>()
    }

    private lateinit var callbackManager: CallbackManager
    private lateinit var termsTextView: TextView
    private lateinit var emailEditText: EditText
    private lateinit var createAccountTextView: TextView
    private lateinit var cancelTextView: TextView
    private lateinit var firstNameEditText: EditText
    private lateinit var lastNameEditText: EditText
    private lateinit var passwordLayout: TextInputLayout
    private lateinit var passwordEditText: EditText
    private lateinit var welcomeLayout: RelativeLayout
    private lateinit var termsCheckBox: CheckBox
    private lateinit var keyboardLayout: RelativeLayout
    private lateinit var scrollView: NestedScrollView
    private lateinit var progressBar: ProgressBar
    private lateinit var passwordVisibilityImageView: ImageView

    /**
     * Requires success, and on success data and data.msg, to be non-null because of the !!
     * operators. Every square bracket is removed from the server message, so "[Check your email]"
     * is shown as "Check your email".
     */
    override fun showRegisterResult(register: RegisterResponseDataObject) {
        if (register.success!!) {
            logEmailRegister(this, emailEditText.text.toString())
            val data = register.data!!
            val message = data.msg!!
            Toast.makeText(applicationContext, message.replace("\\[".toRegex(), "").replace("\\]".toRegex(), ""), Toast.LENGTH_LONG).show()
            hideLoading()
            // Finishes this activity and those below it in the task before the confirmation screen
            // starts, so Back from that screen does not return here.
            androidx.core.app.ActivityCompat.finishAffinity(this)
            startActivity(Intent(this, ConfirmEmailActivity::class.java))
        } else {
            hideLoading()
            val error = register.errors
            // The error content is passed to showErrors unchanged; the fields are unlocked first
            // so the user can correct them.
            showErrors(error)
        }
    }

    fun setupKeyboardListener() {

        // The listener stays registered for the activity's lifetime and runs on every layout pass,
        // so the spacer follows each keyboard show and hide.
        welcomeLayout.viewTreeObserver.addOnGlobalLayoutListener(object : ViewTreeObserver.OnGlobalLayoutListener {
            override fun onGlobalLayout() {

                val r = Rect()
                welcomeLayout.getWindowVisibleDisplayFrame(r)
                val screenHeight = welcomeLayout.getRootView().getHeight()

                // r.bottom is the position above soft keypad or device button.
                // if keypad is shown, the r.bottom is smaller than that before.
                val keypadHeight = screenHeight - r.bottom

                // Example: screen height 2000 px and r.bottom 1300 gives a keypad height of 700,
                // which is above 300 (15%), so the spacer is shown. A 120 px navigation bar alone
                // stays under 300 and hides it.
                if (keypadHeight > screenHeight * 0.15) { // 0.15 ratio is perhaps enough to determine keypad height.

                    keyboardLayout.visibility = View.VISIBLE
                } else {

                    keyboardLayout.visibility = View.GONE

                    // Posting defers the scroll until the current layout is done, so
                    // cancelTextView.top reflects the layout without the spacer.
                    scrollView.post(object : Runnable {
                        override fun run() {
                            scrollView.scrollTo(0, cancelTextView.top)
                        }
                    })

                }

            }
        })


    }


    /**
     * attachView must run before any click reaches presenter.register.
     */
    fun initPresenter() {
        presenter.attachView(this)
        UserDatabaseHelper(this)
    }


    fun setupClickListeners() {
        createAccountTextView.setOnClickListener(this)
        cancelTextView.setOnClickListener(this)
        termsTextView.setOnClickListener(this)
        passwordVisibilityImageView.setOnClickListener(this)

    }


    /**
     * Every lateinit view is assigned here, so this must run before setupClickListeners and
     * setupKeyboardListener.
     */
    fun bindViews() {

        firstNameEditText = findViewById(R.id.register_first_name_editText)
        lastNameEditText = findViewById(R.id.register_last_name_editText)
        emailEditText = findViewById(R.id.register_email_editText)
        passwordLayout = findViewById(R.id.input_layout_register_password_editText)
        passwordEditText = findViewById(R.id.register_password_editText)
        passwordVisibilityImageView = findViewById(R.id.register_password_visibility_imageview)
        createAccountTextView = findViewById(R.id.create_account_button)
        cancelTextView = findViewById(R.id.register_toolbar_cancel_label)
        termsCheckBox = findViewById(R.id.register_terms_checkBox)
        termsTextView = findViewById(R.id.register_terms2_textView)
        keyboardLayout = findViewById(R.id.keyboard_layout)
        scrollView = findViewById(R.id.register_scrollview)
        // The same asset typeface is applied to both the password field and its TextInputLayout
        // label; a missing asset throws, and onCreate's try block catches it.
        val typeFace = Typeface.createFromAsset(this.getAssets(), "fonts/Dubai-Medium.ttf")
        passwordEditText.setTypeface(typeFace)
        passwordLayout.setTypeface(typeFace)
        progressBar = findViewById(R.id.create_account_progress_bar)
        progressBar.visibility = View.GONE
        // SRC_IN keeps the spinner's shape and replaces its colour with colorPrimary.
        progressBar.getIndeterminateDrawable().setColorFilter(ContextCompat.getColor(applicationContext, R.color.colorPrimary),
                android.graphics.PorterDuff.Mode.SRC_IN)

        welcomeLayout = findViewById(R.id.register_relativeLayout)

    }

    /**
     * The flags let content draw under the status bar; statusBarColor is only set from API 21,
     * where it exists.
     */
    fun setupWindowStyle() {

        val window = this.window
        val decorView = window.decorView
        // Lay the content out behind the status bar.
        val uiOptions = View.SYSTEM_UI_FLAG_LAYOUT_STABLE or View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
        decorView.systemUiVisibility = uiOptions
        if (Build.VERSION.SDK_INT >= 21) {
            window.statusBarColor = Color.TRANSPARENT
        }

    }


    /**
     * The label is cleared so the spinner appears in place of the button text.
     */
    private fun showLoading() {

        firstNameEditText.isEnabled = false
        lastNameEditText.isEnabled = false
        emailEditText.isEnabled = false
        passwordEditText.isEnabled = false
        // The button label is emptied and the button disabled while the progress bar is visible.
        // hideLoading restores the label and the enabled state of the fields and the button.
        createAccountTextView.text = ""
        createAccountTextView.isEnabled = false
        progressBar.visibility = View.VISIBLE
    }

    private fun hideLoading() {

        firstNameEditText.isEnabled = true
        lastNameEditText.isEnabled = true
        emailEditText.isEnabled = true
        passwordEditText.isEnabled = true
        createAccountTextView.text = getString(R.string.create_account)
        createAccountTextView.isEnabled = true
        progressBar.visibility = View.GONE

    }


    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Results with no data or any other request code are ignored; only matching ones reach
        // callbackManager.
        if (data == null || requestCode != activityRequestCode) {
            return
        }
        callbackManager.onActivityResult(requestCode, resultCode, data)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_register)

        // An exception in one step skips the steps after it; it is printed and not rethrown, so
        // the screen stays open.
        try {
            setupWindowStyle()
            bindViews()
            initPresenter()
            setupClickListeners()
            setupKeyboardListener()
        } catch (e: Exception) {
            e.printStackTrace()
        }

    }

    override fun onClick(view: View?) {

        // Each failing branch assigns this once; the branch that sends the request returns, so the
        // toast below always has a value.
        val message: Int

        // Checks run in order (network, first name, last name, empty email, spaces, format,
        // password, terms), and only the first failure is shown.
        if (view === createAccountTextView) {
            if (!isNetworkConnected(this)) {
                message = R.string.no_internet
            } else if (firstNameEditText.length() == 0) {
                message = R.string.enter_first_name
            } else if (lastNameEditText.length() == 0) {
                message = R.string.enter_last_name

            } else {
                var p =
                        Pattern.compile(".+@.+\\.[a-z]+")
                val m = p.matcher(emailEditText.text.toString())
                if (emailEditText.length() == 0) {
                    message = R.string.enter_email_address
                } else if (emailEditText.text.toString().contains(" ")) {
                    message = R.string.remove_space_from_email_address
                } else if (!m.matches()) {

                    message = R.string.enter_valid_email_format
                } else if (passwordEditText.length() == 0) {
                    message = R.string.enter_password
                } else if (!termsCheckBox.isChecked) {
                    message = R.string.agree_terms_and_conditions
                } else {

                    showLoading()

                    val imm = getSystemService(INPUT_METHOD_SERVICE) as InputMethodManager
                    // Hides the soft keyboard so the spinner and later messages are not covered.
                    imm.hideSoftInputFromWindow(welcomeLayout.windowToken, 0)
                    val firstName = firstNameEditText.text.toString()
                    val lastName = lastNameEditText.text.toString()
                    val userEmail = emailEditText.text.toString()
                    val password = passwordEditText.text.toString()
                      val registrationId = getRegistrationId(this)
                    presenter.register(firstName,lastName, userEmail, password, registrationId)
                    // Returning here skips the validation toast; the result arrives later through
                    // showRegisterResult.
                    return

                }

            }
            Toast.makeText(this, getString(message), Toast.LENGTH_SHORT).show()

        } else if (view === cancelTextView) {

            finish()
        } else if (view === termsTextView) {

            startActivity(Intent(this, TermsActivity::class.java))

        } else if (view === passwordVisibilityImageView){
            // A null transformation shows the text in plain form, and PasswordTransformationMethod
            // masks it again. The icon is swapped at the same time so it matches the new state.
            if (passwordVisible){
                passwordVisibilityImageView.setImageResource(R.mipmap.ic_invisible_white)
                passwordVisible = false

                passwordEditText.transformationMethod = PasswordTransformationMethod()


            }else{

                passwordVisibilityImageView.setImageResource(R.mipmap.ic_visible_white)
                passwordVisible = true

                passwordEditText.transformationMethod = null

            }
        }



    }
}
