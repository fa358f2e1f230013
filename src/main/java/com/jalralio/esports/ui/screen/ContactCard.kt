package com.jalralio.esports.ui.screen

import android.content.Context
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import com.jalralio.esports.core.net.OrderItem
import com.jalralio.esports.ui.theme.LuyiColor

// 联系卡片（复制联系方式 + 订单群）
@Composable
fun LazyItemScope.ContactCard(contactText: String, context: Context, o: OrderItem, onOpenIm: (Int) -> Unit) = Card(Modifier.fillMaxWidth(), colors = CardDefaults.cardColors(containerColor = LuyiColor.white)) { ContactCardContent(contactText, context, o, onOpenIm) }
