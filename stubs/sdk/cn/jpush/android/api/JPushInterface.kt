// Stand-in for the JPush SDK (cn.jpush.android.api), not the SDK: no push server is reached. It
// keeps the alias locally and hands results and test-delivered notifications to the app's
// JPushMessageReceiver by a package-local broadcast.
package cn.jpush.android.api

import android.content.Context
import android.content.Intent
import cn.jpush.android.service.JPushMessageReceiver

object JPushInterface {
    private const val PREFS = "jpush_standin"
    private const val KEY_ALIAS = "alias"

    /** Nothing to start: there is no push connection. */
    fun init(context: Context) {}

    /** Empty: the stand-in registers with no push server. */
    fun getRegistrationID(context: Context): String = ""

    fun setAlias(context: Context, sequence: Int, alias: String) {
        prefs(context).edit().putString(KEY_ALIAS, alias).apply()
        aliasResult(context, sequence, alias)
    }

    fun deleteAlias(context: Context, sequence: Int) {
        prefs(context).edit().remove(KEY_ALIAS).apply()
        aliasResult(context, sequence, null)
    }

    fun getAlias(context: Context, sequence: Int) = aliasResult(context, sequence, currentAlias(context))

    /** Stand-in only: the alias now set, or null. */
    fun currentAlias(context: Context): String? = prefs(context).getString(KEY_ALIAS, null)

    /**
     * Stand-in only (for tests): delivers [message] to the app's JPushMessageReceiver as arrived,
     * or as opened by the user when [opened].
     */
    fun deliverNotification(context: Context, message: NotificationMessage, opened: Boolean = false) {
        send(context, Intent().putExtra(JPushMessageReceiver.EXTRA_KIND,
            if (opened) JPushMessageReceiver.KIND_NOTIFY_OPENED else JPushMessageReceiver.KIND_NOTIFY_ARRIVED)
            .also { message.writeTo(it) })
    }

    private fun aliasResult(context: Context, sequence: Int, alias: String?) {
        send(context, Intent().putExtra(JPushMessageReceiver.EXTRA_KIND, JPushMessageReceiver.KIND_ALIAS)
            .putExtra("sequence", sequence).putExtra("alias", alias).putExtra("errorCode", 0))
    }

    private fun send(context: Context, intent: Intent) {
        context.sendBroadcast(intent.setAction(JPushMessageReceiver.ACTION).setPackage(context.packageName))
    }

    private fun prefs(context: Context) = context.applicationContext.getSharedPreferences(PREFS, Context.MODE_PRIVATE)
}

/** Result of an alias operation. */
class JPushMessage(
    var alias: String? = null,
    var errorCode: Int = 0,
    var sequence: Int = 0,
)

/** A custom (pass-through) message. */
class CustomMessage(
    var messageId: String? = null,
    var title: String? = null,
    var message: String? = null,
    var extra: String? = null,
)

/** A notification; notificationExtras is the extras JSON text. */
class NotificationMessage(
    var msgId: String? = null,
    var notificationTitle: String? = null,
    var notificationContent: String? = null,
    var notificationExtras: String? = null,
) {
    internal fun writeTo(intent: Intent) {
        intent.putExtra("msgId", msgId).putExtra("title", notificationTitle)
            .putExtra("content", notificationContent).putExtra("extras", notificationExtras)
    }
}
