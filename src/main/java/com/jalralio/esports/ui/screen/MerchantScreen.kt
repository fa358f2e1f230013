package com.jalralio.esports.ui.screen

import androidx.compose.foundation.horizontalScroll
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.lifecycle.viewmodel.compose.viewModel
import com.jalralio.esports.core.net.bool
import com.jalralio.esports.core.net.int
import com.jalralio.esports.core.net.serviceTypeText
import com.jalralio.esports.core.net.str
import com.jalralio.esports.ui.common.BottomSpacer
import com.jalralio.esports.ui.common.CardX
import com.jalralio.esports.ui.common.Chip
import com.jalralio.esports.ui.common.ErrorBox
import com.jalralio.esports.ui.common.GlassChipRow
import com.jalralio.esports.ui.common.KvRow
import com.jalralio.esports.ui.common.LoadingBox
import com.jalralio.esports.ui.common.LuyiField
import com.jalralio.esports.ui.common.LuyiPage
import com.jalralio.esports.ui.common.PageNote
import com.jalralio.esports.ui.common.PrimaryButton
import com.jalralio.esports.ui.common.SectionHead
import com.jalralio.esports.ui.common.toast
import com.jalralio.esports.ui.theme.LuyiColor
import com.jalralio.esports.ui.theme.LuyiDimen

/** 商户（代理）中心的分区：批量发单、订单、钱包、佣金、发票。 */
internal val MERCHANT_TABS = listOf(0 to "批量发单", 1 to "订单", 2 to "钱包", 3 to "佣金", 4 to "发票")

/** 商户中心：未开通时先申请；开通后按分区展示批量发单、订单、钱包、佣金与发票。 */
@Composable
fun MerchantScreen(onBack: () -> Unit, model: MerchantViewModel = viewModel()) {
    val context = LocalContext.current
    var tab by remember { mutableIntStateOf(0) }
    LaunchedEffect(Unit) { model.load() }
    val flash = model.flash
    LaunchedEffect(flash) { model.flash?.let { toast(context, it); model.flash = null } }
    LuyiPage("商户中心", onBack) {
        Column(Modifier.fillMaxWidth().padding(horizontal = LuyiDimen.pageH)) {
            Spacer(Modifier.height(LuyiDimen.cardGap))
            when {
                model.loading -> LoadingBox()
                model.error != null -> ErrorBox(model.error!!) { model.load() }
                !model.applied -> MerchantApplyCard(model)
                else -> {
                    CardX {
                        KvRow("商户名称", model.me.str("name"))
                        KvRow("联系方式", model.me.str("contact"))
                        KvRow("API 密钥", model.me.str("api_key"))
                    }
                    Spacer(Modifier.height(LuyiDimen.cardGap))
                    GlassChipRow(MERCHANT_TABS, tab) { tab = it }
                    Spacer(Modifier.height(LuyiDimen.cardGap))
                    when (tab) {
                        0 -> MerchantBatchPane(model)
                        1 -> MerchantOrdersPane(model)
                        2 -> MerchantWalletPane(model)
                        3 -> RecordCards("暂无佣金记录", model.commissions) { c ->
                            KvRow(c.str("title", "order_no").ifBlank { "佣金" }, "+" + c.str("amount"), LuyiColor.success, bold = true)
                            Text(c.str("created_at"), color = LuyiColor.textFaint, fontSize = 11.sp)
                        }
                        else -> MerchantInvoicePane(model)
                    }
                }
            }
            BottomSpacer()
        }
    }
}

@Composable
private fun MerchantApplyCard(model: MerchantViewModel) {
    var name by remember { mutableStateOf("") }
    var contact by remember { mutableStateOf("") }
    CardX {
        SectionHead("申请成为商户")
        PageNote("开通后可批量发单并获得推广佣金。")
        Spacer(Modifier.height(8.dp))
        LuyiField(name, { name = it }, "商户 / 店铺名称")
        Spacer(Modifier.height(8.dp))
        LuyiField(contact, { contact = it }, "联系人手机号")
        Spacer(Modifier.height(12.dp))
        PrimaryButton("提交申请", loading = model.busy, onClick = { model.applyMerchant(name, contact) })
    }
}

@Composable
private fun MerchantBatchPane(model: MerchantViewModel) {
    var gameId by remember { mutableIntStateOf(0) }
    var serverId by remember { mutableIntStateOf(0) }
    var price by remember { mutableStateOf("") }
    var requirements by remember { mutableStateOf("") }
    val status = model.batchStatus
    if (!status.bool("enabled")) {
        CardX {
            SectionHead("批量发单未开通")
            PageNote("缴纳批量发单押金 ${status.str("deposit_amount").ifBlank { "-" }} 元后即可批量发单，押金从钱包余额扣除。")
            Spacer(Modifier.height(10.dp))
            PrimaryButton("缴纳押金", loading = model.busy, onClick = { model.payDeposit() })
        }
        Spacer(Modifier.height(LuyiDimen.cardGap))
    }
    CardX {
        SectionHead("批量发单")
        Text("游戏", color = LuyiColor.textSecondary, fontSize = 13.sp)
        Row(Modifier.horizontalScroll(rememberScrollState()), horizontalArrangement = Arrangement.spacedBy(6.dp)) {
            model.games.forEach { g ->
                val id = g.int("id")
                Chip(g.str("name"), selected = id == gameId) { gameId = id; serverId = 0; model.loadServers(id) }
            }
        }
        if (model.servers.isNotEmpty()) {
            Spacer(Modifier.height(6.dp))
            Text("区服", color = LuyiColor.textSecondary, fontSize = 13.sp)
            Row(Modifier.horizontalScroll(rememberScrollState()), horizontalArrangement = Arrangement.spacedBy(6.dp)) {
                model.servers.forEach { s ->
                    val id = s.int("id")
                    Chip(s.str("name"), selected = id == serverId) { serverId = id }
                }
            }
        }
        Spacer(Modifier.height(6.dp))
        Text("服务类型", color = LuyiColor.textSecondary, fontSize = 13.sp)
        Row(horizontalArrangement = Arrangement.spacedBy(6.dp)) {
            (1..3).forEach { t -> Chip(serviceTypeText(t), selected = model.serviceType == t) { model.serviceType = t } }
        }
        Spacer(Modifier.height(8.dp))
        LuyiField(price, { price = it }, "每单价格（元）")
        Spacer(Modifier.height(8.dp))
        LuyiField(requirements, { requirements = it }, "发单内容，每行一条，单次最多 30 单", singleLine = false, minLines = 4)
        Spacer(Modifier.height(12.dp))
        PrimaryButton("提交批量发单", loading = model.busy, onClick = { model.submitBatch(gameId, serverId, price, requirements) })
    }
    Spacer(Modifier.height(LuyiDimen.cardGap))
    RecordCards("暂无批次", model.batches) { b ->
        KvRow("批次 ${b.str("batch_no")}", "${b.int("count")} 单", bold = true)
        Text("${b.str("status_text")} · ${b.str("created_at")}", color = LuyiColor.textFaint, fontSize = 11.sp)
    }
}

@Composable
private fun MerchantOrdersPane(model: MerchantViewModel) {
    if (model.orders.isEmpty()) PageNote("暂无订单")
    model.orders.forEach { o ->
        CardX {
            KvRow(o.title, "¥" + o.price_amount, bold = true)
            Text("${o.order_no} · ${o.displayStatus}", color = LuyiColor.textFaint, fontSize = 11.sp)
        }
        Spacer(Modifier.height(8.dp))
    }
}

@Composable
private fun MerchantWalletPane(model: MerchantViewModel) {
    CardX {
        KvRow("可用余额", "¥" + model.balance, bold = true)
        KvRow("冻结金额", "¥" + model.frozen)
        KvRow("累计收入", "¥" + model.totalIncome)
    }
    Spacer(Modifier.height(LuyiDimen.cardGap))
    RecordCards("暂无流水", model.flows) { f ->
        val out = f.str("direction") == "out"
        KvRow(f.str("type_text", "title").ifBlank { "流水" }, (if (out) "-" else "+") + f.str("amount"),
            if (out) LuyiColor.text else LuyiColor.success)
        Text(f.str("created_at"), color = LuyiColor.textFaint, fontSize = 11.sp)
    }
}

@Composable
private fun MerchantInvoicePane(model: MerchantViewModel) {
    var amount by remember { mutableStateOf("") }
    var title by remember { mutableStateOf("") }
    var taxNo by remember { mutableStateOf("") }
    var content by remember { mutableStateOf("") }
    var email by remember { mutableStateOf("") }
    CardX {
        SectionHead("申请开票")
        LuyiField(amount, { amount = it }, "开票金额（元）")
        Spacer(Modifier.height(8.dp))
        LuyiField(title, { title = it }, "发票抬头")
        Spacer(Modifier.height(8.dp))
        LuyiField(taxNo, { taxNo = it }, "税号")
        Spacer(Modifier.height(8.dp))
        LuyiField(content, { content = it }, "开票内容（默认服务费）")
        Spacer(Modifier.height(8.dp))
        LuyiField(email, { email = it }, "接收邮箱")
        Spacer(Modifier.height(12.dp))
        PrimaryButton("提交开票申请", loading = model.busy, onClick = { model.applyInvoice(amount, title, taxNo, content, email) })
    }
    Spacer(Modifier.height(LuyiDimen.cardGap))
    RecordCards("暂无开票记录", model.invoices) { i ->
        KvRow(i.str("title"), "¥" + i.str("amount"), bold = true)
        Text("${i.str("status_text")} · ${i.str("created_at")}", color = LuyiColor.textFaint, fontSize = 11.sp)
    }
}
