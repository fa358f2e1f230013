/*
 * Builds the standard page shell: a top bar over a grey content column that fills the remaining
 * height. The content column can be inset for the navigation bar and can scroll as a whole.
 */
package com.jalralio.esports.ui.common

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.navigationBarsPadding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import com.jalralio.esports.ui.theme.LuyiColor

/**
 * 页面骨架：[LuyiTopBar] + 灰底内容区。
 *
 * - 内容区不加左右边距，由各页自己加。
 * - [scrollable] 为 true 时内容区整体竖向滚动；内容里自带 LazyColumn / 竖向滚动的页面须传 false。
 * - [hideBottom] 为 true 时不补底部导航栏内边距。
 */
@Composable
fun LuyiPage(
    title: String,
    onBack: () -> Unit,
    trailing: (@Composable RowScope.() -> Unit)? = null,
    scrollable: Boolean = true,
    hideBottom: Boolean = false,
    content: @Composable ColumnScope.() -> Unit,
) {
    Column(Modifier.fillMaxSize().background(LuyiColor.bg)) {
        LuyiTopBar(title, onBack, trailing)
        // weight(1f) gives the content all the height below the bar. verticalScroll measures
        // children with unbounded height, and a LazyColumn cannot live inside that, so pages that
        // scroll on their own must pass scrollable = false.
        Column(
            Modifier.fillMaxWidth().weight(1f)
                .then(if (hideBottom) Modifier else Modifier.navigationBarsPadding())
                .then(if (scrollable) Modifier.verticalScroll(rememberScrollState()) else Modifier),
            content = content,
        )
    }
}
