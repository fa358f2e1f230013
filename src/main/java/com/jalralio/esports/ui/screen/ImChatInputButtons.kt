/*
 * Draws the chat input's two text buttons: one opens the system photo picker limited to images,
 * the other switches the input to voice mode. Both work only through state and a launcher owned by
 * the caller, so the picked image is handled elsewhere, and the uploading flag set by that upload
 * greys out the image button until it ends.
 */
package com.jalralio.esports.ui.screen

import android.net.Uri
import androidx.activity.compose.ManagedActivityResultLauncher
import androidx.activity.result.PickVisualMediaRequest
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.jalralio.esports.ui.theme.LuyiColor

@Composable
fun ImChatInputButtons(
    pickImage: ManagedActivityResultLauncher<PickVisualMediaRequest, Uri?>,
    uploading: MutableState<Boolean>,
    voiceMode: MutableState<Boolean>,
) {
    Row(horizontalArrangement = Arrangement.Start, verticalAlignment = Alignment.CenterVertically) {
        // While uploading is true, the label and color change and the click below is disabled, so
        // a second pick cannot start mid-upload.
        Text(if (uploading.value) "上传中" else "图片", color = if (uploading.value) LuyiColor.TextFaint else LuyiColor.Primary, fontSize = 13.sp, fontWeight = FontWeight.Bold, modifier = Modifier
            .clip(RoundedCornerShape(8.dp))
            .clickable(enabled = !uploading.value) {
                pickImage.launch(PickVisualMediaRequest(ActivityResultContracts.PickVisualMedia.ImageOnly))
            }
            .padding(horizontal = 6.dp, vertical = 12.dp))
        // Only sets voiceMode to true; nothing here resets it.
        Text("语音", color = LuyiColor.Primary, fontSize = 13.sp, fontWeight = FontWeight.Bold, modifier = Modifier
            .clip(RoundedCornerShape(8.dp))
            .clickable { voiceMode.value = true }
            .padding(horizontal = 6.dp, vertical = 12.dp))
    }
}
