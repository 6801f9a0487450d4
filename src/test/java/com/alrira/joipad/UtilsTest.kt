/*
 * Robolectric tests for the Utils helpers: sdp dimension lookup, the key-name tables, touch
 * animations, recursive opacity and resize over view trees, screen size and locale, and
 * screenshots of a window and of a SurfaceView. Each test builds its own views or activity, calls
 * a helper and checks the state it leaves behind. The language test restores the default locale in
 * finally, so that change does not reach other tests.
 */
package com.alrira.joipad

import android.app.Activity
import android.graphics.Bitmap
import android.graphics.Color
import android.os.Looper
import android.view.KeyEvent
import android.view.SurfaceView
import android.view.View
import android.view.ViewGroup.LayoutParams
import android.view.ViewGroup.LayoutParams.MATCH_PARENT
import android.view.animation.ScaleAnimation
import android.widget.Button
import android.widget.FrameLayout
import android.widget.ImageButton
import android.widget.TextView
import com.alrira.joipad.Utils.animateBtnTouch
import com.alrira.joipad.Utils.animateBtnTouchOnce
import com.alrira.joipad.Utils.sdpToPx
import com.alrira.joipad.Utils.toBitmap
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import java.util.Locale
import java.util.concurrent.CountDownLatch
import java.util.concurrent.TimeUnit
import kotlin.math.roundToInt

@RunWith(RobolectricTestRunner::class)
class UtilsTest {
    /**
     * Application context that the helpers read their resources from.
     */
    private val context = RuntimeEnvironment.getApplication()

    @Test
    fun sdpToPxReadsTheSdpDimensAndGivesZeroWithout() {
        // 12 sdp must equal the _12sdp dimension rounded to whole pixels, so the helper has to
        // look up that resource and round it.
        assertEquals(context.resources.getDimension(R.dimen._12sdp).roundToInt(), 12.sdpToPx(context))
        assertNotEquals(12.sdpToPx(context), 48.sdpToPx(context))
        // The test requires 0 for 0 and for 9999, a size with no sdp dimen, so a missing resource
        // must give 0 rather than throw.
        assertEquals(0, 0.sdpToPx(context))
        assertEquals(0, 9999.sdpToPx(context))
    }

    @Test
    fun keyTablesNameAndroidKeyCodes() {
        // Reads KeyEvent.KEYCODE_<name> by reflection; getField throws for an unknown name, so any
        // bad entry in keyCodeStrings fails the next line.
        val keyCode = { name: String -> KeyEvent::class.java.getField("KEYCODE_$name").getInt(null) }
        Utils.keyCodeStrings.forEach { keyCode(it) }
        // Only single-letter or single-digit labels are checked, because for those the label is
        // also the KEYCODE suffix: label "A" must sit under the value of KEYCODE_A.
        Utils.keyboardList.flatMap { it.entries }.filter { it.value.length == 1 && it.value[0].isLetterOrDigit() }
            .forEach { assertEquals(keyCode(it.value), it.key) }
        // The third keyboard table labels the delete key with the backspace glyph.
        assertEquals("⌫", Utils.keyboardList[2][KeyEvent.KEYCODE_DEL])
        // Opacity choices are the eleven strings "0" to "100" in steps of 10; scale choices are
        // the ten strings "60" to "150".
        assertEquals((0..100 step 10).map { "$it" }, Utils.opacityValues)
        assertEquals((60..150 step 10).map { "$it" }, Utils.scaleValues)
    }

    @Test
    fun touchAnimationsStart() {
        val view = View(context)
        // Pressing (true) must leave a ScaleAnimation with fillAfter set, so the view keeps its
        // end scale while held.
        view.animateBtnTouch(context, true)
        val down = view.animation as ScaleAnimation
        assertTrue(down.fillAfter)
        view.animateBtnTouch(context, false)
        // Releasing must start a new animation object, not reuse the press one.
        assertNotEquals(down, view.animation)
        view.animateBtnTouchOnce(context)
        // The one-shot animation has repeatCount 1, so it runs twice in all.
        assertEquals(1, view.animation.repeatCount)
    }

    @Test
    fun changeOpacityReachesButtonsInNestedGroups() {
        val root = FrameLayout(context)
        val button = Button(context)
        val nested = FrameLayout(context)
        val imageButton = ImageButton(context)
        val text = TextView(context)
        root.addView(button)
        root.addView(nested)
        nested.addView(imageButton)
        nested.addView(text)

        Utils.changeOpacity(root, 50)

        // With opacity 50 both buttons get background alpha 113 of 255, the nested ImageButton
        // also a view alpha of 1.4, while the TextView and the root keep alpha 1, so the helper
        // walks into child groups and changes only buttons.
        assertEquals(113, button.background.alpha)
        assertEquals(113, imageButton.background.alpha)
        assertEquals(1.4f, imageButton.alpha, 0.001f)
        assertEquals(1f, text.alpha)
        assertEquals(1f, root.alpha)
    }

    @Test
    fun resizeViewScalesExplicitSizesOnly() {
        val root = FrameLayout(context).apply { layoutParams = LayoutParams(100, 50) }
        val nested = FrameLayout(context).apply { layoutParams = FrameLayout.LayoutParams(MATCH_PARENT, 40) }
        val leaf = View(context).apply { layoutParams = FrameLayout.LayoutParams(20, 20) }
        root.addView(nested)
        nested.addView(leaf)

        // 120 scales every explicit size by 1.2 at each level: 100x50 becomes 120x60, 40 becomes
        // 48, 20x20 becomes 24x24, while MATCH_PARENT is left as it is.
        Utils.resizeView(root, 120f)

        assertEquals(listOf(120, 60), listOf(root.layoutParams.width, root.layoutParams.height))
        assertEquals(listOf(MATCH_PARENT, 48), listOf(nested.layoutParams.width, nested.layoutParams.height))
        assertEquals(listOf(24, 24), listOf(leaf.layoutParams.width, leaf.layoutParams.height))
    }

    @Test
    fun screenSizeAndLanguageOfTheActivity() {
        val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
        val metrics = activity.resources.displayMetrics
        assertEquals(Pair(metrics.widthPixels, metrics.heightPixels), Utils.getScreenSize(activity))

        // applyLanguage may set the process default locale, so the old one is saved and restored
        // in finally to keep later tests unaffected.
        val default = Locale.getDefault()
        try {
            Utils.applyLanguage(activity, "fr")
            assertEquals("fr", activity.resources.configuration.locales[0].language)
        } finally {
            Locale.setDefault(default)
        }
    }

    /**
     * NATIVE graphics mode makes Robolectric draw real pixels, so colours in the screenshots can
     * be checked.
     */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    fun screenshotsHaveTheViewsSizeAndColour() {
        val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
        activity.setContentView(View(activity).apply { setBackgroundColor(Color.RED) })
        // Idling the main looper runs the pending layout and drawing, so the decor view has its
        // size before the screenshot.
        shadowOf(Looper.getMainLooper()).idle()

        val screen = Utils.screenshot(activity)
        val decor = activity.window.decorView
        // The screenshot must cover the whole decor view and show the red content at its centre.
        assertEquals(Pair(decor.width, decor.height), Pair(screen.width, screen.height))
        assertEquals(Color.RED, screen.getPixel(screen.width / 2, screen.height / 2))

        val surface = SurfaceView(activity)
        activity.setContentView(surface, LayoutParams(60, 40))
        surface.setBackgroundColor(Color.BLUE)
        shadowOf(Looper.getMainLooper()).idle()
        val latch = CountDownLatch(1)
        var copy: Bitmap? = null
        // toBitmap hands its copy to a callback, so the latch waits up to 10 seconds and the
        // checks run only after it counted down.
        surface.toBitmap { copy = it; latch.countDown() }
        assertTrue(latch.await(10, TimeUnit.SECONDS))
        assertNotNull(copy)
        // The copy has the 60x40 size from the layout params and the blue background at its centre
        // pixel (30, 20).
        assertEquals(Pair(60, 40), Pair(copy!!.width, copy!!.height))
        assertEquals(Color.BLUE, copy!!.getPixel(30, 20))
    }
}
