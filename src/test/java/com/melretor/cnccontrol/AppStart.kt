package com.melretor.cnccontrol

import android.graphics.Bitmap
import android.graphics.Canvas
import java.io.File
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode

/**
 * The README's start command: launches MainActivity through the manifest's application under
 * Robolectric, prints the texts on screen and saves the window as a PNG.
 * Options (-D): cloud.url, cloud.login, cloud.password (turn sync on), png (default target/app-start.png).
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w411dp-h891dp-xxhdpi")
class AppStart {

    @Test
    fun start() {
        val url = System.getProperty("cloud.url")?.takeIf { it.isNotBlank() }
        AppHarness.start(url, System.getProperty("cloud.login", ""), System.getProperty("cloud.password", ""))
        val activity = AppHarness.launchMain()
        repeat(40) { AppHarness.idle(); Thread.sleep(50) }
        val root = activity.window.decorView
        println("== CNC Control: ${activity.supportActionBar?.title}")
        AppHarness.texts(root).forEach { println("  $it") }
        val png = File(System.getProperty("png", "target/app-start.png"))
        png.absoluteFile.parentFile.mkdirs()
        val bitmap = Bitmap.createBitmap(root.width, root.height, Bitmap.Config.ARGB_8888)
        root.draw(Canvas(bitmap))
        png.outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
        println("== window saved to ${png.absolutePath}")
    }
}
