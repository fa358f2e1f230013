// Stand-in for the Umeng U-Link SDK (com.umeng.umlink), not the SDK: no link service is reached.
// Install parameters are never available (onError); a link URI gives its own query parameters.
package com.umeng.umlink

import android.content.Context
import android.net.Uri
import java.util.HashMap

interface UMLinkListener {
    fun onLink(url: String?, params: HashMap<String, String>?)
    fun onInstall(params: HashMap<String, String>?, uri: Uri?)
    fun onError(msg: String?)
}

object MobclickLink {
    fun getInstallParams(context: Context, listener: UMLinkListener) {
        listener.onError("no install parameters (no link service)")
    }

    fun handleUMLinkURI(context: Context, uri: Uri, listener: UMLinkListener) {
        val params = HashMap<String, String>()
        runCatching { uri.queryParameterNames }.getOrNull()?.forEach { k -> uri.getQueryParameter(k)?.let { params[k] = it } }
        listener.onLink(uri.toString(), params)
    }
}
