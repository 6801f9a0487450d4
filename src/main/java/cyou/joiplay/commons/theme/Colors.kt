/*
 * Picks the app's background, primary and secondary colours and offers colour helpers.
 * getDynamicColors builds a tonal palette from one base colour and selects shades by dark or light
 * theme. getPrimaryColor and getSecondaryColor then choose, by the theme setting, between bundled
 * resource colours, that palette, the device theme accent or a custom hex value, and fall back to
 * resources on failure. The remaining extensions resolve theme attributes, judge a bitmap's
 * darkness and format colours as hex.
 */
package cyou.joiplay.commons.theme

import android.app.Activity
import android.content.Context
import android.graphics.Bitmap
import android.util.Log
import android.util.TypedValue
import androidx.annotation.ColorInt
import androidx.appcompat.view.ContextThemeWrapper
import androidx.core.content.ContextCompat
import cyou.joiplay.commons.R
import dev.meldabex.monet.colors.Color
import dev.meldabex.monet.colors.Srgb
import dev.meldabex.monet.theme.DynamicColorScheme
import dev.meldabex.monet.theme.TargetColors
import java.util.Locale
import kotlin.math.max
import kotlin.math.min

object Colors {
    /**
     * Passed to both TargetColors and DynamicColorScheme; nothing here changes it.
     */
    private var chromaMultiplier = 1.0

    data class ColorScheme(
        @ColorInt val backgroundColor: Int,
        @ColorInt val primaryColor: Int,
        @ColorInt val secondaryColor: Int
    )

    /**
     * A shade lookup by key can yield null, and then a bundled resource colour is used instead;
     * primary and secondary both fall back to colorYouSecondary. The dark theme takes neutral1
     * 600, accent2 600 and accent1 100. The light theme takes neutral1 50, accent2 100 and accent1
     * 700, so each role flips between a light shade and a deep one.
     */
    fun getDynamicColors(context: Activity, @ColorInt baseColor: Int): ColorScheme {
        val dynamicColors =
            DynamicColorScheme(TargetColors(chromaMultiplier), Srgb(baseColor), chromaMultiplier, false)

        val darkTheme = Themes.isDarkTheme(context)

        val backgroundColor: Int = (if (darkTheme) {
            dynamicColors.neutral1[600]?.let {
                it.toARGB()
            } ?: run {
                ContextCompat.getColor(context, R.color.colorYouBackgroundNight)
            }
        } else {
            dynamicColors.neutral1[50]?.let {
                it.toARGB()
            } ?: run {
                ContextCompat.getColor(context, R.color.colorYouBackgroundDay)
            }
        })

        val primaryColor: Int = (if (darkTheme) {
            dynamicColors.accent2[600]?.let {
                it.toARGB()
            } ?: run {
                ContextCompat.getColor(context, R.color.colorYouSecondary)
            }
        } else {
            dynamicColors.accent2[100]?.let {
                it.toARGB()
            } ?: run {
                ContextCompat.getColor(context, R.color.colorYouSecondary)
            }
        })

        val secondaryColor: Int = (if (darkTheme) {
            dynamicColors.accent1[100]?.let {
                it.toARGB()
            } ?: run {
                ContextCompat.getColor(context, R.color.colorYouSecondary)
            }
        } else {
            dynamicColors.accent1[700]?.let {
                it.toARGB()
            } ?: run {
                ContextCompat.getColor(context, R.color.colorYouSecondary)
            }
        })

        /**
         * The logged hex values pass through toHex, so they can differ slightly from the integers
         * that are returned.
         */
        Log.d(
            "ThemeManager",
            "Using Colors: {background: '#${backgroundColor.toHex()}', primary: '#${primaryColor.toHex()}', secondary: '#${secondaryColor.toHex()}'}",
        )

        return ColorScheme(
            backgroundColor = backgroundColor,
            primaryColor = primaryColor,
            secondaryColor = secondaryColor,
        )
    }

    /**
     * A null config and "default" both give the bundled colorYouPrimary. Any theme name other than
     * "default", "wallpaper" and "system" is treated as a custom colour read from primaryColor.
     */
    fun getPrimaryColor(context: Activity, themeConfig: ThemeManager.ThemeConfig?, colorScheme: ColorScheme): Int {
        return when (themeConfig?.theme) {
            null -> {
                ContextCompat.getColor(context, R.color.colorYouPrimary)
            }

            "default" -> {
                ContextCompat.getColor(context, R.color.colorYouPrimary)
            }

            "wallpaper" -> {
                try {
                    colorScheme.primaryColor
                } catch (e: Exception) {
                    Log.d("ThemeManager", Log.getStackTraceString(e))
                    ContextCompat.getColor(context, R.color.colorYouPrimary)
                }
            }

            "system" -> {
                try {
                    // Wrapping the activity in Theme_DeviceDefault resolves colorAccent from the
                    // device theme rather than from the app's own theme.
                    val typedValue = TypedValue()
                    val contextThemeWrapper =
                        ContextThemeWrapper(context, android.R.style.Theme_DeviceDefault)
                    contextThemeWrapper.theme.resolveAttribute(
                        android.R.attr.colorAccent,
                        typedValue,
                        true
                    )

                    // Only the primary role darkens the accent; getSecondaryColor returns it
                    // unchanged.
                    adjustLuminance(typedValue.data, 0.8)
                } catch (e: Exception) {
                    Log.d("ThemeManager", Log.getStackTraceString(e))
                    ContextCompat.getColor(context, R.color.colorYouPrimary)
                }
            }

            else -> {
                try {
                    // themeConfig is non-null here because null was matched above. parseColor
                    // throws IllegalArgumentException for a value that is not valid hex, which
                    // sends control to the fallback.
                    android.graphics.Color.parseColor("#${themeConfig.primaryColor}")
                } catch (e: Exception) {
                    Log.d("ThemeManager", Log.getStackTraceString(e))
                    ContextCompat.getColor(context, R.color.colorYouPrimary)
                }
            }
        }
    }

    fun getSecondaryColor(context: Activity, themeConfig: ThemeManager.ThemeConfig?, colorScheme: ColorScheme): Int {
        return when (themeConfig?.theme) {
            null -> {
                ContextCompat.getColor(context, R.color.colorYouSecondary)
            }

            "default" -> {
                ContextCompat.getColor(context, R.color.colorYouSecondary)
            }

            "wallpaper" -> {
                try {
                    colorScheme.secondaryColor
                } catch (e: Exception) {
                    Log.d("ThemeManager", Log.getStackTraceString(e))
                    ContextCompat.getColor(context, R.color.colorYouSecondary)
                }
            }

            "system" -> {
                try {
                    val typedValue = TypedValue()
                    val contextThemeWrapper =
                        ContextThemeWrapper(context, android.R.style.Theme_DeviceDefault)
                    contextThemeWrapper.theme.resolveAttribute(
                        android.R.attr.colorAccent,
                        typedValue,
                        true
                    )

                    // Same device accent as the primary branch, but without the 0.8 darkening.
                    typedValue.data
                } catch (e: Exception) {
                    Log.d("ThemeManager", Log.getStackTraceString(e))
                    ContextCompat.getColor(context, R.color.colorYouSecondary)
                }
            }

            else -> {
                try {
                    android.graphics.Color.parseColor("#${themeConfig.secondaryColor}")
                } catch (e: Exception) {
                    Log.d("ThemeManager", Log.getStackTraceString(e))
                    ContextCompat.getColor(context, R.color.colorYouSecondary)
                }
            }
        }
    }

    /**
     * resolveAttribute follows references, so an attribute that points at a colour resource yields
     * that colour; if the attribute is missing, data stays 0.
     */
    fun Context.getColorAttr(id: Int): Int {
        val typedValue = TypedValue()
        theme.resolveAttribute(id, typedValue, true)

        return typedValue.data
    }

    /**
     * Counts the pixels whose luma, weighted 0.299, 0.587 and 0.114, falls below 150 on the 0 to
     * 255 scale, ignoring alpha. The bitmap counts as dark when at least 45% of its pixels
     * qualify, so a 100 by 100 bitmap needs 4500. The whole pixel buffer is first copied into one
     * IntArray.
     */
    fun Bitmap.isDark(): Boolean {
        val darkPixels = width * height * 0.45f
        var darkPixelsCount = 0f
        val pixels = IntArray(width * height)

        getPixels(pixels, 0, width, 0, 0, width, height)

        for (i in 0 until width * height) {
            val pixel = pixels[i]
            val r = android.graphics.Color.red(pixel)
            val g = android.graphics.Color.green(pixel)
            val b = android.graphics.Color.blue(pixel)
            val luminance = r * 0.299 + g * 0.587 + b * 0.114

            if (luminance < 150) {
                darkPixelsCount++
            }
        }

        return darkPixelsCount >= darkPixels
    }

    /**
     * Converts the palette colour through linear sRGB back to sRGB and packs it as an ARGB int
     * with 8 bits per channel.
     */
    private fun Color.toARGB(): Int {
        return toLinearSrgb()
            .toSrgb()
            .quantize8()
    }

    // Each channel is rounded down to a multiple of 15 before formatting.
    fun Int.toHex(): String {
        // For example, 0xFFC86432 has red 200, green 100 and blue 50, which become 195, 90 and 45
        // and give "C35A2D".
        val rgb = android.graphics.Color.rgb(
            android.graphics.Color.red(this) / 15 * 15,
            android.graphics.Color.green(this) / 15 * 15,
            android.graphics.Color.blue(this) / 15 * 15
        )
        // Masking with 0xFFFFFF drops alpha, and %06X pads to six digits, so dark colours keep
        // their leading zeros.
        return String.format("%06X", (0xFFFFFF and rgb)).uppercase(Locale.US)
    }

    /**
     * Scales the HSV value by factor and clamps it to 0..1, leaving hue and saturation as they
     * are; a value of 0.9 with factor 0.8 becomes 0.72. HSVToColor returns an opaque colour, so
     * the input's alpha is lost.
     */
    private fun adjustLuminance(color: Int, factor: Double): Int {
        val hsv = FloatArray(3)
        android.graphics.Color.colorToHSV(color, hsv)
        hsv[2] = max(min(hsv[2] * factor, 1.0), 0.0).toFloat()
        return android.graphics.Color.HSVToColor(hsv)
    }
}
