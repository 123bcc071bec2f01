/*
 * Stores and evaluates whether the plan-visit dialog may be shown. shouldShowDialog and
 * canShowDialog apply the same rule: the remote config switch is on, UserDatabaseHelper holds a
 * non-empty user token, and the shown flag is not set in a private SharedPreferences file.
 * markDialogShown sets that flag, and resetDialogShown removes it.
 */
package lorlatra.prefs;

import android.content.Context;
import android.content.SharedPreferences;

import app.database.UserDatabaseHelper;
import lorlatra.dialog.LorlaTraDialogManager;

import kotlin.jvm.internal.Intrinsics;

public final class LorlaTraPrefs {

    public static final LorlaTraPrefs INSTANCE = new LorlaTraPrefs();

    private LorlaTraPrefs() { }

    public final boolean shouldShowDialog(Context context) {
        Intrinsics.checkParameterIsNotNull(context, "context");
        // Checked first, so no UserDatabaseHelper is created while the feature is switched off.
        if (!LorlaTraDialogManager.INSTANCE.isLorlaTraAvailable()) {
            return false;
        }

        UserDatabaseHelper helper = new UserDatabaseHelper(context);
        CharSequence userToken = helper.getUserToken();
        // A null or zero-length token counts as logged out, so the result is false whatever the
        // flag holds.
        boolean loggedIn = userToken != null && userToken.length() != 0;
        boolean dialogShown = isDialogShown(context);

        return loggedIn && !dialogShown;
    }

    public final boolean canShowDialog(Context context) {
        Intrinsics.checkParameterIsNotNull(context, "context");
        if (!LorlaTraDialogManager.INSTANCE.isLorlaTraAvailable()) {
            return false;
        }

        UserDatabaseHelper helper = new UserDatabaseHelper(context);
        CharSequence userToken = helper.getUserToken();
        boolean loggedIn = userToken != null && userToken.length() != 0;
        boolean dialogShown = isDialogShown(context);

        return loggedIn && !dialogShown;
    }

    public final void markDialogShown(Context context) {
        Intrinsics.checkParameterIsNotNull(context, "context");
        SharedPreferences prefs = context.getSharedPreferences("ah_firebase", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putBoolean("PLAN_VISIT_DIALOG_SHOWN", true);
        // apply writes to disk asynchronously, but later reads in the same process already see
        // true.
        editor.apply();
    }

    public final void resetDialogShown(Context context) {
        Intrinsics.checkParameterIsNotNull(context, "context");
        SharedPreferences prefs = context.getSharedPreferences("ah_firebase", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        editor.remove("PLAN_VISIT_DIALOG_SHOWN");
        editor.apply();
    }

    private final boolean isDialogShown(Context context) {
        SharedPreferences prefs = context.getSharedPreferences("ah_firebase", Context.MODE_PRIVATE);
        // A missing key reads as false, so after resetDialogShown the dialog is eligible again.
        return prefs.getBoolean("PLAN_VISIT_DIALOG_SHOWN", false);
    }
}
