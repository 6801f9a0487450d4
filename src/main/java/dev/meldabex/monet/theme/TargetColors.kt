package dev.meldabex.monet.theme

/**
 * The Oklab lightness and chroma that each shade of each palette aims at. Shade 0 is white and
 * 1000 is black; chroma is scaled by chromaMultiplier.
 */
class TargetColors(chromaMultiplier: Double = 1.0) {

    data class Target(val lightness: Double, val chroma: Double)

    val neutral1 = palette(0.012 * chromaMultiplier)
    val accent1 = palette(0.12 * chromaMultiplier)
    val accent2 = palette(0.04 * chromaMultiplier)

    private fun palette(chroma: Double) = SHADES.associateWith { Target(1.0 - it / 1000.0, chroma) }

    companion object {
        val SHADES = listOf(0, 10, 50, 100, 200, 300, 400, 500, 600, 700, 800, 900, 1000)
    }
}
