/*
 * Shows a list of activities held by ActivityListViewModel and reports which one the user tapped.
 * The screen asks the view model to load when it first appears, then reads its loading, error and
 * list state to pick what to show: a loading box, an error box with retry, an empty box, or a
 * scrolling list of cards. Each card is drawn by ActivityCard straight from a JsonObject, using
 * the str and int helpers to read fields. Tapping a card passes its "id" to onOpen.
 */
package com.jalralio.esports.ui.screen

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.aspectRatio
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.lifecycle.viewmodel.compose.viewModel
import coil.compose.AsyncImage
import com.jalralio.esports.core.net.int
import com.jalralio.esports.core.net.str
import com.jalralio.esports.ui.common.EmptyBox
import com.jalralio.esports.ui.common.ErrorBox
import com.jalralio.esports.ui.common.LoadingBox
import com.jalralio.esports.ui.common.LuyiTopBar
import com.jalralio.esports.ui.common.StatusChip
import com.jalralio.esports.ui.theme.LuyiColor
import com.jalralio.esports.ui.theme.LuyiDimen
import kotlinx.serialization.json.JsonObject

@Composable
fun ActivityListScreen(onBack: () -> Unit, onOpen: (Int) -> Unit) {
    // viewModel() returns the instance tied to the current ViewModelStoreOwner, so the loaded list
    // survives recomposition.
    val viewModel: ActivityListViewModel = viewModel()
    // The Unit key makes the load run once when the screen enters composition, not on every
    // recomposition.
    LaunchedEffect(Unit) { viewModel.load() }
    Column(
        Modifier
            .fillMaxSize()
            .background(LuyiColor.bg),
        horizontalAlignment = Alignment.Start,
    ) {
        LuyiTopBar("活动中心", onBack = onBack)
        // Branch order matters: loading wins over a stale error, and the empty message only shows
        // once loading is done with no error.
        when {
            viewModel.loading -> LoadingBox()
            // Retry calls the same load as the first launch.
            viewModel.error != null -> ErrorBox("加载失败：${viewModel.error}") { viewModel.load() }
            viewModel.list.isEmpty() -> EmptyBox("暂无活动")
            else -> LazyColumn(
                modifier = Modifier.fillMaxSize(),
                contentPadding = PaddingValues(LuyiDimen.pageH, 12.dp, LuyiDimen.pageH, 16.dp),
                verticalArrangement = Arrangement.spacedBy(12.dp),
            ) {
                // Each card reads its own "id", so onOpen gets the value of the tapped item.
                items(viewModel.list) { item ->
                    ActivityCard(item = item, onClick = { onOpen(int(item, "id")) })
                }
            }
        }
    }
}

@Composable
private fun ActivityCard(item: JsonObject, onClick: () -> Unit) {
    // Several keys are passed, so the picture can come from whichever of these fields the item
    // carries.
    val image = str(item, "banner", "cover", "image")
    val type = str(item, "type")
    Column(
        Modifier
            .fillMaxWidth()
            .background(LuyiColor.white, RoundedCornerShape(LuyiDimen.radiusLg))
            .clickable(onClick = onClick)
            .padding(10.dp),
    ) {
        // A blank image value gets a text placeholder instead of an image request.
        if (image.isNotBlank()) {
            AsyncImage(
                model = image,
                contentDescription = str(item, "title"),
                modifier = Modifier
                    .fillMaxWidth()
                    .aspectRatio(2f)
                    .clip(RoundedCornerShape(LuyiDimen.radius)),
                contentScale = ContentScale.Crop,
            )
        } else {
            // The placeholder keeps the same 2:1 ratio as the image, so cards line up whether or
            // not they have a picture.
            Box(
                Modifier
                    .fillMaxWidth()
                    .aspectRatio(2f)
                    .background(LuyiColor.primarySoft, RoundedCornerShape(LuyiDimen.radius)),
                contentAlignment = Alignment.Center,
            ) { Text("活动", color = LuyiColor.primary, fontWeight = FontWeight.Bold) }
        }
        Spacer(Modifier.height(10.dp))
        Text(
            str(item, "title").ifBlank { "平台活动" },
            color = LuyiColor.text,
            fontSize = 15.sp,
            fontWeight = FontWeight.Bold,
            maxLines = 2,
        )
        Spacer(Modifier.height(6.dp))
        Row(verticalAlignment = Alignment.CenterVertically) {
            // No chip is drawn for a blank type; "normal" gets a fixed label, and any other type
            // is shown as it is.
            if (type.isNotBlank()) StatusChip(
                if (type == "normal") "平台活动" else type,
                LuyiColor.primary,
            )
            // The weighted spacer takes the free width and pushes the timestamp to the right edge.
            Spacer(Modifier.weight(1f))
            // take(16) keeps at most 16 characters; shorter values pass through unchanged.
            Text(
                str(item, "created_at").take(16),
                color = LuyiColor.textFaint,
                fontSize = 11.sp,
            )
        }
    }
}
