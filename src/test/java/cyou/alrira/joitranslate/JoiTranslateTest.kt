/*
 * Robolectric tests of JoiTranslate.extractText on rendered text. picture draws bold black text on
 * white with java.awt, encodes it as PNG and decodes it with BitmapFactory; extract then idles the
 * main looper until a callback stores a result, and each test checks the recognised string for one
 * script's data.
 */
package cyou.alrira.joitranslate

import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.os.Looper
import cyou.alrira.joitranslate.models.Script
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.awt.Color
import java.awt.Font
import java.awt.RenderingHints
import java.awt.image.BufferedImage
import java.io.ByteArrayOutputStream
import javax.imageio.ImageIO

@RunWith(RobolectricTestRunner::class)
class JoiTranslateTest {

    /** A PNG of black text on white, decoded as the app would get it. */
    private fun picture(text: String): Bitmap {
        val image = BufferedImage(400, 100, BufferedImage.TYPE_INT_RGB)
        image.createGraphics().apply {
            setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING, RenderingHints.VALUE_TEXT_ANTIALIAS_ON)
            color = Color.WHITE
            fillRect(0, 0, 400, 100)
            color = Color.BLACK
            font = Font(Font.SANS_SERIF, Font.BOLD, 48)
            drawString(text, 30, 70)
        }
        val png = ByteArrayOutputStream().also { ImageIO.write(image, "png", it) }.toByteArray()
        return BitmapFactory.decodeByteArray(png, 0, png.size)
    }

    private fun extract(script: Script, bitmap: Bitmap): String {
        // The success and the error callback both write here, so an error also ends the wait; the
        // final cast throws if an error object arrived or nothing came within 60 seconds.
        var result: Any? = null
        JoiTranslate(RuntimeEnvironment.getApplication(), script).extractText(bitmap, { result = it }, { result = it })
        val deadline = System.currentTimeMillis() + 60_000
        // Callbacks posted to the main looper run only when the test idles it, so the loop sleeps
        // and idles in turns.
        while (result == null && System.currentTimeMillis() < deadline) {
            Thread.sleep(20)
            shadowOf(Looper.getMainLooper()).idle()
        }
        return result as String
    }

    @Test
    fun extractTextReadsTheWord() {
        assertEquals("HELLO", extract(Script.Latin, picture("HELLO")))
    }

    @Test
    fun extractTextReadsDigitsWithTheChineseData() {
        // Digits must come out right with the Chinese data as well.
        assertEquals("2026", extract(Script.Chinese, picture("2026")))
    }
}
