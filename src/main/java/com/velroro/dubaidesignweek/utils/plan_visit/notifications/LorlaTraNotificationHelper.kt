/*
 * Builds a plan-your-visit notification and shows it later through an AlarmManager alarm that
 * broadcasts it to LorlaTraNotificationBroadcastRx about 30 seconds on. scheduleVisitNotification
 * is the entry point: it checks availability, creates the channel, builds the notification, then
 * scheduleNotification clears any earlier one before setting a new alarm. The id 1999, channel id
 * "ch-plan-visit" and request code 0 tie the schedule, receiver and cancel paths together.
 */
package com.velroro.dubaidesignweek.utils.plan_visit.notifications

import android.app.AlarmManager
import android.app.Notification
import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.os.Build
import androidx.core.app.NotificationCompat
import com.velroro.dubaidesignweek.R
import com.velroro.dubaidesignweek.ui.welcome.WelcomeActivity
import lorlatra.dialog.LorlaTraDialogManager
import app.remoteconfig.RemoteConfigManager

object LorlaTraNotificationHelper {
  private fun createNotificationChannel(context : Context) {
    if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
      val channelName = "Plan Visit Notifications"
      val description = "You will be notified for planning your visit"
      val importance = NotificationManager.IMPORTANCE_DEFAULT
      // This id must match the one given to NotificationCompat.Builder, or on API 26+ the
      // notification has no channel to post to.
      val channel = NotificationChannel("ch-plan-visit", channelName, importance)
      channel.description = description
      val notificationManager = context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
      notificationManager.createNotificationChannel(channel)
    }
  }

  private fun buildVisitNotification(context: Context): Notification {
    val intent = Intent(context, WelcomeActivity::class.java)
    // Tapping opens WelcomeActivity in a fresh task and marks the launch with the
    // entered-from-notification extra.
    intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK
    intent.putExtra("entered-from-notification", true)
    val contentIntent = PendingIntent.getActivity(context, 0, intent, 0)

    val notifyBuilder = NotificationCompat.Builder(context, "ch-plan-visit")
    notifyBuilder.setSmallIcon(R.drawable.notification_icon)
    // The remote config texts are read when the notification is built, so they are fixed at
    // scheduling time, not when the alarm fires.
    notifyBuilder.setContentTitle(RemoteConfigManager.Companion.getInstance().planYourVisitTitle)
    notifyBuilder.setContentText(RemoteConfigManager.Companion.getInstance().planYourVisitSubtitle)
    notifyBuilder.setStyle(NotificationCompat.BigTextStyle().bigText(RemoteConfigManager.Companion.getInstance().planYourVisitSubtitle))
    notifyBuilder.priority = NotificationCompat.PRIORITY_DEFAULT
    notifyBuilder.setContentIntent(contentIntent)
    notifyBuilder.setAutoCancel(true)
    return notifyBuilder.build()
  }

  private fun getAlarmManager(context: Context): AlarmManager {
    return context.getSystemService(Context.ALARM_SERVICE) as AlarmManager
  }

  private fun createNotificationPendingIntent(context: Context, notification: Notification?): PendingIntent {
    val notificationIntent = Intent(context, LorlaTraNotificationBroadcastRx::class.java)
    notificationIntent.putExtra("notification-id", 1999)
    notificationIntent.putExtra("notification", notification)
    // FLAG_UPDATE_CURRENT replaces the extras of a matching existing PendingIntent, so the alarm
    // delivers the newest notification.
    return PendingIntent.getBroadcast(context, 0, notificationIntent,
            PendingIntent.FLAG_UPDATE_CURRENT)
  }

  private fun createCancelPendingIntent(context: Context): PendingIntent {
    // Although it has no extras, PendingIntent matching ignores extras, so the same receiver class
    // and request code 0 identify the alarm's intent.
    val notifyIntent = Intent(context, LorlaTraNotificationBroadcastRx::class.java)
    return PendingIntent.getBroadcast(context, 0, notifyIntent,
        PendingIntent.FLAG_UPDATE_CURRENT)
  }

  /* ------------------------------------------------------------------------
   * Schedules notification
   * ------------------------------------------------------------------------ */
  private fun scheduleNotification(context: Context, notification: Notification) {
    // Clearing first removes a visit notification already on screen and any earlier alarm.
    cancelNotification(context)
    val interval = (30 * 1000).toLong() // 30 Seconds
    val futureInMillis = System.currentTimeMillis() + interval
    val alarmManager = getAlarmManager(context)
    val pendingIntent = createNotificationPendingIntent(context, notification)
    // RTC_WAKEUP uses wall-clock time and may wake the device; a call at 1,000,000 ms targets
    // 1,030,000 ms.
    alarmManager[AlarmManager.RTC_WAKEUP, futureInMillis] = pendingIntent
  }

  /* ------------------------------------------------------------------------
   * Canceling notification
   * ------------------------------------------------------------------------ */
  fun cancelNotification(context: Context) {
    val notificationManager = context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
    notificationManager.cancel(1999)
    val alarmManager = getAlarmManager(context)
    val pendingIntent = createCancelPendingIntent(context)
    alarmManager.cancel(pendingIntent)
  }

  /* ------------------------------------------------------------------------
   * Schedule Visit Notification
   * ------------------------------------------------------------------------ */
  fun scheduleVisitNotification(context: Context) {
    // When unavailable, nothing is scheduled and no existing alarm is cancelled.
    if (!LorlaTraDialogManager.INSTANCE.isLorlaTraAvailable()) return;

    createNotificationChannel(context)
    val notification = buildVisitNotification(context)
    scheduleNotification(context, notification)
  }
}
