/*
 * Shows the signed-in user's profile, edits name, phone with dial code, email, password, avatar
 * and interest tags, and logs the user out. On view creation it finds its views, attaches itself
 * to ProfilePresenter, paints the cached avatar and asks the presenter for the profile, which
 * returns through onProfileLoaded, onLogout and onLogoutAll. The texts of editButton (edit or
 * done) and toolbarBack (cancel or my profile) hold the screen's mode, and most handlers branch by
 * comparing them with string resources. A picked avatar passes from camera or album through a
 * square crop into imagePath, avatarBitmap and avatarFile, which updateProfile uploads with the
 * fields.
 */
package app.profile

import android.Manifest
import android.annotation.SuppressLint
import android.app.Activity
import android.app.Dialog
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Color
import android.graphics.Matrix
import android.graphics.PorterDuff
import android.graphics.Typeface
import android.graphics.drawable.ColorDrawable
import android.media.ExifInterface
import android.net.Uri
import android.os.Bundle
import android.os.SystemClock
import android.os.Vibrator
import android.text.Editable
import android.text.TextWatcher
import android.text.method.PasswordTransformationMethod
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.view.animation.Animation
import android.view.animation.AnimationUtils
import android.view.inputmethod.InputMethodManager
import android.widget.Button
import android.widget.EditText
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.RelativeLayout
import android.widget.TextView
import android.widget.Toast

import androidx.core.content.ContextCompat
import androidx.core.widget.NestedScrollView

import app.database.UserDatabaseHelper
import app.more.MoreFragment
import app.common.AppConstants
import ui.callbacks.OnCompleteListener
import ui.callbacks.OnSlotSelectedListener
import app.common.getRegistrationId
import app.common.isNetworkConnected
import app.common.AnalyticsEventsKt.logUserLogout
import lorlatra.dialog.LorlaTraDialogManager
import app.country.picker.Country
import app.country.picker.CountryPicker
import app.country.picker.OnCountrySelectedListener

import com.bumptech.glide.Glide
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions
import com.cunoraz.gifview.library.GifView
import com.darsh.multipleimageselect.activities.AlbumSelectActivity
import com.darsh.multipleimageselect.helpers.Constants
import com.darsh.multipleimageselect.models.Image
import com.desmond.squarecamera.CameraActivity
import com.facebook.FacebookSdk
import com.facebook.login.LoginManager
import com.google.i18n.phonenumbers.NumberParseException
import com.google.i18n.phonenumbers.PhoneNumberUtil
import com.mikhaellopez.circularimageview.CircularImageView
import com.velroro.dubaidesignweek.R
import com.velroro.dubaidesignweek.pojo.login.LogoutResponseDataObject
import com.velroro.dubaidesignweek.pojo.login.LogoutAllResponseDataObject
import com.velroro.dubaidesignweek.pojo.user.UserProfileResponseDataObject
import com.velroro.dubaidesignweek.ui.base.BaseFragment
import com.velroro.dubaidesignweek.ui.login.LoginActivity
import com.velroro.dubaidesignweek.ui.welcome.WelcomeActivity
import com.theartofdev.edmodo.cropper.CropImage
import com.theartofdev.edmodo.cropper.CropImageView

import okhttp3.MediaType
import okhttp3.MultipartBody
import okhttp3.RequestBody

import java.io.File
import java.io.FileOutputStream
import java.io.IOException
import java.net.URISyntaxException

import org.apmem.tools.layouts.FlowLayout

/**
 * Implements ProfileView so the presenter can drive the loader and hand back profile and logout
 * results, and acts as the single click listener for its views, dispatching by view identity in
 * onClick.
 */
class UserProfileFragment : BaseFragment(), ProfileView, View.OnClickListener {

    companion object {
        /**
         * Request code for the square camera activity. The permission request codes 11 (camera)
         * and 12 (storage) are literals in requestCameraPermission, requestStoragePermission and
         * onRequestPermissionsResult, so all three places must change together.
         */
        private const val CAMERA_REQUEST_CODE = 0
    }

    /**
     * Built only in editProfilePicture. openCamera, the camera branch of
     * onRequestPermissionsResult and the crop result all dismiss it, so those paths must run only
     * after the media dialog has been created, or the lateinit access throws.
     */
    private lateinit var mediaDialog: Dialog
    /**
     * Rotated, half-resolution bitmap from decodeRotatedAvatar; updateProfile compresses it as
     * JPEG into avatarFile just before upload.
     */
    private lateinit var avatarBitmap: Bitmap

    /**
     * Non-null only after a camera or crop result; its presence alone decides whether
     * updateProfile adds the "avatar" multipart part. It is assigned right after
     * decodeRotatedAvatar, from the same URI path that imagePath holds.
     */
    private var avatarFile: File? = null
    /**
     * Written into the saved instance state under "file_uri".
     */
    private var fileUri: Uri? = null
    /**
     * Filesystem path of the latest picked or cropped image; decodeRotatedAvatar and prepareAvatar
     * both decode it and read its EXIF tags, and prepareAvatar overwrites that file.
     */
    private var imagePath: String = ""
    /**
     * Set to true on every camera or crop result and passed on to decodeRotatedAvatar.
     */
    private var hasPickedImage: Boolean? = null

    /**
     * Holds the stored number's or the picked country's dial code. It is prepended to the contact
     * number on update.
     */
    private var countryCode = ""

    /**
     * Comma-joined userInterests sent as the interests text field of the update, for example
     * "Art,Food"; rebuilt through setInterestsString on each tag toggle and filled from the loaded
     * profile when it has interests.
     */
    private var strUserInterest: String = ""

    /**
     * Every interest the server offers, in server order; tag views built in editProfile and
     * addTags look entries up by the same index as their view.
     */
    private var allInterests = ArrayList<String>()
    /**
     * The interests the user has chosen, a subset of allInterests. Both lists are cleared and
     * refilled on each profile load.
     */
    private var userInterests = ArrayList<String>()

    /**
     * Keeps the name and contact watchers quiet while onProfileLoaded fills the fields.
     * hideProgress sets it true, and the update-success path sets it false until that same load
     * ends in hideProgress again.
     */
    private var dataLoaded = false

    /**
     * True while the password section is open; the done branch of editProfile then demands all
     * three password fields and a match before saving.
     */
    private var editingPassword = false
    /**
     * Track whether the new and confirm password fields show plain text; both are reset to false
     * with their icons after a save.
     */
    private var newPasswordVisible = false
    private var confirmPasswordVisible = false

    /**
     * dialogButton, logoutDialog and progressBar are reassigned each time a logout, all-devices or
     * profile-updated dialog is built, so onLogout and onLogoutAll act on whichever dialog was
     * built last.
     */
    private lateinit var dialogButton: Button
    private lateinit var logoutDialog: Dialog
    /**
     * National significant number shown in contactEdit, or the whole stored string when it cannot
     * be parsed; empty when the profile has no phone, which backPressed uses to restore the hint.
     */
    private var phone: String = ""
    private lateinit var progressBar: ProgressBar
    /**
     * Attached in setClickListeners, which runs before setupProfile calls loadProfile; that order
     * is required for the load result to reach this view.
     */
    private val presenter = ProfilePresenter()
    private lateinit var fadeOutAnimation: Animation
    /**
     * Local user store created in initViews; supplies the bearer token, cached avatar and user
     * ids, and is cleared on logout and on an expired session.
     */
    private lateinit var session: UserDatabaseHelper
    private lateinit var countryPicker: CountryPicker

    /**
     * Both listeners come from the host activity in onAttach. onViewCreated and onDetach use
     * profileListener with !!, so the host must implement OnSlotSelectedListener; profileCallback
     * is called with ?. and may stay null.
     */
    private var profileListener: OnSlotSelectedListener? = null
    private var profileCallback: OnCompleteListener? = null


    private lateinit var currentPasswordVisibility: ImageView
    private lateinit var newPasswordVisibility: ImageView
    private lateinit var confirmPasswordVisibility: ImageView
    private lateinit var profileImage: CircularImageView
    private var countryFlag: ImageView? = null

    private lateinit var lastNameLabel: TextView
    private lateinit var nameLabel: TextView
    private lateinit var changeAvatarText: TextView
    private lateinit var editButton: TextView
    private var countryCodeText: TextView? = null
    private lateinit var changePasswordLabel: TextView
    private lateinit var logoutButton: TextView
    private var toolbarBack: TextView? = null
    private lateinit var interestLayout: FlowLayout
    private lateinit var nameEdit: EditText
    private lateinit var lastNameEdit: EditText
    private lateinit var contactEdit: EditText
    private lateinit var emailEdit: EditText
    private lateinit var currentPasswordEdit: EditText
    private lateinit var addTagTextView: TextView
    private lateinit var newPasswordEdit: EditText
    private lateinit var confirmPasswordEdit: EditText
    private lateinit var currentPasswordContainer: RelativeLayout
    private lateinit var passwordLayout: RelativeLayout
    private lateinit var rootLayout: RelativeLayout
    private lateinit var progressView: View
    private lateinit var progressGif: GifView
    private lateinit var scrollView: NestedScrollView
    private var divider15: View? = null
    private var divider05: View? = null
    /**
     * Last saved name parts. The name watchers compare against them, backPressed restores "first
     * last" from them, and updateProfile sends them; they stay null until a load or a save
     * supplies them.
     */
    private var firstName: String? = null
    private var lastName: String? = null
    /**
     * One debounce timestamp shared by displayCountryPicker, logout and editProfilePicture. A tap
     * on any of them within 1000 ms of an accepted tap on another is ignored: logout accepted at
     * 5000 ms makes an avatar tap at 5600 ms return early, since 600 < 1000.
     */
    private var lastClickTime = 0L

    /**
     * An instance method, so an existing fragment is needed to call it; it returns a new fragment
     * with no arguments set.
     */
    fun createInstance(): UserProfileFragment {
        return UserProfileFragment()
    }

    /**
     * Makes the GIF loader and the overlay view visible and starts the animation; hideProgress or
     * hideProgressWithMessage must follow to remove them.
     */
    override fun showProgress() {
        with(progressGif) {
            visibility = View.VISIBLE
            setGifResource(R.raw.p_loader)
            gifResource
            play()
        }
        progressView.visibility = View.VISIBLE
    }

    /**
     * Only starts the fade-out; the animation listener installed in setupProfile makes the loader
     * and overlay invisible and pauses the GIF when the fade ends. Setting dataLoaded here is what
     * arms the name and contact watchers.
     */
    override fun hideProgress() {
        progressGif.startAnimation(fadeOutAnimation)
        progressView.startAnimation(fadeOutAnimation)
        dataLoaded = true
    }

    /**
     * Hides the loader at once without the fade and passes the message to showError from
     * BaseFragment; dataLoaded is left as it was.
     */
    override fun hideProgressWithMessage(message: String) {
        with(progressGif) {
            visibility = View.INVISIBLE
            pause()
        }
        progressView.visibility = View.INVISIBLE
        showError(message)
    }

    /**
     * Only the first grant result is read, and the permission is queried again before anything
     * launches. A denial, or any other request code, just returns without telling the user.
     */
    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray) {
        when (requestCode) {
            11 -> {
                if ((grantResults.isNotEmpty()) && (grantResults[0] == PackageManager.PERMISSION_GRANTED)) {
                    // Camera granted: closes the media dialog and opens the camera, as openCamera
                    // would have done had permission already been held.
                    if (ContextCompat.checkSelfPermission(activity!!, Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED) {
                        mediaDialog.dismiss()
                        val intent = Intent(activity, CameraActivity::class.java)
                        startActivityForResult(intent, CAMERA_REQUEST_CODE)
                    }
                }
                return
            }
            12 -> {
                if ((grantResults.isNotEmpty()) && (grantResults[0] == PackageManager.PERMISSION_GRANTED)) {
                    // Storage granted: opens the album picker limited to one image, matching
                    // openGallery.
                    if (ContextCompat.checkSelfPermission(activity!!, Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
                        val intent = Intent(activity, AlbumSelectActivity::class.java)
                        intent.putExtra("limit", 1)
                        startActivityForResult(intent, Constants.REQUEST_CODE)
                    }
                }
                return
            }
        }
    }

    /**
     * Handles the three steps of picking an avatar. The camera result is used as is; the album
     * result only launches the cropper, whose result comes back through this method again under
     * the crop request code and is then decoded and stored.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        var imageUri: Uri?

        if (requestCode == CAMERA_REQUEST_CODE) {
            // The result code is not checked here; any returned intent carrying data is treated as
            // a captured photo, and its URI path is used as a file path.
            if (data != null) {
                hasPickedImage = true
                imageUri = data.data
                imagePath = imageUri?.path!!

                decodeRotatedAvatar(hasPickedImage!!)

                avatarFile = File(imageUri!!.path)
            }
        }


        if (requestCode == Constants.REQUEST_CODE && resultCode == Activity.RESULT_OK && data != null) {
            val images = data.getParcelableArrayListExtra<Image>("images")
            try {
                val encodedPath = images?.get(0)?.path
                val url: java.net.URL?
                val filePath = "file://" + encodedPath!!.replace(" ".toRegex(), "%20")
                url = java.net.URL(filePath)
                try {

                    val cropBuilder = CropImage.activity(Uri.parse(url.toURI().toString()))
                    with(cropBuilder)
                    {
                        setGuidelines(CropImageView.Guidelines.ON)
                        // Equal ratio values force a square crop, with the grid guidelines drawn.
                        setAspectRatio(500, 500)
                    }
                    // The cropper reports back to this fragment under
                    // CROP_IMAGE_ACTIVITY_REQUEST_CODE, handled just below.
                    startActivityForResult(cropBuilder.getIntent(activity!!), CropImage.CROP_IMAGE_ACTIVITY_REQUEST_CODE)
                } catch (e: URISyntaxException) {
                    e.printStackTrace()
                }

            } catch (e: java.net.MalformedURLException) {
                e.printStackTrace()
            }

        }


        if (requestCode == CropImage.CROP_IMAGE_ACTIVITY_REQUEST_CODE) {
            val result = CropImage.getActivityResult(data)
            // A successful crop points imagePath at the cropped file, builds the avatar bitmap and
            // preview, keeps the file for upload and closes the media dialog. On the error code
            // the avatar stays unchanged and nothing is shown.
            if (resultCode == Activity.RESULT_OK) {
                imageUri = result.uri
                imagePath = imageUri?.path!!
                hasPickedImage = true
                decodeRotatedAvatar(hasPickedImage!!)
                avatarFile = File(imageUri!!.path)
                mediaDialog.dismiss()
            } else if (resultCode == CropImage.CROP_IMAGE_ACTIVITY_RESULT_ERROR_CODE) {
                result.error
            }
        }
    }

    /**
     * Decodes imagePath at half size (inSampleSize 2 turns 4000x3000 into 2000x1500), reads the
     * EXIF orientation, rotates into avatarBitmap, then calls prepareAvatar to rewrite the file
     * and show the preview. Any exception or out-of-memory error is printed and swallowed, leaving
     * avatarBitmap as it was.
     */
    fun decodeRotatedAvatar(set: Boolean) {
        try {

            var orientation: Int
            var rotate: Int
            val options = BitmapFactory.Options()
            options.inSampleSize = 2

            var bitmap = BitmapFactory.decodeFile(imagePath, options)

            var exif: ExifInterface? = null
            try {
                exif = ExifInterface(imagePath)
            } catch (e: IOException) {
                e.printStackTrace()
            }

            // If the EXIF reader could not be built, exif is still null and this line throws a
            // NullPointerException, caught below, so no avatar is produced.
            val orient = exif!!.getAttribute(ExifInterface.TAG_ORIENTATION)
            // A missing orientation tag counts as normal, which leads to no rotation.
            orientation = if (orient != null) Integer.parseInt(orient) else ExifInterface.ORIENTATION_NORMAL

            // Only the three pure rotations are mapped; every other orientation value, mirrored
            // ones included, gives 0 degrees.
            rotate = when (orientation) {
                ExifInterface.ORIENTATION_ROTATE_270 -> 270
                ExifInterface.ORIENTATION_ROTATE_180 -> 180
                ExifInterface.ORIENTATION_ROTATE_90 -> 90
                else -> {
                    0
                }
            }

            val matrix = Matrix()
            // Rotation is about the bitmap's centre. createBitmap sizes the result to the rotated
            // bounds, so 90 degrees on a 2000x1500 decode gives 1500x2000; options.outWidth and
            // outHeight hold the decoded, already halved, size.
            matrix.setRotate(rotate.toFloat(), bitmap.width.toFloat() / 2, bitmap.height.toFloat() / 2)

            avatarBitmap = Bitmap.createBitmap(bitmap, 0, 0, options.outWidth, options.outHeight, matrix, false)
            prepareAvatar()
        } catch (e: NullPointerException) {
            e.printStackTrace()
        } catch (e: OutOfMemoryError) {
            e.printStackTrace()
        }catch(e:Exception){
            e.printStackTrace()
        }

    }

    // Rotates the picked image, writes it back to its file and shows it as the avatar
    fun prepareAvatar() {
        // Repeats the decode and rotation from imagePath on its own rather than reusing
        // avatarBitmap, writes the result over the same file as PNG (the quality value does not
        // affect PNG), then loads that file into profileImage with Glide.
        try {

            var orientation: Int
            var rotate: Int
            val options = BitmapFactory.Options()
            options.inSampleSize = 2

            val file = File(imagePath)
            var bitmap = BitmapFactory.decodeFile(imagePath, options)

            var exif: ExifInterface? = null
            try {
                exif = ExifInterface(imagePath)
            } catch (e: IOException) {
                e.printStackTrace()
            }

            val orient = exif!!.getAttribute(ExifInterface.TAG_ORIENTATION)
            orientation = if (orient != null) Integer.parseInt(orient) else ExifInterface.ORIENTATION_NORMAL

            rotate = when (orientation) {
                ExifInterface.ORIENTATION_ROTATE_270 -> 270
                ExifInterface.ORIENTATION_ROTATE_180 -> 180
                ExifInterface.ORIENTATION_ROTATE_90 -> 90
                else -> {
                    0
                }
            }

            val matrix = Matrix()
            matrix.setRotate(rotate.toFloat(), bitmap.width.toFloat() / 2, bitmap.height.toFloat() / 2)

            val rotatedBitmap = Bitmap.createBitmap(bitmap, 0, 0, options.outWidth, options.outHeight, matrix, false)

            try {
                // A failed write is only logged; Glide then loads whatever the file holds.
                val os = FileOutputStream(file)
                rotatedBitmap.compress(Bitmap.CompressFormat.PNG, 100, os)
                os.flush()
                os.close()
            } catch (e: Exception) {
                Log.e(this::class.java.simpleName, "Error writing bitmap", e)
            }

            Glide.with(activity!!).load(file).into(profileImage)
            // With toolbarBack blank it no longer reads cancel, so a later back tap leaves the
            // screen through the activity instead of reverting edits.
            toolbarBack!!.text = ""
        } catch (e: NullPointerException) {
            e.printStackTrace()
        } catch (e: OutOfMemoryError) {
            e.printStackTrace()
        } catch (e: Exception) {
            e.printStackTrace()
        }

    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // A host that lacks either interface makes the cast throw and the exception is swallowed;
        // if the first cast fails both listeners stay null.
        try {
            profileListener = context as OnSlotSelectedListener
            profileCallback = context as OnCompleteListener
        } catch (e: ClassCastException) {

        }
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        // Saves fileUri so it is in the bundle handed back on recreation.
        outState.putParcelable("file_uri", fileUri)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        return inflater.inflate(R.layout.fragment_user_profile, container, false)
    }

    @SuppressLint("NewApi")
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        // Tells MoreFragment it is not initialised and asks the host for white and theme-fifteen
        // colours; onDetach undoes both. Then views, listeners and profile must set up in this
        // order, as setupProfile uses the views and the attached presenter.
        super.onActivityCreated(savedInstanceState)
        MoreFragment.setInitialized(false)
        profileListener!!.onRangeSelected(R.color.colorWhite, R.color.colorThemeFifteen)

        initViews(view)
        setClickListeners()
        setupProfile()

    }

    override fun onDetach() {
        super.onDetach()
        MoreFragment.setInitialized(true)
        profileListener!!.onRangeSelected(R.color.colorThemeOne, R.color.colorThemeOne)
    }

    /**
     * Matches by reference against the stored views. The country flag and code text both open the
     * picker.
     */
    override fun onClick(v: View?) {
        when {
            v === toolbarBack -> backPressed()
            v === profileImage ->  editProfilePicture()
            v === changeAvatarText -> {
                // In edit mode, choosing a new avatar counts as a change: toolbarBack switches
                // from cancel to my profile, so back will then leave instead of reverting.
                if (editButton.text == resources.getString(R.string.done)) {
                    toolbarBack!!.text = resources.getString(R.string.my_profile)
                }
                editProfilePicture()
            }
            v === editButton -> editProfile()
            v === addTagTextView -> addTags()
            // Tapping the current password field is what opens the password section.
            v === currentPasswordEdit ->  changePassword()
            // The eye icon beside the current password closes the whole password section rather
            // than toggling masking.
            v === currentPasswordVisibility -> closePasswordEditing()
            v === newPasswordVisibility -> toggleNewPasswordVisibility()
            v === confirmPasswordVisibility -> toggleConfirmPasswordVisibility()
            v === logoutButton -> logout()
            v === countryFlag -> displayCountryPicker()
            v === countryCodeText -> displayCountryPicker()
            else -> {
            }
        }
    }

    fun setClickListeners() {

        // The presenter is attached here, before setupProfile starts the load.
        presenter.attachView(this)


        toolbarBack!!.setOnClickListener(this)
        countryFlag!!.setOnClickListener(this)
        countryCodeText!!.setOnClickListener(this)

        profileImage.setOnClickListener(this)
        changeAvatarText.setOnClickListener(this)

        editButton.setOnClickListener(this)
        addTagTextView.setOnClickListener(this)

        currentPasswordEdit.setOnClickListener(this)
        currentPasswordVisibility.setOnClickListener(this)
        newPasswordVisibility.setOnClickListener(this)
        confirmPasswordVisibility.setOnClickListener(this)

        logoutButton.setOnClickListener(this)
    }

    /**
     * The first two lookups use the view parameter and the rest use getView(), which already
     * returns the inflated layout when onViewCreated runs. Every lateinit view the other methods
     * use is assigned here, so this must run before setClickListeners and setupProfile.
     */
    fun initViews(view: View) {

        session = UserDatabaseHelper(activity!!)

        interestLayout = view.findViewById<View>(R.id.user_interest_flowLayout) as FlowLayout
        addTagTextView = view.findViewById<View>(R.id.profile_add_tag_textView) as TextView

        val typeface = Typeface.createFromAsset(activity!!.assets, "fonts/Dubai-Bold.ttf")

        profileImage = getView()!!.findViewById<View>(R.id.profile_user_image_imageview) as CircularImageView
        changeAvatarText = getView()!!.findViewById<View>(R.id.profile_change_avatar_textview) as TextView
        nameLabel = getView()!!.findViewById<View>(R.id.profile_name_label_textView) as TextView
        lastNameLabel = getView()!!.findViewById<View>(R.id.profile_last_name_label_textView) as TextView
        val contactLabel = getView()!!.findViewById<View>(R.id.profile_contact_label_textview) as TextView
        val emailLabel = getView()!!.findViewById<View>(R.id.profile_email_label_textview) as TextView
        changePasswordLabel = getView()!!.findViewById<View>(R.id.profile_change_password_labeltextView) as TextView
        val newPasswordLabel = getView()!!.findViewById<View>(R.id.profile_new_password_labeltextView) as TextView
        val confirmPasswordLabel = getView()!!.findViewById<View>(R.id.profile_confirm_new_password_labeltextView) as TextView

        countryCodeText = getView()!!.findViewById<View>(R.id.country_code_textView) as TextView?
        countryFlag = getView()!!.findViewById<View>(R.id.country_flag_imageView) as ImageView?
        nameEdit = getView()!!.findViewById<View>(R.id.profile_name_edittext) as EditText
        lastNameEdit = getView()!!.findViewById<View>(R.id.profile_last_name_edittext) as EditText
        contactEdit = getView()!!.findViewById<View>(R.id.profile_contact_edittext) as EditText
        emailEdit = getView()!!.findViewById<View>(R.id.profile_email_edittext) as EditText
        currentPasswordEdit = getView()!!.findViewById<View>(R.id.profile_change_passsword_edittext) as EditText
        newPasswordEdit = getView()!!.findViewById<View>(R.id.profile_new_passsword_edittext) as EditText
        confirmPasswordEdit = getView()!!.findViewById<View>(R.id.profile_confirm_new_passsword_edittext) as EditText

        logoutButton = getView()!!.findViewById<View>(R.id.user_profile_signout_button) as TextView
        val relativeLayoutThirteen = getView()!!.findViewById<View>(R.id.relativelayout_thirteen) as RelativeLayout

        toolbarBack = getView()!!.findViewById<View>(R.id.toolbar_back) as TextView?
        editButton = getView()!!.findViewById<View>(R.id.edit_textview) as TextView

        currentPasswordContainer = getView()!!.findViewById<View>(R.id.relativeLayout29) as RelativeLayout
        passwordLayout = getView()!!.findViewById<View>(R.id.relativeLayout30) as RelativeLayout
        val passwordVisibilityRel = getView()!!.findViewById<View>(R.id.relativeLayout38) as RelativeLayout?

        currentPasswordVisibility = getView()!!.findViewById<View>(R.id.current_password_visibility_imageview) as ImageView
        newPasswordVisibility = getView()!!.findViewById<View>(R.id.new_password_visibility_imageview) as ImageView
        confirmPasswordVisibility = getView()!!.findViewById<View>(R.id.confirm_new_password_visibility_imageview) as ImageView

        progressGif = getView()!!.findViewById<View>(R.id.person_detail_progress_bar) as GifView
        progressView = getView()!!.findViewById<View>(R.id.person_detail_progress_view)

        // The same fade-out animation is started on both the loader and the overlay in
        // hideProgress; its end listener is added in setupProfile.
        fadeOutAnimation = AnimationUtils.loadAnimation(activity, R.anim.fade_out_profile)

        rootLayout = getView()!!.findViewById<View>(R.id.relativeLayout32) as RelativeLayout

        divider15 = getView()!!.findViewById<View>(R.id.view15)
        divider05 = getView()!!.findViewById<View>(R.id.view05)
        scrollView = getView()!!.findViewById<View>(R.id.profile_scrollview) as NestedScrollView
    }

    /**
     * Choosing a country shows its flag and dial code, stores the code for the next update, and
     * switches editButton to done.
     */
    fun initCountryPicker() {
        val builder = CountryPicker.Builder()
                .with(activity!!)
                .listener(object : OnCountrySelectedListener {
                    override fun onSelectCountry(country: Country) {
                        countryFlag!!.setImageResource(country.flag)
                        countryCodeText!!.text = country.dialCode
                        countryCode = country.dialCode
                        editButton.text = resources.getString(R.string.done)
                    }
                })
        countryPicker = builder.build()
    }

    /**
     * On success the analytics event reads the user ids before clearUsers wipes them, then the
     * local database file is deleted, notifications are reset, the activity finishes and the
     * welcome screen opens. On failure the button is re-enabled with the multiple-devices label
     * and the errors are shown.
     */
    override fun onLogoutAll(response: LogoutAllResponseDataObject?) {
        if (response!!.success) {

            logUserLogout(activity!!, session.getUserIds())
            logoutDialog.dismiss()
            Toast.makeText(activity, "Logout Successfully", Toast.LENGTH_LONG).show()
            dialogButton.isEnabled = true
            dialogButton.setText(R.string.logout)
            session.clearUsers()
            activity!!.deleteDatabase(session.databaseName)
            progressBar.visibility = View.GONE

            LorlaTraDialogManager.INSTANCE.resetAndCancelNotification(requireContext())

            activity!!.finish()
            val intent = Intent(activity, WelcomeActivity::class.java)
            intent.putExtra("tag", "confirmEmail")
            startActivity(intent)

        } else {
            dialogButton.isEnabled = true
            dialogButton.text = getString(R.string.multiple_devices)
            progressBar.visibility = View.GONE
            showErrors(response.errors)
            Log.e("debug", "error - " + response.errors)
        }
    }


    /**
     * Success follows the same teardown as onLogoutAll and also signs out of the Facebook login
     * manager; here the welcome screen starts before the activity finishes. On failure the loader
     * is hidden and the first error decides between the session-expired dialog and an offer to log
     * out of all devices.
     */
    override fun onLogout(response: LogoutResponseDataObject?) {
        if (response!!.success) {
            logUserLogout(activity!!, session.getUserIds())
            logoutDialog.dismiss()
            LoginManager.getInstance().logOut()
            Toast.makeText(activity, "Logout Successfully", Toast.LENGTH_LONG).show()
            dialogButton.isEnabled = true
            dialogButton.setText(R.string.logout)
            session.clearUsers()
            activity!!.deleteDatabase(session.databaseName)
            progressBar.visibility = View.GONE

            LorlaTraDialogManager.INSTANCE.resetAndCancelNotification(requireContext())

            val intent = Intent(activity, WelcomeActivity::class.java)
            intent.putExtra("tag", "confirmEmail")
            startActivity(intent)
            activity!!.finish()

        } else {
            hideProgressWithMessage(response.errors.toString())
            val error = response.errors.get(0)
            // These three server messages are matched exactly and all lead to the non-cancelable
            // session-expired dialog.
            if (error == "The JWT string must have two dots" || error == "Authentication Failed" || error == "User does not exists anymore") {
                showSessionExpiredDialog()
            } else {
                logoutDialog.dismiss()

                // Rebuilds the logout dialog from the same layout with the all-devices texts,
                // replacing the shared dialog, button and progress references used by onLogoutAll.
                logoutDialog = Dialog(activity!!)
                logoutDialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
                logoutDialog.setContentView(R.layout.dialog_logout)

                val alertTextView = logoutDialog.findViewById<View>(R.id.textView109) as TextView

                val messageTextView = logoutDialog.findViewById<View>(R.id.textView131) as TextView
                progressBar = logoutDialog.findViewById<View>(R.id.progressBar19) as ProgressBar
                progressBar.visibility = View.GONE

                progressBar.indeterminateDrawable.setColorFilter(ContextCompat.getColor(activity!!.applicationContext, R.color.colorWhite), PorterDuff.Mode.SRC_IN)

                dialogButton = logoutDialog.findViewById<View>(R.id.button16) as Button
                val singleDevEButton = logoutDialog.findViewById<View>(R.id.button17) as Button

                alertTextView.text = getString(R.string.multiple_devices)
                messageTextView.text = getString(R.string.all_device_logout_msg)
                singleDevEButton.text = getString(R.string.only_this_device)
                singleDevEButton.setOnClickListener { logoutDialog.dismiss() }
                dialogButton.text = getString(R.string.all_devices)
                // The all-devices button sends "1" to logoutAll; the result arrives in
                // onLogoutAll.
                dialogButton.setOnClickListener {
                    dialogButton.text = ""
                    dialogButton.isEnabled = false
                    progressBar.visibility = View.VISIBLE
                    if (!isNetworkConnected(activity)) {
                        Toast.makeText(activity, R.string.no_internet, Toast.LENGTH_SHORT).show()
                    } else {
                        presenter.logoutAll("Bearer " + session.getUserToken(), getRegistrationId(activity), "1")
                    }
                }


                // This listener replaces the dismiss listener set above, so the only-this-device
                // button also calls logoutAll, with "0".
                singleDevEButton.setOnClickListener {

                    dialogButton.text = ""
                    progressBar.visibility = View.VISIBLE
                    if (!isNetworkConnected(activity)) {
                        Toast.makeText(activity, R.string.no_internet, Toast.LENGTH_SHORT).show()
                    } else {
                        presenter.logoutAll("Bearer " + session.getUserToken(), getRegistrationId(activity), "0")
                    }
                }
                logoutDialog.window!!.setBackgroundDrawable((ColorDrawable(Color.TRANSPARENT)))
                logoutDialog.show()

                Log.e("debug", "error - " + response.errors)
            }
        }
    }

    /**
     * showDialog true marks a reload after a successful update: a success dialog appears whose OK
     * hides the edit-only rows and scrolls to the top. In every success case the lists and tag
     * views are rebuilt and the fields refilled while dataLoaded is false, and hideProgress at the
     * end re-arms the watchers.
     */
    override fun onProfileLoaded(response: UserProfileResponseDataObject?, showDialog: Boolean) {
        if (response!!.success) {
            if(showDialog){
                // The host's completion callback runs before the dialog is built; a host that does
                // not implement OnCompleteListener is skipped.
                profileCallback?.onFinished()
                dataLoaded = false
                val dialog = Dialog(activity!!)
                dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
                dialog.setContentView(R.layout.dialog_profile_updated)

                val alertTextView = dialog.findViewById<View>(R.id.textView109) as TextView

                val messageTextView = dialog.findViewById<View>(R.id.textView131) as TextView
                progressBar = dialog.findViewById<View>(R.id.progressBar19) as ProgressBar
                progressBar.visibility = View.GONE

                progressBar.indeterminateDrawable.setColorFilter(ContextCompat.getColor(FacebookSdk.getApplicationContext(), R.color.colorWhite), PorterDuff.Mode.SRC_IN)

                dialogButton = dialog.findViewById<View>(R.id.button16) as Button

                alertTextView.setText(R.string.success)
                messageTextView.setText(R.string.profile_update_success)
                dialogButton.setText(R.string.ok)
                dialogButton.setOnClickListener {
                    dialogButton.text = ""
                    dialogButton.isEnabled = false
                    dialog.dismiss()
                    nameLabel.setText(R.string.name)

                    lastNameLabel.visibility = View.GONE
                    lastNameEdit.visibility = View.GONE
                    divider15!!.visibility = View.GONE
                    changePasswordLabel.visibility = View.GONE
                    currentPasswordEdit.visibility = View.GONE
                    divider05!!.visibility = View.GONE
                    scrollView.post {
                        scrollView.scrollTo(0, profileImage.top)
                    }
                }
                dialog.window!!.setBackgroundDrawable((ColorDrawable(Color.TRANSPARENT)))
                dialog.show()
            }






            // Clears both lists and the tag views so each load starts from the server's data with
            // no duplicates.
            allInterests.clear()
            userInterests.clear()
            interestLayout.removeAllViews()

            // Saves the loaded profile data in the local store under the current token, so
            // setupProfile can show the avatar at once next time.
            session.updateAvatar(session.getUserToken()!!, response.data)

            // An empty avatar URL keeps whatever image is already shown.
            if (response.data.user.avatar != "") {
                Glide.with(activity!!).load(response.data.user.avatar).into(profileImage)
            }

            if (response.data.user.firstName == null && response.data.user.lastName == null) {
                nameEdit.hint = getString(R.string.no_user_name)
            } else {
                // A null part prints as "null" and is stripped, so firstName "Ana" with lastName
                // null gives "Ana " with a trailing space. Only non-null parts overwrite firstName
                // and lastName.
                nameEdit.setText(response.data.user.firstName.toString().replace("null","") + " " + response.data.user.lastName.toString().replace("null",""))
                if (response.data.user.firstName != null) {
                    firstName = response.data.user.firstName.toString()
                }

                if (response.data.user.lastName != null) {
                    lastName = response.data.user.lastName.toString()
                }
            }

            // phone is cached so the contact watcher and the cancel path can compare against it.
            // An international number shows its dial code in the code view, which countryCode
            // holds for the update, and the rest in the field; any other number is shown whole.
            if (response.data.user.phone != null && response.data.user.phone.toString() != "") {
                phone = response.data.user.phone.toString()
                try {
                    // Parsing with no region succeeds only for numbers in international form:
                    // "+442071234567" gives countryCode "+44" and phone "2071234567". A parse
                    // failure leaves countryCode at its previous value and shows the whole number.
                    val number = PhoneNumberUtil.getInstance().parse(phone, null)
                    countryCode = "+" + number.countryCode
                    countryCodeText!!.text = countryCode
                    phone = PhoneNumberUtil.getInstance().getNationalSignificantNumber(number)
                } catch (e: NumberParseException) {
                }
                contactEdit.setText(phone)

            } else {
                contactEdit.hint = getString(R.string.no_user_contact)
            }

            if (response.data.user.email != null) {
                emailEdit.setText(response.data.user.email.toString())
            } else {
                // The placeholder text goes into the field itself; editProfile compares against it
                // to clear and enable the email field.
                emailEdit.setText(R.string.no_email_address)
            }

            if (response.data.user.userInterests.size != 0) {
                userInterests.addAll(response.data.user.userInterests)
            }

            if (response.data.allInterests.size != 0) {
                allInterests.addAll(response.data.allInterests)

                // Sized by allInterests, but in view mode only the first userInterests.size slots
                // are filled, one selected tag per chosen interest.
                val tvInterest: Array<TextView?> = arrayOfNulls(allInterests.size)

                if (userInterests.size != 0) {
                    // strUserInterest is only rebuilt when the user has interests; with none it
                    // keeps its previous value.
                    strUserInterest = joinInterests(userInterests)
                    Log.e("debug", "strUserInterest - $strUserInterest")
                }

                if (userInterests.size != 0) {
                    interestLayout.visibility = View.VISIBLE
                    addTagTextView.visibility = View.VISIBLE
                    for (i in 0 until userInterests.size) {
                        tvInterest[i] = LayoutInflater.from(activity).inflate(R.layout.tab_my_interest_filter_textview, null) as TextView
                        tvInterest[i]!!.text = userInterests[i]
                        tvInterest[i]!!.isSelected = true

                        interestLayout.addView(tvInterest[i])
                    }
                } else {
                    interestLayout.visibility = View.GONE
                    addTagTextView.visibility = View.VISIBLE
                }

            }
            // Posted so the scroll runs after the new contents have been laid out.
            val runnable = Runnable {
                scrollView.scrollTo(0, profileImage.top)
            }
            scrollView.post(runnable)

            // Starts the fade-out and sets dataLoaded, which enables the name and contact watchers
            // from here on.
            hideProgress()
        } else {
            hideProgressWithMessage(response.errors.toString())
            val error = response.errors.get(0)
            if (error == "The JWT string must have two dots" || error == "Authentication Failed" || error == "User does not exists anymore") {
                showSessionExpiredDialog()
            }
            Log.e("debug", "error - " + response.errors.get(0))
        }
    }

    /**
     * Non-cancelable, so the only way out is the login button, which clears the stored users,
     * opens the login screen and finishes the host activity.
     */
    fun showSessionExpiredDialog() {
        val dialog = Dialog(activity!!)
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        dialog.setContentView(R.layout.dialog_error)
        dialog.setCancelable(false)
        val button = dialog.findViewById<View>(R.id.login_button) as Button
        button.setOnClickListener {
            dialog.dismiss()

            session.clearUsers()
            val intent = Intent(activity, LoginActivity::class.java)
            intent.putExtra("tag", "confirmEmail")
            startActivity(intent)
            activity!!.finish()
        }
        dialog.show()

    }

    fun setupProfile() {

        // Fields start read-only; editProfile and addTags enable them.
        nameEdit.isEnabled = false
        contactEdit.isEnabled = false
        emailEdit.isEnabled = false
        currentPasswordEdit.isFocusable = false

        initCountryPicker()

        // A null cached avatar leaves the view as laid out; an empty one shows the default icon;
        // any other value is loaded with a 300 ms cross-fade.
        if (session.getUserAvatar() != null) {
            if (session.getUserAvatar() != "") {
                val request = Glide.with(activity!!).load(session.getUserAvatar())
                request.transition(DrawableTransitionOptions.withCrossFade(300))
                request.into(profileImage)
            } else {
                profileImage.setImageResource(R.mipmap.ic_default_profile_black)
            }
        }

        // Offline, setup stops here, before the fade-out listener and the text watchers are
        // installed, so none of them exist for this view.
        if (!isNetworkConnected(activity)) {
            hideProgressWithMessage(getString(R.string.no_internet))
            return
        }
        presenter.loadProfile()

        // Completes hideProgress: once the fade ends, the loader and overlay are made invisible
        // and the GIF paused.
        fadeOutAnimation.setAnimationListener(object : Animation.AnimationListener {
            override fun onAnimationRepeat(p0: Animation?) {

            }

            override fun onAnimationEnd(p0: Animation?) {
                progressGif.visibility = View.INVISIBLE
                progressGif.pause()
                progressView.visibility = View.INVISIBLE
            }

            override fun onAnimationStart(p0: Animation?) {
            }
        })

        nameEdit.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(p0: Editable?) {

            }

            override fun beforeTextChanged(p0: CharSequence?, p1: Int, p2: Int, p3: Int) {

            }

            // Any non-empty text different from the saved value switches toolbarBack from cancel
            // to my profile, so back then leaves instead of reverting. The whole text of nameEdit
            // is compared with firstName alone.
            override fun onTextChanged(text: CharSequence?, start: Int, before: Int, count: Int) {
                if (text?.length != 0 && dataLoaded) {
                    if (text.toString() != firstName) {
                        toolbarBack!!.text = resources.getString(R.string.my_profile)
                    }
                }
            }
        })


        lastNameEdit.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(p0: Editable?) {

            }

            override fun beforeTextChanged(p0: CharSequence?, p1: Int, p2: Int, p3: Int) {

            }

            override fun onTextChanged(text: CharSequence?, start: Int, before: Int, count: Int) {
                if (text?.length != 0 && dataLoaded) {
                    if (text.toString() != lastName) {
                        toolbarBack!!.text = resources.getString(R.string.my_profile)
                    }
                }
            }

        })


        contactEdit.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(p0: Editable?) {

            }

            override fun beforeTextChanged(p0: CharSequence?, p1: Int, p2: Int, p3: Int) {

            }

            override fun onTextChanged(text: CharSequence?, start: Int, before: Int, count: Int) {

                // Compared with phone, the national part shown after load, not with the full
                // number sent on update.
                if (text?.length != 0 && dataLoaded) {
                    if (text.toString() != phone) {
                        toolbarBack!!.text = resources.getString(R.string.my_profile)
                    }
                }
            }
        })

        // "123456" is the placeholder shown in the current password field
        currentPasswordEdit.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(p0: Editable?) {

            }

            override fun beforeTextChanged(p0: CharSequence?, p1: Int, p2: Int, p3: Int) {

            }

            // Unlike the name and contact watchers this one does not wait for dataLoaded.
            override fun onTextChanged(text: CharSequence?, start: Int, before: Int, count: Int) {
                if (text?.length != 0 && text.toString() != "123456") {
                    toolbarBack!!.text = resources.getString(R.string.my_profile)
                }
            }
        })

        newPasswordEdit.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(p0: Editable?) {

            }

            override fun beforeTextChanged(p0: CharSequence?, p1: Int, p2: Int, p3: Int) {

            }

            // The new and confirm watchers react to any non-empty text, with no saved value to
            // compare.
            override fun onTextChanged(text: CharSequence?, start: Int, before: Int, count: Int) {
                if (text?.length != 0) {
                    toolbarBack!!.text = resources.getString(R.string.my_profile)
                }
            }
        })

        confirmPasswordEdit.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(p0: Editable?) {

            }

            override fun beforeTextChanged(p0: CharSequence?, p1: Int, p2: Int, p3: Int) {

            }

            override fun onTextChanged(text: CharSequence?, start: Int, before: Int, count: Int) {
                if (text?.length != 0) {
                    toolbarBack!!.text = resources.getString(R.string.my_profile)
                }
            }
        })

    }

    /**
     * Shows the loader, re-encodes avatarBitmap as JPEG over avatarFile when one was picked, then
     * sends the token, names, email, dial code plus contact, optional avatar part and joined
     * interests. The phone field is countryCode + contact, so "+44" and "2071234567" give
     * "+442071234567". The password fields are not part of this request.
     */
    fun updateProfile() {
        showProgress()

        var avatarFilePart: MultipartBody.Part? = null

        if (avatarFile != null) {

            try {
                val out = FileOutputStream(avatarFile)
                avatarBitmap.compress(Bitmap.CompressFormat.JPEG, 100, out)
                out.flush()
                out.close()
            } catch (e: Exception) {
                Log.e(this::class.java.simpleName, "Error writing bitmap", e)
            }

            // The part is named "avatar" and uses the file's own name; without a picked file it
            // stays null.
            avatarFilePart = MultipartBody.Part.createFormData("avatar", avatarFile!!.name, RequestBody.create(MediaType.parse("image/*"), avatarFile!!))
        }

        // Offline, the loader and the progress overlay are hidden and the message is shown.
        if (!isNetworkConnected(activity)) {
            hideProgressWithMessage(getString(R.string.no_internet))
        } else {
            // The response is expected through onProfileLoaded with showDialog true, which shows
            // the success dialog and refills the screen.
            presenter.updateProfile("Bearer " + session.getUserToken(), RequestBody.create(MediaType.parse("text/plain"), firstName), RequestBody.create(MediaType.parse("text/plain"), lastName), RequestBody.create(MediaType.parse("text/plain"), emailEdit.text.toString()), RequestBody.create(MediaType.parse("text/plain"), countryCode + contactEdit.text.toString()), avatarFilePart, RequestBody.create(MediaType.parse("text/plain"), strUserInterest))
        }


    }

    /**
     * Debounced with the shared lastClickTime, then the picker opens only while editButton reads
     * done or cancel; in view mode the tap is ignored. The keyboard is hidden first so it does not
     * cover the picker.
     */
    private fun displayCountryPicker() {
        if (SystemClock.elapsedRealtime() - lastClickTime < 1000) {
            return
        }
        lastClickTime = SystemClock.elapsedRealtime()

        if (!(editButton.text != resources.getString(R.string.done) && editButton.text != resources.getString(R.string.cancel))) {

            val imm = activity!!.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
            imm!!.hideSoftInputFromWindow(rootLayout!!.windowToken, 0)

            countryPicker.show(activity!!.supportFragmentManager)

        }
    }

    private fun backPressed() {

        // Reading cancel means nothing was changed since edit mode began, so the screen returns to
        // view mode in place: labels reset, fields locked, "first last" restored and edit-only
        // rows hidden. Any other text hides the keyboard and hands back navigation to the
        // activity.
        if (toolbarBack!!.text == resources.getString(R.string.cancel)) {
            editButton.text = resources.getString(R.string.edit)
            toolbarBack!!.text = resources.getString(R.string.my_profile)
            nameEdit.isEnabled = false
            contactEdit.isEnabled = false
            emailEdit.isEnabled = false
            currentPasswordEdit.isFocusable = false

            nameLabel.text = resources.getString(R.string.name)
            nameEdit.setText(firstName + " " + lastName)

            changeAvatarText.visibility = View.GONE
            lastNameLabel.visibility = View.GONE
            lastNameEdit.visibility = View.GONE
            divider15!!.visibility = View.GONE
            changePasswordLabel.visibility = View.GONE
            currentPasswordEdit.visibility = View.GONE
            divider05!!.visibility = View.GONE

            // The eye icon is visible only while the password section is open, so it serves as the
            // check for closing that section.
            if (currentPasswordVisibility.visibility == View.VISIBLE) {
                currentPasswordVisibility.visibility = View.GONE
                currentPasswordContainer.visibility = View.GONE
                passwordLayout.visibility = View.GONE
                closePasswordEditing()
            }

            if (phone == "") {
                contactEdit.hint = getString(R.string.no_user_contact)
                contactEdit.setHintTextColor(ContextCompat.getColor(activity!!, R.color.colorBlack))
            }

        } else {
            val imm = activity!!.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
            imm!!.hideSoftInputFromWindow(rootLayout!!.windowToken, 0)
            activity!!.onBackPressed()
        }
    }

    private fun changePassword() {

        // Only acts in edit mode (editButton reads done or cancel). The first tap makes the field
        // editable, clears the placeholder and opens the section; further taps while
        // editingPassword is true do nothing.
        if (!(editButton.text != resources.getString(R.string.done) && editButton.text != resources.getString(R.string.cancel))) {

            if (!editingPassword) {
                currentPasswordEdit.setFocusable(true)
                currentPasswordEdit.setFocusableInTouchMode(true)
                currentPasswordEdit.requestFocus()
                editingPassword = true
                currentPasswordEdit.setText("")
                changePasswordLabel.text = resources.getString(R.string.current_password)
                currentPasswordVisibility.visibility = View.VISIBLE
                currentPasswordContainer.visibility = View.VISIBLE
                passwordLayout.visibility = View.VISIBLE

            }
        }
    }

    /**
     * Used by the current-password eye icon and by backPressed. It refills the placeholder masked,
     * drops focus and hides the section; the new and confirm fields keep their text.
     */
    private fun closePasswordEditing() {
        currentPasswordEdit.isFocusable = false
        editingPassword = false
        changePasswordLabel.text = resources.getString(R.string.change_password)
        currentPasswordEdit.clearFocus()

        currentPasswordVisibility.visibility = View.GONE
        currentPasswordEdit.setText("123456")
        currentPasswordEdit.transformationMethod = PasswordTransformationMethod()

        currentPasswordContainer.visibility = View.GONE
        passwordLayout.visibility = View.GONE

    }

    /**
     * A null transformation shows the text plainly; PasswordTransformationMethod masks it again.
     * The icon follows the state.
     */
    private fun toggleNewPasswordVisibility() {
        if (newPasswordVisible) {
            newPasswordVisible = false
            newPasswordVisibility.setImageResource(R.mipmap.ic_invisible)
            newPasswordEdit.transformationMethod = PasswordTransformationMethod()

        } else {
            newPasswordVisible = true
            newPasswordVisibility.setImageResource(R.mipmap.ic_visible)
            newPasswordEdit.transformationMethod = null
        }
    }

    private fun toggleConfirmPasswordVisibility() {
        if (confirmPasswordVisible) {
            confirmPasswordVisible = false
            confirmPasswordVisibility.setImageResource(R.mipmap.ic_invisible)
            confirmPasswordEdit.transformationMethod = PasswordTransformationMethod()
        } else {
            confirmPasswordVisible = true
            confirmPasswordVisibility.setImageResource(R.mipmap.ic_visible)
            confirmPasswordEdit.transformationMethod = null
        }
    }

    /**
     * Debounced with the shared lastClickTime and refused offline. The dialog's logout button
     * blanks and disables itself, shows the spinner and calls presenter.logout; the answer arrives
     * in onLogout.
     */
    private fun logout() {
        if (SystemClock.elapsedRealtime() - lastClickTime < 1000) {
            return
        }
        lastClickTime = SystemClock.elapsedRealtime()
        if (!isNetworkConnected(activity)) {
            Toast.makeText(activity, R.string.no_internet, Toast.LENGTH_SHORT).show()
        } else {
            logoutDialog = Dialog(activity!!)
            logoutDialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
            logoutDialog.setContentView(R.layout.dialog_logout)

            val alertTextView = logoutDialog.findViewById<View>(R.id.textView109) as TextView
            val messageTextView = logoutDialog.findViewById<View>(R.id.textView131) as TextView
            progressBar = logoutDialog.findViewById<View>(R.id.progressBar19) as ProgressBar
            progressBar.visibility = View.GONE

            progressBar.indeterminateDrawable.setColorFilter(ContextCompat.getColor(activity!!.applicationContext, R.color.colorWhite), PorterDuff.Mode.SRC_IN)
            dialogButton = logoutDialog.findViewById<View>(R.id.button16) as Button
            val singleDevEButton = logoutDialog.findViewById<View>(R.id.button17) as Button

            alertTextView.setText(R.string.logout)
            messageTextView.setText(R.string.logoutlabel1)
            singleDevEButton.setText(R.string.cancel)
            singleDevEButton.setOnClickListener { logoutDialog.dismiss() }

            dialogButton.setText(R.string.logout)
            dialogButton.setOnClickListener {
                dialogButton.text = ""
                dialogButton.isEnabled = false
                progressBar.visibility = View.VISIBLE
                if (!isNetworkConnected(activity)) {
                    Toast.makeText(activity, R.string.no_internet, Toast.LENGTH_SHORT).show()
                } else {
                    presenter.logout("Bearer " + session.getUserToken(), getRegistrationId(activity))
                }
            }
            logoutDialog.window!!.setBackgroundDrawable((ColorDrawable(Color.TRANSPARENT)))
            logoutDialog.show()
        }


    }

    /**
     * Acts only when editButton reads done or edit. Edit enters edit mode and builds a tag for
     * every interest; done validates and saves.
     */
    private fun editProfile() {

        if (!(editButton.text != resources.getString(R.string.done) && editButton.text != resources.getString(R.string.edit))) {

            if (editButton.text == resources.getString(R.string.edit)) {

                val vibratorService = activity!!.getSystemService(Context.VIBRATOR_SERVICE) as Vibrator
                // A 60 ms vibration acknowledges the tap before the network check.
                vibratorService.vibrate(60L)

                if (!isNetworkConnected(activity)) {
                    Toast.makeText(activity, R.string.no_internet, Toast.LENGTH_SHORT).show()
                } else {
                    interestLayout.removeAllViews()
                    val tvInterest = arrayOfNulls<TextView>(allInterests.size)
                    interestLayout.visibility = View.VISIBLE
                    addTagTextView.visibility = View.GONE
                    for (i in allInterests.indices) {
                        tvInterest[i] = LayoutInflater.from(activity).inflate(R.layout.tab_my_interest_filter_textview, null) as TextView
                        tvInterest[i]!!.text = allInterests[i]
                        interestLayout.addView(tvInterest[i])
                        // Each tag's listener holds its index i and toggles allInterests[i] in
                        // userInterests, rebuilding strUserInterest; it does nothing unless
                        // editButton reads done, and any toggle switches toolbarBack to my
                        // profile.
                        tvInterest[i]!!.setOnClickListener {
                            if (editButton.text == resources.getString(R.string.done)) {
                                toolbarBack!!.text = resources.getString(R.string.my_profile)
                                if (!userInterests.contains(allInterests[i])) {
                                    val imm = activity!!.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
                                    imm!!.hideSoftInputFromWindow(rootLayout!!.windowToken, 0)
                                    userInterests.add(allInterests[i])
                                    setInterestsString(joinInterests(userInterests))
                                    tvInterest[i]!!.isSelected = true
                                } else {
                                    val imm = activity!!.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
                                    imm!!.hideSoftInputFromWindow(rootLayout!!.windowToken, 0)
                                    userInterests.remove(allInterests[i])
                                    setInterestsString(joinInterests(userInterests))
                                    tvInterest[i]!!.isSelected = false
                                }
                            }
                        }
                        // Tags for interests already chosen start selected, so the tag row mirrors
                        // userInterests.
                        if (userInterests.size != 0) {
                            for (j in userInterests.indices) {
                                if (allInterests[i] == userInterests[j]) {
                                    tvInterest[i]!!.isSelected = true
                                }
                            }
                        }
                    }

                    editButton.text = resources.getString(R.string.done)
                    toolbarBack!!.text = resources.getString(R.string.cancel)
                    nameEdit.isEnabled = true
                    contactEdit.isEnabled = true

                    // Only an email showing the no-email placeholder is cleared and enabled; an
                    // existing address stays read-only.
                    if (emailEdit.text.toString() == getString(R.string.no_email_address)) {
                        emailEdit.setText("")
                        emailEdit.isEnabled = true
                        emailEdit.hint = getString(R.string.enter_email_address)
                        emailEdit.setHintTextColor(ContextCompat.getColor(activity!!, R.color.colorThemeFour))
                    }

                    nameEdit.hint = getString(R.string.enter_name)
                    lastNameEdit.hint = getString(R.string.enter_last_name)
                    contactEdit.hint = getString(R.string.enter_mobile_number)
                    nameEdit.setHintTextColor(ContextCompat.getColor(activity!!, R.color.colorThemeFour))
                    lastNameEdit.setHintTextColor(ContextCompat.getColor(activity!!, R.color.colorThemeFour))
                    contactEdit.setHintTextColor(ContextCompat.getColor(activity!!, R.color.colorThemeFour))
                    // In edit mode the single name field becomes the first name and the last name
                    // gets its own field, both filled from the saved parts.
                    nameLabel.text = resources.getString(R.string.first_name)
                    nameEdit.setText(firstName)
                    lastNameEdit.setText(lastName)

                    changeAvatarText.visibility = View.VISIBLE
                    lastNameLabel.visibility = View.VISIBLE
                    lastNameEdit.visibility = View.VISIBLE
                    divider15!!.visibility = View.VISIBLE
                    changePasswordLabel.visibility = View.VISIBLE
                    currentPasswordEdit.visibility = View.VISIBLE
                    divider05!!.visibility = View.VISIBLE

                    val runnable = Runnable {
                        scrollView.scrollTo(0, profileImage.top)
                    }
                    scrollView.post(runnable)
                }
            } else if (editButton.text == resources.getString(R.string.done)) {

                if (!isNetworkConnected(activity)) {
                    Toast.makeText(activity, R.string.no_internet, Toast.LENGTH_SHORT).show()
                } else {
                    // Name and contact must be non-empty before anything is saved; a failed check
                    // only shows a toast and stays in edit mode.
                    if (nameEdit.length() == 0) {
                        Toast.makeText(activity, R.string.enter_name, Toast.LENGTH_LONG).show()
                    } else if (contactEdit.length() == 0) {
                        Toast.makeText(activity, R.string.enter_mobile_number, Toast.LENGTH_LONG).show()
                    } else {

                        // With the password section open, all three password fields must be filled
                        // and the new and confirm values must match before the save.
                        if (editingPassword) {

                            if (currentPasswordEdit.length() == 0) {
                                Toast.makeText(activity, R.string.enter_current_password, Toast.LENGTH_LONG).show()
                            } else if (newPasswordEdit.length() == 0) {
                                Toast.makeText(activity, R.string.enter_new_password, Toast.LENGTH_LONG).show()
                            } else if (confirmPasswordEdit.length() == 0) {
                                Toast.makeText(activity, R.string.enter_confirm_new_password, Toast.LENGTH_LONG).show()
                            } else if (newPasswordEdit.text.toString() != confirmPasswordEdit.text.toString()) {
                                Toast.makeText(activity, R.string.password_not_matching, Toast.LENGTH_LONG).show()
                            } else {

                                // Unlike the branch below, this one keeps toolbarBack's text and
                                // the new and confirm field contents, and restores the no-email
                                // placeholder when the email field was left empty.
                                editButton.setText(R.string.edit)
                                nameEdit.isEnabled = false
                                contactEdit.isEnabled = false
                                emailEdit.isEnabled = false
                                if (emailEdit.length() == 0) {
                                    emailEdit.setText(getString(R.string.no_email_address))
                                }
                                currentPasswordEdit.isFocusable = false

                                // The saved name parts are taken from the fields here, before
                                // updateProfile sends them.
                                firstName = nameEdit.text.toString()
                                lastName = lastNameEdit.text.toString()

                                changePasswordLabel.text = resources.getString(R.string.change_password)
                                currentPasswordVisibility.visibility = View.GONE
                                currentPasswordEdit.transformationMethod = PasswordTransformationMethod()

                                currentPasswordContainer.visibility = View.GONE
                                passwordLayout.visibility = View.GONE

                                newPasswordVisible = false
                                confirmPasswordVisible = false
                                newPasswordVisibility.setImageResource(R.mipmap.ic_invisible)
                                confirmPasswordVisibility.setImageResource(R.mipmap.ic_invisible)

                                changeAvatarText.visibility = View.GONE
                                editingPassword = false

                                val imm = activity!!.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
                                imm!!.hideSoftInputFromWindow(rootLayout!!.windowToken, 0)

                                updateProfile()
                            }
                        } else {

                            // Without password editing, the screen returns to view mode, the new
                            // and confirm fields are cleared, and the profile is sent.
                            editButton.text = resources.getString(R.string.edit)
                            toolbarBack!!.text = resources.getString(R.string.my_profile)
                            nameEdit.isEnabled = false
                            contactEdit.isEnabled = false
                            emailEdit.isEnabled = false

                            currentPasswordEdit.isFocusable = false

                            changeAvatarText.visibility = View.GONE

                            firstName = nameEdit.text.toString()
                            lastName = lastNameEdit.text.toString()
                            changePasswordLabel.text = resources.getString(R.string.change_password)
                            currentPasswordVisibility.visibility = View.GONE
                            currentPasswordEdit.transformationMethod = PasswordTransformationMethod()
                            newPasswordEdit.setText("")
                            confirmPasswordEdit.setText("")

                            newPasswordVisible = false
                            confirmPasswordVisible = false
                            newPasswordVisibility.setImageResource(R.mipmap.ic_invisible)
                            confirmPasswordVisibility.setImageResource(R.mipmap.ic_invisible)

                            val imm = activity!!.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
                            imm!!.hideSoftInputFromWindow(rootLayout!!.windowToken, 0)

                            updateProfile()
                        }


                    }
                }

            }
        }
    }


    /**
     * Only available in edit mode (editButton reads done) and debounced. Hides the keyboard, then
     * offers camera or gallery in a dialog that the camera, permission and crop paths later close.
     */
    private fun editProfilePicture() {

        if (editButton.text != resources.getString(R.string.done)) {
            return
        }

        if (SystemClock.elapsedRealtime() - lastClickTime < 1000) {
            return
        }
        lastClickTime = SystemClock.elapsedRealtime()
        val imm = activity!!.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
        imm!!.hideSoftInputFromWindow(rootLayout!!.windowToken, 0)
        mediaDialog = Dialog(activity!!)
        mediaDialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        mediaDialog.setContentView(R.layout.dialog_select_media)

        val camera = mediaDialog.findViewById<View>(R.id.TextViewCamera) as TextView
        val gallery = mediaDialog.findViewById<View>(R.id.textViewGallery) as TextView

        camera.setOnClickListener {
            openCamera()
        }

        gallery.setOnClickListener {
            openGallery()
        }

        mediaDialog.window!!.setBackgroundDrawable((ColorDrawable(Color.TRANSPARENT)))
        mediaDialog.show()
    }

    /**
     * Enters edit mode straight from the add-tag link, offline excepted. It builds the same tag
     * list as editProfile, but its toggles do not hide the keyboard or change toolbarBack, and it
     * neither vibrates nor touches the email field.
     */
    private fun addTags() {
        if (!isNetworkConnected(activity)) {
            Toast.makeText(activity, R.string.no_internet, Toast.LENGTH_SHORT).show()
        } else {

            editButton.text = resources.getString(R.string.done)

            interestLayout.removeAllViews()
            val tvInterest = arrayOfNulls<TextView>(allInterests.size)
            interestLayout.visibility = View.VISIBLE
            addTagTextView.visibility = View.GONE
            for (i in allInterests.indices) {
                tvInterest[i] = LayoutInflater.from(activity).inflate(R.layout.tab_my_interest_filter_textview, null) as TextView
                tvInterest[i]!!.text = allInterests[i]
                interestLayout.addView(tvInterest[i])
                tvInterest[i]!!.setOnClickListener {
                    if (editButton.text == resources.getString(R.string.done)) {
                        if (!userInterests.contains(allInterests[i])) {
                            userInterests.add(allInterests[i])
                            setInterestsString(joinInterests(userInterests))
                            tvInterest[i]!!.isSelected = true
                        } else {
                            userInterests.remove(allInterests[i])
                            setInterestsString(joinInterests(userInterests))
                            tvInterest[i]!!.isSelected = false
                        }
                    }
                }
                if (userInterests.size != 0) {
                    for (j in userInterests.indices) {
                        if (allInterests[i] == userInterests[j]) {
                            tvInterest[i]!!.isSelected = true
                        }
                    }
                }

            }


            editButton.text = resources.getString(R.string.done)
            toolbarBack!!.text = resources.getString(R.string.cancel)
            nameEdit.isEnabled = true
            contactEdit.isEnabled = true

            nameEdit.hint = getString(R.string.enter_name)
            lastNameEdit.hint = getString(R.string.enter_last_name)
            contactEdit.hint = getString(R.string.enter_mobile_number)
            nameEdit.setHintTextColor(ContextCompat.getColor(activity!!, R.color.colorThemeFour))
            lastNameEdit.setHintTextColor(ContextCompat.getColor(activity!!, R.color.colorThemeFour))
            contactEdit.setHintTextColor(ContextCompat.getColor(activity!!, R.color.colorThemeFour))
            nameLabel.text = resources.getString(R.string.first_name)
            nameEdit.setText(firstName)
            lastNameEdit.setText(lastName)

            changeAvatarText.visibility = View.VISIBLE
            lastNameLabel.visibility = View.VISIBLE
            lastNameEdit.visibility = View.VISIBLE
            divider15!!.visibility = View.VISIBLE
            changePasswordLabel.visibility = View.VISIBLE
            currentPasswordEdit.visibility = View.VISIBLE
            divider05!!.visibility = View.VISIBLE

            val runnable = Runnable {
                scrollView.scrollTo(0, profileImage.top)
            }
            scrollView.post(runnable)
        }
    }


    /**
     * Without storage permission it only requests it under code 12; onRequestPermissionsResult
     * then opens the picker once granted.
     */
    fun openGallery() {
        val appContext = activity!!
        if (ContextCompat.checkSelfPermission(appContext, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            requestStoragePermission()
        } else {
            val intent = Intent(activity, AlbumSelectActivity::class.java)
            //set limit on number of images that can be selected
            intent.putExtra("limit", 1)
            startActivityForResult(intent, Constants.REQUEST_CODE)
        }
    }

    /**
     * Requests the storage permission set from AppConstants under code 12, matched in
     * onRequestPermissionsResult.
     */
    fun requestStoragePermission() {
        val appContext = activity!!
        if (ContextCompat.checkSelfPermission(appContext, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            requestPermissions(AppConstants.INSTANCE.storagePermissions, 12)
        }
    }

    /**
     * Requests the camera permission set from AppConstants under code 11, matched in
     * onRequestPermissionsResult.
     */
    fun requestCameraPermission() {
        val appContext = activity!!
        if (ContextCompat.checkSelfPermission(appContext, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
            requestPermissions(AppConstants.INSTANCE.cameraPermissions, 11)
        }
    }


    /**
     * Returns the live list, not a copy, so a caller's changes alter what the tag views and the
     * update use.
     */
    fun getAllInterests(): ArrayList<String> {
        return allInterests
    }

    /**
     * Returns the live list of chosen interests; changes made through it reach strUserInterest
     * only on the next toggle or load.
     */
    fun getUserInterests(): ArrayList<String> {
        return userInterests

    }

    /**
     * Holding the permission closes the media dialog and opens the camera; otherwise it only
     * requests permission, and the dialog stays open until the grant arrives.
     */
    fun openCamera() {
        val appContext = activity!!
        if (ContextCompat.checkSelfPermission(appContext, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
            requestCameraPermission()
        } else {
            mediaDialog.dismiss()
            val intent = Intent(activity, CameraActivity::class.java)
            startActivityForResult(intent, CAMERA_REQUEST_CODE)
        }
    }

    /**
     * Stores the joined interests that updateProfile sends.
     */
    fun setInterestsString(interests: String) {
        strUserInterest = interests
    }

    /**
     * Joins with a comma and no spaces: ["Art", "Food", "Film"] gives "Art,Food,Film", and an
     * empty list gives "". A comma is added only once the builder holds text, so ["", "Food"]
     * gives "Food".
     */
    fun joinInterests(arrayList: ArrayList<String>): String {
        val sb = java.lang.StringBuilder()
        val strLen = arrayList.size
        for (pos in 0 until strLen) {
            if (sb.isNotEmpty()) {
                sb.append(',')
            }
            sb.append("")
            sb.append(arrayList[pos])
            sb.append("")
        }
        return sb.toString()
    }
}
