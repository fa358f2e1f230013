/*
 * Shows a page for editing a runner's avatar and nickname, with all state held in
 * RunnerProfileViewModel. The profile loads on first composition; the page then shows a loading
 * box, an error box with retry, or the avatar card, the content card and a save button. An image
 * picked in the system photo picker is passed as a Uri, with the Context, to uploadAvatar. A
 * one-shot flash message from the model is shown as a toast and then cleared. Save checks the
 * nickname locally before calling the model.
 */
package com.jalralio.esports.ui.screen

import android.net.Uri
import androidx.activity.compose.ManagedActivityResultLauncher
import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.result.PickVisualMediaRequest
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material3.Text
import androidx.compose.ui.draw.clip
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.unit.sp
import coil.compose.AsyncImage
import com.jalralio.esports.ui.common.MiniTextButton
import com.jalralio.esports.ui.theme.LuyiColor
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.unit.dp
import androidx.lifecycle.viewmodel.compose.viewModel
import com.jalralio.esports.ui.common.BottomSpacer
import com.jalralio.esports.ui.common.CardX
import com.jalralio.esports.ui.common.ErrorBox
import com.jalralio.esports.ui.common.LoadingBox
import com.jalralio.esports.ui.common.LuyiPage
import com.jalralio.esports.ui.common.PrimaryButton
import com.jalralio.esports.ui.common.toast
import com.jalralio.esports.ui.theme.LuyiDimen

/**
 * Runner 资料编辑：头像 + 昵称。
 */
@Composable
fun RunnerProfileScreen(
  onBack: () -> Unit,
  onSaved: () -> Unit,
  model: RunnerProfileViewModel = viewModel()
) {
  val context = LocalContext.current
  // The launcher must be registered during composition, so it is created here and passed down to
  // the avatar card. A null Uri, which is what a cancelled pick returns, does nothing.
  val avatarLauncher = rememberLauncherForActivityResult(ActivityResultContracts.PickVisualMedia()) { uri
    -> uri?.let { model.uploadAvatar(context, it) } }

  // Keyed on Unit, so load runs once when the screen enters composition and not on every
  // recomposition.
  LaunchedEffect(Unit) { model.load() }
  // Clearing flash to null restarts this effect with null, which does nothing. A later message,
  // even one with the same text, then differs from null and shows again.
  LaunchedEffect(model.flash) {
    if (model.flash != null) { toast(context, model.flash!!); model.flash = null }
  }

  LuyiPage(title = "资料编辑", onBack = onBack) {
    // Branch order matters: loading is checked before error, so a retry shows the loading box even
    // while an old error is still set.
    when {
      model.loading -> LoadingBox()
      model.error != null -> ErrorBox(message = "加载失败：${model.error}", onRetry = { model.load() })
      else -> Column(
        Modifier.fillMaxWidth().padding(horizontal = LuyiDimen.pageH),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start
      ) {
        CardX {
          RunnerProfileAvatarCard(model, avatarLauncher)
        }
        Spacer(Modifier.height(12.dp))
        CardX {
          RunnerProfileContent(model)
        }

        Spacer(Modifier.height(16.dp))
        // The blank check runs first. The length limit counts the trimmed text, so "  abc  "
        // counts as 3 characters, and 21 characters are rejected.
        PrimaryButton("保存", loading = model.saving, onClick = {
          if (model.nickname.isBlank()) toast(context, "请填写昵称")
          else if (model.nickname.trim().length > 20) toast(context, "昵称最多 20 个字")
          else model.save(onSaved = onSaved)
        })
        BottomSpacer()
      }
    }
  }
}

/** 头像卡：当前头像与「更换头像」。 */
@Composable
internal fun RunnerProfileAvatarCard(
  model: RunnerProfileViewModel,
  launcher: ManagedActivityResultLauncher<PickVisualMediaRequest, Uri?>,
) {
  Row(verticalAlignment = Alignment.CenterVertically) {
    Box(Modifier.size(56.dp).clip(CircleShape).background(LuyiColor.primarySoft), contentAlignment = Alignment.Center) {
      if (model.avatarUrl.isNotBlank()) AsyncImage(model.avatarUrl, "头像", contentScale = ContentScale.Crop, modifier = Modifier.fillMaxSize())
      else Text(model.nickname.trim().take(1).ifBlank { "头" }, color = LuyiColor.primary, fontSize = 20.sp)
    }
    Spacer(Modifier.width(12.dp))
    Text("头像", color = LuyiColor.text, fontSize = 15.sp, modifier = Modifier.weight(1f))
    // While an upload runs, the label changes and taps are ignored, so a second pick cannot start.
    MiniTextButton(if (model.uploadingAvatar) "上传中…" else "更换头像") {
      if (!model.uploadingAvatar) launcher.launch(PickVisualMediaRequest(ActivityResultContracts.PickVisualMedia.ImageOnly))
    }
  }
}
