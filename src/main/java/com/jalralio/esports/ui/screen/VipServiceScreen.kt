/*
 * Shows the VIP customer-service page and picks one state from the view model: loading, error, a
 * members-only notice, the chat widget, or not configured. Once the model is ready with a
 * non-blank appId, it builds an HTML page that loads a chat SDK script and passes the account
 * values to the SDK's init call. A WebView then renders that page. Values placed into HTML or
 * JavaScript go through two helpers that strip characters first. The page polls for the SDK global
 * and shows a fallback message if it never appears.
 */
package com.jalralio.esports.ui.screen

import android.graphics.Color
import android.webkit.WebView
import android.webkit.WebViewClient
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.Spacer
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import androidx.compose.ui.viewinterop.AndroidView
import androidx.lifecycle.viewmodel.compose.viewModel
import com.jalralio.esports.ui.common.CardX
import com.jalralio.esports.ui.common.EmptyBox
import com.jalralio.esports.ui.common.ErrorBox
import com.jalralio.esports.ui.common.LoadingBox
import com.jalralio.esports.ui.common.LuyiPage

@Composable
fun VipServiceScreen(onBack: () -> Unit, onOpenMember: () -> Unit = {}, model: VipServiceViewModel = viewModel()) {
    // The Unit key makes load run once when the screen first enters composition, not on every
    // recomposition; the error branch's retry calls it again.
    LaunchedEffect(Unit) { model.load() }
    LuyiPage("VIP 客服", onBack, scrollable = false, hideBottom = !model.isMember) {
        // Branch order matters: loading and error win over membership, so a failed load never
        // shows the members-only notice.
        when {
            model.loading -> LoadingBox("正在连接客服…")
            model.error != null -> ErrorBox("加载失败：${model.error}") { model.load() }
            !model.isMember -> Column(Modifier.fillMaxWidth().padding(16.dp), verticalArrangement = Arrangement.Top, horizontalAlignment = Alignment.Start) {
                EmptyBox("VIP 客服为会员专属权益", "去开通会员", onOpenMember)
                Spacer(Modifier.height(8.dp))
                CardX { Text("开通会员即可与平台 VIP 客服一对一沟通，处理充值 / 佣金 / 账号等问题。") }
            }
            model.ready && model.appId.isNotBlank() -> Box(Modifier.fillMaxSize(), contentAlignment = Alignment.TopStart) {
                WxChatWebView(model.appId, model.openId, model.robotName, model.sdkUrl)
            }
            else -> EmptyBox("客服暂未配置，请联系平台客服")
        }
    }
}

@Composable
private fun WxChatWebView(appId: String, openId: String, robotName: String, sdkUrl: String) {
    // The HTML is rebuilt on each recomposition, but only factory reads it; with update = {},
    // later changes to appId or the other arguments do not reload the page.
    val html = buildWxChatHtml(appId, openId, robotName, sdkUrl)
    AndroidView(
        modifier = Modifier.fillMaxSize(),
        factory = { context ->
            WebView(context).apply {
                settings.javaScriptEnabled = true
                settings.domStorageEnabled = true
                settings.useWideViewPort = true
                settings.loadWithOverviewMode = true
                // Lets the widget start audio or video without a user tap.
                settings.mediaPlaybackRequiresUserGesture = false
                // A plain WebViewClient keeps link navigation inside this WebView instead of
                // handing it to an external browser.
                webViewClient = WebViewClient()
                setBackgroundColor(Color.parseColor("#EDEDED"))
                // The page's origin and its relative URLs resolve against BASE_URL, not a blank
                // origin.
                loadDataWithBaseURL(BASE_URL, html, "text/html", "utf-8", null)
            }
        },
        update = {},
    )
}

/**
 * boot runs once at once, then retries every 250 ms while tries++ < 60, so it waits about 60 × 250
 * = 15000 ms before showing the network-failure text.
 */
private fun buildWxChatHtml(appId: String, openId: String, robotName: String, sdkUrl: String) = """
<!DOCTYPE html>
<html>
<head>
<meta charset="utf-8">
<meta name="viewport" content="width=device-width,initial-scale=1,maximum-scale=1,user-scalable=no">
<style>
  html,body{margin:0;padding:0;height:100%;background:#EDEDED;overflow:hidden;}
  #tip{font:14px -apple-system,sans-serif;color:#909399;text-align:center;padding:60px 24px;line-height:1.6;}
</style>
</head>
<body>
<div id="tip">客服组件加载中…</div>
<script src="${sdkUrl.ifBlank { DEFAULT_SDK }.escapeAttr()}"></script>
<script>
(function () {
  var tries = 0;
  function boot() {
    if (window.WxChat && typeof window.WxChat.init === 'function') {
      document.getElementById('tip').style.display = 'none';
      try {
        window.WxChat.init({
          appId: ${appId.jsStr()},
          openId: ${openId.jsStr()},
          robotName: ${robotName.jsStr()},
          mode: 'fullscreen'
        });
      } catch (e) {
        document.getElementById('tip').innerText = '客服组件初始化失败，请稍后再试';
      }
    } else if (tries++ < 60) {
      setTimeout(boot, 250);
    } else {
      document.getElementById('tip').innerText = '客服组件加载失败，请检查网络后重试';
    }
  }
  boot();
})();
</script>
</body>
</html>
""".trimIndent()

// Strips characters that could end the JS string literal or the surrounding <script> block.
private fun String.jsStr() = "'" + replace("\\", "").replace("'", "").replace("\n", "").replace("\r", "").replace("<", "") + "'"

/**
 * Used for the script src attribute; for example, a"b<c> becomes abc, and surrounding spaces are
 * trimmed.
 */
private fun String.escapeAttr() = replace("\"", "").replace("<", "").replace(">", "").trim()

/**
 * Used only when the model's sdkUrl is blank.
 */
private const val DEFAULT_SDK = "https://chatbot.weixin.qq.com/mmspraiweb_node/dist/static/script/H5_SDK_ACCESS.js"
private const val BASE_URL = "https://esports.example/"
