/*
 * Shows a club's profile in one of two modes, chosen by the caller's editing flag: a read-only
 * view read from the mine JSON object, or an in-place form. The form's values live in MutableState
 * objects owned by the caller, so a draft survives switching modes and recomposition. Saving
 * passes every draft value to vm.updateProfile and then closes the form straight away. The button
 * that opens the club homepage appears only in view mode.
 */
package com.jalralio.esports.ui.screen

import android.content.Context
import android.net.Uri
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.width
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.jalralio.esports.core.net.int
import com.jalralio.esports.core.net.str
import com.jalralio.esports.ui.common.ImagePickerGrid
import com.jalralio.esports.ui.common.KvRow
import com.jalralio.esports.ui.common.LuyiField
import com.jalralio.esports.ui.common.PrimaryButton
import com.jalralio.esports.ui.common.SectionHead
import com.jalralio.esports.ui.theme.LuyiColor
import kotlinx.serialization.json.JsonObject

/**
 * 俱乐部资料：展示态即详情；编辑态在同页切换输入。
 */
@Composable
internal fun ClubInfoPaneBody(
    mine: JsonObject,
    vm: ClubWorkbenchViewModel,
    avatarUri: MutableState<Uri?>,
    name: MutableState<String>,
    intro: MutableState<String>,
    contactName: MutableState<String>,
    contactPhone: MutableState<String>,
    bankName: MutableState<String>,
    bankAccount: MutableState<String>,
    context: Context,
    onOpenClub: (Int) -> Unit,
    editing: MutableState<Boolean>,
) {
    Column {
        // The header action reads 收起 while editing and 编辑 otherwise, and each tap flips the shared
        // editing flag.
        SectionHead(
            title = "俱乐部资料",
            actionText = if (editing.value) "收起" else "编辑",
            onAction = { editing.value = !editing.value },
        )

        if (!editing.value) {
            // ===== 展示态 =====
            Row(verticalAlignment = Alignment.CenterVertically) {
                RecommendAvatar(str(mine, "avatar"), str(mine, "name"), circle = false)
                Spacer(Modifier.width(12.dp))
                Column(Modifier.weight(1f)) {
                    // A blank name falls back to 俱乐部, and a blank intro falls back to 暂无简介, cut
                    // off with an ellipsis after three lines.
                    Text(str(mine, "name").ifBlank { "俱乐部" }, color = LuyiColor.text, fontSize = 16.sp, fontWeight = FontWeight.Black)
                    Spacer(Modifier.height(4.dp))
                    Text(
                        str(mine, "intro").ifBlank { "暂无简介" },
                        color = LuyiColor.textSecondary,
                        fontSize = 12.sp,
                        maxLines = 3,
                        overflow = TextOverflow.Ellipsis,
                    )
                }
            }
            Spacer(Modifier.height(10.dp))
            // Each row shows whatever str returns for its key.
            KvRow("经营主体", str(mine, "company_name"))
            KvRow("信用代码", str(mine, "license_no"))
            KvRow("联系人", str(mine, "contact_name"))
            KvRow("联系电话", str(mine, "contact_phone"))
            KvRow("开户银行", str(mine, "bank_name"))
            KvRow("对公账号", str(mine, "bank_account"))
            // The member count comes from int and gets the unit suffix, so a member_count of 12
            // displays as "12 人".
            KvRow("达人数", "${int(mine, "member_count")} 人")
        } else {
            // ===== 编辑态（同页原地切换）=====
            Text("俱乐部头像", color = LuyiColor.textSecondary, fontSize = 13.sp, fontWeight = FontWeight.Bold)
            Spacer(Modifier.height(6.dp))
            // The picker allows at most one image. listOfNotNull turns a null avatar into an empty
            // list. onChange keeps only the first pick, so an emptied list sets avatarUri back to
            // null.
            ImagePickerGrid(selected = listOfNotNull(avatarUri.value), max = 1, busy = vm.busy, onChange = { list -> avatarUri.value = list.firstOrNull() })
            Spacer(Modifier.height(10.dp))
            // Every field writes each keystroke straight back into the caller's state, so nothing
            // is copied locally.
            LuyiField(value = name.value, onValueChange = { name.value = it }, placeholder = "俱乐部名称")
            Spacer(Modifier.height(10.dp))
            LuyiField(value = intro.value, onValueChange = { intro.value = it }, placeholder = "俱乐部介绍（主页展示）", singleLine = false, minLines = 4)
            Spacer(Modifier.height(10.dp))
            LuyiField(value = contactName.value, onValueChange = { contactName.value = it }, placeholder = "联系人姓名")
            Spacer(Modifier.height(10.dp))
            LuyiField(value = contactPhone.value, onValueChange = { contactPhone.value = it }, placeholder = "联系电话")
            Spacer(Modifier.height(10.dp))
            LuyiField(value = bankName.value, onValueChange = { bankName.value = it }, placeholder = "开户银行（提现对公户）")
            Spacer(Modifier.height(10.dp))
            LuyiField(value = bankAccount.value, onValueChange = { bankAccount.value = it }, placeholder = "对公账号")
            Spacer(Modifier.height(12.dp))
            // The values go to updateProfile in the order name, avatar, intro, contact name,
            // contact phone, bank name, bank account. Editing is set to false as soon as that call
            // returns, so the view mode then shows mine, not the draft.
            PrimaryButton("保存资料", loading = vm.busy, onClick = {
                vm.updateProfile(
                    context,
                    name.value,
                    avatarUri.value,
                    intro.value,
                    contactName.value,
                    contactPhone.value,
                    bankName.value,
                    bankAccount.value,
                )
                editing.value = false
            })
        }

        // This check runs separately, after the mode branch. The homepage button therefore shows
        // only in view mode.
        if (!editing.value) {
            Spacer(Modifier.height(10.dp))
            // The club id is read from mine with int and handed to onOpenClub.
            PrimaryButton("查看俱乐部主页") { onOpenClub(int(mine, "id")) }
        }
    }
}
