package com.jalralio.esports.ui.screen

import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Modifier
import com.jalralio.esports.core.net.OrderItem
import com.jalralio.esports.ui.theme.LuyiColor

// 按钮区卡片
@Composable
fun LazyItemScope.OrderDetailActionCard(
    o: OrderItem,
    vm: OrderDetailViewModel,
    onOpenPay: (Int) -> Unit,
    showCancelOrderDelegate: MutableState<Boolean>,
) = Card(Modifier.fillMaxWidth(), colors = CardDefaults.cardColors(containerColor = LuyiColor.white)) { OrderDetailActionsContent(o, vm, onOpenPay, showCancelOrderDelegate) }
