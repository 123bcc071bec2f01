/*
 * Sends Firebase Analytics events, each built the same way: get the FirebaseAnalytics instance for
 * the given context, fill a Bundle with parameters, then log it under a fixed event name. The
 * static methods keep no state of their own, so each call stands alone and the caller supplies the
 * screen or user identifiers to record. Several identifiers get a text prefix before logging, so
 * they are stored as labelled strings rather than bare ids. The last method sets a user-level
 * property instead of logging an event.
 */
package app.common;

import android.content.Context;
import android.os.Bundle;

import com.google.firebase.analytics.FirebaseAnalytics;

public final class AnalyticsEventsKt {
    /**
     * The source screen label is stored exactly as the caller passes it, so reports group visits
     * by whatever text each screen sends.
     */
    public static final void logMapScreenVisited(Context context, String sourceScreens) {
        FirebaseAnalytics firebaseAnalytics = FirebaseAnalytics.getInstance(context);
        Bundle bundle = new Bundle();
        bundle.putString("ddw_source_screen", sourceScreens);
        firebaseAnalytics.logEvent("ddw_map_screen_visited", bundle);
    }

    public static final void logArScreenVisited(Context context, String sourceScreens) {
        FirebaseAnalytics firebaseAnalytics = FirebaseAnalytics.getInstance(context);
        Bundle bundle = new Bundle();
        bundle.putString("ddw_source_screen", sourceScreens);
        firebaseAnalytics.logEvent("ddw_AR_screen_visited", bundle);
    }

    public static final void logPressCenterVisited(Context context, String sourceScreens) {
        FirebaseAnalytics firebaseAnalytics = FirebaseAnalytics.getInstance(context);
        Bundle bundle = new Bundle();
        bundle.putString("ddw_source_screen", sourceScreens);
        firebaseAnalytics.logEvent("ddw_press_center_visited", bundle);
    }

    public static final void logProgrammeDetailVisited(Context context, String programme_id, String sourceScreens) {
        FirebaseAnalytics firebaseAnalytics = FirebaseAnalytics.getInstance(context);
        Bundle bundle = new Bundle();
        // The id is prefixed before logging, so "42" becomes "programme-id-42". String
        // concatenation turns a null id into "programme-id-null" rather than throwing.
        bundle.putString("ddw_programme_id", "programme-id-" + programme_id);
        bundle.putString("ddw_source_screen", sourceScreens);
        firebaseAnalytics.logEvent("ddw_programme_detail_visited", bundle);
    }

    public static final void logProgrammeFavourited(Context context, String userId, String programmeId, boolean isFavourited) {
        FirebaseAnalytics firebaseAnalytics = FirebaseAnalytics.getInstance(context);
        Bundle bundle = new Bundle();
        bundle.putString("ddw_programme_id", "programme-id-" + programmeId);
        // This event prefixes the user id with "user-id-", while the login and logout events use
        // "id-" under the same parameter key.
        bundle.putString("ddw_app_user_id", "user-id-" + userId);
        // One event covers both directions: true is logged when a programme is favourited and
        // false when it is unfavourited.
        bundle.putBoolean("ddw_prog_is_favourited", isFavourited);
        firebaseAnalytics.logEvent("ddw_programme_favourited", bundle);
    }

    public static final void logFacebookLogin(Context context, String appUserId, Long socialUserId) {
        FirebaseAnalytics firebaseAnalytics = FirebaseAnalytics.getInstance(context);
        Bundle bundle = new Bundle();
        bundle.putString("ddw_app_user_id", "id-" + appUserId);
        // The social id is a boxed Long. Concatenating it with "" turns it into text, and a null
        // id becomes the string "null" instead of causing an exception.
        bundle.putString("ddw_social_user_id", "" + socialUserId);
        bundle.putString("ddw_social_network_type", "facebook");
        firebaseAnalytics.logEvent("ddw_fb_login", bundle);
    }

    public static final void logEmailLogin(Context context, String appUserId, String email) {
        FirebaseAnalytics firebaseAnalytics = FirebaseAnalytics.getInstance(context);
        Bundle bundle = new Bundle();
        bundle.putString("ddw_app_user_id", "id-" + appUserId);
        // Here the email is logged without a prefix, while logEmailRegister adds "email-", so this
        // key holds values in two forms.
        bundle.putString("ddw_user_email", "" + email);
        firebaseAnalytics.logEvent("ddw_email_login", bundle);
    }

    public static final void logEmailRegister(Context context, String email) {
        FirebaseAnalytics firebaseAnalytics = FirebaseAnalytics.getInstance(context);
        Bundle bundle = new Bundle();
        bundle.putString("ddw_user_email", "email-" + email);
        firebaseAnalytics.logEvent("ddw_email_register", bundle);
    }

    public static final void logUserLogout(Context context, String userId) {
        FirebaseAnalytics firebaseAnalytics = FirebaseAnalytics.getInstance(context);
        Bundle bundle = new Bundle();
        bundle.putString("ddw_app_user_id", "id-" + userId);
        firebaseAnalytics.logEvent("ddw_user_logout", bundle);
    }

    public static final void logPressCenterAccessAttempt(Context context, String sourceScreens) {
        FirebaseAnalytics firebaseAnalytics = FirebaseAnalytics.getInstance(context);
        Bundle bundle = new Bundle();
        bundle.putString("ddw_source_screen", sourceScreens);
        firebaseAnalytics.logEvent("ddw_user_tried_press_center_access", bundle);
    }

    /**
     * This sets a property on the user rather than logging an event, and the value is passed to
     * Firebase exactly as given.
     */
    public static final void setUserProperty(Context context, String propertyName, String value) {
        FirebaseAnalytics firebaseAnalytics = FirebaseAnalytics.getInstance(context);
        firebaseAnalytics.setUserProperty(propertyName, value);
    }
}
