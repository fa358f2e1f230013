package com.jalralio.esports.ui.screen

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.height
import androidx.compose.runtime.Composable
import androidx.compose.material3.Text
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import com.jalralio.esports.ui.common.LuyiField
import com.jalralio.esports.ui.theme.LuyiColor

class ProfileEditContent(
    private val vm: ProfileEditViewModel,
) {
    
/**
 * Declared as the invoke operator so a ProfileEditContent instance can be called like a composable
 * function, e.g. content().
 */
@Composable
operator fun invoke() {
    Column(
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start,
    ) {
        Text("所在地", color = LuyiColor.textSecondary, fontSize = 13.sp, fontWeight = FontWeight.Bold)
        Spacer(Modifier.height(6.dp))
        // Each edit is written straight back to the view model, so vm.location is the only copy of
        // this text.
        LuyiField(value = vm.location, onValueChange = { vm.location = it }, placeholder = "如：广东·深圳")
        Spacer(Modifier.height(12.dp))

        Text("家乡", color = LuyiColor.textSecondary, fontSize = 13.sp, fontWeight = FontWeight.Bold)
        Spacer(Modifier.height(6.dp))
        LuyiField(vm.hometown, { vm.hometown = it }, "如：湖南·长沙")
        Spacer(Modifier.height(12.dp))

        Text("学校", color = LuyiColor.textSecondary, fontSize = 13.sp, fontWeight = FontWeight.Bold)
        Spacer(Modifier.height(6.dp))
        // No Spacer follows the last field, so gaps appear only between groups.
        LuyiField(vm.school, { vm.school = it }, "如：某某大学")
    }

}
}
