package com.jalralio.esports.ui.common

import android.net.Uri
import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.lazy.LazyRow
import androidx.compose.runtime.Composable
import androidx.compose.ui.unit.dp

/**
 * 选图行：已选图片（可删）+ 添加格；最多 [max] 张，[busy] 时添加格转圈且不可点。
 * 选回的图片接在已选之后，超出 [max] 的舍去。
 */
@Composable
fun ImagePickerGrid(selected: List<Uri>, max: Int, busy: Boolean, onChange: (List<Uri>) -> Unit) {
    // PickMultipleVisualMedia needs a limit above 1, so the system default is used and the result
    // is cut to max instead.
    val launcher = rememberLauncherForActivityResult(ActivityResultContracts.PickMultipleVisualMedia()) { uris ->
        if (uris.isNotEmpty()) onChange((selected + uris).take(max))
    }
    LazyRow(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
        items(
            count = selected.size,
            contentType = ImagePickerItemContentType(ImagePickerNoKey(), selected),
            itemContent = imagePickerItem(selected, onChange, selected),
        )
        if (selected.size < max) item(content = imagePickerAddTile(busy, launcher))
    }
}

/** 缩略图行（只看）。 */
@Composable
fun ImageThumbRow(urls: List<String>) {
    LazyRow(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
        items(count = urls.size, contentType = ImageThumbItemsContentType(ImageThumbItemsNoKey, urls)) { index ->
            ImageThumbItemContent(urls, 76)(this, index)
        }
    }
}
