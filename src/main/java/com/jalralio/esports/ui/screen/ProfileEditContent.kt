/*
 * Renders a profile edit form whose fields read from a ProfileEditViewModel and write each edit
 * straight back to it. The top-level function covers username, intro, gender and birthday, and the
 * class, called like a function, covers location, hometown and school. Neither keeps local state,
 * so the form shows whatever the model holds at each recomposition.
 */
package com.jalralio.esports.ui.screen

import android.content.Context
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import com.jalralio.esports.ui.common.Chip
import com.jalralio.esports.ui.common.LuyiField
import com.jalralio.esports.ui.theme.LuyiColor
import com.jalralio.esports.ui.theme.LuyiDimen

/**
 * The context is used only to open the birthday date picker.
 */
@Composable
internal fun ProfileEditContent(model: ProfileEditViewModel, context: Context) {
    Column {
        Text("用户名", color = LuyiColor.textSecondary, fontSize = 13.sp, fontWeight = FontWeight.Bold)
        Spacer(Modifier.height(6.dp))
        // Each keystroke is written to the nickname as it is.
        LuyiField(
            value = model.nickname, onValueChange = { model.nickname = it },
            placeholder = "请输入用户名（最多 50 字）"
        )
        Spacer(Modifier.height(12.dp))
        Text(
            "个人介绍",
            color = LuyiColor.textSecondary,
            fontSize = 13.sp,
            fontWeight = FontWeight.Bold
        )
        Spacer(Modifier.height(6.dp))
        LuyiField(
            value = model.intro,
            onValueChange = { if (it.length <= 100) model.intro = it },
            placeholder = "介绍一下自己（最多 100 字）",
            singleLine = false,
            minLines = 4
        )
        Spacer(Modifier.height(4.dp))
        // The counter reads the stored intro, so with the guard above it tops out at 100/100. It
        // is pinned to the Column's end edge.
        Text("${model.intro.length}/100", color = LuyiColor.textFaint, fontSize = 11.sp, modifier = Modifier.align(Alignment.End))
        Spacer(Modifier.height(12.dp))
        Text("性别", color = LuyiColor.textSecondary, fontSize = 13.sp, fontWeight = FontWeight.Bold)
        Spacer(Modifier.height(8.dp))
        // Gender is stored as 1, 2 or 0. Exactly one chip is selected when the value is one of
        // these, and none for any other value.
        Row(horizontalArrangement = Arrangement.spacedBy(10.dp)) {
            Chip("男", model.gender == 1, { model.gender = 1 })
            Chip("女", model.gender == 2, { model.gender = 2 })
            Chip("保密", model.gender == 0, { model.gender = 0 })
        }
        Spacer(Modifier.height(12.dp))
        Text("生日", color = LuyiColor.textSecondary, fontSize = 13.sp, fontWeight = FontWeight.Bold)
        Spacer(Modifier.height(6.dp))
        // The whole row is the tap target. The picker opens on the current birthday, and its
        // result replaces it.
        Row(
            Modifier.fillMaxWidth().clip(RoundedCornerShape(LuyiDimen.radius)).background(LuyiColor.bgSoft)
                .clickable { openDatePicker(context, model.birthday) { model.birthday = it } }
                .padding(horizontal = 14.dp, vertical = 13.dp),
            verticalAlignment = Alignment.CenterVertically
        ) {
            // A blank birthday, whether empty or whitespace, shows the hint in faint text. The
            // weight pushes the arrow to the far edge.
            Text(
                model.birthday.ifBlank { "请选择生日" },
                color = if (model.birthday.isBlank()) LuyiColor.textFaint else LuyiColor.text,
                fontSize = 14.sp, modifier = Modifier.weight(1f)
            )
            Text("›", color = LuyiColor.textFaint, fontSize = 16.sp)
        }
    }
}

/**
 * The class holds the view model, so a caller builds it once and then calls the instance inside a
 * composable.
 */
class ProfileEditContent(
    private val vm: ProfileEditViewModel,
) {
    
@Composable
operator fun invoke() {
    Column(
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start,
    ) {
        Text("所在地", color = LuyiColor.textSecondary, fontSize = 13.sp, fontWeight = FontWeight.Bold)
        Spacer(Modifier.height(6.dp))
        LuyiField(value = vm.location, onValueChange = { vm.location = it }, placeholder = "如：广东·深圳")
        Spacer(Modifier.height(12.dp))

        Text("家乡", color = LuyiColor.textSecondary, fontSize = 13.sp, fontWeight = FontWeight.Bold)
        Spacer(Modifier.height(6.dp))
        LuyiField(vm.hometown, { vm.hometown = it }, "如：湖南·长沙")
        Spacer(Modifier.height(12.dp))

        Text("学校", color = LuyiColor.textSecondary, fontSize = 13.sp, fontWeight = FontWeight.Bold)
        Spacer(Modifier.height(6.dp))
        // No spacer follows the last field, so the caller sets the space below.
        LuyiField(vm.school, { vm.school = it }, "如：某某大学")
    }

}
}
