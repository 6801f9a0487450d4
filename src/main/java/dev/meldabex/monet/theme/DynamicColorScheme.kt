package dev.meldabex.monet.theme

import dev.meldabex.monet.colors.Color
import dev.meldabex.monet.colors.Oklab
import dev.meldabex.monet.colors.Oklab.Companion.toOklab
import kotlin.math.atan2
import kotlin.math.cos
import kotlin.math.hypot
import kotlin.math.min
import kotlin.math.sin

/**
 * Palettes that take each shade's lightness from the targets and the hue of the seed color. The
 * chroma of a palette is the target's, but no more than the seed's own chroma times
 * chromaMultiplier, so a gray seed gives gray palettes. With accurateShades, chroma is lowered
 * further until the shade fits in sRGB, so its lightness stays exact; without it, channels outside
 * sRGB are clamped when the shade is quantized.
 */
class DynamicColorScheme(
    targets: TargetColors,
    seedColor: Color,
    private val chromaMultiplier: Double,
    private val accurateShades: Boolean
) {
    private val seed = seedColor.toLinearSrgb().toOklab()
    private val seedChroma = hypot(seed.a, seed.b)
    private val seedHue = atan2(seed.b, seed.a)

    val neutral1: Map<Int, Color> = palette(targets.neutral1)
    val accent1: Map<Int, Color> = palette(targets.accent1)
    val accent2: Map<Int, Color> = palette(targets.accent2)

    private fun palette(targets: Map<Int, TargetColors.Target>) =
        targets.mapValues { (_, target) -> shade(target.lightness, min(target.chroma, seedChroma * chromaMultiplier)) }

    private fun shade(lightness: Double, chroma: Double): Color {
        var color = Oklab(lightness, chroma * cos(seedHue), chroma * sin(seedHue))
        while (accurateShades && color.toLinearSrgb().let { listOf(it.r, it.g, it.b) }.any { it < -1e-9 || it > 1 + 1e-9 }) {
            color = color.copy(a = color.a * 0.9, b = color.b * 0.9)
        }
        return color
    }
}
