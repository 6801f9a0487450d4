/*
 * Themes an activity from its wallpaper and a ThemeConfig: a wallpaper accent color goes to Colors
 * for a palette, Themes picks the base style, then hex-named style overlays are layered on
 * (background in wallpaper mode only, then primary and secondary). Any exception stops the
 * sequence and is logged, keeping whatever was already applied.
 */
package cyou.joiplay.commons.theme

import android.app.Activity
import android.app.WallpaperManager
import android.os.Build
import android.util.Log
import androidx.core.content.ContextCompat
import androidx.core.graphics.drawable.toBitmap
import androidx.palette.graphics.Palette
import cyou.joiplay.commons.R
import cyou.joiplay.commons.theme.Colors.toHex
import kotlinx.serialization.Serializable

object ThemeManager {

    enum class Theme {
        DEFAULT, SYSTEM, WALLPAPER, DAY, NIGHT, AMOLED
    }

    /**
     * Persisted settings; colors are hex strings without a leading #, and kotlinx serialization
     * fills a missing field with its default when decoding.
     */
    @Serializable
    data class ThemeConfig(
        val theme: String = "wallpaper",
        val primaryColor: String = "212121",
        val secondaryColor: String = "434343",
    )

    data class ColorScheme(
        val backgroundColor: Int,
        val backgroundColorSecondary: Int,
        val accentColor: Int,
        val primaryColor: Int,
        val secondaryColor: Int
    )

    /**
     * Quick way to initialize ThemeManager
     */
    fun init() {
    }

    fun setup(
        context: Activity,
        theme: ThemeConfig? = ThemeConfig()
    ) {
        try {
            val wallpaperManager = WallpaperManager.getInstance(context)

            // The !! throws when there is no wallpaper drawable, so the outer catch logs it and no
            // theming happens.
            val bitmap = wallpaperManager.drawable!!.toBitmap()

            // From API 27 the system wallpaper's reported colors are used; a null result falls
            // back to colorYouPrimary.
            val accentColor = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O_MR1) {
                wallpaperManager.getWallpaperColors(WallpaperManager.FLAG_SYSTEM)?.primaryColor?.toArgb()
                    ?: ContextCompat.getColor(context, R.color.colorYouPrimary)
            } else {
                // Older releases take Palette's dominant color, which returns colorYouPrimary when
                // no swatch is found.
                Palette.from(bitmap).generate()
                    .getDominantColor(
                        ContextCompat.getColor(
                            context, R.color.colorYouPrimary
                        )
                    )
            }

            val colors = Colors.getDynamicColors(context, accentColor)

            val baseTheme = try {
                Themes.getBaseTheme(context, theme?.theme, bitmap)
            } catch (ex: Exception) {
                Log.d("ThemeManager", Log.getStackTraceString(ex))
                R.style.YouTheme_Dark
            }

            // The base theme is set before the overlays so that applyStyle with force true can
            // override its attributes.
            context.setTheme(baseTheme)

            // A null config skips the background overlay, while the default ThemeConfig has theme
            // "wallpaper" and gets it.
            if (theme?.theme == "wallpaper") {
                val backgroundColor = try {
                    colors.backgroundColor
                } catch (ex: Exception) {
                    Log.d("ThemeManager", Log.getStackTraceString(ex))
                    ContextCompat.getColor(context, R.color.colorYouBackgroundNight)
                }

                val hexColor = backgroundColor.toHex()

                // Overlays are looked up by name, so only colors with a matching style resolve; a
                // hex of 212121 looks up style/YouBackgroundOverlay_212121.
                context.theme.applyStyle(
                    context.resources.getIdentifier(
                        "style/YouBackgroundOverlay_${hexColor}",
                        null,
                        context.packageName
                    ), true
                )
            }

            val primaryColor =
                Colors.getPrimaryColor(context, theme, colors)

            val primaryHex = primaryColor.toHex()

            context.theme.applyStyle(
                context.resources.getIdentifier(
                    "style/YouPrimaryOverlay_${primaryHex}", null, context.packageName

                ), true

            )

            val secondaryColor =
                Colors.getSecondaryColor(context, theme, colors)

            val secondaryHex = secondaryColor.toHex()

            context.theme.applyStyle(
                context.resources.getIdentifier(
                    "style/YouSecondaryOverlay_${secondaryHex}", null, context.packageName
                ), true
            )
        } catch (ex: Exception) {
            Log.d("ThemeManager", Log.getStackTraceString(ex))
        }
    }
}
