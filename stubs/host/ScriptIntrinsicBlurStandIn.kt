/*
 * Stand-in for RenderScript's blur intrinsic under Robolectric (registered in
 * robolectric.properties), where RenderScript runs as no-ops: forEach blurs the input
 * allocation's bitmap into the output's with a Gaussian of the given radius.
 */
package stubs.host

import android.graphics.Bitmap
import android.renderscript.Allocation
import android.renderscript.ScriptIntrinsicBlur
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import org.robolectric.util.ReflectionHelpers
import java.nio.ByteBuffer
import kotlin.math.ceil
import kotlin.math.exp
import kotlin.math.roundToInt

@Implements(ScriptIntrinsicBlur::class)
class ScriptIntrinsicBlurStandIn {
    private var radius = 5f
    private var input: Allocation? = null

    @Implementation
    fun setRadius(radius: Float) {
        this.radius = radius
    }

    @Implementation
    fun setInput(input: Allocation) {
        this.input = input
    }

    @Implementation
    fun forEach(output: Allocation) {
        val source = ReflectionHelpers.getField<Bitmap>(input, "mBitmap")
        val target = ReflectionHelpers.getField<Bitmap>(output, "mBitmap")
        val width = source.width
        val height = source.height
        val pixels = IntArray(width * height)
        source.getPixels(pixels, 0, width, 0, 0, width, height)

        val sigma = 0.4 * radius + 0.6
        val reach = ceil(radius).toInt()
        val weights = DoubleArray(2 * reach + 1) { exp(-(it - reach) * (it - reach) / (2 * sigma * sigma)) }
        val total = weights.sum()
        val kernel = DoubleArray(weights.size) { weights[it] / total }
        val blurred = convolve(convolve(pixels, width, height, kernel, 1, 0), width, height, kernel, 0, 1)

        // Like the allocation's native copy, copyPixelsFromBuffer writes even an immutable bitmap.
        val buffer = ByteBuffer.allocate(width * height * 4)
        Bitmap.createBitmap(blurred, width, height, Bitmap.Config.ARGB_8888).copyPixelsToBuffer(buffer)
        target.copyPixelsFromBuffer(buffer.rewind())
    }

    /** One pass along (dx, dy), each channel weighted by the kernel (summing to 1), edges repeated. */
    private fun convolve(pixels: IntArray, width: Int, height: Int, kernel: DoubleArray, dx: Int, dy: Int) =
        IntArray(pixels.size) { i ->
            val reach = kernel.size / 2
            val sums = DoubleArray(4)
            for (k in kernel.indices) {
                val x = (i % width + (k - reach) * dx).coerceIn(0, width - 1)
                val y = (i / width + (k - reach) * dy).coerceIn(0, height - 1)
                for (c in 0..3) sums[c] += kernel[k] * ((pixels[y * width + x] shr (c * 8)) and 0xff)
            }
            (0..3).fold(0) { color, c -> color or (sums[c].roundToInt() shl (c * 8)) }
        }
}
