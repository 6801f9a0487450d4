/*
 * Robolectric tests of ThemeManager.setup, the Themes helpers and the Colors extensions.
 * activityWithWallpaper sets a one-colour wallpaper before setup reads it; the tests then check
 * the theme attributes setup leaves on the activity for wallpaper, fixed and broken configs, the
 * base style for each theme name and in night mode, and the hex and darkness helpers.
 */
package cyou.joiplay.commons.theme

import android.app.Activity
import android.app.WallpaperManager
import android.graphics.Bitmap
import android.graphics.Color
import cyou.joiplay.commons.R
import cyou.joiplay.commons.theme.Colors.getColorAttr
import cyou.joiplay.commons.theme.Colors.isDark
import cyou.joiplay.commons.theme.Colors.toHex
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class ThemeManagerTest {
    /**
     * All-black bitmap used as the wallpaper argument of getBaseTheme and for isDark.
     */
    private val black = Bitmap.createBitmap(10, 10, Bitmap.Config.ARGB_8888).apply { eraseColor(Color.BLACK) }

    private fun activityWithWallpaper(color: Int): Activity {
        val activity = Robolectric.buildActivity(Activity::class.java).get()
        val wallpaper = Bitmap.createBitmap(40, 40, Bitmap.Config.ARGB_8888)
        wallpaper.eraseColor(color)
        // setup reads the wallpaper, so it is set here before setup is called.
        WallpaperManager.getInstance(activity).setBitmap(wallpaper)
        return activity
    }

    @Test
    fun wallpaperThemeFollowsTheWallpaper() {
        // Each activity is set up right after its own wallpaper is set, because the next setBitmap
        // replaces it.
        val red = activityWithWallpaper(Color.RED)
        ThemeManager.setup(red, ThemeManager.ThemeConfig(theme = "wallpaper"))
        val blue = activityWithWallpaper(Color.BLUE)
        ThemeManager.setup(blue, ThemeManager.ThemeConfig(theme = "wallpaper"))

        val redPrimary = red.getColorAttr(android.R.attr.colorPrimary)
        val bluePrimary = blue.getColorAttr(android.R.attr.colorPrimary)
        // A red wallpaper must give a primary with more red than blue, a blue one the reverse.
        assertTrue(Color.red(redPrimary) > Color.blue(redPrimary))
        assertTrue(Color.blue(bluePrimary) > Color.red(bluePrimary))
        val scheme = Colors.getDynamicColors(red, Color.RED)
        // Background and accent must be the scheme's background and secondary colours for the same
        // seed, compared after a toHex and parseColor round trip.
        assertEquals(Color.parseColor("#" + scheme.backgroundColor.toHex()), red.getColorAttr(android.R.attr.colorBackground))
        assertEquals(Color.parseColor("#" + scheme.secondaryColor.toHex()), red.getColorAttr(android.R.attr.colorAccent))
    }

    @Test
    fun configColoursAndTheirFallback() {
        val day = activityWithWallpaper(Color.RED)
        ThemeManager.setup(day, ThemeManager.ThemeConfig("day", "3C5A78", "B4783C"))
        // Config colours are hex without '#'; the attributes hold them as opaque ints.
        assertEquals(0xFF3C5A78.toInt(), day.getColorAttr(android.R.attr.colorPrimary))
        assertEquals(0xFFB4783C.toInt(), day.getColorAttr(android.R.attr.colorAccent))
        // day must not count as a dark theme.
        assertFalse(Themes.isDarkTheme(day))

        val broken = activityWithWallpaper(Color.RED)
        // An unparseable primary falls back to the colorYouPrimary resource while the valid accent
        // is still given.
        ThemeManager.setup(broken, ThemeManager.ThemeConfig("night", "not a colour", "B4783C"))
        val resourceColour = broken.getColor(R.color.colorYouPrimary).toHex()
        assertEquals(Color.parseColor("#$resourceColour"), broken.getColorAttr(android.R.attr.colorPrimary))
    }

    @Test
    fun baseThemeByName() {
        val activity = Robolectric.buildActivity(Activity::class.java).get()
        // A null name gives YouTheme_Dark like "default"; "system" gives YouTheme_Light in the
        // default, non-night configuration.
        val expected = mapOf(
            "default" to R.style.YouTheme_Dark, "system" to R.style.YouTheme_Light,
            "wallpaper" to R.style.YouTheme_Light, "day" to R.style.YouTheme_Light,
            "night" to R.style.YouTheme_Dark, "amoled" to R.style.YouTheme_Amoled, null to R.style.YouTheme_Dark
        )
        expected.forEach { (name, style) -> assertEquals(name, style, Themes.getBaseTheme(activity, name, black)) }

        // +night changes the qualifiers for activities built afterwards, so "system" then gives
        // YouTheme_Dark.
        RuntimeEnvironment.setQualifiers("+night")
        val night = Robolectric.buildActivity(Activity::class.java).get()
        assertTrue(Themes.isDarkTheme(night))
        assertEquals(R.style.YouTheme_Dark, Themes.getBaseTheme(night, "system", black))
    }

    @Test
    fun colourHelpers() {
        // 0x1E2D3F gives "1E2D3C": six upper-case digits, no '#', and the last byte is not kept
        // exactly.
        assertEquals("1E2D3C", 0x1E2D3F.toHex())
        // isDark holds for all black and not for all white.
        assertTrue(black.isDark())
        assertFalse(Bitmap.createBitmap(10, 10, Bitmap.Config.ARGB_8888).apply { eraseColor(Color.WHITE) }.isDark())
    }
}
