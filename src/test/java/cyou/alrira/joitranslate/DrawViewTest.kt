/*
 * Robolectric test of DrawView strokes: each stroke is one ACTION_DOWN and then ACTION_MOVE
 * events, and getBlock must give the bounding box of the latest stroke as left, top, width and
 * height.
 */
package cyou.alrira.joitranslate

import android.graphics.Bitmap
import android.graphics.Canvas
import android.view.MotionEvent
import cyou.alrira.joitranslate.views.DrawView
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class DrawViewTest {
    private val view = DrawView(RuntimeEnvironment.getApplication(), Robolectric.buildAttributeSet().build())

    /**
     * The first point is sent as ACTION_DOWN, the rest as ACTION_MOVE, with zero times and meta
     * state.
     */
    private fun stroke(vararg points: Pair<Float, Float>) = points.forEachIndexed { i, (x, y) ->
        view.onTouchEvent(MotionEvent.obtain(0, 0, if (i == 0) MotionEvent.ACTION_DOWN else MotionEvent.ACTION_MOVE, x, y, 0))
    }

    @Test
    fun strokesGiveTheirBoundingBlock() {
        // Points spanning x 10..110 and y 20..40 give Block(10, 20, 100, 20).
        stroke(10f to 20f, 50f to 30f, 110f to 40f)
        assertEquals(DrawView.Block(10, 20, 100, 20), view.getBlock())
        stroke(30f to 35f, 60f to 45f)
        // A new ACTION_DOWN starts a new box: 30..60 by 35..45 gives width 30 and height 10, with
        // no union with the first stroke.
        assertEquals(DrawView.Block(30, 35, 30, 10), view.getBlock())

        // After clear and a draw onto a 200x200 canvas, a stroke traced right to left still gives
        // its box from the smallest x and y.
        view.clear()
        view.draw(Canvas(Bitmap.createBitmap(200, 200, Bitmap.Config.ARGB_8888)))
        stroke(110f to 40f, 60f to 30f, 20f to 25f)
        // With isDrawable false the next stroke is ignored, so the block stays 20..110 by 25..40.
        view.isDrawable = false
        stroke(0f to 0f, 190f to 190f)
        assertEquals(DrawView.Block(20, 25, 90, 15), view.getBlock())
    }
}
