/*
 * Draws one thumbnail in a lazy list. Invoking it with an item index looks up that image URL in
 * items and loads it with Coil's AsyncImage into a square of size dp, clipped to rounded corners.
 */
package com.jalralio.esports.ui.common

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.unit.dp

import coil.compose.AsyncImage

import com.jalralio.esports.ui.theme.LuyiColor

internal class ImageThumbItemContent(
    private val items: List<String>,
    private val size: Int
) {
    @Composable
    operator fun invoke(scope: LazyItemScope, index: Int) {
        // The index must be within the bounds of items, or the lookup throws
        // IndexOutOfBoundsException.
        val url = items[index]
        // Crop fills the whole square and trims any overflow, and the soft background shows
        // through until an image is drawn.
        AsyncImage(
            model = url,
            contentDescription = null,
            modifier = Modifier
                .size(size.dp)
                .clip(RoundedCornerShape(10.dp))
                .background(LuyiColor.bgSoft),
            contentScale = ContentScale.Crop
        )
    }
}
