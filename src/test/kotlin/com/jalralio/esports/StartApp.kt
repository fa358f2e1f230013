package com.jalralio.esports

import com.jalralio.esports.core.net.TokenStore
import java.io.File
import kotlinx.coroutines.runBlocking
import org.junit.Test
import org.robolectric.annotation.GraphicsMode

/**
 * The start command (README): a first start of the app, MainActivity under Robolectric against
 * the stand-in backend, as on a new phone. Prints the text of the screen it shows and saves its
 * picture to target/start.png (or -Dstart.png=...).
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class StartApp : JobTest() {
    @Test fun start() {
        runBlocking { TokenStore.setPrivacyAgreed(false) }
        launch()
        see("同意")
        val png = File(System.getProperty("start.png") ?: "target/start.png")
        screenshot(png)
        println("---- screen ----")
        screenText().forEach(::println)
        println("---- picture: ${png.absolutePath} ----")
    }
}
