/*
 * Renders the home page's recommendation block as one LazyColumn item, driven entirely by
 * HomeViewModel state: recTab, recClubs, recRunners and recLoading. The tab value 0 means clubs
 * and any other value means runners. That value decides which list is shown, where the "view all"
 * row navigates and which id a row click sends. Each JsonObject row is drawn by HomeRecRow and its
 * clicks go through handleRecClick.
 */
package com.jalralio.esports.ui.screen

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.jalralio.esports.core.net.int
import com.jalralio.esports.ui.common.GlassSegmented
import com.jalralio.esports.ui.theme.LuyiColor
import com.jalralio.esports.ui.theme.LuyiDimen
import kotlinx.serialization.json.JsonObject

// LazyColumn 的推荐区 item：标题、俱乐部/达人切换、推荐列表与“查看全部”入口。
@Composable
internal fun LazyItemScope.HomeRecommendItem(
    vm: HomeViewModel,
    onOpenRecommendClubs: () -> Unit,
    onOpenRecommendRunners: () -> Unit,
    onOpenClub: (Int) -> Unit,
    onOpenRunner: (Int) -> Unit,
) {
  Column(modifier = Modifier.fillMaxWidth().padding(horizontal = LuyiDimen.pageH).padding(top = 10.dp)) {
    Text(text = "推荐", color = LuyiColor.text, fontSize = 16.sp, fontWeight = FontWeight.Black)
    Spacer(modifier = Modifier.height(10.dp))
    // Each pair maps a tab value to its label; the selection comes from vm.recTab and changes only
    // through switchRecTab, so this composable never sets the tab itself.
    GlassSegmented(listOf(0 to "俱乐部推荐", 1 to "达人推荐"), vm.recTab, { tab ->
      vm.switchRecTab(tab)
    }, Modifier.fillMaxWidth())
    Spacer(modifier = Modifier.height(10.dp))
    Column(modifier = Modifier.fillMaxWidth().clip(RoundedCornerShape(LuyiDimen.radiusLg)).background(LuyiColor.white)) {
      // For example, recTab 1 shows recRunners, and clicks then open runners.
      val list = if (vm.recTab == 0) vm.recClubs else vm.recRunners
      if (list.isEmpty()) {
        Box(modifier = Modifier.fillMaxWidth().height(84.dp), contentAlignment = Alignment.Center) {
          // An empty list shows a loading hint only while recLoading is true; otherwise it shows
          // the empty hint.
          Text(text = if (vm.recLoading) "加载中…" else "暂无推荐", color = LuyiColor.textFaint, fontSize = 13.sp)
        }
      } else {
        list.forEachIndexed { index, row ->
          HomeRecRow(row, vm.recTab == 0, {
            handleRecClick(vm, onOpenClub, onOpenRunner, row)
          })
          // 行间分隔线，最后一行不画
          if (index != list.lastIndex) {
            // Drawn only between rows, so n rows produce n-1 dividers, each inset 68dp from the
            // start.
            Box(modifier = Modifier.fillMaxWidth().padding(start = 68.dp).height(1.dp).background(LuyiColor.line))
          }
        }
      }
      // This full-width divider appears in both branches, separating the rows or placeholder from
      // the view-all row.
      Box(modifier = Modifier.fillMaxWidth().height(1.dp).background(LuyiColor.line))
      Row(
          modifier = Modifier.fillMaxWidth().clickable {
            // The tab is read when the row is tapped, so the target follows the current selection.
            if (vm.recTab == 0) onOpenRecommendClubs() else onOpenRecommendRunners()
          }.padding(vertical = 11.dp),
          horizontalArrangement = Arrangement.Center,
          verticalAlignment = Alignment.CenterVertically,
      ) {
        Text(text = "查看全部", color = LuyiColor.primary, fontSize = 13.sp, fontWeight = FontWeight.Bold)
        Text(text = " ›", color = LuyiColor.primary, fontSize = 13.sp, fontWeight = FontWeight.Bold)
      }
    }
  }
}

// 俱乐部 tab 按 "id" 打开俱乐部，达人 tab 按 "user_id" 打开达人。
private fun handleRecClick(
    vm: HomeViewModel,
    onOpenClub: (Int) -> Unit,
    onOpenRunner: (Int) -> Unit,
    row: JsonObject,
) {
  // vm.recTab is read at click time rather than captured with the row, so the key chosen always
  // matches the current tab.
  if (vm.recTab == 0) onOpenClub(row.int("id")) else onOpenRunner(row.int("user_id"))
}
