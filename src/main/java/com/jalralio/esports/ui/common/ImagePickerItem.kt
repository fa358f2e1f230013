/*
 * Builds the item lambda for a lazy list of picked images. Given an index, it shows the URI at
 * that position in items as a cropped 76dp thumbnail, with a small round close button in the
 * top-right corner. Tapping close hands the caller a new list through onChange; neither input list
 * is changed.
 */
package com.jalralio.esports.ui.common

import android.net.Uri
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Close
import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.unit.dp
import coil.compose.AsyncImage
import com.jalralio.esports.ui.theme.LuyiColor

// Thumbnail of a picked image with a close button that removes it from the list.
internal fun imagePickerItem(
    items: List<Uri>,
    onChange: (List<Uri>) -> Unit,
    uris: List<Uri>,
): @Composable LazyItemScope.(Int) -> Unit = { index ->
    val uri = items[index]
    Box(modifier = Modifier.size(76.dp)) {
        AsyncImage(
            model = uri,
            contentDescription = null,
            modifier = Modifier.fillMaxSize().clip(RoundedCornerShape(10.dp))
                .background(LuyiColor.bgSoft),
            contentScale = ContentScale.Crop
        )
        // Declared after the image, so it is drawn on top of it; the translucent black behind the
        // white icon keeps the button visible over light pictures.
        Box(
            modifier = Modifier.align(Alignment.TopEnd).size(20.dp)
                .clip(CircleShape).background(Color(0x99000000)).clickable {
                    // Minus on a list drops only the first match, so if uris is [a, b, a] and a is
                    // tapped, the result is [b, a]; the URI comes from items, the base list from
                    // uris.
                    onChange(uris - uri)
                }, contentAlignment = Alignment.Center
        ) {
            Icon(
                Icons.Filled.Close,
                "删除",
                tint = Color.White,
                modifier = Modifier.size(13.dp)
            )
        }
    }
}
