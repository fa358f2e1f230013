package com.jalralio.esports.ui.screen

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.jalralio.esports.ui.common.CardX
import com.jalralio.esports.ui.common.GlassSegmented

// This file shows part 5 of 16 of the ConfirmScreen.kt top-level declarations.
// This part holds the account card of the confirm screen.
// Members used here that are declared in other parts:
//   @Composable private fun RequiredInputRow(label: String, value: String, placeholder: String, keyboardType: KeyboardType, onValueChange: (String) -> Unit)

private val Ink = Color(0xFF23203A)

@Composable
private fun AccountCard(model: ConfirmViewModel) = CardX {
    Column(Modifier.fillMaxWidth()) {
        Text("账号信息", color = Ink, fontSize = 15.sp, fontWeight = FontWeight.Bold)
        Spacer(Modifier.height(10.dp))
        // The segment index is derived from loginMethod, and any value other than "password" shows
        // index 0. Picking index 1 stores "password"; any other index stores "scan".
        GlassSegmented(
            items = listOf(0 to "扫码上号", 1 to "账号密码"),
            selected = if (model.loginMethod == "password") 1 else 0,
            onSelected = { model.loginMethod = if (it == 1) "password" else "scan" },
            modifier = Modifier.fillMaxWidth(),
        )
        Spacer(Modifier.height(9.dp))
        // The tip follows the same loginMethod field, so switching segments swaps the text on the
        // next recomposition.
        Text(
            text = if (model.loginMethod == "scan")
                "打手上号时需要您协助进行游戏扫码登录，请确保您的联系方式保持顺畅。"
            else
                "平台不保存游戏密码，打手接单后请通过平台聊天与对方安全传递。",
            color = SegTip,
            fontSize = 11.sp,
            lineHeight = 17.sp,
        )
        // The role name is asked for under both login methods.
        RequiredInputRow("游戏角色名", model.roleName, "请填写", KeyboardType.Text) { model.roleName = it }
    }
}

private val SegTip = Color(0xFFE08A8A)
