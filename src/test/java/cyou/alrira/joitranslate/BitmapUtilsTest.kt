/*
 * Robolectric tests of BitmapUtils on small synthetic bitmaps: brightness of uniform and partly
 * white images, blurring across a sharp edge, and rescaling.
 */
package cyou.alrira.joitranslate

import android.graphics.Bitmap
import android.graphics.Color
import cyou.alrira.joitranslate.utils.BitmapUtils
import cyou.alrira.joitranslate.utils.BitmapUtils.rescale
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.GraphicsMode

@RunWith(RobolectricTestRunner::class)
class BitmapUtilsTest {

    /** 10x10: the first whiteRows rows white, the rest black. */
    private fun rows(whiteRows: Int) = Bitmap.createBitmap(10, 10, Bitmap.Config.ARGB_8888).apply {
        eraseColor(Color.BLACK)
        for (y in 0 until whiteRows) for (x in 0 until 10) setPixel(x, y, Color.WHITE)
    }

    @Test
    fun brightnessOfKnownColours() {
        val gray = Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888).apply { eraseColor(Color.rgb(90, 120, 150)) }
        // The expected 120 equals the channel mean (90 + 120 + 150) / 3.
        assertEquals(120, BitmapUtils.calculateBrightness(gray, 1))
        // Five white rows out of ten give 127, half of 255 with the fraction dropped.
        assertEquals(127, BitmapUtils.calculateBrightness(rows(5), 1))
        // Common brightness is 1 with 70 of 100 pixels white and 0 with 30, so the larger side
        // wins.
        assertEquals(1f, BitmapUtils.calculateCommonBrightness(rows(7), 1))
        assertEquals(0f, BitmapUtils.calculateCommonBrightness(rows(3), 1))
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    fun blurSmoothsASharpEdge() {
        val edge = rows(5)
        // Radius 4 across the edge between row 4 (white) and row 5 (black).
        val blurred = BitmapUtils.blur(RuntimeEnvironment.getApplication(), edge, 4f)

        assertEquals(Color.WHITE, edge.getPixel(5, 4))
        val above = Color.red(blurred.getPixel(5, 4))
        val below = Color.red(blurred.getPixel(5, 5))
        // Both pixels next to the edge must move strictly between black and white, each staying on
        // its own side of the middle, and row 0, farther from the edge, must stay brighter than
        // row 4.
        assertTrue("$above, $below", above in 129..254 && below in 1..126)
        assertTrue(Color.red(blurred.getPixel(5, 0)) > above)
    }

    @Test
    fun rescaleScalesBothSides() {
        // Factor 0.5 halves both sides of the 10x10 bitmap.
        val scaled = rows(5).rescale(0.5)
        assertEquals(listOf(5, 5), listOf(scaled.width, scaled.height))
    }
}
