/*
 * Checks, without any UI, the pure functions that keep the IM client's message and conversation
 * lists and classify notifications. The cases cover ordering and merging by seq, marking unsent
 * messages failed, counting unread, and parsing order cards. Each function takes a list and
 * returns a new one, so tests compare outputs directly.
 */
package com.jalralio.esports

import com.jalralio.esports.core.im.ImClient
import com.jalralio.esports.core.im.ImConversation
import com.jalralio.esports.core.im.ImMessage
import com.jalralio.esports.core.im.applyIncoming
import com.jalralio.esports.core.im.failPending
import com.jalralio.esports.core.im.markFailed
import com.jalralio.esports.core.im.mergeMessages
import com.jalralio.esports.ui.screen.msgChipCategory
import com.jalralio.esports.ui.screen.parseOrderCard
import com.jalralio.esports.ui.screen.resolveMsgCategory
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** Messaging rules: message order, pending / failed marks, unread counting, notification categories, order cards. */
@RunWith(RobolectricTestRunner::class)
class MessagingRulesTest {
    /**
     * Builds a message in conversation c1 with text "m" plus its id, sent by user 2 unless stated,
     * with a time string that ends in seq.
     */
    private fun msg(id: String, seq: Long, sender: Int = 2, type: String = "text", pending: Boolean = false) =
        ImMessage(id, "c1", seq, sender, type, "m$id", "2024-06-01 10:00:0$seq", pending = pending)

    @Test fun messagesAreOrderedBySeqWithUnconfirmedLastAndAckReplacesPending() {
        // The second list repeats a; the result holds each id once, with confirmed messages by seq
        // (b 1, a 2) and the pending p last despite its seq 0.
        val merged = mergeMessages(listOf(msg("a", 2)), listOf(msg("b", 1), msg("p", 0, sender = 1, pending = true), msg("a", 2)))
        assertEquals(listOf("b", "a", "p"), merged.map { it.clientMsgId })
        // The ack for p comes back with seq 3 under the same client id and replaces the pending
        // copy instead of adding a second one.
        val acked = mergeMessages(merged, listOf(msg("p", 3, sender = 1)))
        assertEquals(listOf(1L, 2L, 3L), acked.map { it.seq })
        assertFalse(acked.last().pending)
    }

    @Test fun unsentMessagesAreMarkedFailedAndBlankTextIsNotSent() {
        val list = listOf(msg("a", 1), msg("p", 0, pending = true), msg("q", 0, pending = true))
        // Only the named message changes: p becomes failed and not pending, while q stays pending.
        val one = markFailed(list, "p")
        assertTrue(one[1].failed && !one[1].pending)
        assertTrue(one[2].pending && !one[2].failed)
        // failPending fails every pending message and leaves the confirmed a unfailed.
        assertEquals(listOf(false, true, true), failPending(list).map { it.failed })
        // Whitespace-only text is refused: sendText returns false.
        assertFalse(ImClient.sendText("c1", "  \n "))
    }

    @Test fun unreadCountsOthersMessagesOnceOutsideTheOpenConversation() {
        // c0 is pinned, c9 has no state, and c1 is at lastSeq 4 with 1 unread.
        val list = listOf(ImConversation("c0", pinned = true), ImConversation("c9"), ImConversation("c1", lastSeq = 4, unread = 1))
        // A seq 5 message from user 2 into c1 is not the user's own and its conversation is not
        // active, so unread goes from 1 to 2 and c1 moves above c9 while pinned c0 stays first.
        val a = applyIncoming(list, msg("x", 5), myUid = 1, active = "")
        assertEquals(listOf("c0", "c1", "c9"), a.map { it.convNo })
        assertEquals(2, a[1].unread)
        assertEquals("mx", a[1].lastBrief)
        // Applying the same message again returns an equal list, so it is counted once.
        assertEquals(a, applyIncoming(a, msg("x", 5), 1, ""))
        assertEquals(3, applyIncoming(a, msg("i", 6, type = "image"), 1, "").let { it[1].unread })
        assertEquals("[图片]", applyIncoming(a, msg("i", 6, type = "image"), 1, "")[1].lastBrief)
        // The user's own message sets unread to 0 (from 2), and any message into the active
        // conversation c1 does the same.
        assertEquals(0, applyIncoming(a, msg("y", 6, sender = 1), 1, "")[1].unread)
        assertEquals(0, applyIncoming(a, msg("y", 6), 1, "c1")[1].unread)
        // A message for a conversation missing from the list returns the list unchanged.
        assertEquals(list, applyIncoming(list, msg("z", 9).copy(convNo = "c7"), 1, ""))
    }

    @Test fun notificationChipsFilterByCategoryAndOrderCardsParse() {
        // Chip 0 maps to the empty category and chip 2 to pay; an unknown category falls back to
        // system.
        assertEquals("", msgChipCategory(0))
        assertEquals("pay", msgChipCategory(2))
        assertEquals("system", resolveMsgCategory("unknown"))
        assertEquals("wallet", resolveMsgCategory("wallet"))
        // The value's toString keeps JSON quotes, hence the trim.
        assertEquals("LY1", parseOrderCard("""{"order_id":7,"order_no":"LY1"}""")!!["order_no"].toString().trim('"'))
        // Plain text, and JSON without the order fields, both give null.
        assertNull(parseOrderCard("在吗"))
        assertNull(parseOrderCard("""{"a":1}"""))
    }
}
