/*
 * Stateless Android UI helpers grouped in one singleton object. They look up sdp dimension
 * resources by reflection and hold fixed label lists for keys, opacity and scale choices, plus a
 * five-row on-screen keyboard layout. Two helpers walk a view tree recursively to fade buttons or
 * rescale layout sizes, and others read the screen size and switch the app locale. The view-tree
 * and locale helpers change views and configuration in place, and repeated calls build on the
 * current state. Two capture helpers turn the window or a SurfaceView into a Bitmap, and the
 * SurfaceView one returns its result later through a callback.
 */
package com.alrira.joipad

import android.app.Activity
import android.content.Context
import android.content.res.Configuration
import android.graphics.Bitmap
import android.os.Handler
import android.os.HandlerThread
import android.util.DisplayMetrics
import android.view.KeyEvent
import android.view.PixelCopy
import android.view.SurfaceView
import android.view.View
import android.view.ViewGroup
import android.view.animation.Animation
import android.view.animation.AnimationUtils
import android.widget.Button
import android.widget.ImageButton
import java.lang.reflect.Field
import java.util.Locale
import kotlin.math.roundToInt

object Utils {
    /**
     * Builds the resource field name from the receiver, so 12 looks up R.dimen._12sdp, then reads
     * its id and converts the dimension to whole pixels.
     */
    fun Int.sdpToPx(context: Context): Int {
        try {
            val field: Field = R.dimen::class.java.getDeclaredField("_${this}sdp")
            val dimenId = field.getInt(field)
            return context.resources.getDimension(dimenId).roundToInt()
        } catch (e: Exception) {
        }
        // Reached only when the lookup or conversion throws, for example when no dimen exists for
        // that number, so callers get 0 rather than an exception.
        return 0
    }

    /**
     * Labels for 36 digits and letters followed by modifier, editing, paging and F1 to F12 key
     * names, in that fixed order.
     */
    val keyCodeStrings = mutableListOf<String>(
        "0",
        "1",
        "2",
        "3",
        "4",
        "5",
        "6",
        "7",
        "8",
        "9",
        "A",
        "B",
        "C",
        "D",
        "E",
        "F",
        "G",
        "H",
        "I",
        "J",
        "K",
        "L",
        "M",
        "N",
        "O",
        "P",
        "Q",
        "R",
        "S",
        "T",
        "U",
        "V",
        "W",
        "X",
        "Y",
        "Z",
        "ALT_LEFT",
        "ALT_RIGHT",
        "SHIFT_LEFT",
        "SHIFT_RIGHT",
        "TAB",
        "SPACE",
        "ENTER",
        "ESCAPE",
        "DEL",
        "PAGE_UP",
        "PAGE_DOWN",
        "CTRL_LEFT",
        "CTRL_RIGHT",
        "F1",
        "F2",
        "F3",
        "F4",
        "F5",
        "F6",
        "F7",
        "F8",
        "F9",
        "F10",
        "F11",
        "F12"
    )

    /**
     * Percent steps from 0 to 100 in tens, stored as strings.
     */
    val opacityValues =
        mutableListOf("0", "10", "20", "30", "40", "50", "60", "70", "80", "90", "100")

    /**
     * Percent steps from 60 to 150 in tens, stored as strings.
     */
    val scaleValues =
        mutableListOf("60", "70", "80", "90", "100", "110", "120", "130", "140", "150")

    /**
     * Each map is one keyboard row, keyed by Android KeyEvent key codes. mutableMapOf keeps
     * insertion order, so iteration follows the order written here.
     */
    val keyboardList = listOf<Map<Int, String>>(
        mutableMapOf(
            KeyEvent.KEYCODE_1 to "1", KeyEvent.KEYCODE_2 to "2", KeyEvent.KEYCODE_3 to "3",
            KeyEvent.KEYCODE_4 to "4", KeyEvent.KEYCODE_5 to "5",
            KeyEvent.KEYCODE_6 to "6", KeyEvent.KEYCODE_7 to "7",
            KeyEvent.KEYCODE_8 to "8", KeyEvent.KEYCODE_9 to "9",
            KeyEvent.KEYCODE_0 to "0"
        ),
        mutableMapOf(
            KeyEvent.KEYCODE_Q to "Q", KeyEvent.KEYCODE_W to "W",
            KeyEvent.KEYCODE_E to "E", KeyEvent.KEYCODE_R to "R",
            KeyEvent.KEYCODE_T to "T", KeyEvent.KEYCODE_Y to "Y",
            KeyEvent.KEYCODE_U to "U", KeyEvent.KEYCODE_I to "I",
            KeyEvent.KEYCODE_O to "O", KeyEvent.KEYCODE_P to "P",
        ),
        mutableMapOf(
            KeyEvent.KEYCODE_A to "A", KeyEvent.KEYCODE_S to "S",
            KeyEvent.KEYCODE_D to "D", KeyEvent.KEYCODE_F to "F",
            KeyEvent.KEYCODE_G to "G", KeyEvent.KEYCODE_H to "H",
            KeyEvent.KEYCODE_J to "J", KeyEvent.KEYCODE_K to "K",
            KeyEvent.KEYCODE_L to "L",
            KeyEvent.KEYCODE_DPAD_UP to "↑", KeyEvent.KEYCODE_DEL to "⌫"
        ),
        mutableMapOf(
            KeyEvent.KEYCODE_Z to "Z", KeyEvent.KEYCODE_X to "X",
            KeyEvent.KEYCODE_C to "C", KeyEvent.KEYCODE_V to "V",
            KeyEvent.KEYCODE_B to "B", KeyEvent.KEYCODE_N to "N",
            KeyEvent.KEYCODE_M to "M",
            KeyEvent.KEYCODE_DPAD_LEFT to "←", KeyEvent.KEYCODE_DPAD_DOWN to "↓",
            KeyEvent.KEYCODE_DPAD_RIGHT to "→",
        ),
        mutableMapOf(
            KeyEvent.KEYCODE_SHIFT_LEFT to "⇧",
            KeyEvent.KEYCODE_SPACE to " Space ",
            KeyEvent.KEYCODE_ENTER to "⏎",
        )
    )

    /**
     * Plays the press animation when isTouched is true and the release animation otherwise;
     * starting one animation replaces any animation already running on the view.
     */
    fun View.animateBtnTouch(context: Context, isTouched: Boolean) {
        if (isTouched) {
            val animation: Animation =
                AnimationUtils.loadAnimation(context, R.anim.button_touch_down)
            this.startAnimation(animation)
        } else {
            val animation: Animation = AnimationUtils.loadAnimation(context, R.anim.button_touch_up)
            this.startAnimation(animation)
        }
    }

    /**
     * Plays a single combined touch animation for taps that have no separate down and up events.
     */
    fun View.animateBtnTouchOnce(context: Context) {
        val animation: Animation = AnimationUtils.loadAnimation(context, R.anim.button_touch)
        this.startAnimation(animation)
    }

    /**
     * Recurses through nested ViewGroups and changes only Button and ImageButton children; other
     * leaf views and the root keep their alpha.
     */
    fun changeOpacity(view: View, opacity: Int) {
        if (view is ViewGroup) {
            val childCount = view.childCount
            for (i in 0 until childCount) {
                val child = view.getChildAt(i)
                if (child is Button || child is ImageButton) {
                    val background = child.background
                    // Maps the percent onto the drawable's integer alpha, for example opacity 30
                    // gives 67.5, which rounds to 68.
                    background.alpha = (opacity * 2.25f).roundToInt()

                    // View alpha gets a separate formula: opacity 30 gives 2 * (50 / 100) = 1.0.
                    child.alpha = 2f * ((opacity + 20) / 100f)
                }
                if (child is ViewGroup) {
                    changeOpacity(child, opacity)
                }
            }
        }
    }

    /**
     * Scale is a percent, so 120 turns a 100 px width into 120 px; the factor multiplies the
     * current params, so each call compounds on earlier ones.
     */
    fun resizeView(view: View, scale: Float) {
        val layoutParams = view.layoutParams

        // Only explicit pixel sizes are scaled, since MATCH_PARENT and WRAP_CONTENT are negative
        // constants and must stay unchanged.
        if (layoutParams.width > 0) {
            layoutParams.width = (layoutParams.width * (scale / 100)).roundToInt()
        }

        if (layoutParams.height > 0) {
            layoutParams.height = (layoutParams.height * (scale / 100)).roundToInt()
        }

        // Reassigning the params makes the view request a new layout with the changed sizes.
        view.layoutParams = layoutParams

        if (view is ViewGroup) {
            val childCount = view.childCount
            for (i in 0 until childCount) {
                val child = view.getChildAt(i)
                if (child is ViewGroup || child is View) {
                    resizeView(child, scale)
                }
            }
        }
    }

    /**
     * The context must be an Activity or the cast throws; the result is (width, height) in pixels
     * for the default display.
     */
    fun getScreenSize(context: Context): Pair<Int, Int> {
        val displayMetrics = DisplayMetrics()
        val windowManager = (context as Activity).windowManager
        windowManager.defaultDisplay.getMetrics(displayMetrics)
        val height = displayMetrics.heightPixels
        val width = displayMetrics.widthPixels

        return Pair(width, height)
    }

    /**
     * Sets both the process default locale and the base context's resource configuration, so later
     * resource lookups through that context use the new language.
     */
    fun applyLanguage(context: Activity, lang: String) {
        val locale = Locale(lang)
        Locale.setDefault(locale)

        val config = Configuration(context.resources.configuration)
        config.setLocale(locale)

        context.baseContext.resources.updateConfiguration(
            config,
            context.baseContext.resources.displayMetrics
        )
    }

    /**
     * Renders the root decor view through its drawing cache and makes a separate bitmap from it
     * before the cache is disabled.
     */
    fun screenshot(activity: Activity): Bitmap {
        val dw: View = activity.window.decorView.rootView
        dw.isDrawingCacheEnabled = true
        val bitmap = Bitmap.createBitmap(dw.drawingCache)
        dw.isDrawingCacheEnabled = false
        return bitmap
    }

    /**
     * The bitmap matches the view's current size, so the view must already be laid out, since a
     * zero width or height makes createBitmap throw.
     */
    fun SurfaceView.toBitmap(callback: (Bitmap?) -> Unit) {
        val bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888)

        // The copy result is delivered on this background thread, so the callback does not run on
        // the main thread.
        val handlerThread = HandlerThread("PixelCopier")
        handlerThread.start()

        PixelCopy.request(
            this,
            bitmap,
            object : PixelCopy.OnPixelCopyFinishedListener {
                override fun onPixelCopyFinished(copyResult: Int) {
                    // Passes null on any result other than SUCCESS, so callers must handle a
                    // missing bitmap.
                    if (copyResult == PixelCopy.SUCCESS) {
                        callback.invoke(bitmap)
                    } else callback.invoke(null)

                    // Stops the thread after the single result, so each call starts and ends its
                    // own thread.
                    handlerThread.quitSafely()
                }
            },
            Handler(handlerThread.looper)
        )
    }
}
