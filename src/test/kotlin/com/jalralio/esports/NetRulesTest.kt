/*
 * Checks the core/net layer against a MockWebServer. Each test queues raw HTTP answers, runs a
 * real service call through apiCall and compares either the data it returns or the code and
 * message of the ApiException it throws. The reader helpers (str, int, num, bool, list, pageList)
 * are checked directly on a parsed JsonObject, with no server involved.
 */
package com.jalralio.esports

import androidx.test.core.app.ApplicationProvider
import com.jalralio.esports.core.net.ApiClient
import com.jalralio.esports.core.net.ApiException
import com.jalralio.esports.core.net.TokenStore
import com.jalralio.esports.core.net.apiCall
import com.jalralio.esports.core.net.bool
import com.jalralio.esports.core.net.int
import com.jalralio.esports.core.net.list
import com.jalralio.esports.core.net.num
import com.jalralio.esports.core.net.pageList
import com.jalralio.esports.core.net.str
import kotlinx.coroutines.runBlocking
import kotlinx.serialization.json.JsonObject
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.MockWebServer
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** core/net: what apiCall makes of each kind of answer, the lenient fields and the JSON readers. */
@RunWith(RobolectricTestRunner::class)
class NetRulesTest {
    /**
     * JUnit builds a new test instance for each test, so each test gets its own server and its own
     * queue of answers.
     */
    private val server = MockWebServer()

    /**
     * The server starts first because its URL is needed to set the luyi.api.base property. A token
     * is saved before any call so the first test can find it in the Authorization header.
     */
    @Before fun setUp() {
        server.start()
        System.setProperty("luyi.api.base", server.url("/api/v1/").toString())
        TokenStore.attach(ApplicationProvider.getApplicationContext())
        runBlocking { TokenStore.save("tok1", null) }
    }

    @After fun tearDown() { server.shutdown() }

    /**
     * Queues one answer. MockWebServer serves queued answers in order, one per request. A null
     * body leaves the response empty, as in the 401 case below.
     */
    private fun answer(status: Int, body: String?) =
        server.enqueue(MockResponse().setResponseCode(status).apply { if (body != null) setBody(body) })

    /** The message apiCall throws for the next answer, with its code. */
    private fun failure(): Pair<Int, String?> = runBlocking {
        try { apiCall { ApiClient.service.wallet() }; error("no failure") } catch (e: ApiException) { e.code to e.message }
    }

    @Test fun apiCallGivesDataOrTheMessageOfEachFailure() {
        // Each field has a different type: the balance is a JSON number but comes back as the text
        // "12.5", and the string "1" reads as true.
        answer(200, """{"code":0,"data":{"balance":12.5,"is_member":"1","min_withdraw_amount":null}}""")
        val wallet = runBlocking { apiCall { ApiClient.service.wallet() } }
        assertEquals("12.5", wallet.balance)
        assertTrue(wallet.is_member)
        assertEquals("2.00", wallet.min_withdraw_amount)                  // null keeps the default
        // takeRequest gives the first recorded request, which is the wallet call above.
        assertEquals("Bearer tok1", server.takeRequest().getHeader("Authorization"))

        // The failure kinds in order: a business code inside a 200 keeps its own code and message;
        // a bare 401 gets a fixed login-expired text; a 500 with an envelope keeps the envelope's
        // message; a non-JSON error page gets a generic server text with the HTTP status as code;
        // an unparsable 200 gives -1 and the parse text; a refused connection gives -1 and the
        // network text.
        answer(200, """{"code":4001,"message":"余额不足"}""")
        assertEquals(4001 to "余额不足", failure())
        answer(401, null)
        assertEquals(401 to "登录已过期，请重新登录", failure())
        answer(500, """{"code":500,"message":"系统维护中"}""")
        assertEquals(500 to "系统维护中", failure())
        answer(502, "<html>bad gateway</html>")
        assertEquals(502 to "服务器开小差了，请稍后再试", failure())
        answer(200, "not json")
        assertEquals(-1 to "数据解析失败，请稍后再试", failure())
        server.shutdown()                                        // nothing listens any more
        assertEquals(-1 to "网络异常，请检查网络后重试", failure())
    }

    @Test fun lenientFieldsTakeNumbersTextAndBooleans() {
        // Worked values: "7" becomes 7, 2.9 is cut to 2, 1 reads as true, the string "false" reads
        // as false, null becomes 0, and true becomes 1.
        answer(200, """{"code":0,"data":{"id":"7","role":2.9,"has_password":1,"has_pay_password":"false","credit_score":null,"minor_mode":true}}""")
        val me = runBlocking { apiCall { ApiClient.service.me() } }
        assertEquals(7, me.id)
        assertEquals(2, me.role)
        assertTrue(me.has_password)
        assertFalse(me.has_pay_password)
        assertEquals(0, me.credit_score)
        assertEquals(1, me.minor_mode)
    }

    @Test fun readersFallBackToEmptyValues() {
        val o = ApiClient.json.parseToJsonElement(
            """{"a":{"x":1},"n":"3.9","t":"True","imgs":"[\"u1\",\"u2\"]","one":"\"u\"","bad":"[","records":[{"id":1},2]}""",
        ) as JsonObject
        assertEquals("", o.str("a"))                             // an object is no text
        assertEquals("3.9", o.str("missing", "n"))               // the first key present
        // "3.9" is read as an int and becomes 3. The text "True" reads as 0.0 with num.
        assertEquals(3, o.int("n"))
        assertEquals(0.0, o.num("t"), 0.0)
        assertFalse(o.bool("t"))                                 // only "true" and "1"
        assertEquals(2, o.list("imgs").size)                     // a JSON array kept as text
        // A plain quoted string stored as text gives one item, and the unfinished "[" gives an
        // empty list instead of an error.
        assertEquals(1, o.list("one").size)
        assertTrue(o.list("bad").isEmpty())
        // The entries come from "records"; the bare number 2 is not an object, so it is dropped
        // and only id 1 is left.
        assertEquals(listOf(1), o.pageList().map { it.int("id") })
        // Called on a null receiver, int returns 0 rather than throwing.
        assertEquals(0, null.int("id"))
    }
}
