/*
 * Receives Firebase Cloud Messaging callbacks: a rotated token is handed with the app preferences
 * to TokenUpdater, and each delivered message is posted as a high-priority notification. The
 * message's url entry, made absolute with the stored baseUrl, and its messageID ride as extras on
 * an intent that reopens MainActivity. On Android O and later a notification channel is registered
 * before posting, since the builder names that channel. The notificationManager field is set
 * inside sendNotification, so it must be assigned before setupNotificationChannels reads it.
 */
package eu.zalvania.lab.ntmwrapp.pushMessages

import android.app.Activity
import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.media.RingtoneManager
import android.os.Build
import android.webkit.URLUtil
import androidx.annotation.RequiresApi
import androidx.core.app.NotificationCompat
import androidx.core.content.ContextCompat
import com.google.firebase.messaging.FirebaseMessagingService
import com.google.firebase.messaging.RemoteMessage
import eu.zalvania.lab.ntmwrapp.R
import eu.zalvania.lab.ntmwrapp.activities.MainActivity
import eu.zalvania.lab.ntmwrapp.device.TokenUpdater
import java.util.Random

class PushMessageService : FirebaseMessagingService() {
    private lateinit var notificationManager: NotificationManager

    private val ADMIN_CHANNEL_ID = "42"

    //An invocation of onNewToken indicates that the current token has
    //been rolled, and needs to be backed up to the business process’s server.
    override fun onNewToken(token: String) {
        // This is the same preference file that createAbsoluteUrl reads baseUrl from.
        val sharedPreferences = getSharedPreferences("teknomedia.ntm.ntmwrapper.preferences", Context.MODE_PRIVATE)
        super.onNewToken(token)
        // Send this token to the server that issues the push notifications.
        val updater = TokenUpdater()
        updater.updateToken(sharedPreferences, token)

    }

    //This function is triggered as soon as the push notification is delivered to the application
    override fun onMessageReceived(remoteMessage: RemoteMessage) {
        super.onMessageReceived(remoteMessage)

        if ((!remoteMessage.data.isEmpty() || true)) {
            sendNotification(remoteMessage)

        }
    }

    //This function shows the notification on the notification bar of the device.
    private fun sendNotification(remoteMessage: RemoteMessage) {

        // Target stays null when the message carries no url entry, so the url extra is null too.
        val target = if (remoteMessage.data["url"] != null) {
            val targetUrl = remoteMessage.data["url"]
            createAbsoluteUrl(targetUrl!!)
        } else
            null
        val context = this

        val intent = Intent(applicationContext, MainActivity::class.java)

        // NEW_TASK is needed to start an activity from a service; CLEAR_TASK drops the existing
        // task so MainActivity starts fresh with these extras.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK)

        intent.putExtra("url", target)
        intent.putExtra("messageID", remoteMessage.data["messageID"])


        // A request code taken from the truncated current time keeps the pending intents of
        // separate notifications distinct, so FLAG_UPDATE_CURRENT does not overwrite an earlier
        // notification's extras.
        val pendingIntent = PendingIntent.getActivity(context, (System.currentTimeMillis()).toInt(),
                intent, PendingIntent.FLAG_UPDATE_CURRENT)
        notificationManager = getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            setupNotificationChannels()
        }
        // A random id in 0..59999 lets notifications stack; an id collision replaces the older
        // notification.
        val notificationId = Random().nextInt(60000)
        val defaultSoundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION)
        val notificationBuilder = NotificationCompat.Builder(context, ADMIN_CHANNEL_ID)
                .setColor(ContextCompat.getColor(applicationContext, R.color.colorPrimary))
                .setSmallIcon(R.drawable.inv_logo)
                .setContentTitle(remoteMessage.data["body"])
                .setSound(defaultSoundUri)
                .setAutoCancel(true)
                .setPriority(NotificationCompat.PRIORITY_HIGH)
                .setContentIntent(pendingIntent)
        notificationManager.notify(notificationId, notificationBuilder.build())

    }

    /**
     * Anything that is not an http or https URL gets the base prefixed by plain concatenation with
     * no slash handling, e.g. base B plus path /a gives B/a.
     */
    private fun createAbsoluteUrl(relativeURL: String): String {
        val sharedPreferences = getSharedPreferences("teknomedia.ntm.ntmwrapper.preferences", Activity.MODE_PRIVATE)
        val base = sharedPreferences.getString("baseUrl", "")
        if (!URLUtil.isNetworkUrl(relativeURL))
            return base + relativeURL
        return relativeURL
    }

    /**
     * Creating the channel again with an existing id does not reset the user's settings; only its
     * name and description may update.
     */
    @RequiresApi(api = Build.VERSION_CODES.O)
    private fun setupNotificationChannels() {
        val adminChannelDescription = "Senaste Nyheter"
        val adminChannel: NotificationChannel
        adminChannel = NotificationChannel(ADMIN_CHANNEL_ID, "Nyheter", NotificationManager.IMPORTANCE_HIGH)
        adminChannel.description = adminChannelDescription
        adminChannel.enableLights(true)
        adminChannel.lightColor = Color.RED
        adminChannel.enableVibration(true)
        adminChannel.setShowBadge(true)
        notificationManager.createNotificationChannel(adminChannel)

    }


}
