/*
 * Receives WeChat SDK callbacks and then closes itself. The intent from onCreate or onNewIntent
 * goes to the SDK handler, auth responses go to WechatAuth.consume, and every other outcome simply
 * finishes the activity.
 */
package com.jalralio.esports.wxapi

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import com.jalralio.esports.ui.common.WechatAuth
import com.tencent.mm.opensdk.modelbase.BaseReq
import com.tencent.mm.opensdk.modelbase.BaseResp
import com.tencent.mm.opensdk.modelmsg.SendAuth
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler

/** 微信回调入口（包名.wxapi.WXEntryActivity）：把授权结果 [SendAuth.Resp] 交给 [WechatAuth.consume]。 */
class WXEntryActivity : Activity(), IWXAPIEventHandler {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        handle(intent)
    }

    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)
        // setIntent makes getIntent return the newest callback rather than the one that launched
        // the activity.
        setIntent(intent)
        handle(intent)
    }

    private fun handle(intent: Intent?) {
        // A null api, a thrown error or a false result all count as unhandled and close the
        // activity.
        val handled = runCatching { WechatAuth.api(this)?.handleIntent(intent, this) }.getOrNull() == true
        if (!handled) finish()
    }

    override fun onReq(req: BaseReq?) { finish() }

    override fun onResp(resp: BaseResp?) {
        if (resp is SendAuth.Resp) WechatAuth.consume(resp)
        finish()
    }
}
