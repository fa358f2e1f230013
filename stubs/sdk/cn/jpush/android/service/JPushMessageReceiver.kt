// Stand-in for the JPush SDK (cn.jpush.android.service), not the SDK: the receiver dispatches the
// stand-in JPushInterface's broadcasts to the callbacks below; the service does nothing.
package cn.jpush.android.service

import android.app.Service
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.os.IBinder
import cn.jpush.android.api.CustomMessage
import cn.jpush.android.api.JPushMessage
import cn.jpush.android.api.NotificationMessage

/** Declare the subclass in the manifest with an intent-filter for [ACTION]. */
abstract class JPushMessageReceiver : BroadcastReceiver() {

    override fun onReceive(context: Context, intent: Intent) {
        when (intent.getStringExtra(EXTRA_KIND)) {
            KIND_ALIAS -> onAliasOperatorResult(context, JPushMessage(
                intent.getStringExtra("alias"), intent.getIntExtra("errorCode", 0), intent.getIntExtra("sequence", 0)))
            KIND_NOTIFY_ARRIVED -> onNotifyMessageArrived(context, notification(intent))
            KIND_NOTIFY_OPENED -> onNotifyMessageOpened(context, notification(intent))
        }
    }

    /**
     * In this stub onRegister, onConnected, onMessage and onNotifyMessageUnShow are never called,
     * unlike the JPush SDK, which reports registration, connection state and custom messages
     * through them.
     */
    open fun onRegister(context: Context?, registrationId: String?) {}
    open fun onConnected(context: Context?, isConnected: Boolean) {}
    open fun onAliasOperatorResult(context: Context?, message: JPushMessage?) {}
    open fun onMessage(context: Context?, message: CustomMessage?) {}
    open fun onNotifyMessageArrived(context: Context?, message: NotificationMessage?) {}
    open fun onNotifyMessageOpened(context: Context?, message: NotificationMessage?) {}
    open fun onNotifyMessageUnShow(context: Context?, message: NotificationMessage?) {}

    private fun notification(intent: Intent) = NotificationMessage(
        intent.getStringExtra("msgId"), intent.getStringExtra("title"),
        intent.getStringExtra("content"), intent.getStringExtra("extras"),
    )

    companion object {
        const val ACTION = "cn.jpush.android.intent.RECEIVER_MESSAGE"
        const val EXTRA_KIND = "jpush_standin_kind"
        const val KIND_ALIAS = "alias"
        const val KIND_NOTIFY_ARRIVED = "notify_arrived"
        const val KIND_NOTIFY_OPENED = "notify_opened"
    }
}

open class JCommonService : Service() {
    override fun onBind(intent: Intent?): IBinder? = null
}
