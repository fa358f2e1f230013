/*
 * Renders the home screen's activity section as one lazy-list item: a header row with a title and
 * a right-aligned label, then a horizontally scrolling row of fixed-width cards built from the
 * view model's activities list. Each card shows an optional banner image, the activity title and a
 * type label.
 */
package com.jalralio.esports.ui.screen

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.lazy.LazyRow
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import coil.compose.AsyncImage

import com.jalralio.esports.core.net.ActivityRef
import com.jalralio.esports.ui.theme.LuyiColor
import com.jalralio.esports.ui.theme.LuyiDimen

/**
 * The view model is held only so the card row can read its activities list when it composes.
 */
class HomeScreenItem(private val vm: HomeViewModel) {

    @Composable
    fun LazyItemScope.invoke() {
        Column(Modifier.padding(top = 10.dp)) {
            Row(
                Modifier.fillMaxWidth().padding(horizontal = LuyiDimen.pageH),
                verticalAlignment = Alignment.CenterVertically,
            ) {
                Text("活动中心", color = LuyiColor.text, fontSize = 16.sp, fontWeight = FontWeight.Bold)
                // The weighted spacer takes all leftover width, pushing the second label to the
                // end edge.
                Spacer(Modifier.weight(1f))
                Text("全部活动 ›", color = LuyiColor.textSecondary, fontSize = 13.sp)
            }
            Spacer(Modifier.height(8.dp))
            // Content padding, not a padding modifier, lines the first card up with the header
            // while still letting cards scroll to the row's edge.
            LazyRow(
                contentPadding = PaddingValues(horizontal = LuyiDimen.pageH),
                horizontalArrangement = Arrangement.spacedBy(10.dp),
            ) {
                items(
                    vm.activities,
                    key = { it.id },
                ) { activity: ActivityRef ->
                    Column(
                        Modifier.width(150.dp).clip(RoundedCornerShape(LuyiDimen.radius))
                            .background(LuyiColor.white).padding(10.dp)
                    ) {
                        // A blank banner skips both the image and its spacer, so the title moves
                        // to the top of the card.
                        if (activity.banner.isNotBlank()) {
                            // Crop fills the 78dp box and trims any overflow, and the clip rounds
                            // its corners.
                            AsyncImage(
                                model = activity.banner,
                                contentDescription = null,
                                modifier = Modifier.fillMaxWidth().height(78.dp)
                                    .clip(RoundedCornerShape(LuyiDimen.radiusSm)),
                                contentScale = ContentScale.Crop,
                            )
                            Spacer(Modifier.height(8.dp))
                        }
                        // Titles longer than two lines are cut off.
                        Text(activity.title, color = LuyiColor.text, fontSize = 13.sp, fontWeight = FontWeight.Bold, maxLines = 2)
                        Spacer(Modifier.height(4.dp))
                        // "normal" activities are shown with a fixed platform label
                        Text(if (activity.type == "normal") "平台活动" else activity.type, color = LuyiColor.primary, fontSize = 11.sp)
                    }
                }
            }
        }
    }
}
