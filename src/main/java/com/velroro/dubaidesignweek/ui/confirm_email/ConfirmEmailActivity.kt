/*
 * Shows the registration-confirmation screen and sends the user to the login screen from three
 * places: the back key, the login button and the imageView14 image. Each route first calls
 * finishAffinity, which finishes this activity and the ones below it in the task that share its
 * affinity. It then starts LoginActivity with the extra "tag" set to "confirmEmail". onCreate also
 * lets content draw behind a transparent status bar and tints the logo white.
 */
package com.velroro.dubaidesignweek.ui.confirm_email

import android.app.Activity
import android.content.Intent
import android.graphics.Color
import android.graphics.PorterDuff
import android.os.Build
import android.os.Bundle
import android.view.View
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView

import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat

import com.velroro.dubaidesignweek.R
import com.velroro.dubaidesignweek.ui.login.LoginActivity

class ConfirmEmailActivity : Activity() {

    private lateinit var loginButton: Button
    private lateinit var logoImage: ImageView

    /**
     * Back does not return to the previous screen; it repeats the login button's route.
     */
    override fun onBackPressed() {
        ActivityCompat.finishAffinity(this)

        val intent = Intent(this, LoginActivity::class.java)
        intent.putExtra("tag", "confirmEmail")
        startActivity(intent)

        super.onBackPressed()

    }



    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContentView(R.layout.activity_register_confirmation)

        loginButton = findViewById(R.id.confirmation_email_login_button)
        logoImage = findViewById(R.id.imageView3)

        // SRC_IN keeps the logo's alpha shape but paints every visible pixel in colorWhite.
        logoImage.setColorFilter(ContextCompat.getColor(this, R.color.colorWhite), PorterDuff.Mode.SRC_IN)

        loginButton.setOnClickListener {
            ActivityCompat.finishAffinity(this)

            val intent = Intent(this, LoginActivity::class.java)
            intent.putExtra("tag", "confirmEmail")
            startActivity(intent)

        }
        // An exception from the window flags, view lookups or casts below is printed and ignored,
        // so the image click listener may not be set.
        try {
            // The two flags use different bits, so xor sets both, like or would, and lets content
            // sit under the status bar.
            window.decorView.systemUiVisibility =
                View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN xor View.SYSTEM_UI_FLAG_LAYOUT_STABLE
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                window.statusBarColor = Color.TRANSPARENT
            }

            val text1 = findViewById<View>(R.id.textView5) as TextView


            val text2 = findViewById<View>(R.id.textView16) as TextView

            (findViewById<View>(R.id.imageView14) as ImageView).setOnClickListener {
                ActivityCompat.finishAffinity(this)

                val intent = Intent(this, LoginActivity::class.java)
                intent.putExtra("tag", "confirmEmail")
                startActivity(intent)
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }

    }
}
