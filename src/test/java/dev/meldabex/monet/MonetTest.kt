/*
 * Plain JUnit tests of the Monet colour code: Oklab values and round trips through quantize8, the
 * D65 white point, and DynamicColorScheme built from TargetColors. oklab goes through linear sRGB,
 * the path every Color has.
 */
package dev.meldabex.monet

import dev.meldabex.monet.colors.CieXyz
import dev.meldabex.monet.colors.Color
import dev.meldabex.monet.colors.Illuminants
import dev.meldabex.monet.colors.Oklab
import dev.meldabex.monet.colors.Oklab.Companion.toOklab
import dev.meldabex.monet.colors.Srgb
import dev.meldabex.monet.theme.DynamicColorScheme
import dev.meldabex.monet.theme.TargetColors
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import kotlin.math.atan2
import kotlin.math.hypot

class MonetTest {
    private fun oklab(color: Color) = color.toLinearSrgb().toOklab()

    @Test
    fun oklabRoundTripsKnownColours() {
        assertEquals(1.0, oklab(Srgb(0xFFFFFFFF.toInt())).L, 1e-6)
        assertEquals(0.0, oklab(Srgb(0xFF000000.toInt())).L, 1e-6)
        val red = oklab(Srgb(0xFFFF0000.toInt()))
        // Pure red is about L 0.628, a 0.225, b 0.126, checked to three decimals.
        assertEquals(0.628, red.L, 1e-3)
        assertEquals(0.225, red.a, 1e-3)
        assertEquals(0.126, red.b, 1e-3)
        // Each colour must come back to the same packed int through linear sRGB and Oklab, with
        // alpha FF because quantize8 always sets it.
        for (color in listOf(0xFFFFFFFF, 0xFF000000, 0xFFFF0000, 0xFF3F51B5).map { it.toInt() }) {
            assertEquals(color, oklab(Srgb(color)).toLinearSrgb().toSrgb().quantize8())
        }
        // Lightness 2 lies beyond white, and quantize8 clamps each channel to 255.
        assertEquals(0xFFFFFFFF.toInt(), Oklab(2.0, 0.0, 0.0).toLinearSrgb().toSrgb().quantize8())
        // D65 white with Y normalised to 1.
        assertEquals(CieXyz(0.95047, 1.0, 1.08883), Illuminants.D65)
    }

    @Test
    fun dynamicSchemeFollowsTheSeed() {
        val seed = Srgb(0xFF3F51B5.toInt())
        // Multiplier 1 and accurateShades false, so no shade is desaturated to fit sRGB.
        val scheme = DynamicColorScheme(TargetColors(1.0), seed, 1.0, false)
        val seedHue = oklab(seed).let { atan2(it.b, it.a) }
        val chroma = { color: Color -> oklab(color).let { hypot(it.a, it.b) } }

        // Shade 50 targets L 0.95 and shade 600 targets L 0.4, so neutral 50 is lighter.
        assertTrue(oklab(scheme.neutral1[50]!!).L > oklab(scheme.neutral1[600]!!).L)
        // Target chromas at shade 500 are 0.12 for accent1, 0.04 for accent2 and 0.012 for
        // neutral1, which gives this order.
        assertTrue(chroma(scheme.accent1[500]!!) > chroma(scheme.accent2[500]!!))
        assertTrue(chroma(scheme.accent2[500]!!) > chroma(scheme.neutral1[500]!!))
        // Shades keep the seed's hue angle atan2(b, a) to within 1e-6.
        assertEquals(seedHue, oklab(scheme.accent1[700]!!).let { atan2(it.b, it.a) }, 1e-6)

        val gray = DynamicColorScheme(TargetColors(1.0), Srgb(0xFF808080.toInt()), 1.0, false)
        // A gray seed has zero chroma, so min(target, 0 × multiplier) makes the palette gray.
        assertEquals(0.0, chroma(gray.accent1[500]!!), 1e-6)
        // With accurateShades the near-white accent1 shade 50 (L 0.95) is scaled by 0.9 in steps
        // until each linear channel lies within 1e-9 of 0 to 1.
        val accurate = DynamicColorScheme(TargetColors(1.0), seed, 1.0, true).accent1[50]!!.toLinearSrgb()
        assertTrue(listOf(accurate.r, accurate.g, accurate.b).all { it in -1e-9..1 + 1e-9 })
    }
}
