/*
 * Records finger strokes as a path and tracks the bounding box of every touched point, so getBlock
 * can turn the drawing into a rectangle. clear only sets a flag: the path and bounds are reset
 * inside the next onDraw, so they stay unchanged until the view is redrawn. While isDrawable is
 * false, touches are still consumed but change nothing. Each getBlock call swaps the strokes for
 * their box, returns that box in whole pixels and restarts the bounds.
 */
package cyou.alrira.joitranslate.views

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.Path
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.View
import kotlin.math.roundToInt

class DrawView(context: Context, attrs: AttributeSet) : View(context, attrs) {

    val paint = Paint()
    val path = Path()
    var shouldClear = false
    var isDrawable = true

    /**
     * The min bounds start high and the max bounds start at 0, so the first point sets both; a
     * first touch at (120, 300) gives minX = maxX = 120.
     */
    private var minX = 99999f
    private var maxX = 0f
    private var minY = 99999f
    private var maxY = 0f

    init {
        paint.color = Color.BLUE
        paint.style = Paint.Style.STROKE
        paint.strokeJoin = Paint.Join.MITER
        paint.strokeCap = Paint.Cap.BUTT
        paint.strokeWidth = 8f
    }

    fun clear() {
        shouldClear = true
    }

    /**
     * The flag-driven reset runs here so the cleared path is what gets drawn in the same pass.
     */
    override fun onDraw(canvas: Canvas) {
        if (shouldClear) {
            maxX = 0f
            minX = 99999f
            maxY = 0f
            minY = 99999f

            path.reset()
            shouldClear = false
        }
        canvas.drawPath(path, paint)
        super.onDraw(canvas)
    }

    private var xpos = 0f
    private var ypos = 0f;

    /**
     * Returns true for every action so the view keeps receiving the gesture's later MOVE events;
     * other actions fall through without effect.
     */
    override fun onTouchEvent(event: MotionEvent): Boolean {
        when (event.action) {
            MotionEvent.ACTION_DOWN -> {
                if (!isDrawable) {
                    return true
                }
                xpos = event.x
                ypos = event.y

                if (xpos > maxX) {
                    maxX = xpos
                }
                if (xpos < minX) {
                    minX = xpos
                }
                if (ypos > maxY) {
                    maxY = ypos
                }
                if (ypos < minY) {
                    minY = ypos
                }
                path.moveTo(xpos, ypos)
            }
            MotionEvent.ACTION_MOVE -> {
                if (!isDrawable) {
                    return true
                }
                xpos = event.x
                ypos = event.y

                if (xpos > maxX) {
                    maxX = xpos
                }
                if (xpos < minX) {
                    minX = xpos
                }
                if (ypos > maxY) {
                    maxY = ypos
                }
                if (ypos < minY) {
                    minY = ypos
                }
                path.lineTo(xpos, ypos)
                // Only moves request a redraw; a DOWN alone adds a moveTo, which draws nothing.
                invalidate()
            }
        }
        return true
    }

    data class Block(val left: Int, val top: Int, val width: Int, val height: Int)

    fun getBlock(): Block {
        /**
         * The strokes are replaced by the box outline before the bounds are reset below.
         */
        path.reset()
        path.addRect(minX, minY, maxX, maxY, Path.Direction.CW)
        invalidate()
        /**
         * Each value is rounded on its own; minX 50.3 and maxX 170.6 give left 50 and width 120.
         */
        val block = Block(
            minX.roundToInt(),
            minY.roundToInt(),
            (maxX - minX).roundToInt(),
            (maxY - minY).roundToInt()
        )

        minX = 99999f;
        minY = 99999f;
        maxX = 0f;
        maxY = 0f;

        return block
    }
}
