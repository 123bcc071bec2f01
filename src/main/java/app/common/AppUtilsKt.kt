/*
 * Top-level helpers for checking blank dates, reformatting date strings, reading a stored
 * registration id and user token, and checking connectivity. Java callers reach them as static
 * methods of AppUtilsKt. A helper given a null Context returns an empty string or false instead of
 * failing.
 */
@file:JvmName("AppUtilsKt")

package app.common

import android.content.Context
import android.net.ConnectivityManager
import app.database.UserDatabaseHelper
import java.text.SimpleDateFormat

fun areDatesBlank(dateStartStr: String, dateEndStr: String): Boolean {
    // True only when both strings are blank, so one filled date is enough to return false.
    return dateStartStr.isBlank() && dateEndStr.isBlank()
}

fun getRegistrationId(context: Context?): String {
    var registrationId = ""
    if (context != null) {
        val appPrefs = context.getSharedPreferences("ah_firebase", Context.MODE_PRIVATE)
        val storedId = appPrefs.getString("regId", null)
        if (storedId != null) {
            registrationId = storedId
        }
    }
    return registrationId
}

fun reformatDate(dateStr: String, oldFormat: String, newFormat: String): String {
    val sdf = SimpleDateFormat(newFormat)
    // parse throws ParseException when dateStr does not match oldFormat, so the input must match
    // it.
    val myDate = SimpleDateFormat(oldFormat).parse(dateStr)
    return sdf.format(myDate)
}

fun formatMonthDay(dateStr: String): String {
    // The newline splits the output into a line with the month abbreviation and a line with the
    // two-digit day.
    val sdf = SimpleDateFormat("MMM\ndd")
    val myDate = SimpleDateFormat("yyyy-MM-dd").parse(dateStr)
    return sdf.format(myDate)
}

fun getStoredUserToken(context: Context?): String {
    var userToken = ""
    try {
        if (context != null) {
            val dbEntry = UserDatabaseHelper(context)
            if (dbEntry.userToken != null) {
                userToken = dbEntry.userToken.toString()
            }
        }
    } catch (e: Exception) {
        e.printStackTrace()
    }
    return userToken
}

fun isNetworkConnected(context: Context?): Boolean {
    if (context != null) {
        val connectivityManager = context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        val activeNetwork = connectivityManager.activeNetworkInfo
        return activeNetwork != null && activeNetwork.isConnected
    }
    return false
}
