/*
 * Adds an app-update check to activities that extend this class, run each time one of them starts.
 * onStart dismisses any leftover dialog and records the activity's localClassName. Unless that
 * name is the welcome screen, it then calls checkForAppUpdate, which sends the installed
 * versionName and "Android" to the API asynchronously. When the response reports a new version,
 * the callback fills a reused layout as an update dialog. A forced update hides Cancel and always
 * shows the dialog; an optional one shows only until either button stores a flag in the
 * "VersionUpdatePref" preferences. onStop dismisses the dialog and clears the reference.
 */
package com.velroro.dubaidesignweek.ui.base

import android.app.Dialog
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.util.Log
import android.view.View
import android.view.Window
import android.widget.Button
import android.widget.ProgressBar
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import app.common.isNetworkConnected
import com.velroro.dubaidesignweek.R
import com.velroro.dubaidesignweek.api.ApiClient
import com.velroro.dubaidesignweek.pojo.version_update.AppUpdateDataObject
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

open class BaseActivity : AppCompatActivity() {

    /**
     * Holds the dialog made by the latest checkForAppUpdate call; dismissDialog sets it back to
     * null.
     */
    private var dialog: Dialog? = null
    /**
     * Set in onStart before checkForAppUpdate runs, so the response callback can read which
     * activity started the check.
     */
    private var currentClassName: String = ""

    fun checkForAppUpdate() {
        // A new Dialog is created on every check, replacing the reference that onStart has just
        // dismissed and cleared.
        dialog = Dialog(this)
        try {
            val packageInfo = packageManager.getPackageInfo(this@BaseActivity.packageName, 0)
            val version = packageInfo.versionName

            if (isNetworkConnected(this)) {

                val versionPref = getSharedPreferences("VersionUpdatePref", Context.MODE_PRIVATE)
                val editor = versionPref.edit()

                // The call is enqueued, so the callback runs later, possibly after this activity
                // has stopped.
                val call = ApiClient.instance.api.checkForNewVersionUpdate(version, "Android")
                call.enqueue(object : Callback<AppUpdateDataObject> {
                    override fun onResponse(call: Call<AppUpdateDataObject>?, response: Response<AppUpdateDataObject>?) {
                        if (response != null) {
                            try {
                                if (response.isSuccessful) {
                                    val appUpdate = response.body()
                                    // localClassName is relative to the app package, so the
                                    // welcome activity reports exactly
                                    // "ui.welcome.WelcomeActivity".
                                    if (currentClassName != "ui.welcome.WelcomeActivity") {
                                        // If the body, its data or the flag is null, the !! throws
                                        // and the catch below absorbs it, so no dialog appears.
                                        if (appUpdate?.data?.getHasNewUpdate()!!) {
                                            dialog?.requestWindowFeature(Window.FEATURE_NO_TITLE)
                                            dialog?.setContentView(R.layout.dialog_logout)
                                            dialog?.setCancelable(false)
                                            // The ids belong to the dialog_logout layout set just
                                            // above, so setContentView must run before these
                                            // lookups.
                                            val tvTitle = dialog?.findViewById<View>(R.id.textView109) as TextView
                                            val tvMsg = dialog?.findViewById<View>(R.id.textView131) as TextView
                                            val btnUpdate = dialog?.findViewById<View>(R.id.button16) as Button
                                            val btnCancel = dialog?.findViewById<View>(R.id.button17) as Button
                                            val pBar = dialog?.findViewById<View>(R.id.progressBar19) as ProgressBar
                                            pBar.setVisibility(ProgressBar.INVISIBLE)
                                            tvTitle.setText(getString(R.string.update_now))
                                            tvMsg.setText(appUpdate?.data!!.getMessage())
                                            btnCancel.setText(R.string.cancel)
                                            btnCancel.setOnClickListener(object : View.OnClickListener {
                                                override fun onClick(v: View?) {
                                                    dialog?.dismiss()
                                                    // The flag is stored as the string "true", not a
                                                    // boolean, to match the string read in the
                                                    // optional-update branch.
                                                    editor.putString("isUpdateMessageShown", "true")
                                                    editor.commit()
                                                }
                                            })
                                            btnUpdate.setText(getString(R.string.update))
                                            btnUpdate.setOnClickListener(object : View.OnClickListener {
                                                override fun onClick(v: View) {
                                                    editor.putString("isUpdateMessageShown", "true")
                                                    editor.commit()
                                                    val intent = Intent(Intent.ACTION_VIEW)
                                                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                                                    // A market: URI with this app's own package id opens
                                                    // the store listing for it.
                                                    intent.data = Uri.parse("market://details?id=" + this@BaseActivity.packageName)
                                                    startActivity(intent)
                                                    dialog?.dismiss()
                                                }
                                            })
                                            // With a forced update, Cancel is hidden and the
                                            // dialog is not cancelable, so the user can only go to
                                            // the store. The stored flag is ignored in this case.
                                            if (appUpdate?.data!!.getForceUpdate()!!) {
                                                btnCancel.setVisibility(View.GONE)
                                                dialog?.show()
                                            } else {
                                                // The default "false" means an optional update shows
                                                // until the user presses either button once. After
                                                // that the flag stays "true", and later optional
                                                // updates never show again.
                                                val isUpdateMessageShown = versionPref.getString("isUpdateMessageShown", "false")
                                                if (isUpdateMessageShown == "false") {
                                                    btnCancel.setVisibility(View.VISIBLE)
                                                    dialog?.show()
                                                }
                                            }
                                        }
                                    }
                                } else {
                                    val error = response.body()!!.getErrors()!![0]
                                }
                            } catch (e: Exception) {
                                e.printStackTrace()
                            }
                        }
                    }

                    override fun onFailure(call: Call<AppUpdateDataObject>?, t: Throwable?) {

                        val message = t?.message
                    }
                })
            }
        } catch (e: PackageManager.NameNotFoundException) {
            e.printStackTrace()

        } catch (e: Exception) {
            e.printStackTrace()

        }
    }

    /**
     * Clearing the field after dismissing means a second call does nothing.
     */
    fun dismissDialog() {
        if (dialog != null) {
            dialog?.dismiss()
            dialog = null
        }
    }

    override fun onStart() {
        super.onStart()
        Log.e("application", localClassName + " enters foreground")

        // Code for showing app update popup when app starts
        dismissDialog()
        currentClassName = this.localClassName
        // For example, a subclass at ui.home.HomeActivity passes this test and checks for updates,
        // while the welcome activity skips the network call entirely.
        if(currentClassName != "ui.welcome.WelcomeActivity"){
            checkForAppUpdate()
           }


    }

    override fun onStop() {
        super.onStop()
        // Dismissing here keeps the dialog from being left attached to a window that is no longer
        // visible. The next onStart then builds a fresh one.
        Log.e("application", localClassName + " enters background")

        // Code for hiding app update dialog when app goes to background
        dismissDialog()
    }
}
