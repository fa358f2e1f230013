/*
 * Renders one card for an order's cancellation request inside a lazy list and picks one of three
 * bottom sections from the request status and from who applied. All displayed data is read from
 * the CancelRequestData passed in. Every action goes through OrderDetailViewModel (cancelService
 * or handleCancel) with a completion callback that reloads the same order by orderId, so the card
 * is rebuilt from fresh data after each action. Every action button is disabled while
 * viewModel.busy is true, which blocks a second tap while a call is in flight.
 */
package com.jalralio.esports.ui.screen

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Button
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.Card
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp

import com.jalralio.esports.core.net.CancelRequestData
import com.jalralio.esports.core.net.stringList
import com.jalralio.esports.ui.common.ImageThumbRow as ImageWrap
import com.jalralio.esports.ui.common.KvRow as InfoRow
import com.jalralio.esports.ui.common.PageNote as Tip
import com.jalralio.esports.ui.common.SectionHead
import com.jalralio.esports.ui.theme.LuyiColor
import com.jalralio.esports.ui.theme.LuyiDimen

/**
 * Lazy list item on the order detail screen showing a cancellation request
 * and the actions available to the current user.
 */
internal class OrderDetailCancelItem(
    private val byCustomer: Boolean,
    private val cancelRequest: CancelRequestData,
    private val iAmRunner: Boolean,
    private val cancelAppliedByMe: Boolean,
    private val viewModel: OrderDetailViewModel,
    private val orderId: Int,
    private val iAmCustomer: Boolean,
) {
    /**
     * Declared as operator invoke, so an instance is called directly like a composable function,
     * e.g. cancelItem(this) from a LazyItemScope.
     */
    @Composable
    operator fun invoke(item: LazyItemScope) {
        Card(
            modifier = Modifier.fillMaxWidth(),
            colors = CardDefaults.cardColors(containerColor = LuyiColor.white)
        ) {
            Column(
                modifier = Modifier.Companion.padding(LuyiDimen.cardPadding),
                verticalArrangement = Arrangement.Top,
                horizontalAlignment = Alignment.Companion.Start,
            ) {
                // The heading depends on byCustomer, and the status label comes from
                // cancelStatusText with the request status and the iAmRunner flag.
                SectionHead(
                    if (byCustomer) "发单人撤单申请" else "打手撤单申请",
                    cancelStatusText(
                        cancelRequest.status,
                        iAmRunner
                    )
                )
                // Blank text fields show "-" so each row always has a visible value.
                InfoRow("原因类型", cancelRequest.reason_type_text.ifBlank { "-" })
                InfoRow("具体内容", cancelRequest.reason.ifBlank { "-" })
                // Buttons and notes never depend on the images, so thumbnails and their 6.dp
                // spacer appear only when stringList yields at least one entry.
                val cancelImages = stringList(cancelRequest.images)
                if (cancelImages.isNotEmpty()) {
                    Spacer(Modifier.Companion.height(6.dp))
                    ImageWrap(cancelImages)
                }
                // Any status other than 0 or 3 shows only a note and no buttons. The note is
                // handle_remark, or the status label when the remark is blank; for example, status
                // 2 with an empty remark falls back to the label.
                if (cancelRequest.status != 0 && cancelRequest.status != 3) {
                    Tip(
                        cancelRequest.handle_remark.ifBlank {
                            cancelStatusText(
                                cancelRequest.status,
                                iAmRunner
                            )
                        }
                    )
                } else if (cancelAppliedByMe) {
                    // Reached for status 0 or 3 when the current user made the request, so it
                    // shows a waiting note in a fixed colour.
                    Tip(
                        "撤单申请已提交，等待对方处理；超过 30 分钟未处理可申请客服介入。",
                        Color(0xFFE6A23C)
                    )
                    // The support-intervention button appears only when the server sets
                    // can_service.
                    if (cancelRequest.can_service) {
                        // The second argument is !iAmCustomer, so the runner side passes true and
                        // the customer side passes false.
                        OutlinedButton(
                            onClick = {
                                viewModel.cancelService(
                                    orderId,
                                    !iAmCustomer
                                ) {
                                    viewModel.load(orderId)
                                }
                            },
                            modifier = Modifier.Companion
                                .fillMaxWidth()
                                .padding(top = 8.dp),
                            enabled = !viewModel.busy
                        ) { Text("申请客服介入") }
                    }
                } else {
                    // Reached for status 0 or 3 when the other party made the request, so this
                    // user can answer it; the note text depends on byCustomer.
                    Tip(
                        if (byCustomer) {
                            "同意后订单将取消并全额退款、退回打手押金；2 小时未处理将转客服核实。"
                        } else {
                            "同意后订单将释放回接单大厅；2 小时未处理系统将自动释放。"
                        }
                    )
                    // Both buttons carry weight 1f, so they split the row width equally with a
                    // 10.dp gap.
                    Row(
                        modifier = Modifier.Companion
                            .fillMaxWidth()
                            .padding(top = 10.dp),
                        horizontalArrangement = Arrangement.spacedBy(10.dp),
                        verticalAlignment = Alignment.Companion.Top
                    ) {
                        // Sends the "reject" action with a fixed remark, then reloads the order
                        // when the call completes.
                        OutlinedButton(
                            onClick = {
                                viewModel.handleCancel(
                                    orderId,
                                    "reject",
                                    "不同意撤单"
                                ) {
                                    viewModel.load(orderId)
                                }
                            },
                            modifier = Modifier.Companion.weight(1f),
                            enabled = !viewModel.busy
                        ) { Text("拒绝撤单") }
                        // Sends the "agree" action the same way and uses the primary colour so it
                        // stands out from the reject button.
                        Button(
                            onClick = {
                                viewModel.handleCancel(
                                    orderId,
                                    "agree",
                                    "同意撤单"
                                ) {
                                    viewModel.load(orderId)
                                }
                            },
                            modifier = Modifier.Companion.weight(1f),
                            enabled = !viewModel.busy,
                            colors = ButtonDefaults.buttonColors(containerColor = LuyiColor.primary)
                        ) { Text("同意撤单") }
                    }
                }
            }
        }
    }
}
