/*
 * Drives the email sign-in screen through its validation toasts, a server rejection, a forced
 * error status, a successful sign-in and the forgot-password mode. After each step it checks the
 * local user table, the shared submit button and any shown dialog. setUp starts StandIn before the
 * activity is built, and tearDown clears stored users so a session saved by one test never reaches
 * the next. Server answers arrive off the test thread, so tests poll with StandIn.await and
 * advance the main looper before checking navigation.
 */
package com.velroro.dubaidesignweek.ui.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import app.database.UserDatabaseHelper;

import com.velroro.dubaidesignweek.R;
import com.velroro.dubaidesignweek.StandIn;
import com.velroro.dubaidesignweek.ui.bottom_tab.TabActivity;
import com.velroro.dubaidesignweek.ui.register.RegisterActivity;
import com.velroro.dubaidesignweek.utils.extras.LoadingButton;

import java.time.Duration;

import standin.StandInServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Email sign-in and forgot password, against the stand-in server. */
@RunWith(RobolectricTestRunner.class)
public class LoginActivityTest {
    /**
     * Opened on the application context, so it reads the same user table the activity writes its
     * session to.
     */
    private UserDatabaseHelper db;
    private LoginActivity login;
    /**
     * The only submit button: its label and enabled state switch between sign-in and
     * forgot-password modes, and tests read both.
     */
    private LoadingButton button;

    @Before
    public void setUp() {
        // Started before the activity is built, so any request the screen makes from then on is
        // answered.
        StandIn.start();
        db = new UserDatabaseHelper(RuntimeEnvironment.getApplication());
        login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        button = login.findViewById(R.id.login_button);
    }

    @After
    public void tearDown() {
        db.clearUsers();
    }

    /** The text of view id in the newest showing dialog that has it. */
    public static String dialogText(int id) {
        String text = null;
        // Walks every dialog ever shown, in order, and keeps the last match, so a newer showing
        // dialog wins over an older one; hidden dialogs, dialogs without the view and any dialog
        // holding a button17 view are skipped, and null means nothing matched.
        for (Dialog d : ShadowDialog.getShownDialogs()) {
            if (d.isShowing() && d.findViewById(id) != null && d.findViewById(R.id.button17) == null) text = ((TextView) d.findViewById(id)).getText().toString();
        }
        return text;
    }

    /**
     * Sets one field, clicks and returns the newest toast text, or null if none was shown since
     * the last reset; fields filled by earlier calls keep their text.
     */
    private String submit(int field, String value) {
        ((EditText) login.findViewById(field)).setText(value);
        button.performClick();
        return ShadowToast.getTextOfLatestToast();
    }

    @Test
    public void signInSavesTheSessionAndOpensTheTabs() {
        ((EditText) login.findViewById(R.id.login_email_edittext)).setText(StandIn.EMAIL);
        // The email is typed first, so submit only has to fill the password before clicking.
        submit(R.id.login_password_edittext, StandIn.PASSWORD);
        // The token is written only after the server answers, so the test polls for it instead of
        // asserting at once.
        StandIn.await(() -> db.getUserToken() != null);
        assertEquals("1", db.getUserIds());
        // Runs the main-looper tasks due within two simulated seconds, which the move to the tabs
        // needs before the started intent is read.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertEquals(TabActivity.class.getName(),
                shadowOf(login).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void inputIsCheckedAndAWrongPasswordShowsTheServersError() {
        // The order traces the screen's checks: empty email, then no at sign, then a space, then a
        // valid email with no password; each step fixes only the field the previous toast named.
        assertEquals(login.getString(R.string.enter_email_address), submit(R.id.login_email_edittext, ""));
        assertEquals(login.getString(R.string.enter_valid_email_format), submit(R.id.login_email_edittext, "demo.example.com"));
        assertEquals(login.getString(R.string.remove_space_from_email_address), submit(R.id.login_email_edittext, "de mo@example.com"));
        assertEquals(login.getString(R.string.enter_password), submit(R.id.login_email_edittext, StandIn.EMAIL));
        // No request was sent for any of these, so the button was never disabled.
        assertTrue(button.isEnabled());

        // Cleared so the later null check proves the rejection produced only a dialog and no
        // toast.
        ShadowToast.reset();
        submit(R.id.login_password_edittext, "wrong");
        // Disabled as soon as the request is sent, before any answer.
        assertFalse(button.isEnabled());
        StandIn.await(() -> dialogText(R.id.text) != null);
        // The server's message shows with a leading space.
        assertEquals(" Incorrect password", dialogText(R.id.text));
        assertNull(ShadowToast.getTextOfLatestToast());
        // After the error, the label, the button and the email field are all restored, and no
        // token is stored.
        assertTrue(button.isEnabled());
        assertEquals(login.getString(R.string.login), button.getText().toString());
        assertTrue(login.findViewById(R.id.login_email_edittext).isEnabled());
        assertNull(db.getUserToken());

        // an answer with an error status shows its errors the same way
        StandInServer.FAIL_NEXT.put("login", 401);
        submit(R.id.login_password_edittext, "wrong");
        // Waiting for this exact text separates the new dialog from the earlier one, which is
        // still in the shown list.
        StandIn.await(() -> " Failed with status 401".equals(dialogText(R.id.text)));
        assertTrue(button.isEnabled());
    }

    @Test
    public void forgotPasswordSendsTheMailAndShowsTheAnswer() {
        login.findViewById(R.id.login_forgotpassword_label_textView).performClick();
        // Idles so the switch into forgot mode has finished before its layout and the button label
        // are checked.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertEquals(View.VISIBLE, login.findViewById(R.id.login_forgot_email_relativelayout).getVisibility());
        assertEquals(login.getString(R.string.send_email), button.getText().toString());

        // An unregistered address gets the server's error in the same dialog view, and the button
        // is enabled again.
        submit(R.id.login_forgot_email_edittext, "nobody@example.com");
        StandIn.await(() -> dialogText(R.id.text) != null);
        assertEquals(" This email address is not registered", dialogText(R.id.text));
        assertTrue(button.isEnabled());
        StandInServer.FAIL_NEXT.put("login/forgot_password", 404);
        submit(R.id.login_forgot_email_edittext, "nobody@example.com");
        StandIn.await(() -> " Failed with status 404".equals(dialogText(R.id.text)));

        // A registered address is answered with a different dialog, whose text sits in
        // textView131.
        submit(R.id.login_forgot_email_edittext, StandIn.EMAIL);
        StandIn.await(() -> dialogText(R.id.textView131) != null);
        assertEquals("Password reset instructions were sent to " + StandIn.EMAIL, dialogText(R.id.textView131));
        // One more simulated second lets the button be re-enabled after the success dialog.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertTrue(button.isEnabled());

        // From forgot mode, the first click on this label only returns to the password layout; the
        // second starts RegisterActivity.
        TextView register = login.findViewById(R.id.login_register_textView);
        register.performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertEquals(View.VISIBLE, login.findViewById(R.id.login_password_relativelayout).getVisibility());
        assertEquals(login.getString(R.string.login), button.getText().toString());
        register.performClick();
        assertEquals(RegisterActivity.class.getName(),
                shadowOf(login).getNextStartedActivity().getComponent().getClassName());
    }
}
