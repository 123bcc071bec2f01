/*
 * Posts a notification delivered ready-built inside a broadcast intent, under the id the intent
 * carries, but only when LorlaTraPrefs.canShowDialog allows it.
 */
package com.velroro.dubaidesignweek.utils.plan_visit.notifications

import android.app.Notification
import android.app.NotificationManager
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import lorlatra.prefs.LorlaTraPrefs

class LorlaTraNotificationBroadcastRx : BroadcastReceiver() {
  override fun onReceive(context: Context, intent: Intent) {
    if (! LorlaTraPrefs.INSTANCE.canShowDialog(context)) return

    val notification = intent.getParcelableExtra<Notification?>("notification")
    if (notification != null) {
      // Falls back to 1999, the same id the helper writes into the intent and cancels.
      val notificationId = intent.getIntExtra("notification-id",
          1999)
      val notificationManager = context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
      notificationManager.notify(notificationId, notification)
    }
  }
}
