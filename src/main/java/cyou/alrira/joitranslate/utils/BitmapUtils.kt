/*
 * Gives pixel helpers for bitmaps. Two functions scan the pixel array at a fixed stride: one
 * returns the mean channel value and one returns the most frequent HSV value. blur runs a
 * RenderScript blur into a copy of the bitmap. rescale resizes a bitmap by a factor.
 */
package cyou.alrira.joitranslate.utils

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Color
import android.renderscript.Allocation
import android.renderscript.Element
import android.renderscript.RenderScript
import android.renderscript.ScriptIntrinsicBlur
import kotlin.math.pow
import kotlin.math.roundToInt
import kotlin.math.sqrt

object BitmapUtils {

    private fun getColorDistance(c1: Int, c2: Int): Double {
        val dBlue = Color.blue(c1) - Color.blue(c2)
        val dGreen = Color.green(c1) - Color.green(c2)
        val dRed = Color.red(c1) - Color.red(c2)
        return sqrt(dBlue.toDouble().pow(2.0) + dGreen.toDouble().pow(2.0) + dRed.toDouble()
            .pow(2.0))
    }

    private fun getNewColor(whiteFactor: Double, blackFactor: Double, c: Int): Int {
        val isWhite = getColorDistance(c, Color.WHITE) * whiteFactor <= getColorDistance(
            c,
            Color.BLACK
        ) * blackFactor
        return if (isWhite) Color.WHITE else Color.BLACK
    }

    data class TextBlock(
        val x: Int,
        val y: Int,
        val width: Int,
        val height: Int,
    )

    /**
     * Returns the mean of the red, green and blue values over every skipPixel-th pixel, in the
     * range 0 to 255. For example, skipPixel 4 on a 100×100 bitmap reads indices 0, 4, … 9996,
     * which is 2500 samples.
     */
    fun calculateBrightness(bitmap: Bitmap, skipPixel: Int): Int {
        val bh = bitmap.height
        val bw = bitmap.width
        val pixels = bw * bh

        val buffer = IntArray(pixels)

        /**
         * getPixels fills the buffer row by row, so one flat index that steps by skipPixel samples
         * across row boundaries too.
         */
        bitmap.getPixels(buffer, 0, bw, 0, 0, bw, bh)

        var redBucket = 0L
        var blueBucket = 0L
        var greenBucket = 0L

        var totalPixels = 0

        // Sample every skipPixel-th pixel
        var index = 0
        while (index < pixels) {
            val pixel = buffer[index]
            redBucket += Color.red(pixel)
            greenBucket += Color.green(pixel)
            blueBucket += Color.blue(pixel)
            totalPixels += 1

            index += skipPixel
        }

        /**
         * The three channel sums divided by three times the sample count give the mean channel
         * value. Integer division truncates, so a true mean of 127.9 returns 127.
         */
        return ((redBucket + blueBucket + greenBucket) / (totalPixels * 3)).toInt()
    }

    /**
     * Returns the mode rather than the mean: V from colorToHSV is the largest channel divided by
     * 255 and ranges from 0 to 1, so pixels that share a largest channel are counted together.
     */
    fun calculateCommonBrightness(bitmap: Bitmap, skipPixel: Int): Float {
        val bh = bitmap.height
        val bw = bitmap.width
        val pixels = bw * bh

        val buffer = IntArray(pixels)

        bitmap.getPixels(buffer, 0, bw, 0, 0, bw, bh)

        val map = mutableMapOf<Float, Int>()

        // Count how often each HSV value (brightness) occurs among the sampled pixels
        var index = 0
        while (index < pixels) {
            val pixel = buffer[index]
            val hsv = FloatArray(3)
            Color.colorToHSV(pixel, hsv)
            if (map[hsv[2]] == null) {
                map[hsv[2]] = 1
            } else {
                map[hsv[2]] = (map[hsv[2]] ?: 1) + 1
            }

            index += skipPixel
        }

        // Sorting the pairs by count, highest first, puts the mode first. The sort is stable and
        // mutableMapOf keeps insertion order, so on a tie the value seen first wins.
        return map.toList().sortedByDescending { (_, value) -> value }[0].first
    }

    /**
     * Copies the input, then runs the intrinsic Gaussian blur from the source allocation into the
     * copy's allocation. The blur radius must be in (0, 25] and U8_4 expects 8-bit RGBA pixels.
     */
    fun blur(ctx: Context?, image: Bitmap, radius: Float): Bitmap {
        val bitmap = Bitmap.createBitmap(image)
        val renderScript = RenderScript.create(ctx)

        val blurInput = Allocation.createFromBitmap(renderScript, image)
        val blurOutput = Allocation.createFromBitmap(renderScript, bitmap)

        val blurScript = ScriptIntrinsicBlur.create(renderScript, Element.U8_4(renderScript))
        blurScript.setRadius(radius)
        blurScript.setInput(blurInput)
        blurScript.forEach(blurOutput)

        // forEach writes only into the allocation, so the copy back must happen before the
        // allocations are destroyed.
        blurOutput.copyTo(bitmap)
        blurScript.destroy()
        blurInput.destroy()
        blurOutput.destroy()
        renderScript.destroy()

        return bitmap
    }

    /**
     * For example, a scale of 0.5 on a 101×60 bitmap gives 51×30, because roundToInt rounds halves
     * up. Filtering is on.
     */
    fun Bitmap.rescale(scale: Double): Bitmap {
        return Bitmap.createScaledBitmap(
            this,
            (width * scale).roundToInt(),
            (height * scale).roundToInt(),
            true
        )
    }
}
