/*
 * Robolectric tests for the profile screen as the More tab shows it inside TabActivity, run
 * against StandIn's server. setUp registers a fresh user, signs in over the API and stores the
 * session; open builds TabActivity, selects the More tab, pushes UserProfileFragment and can wait
 * for the stored email to appear. Small helpers find views in the profile, type and click, and
 * find showing dialogs by a view they hold or by their message. The tests cover viewing and
 * saving, edit mode with interests, country code and password, picking an avatar by camera and
 * gallery, error and offline messages, and signing out from one or all devices, checking results
 * by reading the profile back over the API.
 */
package app.profile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.BitmapFactory;
import android.graphics.drawable.ColorDrawable;
import android.media.ExifInterface;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Looper;
import android.text.method.PasswordTransformationMethod;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.DialogFragment;
import androidx.recyclerview.widget.RecyclerView;

import app.database.UserDatabaseHelper;

import com.darsh.multipleimageselect.activities.AlbumSelectActivity;
import com.darsh.multipleimageselect.models.Image;
import com.desmond.squarecamera.CameraActivity;
import com.google.android.material.tabs.TabLayout;
import com.like.LikeButton;
import com.theartofdev.edmodo.cropper.CropImageActivity;
import com.velroro.dubaidesignweek.R;
import com.velroro.dubaidesignweek.StandIn;
import com.velroro.dubaidesignweek.api.API;
import com.velroro.dubaidesignweek.api.ApiClient;
import com.velroro.dubaidesignweek.pojo.login.LoginResponseDataObject;
import com.velroro.dubaidesignweek.pojo.user.UserProfileResponseDataObject;
import com.velroro.dubaidesignweek.ui.bottom_tab.TabActivity;
import com.velroro.dubaidesignweek.ui.login.LoginActivity;
import com.velroro.dubaidesignweek.ui.login.LoginActivityTest;
import com.velroro.dubaidesignweek.ui.welcome.WelcomeActivity;

import java.awt.image.BufferedImage;
import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;

import javax.imageio.ImageIO;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;

import standin.StandInServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The profile screen as the More tab pushes it into TabActivity, against the stand-in server. */
@RunWith(RobolectricTestRunner.class)
public class UserProfileFragmentTest {
    /**
     * The API object is taken when the test instance is built; its calls only go out once setUp
     * has run.
     */
    private final API api = ApiClient.instance.getApi();
    private UserDatabaseHelper db;
    private String email;
    private TabActivity tabs;
    private UserProfileFragment profile;

    /** Each test signs in a user of its own. */
    @Before
    public void setUp() throws Exception {
        StandIn.start();
        db = new UserDatabaseHelper(RuntimeEnvironment.getApplication());
        // nanoTime makes each test's address unique, so every test signs in a user of its own.
        email = "pat." + System.nanoTime() + "@example.com";
        // The password pass1234 set here is the one signIn and the password test rely on.
        api.getRegisterDetails("Pat", "Doe", email, "pass1234", "android", "").execute();
        LoginResponseDataObject login = signIn("");
        db.saveUser(login.getData().getUserInfo(), login.getData().getToken());
    }

    @After
    public void tearDown() {
        db.clearUsers();
    }

    /**
     * The device argument lets a test sign the same user in a second time as another device; setUp
     * passes an empty one.
     */
    private LoginResponseDataObject signIn(String device) throws Exception {
        return api.loginUser(email, "pass1234", "android", device).execute().body();
    }

    private void saveToken(String token) {
        // Builds a bare user with uid 0 and every flag false and stores it with the given token
        // after clearing the table, so the app sends exactly this token.
        LoginResponseDataObject.UserInfo user = new LoginResponseDataObject().new UserInfo();
        user.setUId("0");
        user.setIsPressCentreUser(false);
        user.setIsVendor(false);
        user.setIsSocialLogin(false);
        db.clearUsers();
        db.saveUser(user, token);
    }

    private static RequestBody text(String value) {
        return RequestBody.create(MediaType.parse("text/plain"), value);
    }

    private static void idle(int seconds) {
        // Unlike MoreTabs.idle this moves the main looper in one jump with no real sleep, so only
        // callbacks already posted run; waits on the network use StandIn.await instead.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
    }

    /** Opens More, pushes the profile as More does and waits for the profile to load. */
    private void open(boolean awaitLoad) {
        tabs = Robolectric.buildActivity(TabActivity.class).setup().get();
        ((TabLayout) tabs.findViewById(R.id.tabs)).getTabAt(4).select();
        idle(2);
        profile = new UserProfileFragment().createInstance();
        tabs.pushFragment(profile);
        // With awaitLoad the test waits until the email field shows this test's address, which
        // means the profile answer has arrived; false is for tests where loading fails.
        if (awaitLoad) StandIn.await(() -> email.equals(text(R.id.profile_email_edittext)));
        idle(2);
    }

    private View v(int id) {
        return profile.getView().findViewById(id);
    }

    private String text(int id) {
        return ((TextView) v(id)).getText().toString();
    }

    private void click(int id) {
        v(id).performClick();
    }

    private void type(int id, String value) {
        ((EditText) v(id)).setText(value);
    }

    /**
     * Keeps the last showing dialog that holds a view with this id; null when none does.
     */
    private static Dialog dialogWith(int id) {
        Dialog found = null;
        for (Dialog d : ShadowDialog.getShownDialogs()) {
            if (d.isShowing() && d.findViewById(id) != null) found = d;
        }
        return found;
    }

    /** The showing dialog whose message (textView131) is the string res. */
    private Dialog dialogSaying(int res) {
        Dialog found = null;
        for (Dialog d : ShadowDialog.getShownDialogs()) {
            TextView message = d.findViewById(R.id.textView131);
            // The message in textView131 is compared with the resolved string resource; the last
            // showing match wins.
            if (d.isShowing() && message != null && message.getText().toString().equals(tabs.getString(res))) found = d;
        }
        return found;
    }

    private TextView chip(String name) {
        ViewGroup chips = (ViewGroup) v(R.id.user_interest_flowLayout);
        for (int i = 0; i < chips.getChildCount(); i++) {
            // Finds an interest chip by its label; null when no chip has it.
            if (((TextView) chips.getChildAt(i)).getText().toString().equals(name)) return (TextView) chips.getChildAt(i);
        }
        return null;
    }

    private int colour(int res) {
        return ContextCompat.getColor(tabs, res);
    }

    @Test
    public void showsTheProfileAndKeepsTheAvatar() throws Exception {
        // A three-byte body under the avatar part; the test only checks that the avatar URL the
        // answer gives is the one stored locally.
        MultipartBody.Part avatar = MultipartBody.Part.createFormData("avatar", "a.jpg",
                RequestBody.create(MediaType.parse("image/*"), new byte[]{1, 2, 3}));
        // The profile is written over the API before the screen opens, so the screen shows this
        // server data.
        UserProfileResponseDataObject.Data data = api.updateUserProfile(text("Pat"), text("Doe"), text(email),
                text("+971501112233"), avatar, text("Graphic,Fashion")).execute().body().getData();
        open(true);
        assertEquals("Pat Doe", text(R.id.profile_name_edittext));
        // The stored phone +971501112233 is shown split into the dial code +971 and the number
        // 501112233.
        assertEquals("+971", text(R.id.country_code_textView));
        assertEquals("501112233", text(R.id.profile_contact_edittext));
        assertFalse(v(R.id.profile_name_edittext).isEnabled());
        // View mode lists only the chosen interests, so Graphic,Fashion gives two chips.
        assertEquals(2, ((ViewGroup) v(R.id.user_interest_flowLayout)).getChildCount());
        assertTrue(chip("Fashion").isSelected());
        // Loading the profile copies its avatar URL into the local database.
        assertEquals(data.getUser().getAvatar(), db.getUserAvatar());
        // the host's colours while the profile is open, and back where they were after it
        assertEquals(colour(R.color.colorThemeFifteen), tabs.getWindow().getStatusBarColor());
        assertEquals(colour(R.color.colorWhite), ((ColorDrawable) tabs.findViewById(R.id.tabs).getBackground()).getColor());
        // saved as it is stored, with one dial code
        click(R.id.edit_textview);
        click(R.id.edit_textview);
        StandIn.await(() -> dialogSaying(R.string.profile_update_success) != null);
        assertEquals("+971501112233", api.getUserProfile().execute().body().getData().getUser().getPhone());
        // Back removes the profile screen, so its view is null and the host's colours are checked
        // again afterwards.
        click(R.id.toolbar_back);
        assertNull(profile.getView());
        assertEquals(colour(R.color.colorThemeOne), tabs.getWindow().getStatusBarColor());
        assertEquals(colour(R.color.colorThemeOne), ((ColorDrawable) tabs.findViewById(R.id.tabs).getBackground()).getColor());
    }

    @Test
    public void storedTokenGoesOutAsBearer() throws Exception {
        // With the session stored the call succeeds; after clearUsers the same call fails with
        // Authentication Failed, so the stored token is what the client sends.
        assertEquals(email, api.getUserProfile().execute().body().getData().getUser().getEmail());
        db.clearUsers();
        assertEquals("Authentication Failed", api.getUserProfile().execute().body().getErrors().get(0));
    }

    @Test
    public void anExpiredSessionLeadsToSignIn() {
        // A token the server rejects: the profile load brings up a dialog with a login button.
        saveToken("expired-token");
        open(false);
        StandIn.await(() -> dialogWith(R.id.login_button) != null);
        dialogWith(R.id.login_button).findViewById(R.id.login_button).performClick();
        // The login button starts LoginActivity and removes the stored token.
        assertEquals(LoginActivity.class.getName(), shadowOf(tabs).getNextStartedActivity().getComponent().getClassName());
        assertNull(db.getUserToken());
    }

    @Test
    public void editPicksInterestsAndCountryThenSaves() throws Exception {
        open(true);
        click(R.id.edit_textview);
        assertEquals(tabs.getString(R.string.done), text(R.id.edit_textview));
        // Edit mode shows all six interest chips and makes the fields editable.
        assertEquals(6, ((ViewGroup) v(R.id.user_interest_flowLayout)).getChildCount());
        assertTrue(v(R.id.profile_name_edittext).isEnabled());
        // cancel with nothing changed goes back to view mode
        click(R.id.toolbar_back);
        assertEquals(tabs.getString(R.string.edit), text(R.id.edit_textview));
        assertFalse(v(R.id.profile_name_edittext).isEnabled());

        click(R.id.edit_textview);
        type(R.id.profile_name_edittext, "Ada");
        type(R.id.profile_last_name_edittext, "King");
        type(R.id.profile_contact_edittext, "501234567");
        chip("Product").performClick();
        assertTrue(chip("Product").isSelected());
        click(R.id.country_code_textView);
        idle(1);
        // The country picker is a DialogFragment tagged CountryPicker; filtering by India and
        // laying its ListView out by hand gives rows to search.
        DialogFragment picker = (DialogFragment) tabs.getSupportFragmentManager().findFragmentByTag("CountryPicker");
        ((EditText) picker.getView().findViewById(R.id.country_picker_search)).setText("India");
        ListView countries = picker.getView().findViewById(R.id.country_picker_list);
        // measure(0, 0) is UNSPECIFIED in both directions; layout then places the rows in 480x800
        // so they exist as children.
        countries.measure(0, 0);
        countries.layout(0, 0, 480, 800);
        // Scans the laid-out rows for India's position after the filter.
        int india = 0;
        while (!"India".equals(((TextView) countries.getChildAt(india).findViewById(R.id.country_picker_row_name)).getText().toString())) india++;
        // The row click picks India and the dial code changes to +91.
        countries.performItemClick(countries.getChildAt(india), india, india);
        assertEquals("+91", text(R.id.country_code_textView));

        // favoured elsewhere after Explore loaded: Explore shows it once it reloads
        String topPick = api.getTopPicksItems(1).execute().body().getData().get(0).getId();
        // Marks the first top pick as favourite over the API while the profile is still in edit
        // mode, before the save.
        api.setProgrammeFavorite(topPick).execute();
        click(R.id.edit_textview);
        StandIn.await(() -> dialogSaying(R.string.profile_update_success) != null);
        ((TabLayout) tabs.findViewById(R.id.tabs)).getTabAt(0).select();
        StandIn.settle();
        idle(1);
        RecyclerView topPicks = tabs.findViewById(R.id.explore_top_picks_recycler_view);
        // The Explore tab's first top pick shows as liked after switching to tab 0.
        assertTrue(((LikeButton) topPicks.getChildAt(0).findViewById(R.id.top_picks_listing_tab_favorite_button)).isLiked());
        UserProfileResponseDataObject.User saved = api.getUserProfile().execute().body().getData().getUser();
        assertEquals("Ada", saved.getFirstName());
        assertEquals("King", saved.getLastName());
        // The saved phone joins the picked +91 to the typed 501234567.
        assertEquals("+91501234567", saved.getPhone());
        // Only Product is saved as an interest.
        assertEquals(Arrays.asList("Product"), saved.getUserInterests());
    }

    @Test
    public void passwordSectionOpensTogglesAndValidates() throws Exception {
        open(true);
        click(R.id.edit_textview);
        type(R.id.profile_contact_edittext, "501234567");
        // Tapping the current-password field opens the password section, relativeLayout30.
        click(R.id.profile_change_passsword_edittext);
        assertEquals(View.VISIBLE, v(R.id.relativeLayout30).getVisibility());
        click(R.id.new_password_visibility_imageview);
        // The first tap on the eye removes the transformation so the text shows; the second
        // restores PasswordTransformationMethod.
        assertNull(((EditText) v(R.id.profile_new_passsword_edittext)).getTransformationMethod());
        click(R.id.new_password_visibility_imageview);
        assertTrue(((EditText) v(R.id.profile_new_passsword_edittext)).getTransformationMethod()
                instanceof PasswordTransformationMethod);

        // Done with the section open but the fields empty is refused with a toast asking for the
        // current password.
        click(R.id.edit_textview);
        assertEquals(tabs.getString(R.string.enter_current_password), ShadowToast.getTextOfLatestToast());
        type(R.id.profile_change_passsword_edittext, "pass1234");
        type(R.id.profile_new_passsword_edittext, "newpass1");
        type(R.id.profile_confirm_new_passsword_edittext, "newpass2");
        click(R.id.edit_textview);
        // Different new and confirm passwords are refused with the not-matching toast.
        assertEquals(tabs.getString(R.string.password_not_matching), ShadowToast.getTextOfLatestToast());
        type(R.id.profile_confirm_new_passsword_edittext, "newpass1");
        // Matching passwords save: the screen returns to view mode, the section hides and the
        // success dialog shows.
        click(R.id.edit_textview);
        assertEquals(tabs.getString(R.string.edit), text(R.id.edit_textview));
        assertEquals(View.GONE, v(R.id.relativeLayout30).getVisibility());
        StandIn.await(() -> dialogSaying(R.string.profile_update_success) != null);
        // Dismissed so later waits on dialogSaying only find the next success dialog.
        dialogSaying(R.string.profile_update_success).dismiss();
        assertEquals("501234567", api.getUserProfile().execute().body().getData().getUser().getPhone());

        // a later plain edit is saved, also after the password section was opened and cancelled
        click(R.id.edit_textview);
        click(R.id.profile_change_passsword_edittext);
        click(R.id.toolbar_back);
        click(R.id.edit_textview);
        type(R.id.profile_name_edittext, "Ada");
        click(R.id.edit_textview);
        StandIn.await(() -> dialogSaying(R.string.profile_update_success) != null);
        assertEquals("Ada", api.getUserProfile().execute().body().getData().getUser().getFirstName());
    }

    @Test
    public void cameraAndGalleryImagesBecomeTheAvatar() throws Exception {
        File photo = new File(RuntimeEnvironment.getApplication().getCacheDir(), "photo.jpg");
        // A 200x100 landscape JPEG tagged with EXIF rotate-90, used as the photo the camera hands
        // back.
        ImageIO.write(new BufferedImage(200, 100, BufferedImage.TYPE_INT_RGB), "jpg", photo);
        ExifInterface exif = new ExifInterface(photo.getPath());
        exif.setAttribute(ExifInterface.TAG_ORIENTATION, String.valueOf(ExifInterface.ORIENTATION_ROTATE_90));
        exif.saveAttributes();
        open(true);
        ShadowActivity host = shadowOf(tabs);
        click(R.id.edit_textview);
        type(R.id.profile_contact_edittext, "501234567");

        // camera: asks for the permission first, then opens once it is granted
        click(R.id.profile_user_image_imageview);
        dialogWith(R.id.TextViewCamera).findViewById(R.id.TextViewCamera).performClick();
        // The first tap only asks for CAMERA; the test grants it and delivers the result by hand
        // through onRequestPermissionsResult, and only then does the camera activity start.
        ShadowActivity.PermissionsRequest asked = host.getLastRequestedPermission();
        assertEquals(Arrays.asList(Manifest.permission.CAMERA), Arrays.asList(asked.requestedPermissions));
        host.grantPermissions(Manifest.permission.CAMERA);
        tabs.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions,
                new int[]{PackageManager.PERMISSION_GRANTED});
        Intent camera = host.getNextStartedActivityForResult().intent;
        assertEquals(CameraActivity.class.getName(), camera.getComponent().getClassName());
        // the camera is a device: the test hands back a photo taken sideways
        host.receiveResult(camera, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(photo)));
        // A bounds-only decode of the same file now gives height above width, so handling the
        // result rewrote the 200x100 file turned upright by its EXIF tag.
        BitmapFactory.Options size = new BitmapFactory.Options();
        size.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(photo.getPath(), size);
        assertTrue(size.outHeight > size.outWidth);

        // gallery: the picker, then the cropper
        idle(2);
        // Storage permissions are granted up front, so the gallery option opens the picker without
        // a request.
        host.grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        click(R.id.profile_user_image_imageview);
        dialogWith(R.id.textViewGallery).findViewById(R.id.textViewGallery).performClick();
        Intent gallery = host.getNextStartedActivityForResult().intent;
        assertEquals(AlbumSelectActivity.class.getName(), gallery.getComponent().getClassName());
        // The picker is limited to a single image.
        assertEquals(1, gallery.getIntExtra("limit", 0));
        File picked = new File(tabs.getCacheDir(), "picked.jpg");
        ImageIO.write(new BufferedImage(300, 200, BufferedImage.TYPE_INT_RGB), "jpg", picked);
        // Hands back one Image pointing at a 300x200 file; the screen answers by starting the
        // cropper.
        host.receiveResult(gallery, Activity.RESULT_OK, new Intent().putParcelableArrayListExtra("images",
                new ArrayList<>(Arrays.asList(new Image(1, "picked.jpg", picked.getPath())))));
        Intent crop = host.getNextStartedActivityForResult().intent;
        assertEquals(CropImageActivity.class.getName(), crop.getComponent().getClassName());
        // The cropper is built from the very intent the screen started, and its result code and
        // intent are fed back as that activity would return them.
        CropImageActivity cropper = Robolectric.buildActivity(CropImageActivity.class, crop).create().get();
        host.receiveResult(crop, shadowOf(cropper).getResultCode(), shadowOf(cropper).getResultIntent());
        // The gallery choice dialog is closed once the cropped image is taken.
        assertNull(dialogWith(R.id.textViewGallery));

        // the next save uploads it
        click(R.id.edit_textview);
        StandIn.await(() -> dialogSaying(R.string.profile_update_success) != null);
        String url = api.getUserProfile().execute().body().getData().getUser().getAvatar();
        // The save uploads the picked image: the server's avatar URL ends in .jpg and the same URL
        // is stored locally.
        assertTrue(url, url.endsWith(".jpg"));
        assertEquals(url, db.getUserAvatar());
    }

    @Test
    public void errorStatusesAndOfflineShowTheirMessage() {
        open(true);
        click(R.id.edit_textview);
        type(R.id.profile_contact_edittext, "501234567");
        // The next profile edit call fails with 422, and the popup text starts with a space.
        StandInServer.FAIL_NEXT.put("v2/user/edit", 422);
        click(R.id.edit_textview);
        StandIn.await(() -> " Failed with status 422".equals(LoginActivityTest.dialogText(R.id.text)));
        // The logout call fails with 500; the session stays stored, so nothing was cleared before
        // the server agreed.
        StandInServer.FAIL_NEXT.put("login/logout", 500);
        click(R.id.user_profile_signout_button);
        dialogSaying(R.string.logoutlabel1).findViewById(R.id.button16).performClick();
        StandIn.await(() -> " Failed with status 500".equals(LoginActivityTest.dialogText(R.id.text)));
        assertNotNull(db.getUserToken());

        // offline, the screen says so instead of keeping its cover up
        shadowOf((ConnectivityManager) tabs.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        // With no active network, open(false) is used since the email never arrives; the screen
        // shows the no-internet popup and hides its progress cover.
        open(false);
        assertEquals(tabs.getString(R.string.no_internet), LoginActivityTest.dialogText(R.id.text));
        assertFalse(v(R.id.person_detail_progress_view).isShown());
    }

    @Test
    public void signOutClearsTheSessionAndOpensTheWelcome() {
        // Sets the plan-visit flag beforehand so the test can check sign-out resets it.
        RuntimeEnvironment.getApplication().getSharedPreferences("ah_firebase", 0).edit()
                .putBoolean("PLAN_VISIT_DIALOG_SHOWN", true).commit();
        open(true);
        click(R.id.user_profile_signout_button);
        dialogSaying(R.string.logoutlabel1).findViewById(R.id.button16).performClick();
        // Once the token is gone, WelcomeActivity is started and TabActivity is finishing.
        StandIn.await(() -> db.getUserToken() == null);
        assertEquals(WelcomeActivity.class.getName(), shadowOf(tabs).getNextStartedActivity().getComponent().getClassName());
        assertTrue(tabs.isFinishing());
        assertFalse(RuntimeEnvironment.getApplication().getSharedPreferences("ah_firebase", 0)
                .getBoolean("PLAN_VISIT_DIALOG_SHOWN", false));
    }

    @Test
    public void signedInElsewhereOffersAllDevices() throws Exception {
        // Signing in again as another device gives this user a second session, whose token is kept
        // for the end.
        String otherToken = signIn("other-device").getData().getToken();
        open(true);
        click(R.id.user_profile_signout_button);
        dialogSaying(R.string.logoutlabel1).findViewById(R.id.button16).performClick();
        // Confirming sign-out while another session is open brings a second choice, with all
        // devices on button16 and only this device on button17.
        StandIn.await(() -> dialogSaying(R.string.all_device_logout_msg) != null);
        Dialog choose = dialogSaying(R.string.all_device_logout_msg);
        assertEquals(tabs.getString(R.string.all_devices),
                ((TextView) choose.findViewById(R.id.button16)).getText().toString());
        assertEquals(tabs.getString(R.string.only_this_device),
                ((TextView) choose.findViewById(R.id.button17)).getText().toString());
        choose.findViewById(R.id.button16).performClick();
        StandIn.await(() -> db.getUserToken() == null);
        assertEquals(WelcomeActivity.class.getName(), shadowOf(tabs).getNextStartedActivity().getComponent().getClassName());
        // the other device's session has ended too
        saveToken(otherToken);
        assertEquals("Authentication Failed", api.getUserProfile().execute().body().getErrors().get(0));
    }
}
