package com.jalralio.esports

import android.app.Activity
import android.app.Application
import android.content.ClipData
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Canvas
import android.net.Uri
import android.os.Looper
import android.view.Gravity
import android.view.WindowManager
import android.view.WindowManagerGlobal
import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.semantics.getOrNull
import androidx.compose.ui.test.ExperimentalTestApi
import androidx.compose.ui.test.SemanticsMatcher
import androidx.compose.ui.test.SemanticsNodeInteraction
import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.hasContentDescription
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.compose.ui.test.performSemanticsAction
import androidx.compose.ui.test.performTextReplacement
import androidx.arch.core.internal.FastSafeIterableMap
import androidx.lifecycle.LifecycleRegistry
import androidx.navigation.NavController
import androidx.test.core.app.ActivityScenario
import androidx.test.core.app.ApplicationProvider
import com.jalralio.esports.core.net.ApiClient
import com.jalralio.esports.core.net.LoginReq
import com.jalralio.esports.core.net.SmsReq
import com.jalralio.esports.core.net.TokenStore
import com.jalralio.esports.core.net.apiCall
import com.jalralio.esports.core.notice.PopupNoticeManager
import java.io.File
import java.time.Duration
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Before
import org.junit.Rule
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowToast
import stubs.backend.Backend

/**
 * Base of the job tests: the stand-in backend (stubs/backend) on this machine, the app started
 * from MainActivity as its launcher starts it, and helpers to read the screen, tap and type.
 * Each test starts from consent given and no login; the backend keeps its state for the whole run,
 * so each test uses its own phone numbers.
 */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w411dp-h891dp")
@OptIn(ExperimentalTestApi::class)
abstract class JobTest {
    // Effects run on the main thread as in the app (the rule's default dispatcher resumes them on
    // whichever thread finished their I/O).
    @get:Rule val ui = createEmptyComposeRule(effectContext = Dispatchers.Main)
    private var scenario: ActivityScenario<MainActivity>? = null
    val app: Application get() = ApplicationProvider.getApplicationContext()

    @Before fun resetApp() {
        Backend.start()
        TokenStore.attach(app)
        runBlocking {
            TokenStore.clear()
            TokenStore.setPrivacyAgreed(true)
            TokenStore.setPushPrefNoticeSeen(true)
            // The popup announcement is the popup job's own; the others start with it seen.
            PopupNoticeManager.parse(apiCall { ApiClient.service.popupNotice() })?.let { TokenStore.setPopupNoticeSeenKey(it.key) }
        }
    }

    @After fun closeApp() { scenario?.close() }

    /** Starts the app as its launcher does and waits for the first screen. */
    fun launch(): ActivityScenario<MainActivity> =
        ActivityScenario.launch(MainActivity::class.java).also { scenario = it; ui.waitForIdle() }

    /** Logs a user in through the stand-in's SMS login, as the login screen does, and returns its token. */
    fun loginAs(phone: String): String = runBlocking {
        apiCall { ApiClient.service.sendSms(SmsReq(phone)) }
        val data = apiCall { ApiClient.service.login(LoginReq(phone, Backend.smsCode(phone)!!)) }
        TokenStore.save(data.getRealToken(), data.getUserRaw()?.toString())
        data.getRealToken()
    }

    /** Logs in as [phone] and starts the app on its shell. */
    fun startAs(phone: String): ActivityScenario<MainActivity> { loginAs(phone); return launch() }

    /**
     * Waits until [condition] holds. The main looper's clock moves only when told: each poll lets a
     * frame of it pass, so the app's delays on the main thread (debounces, timers) run out meanwhile.
     */
    fun until(timeoutMs: Long = 8_000, condition: () -> Boolean) = ui.waitUntil(timeoutMs) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16))
        condition()
    }

    /** Waits until [text] is shown (as part of a text, unless [exact]) and returns it. */
    fun see(text: String, exact: Boolean = false, timeoutMs: Long = 8_000): SemanticsNodeInteraction {
        try {
            until(timeoutMs) {
                ui.onAllNodesWithText(text, substring = !exact, useUnmergedTree = true).fetchSemanticsNodes().isNotEmpty()
            }
        } catch (e: Throwable) { throw AssertionError("\"$text\" not shown on ${screenText()}", e) }
        return ui.onAllNodesWithText(text, substring = !exact, useUnmergedTree = true)[0]
    }

    /** True when [text] is nowhere on screen once the app is idle. */
    fun absent(text: String): Boolean {
        ui.waitForIdle()
        return ui.onAllNodesWithText(text, substring = true, useUnmergedTree = true).fetchSemanticsNodes().isEmpty()
    }

    /**
     * Taps the first thing showing [text]: by its click action where it has one, as a touch could
     * land on the floating tab bar drawn over it, else by a touch.
     */
    fun tap(text: String, exact: Boolean = false) {
        val node = see(text, exact)
        val clickable = ui.onAllNodes(hasText(text, substring = !exact) and hasClickAction())
        if (clickable.fetchSemanticsNodes().isNotEmpty()) {
            // Scrolling to it may compose the list afresh; the click then finds it again.
            runCatching { clickable[0].performScrollTo() }
            until { runCatching { clickable[0].performSemanticsAction(SemanticsActions.OnClick) }.isSuccess }
        } else {
            runCatching { node.performScrollTo() }
            node.performClick()
        }
        ui.waitForIdle()
    }

    /** Opens the shell's tab [name] (首页, 接单, 订单, 消息, 我的). */
    fun tab(name: String) = icon(name)

    /** Taps the first clickable icon described as [description], once it shows. */
    fun icon(description: String) {
        val m = hasContentDescription(description) and hasClickAction()
        until { ui.onAllNodes(m).fetchSemanticsNodes().isNotEmpty() }
        ui.onAllNodes(m)[0].performSemanticsAction(SemanticsActions.OnClick)
        ui.waitForIdle()
    }

    /**
     * Closes the app and starts it again, logged in as [phone]. The session is dropped only once the
     * app is closed: a running app would react to its token going.
     */
    fun relaunchAs(phone: String): ActivityScenario<MainActivity> {
        scenario?.close()
        runBlocking { TokenStore.clear() }
        return startAs(phone)
    }

    /** Runs [block] on the activity of the app as last started. */
    fun onApp(block: (MainActivity) -> Unit) { scenario!!.onActivity(block) }

    /** Ticks the login screen's agreement (its row toggles it; tapping the text could land on the linked titles). */
    fun agree() {
        ui.onNode(hasText("我已阅读并同意") and hasClickAction()).performSemanticsAction(SemanticsActions.OnClick)
        ui.waitForIdle()
    }

    /** Presses the phone's back button. */
    fun systemBack() { onApp { it.onBackPressedDispatcher.onBackPressed() }; ui.waitForIdle() }

    /** Answers the activity the app last started for a result with [result], and returns its request. */
    fun answerStarted(result: Intent): Intent {
        var request: Intent? = null
        onApp { a ->
            val sa = shadowOf(a)
            request = sa.nextStartedActivityForResult.intent
            sa.receiveResult(request, Activity.RESULT_OK, result)
        }
        ui.waitForIdle()
        return request!!
    }

    /** A small PNG file, as a picture on the phone. */
    fun png(name: String): Uri =
        Uri.fromFile(File.createTempFile(name, ".png").apply { writeBytes(byteArrayOf(-119, 80, 78, 71, 1, 2, 3)) })

    /** Answers the picture picker the app just opened with [pictures], as the system picker would. */
    fun pickPictures(vararg pictures: Uri) {
        answerStarted(Intent().apply {
            if (pictures.size == 1) data = pictures[0]
            else clipData = ClipData.newRawUri("", pictures[0]).apply { pictures.drop(1).forEach { addItem(ClipData.Item(it)) } }
        })
    }

    /** Opens [route] with the app's own navigation controller, for routes that no screen links to. */
    fun go(route: String) {
        scenario!!.onActivity { a ->
            val observers = LifecycleRegistry::class.java.getDeclaredField("observerMap").apply { isAccessible = true }
                .get(a.lifecycle) as FastSafeIterableMap<*, *>
            observers.map { it.key!! }.firstNotNullOf { o ->
                o.javaClass.declaredFields.firstNotNullOfOrNull { f -> f.isAccessible = true; f.get(o) as? NavController }
            }.navigate(route)
        }
        ui.waitForIdle()
    }

    /** Leaves the page by its back arrow. */
    fun back() = icon("返回")

    /** Types into the n-th editable field on screen (for fields whose hint is not their own text). */
    fun typeAt(n: Int, value: String) {
        ui.onAllNodes(hasSetTextAction())[n].performTextReplacement(value)
        ui.waitForIdle()
    }

    /** Waits until the latest toast says [text]. */
    fun toast(text: String, timeoutMs: Long = 8_000) = until(timeoutMs) { ShadowToast.getTextOfLatestToast() == text }

    /** Runs [action] and waits until it shows the toast [text] (a toast said before doesn't count). */
    fun toastAfter(text: String, action: () -> Unit) { ShadowToast.reset(); action(); toast(text) }

    /** Types [value] into the n-th text field whose text or placeholder contains [hint]. */
    fun type(hint: String, value: String, n: Int = 0) {
        val field = SemanticsMatcher("editable with $hint") { node ->
            node.config.contains(SemanticsProperties.EditableText) &&
                (hasText(hint, substring = true).matches(node) || node.children.any { hasText(hint, substring = true).matches(it) })
        }
        until { ui.onAllNodes(field).fetchSemanticsNodes().size > n }
        ui.onAllNodes(field)[n].performTextReplacement(value)
        ui.waitForIdle()
    }

    /** Every text on screen, dialogs included, in drawing order. */
    fun screenText(): List<String> {
        ui.waitForIdle()
        val any = SemanticsMatcher("text") { it.config.contains(SemanticsProperties.Text) || it.config.contains(SemanticsProperties.EditableText) }
        return ui.onAllNodes(any, useUnmergedTree = true).fetchSemanticsNodes().flatMap { n ->
            (n.config.getOrNull(SemanticsProperties.Text).orEmpty().map { it.text } +
                listOfNotNull(n.config.getOrNull(SemanticsProperties.EditableText)?.text)).filter { it.isNotBlank() }
        }
    }

    /** Draws the app's windows (dialogs on top, dimmed behind) into a PNG file. */
    fun screenshot(file: File) {
        ui.waitForIdle()
        val wm = WindowManagerGlobal.getInstance()
        val roots = wm.viewRootNames.mapNotNull { wm.getRootView(it) }.filter { it.width > 0 && it.height > 0 }
        val base = roots.first()
        val bmp = Bitmap.createBitmap(base.width, base.height, Bitmap.Config.ARGB_8888)
        val canvas = Canvas(bmp)
        roots.forEach { v ->
            val lp = v.layoutParams as? WindowManager.LayoutParams
            if (v !== base && lp != null && lp.flags and WindowManager.LayoutParams.FLAG_DIM_BEHIND != 0) {
                canvas.drawARGB((lp.dimAmount * 255).toInt(), 0, 0, 0)
            }
            val g = lp?.gravity ?: Gravity.TOP
            val x = if (g and Gravity.HORIZONTAL_GRAVITY_MASK == Gravity.CENTER_HORIZONTAL) (bmp.width - v.width) / 2f else 0f
            val y = when (g and Gravity.VERTICAL_GRAVITY_MASK) {
                Gravity.CENTER_VERTICAL -> (bmp.height - v.height) / 2f
                Gravity.BOTTOM -> (bmp.height - v.height).toFloat()
                else -> 0f
            }
            canvas.save(); canvas.translate(x, y); v.draw(canvas); canvas.restore()
        }
        file.parentFile?.mkdirs()
        file.outputStream().use { bmp.compress(Bitmap.CompressFormat.PNG, 100, it) }
    }
}
