/*
 * Walks the registration form through its validation toasts one field at a time, then through a
 * sign-up that opens the confirm-email screen. That screen's two ways back to sign-in and the
 * terms link are checked next. A second test has the server reject an address that is already
 * registered, read from the error dialog with LoginActivityTest.dialogText. Each test starts
 * StandIn itself.
 */
package com.velroro.dubaidesignweek.ui.register;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.webkit.WebView;
import android.widget.CheckBox;
import android.widget.EditText;

import com.velroro.dubaidesignweek.R;
import com.velroro.dubaidesignweek.StandIn;
import com.velroro.dubaidesignweek.api.ApiClient;
import com.velroro.dubaidesignweek.ui.confirm_email.ConfirmEmailActivity;
import com.velroro.dubaidesignweek.ui.login.LoginActivity;
import com.velroro.dubaidesignweek.ui.login.LoginActivityTest;
import com.velroro.dubaidesignweek.ui.register.terms.TermsActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** Registration, the confirm-email screen and the terms page, against the stand-in server. */
@RunWith(RobolectricTestRunner.class)
public class RegisterActivityTest {

    private static void type(Activity a, int id, String text) {
        ((EditText) a.findViewById(id)).setText(text);
    }

    /**
     * getNextStartedActivity removes the intent it returns, so each started screen is read only
     * once.
     */
    private static String next(Activity a) {
        return shadowOf(a).getNextStartedActivity().getComponent().getClassName();
    }

    @Test
    public void registerChecksTheFormThenConfirmsTheEmail() {
        StandIn.start();
        RegisterActivity register = Robolectric.buildActivity(RegisterActivity.class).setup().get();
        // Fields and values pair by index; the email field is listed three times because three
        // emails are tried in turn.
        int[] fields = {R.id.register_first_name_editText, R.id.register_last_name_editText,
                R.id.register_email_editText, R.id.register_email_editText, R.id.register_email_editText,
                R.id.register_password_editText};
        String[] values = {"Ada", "Lovelace", "ada lovelace@example.com", "ada.example.com",
                "ada." + System.nanoTime() + "@example.com", "pass1234"};
        // One message more than fields: the last, about the unticked terms box, has no field to
        // fill after it.
        int[] messages = {R.string.enter_first_name, R.string.enter_last_name, R.string.enter_email_address,
                R.string.remove_space_from_email_address, R.string.enter_valid_email_format,
                R.string.enter_password, R.string.agree_terms_and_conditions};
        // Each pass clicks, checks the toast for the current gap, then fills field i so the next
        // click passes that check; the email with a space is reported before the one without an at
        // sign.
        for (int i = 0; i < messages.length; i++) {
            register.findViewById(R.id.create_account_button).performClick();
            assertEquals(register.getString(messages[i]), ShadowToast.getTextOfLatestToast());
            if (i < fields.length) type(register, fields[i], values[i]);
        }
        ((CheckBox) register.findViewById(R.id.register_terms_checkBox)).setChecked(true);
        register.findViewById(R.id.create_account_button).performClick();
        // The next screen starts only after the server answers, so the test polls for it.
        StandIn.await(() -> shadowOf(register).peekNextStartedActivity() != null);
        assertEquals("Registration successful. Please confirm your email address", ShadowToast.getTextOfLatestToast());
        assertEquals(ConfirmEmailActivity.class.getName(), next(register));

        // Built without an intent, so it needs nothing from the register screen.
        ConfirmEmailActivity confirm = Robolectric.buildActivity(ConfirmEmailActivity.class).setup().get();
        confirm.findViewById(R.id.confirmation_email_login_button).performClick();
        assertEquals(LoginActivity.class.getName(), next(confirm));
        // imageView14 also leads back to sign-in.
        confirm.findViewById(R.id.imageView14).performClick();
        assertEquals(LoginActivity.class.getName(), next(confirm));

        // The terms link still works on the register screen after the sign-up.
        register.findViewById(R.id.register_terms2_textView).performClick();
        Intent terms = shadowOf(register).getNextStartedActivity();
        assertEquals(TermsActivity.class.getName(), terms.getComponent().getClassName());
        TermsActivity page = Robolectric.buildActivity(TermsActivity.class, terms).setup().get();
        // The terms page loads exactly the URL ApiClient gives.
        assertEquals(ApiClient.instance.getTermsUrl(),
                shadowOf((WebView) page.findViewById(R.id.web_view)).getLastLoadedUrl());
    }

    @Test
    public void anEmailAlreadyTakenShowsTheServersError() {
        StandIn.start();
        RegisterActivity register = Robolectric.buildActivity(RegisterActivity.class).setup().get();
        type(register, R.id.register_first_name_editText, "Demo");
        type(register, R.id.register_last_name_editText, "User");
        // StandIn.EMAIL is already registered, so the server rejects this sign-up.
        type(register, R.id.register_email_editText, StandIn.EMAIL);
        type(register, R.id.register_password_editText, "pass1234");
        ((CheckBox) register.findViewById(R.id.register_terms_checkBox)).setChecked(true);
        register.findViewById(R.id.create_account_button).performClick();
        // Disabled as soon as the request is sent.
        assertFalse(register.findViewById(R.id.create_account_button).isEnabled());
        StandIn.await(() -> LoginActivityTest.dialogText(R.id.text) != null);
        assertEquals(" This email address is already registered", LoginActivityTest.dialogText(R.id.text));
        // After the error the label, the email field and the button are restored.
        assertEquals(register.getString(R.string.create_account),
                ((android.widget.TextView) register.findViewById(R.id.create_account_button)).getText().toString());
        assertTrue(register.findViewById(R.id.register_email_editText).isEnabled());
        assertTrue(register.findViewById(R.id.create_account_button).isEnabled());
    }
}
