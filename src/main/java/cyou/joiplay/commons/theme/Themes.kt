/*
 * Maps a ThemeConfig theme name to a base style resource, consulting the current night mode for
 * the system and wallpaper names.
 */
package cyou.joiplay.commons.theme

import android.app.Activity
import android.content.res.Configuration
import android.graphics.Bitmap
import cyou.joiplay.commons.R

object Themes {
    fun isDarkTheme(context: Activity): Boolean {
        // Masking uiMode keeps only the night-mode bits.
        val currentNightMode = context.resources.configuration.uiMode and Configuration.UI_MODE_NIGHT_MASK
        // Anything other than an explicit day mode counts as dark
        return currentNightMode == Configuration.UI_MODE_NIGHT_UNDEFINED || currentNightMode != Configuration.UI_MODE_NIGHT_NO
    }

    fun getBaseTheme(
        context: Activity,
        background: String?,
        wallpaper: Bitmap
    ): Int =
        when (background) {
            "default" -> R.style.YouTheme_Dark
            "system" -> {
                if (isDarkTheme(context)) {
                    R.style.YouTheme_Dark
                } else {
                    R.style.YouTheme_Light
                }
            }

            "wallpaper" -> {
                // Wallpaper mode picks light or dark the same way as system; the wallpaper's
                // colors reach the theme only through the overlays ThemeManager applies
                // afterwards.
                if (isDarkTheme(context)) {
                    R.style.YouTheme_Dark
                } else {
                    R.style.YouTheme_Light
                }
            }

            "day" -> R.style.YouTheme_Light
            "night" -> R.style.YouTheme_Dark
            "amoled" -> R.style.YouTheme_Amoled
            else -> {
                // Null and unrecognised names land here; matching is case-sensitive, so "Night"
                // also gets the dark theme.
                R.style.YouTheme_Dark
            }
        }
}
