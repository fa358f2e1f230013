/*
 * Shows the players the user follows and passes the chosen one's id to onEsportsman. The screen
 * calls vm.load() once on entry. It then picks one of four states from the view model's loading,
 * error and list fields, checked in a fixed order. Each row reads its fields from a JSON object
 * through str and intFromObject.
 */
package com.jalralio.esports.ui.screen

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.lifecycle.viewmodel.compose.viewModel
import com.jalralio.esports.core.net.intFromObject
import com.jalralio.esports.core.net.str
import com.jalralio.esports.ui.common.BottomSpacer
import com.jalralio.esports.ui.common.CardX
import com.jalralio.esports.ui.common.EmptyBox
import com.jalralio.esports.ui.common.ErrorBox
import com.jalralio.esports.ui.common.LoadingBox
import com.jalralio.esports.ui.common.LuyiPage
import com.jalralio.esports.ui.theme.LuyiColor
import com.jalralio.esports.ui.theme.LuyiDimen

/** 我的关注：关注的打手列表，点击进入其主页。 */
@Composable
fun FollowingScreen(
    back: () -> Unit,
    onEsportsman: (Int) -> Unit,
    vm: FollowingViewModel = viewModel(),
) {
    // The effect is keyed on Unit, so the load runs once when the screen enters composition and
    // not on each recomposition. The error box's retry calls load() directly.
    LaunchedEffect(Unit) { vm.load() }
    LuyiPage("我的关注", back) {
        when {
            // The spinner replaces content only while the list is still empty. A reload over
            // existing rows keeps the rows on screen instead of flashing a loader.
            vm.loading && vm.list.isEmpty() -> LoadingBox()
            // An error hides the list even when it still holds earlier rows, because this branch
            // comes before the else branch.
            vm.error != null -> ErrorBox(vm.error ?: "加载失败") { vm.load() }
            vm.list.isEmpty() -> EmptyBox("还没有关注任何人")
            else -> Column(Modifier.fillMaxWidth().padding(horizontal = LuyiDimen.pageH)) {
                Spacer(Modifier.height(LuyiDimen.cardGap))
                CardX(padding = 0) {
                    vm.list.forEachIndexed { i, r ->
                        val name = str(r, "nickname").ifBlank { "打手" }
                        // The tapped row's id is read with both esportsman_id and id passed as
                        // keys to intFromObject.
                        CardX(radius = 0, padding = 12, onClick = { onEsportsman(intFromObject(r, "esportsman_id", "id")) }) {
                            Row(verticalAlignment = Alignment.CenterVertically) {
                                RecommendAvatar(str(r, "avatar"), name, circle = true)
                                Spacer(Modifier.width(12.dp))
                                Column(Modifier.weight(1f)) {
                                    Text(name, color = LuyiColor.text, fontSize = 15.sp, fontWeight = FontWeight.Bold)
                                    Spacer(Modifier.height(3.dp))
                                    Text(
                                        str(r, "intro").ifBlank { "这个人很懒，什么都没写" },
                                        color = LuyiColor.textSecondary, fontSize = 12.sp,
                                        maxLines = 1, overflow = TextOverflow.Ellipsis,
                                    )
                                }
                            }
                        }
                        // Dividers go between rows but not after the last one. With three rows,
                        // lastIndex is 2, so dividers follow indices 0 and 1.
                        if (i < vm.list.lastIndex) ListDivider()
                    }
                }
                BottomSpacer()
            }
        }
    }
}
