/*
 * Builds a scrollable-free profile editing form whose every input reads its current value from the
 * view model and writes user edits straight back to it. Text fields pass the vm value plus a
 * setter lambda, the game chips derive selection from vm.selectedGameIds and delegate changes to
 * vm.toggleGame, and the bottom switch assigns vm.acceptGrab. No state is held here, so what is
 * shown always reflects the view model.
 */
package com.jalralio.esports.ui.screen

import androidx.compose.foundation.horizontalScroll
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.rememberScrollState
import androidx.compose.material3.Switch
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import com.jalralio.esports.ui.common.Chip
import com.jalralio.esports.ui.common.LuyiField
import com.jalralio.esports.ui.theme.LuyiColor

@Composable
internal fun RunnerProfileContent(vm: RunnerProfileViewModel) {
    Column { Text("昵称", color = LuyiColor.textSecondary, fontSize = 13.sp, fontWeight = FontWeight.Bold)
        Spacer(Modifier.height(6.dp))
        LuyiField(vm.nickname, { vm.nickname = it }, "请输入昵称（最多 20 字）")
        Spacer(Modifier.height(12.dp))
        Text("个人简介", color = LuyiColor.textSecondary, fontSize = 13.sp, fontWeight = FontWeight.Bold)
        Spacer(Modifier.height(6.dp))
        LuyiField(vm.intro, { vm.intro = it }, "向客户展示你的擅长技能、段位、经验", singleLine = false, minLines = 4)
        Spacer(Modifier.height(12.dp))
        Text("擅长游戏（可多选）", color = LuyiColor.textSecondary, fontSize = 13.sp, fontWeight = FontWeight.Bold)
        Spacer(Modifier.height(6.dp))
        // An empty game list shows a placeholder line instead of an empty chip row.
        if (vm.games.isEmpty()) {
            Text("暂无游戏数据", color = LuyiColor.textFaint, fontSize = 13.sp)
        } else {
            // horizontalScroll keeps any number of chips on one line, with fillMaxWidth setting
            // the visible viewport to the column width.
            Row(modifier = Modifier.fillMaxWidth().horizontalScroll(rememberScrollState()),
                horizontalArrangement = Arrangement.spacedBy(8.dp), verticalAlignment = Alignment.Top) {
                for (g in vm.games) {
                    val gName: String = g.name
                    // Selection is recomputed on each recomposition from membership in
                    // selectedGameIds, so a chip only changes look once toggleGame has altered
                    // that collection.
                    val sel = g.id in vm.selectedGameIds
                    // Each lambda captures its own g.id, so tapping the chip for id 3 calls
                    // toggleGame(3).
                    Chip(gName, sel) { vm.toggleGame(g.id) }
                }
            }
        }
        Spacer(Modifier.height(12.dp))
        Text("接单时段说明", color = LuyiColor.textSecondary, fontSize = 13.sp, fontWeight = FontWeight.Bold)
        Spacer(Modifier.height(6.dp))
        LuyiField(vm.workTime, { vm.workTime = it }, "如：每天 20:00-24:00")
        Spacer(Modifier.height(12.dp))
        Text("微信号", color = LuyiColor.textSecondary, fontSize = 13.sp, fontWeight = FontWeight.Bold)
        Spacer(Modifier.height(6.dp))
        LuyiField(vm.wechat, { vm.wechat = it }, "请输入微信号")
        Spacer(Modifier.height(12.dp))
        Row(verticalAlignment = Alignment.CenterVertically) {
            // weight(1f) gives the label column all leftover width, pushing the Switch to the
            // right edge.
            Column(modifier = Modifier.weight(1f)) {
                Text("接受指定接单", color = LuyiColor.text, fontSize = 14.sp, fontWeight = FontWeight.Bold)
                Text("开启后可被发单人指定接单", color = LuyiColor.textSecondary, fontSize = 12.sp)
            }
            Switch(checked = vm.acceptGrab, onCheckedChange = { vm.acceptGrab = it })
        }
    }
}
