/*
 * Builds the add-image cell for a lazy list of picked images. The returned lambda draws a 76dp
 * rounded tile that starts the system photo picker through the caller's launcher, which returns a
 * list of URIs. The caller owns both the launcher and the uploading flag. While the flag is true,
 * the tile ignores taps and shows a small spinner in place of the plus icon.
 */
package com.jalralio.esports.ui.common

import android.net.Uri
import androidx.activity.compose.ManagedActivityResultLauncher
import androidx.activity.result.PickVisualMediaRequest
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Add
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.unit.dp
import com.jalralio.esports.ui.theme.LuyiColor

// Tile that opens the image picker, or shows a spinner while an upload is running.
internal fun imagePickerAddTile(
    uploading: Boolean,
    launcher: ManagedActivityResultLauncher<PickVisualMediaRequest, List<Uri>>,
): @Composable LazyItemScope.() -> Unit = {
    Box(
        modifier = Modifier.size(76.dp).clip(RoundedCornerShape(10.dp))
            .background(LuyiColor.bgSoft).border(
                1.dp, LuyiColor.line, RoundedCornerShape(10.dp)
            ).clickable(enabled = !uploading) {
                // Asks for images only, so videos are not offered; the chosen URIs arrive in the
                // launcher's result callback, not here.
                launcher.launch(PickVisualMediaRequest(ActivityResultContracts.PickVisualMedia.ImageOnly))
            },
        contentAlignment = Alignment.Center
    ) {
        // The same flag disables the click above, so a second picker cannot be opened while an
        // upload is running.
        if (uploading) {
            CircularProgressIndicator(
                modifier = Modifier.size(18.dp),
                color = LuyiColor.primary,
                strokeWidth = 2.dp
            )
        } else {
            // The string is the icon's accessibility label.
            Icon(Icons.Filled.Add, "添加图片", tint = LuyiColor.textFaint)
        }
    }
}
